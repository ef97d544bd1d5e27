/*
 * Shows the archive of recorded pictures for the active intercom in a gallery; under
 * AppUtils.isFenbevikBrand() it adds a horizontal preview strip and ring, motion and cloud filter
 * buttons. onCreateView binds the views, then the static resumeSetup either builds everything on
 * first use (items, executor, adapter) or reattaches the existing adapter and preview children to
 * the recreated views. A null executor is the marker for first use, and onDestroyView resets it.
 * On first use resumeSetup chooses login, demo items, a fixed viewState, or loadRecordings, which
 * runs a LoadRecordingsTask on the executor. Thumbnails come from addPreviewItem, and scrollToItem
 * keeps the strip and the gallery on the same item. Bitmaps are tracked in viewBitmaps and
 * cacheBitmaps so they can be recycled together when the view is destroyed.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.fenbevik.fenbevik.R;

import app.device.DemoAccountManager;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.fenbevik.core.DiskBitmapCache;
import app.installation.Action;
import app.model.IntercomRegistry;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.StringUtils;

import de.solnotia.intercomlib.view.CachedBitmap;
import de.solnotia.intercomlib.view.CustomHorizontalScrollView;
import de.solnotia.intercomlib.view.InterceptedGallery;
import de.solnotia.intercomlib.view.ZoomableImageView;

import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;





/**
 * Fields such as rootView, layoutId, appState, context, selectedIndex, loading and hasSavedState
 * are not declared here and so come from IntercomListFragment or its ancestors.
 */
public class ArchiveFragment extends IntercomListFragment {
    
    /**
     * Marker styling in scrollToItem: the selected preview's marker is white at full opacity, the
     * others use the border color at half opacity. The spacer views also take the unselected pair.
     */
    private static final int COLOR_SELECTED = R.color.white;
    private static final int COLOR_UNSELECTED = R.color.border_color;
    private static final float ALPHA_SELECTED = 1.0f;
    private static final float ALPHA_UNSELECTED = 0.5f;
    
    /**
     * Disk cache ids: "id" is opened for non-Fenbevik builds at setup and whenever
     * clearViewBitmaps runs, and "demo" is opened by loadDemoItems.
     */
    private static final String cacheId = "id";
    private static final String cacheDemo = "demo";
    
    public LinearLayout previewBox;
    /**
     * Row of preview views: a leading spacer, the items, then a trailing spacer. scrollToItem
     * therefore treats child i as item i - 1.
     */
    public LinearLayout previewLayout;
    public TextView dateText;
    public CustomHorizontalScrollView previewScroll;
    /**
     * Decoded by setupPreview and added to viewBitmaps, so clearViewBitmaps recycles it.
     * setupPreview decodes it again once it is recycled.
     */
    public Bitmap placeholderBitmap;
    /**
     * Taken from the layout params of the first inflated preview item and reset to 0 by a
     * refreshing setupPreview. scrollToItem derives its scroll offsets from it.
     */
    public int previewItemWidth;
    public ZoomableImageView zoomImage;
    public ArchiveAdapter adapter2;
    /**
     * Count of preview items added since the last refresh; addPreviewItem also uses the
     * pre-increment value as the new item's click index.
     */
    public int previewCount;
    public boolean previewShown;
    public boolean loadingFlag;
    public boolean markerSelected;
    /**
     * Filter button state: 1 selects ring, 2 selects motion, and 0 makes updateButtonState call
     * onRefresh, which sets it to 1.
     */
    public int selectionState;
    public boolean cloudRecordingEnabled;
    public Bitmap defaultBitmap;
    /**
     * Bitmaps shown in preview views, including the placeholder; clearViewBitmaps recycles every
     * one of them.
     */
    public ArrayList<Bitmap> viewBitmaps;
    /**
     * Intermediate and source bitmaps from cropping and scaling, plus the demo bitmaps;
     * recycleSavedBitmaps recycles them except in demo mode.
     */
    public ArrayList<Bitmap> cacheBitmaps;
    /**
     * Gallery data, created on first setup. onEntrySelected clears it while synchronized on the
     * list itself.
     */
    public ArrayList<CachedBitmap> items;
    public InterceptedGallery gallery;
    /**
     * Null until the first resumeSetup and set back to null by onDestroyView when not loading, so
     * the next resumeSetup rebuilds adapter, items and preview.
     */
    public ExecutorService executor;
    /**
     * Only the newest DelayedTask is meant to act: restartPreviewTask flags the previous task and
     * interrupts its thread before starting a new pair.
     */
    public Thread scrollThread;
    public DelayedTask scrollTask;
    public ItemSelectionListener itemSelectedListener;
    /**
     * Created with null arguments and never executed, so loadRecordings and onDestroyView can call
     * cancel(true) on it before any real load has started.
     */
    public LoadRecordingsTask loadTask = new LoadRecordingsTask(this, null, null);
    public boolean cacheOpen;

