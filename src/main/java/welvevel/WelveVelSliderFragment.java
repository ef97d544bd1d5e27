/*
 * Step-by-step setup for an external intercom. onCreateView builds one SliderPageFragment per
 * SliderPage in intercomModels and shows them in a pager driven by previous and next buttons
 * through SliderButtonListener. A skippable page turns the action box into a skip button; on the
 * last page advancePage starts a ConfigTask with the chosen manufacturer, model and device
 * settings. A camera step writes a photo to a FileProvider URI, and a successful result runs a
 * SliderRunnable on a new thread before advancing. intercomModels has to be set before
 * onCreateView.
 */
package welvevel;

import app.ui.ChoiceClickListener;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.admin2.AdminBaseFragment;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.enroll.ConfigTask;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;
import com.viewpagerindicator.CirclePageIndicator;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.models.admin.DeviceModel;
import de.solnotia.intercomlib.models.admin.Manufacturer;
import de.solnotia.intercomlib.models.admin.SliderPage;
import de.solnotia.intercomlib.view.NonSwipeableViewPager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class WelveVelSliderFragment extends AdminBaseFragment {

    public NonSwipeableViewPager pager;
    public Button previousButton, nextButton;

    /**
     * Handed to the ConfigTask as its model.
     */
    public DeviceModel selectedType;
    /**
     * Handed to the ConfigTask as its manufacturer.
     */
    public Manufacturer selectedModel;

    /**
     * One entry per page, indexed by the pager's current item; it sizes the page list and decides
     * whether the indicator is shown.
     */
    public SliderPage[] intercomModels;

    public IntercomDevice adminSettings;
    public IntercomInfo deviceInfo;

    /**
     * Where the camera is asked to write the photo; set by startCamera.
     */
    public File photoFile;

    /**
     * Built only while null, so a recreated view reuses the same page fragments.
     */
    public ArrayList pageFragments;

    public SaveTask saveTask;
    /**
     * The last page has index pageCount - 1; this count is compared by advancePage and
     * updateNavigationButton but is not derived from intercomModels here.
     */
    public int pageCount;

    /**
     * Posts SliderRunnable code 2 to the UI thread only while the fragment has an activity; any
     * exception is swallowed.
     */
    public static void refreshOnUiThread(final WelveVelSliderFragment welveVelSliderFragment) {
        try {
            if (welveVelSliderFragment.getActivity() != null) {
                welveVelSliderFragment.getActivity()
                        .runOnUiThread(new SliderRunnable(welveVelSliderFragment, 2));
            }
        } catch (Exception e) {
        }
    }

    // Launches the camera app, letting it write the photo into the app's pictures folder.
    public static void startCamera(final WelveVelSliderFragment welveVelSliderFragment) {
        final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        try {
            // The file name is the device's shortId, an underscore and this timestamp, with .jpg
            // added below.
            final String timestamp = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss").format(new Date());
            final StringBuilder sb = new StringBuilder();
            sb.append(welveVelSliderFragment.deviceInfo.shortId);
            sb.append("_");
            sb.append(timestamp);
            final String fileName = sb.toString();
            final StringBuilder dirBuilder = new StringBuilder();
            // The photo goes into an app_name_doorstation folder inside the app's external
            // pictures directory; mkdirs creates it if missing and its result is ignored.
            dirBuilder.append(welveVelSliderFragment.getActivity()
                    .getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString());
            dirBuilder.append("/");
            dirBuilder.append(welveVelSliderFragment.getString(R.string.app_name_doorstation));
            final File file = new File(dirBuilder.toString());
            file.mkdirs();
            welveVelSliderFragment.photoFile = new File(file + "/" + fileName + ".jpg");
            final Uri uri = FileProvider.getUriForFile(welveVelSliderFragment.getActivity(),
                    "com.fenbevik.fenbevik.provider",
                    welveVelSliderFragment.photoFile);
            // 65536 is PackageManager.MATCH_DEFAULT_ONLY; each matching camera package gets read
            // and write access (flags 1 and 2) to the URI.
            final Iterator<ResolveInfo> iterator = welveVelSliderFragment
                    .context.getPackageManager().queryIntentActivities(intent, 65536).iterator();
            while (iterator.hasNext()) {
                welveVelSliderFragment.context.grantUriPermission(
                        iterator.next().activityInfo.packageName,
                        uri, 3);
            }
            // Flag 1 grants read access on the intent itself, and "output" is the extra telling
            // the camera where to save.
            intent.addFlags(1);
            intent.putExtra("output", uri);
            // Request code 1 is the one onActivityResult checks for.
            welveVelSliderFragment.startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the SliderPage of the current item: a skippable page gets a skip label and a
     * ChoiceClickListener carrying the page index, otherwise the base listener is used. Errors
     * such as an index outside intercomModels are only printed.
     */
    @Override
    public final void attachClickListener() {
        try {
            final int currentPage = this.pager.getCurrentItem();
            final SliderPage pageModel = this.intercomModels[currentPage];
            this.updateTitleBar(pageModel.skippable);
            if (pageModel.skippable) {
                if (this.actionBox != null) {
                    this.setActionText(this.getString(R.string.skip));
                    this.actionBox.setOnClickListener(new ChoiceClickListener(this, currentPage, 7));
                }
            } else {
                super.attachClickListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final String getTitleText() {
        return this.getString(R.string.admin_external_intercom_title);
    }

    // On the last page the configuration is sent, otherwise the pager moves on by one page.
    public final void advancePage(int previousPage) {
        // With pageCount 4, previousPage 3 sends the configuration; backPending then makes
        // onKeyAction skip its leave dialog. Pages 0 to 2 move on from the pager's current item,
        // not from previousPage.
        if (previousPage == this.pageCount - 1) {
            this.backPending = true;
            final ConfigTask task = new ConfigTask(1);
            task.device = this.adminSettings;
            task.settings = this.deviceInfo;
            task.context = this.getContext();
            task.target = this.controller;
            task.manufacturer = this.selectedModel;
            task.model = this.selectedType;
            task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            final NonSwipeableViewPager pager = this.pager;
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            this.updateNavigationButton();
        }
        // Runs on both paths so the action box matches the page now shown.
        this.attachClickListener();
    }

    /** Skips the given page, as the action box of a skippable page does. */
    public final void selectPage(int page) {
        advancePage(page);
    }

    public final void updateNavigationButton() {
        // With pageCount 3, page 2 shows the save label and pages 0 and 1 show next.
        this.nextButton.setText(this.pager.getCurrentItem() == this.pageCount - 1 ? R.string.common_save
                : R.string.common_next);
    }

    /**
     * A non-negative index replaces the stored one, a negative one keeps it. While no save is
     * pending and an index is stored, a non-cancelable yes/no leave dialog (listener codes 0 and
     * 2) is shown and false is returned; otherwise true lets the action go ahead.
     */
    @Override
    public final boolean onKeyAction(final int selectedIndex) {
        if (selectedIndex >= 0) {
            this.selectedIndex = selectedIndex;
        }
        if (!this.backPending && this.selectedIndex >= 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle(this.getString(R.string.admin_external_intercom_title))
                    .setMessage(this.getString(R.string.admin_leave_question))
                    .setCancelable(false).setPositiveButton(this.getString(R.string.common_yes), new DialogClickListener(this, 0))
                    .setNegativeButton(this.getString(R.string.common_no), new DialogClickListener(this, 2));
            builder.create().show();
            return false;
        }
        return true;
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Called for every result, before the request code is checked.
        MainContainerActivity.markRestartPending();
        // -1 is Activity.RESULT_OK; any other outcome of request 1, a cancel included, and any
        // other request show the save error toast.
        if (requestCode == 1 && resultCode == -1) {
            new Thread(new SliderRunnable(this, 1)).start();
            this.advancePage(this.pager.getCurrentItem());
        } else {
            DialogUtils.showShortToastRes(this.getActivity(), R.string.save_image_err);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Set before the base onCreateView, which returns the rootView the lookups below use.
        this.layoutId = R.layout.fragment_admin_external_intercom_connection_slider;
        this.rootView = super.onCreateView(layoutInflater, viewGroup, bundle);
        this.pager = (NonSwipeableViewPager) this
                .findViewById2(R.id.fragment_admin_external_intercom_connection_slider_vp);
        this.previousButton = (Button) this
                .findViewById2(R.id.fragment_admin_external_intercom_connection_slider_previous_b);
        this.nextButton = (Button) this
                .findViewById2(R.id.fragment_admin_external_intercom_connection_slider_next_b);
        this.previousButton.setOnClickListener(new SliderButtonListener(this, 0));
        this.nextButton.setOnClickListener(new SliderButtonListener(this, 1));
        if (this.pageFragments == null) {
            this.pageFragments = new ArrayList();
            for (int i = 0; i < this.intercomModels.length; ++i) {
                final SliderPageFragment pageInstance = new SliderPageFragment();
                pageInstance.content = this.intercomModels[i].content;
                this.pageFragments.add(pageInstance);
            }
        }
        this.pager.setAdapter(new SliderPagerAdapter(this, this.getChildFragmentManager(), this.pageFragments));
        // The indicator is set up only when there is more than one page.
        if (this.intercomModels.length > 1) {
            final CirclePageIndicator circlePageIndicator = (CirclePageIndicator) this
                    .findViewById2(R.id.fragment_admin_external_intercom_connection_slider_indicator_cpi);
            circlePageIndicator.setFillColor(Color.rgb(35, 159, 217));
            circlePageIndicator.setStrokeColor(0);
            circlePageIndicator.setStrokeWidth(5.0f);
            circlePageIndicator.setRadius(10.0f);
            circlePageIndicator.setPageColor(Color.rgb(200, 200, 200));
            circlePageIndicator.setViewPager(this.pager);
            circlePageIndicator.setSnap(true);
        }
        // Labels the next button for the page the pager starts on.
        this.updateNavigationButton();
        return this.rootView;
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // 0 is PackageManager.PERMISSION_GRANTED; a denied or empty result does nothing, so the
        // camera stays closed.
        if (requestCode == 1653 && grantResults.length > 0 && grantResults[0] == 0) {
            startCamera(this);
        }
    }

    @Override
    public final void refreshTitleBar() {
        // After the base refresh, a running saveTask makes rootView post SliderRunnable code 0.
        super.refreshTitleBar();
        final AsyncTask saveTask = this.saveTask;
        if (saveTask != null && saveTask.getStatus() == android.os.AsyncTask.Status.RUNNING) {
            this.rootView.post(new SliderRunnable(this, 0));
        }
    }
}
