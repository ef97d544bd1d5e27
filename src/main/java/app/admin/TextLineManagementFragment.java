/*
 * Shows a list of text lines in a swipe-to-delete recycler, where the user can add or edit entries
 * in a dialog. The items list, settingsController, hint and textWatcher are read but never set in
 * this class, so they must be assigned before the view is created or saved. When the view is
 * destroyed or a key action arrives, saveItems commits pending removals and writes the lines back
 * as one semicolon-joined string into the controller's SIP settings, then marks those settings as
 * changed.
 */
package app.admin;

import app.action.TypedHolder;
import app.adapter.SwipeDeleteAdapter;
import app.admin2.SipSettingsFragment;
import app.ui.AdminSettingsListener;
import app.ui.ClickDispatcher;
import app.ui.DialogOkListener;
import app.ui.SafeLayoutManager;
import app.ui.TextChangeWatcher;
import app.util.DismissClickListener;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevik.fenbevik.R;

import java.util.ArrayList;

/**
 * Fragment for listing, editing and deleting textlines.
 */
public class TextLineManagementFragment extends BaseFragment2 {

    public RecyclerView recycler_view_textItems;
    public SwipeDeleteAdapter adapter_TextItems;
    public String titleText;

    /**
     * Handed to the adapter and read back by saveItems, so it must be non-null before
     * onCreateView.
     */
    public ArrayList<TextLineItem> items;
    /**
     * Set to true after the first onCreateView, so the animator, swipe helper and decorations are
     * attached only once per fragment instance.
     */
    public boolean itemAnimatorSet;

    /**
     * saveItems writes into its target fragment's settings, so it must be set before the view is
     * destroyed or a key action arrives.
     */
    public AdminSettingsListener settingsController;

    public TextWatcher textWatcher;
    /**
     * Both the watcher and the hint are applied to the input of every edit dialog.
     */
    public String hint;

    public final void setTitle2(String title) {
        this.titleText = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutId = R.layout.fragment_textline_management;
        super.onCreateView(inflater, container, savedInstanceState);


        // The title is applied only when setTitle2 was called earlier; otherwise the activity
        // keeps its current title.
        if (titleText != null) {
            getActivity().setTitle(titleText);
        }

        recycler_view_textItems = (RecyclerView) findView(R.id.fragment_textline_management_rv);
        recycler_view_textItems.setLayoutManager(new SafeLayoutManager(getActivity(), RecyclerView.VERTICAL, 2, false));
        adapter_TextItems = new SwipeDeleteAdapter(items, R.layout.swipe_to_delete_element);
        // Swiped rows are only marked at first; saveItems removes them through
        // commitPendingRemovals before it reads the list.
        adapter_TextItems.pendingRemoval = true;
        adapter_TextItems.removalCallback = new TypedHolder(this, 28);
        if (!itemAnimatorSet) {
            recycler_view_textItems.setItemAnimator(new DefaultItemAnimator());
            SwipeDeleteAdapter.attachSwipeHelper(adapter_TextItems, recycler_view_textItems);
            SwipeDeleteAdapter.addItemDecorations(recycler_view_textItems, context, false);
            itemAnimatorSet = true;
        }

        Button button = (Button) findView(R.id.fragment_textline_management_add_btn);
        recycler_view_textItems.setAdapter(adapter_TextItems);
        button.setOnClickListener(new ClickDispatcher(this, 11));

        return rootView;
    }

    @Override
    public boolean onKeyAction(int action) {
        // Saves first, so the edits are written before the base class acts on the key.
        saveItems();
        return super.onKeyAction(action);
    }

    @Override
    public void onDestroyView() {
        saveItems();
        super.onDestroyView();
    }

    /**
     * Builds the stored string from the remaining rows: for example rows "a" and "b" give "a;b",
     * and an empty list gives "".
     */
    public final void saveItems() {
        // Remove any item that is marked as "pending removal"
        adapter_TextItems.commitPendingRemovals();
        adapter_TextItems.notifyDataSetChanged();

        AdminSettingsListener controller = settingsController;
        ArrayList<String> stringsArray = new ArrayList<>();
        ArrayList<TextLineItem> itemsList = items;
        for (TextLineItem s : itemsList) {
            stringsArray.add(s.getHeader());
        }
        SipSettingsFragment fragment = controller.target;
        fragment.settings.incomingCallUser = TextUtils.join(";", stringsArray);
        // Runs after the user list is updated so the count shown reflects the new string.
        fragment.allowIncomingUserLink.setText(String.valueOf(fragment.getIncomingCallUsers().size()));
        // The controller's fragment is flagged as changed after every save, even when no line
        // differs.
        fragment.setChanged(true);
    }

    /**
     * index is read only when existingElement is true; the OK button's DialogOkListener gets the
     * input, the flag and the index.
     */
    public final void showEditDialog(int index, boolean existingElement) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.common_add);
        final EditText input = new EditText(getActivity());
        if (existingElement) {
            input.setText(items.get(index).getHeader());
        }
        input.setHint(hint);
        input.addTextChangedListener(textWatcher);

        builder.setView(input)
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok, new DialogOkListener(this, input, existingElement, index, 1))
                .setNegativeButton(R.string.common_cancel, new DismissClickListener(13));

        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

        // getButton needs the dialog to have been shown first, so this comes after show; OK starts
        // disabled when the input is empty.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setEnabled(input.getText().toString().length() > 0);
        input.addTextChangedListener(new TextChangeWatcher(this, dialog, 2));
        input.requestFocus();
    }

}
