/*
 * Runs the motion settings screen of the camera. onCreateView loads the on/off state, zone mask
 * and level from the admin screen's DeviceSettings and inverts the mask into selection. It then
 * wires the switch, the overlay touch, both seek bars and the schedule and test buttons through
 * dispatcher objects, and loads a picture when motion detection is on. refreshLayout draws the
 * cell grid over the picture and writes changes back. storeSettings copies the edited values into
 * DeviceSettings, which the admin screen saves later. onKeyAction stores them once more when the
 * screen closes.
 */
package app.admin2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import app.admin.BaseFragment2;
import app.camera.CameraConfig;
import app.device.DeviceSettings;
import app.device.IntercomDevice;
import app.device.NameValuePair;
import app.fenbevik.core.TimetableEditor;
import app.model.DoorcomClient;
import app.ui.CheckedChangeDispatcher;
import app.ui.ClickDispatcher;
import app.ui.ClickDispatcher2;
import app.ui.MultiTask;
import app.ui.TouchDispatcher;
import app.util.FenbevikUtils;

import com.fenbevik.fenbevik.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Motion detection settings of the camera: on/off, the cells of the camera picture that watch for
 * motion (tapped on a grid drawn over a current picture), the detection level and the sensitivity.
 * The values are kept in the device settings of the admin screen, which saves them with the rest
 * of its settings; this screen only marks the admin screen as changed.
 */
public class CameraFragment extends AdminBaseFragment {

    /** Detection level of the device, 1 (low) to 5 (high); the seek bar shows it from 0. */
    public static final int MIN_LEVEL = 1;
    public static final int MAX_LEVEL = 5;

    /** Handed over by the admin screen. */
    public List peripherals;
    public List options;
    public CameraConfig config;
    public Object holder;
    public Object pairedDevice;
    /** Told when the screen closes, so the admin screen updates its link rows. */
    public Refreshable callback;

    /** The screen that holds the unsaved-changes state: the admin screen. */
    public BaseFragment2 adminSession;
    public DeviceSettings settings;
    public IntercomDevice device;
    /** Address of the camera peripheral the test event goes to; null for the device itself. */
    public String cameraId;

    /**
     * Holds the device form of on/off and the mask; the stored mask is written from
     * stateHolder.bits, not from selection.
     */
    public final MotionState stateHolder = new MotionState();
    /** Cells that watch for motion; the stored mask is its inverse. */
    public BitSet selection = new BitSet();
    /**
     * Two level holders: hasExtraSettings picks which one feeds the seek bar and the stored
     * sensitivity. Both start from the same stored value.
     */
    public final MotionLevels basicConfig = new MotionLevels();
    public final MotionLevels extendedConfig = new MotionLevels();
    /**
     * Sends test events and opens timetables; both are inner classes because they use controller
     * and context.
     */
    public final EventSender cameraControl = new EventSender();
    public final ScheduleHelper scheduleHelper = new ScheduleHelper();

    public View controlsLayout;
    public ImageView overlayView;
    public ImageView imageView;
    public Bitmap frameBitmap;

    /** On/off and the inverted cell mask as the device stores them. */
    public static final class MotionState {
        public boolean enabled;
        public BitSet bits = new BitSet();
    }

    /** Detection level and sensitivity (gain). */
    public static final class MotionLevels {
        public int level = MIN_LEVEL;
        public int gain;
    }