    public ImageButton ringButton;
    public ImageButton motionButton;
    public ImageButton cloudButton;
    /** Shifts the ring button so that it sits in the middle of its container (Fenbevik brand). */
    public int buttonOffset;
    /** The full screen picture shown over the tab in landscape; hidden when a filter tab is chosen. */
    public View overlay;

    /**
     * Request code matched in onRequestPermissionsResult to retry saveCurrentImage.
     */
    private static final int REQCODE_SAVE_IMAGE = 1653;

    /**
     * Static, so it outlives the fragment instance. When set, the next resumeSetup skips all of
     * its setup and clears the flag.
     */
    public static boolean savePending;
    /**
     * Position treated as the current gallery item by saveCurrentImage, the else branch of
     * resumeSetup and scrollToItem.
     */
    public int selectedIndex3 = 0;
    /**
     * States set in this class: 2 after demo items load, 3 for an unlicensed device, 8 when
     * archive or motion access is not allowed, 10 for a device without outputs. The context menu
     * is offered only in state 2.
     */
    public int viewState = 1;
    /**
     * Its launched flag marks demo mode throughout this class, and launchState is raised from 0 to
     * 1 on first setup.
     */
    public final DemoAccountManager settings = DemoAccountManager.getInstance();
    /** The registry of accounts, under the name the adapter and the tab buttons use. */
    public final IntercomRegistry registry = appState;

    public DiskBitmapCache diskCache = null;
    public AnimatorSet scrollAnimation;
    public ArrayList<Animator> scrollAnimators;
    public final ArchiveDataObserver dataObserver = new ArchiveDataObserver(this, 1);

    /**
     * Notifies both the gallery adapter and dataObserver, so views tied to either see the change.
     */
    public final void refreshAdapter() {
        adapter2.notifyDataSetChanged();
        dataObserver.onChanged();
    }

    /**
     * Each of the three static accessors returns getContext(), which is null while the fragment is
     * not attached to a host.
     */
    public static Context contextOf(ArchiveFragment that) {
        return that.getContext();
    }

    public static Context viewContextOf(ArchiveFragment that) {
        return that.getContext();
    }

    public static Context activityContextOf(ArchiveFragment that) {
        return that.getContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = null;
        layoutId = R.layout.archive;
        super.onCreateView(inflater, container, savedInstanceState);

        // Created only once and kept across view recreations, so bitmaps added for an earlier view
        // are still tracked for recycling.
        if (viewBitmaps == null)
            viewBitmaps = new ArrayList<>();
        if (cacheBitmaps == null)
            cacheBitmaps = new ArrayList<>();

        if (!AppUtils.isFenbevikBrand()) {
            ((TextView) findViewById2(androidx.media.R.id.text)).setText(getString(R.string.progress));
        }

        headerLayout = (LinearLayout) findViewById2(R.id.archive_view_intercom_list_btn);
        titleView = (TextView) findViewById2(R.id.archive_view_intercom_list_current_intercom_tv);

        // Fading edges and spacing are turned off, and setArchiveView hands the gallery a
        // reference back to this fragment.
        gallery = (InterceptedGallery) findViewById2(R.id.gallery);
        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);
        gallery.setArchiveView(this);
        gallery.setSpacing(0);

        // Non-Fenbevik builds get four navigation buttons that share one listener class with codes
        // 0 to 3, and imageContainer gets a listener that does nothing. Fenbevik builds look up
        // the filter buttons instead.
        if (!AppUtils.isFenbevikBrand()) {
            findViewById2(R.id.first).setOnClickListener(new SpinnerNavClickListener(this, 0));
            findViewById2(R.id.prev).setOnClickListener(new SpinnerNavClickListener(this, 1));
            findViewById2(R.id.next).setOnClickListener(new SpinnerNavClickListener(this, 2));
            findViewById2(R.id.last).setOnClickListener(new SpinnerNavClickListener(this, 3));
            findViewById2(R.id.imageContainer).setOnClickListener(new NoOpClickListener());
        } else {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new InsetsLayoutListener(this, 0));

