/*
 * Base fragment for screens inside the container activity. It drives the activity's shared title
 * bar and keeps one inflated view across re-creation. onCreateView inflates layoutId once, caches
 * it in rootView, and resets the title bar views to their default visibility. onActivityCreated
 * and onResume call refreshTitleBar, with the created flag making sure it runs once.
 * refreshTitleBar hides the action box, posts a reload, and rebuilds any showing HUD dialog for
 * the current context. Subclasses set layoutId before calling super.onCreateView.
 */
package app.admin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.AnimationEndHandler;
import app.util.AppUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.activities.MainContainerActivity;

import app.dialog.HudDialog;
import app.dialog.HudManager;

import app.task.ReloadRunnable;

/**
 * Base class for fragments hosted in MainContainerActivity,
 * managing the shared title bar views.
 */
public class BaseFragment extends Fragment {
	/**
	 * Set only when the host is a MainContainerActivity; applyTitle, setTitleBarState,
	 * showFragment and onFinishRequested all call through it.
	 */
	public MainContainerActivity activity;
	public Context context;

	public View titleBar;
	public View actionBox;
	public View logo;
	public View borderView;
	public View liveStatusBox;

	public TextView actionText;
	public TextView titleText;

	public View rootView;
	public Intent intent;

	/**
	 * Set by refreshTitleBar and cleared by hideKeyboard.
	 */
	public boolean loading = false;
	public boolean hasSavedState = false;
	/**
	 * Set true in onActivityCreated and cleared in the next onResume, so a fresh fragment
	 * refreshes once rather than twice.
	 */
	public boolean created = false;

	/**
	 * Layout inflated by onCreateView; subclasses must assign it before calling
	 * super.onCreateView.
	 */
	public int layoutId;

	public BaseFragment() {
		// Retaining the instance keeps rootView alive across configuration changes, and
		// onCreateView then reuses it instead of inflating again.
		setRetainInstance(true);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshTitleBar();
		// the following onResume skips its refresh
		created = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		hasSavedState = savedInstanceState != null;

		context = getActivity();

		// use cached fragment view.
		if (rootView == null) {
			// Inflated without attaching, because the fragment manager adds the returned view to
			// the container itself.
			rootView = inflater.inflate(layoutId, container, false);
		}

		if(getActivity() instanceof MainContainerActivity) {
			activity = (MainContainerActivity) getActivity();
		}

		// The title bar views belong to the host activity, not to rootView, and each is
		// null-checked below because a host may lack them.
		titleBar = ((Activity) getActivity()).findViewById(R.id.activity_main_container_title_bar_rl);
		actionBox = ((Activity) getActivity()).findViewById(R.id.activity_main_container_title_action_box);
		logo = ((Activity) getActivity()).findViewById(R.id.activity_main_container_title_logo);
		actionText = (TextView) ((Activity) getActivity()).findViewById(R.id.activity_main_container_title_action_tv);
		titleText = (TextView) ((Activity) getActivity()).findViewById(R.id.activity_main_container_title);
		borderView = ((Activity) getActivity()).findViewById(R.id.activity_main_border_view);
		liveStatusBox = ((Activity) getActivity()).findViewById(R.id.activity_main_container_title_live_status_box);

		// remove all titlebar views except for title per default
		if (actionBox != null) {
			actionBox.setVisibility(View.GONE);
		}
		if (logo != null) {
			logo.setVisibility(View.GONE);
		}
		if (titleText != null) {
			// Branded builds hide the text title.
			if(AppUtils.isBrandedApp()){
				titleText.setVisibility(View.GONE);
			} else {
				titleText.setVisibility(View.VISIBLE);
			}
		}
		if (borderView != null) {
			borderView.setVisibility(View.GONE);
		}
		if (liveStatusBox != null) {
			liveStatusBox.setVisibility(View.GONE);
		}

		// hide the title bar in landscape on branded builds
		if (titleBar != null) {
			if(AppUtils.isBrandedApp() && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
				titleBar.setVisibility(View.GONE);
			} else {
				titleBar.setVisibility(View.VISIBLE);
			}
		}

		return rootView;
	}

	/**
	 * Returns null until onCreateView has set rootView.
	 */
	public final View findViewById2(int id) {
		return rootView != null ? rootView.findViewById(id) : null;
	}

	public final View findView(int id) { return findViewById2(id); }