    /** Sends an event to the camera, off the UI thread. */
    public final class EventSender {
        public void sendEvent(final String address, final String event, final String value, final Runnable done) {
            final Runnable after = done;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList params = new ArrayList();
                    params.add(new NameValuePair("action", "event"));
                    params.add(new NameValuePair("event", event));
                    params.add(new NameValuePair("value", value));
                    try {
                        // The request runs on its own thread; a network failure is only logged,
                        // and done still runs.
                        DoorcomClient.instance.sendPeripheralRequest(device, controller.info, context, params, address);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // done runs on the UI thread, and only while the screen is still attached to
                    // an activity.
                    if (after != null && getActivity() != null) {
                        getActivity().runOnUiThread(after);
                    }
                }
            }).start();
        }
    }

    /** Opens the timetable of a motion input. */
    public final class ScheduleHelper {
        public void openSchedule(IntercomDevice device, String input, String param, String title) {
            // Builds a timetable editor for the device and the current station, opens the given
            // input and parameter, and hands it with the title to controller.saveBasics.
            TimetableEditor editor = new TimetableEditor(device, controller.info, controller.currentStation);
            editor.tryOpen(input, param, null, null);
            controller.saveBasics(editor, title, param, null, null, false);
        }
    }

    /** The label of a seek bar position: the level it stands for. */
    public static String formatValue(int progress) {
        // Position 0 is labelled "1" and position 4 is labelled "5".
        return String.valueOf(progress + MIN_LEVEL);
    }

    public static int toProgress(int level) {
        // The level is clamped to 1 to 5 and then shifted to a position: level 7 gives 4, and
        // level 0 gives 0.
        return Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level)) - MIN_LEVEL;
    }

    public static int fromProgress(CameraFragment fragment, int progress) {
        // Turns a position back into a level: position 2 gives level 3.
        return progress + MIN_LEVEL;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.admin_motion_title_base);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base call so the base class builds rootView from the camera layout.
        layoutId = R.layout.fragment_admin_camera;
        super.onCreateView(inflater, container, savedInstanceState);
        // The admin screen holds the unsaved-changes mark for this screen, so edits are marked
        // there.
        adminSession = controller;
        // Values handed over by the admin screen are kept; only missing ones are taken from the
        // controller.
        if (device == null) {
            device = controller.device;
        }
        if (settings == null) {
            settings = controller.getDeviceSettings();
        }
        if (settings != null) {
            stateHolder.enabled = settings.motionEnabled;
            // The mask is widened as unsigned, so an int with bit 31 set fills only bits 0 to 31
            // of the BitSet, not all 64.
            stateHolder.bits = BitSet.valueOf(new long[]{settings.motionZoneMask & 0xffffffffL});
            basicConfig.level = settings.motionSensitivity;
            extendedConfig.level = settings.motionSensitivity;
        }
        // The stored mask marks the cells that do not watch, so the selection is its inverse.
        int cells = settings != null ? settings.motionColumns * settings.motionRows : 0;
        // Cloned so that flipping the selection leaves stateHolder.bits untouched. With no
        // settings, cells is 0 and nothing flips.
        selection = (BitSet) stateHolder.bits.clone();
        selection.flip(0, cells);

        controlsLayout = findViewById2(R.id.fragment_admin_camera_controls_ll);
        imageView = (ImageView) findViewById2(R.id.fragment_admin_camera_image_iv);
        overlayView = (ImageView) findViewById2(R.id.fragment_admin_camera_overlay_iv);
        // Touches on the overlay are handled by a TouchDispatcher for this screen.
        overlayView.setOnTouchListener(new TouchDispatcher(this, 6));

        Switch enable = (Switch) findViewById2(R.id.fragment_admin_camera_enable_sw);
        enable.setChecked(stateHolder.enabled);
        enable.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 5));

        TextView levelLabel = (TextView) findViewById2(R.id.fragment_admin_camera_level_value_tv);
        SeekBar level = (SeekBar) findViewById2(R.id.fragment_admin_camera_level_sb);
        // A maximum of 4 gives the five positions 0 to 4 for levels 1 to 5.
        level.setMax(MAX_LEVEL - MIN_LEVEL);
        // With extra settings, the extended level is shown; otherwise the basic one.
        int current = controller.info.hasExtraSettings ? extendedConfig.level : basicConfig.level;
        level.setProgress(toProgress(current));
        levelLabel.setText(formatValue(toProgress(current)));
        level.setOnSeekBarChangeListener(new ProgressSyncListener(this, levelLabel, level));

        TextView gainLabel = (TextView) findViewById2(R.id.fragment_admin_camera_sensitivity_value_tv);
        SeekBar gain = (SeekBar) findViewById2(R.id.fragment_admin_camera_sensitivity_sb);
        // Sensitivity has three positions, 0 to 2, labelled by FenbevikUtils.
        gain.setMax(2);
        gain.setProgress(basicConfig.gain);
        gainLabel.setText(FenbevikUtils.getMotionSensitivityLabel(basicConfig.gain));
        ValueSeekListener gainListener = new ValueSeekListener();
        gainListener.owner = new CallbackHandler(this, 0);
        gainListener.label = gainLabel;
        gain.setOnSeekBarChangeListener(gainListener);

        Button schedule = (Button) findViewById2(R.id.fragment_admin_camera_schedule_btn);
        schedule.setOnClickListener(new ClickDispatcher2(this, 7));
        Button test = (Button) findViewById2(R.id.fragment_admin_camera_test_btn);
        test.setOnClickListener(new ClickDispatcher(this, 12));

        // While detection is off, the controls and overlay stay hidden and no picture is loaded.
        if (stateHolder.enabled) {
            showControls();
            startStream();
        } else {
            controlsLayout.setVisibility(View.GONE);
            overlayView.setVisibility(View.GONE);
        }
        return rootView;
    }

    public final void showControls() {
        controlsLayout.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.VISIBLE);
        refreshLayout();
    }

    /** Loads a current picture of the camera to draw the cells on. */
    public final void startStream() {
        new MultiTask(this, 5).execute(new Void[0]);
    }

    /** Draws the grid of cells over the picture; cells that watch for motion are tinted. */
    public final void refreshLayout() {
        // Before layout the view has no size, so a 640 by 480 overlay is drawn.
        int width = imageView.getWidth() > 0 ? imageView.getWidth() : 640;
        int height = imageView.getHeight() > 0 ? imageView.getHeight() : 480;
        int columns = settings.motionColumns;
        int rows = settings.motionRows;
        // A grid without columns or rows draws nothing and changes nothing.
        if (columns <= 0 || rows <= 0) {
            return;
        }
        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        Paint fill = new Paint();
        fill.setColor(Color.argb(90, 0, 160, 255));
        Paint line = new Paint();
        line.setColor(Color.WHITE);
        line.setStrokeWidth(2);
        // Float cell sizes spread the remainder over the cells: 640 pixels over 3 columns gives
        // cells about 213.3 pixels wide.
        float cellWidth = width / (float) columns;
        float cellHeight = height / (float) rows;
        // Cells are counted from the bottom row, as the touch handler counts them.
        for (int index = 0; index < columns * rows; index++) {
            if (selection.get(index)) {
                // With 4 columns and 3 rows, index 5 is column 1 of the middle row and index 0 is
                // the bottom-left cell.
                int column = index % columns;
                int row = rows - 1 - index / columns;
                canvas.drawRect(column * cellWidth, row * cellHeight, (column + 1) * cellWidth, (row + 1) * cellHeight, fill);
            }
        }
        for (int c = 1; c < columns; c++) {
            canvas.drawLine(c * cellWidth, 0, c * cellWidth, height, line);
        }
        for (int r = 1; r < rows; r++) {
            canvas.drawLine(0, r * cellHeight, width, r * cellHeight, line);
        }
        overlayView.setImageBitmap(overlay);
        // A changed cell selection counts as an edit of the admin screen.
        long[] words = stateHolder.bits.toLongArray();
        // The screen is marked as changed and the values are written back only when the held mask
        // differs from the stored one.
        if (settings != null && (words.length > 0 ? (int) words[0] : 0) != settings.motionZoneMask) {
            adminSession.setChanges(true);
            storeSettings();
        }
    }

    /** Called when a new picture is shown. */
    public final void refreshView() {
        refreshLayout();
    }

    /** Darkens the picture a little, so the tinted cells stand out. */
    public final Bitmap processFrame(Bitmap frame) {
        // Works on a mutable copy, so the frame passed in stays unchanged even if it was
        // immutable.
        Bitmap copy = frame.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(copy);
        canvas.drawColor(Color.argb(60, 0, 0, 0));
        return copy;
    }

    /** Writes the edited values into the device settings of the admin screen. */
    public final void storeSettings() {
        if (settings == null) {
            return;
        }
        settings.motionEnabled = stateHolder.enabled;
        long[] words = stateHolder.bits.toLongArray();
        // Only the low 32 bits of the first word are stored as the int mask.
        settings.motionZoneMask = words.length > 0 ? (int) words[0] : 0;
        // The same choice as in onCreateView decides which level is stored.
        settings.motionSensitivity = controller.info.hasExtraSettings ? extendedConfig.level : basicConfig.level;
        settings.gain = basicConfig.gain;
    }

    @Override
    public boolean onKeyAction(int keyCode) {
        // The values are stored before the callback, so the admin screen's link rows refresh from
        // the edited settings.
        storeSettings();
        if (callback != null) {
            callback.refresh();
        }
        return super.onKeyAction(keyCode);
    }
}
