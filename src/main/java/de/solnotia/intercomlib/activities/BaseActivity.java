/*
 * Hosts a stack of fragments in one container view. showFragment pushes a fragment onto the back
 * stack and records it in the static currentFragment; navigateBack and the back key pop the stack
 * and re-read whichever fragment is now in the container. Because currentFragment is static, it is
 * shared by every instance and outlives any single activity. Permission results and window focus
 * changes are forwarded to that fragment, and a local receiver for push broadcasts lives from
 * onCreate to onDestroy.
 */
package de.solnotia.intercomlib.activities;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.admin.BaseFragment;
import app.ui.IntercomBroadcastReceiver;
import app.util.AppUtils;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Wall-clock milliseconds of the last accepted transaction; it starts at 0, so the first call
     * always passes the 250 ms check.
     */
    public long lastTransactionTime;
    public LocalBroadcastManager broadcastManager;
    public FragmentManager fragmentManager;
    public int containerId; // res id used to attach fragments to
    public final IntercomBroadcastReceiver pushReceiver = new IntercomBroadcastReceiver(0);
    public static BaseFragment currentFragment;

    public final void showFragment(Fragment fragment) {
        int containerId = this.containerId;
        long now = System.currentTimeMillis();
        // ignore transactions that follow the previous one within 250 ms
        if (lastTransactionTime + 250L < now
                && !fragment.isAdded()) {
            // hide keyboard if is shown
            if (currentFragment != null) {
                currentFragment.hideKeyboard();
            }
            lastTransactionTime = now;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(containerId, fragment);
            // The back stack entry is named after the fragment's simple class name.
            transaction.addToBackStack(fragment.getClass().getSimpleName());
            // Allows the commit even after the activity state was saved, at the cost that the
            // change can be lost when the activity is restored.
            transaction.commitAllowingStateLoss();
            // A fragment that is not a BaseFragment is still shown, but currentFragment keeps
            // pointing at the previous one.
            if (fragment instanceof BaseFragment) {
                currentFragment = (BaseFragment) fragment;
            }
        }
    }

    /**
     * The current fragment handles the key first. If onKeyAction returns false, nothing is popped
     * and the result is whether that fragment is no longer added. Otherwise the top entry is
     * popped and true is returned, even if popping threw.
     */
    public final boolean navigateBack(int keyCode) {
        if (currentFragment != null && !currentFragment.onKeyAction(keyCode)) {
            return currentFragment != null && !currentFragment.isAdded();
        }
        try {
            if (currentFragment != null) {
                currentFragment.hideKeyboard();
            }
            // Runs synchronously, so the lookup below already sees the fragment that is now on
            // top.
            fragmentManager.popBackStackImmediate();
            Fragment fragment = fragmentManager.findFragmentById(containerId);
            if (fragment instanceof BaseFragment) {
                currentFragment = (BaseFragment)fragment;
                if (currentFragment.getActivityTitle() != null) {
                    setTitle(currentFragment.getActivityTitle());
                }
                currentFragment.refreshTitleBar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public int computeRequestedOrientation() {
        return (AppUtils.isFenbevikBrand() || AppUtils.isTablet()) ?
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * super.onBackPressed is never called, so when the current fragment reports canSave as true,
     * the press is swallowed.
     */
    @Override
    public void onBackPressed() {
        //custom check where we need to pop the last fragment or close the app
        if(currentFragment == null || !currentFragment.canSave()) {
            // The last back stack entry is never popped here; the activity finishes instead.
            if (fragmentManager.getBackStackEntryCount() == 1) {
                finish();
            } else {
                navigateBack(-1);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(computeRequestedOrientation());
        fragmentManager = getSupportFragmentManager();

        broadcastManager = LocalBroadcastManager.getInstance(this); //za notifikacije
        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction("push_received");
        broadcastManager.registerReceiver(pushReceiver, broadcastFilter);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, using the same receiver instance.
        broadcastManager.unregisterReceiver(pushReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (!isChangingConfigurations() && currentFragment != null) {
            // Hide the keyboard when changing Activity or leaving application
            currentFragment.hideKeyboard();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (currentFragment != null) {  //redirect na fragment
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {  //ko se ekran app prikaze ali skrije
        super.onWindowFocusChanged(hasFocus);
        if (currentFragment != null) {
            currentFragment.onLoadingChanged(hasFocus);
        }
    }
}
