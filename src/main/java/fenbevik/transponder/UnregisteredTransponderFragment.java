/*
 * Reuses the transponder history screen to list only transponders that have no name. onCreateView
 * lets the parent build the list and swipe refresh, then replaces the adapter with a three-line
 * one and shows a header. It sets an item click listener, shows a spinner and starts loading.
 * Loaded results reach onLoaded, which copies names from the controller's cache, keeps the unnamed
 * entries in credentials, and writes the full list back to the cache. onListLoaded also filters
 * out named entries, then removes duplicates and sorts. onResume fades in four hint images one
 * after another.
 */
package fenbevik.transponder;

import app.ui.ItemClickListener;
import app.ui.TaskRunnable2;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;

import app.adapter.KeypadAdapter;

import app.dialog.HudManager;

import app.model.ItemComparator;

import de.solnotia.intercomlib.library.utils.UTF16FontHandler;
import de.solnotia.intercomlib.models.admin.CredentialType;
import de.solnotia.intercomlib.models.admin.Transponder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnregisteredTransponderFragment extends DeviceDetailScreen {

    @Override
    public final String getTitleText() {
        return getString(R.string.admin_transponder_management_title);
    }

    @Override
    public final void onListLoaded(List keys) {

        // Unlike onLoaded, this does not copy names from the cache first, so filtering only sees
        // the names the keys already carry.
        credentials.clear();
        credentials.addAll(Transponder.filterWithoutName(keys));

        // Remove duplicates
        List updatedList = credentials;
        // Duplicates are detected through the elements' own equals and hashCode. The HashSet loses
        // the list order.
        Set hashSet = new HashSet();
        hashSet.addAll(updatedList);
        updatedList.clear();
        updatedList.addAll(hashSet);
        // Sorting after deduplication replaces the HashSet's arbitrary iteration order with a
        // fixed one.
        Collections.sort(credentials, new ItemComparator(8));

        adapter.notifyDataSetChanged();
        updateEmptyView();
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent creates listView, swipeRefresh, emptyView and a first adapter, and registers
        // this fragment with the controller.
        super.onCreateView(inflater, container, savedInstanceState);

        // Remove duplicates
        List updatedList = credentials;
        // No sort follows here, so the rows keep the HashSet's iteration order until a list load
        // reorders them.
        Set hashSet = new HashSet();
        hashSet.addAll(updatedList);
        updatedList.clear();
        updatedList.addAll(hashSet);
        // This assignment goes to the inherited adapter field, so notifyDataSetChanged calls in
        // this class reach the three-line adapter.
        adapter = new KeypadAdapter(getActivity(), R.layout.listview_3line_link_element, credentials);

        ((KeypadAdapter) adapter).directory = credentialType;
        ((KeypadAdapter) adapter).layoutId = R.layout.listview_3line_link_element;
        ((KeypadAdapter) adapter).items = credentials;
        ((KeypadAdapter) adapter).threeLine = true;
        ((KeypadAdapter) adapter).resolver = navigator;
        UTF16FontHandler.init(getActivity());
        // The header belongs to the parent's layout and is shown only on this screen.
        RelativeLayout rl = (RelativeLayout) findView(R.id.fragment_admin_transponder_history_swipe_header);
        rl.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);

        // This looks up the view by the same id as the parent's emptyView field, which
        // updateEmptyView shows or hides.
        TextView emptyView = (TextView) findView(R.id.transponder_empty_tv);
        emptyView.setText(getActivity().getString(R.string.admin_transponder_unregistered_empty));

        listView.setOnItemClickListener(new ItemClickListener(this, 7));

        updateEmptyView();

        // The spinner stays up until onLoaded dismisses it.
        HudManager.showSpinnerHud(activity, getString(R.string.common_process_load_pending));
        // Results come back through onLoaded, since this fragment is the load's listener.
        loadTransponders(credentialType);

        return rootView;
    }


    @Override
    public final void onResume() {
        super.onResume();
        // Each resume schedules the fades again at 500, 600, 700 and 800 ms, so the four images
        // appear 100 ms apart.
        final ImageView info_image = (ImageView) findView(R.id.fragment_admin_keypad_history_pull_to_refresh_info_1);
        final ImageView info_text = (ImageView) findView(R.id.fragment_admin_keypad_history_pull_to_refresh_info_2);
        final ImageView info_handle = (ImageView) findView(R.id.fragment_admin_keypad_history_pull_to_refresh_info_3);
        final ImageView info_vector = (ImageView) findView(R.id.fragment_admin_keypad_history_pull_to_refresh_info_4);
        fadeInAfterDelay(info_image, 500);
        fadeInAfterDelay(info_text, 600);
        fadeInAfterDelay(info_handle, 700);
        fadeInAfterDelay(info_vector, 800);
    }

    public final void fadeInAfterDelay(ImageView view, long timeInMilis) {

        Animation fadeInAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_in);
        // A Handler created without a looper binds to the calling thread, so when called from
        // onResume the delayed runnable runs on the main thread. It receives the view and the
        // loaded fade-in animation.
        Handler handler = new Handler();
        handler.postDelayed(new TaskRunnable2(view, fadeInAnimation), timeInMilis);
    }

    @Override
    public final void onLoaded(CredentialType role, ArrayList entries) {
        Transponder.copyNames(entries, controller.getTransponders(role));
        // Names are copied before filtering, so transponders named in the cache are filtered out.
        // The cache still receives the whole list.
        ArrayList unnamed = Transponder.filterWithoutName(entries);

        // This dismisses the spinner shown in onCreateView.
        HudManager.dismissHud();
        this.credentials.clear();
        // The unnamed entries keep the order from filterWithoutName. Unlike onListLoaded, no sort
        // or deduplication happens here.
        for (Object key : unnamed) {
            this.credentials.add(key);
        }
        controller.setTransponders(role, entries);
        // The adapter shares credentials, so notifying it shows the refilled rows.
        adapter.notifyDataSetChanged();

        updateEmptyView();
    }
}