	/**
	 * The caller chooses T; a mismatched type surfaces as a ClassCastException where the result is
	 * assigned.
	 */
	@SuppressWarnings("unchecked")
	public final <T extends View> T findViewById(int id) { return (T) findViewById2(id); }

	/**
	 * Returns an application context rather than the activity context.
	 */
	public final Context getAppContext() {
		if (context == null) {
			context = getActivity();
		}
		return context.getApplicationContext();
	}

	public void applyTitle(String title) {
		activity.setTitle(title);
	}

	public void setTitleBarState(int state) {
		activity.setTitleBarState(state);
	}

	public final void setTitleRes(int titleId) {
		applyTitle(context.getString(titleId));
	}

	public final void showFragment(Fragment f) {
		activity.showFragment(f);
	}

	public final void openFragment(Fragment f) { showFragment(f); }

	public boolean onKeyAction(int keyCode) {
		return true;
	}

	public boolean canSave() {
		return false;
	}

	public void onNewIntent(Intent intent) { }

	/**
	 * Resets the title bar and re-creates a showing HUD dialog for the current context.
	 */
	public void refreshTitleBar() {
		loading = true;
		updateTitleBar(false);
		// Needs rootView, which onCreateView sets before onActivityCreated or onResume call this
		// method. Posting defers the reload to a later pass on the UI thread.
		rootView.post(new ReloadRunnable(this, 1));

		//HUD
		Context c = context;
		Dialog d = HudManager.hud;
		// A HUD that is showing is rebuilt with the same message text, icon tag and cancelable
		// flag for this fragment's context. The old one is dismissed before the new one is shown.
		if (d != null && d.isShowing()) {
			TextView txtMsg = (TextView) HudManager.hud.findViewById(R.id.simplehud_message);
			ImageView imgIcon = (ImageView) HudManager.hud.findViewById(R.id.simplehud_image);
			String tag = txtMsg.getText().toString();
			Integer iconId = (Integer) imgIcon.getTag();
			boolean cancelable = HudManager.cancelable;
			HudDialog newHud = HudManager.createHud(c, tag, iconId, cancelable);
			HudManager.hud.dismiss();

			HudManager.hud = newHud;

			if (HudManager.hud != null) {
				HudManager.hud.show();
			}
		}
	}

	public final void setActionText(String text) {
		if(actionText != null) {
			actionText.setTypeface(null, Typeface.BOLD);
			actionText.setText(text);
		}
	}

	public final void updateTitleBar(boolean enabled) {
		if (actionBox != null) {
			// The save action box appears only when enabled and on a branded build, labelled with
			// getSaveLabel.
			if(enabled && AppUtils.isBrandedApp()) {
				actionBox.setVisibility(View.VISIBLE);
				setActionText(getSaveLabel());
			} else {
				actionBox.setVisibility(View.GONE);
			}
		}
	}

	public String getSaveLabel() {
		return getString(R.string.common_save);
	}

	public void onLoadingChanged(boolean isLoading) {
	}

	public void onConfigChanged(Configuration newConfig) {
	}

	public boolean canGoBack() {
		return true;
	}

	@Override
	public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// Returning null leaves the transition without a custom animation; nextAnim 0 means no
		// animation resource was requested.
		if (context == null || nextAnim == 0)
			return null;

		Animation anim = AnimationUtils.loadAnimation(context, nextAnim);
		anim.setAnimationListener(new AnimationEndHandler(this, 2));

		return anim;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skips the refresh right after onActivityCreated has done one, and refreshes on every
		// later resume.
		if (!created) {
			refreshTitleBar();
		}
		created = false;
	}

	public void onFinishRequested() {
		activity.navigateBack(Activity.RESULT_OK);
	}

	public final String getActivityTitle() {
		return this.activity != null && activity.getTitle() != null
				? activity.getTitle().toString() : "";
	}

	@Override
	public final void startActivityForResult(Intent intent, int requestCode) {
		// The pending restart is marked before the launch, so every result-returning launch from a
		// subclass goes through this path.
		MainContainerActivity.markRestartPending();
		super.startActivityForResult(intent, requestCode);
	}

	public void hideKeyboard() {
		// Also clears the loading and saved-state flags, even when no activity or view is present
		// to hide the keyboard from.
		loading = false;
		hasSavedState = false;

		if (getActivity() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (getView() != null) {
				imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
			}
		}
	}
}