            ringButton = (ImageButton) findViewById2(R.id.archive_view_ring_event_btn);
            motionButton = (ImageButton) findViewById2(R.id.archive_view_motion_event_btn);
            cloudButton = (ImageButton) findViewById2(R.id.archive_view_cloud_btn);
            // On a fresh fragment selectionState is 0, so this ends in onRefresh, which selects
            // the ring button.
            updateButtonState();
        }
        return rootView;
    }

    /**
     * Runs the setup that needs the view from onCreateView; savePending makes it do nothing once
     * after a permission grant.
     */
    public static void resumeSetup(ArchiveFragment that) {
        if (!savePending) {
            if (AppUtils.isFenbevikBrand()) {
                // One listener with code 4 serves all three filter buttons. onCreateView looks
                // these buttons up together, so motionButton and cloudButton are taken as present
                // once ringButton is.
                SpinnerNavClickListener spinnerNavClickListener = new SpinnerNavClickListener(that, 4);
                if (that.ringButton != null) {
                    that.ringButton.setOnClickListener(spinnerNavClickListener);
                    that.motionButton.setOnClickListener(spinnerNavClickListener);
                    that.cloudButton.setOnClickListener(spinnerNavClickListener);
                    that.registerForContextMenu(that.gallery);
                }
            }
            // First-time path: with no executor the items, thread pool and adapter are all new.
            if (that.executor == null) {
                that.items = new ArrayList<>();
                that.executor = Executors.newCachedThreadPool();

                //initialize adapter
                that.adapter2 = new ArchiveAdapter(that);
                // The preview strip is rebuilt from scratch (refresh true) before the gallery
                // receives the adapter.
                that.setupPreview(true);
                that.gallery.setAdapter(that.adapter2);
                that.itemSelectedListener = new ItemSelectionListener(that, 0);
                that.gallery.setOnItemSelectedListener(that.itemSelectedListener);

                that.cloudRecordingEnabled = that.getResources().getBoolean(R.bool.has_cloud_recording);
                // Shown for the events of a device without video, which keeps no pictures.
                that.defaultBitmap = BitmapFactory.decodeResource(that.getResources(), R.drawable.camera_placeholder);
                // Fenbevik builds open no cache here; loadRecordings and loadDemoItems open one
                // per device or for the demo.
                if (!AppUtils.isFenbevikBrand()) {
                    that.openCache(cacheId);
                }
                // Only a launchState of 0 is raised, to 1; any other value is left as it is.
                int launchState = that.settings.launchState;
                if (launchState == 0) {
                    that.settings.launchState = launchState + 1;
                }
                // Checks run in order: no devices shows login, demo mode loads demo items,
                // firmware 108 or later without archive permission sets state 8, and anything else
                // loads recordings.
                if (that.appState.getDeviceList(true).size() == 0) {
                    // display login screen
                    that.settings.show2(that, false, true);
                } else if (that.settings.launched) {
                    that.loadDemoItems();
                } else if (that.appState.getActiveDevice(true).getFirmwareVersion().isAtLeast(108)
                        && !that.appState.getActivePeripheral().allowArchive) {
                    that.viewState = 8;
                    that.adapter2.notifyDataSetChanged();
                } else {
                    that.adapter2.notifyDataSetChanged();
                    IntercomInfo intercom = that.appState.getActiveDevice(true);
                    String methodName = null;
                    // A device with no outputs but with permissionsOverride loads with the
                    // "motion" operation, which makes loadRecordings check motion permission as
                    // well.
                    if (intercom != null && !intercom.hasAnyOutput() && intercom.permissionsOverride) {
                        methodName = "motion";
                    }
                    that.loadRecordings(methodName);
                }
                if (AppUtils.isFenbevikBrand()) {
                    that.updateRingButtonIcon();
                }
            } else {
                // Reuse path: the same adapter and listener are attached to the recreated gallery,
                // setupPreview(false) moves the old preview children into the new layout, and the
                // stored selection is restored without animation.
                that.gallery.setAdapter(that.adapter2);
                that.gallery.setOnItemSelectedListener(that.itemSelectedListener);
                that.setupPreview(false);
                that.adapter2.notifyDataSetChanged();
                that.gallery.setSelection(that.selectedIndex3, false);
            }
            if (that.hasSavedState) {
                that.hidePreviewBar();
            }
        }
        // Cleared on every path, so only one resumeSetup is skipped after a grant.
        savePending = false;
    }

    /**
     * Shows the relay drawable when the active device isTypeSix and the ring drawable otherwise,
     * including when there is no device.
     */
    public final void updateRingButtonIcon() {
        if (ringButton != null) {
            if (appState != null && this.appState.getActiveDevice(true) != null && this.appState.getActiveDevice(true).isTypeSix()) {
                this.ringButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.relay_button_state_src));
            } else {
                this.ringButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ring_button_state_src));
            }
        }
    }

    public final void updateButtonPositions() {
        if (ringButton != null) {
            ringButton.setTranslationX(buttonOffset);
        }
    }

    /**
     * Does nothing unless the brand is Fenbevik and all three buttons exist. No state selects the
     * cloud button here, and states other than 0 to 2 change nothing.
     */
    public final void updateButtonState() {
        if (AppUtils.isFenbevikBrand() && ringButton != null && motionButton != null && cloudButton != null) {
            switch (selectionState) {
                case 0:
                    // reset all buttons;
                    onRefresh();
                    break;
                case 1:
                    ringButton.setSelected(true);
                    motionButton.setSelected(false);
                    cloudButton.setSelected(false);
                    break;
                case 2:
                    ringButton.setSelected(false);
                    motionButton.setSelected(true);
                    cloudButton.setSelected(false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        recycleSavedBitmaps();

        if (!loading) {
            clearViewBitmaps();
            loadTask.cancel(true);
            // clearViewBitmaps has just emptied items, so in demo mode the adapter is told at
            // once.
            if (items != null && settings.launched) {
                adapter2.notifyDataSetChanged();
            }
            if (!AppUtils.isFenbevikBrand()) {
                settings.refresh(context, false);
            }
            executor = null;
        }
    }

    @Override
    public final void setLoading(boolean loading) {
        // Nothing
    }

    @Override
    public final void onDeviceListChanged() {
        // Ignore change of connected doorbells. Not required for Archive screen.
    }

    @Override
    public final void onEntrySelected(IntercomDevice device) {
        if (device != this.appState.getActivePeripheral() || AppUtils.isFenbevikBrand()) {
            appState.selectPeripheral(device);
            selectedIndex = appState.getPeripherals().indexOf(device);
            synchronized (items) {
                items.clear();
            }
            // setup components
            setupPreview(true);
            // Switching device loads demo items in demo mode, and otherwise recordings with no
            // operation, so no motion filter is applied.
            if (settings.launched) {
                loadDemoItems();
            } else {
                loadRecordings(null);
            }
            adapter2.notifyDataSetChanged();
            if (!AppUtils.isFenbevikBrand()) {
                gallery.setSelection(0, false);
            }
            if (AppUtils.isFenbevikBrand()) {
                updateRingButtonIcon();
            }
        }
    }

    @Override
    public final void onCallStarted() {
        // Ignore. Not required for Archive Screen
    }

    @Override
    public final void onCallEnded() {
        // Ignore. Not required for Archive Screen
    }

    @Override
    public final void onRefresh() {
        if (AppUtils.isFenbevikBrand()) {
            // select ring events button
            if (ringButton != null)
                ringButton.setSelected(true);
            if (motionButton != null)
                motionButton.setSelected(false);
            if (cloudButton != null)
                cloudButton.setSelected(false);
            selectionState = 1;
        }
    }

    @Override
    public final void onConnectionChanged() {
        // Ignore. Not required for Archive Screen
    }

    /**
     * Builds one strip thumbnail. A device without video and a nonzero id keeps a null source, so
     * that item shows only its date. Otherwise a missing bitmap falls back to the placeholder, and
     * the source is cropped and scaled to 4:3.
     */
    public final void addPreviewItem(CachedBitmap cachedBitmap) {
        if (previewLayout != null && getActivity() != null) {
            Bitmap src = cachedBitmap.getBitmap(true);
            IntercomInfo intercom = appState.getActiveDevice(true);
            if (src == null && (intercom == null || intercom.videoSupport || cachedBitmap.id == 0L)) {
                src = placeholderBitmap;
            }
            final Bitmap popupBitmap;
            if (src == null) {
                popupBitmap = null;
            } else {
                // crop and scale the preview; the intermediate bitmaps are recycled later
                Bitmap popupBitmap1 = AppUtils.cropBitmap(src, intercom, true);
                // If cropping yields a recycled bitmap, nothing is added and previewCount stays
                // unchanged.
                if (popupBitmap1.isRecycled())
                    return;
                popupBitmap = AppUtils.scaleTo43(popupBitmap1);
                // Intermediates are kept in cacheBitmaps for later recycling. The shared
                // placeholder and default bitmaps and the final bitmap are kept out of that list,
                // since the final bitmap goes to viewBitmaps.
                if (popupBitmap1 != popupBitmap) {
                    cacheBitmaps.add(popupBitmap1);
                }
                if (src != placeholderBitmap && src != defaultBitmap && src != popupBitmap) {
                    cacheBitmaps.add(src);
                }
            }

            // The first item added after a refresh gets index 0, the next 1, and so on.
            final int index = previewCount++;
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View previewItem = layoutInflater.inflate(R.layout.archive_preview_image, previewLayout, false);
            if (previewItemWidth == 0) {
                previewItemWidth = previewItem.getLayoutParams().width;
            }
            final ImageView imageView = (ImageView) previewItem.findViewById(R.id.archive_preview_image_iv);
            final TextView previewDate = (TextView) previewItem.findViewById(R.id.archive_preview_text_tv);
            // The background is black in dark mode and white otherwise.
            imageView.setBackgroundColor(getResources().getColor(DialogUtils.isDarkMode(context) ? R.color.black : R.color.white));

            // add date
            if (intercom == null || intercom.videoSupport || cachedBitmap.id == 0L) {
                previewDate.setVisibility(View.GONE);
            } else {
                previewDate.setVisibility(View.VISIBLE);
                int style = StringUtils.dateStyle;
                SimpleDateFormat format = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT);
                final String datePattern = format.toPattern().replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", "");
                format.applyPattern(datePattern);
                previewDate.setText(format.format(new Date(cachedBitmap.id)));
            }

            // set the bitmap
            if (intercom == null || intercom.videoSupport || cachedBitmap.id == 0L) {
                if (popupBitmap != null) {
                    viewBitmaps.add(popupBitmap);
                    imageView.setImageBitmap(popupBitmap);
                } else {
                    imageView.setImageBitmap(placeholderBitmap);
                }
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }

            previewItem.setOnClickListener(new ChoiceClickListener(this, index, 1));
            // Inserted at position 1, just after the leading spacer, so each new item goes before
            // the earlier ones. A layout with no children gets nothing added.
            if (previewLayout.getChildCount() > 0) {
                previewLayout.addView(previewItem, 1);
            }
            previewLayout.invalidate();
            restartPreviewTask();
        }
    }

    /**
     * Reset the preview state and show the preview bar.
     */
    public final void hidePreviewBar() {
        // Clearing previewShown first lets animatePreview(false) pass its state check, so the box
        // returns to translation 0, previewShown becomes true and the scroll task restarts. With
        // no layout or no items nothing moves.
        previewShown = false;
        animatePreview(false);
    }

    /**
     * Restart (delayed) scroll preview task.
     */
    public final void restartPreviewTask() {
        // Every call starts a new thread; the old task only gets its flag set and an interrupt.
        if (scrollTask != null) {
            scrollTask.flag = true;
        }
        if (scrollThread != null) {
            scrollThread.interrupt();
        }
        scrollTask = new DelayedTask(this, 0);
        scrollThread = new Thread(scrollTask);
        scrollThread.start();
    }

    /**
     * A true argument, when previewShown is set, slides the box down by its height plus 10, e.g.
     * 130 for a height of 120, and clears previewShown. False makes the box visible, returns it to
     * 0 when previewShown is clear, sets previewShown and restarts the scroll task.
     */
    public final void animatePreview(boolean visible) {
        if (previewLayout != null && (visible || previewCount != 0)) {
            FragmentActivity activity = getActivity();
            if (activity != null && !visible && previewBox != null)
                previewBox.setVisibility(View.VISIBLE);
            if (getActivity() != null && (visible && previewShown || !visible && !previewShown)) {
                previewShown = !visible;
                final int previewBoxHeight = previewBox.getHeight();
                previewBox.animate().translationY(visible ? previewBoxHeight + 10 : 0);
                if (!visible) {
                    restartPreviewTask();
                }
            }
        }
    }

    /**
     * Closes the current disk cache (except for the fenbevik brand) and opens the one with the given id.
     *
     * @param cacheId
     */
    public final void openCache(String cacheId) {
        // Non-Fenbevik builds close the current store and delete its directory before replacing
        // it. Errors are only printed, so a new DiskBitmapCache is created in every case.
        if (!AppUtils.isFenbevikBrand() && diskCache != null) {
            try {
                DiskStore store = (DiskStore) diskCache.store;
                store.close();
                FileHelper.deleteDirectory(store.directory);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        diskCache = new DiskBitmapCache(context, cacheId, Bitmap.CompressFormat.JPEG);
    }

    public final void setupPreview(boolean refresh) {
        // Runs only for Fenbevik builds. refresh true starts an empty strip, while false carries
        // the existing children over to the layout found in the current view.
        if (AppUtils.isFenbevikBrand()) {
            if (previewBox != null && previewShown) {
                previewBox.setVisibility(View.VISIBLE);
            }
            // preserve the children
            LinearLayout temp = (LinearLayout) findViewById2(R.id.archive_preview_ll);
            // Each child is removed from the old parent before being added to the new one, because
            // Android refuses to add a view that still has a parent.
            if (!refresh) {
                // get old layout
                ArrayList<View> children = new ArrayList<>();
                for (int i = 0; i < previewLayout.getChildCount(); ++i) {
                    children.add(previewLayout.getChildAt(i));
                }
                previewLayout.removeAllViews();
                // add children to the new one
                for (View view : children) {
                    temp.addView(view);
                }
                previewLayout = temp;
            } else {
                previewLayout = temp;
                previewCount = 0;
                previewItemWidth = 0;
            }
            if (previewLayout != null) {
                previewShown = true;
                // Decoded again if clearViewBitmaps has recycled it, and tracked in viewBitmaps so
                // it is recycled with the rest.
                if (placeholderBitmap == null || placeholderBitmap.isRecycled()) {
                    placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), 2131230873);
                    viewBitmaps.add(placeholderBitmap);
                }
                previewBox = (LinearLayout) findViewById2(R.id.archive_preview_box);
                previewScroll = (CustomHorizontalScrollView) findViewById2(R.id.archive_preview_sv);
                dateText = (TextView) findViewById2(R.id.archive_preview_date_tv);
                IntercomInfo intercom = appState.getActiveDevice(true);
                // The strip date stays visible for video devices or none; date-only devices hide
                // it because each thumbnail carries its own date.
                if (intercom == null || intercom.videoSupport) {
                    dateText.setVisibility(View.VISIBLE);
                } else {
                    // hide date
                    dateText.setVisibility(View.INVISIBLE);
                }
                // Each spacer is half the scroll view's width, which lets the first and last items
                // be centered. Before layout (the preview box starts gone) the width is 0, so half
                // the screen's width is used then.
                int scrollWidth = previewScroll.getWidth();
                final int width = (scrollWidth > 0 ? scrollWidth : getResources().getDisplayMetrics().widthPixels) / 2;
                final int height = (int) getResources().getDimension(R.dimen.archive_preview_height);
                // Both spacers are added side by side; addPreviewItem then inserts items between
                // them, so they end up at the two ends.
                if (refresh) {
                    previewLayout.removeAllViews();
                    // add 2 spacer views at the start and the end of the preview bar
                    if (width > 0) {
                        for (int i = 0; i < 2; ++i) {
                            View invisibleView = new View(context);
                            invisibleView.setBackgroundColor(ContextCompat.getColor(context, COLOR_UNSELECTED));
                            invisibleView.setAlpha(ALPHA_UNSELECTED);
                            invisibleView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                            previewLayout.addView(invisibleView);
                        }
                    }
                } else {
                    // The reuse path only resizes the end spacers to the new width, for example
                    // after the screen width changed.
                    previewLayout.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(width, height));
                    previewLayout.getChildAt(previewLayout.getChildCount() - 1).setLayoutParams(new LinearLayout.LayoutParams(width, height));
                }
                previewScroll.setCustomScrollListener(new ViewCallbackHolder(this));
                previewScroll.setOnTouchListener(new TouchDispatcher(this, 0));
                previewScroll.setOnScrollStoppedListener(new ViewCallbackHolder(this));
                // Gallery item clicks get a listener that does nothing.
                gallery.setOnItemClickListener(new EmptyItemClickListener());
            }
        }

    }

    /**
     * Scrolls the strip to item index, marks it, syncs the gallery and updates the date. With each
     * spacer half the viewport wide, index * width + width / 2 centers the item: width 200 and
     * index 3 give 700.
     */
    public static void scrollToItem(ArchiveFragment that, final int index, final long duration) {
        if (!AppUtils.isFenbevikBrand()) {
            return;
        }
        final int scrollX = that.previewItemWidth / 2 + index * that.previewItemWidth;
        if (that.scrollAnimators == null) {
            that.scrollAnimators = new ArrayList<>();
        } else {
            that.scrollAnimators.clear();
        }
        // Animates the scrollX property through setScrollX over the given duration.
        ObjectAnimator xAnimation = ObjectAnimator.ofInt(that.previewScroll, "scrollX", scrollX).setDuration(duration);
        that.scrollAnimators.add(xAnimation);
        that.scrollAnimation = new AnimatorSet();
        that.scrollAnimation.playTogether(that.scrollAnimators);
        that.scrollAnimation.start();
        // color the selected element and make the rest grey
        if (that.previewLayout != null && index < that.previewLayout.getChildCount() - 1) {
            for (int i = 1; i < that.previewLayout.getChildCount() - 1; ++i) {
                View previewImageMarker = that.previewLayout.getChildAt(i).findViewById(R.id.archive_preview_image_marker);
                if (i - 1 == index) {
                    previewImageMarker.setBackgroundColor(ContextCompat.getColor(that.context, COLOR_SELECTED));
                    previewImageMarker.setAlpha(ALPHA_SELECTED);
                    that.markerSelected = true;
                } else {
                    previewImageMarker.setBackgroundColor(ContextCompat.getColor(that.context, COLOR_UNSELECTED));
                    previewImageMarker.setAlpha(ALPHA_UNSELECTED);
                }
            }
            // The gallery is moved without animation, and only for a non-negative index that
            // differs from selectedIndex3.
            if (index >= 0 && index != that.selectedIndex3) {
                that.gallery.setSelection(index, false);
            }
            // set visual date
            CachedBitmap currentPhoto = (CachedBitmap) that.adapter2.getItem(that.selectedIndex3);
            if (currentPhoto != null) {
                that.dateText.post(new TaskRunnable2(that, currentPhoto, 1));
            }
            // finally restart preview task
            that.restartPreviewTask();
        }
    }

    /**
     * Recycles the view bitmaps and clears the cached items.
     */
    public final void clearViewBitmaps() {
        // Saved bitmaps are recycled first, then every view bitmap including the placeholder.
        // Non-Fenbevik builds then reopen the "id" cache, which deletes the old directory.
        recycleSavedBitmaps();

        if (viewBitmaps != null) {
            for (Bitmap bm : viewBitmaps) {
                bm.recycle();
            }
            viewBitmaps.clear();
        }

        if (items != null) {
            items.clear();
        }

        if (!AppUtils.isFenbevikBrand() && diskCache != null) {
            openCache(cacheId);
        }
    }

    /**
     * Recycles the saved intermediate bitmaps (not in demo mode).
     */
    public final void recycleSavedBitmaps() {
        // In demo mode the list and its bitmaps are left alone, which covers the demo bitmaps
        // added by loadDemoItems.
        if (cacheBitmaps != null && !settings.launched) {
            for (Bitmap bm : cacheBitmaps) {
                bm.recycle();
            }
            cacheBitmaps.clear();
        }
    }

    /**
     * Builds two demo items stamped with the current time: the first from a resource compressed to
     * JPEG bytes at quality 100 under key "1", the second from the decoded bitmap itself.
     */
    public final void loadDemoItems() {
        if (settings.launched) {
            openCache(cacheDemo);
            viewState = 2;
            Bitmap b1 = BitmapFactory.decodeResource(getResources(), 2131230947);
            final ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            b1.compress(Bitmap.CompressFormat.JPEG, 100, stream1);
            byte[] byteArray1 = stream1.toByteArray();
            Date date = new Date();
            Timestamp ts = new Timestamp(date.getTime());
            CachedBitmap cachedBitmap = new CachedBitmap(ts.getTime(), byteArray1, diskCache, "1");

            Bitmap b2 = BitmapFactory.decodeResource(getResources(), 2131231186);
            b2.setHasAlpha(true);
            final ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
            b2.compress(Bitmap.CompressFormat.JPEG, 100, stream2);
            Date date2 = new Date();
            Timestamp ts2 = new Timestamp(date2.getTime());
            CachedBitmap demo2 = new CachedBitmap(ts2.getTime(), b2, diskCache);

            // The demo order is reversed for the fenbevik brand, and the selection then goes to
            // the last item instead of the first.
            if (AppUtils.isFenbevikBrand()) {
                items.add(demo2);
                items.add(cachedBitmap);
            } else {
                items.add(cachedBitmap);
                items.add(demo2);
            }
            // addPreviewItem inserts at position 1, so demo2 ends up first in the strip. Either
            // gallery selection below lands on cachedBitmap: the last item for Fenbevik, the first
            // otherwise.
            addPreviewItem(cachedBitmap);
            addPreviewItem(demo2);
            adapter2.notifyDataSetChanged();
            if (AppUtils.isFenbevikBrand()) {
                gallery.setSelection(items.size() - 1, false);
            } else {
                gallery.setSelection(0, false);
            }

            // Tracked for recycling, which recycleSavedBitmaps skips while demo mode is on.
            cacheBitmaps.add(b1);
            cacheBitmaps.add(b2);
            hidePreviewBar();
        }
    }

    /**
     * An unlicensed device sets state 3 and returns before any cache or adapter work. Otherwise a
     * cache named after the device's shortId is opened, falling back to getActiveDevice(false)
     * when there is no active device.
     */
    public final void loadRecordings(String operation) {
        final IntercomInfo i = appState.getActiveDevice(true);
        if (i != null && !i.isLicensed()) {
            viewState = 3;
            return;
        }

        IntercomDevice peripheral = this.appState.getActivePeripheral();
        // When cacheOpen is set, the current store is closed and its directory deleted before
        // openCache replaces it.
        if (cacheOpen) {
            try {
                try {
                    DiskStore store = (DiskStore) diskCache.store;
                    store.close();
                    FileHelper.deleteDirectory(store.directory);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        openCache(i != null ? i.shortId : appState.getActiveDevice(false).shortId);
        // license OK, so check the relay capabilities
        if ("motion".equals(operation)
                && appState != null
                && i != null
                && peripheral != null
                && i.getFirmwareVersion().isAtLeast(108)
                && !(peripheral.allowMotion && peripheral.allowArchive)) {
            viewState = 8;
        } else if (operation == null && i != null && !i.hasAnyOutput()) {
            viewState = 10;
        } else if (operation == null
                && appState != null
                && i != null
                && i.getFirmwareVersion().isAtLeast(108)
                && peripheral != null
                && !peripheral.allowArchive) {
            viewState = 8;
        } else {
            // The previous task is cancelled with interrupt before a new one runs on the executor.
            // Without an executor nothing starts, and this branch returns before refreshAdapter,
            // which only the fixed states reach.
            if (executor != null) {
                loadTask.cancel(true);
                loadTask = new LoadRecordingsTask(this, appState.getActivePeripheral(), operation);
                loadTask.executeOnExecutor(executor, new Void[0]);
            }
            return;
        }
        refreshAdapter();
    }

    /**
     * Saves the gallery item at selectedIndex3, cropped and scaled to 4:3 for Fenbevik. Any
     * exception, such as an index outside items, shows the save error toast instead.
     */
    public final void saveCurrentImage() {
        try {
            CachedBitmap cachedBitmap = items.get(selectedIndex3);
            Bitmap b = cachedBitmap.getBitmap(false);
            boolean crop = AppUtils.isFenbevikBrand(context.getResources());
            Bitmap preferredBmp;
            if (crop) {
                Bitmap croppedBitmap = AppUtils.cropBitmap(b, this.appState.getActiveDevice(true), true);
                preferredBmp = AppUtils.scaleTo43(croppedBitmap);
                if (croppedBitmap != null)
                    cacheBitmaps.add(croppedBitmap);
            } else {
                preferredBmp = cachedBitmap.getBitmap(false);
            }
            // The file name is the device shortId, an underscore and the item id formatted as
            // year.month.day_hour.minute.second.
            SimpleDateFormat formater = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss");
            String filename = this.appState.getActiveDevice(true).shortId + "_" + formater.format(cachedBitmap.id);
            // The work runs on AsyncTask's shared pool with the file name, the bitmap and an
            // Action of code 4 that also holds the bitmap.
            RequestTask requestTask = new RequestTask(2);
            requestTask.owner = context;
            requestTask.value = filename;
            requestTask.argument = preferredBmp;
            requestTask.extra = new Action(4, this, preferredBmp, false);
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (Exception e) {
            DialogUtils.showShortToastRes(getActivity(), R.string.save_image_err);
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (viewState == 2 && appState != null && gallery != null) {
            final IntercomInfo i = appState.getActiveDevice(true);
            if (i != null) {
                if (i.videoSupport) {
                    gallery.resetTouchState();
                    menu.add(0, v.getId(), 0, R.string.save_image);
                }
            }
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        // Any item whose id matches the gallery id triggers a save; other items are left to other
        // handlers.
        if (item != null && item.getItemId() == gallery.getId()) {
            saveCurrentImage();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQCODE_SAVE_IMAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    savePending = true;
                    saveCurrentImage();
                }
            }
            break;
        }
    }

    @Override
    public final void onConfigChanged(Configuration newConfig) {
        super.onConfigChanged(newConfig);
        updateRingButtonIcon();
    }

    @Override
    public final void refreshTitleBar() {
        super.refreshTitleBar();
        updateButtonState();
        setTitleRes(R.string.title_recordings);
        rootView.post(new ActionRunnable(this, 5));
    }
}
