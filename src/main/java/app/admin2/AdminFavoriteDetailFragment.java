/*
 * Edits or creates one favourite entry, with an AdminFavoriteModel supplying titles, hints, input
 * rules, the key and the save logic. onCreateView binds the title and value fields to the entry,
 * strips the model key from what is shown, and records the raw label and fallback name as
 * savedTitle and savedValue on the first pass only. Text watchers filter input and report edits
 * back to the fragment. The delete and save buttons are set up according to whether the entry is
 * new or already saved. confirmSelection registers saveAction and passes the saved strings, entry,
 * current key and listeners to the model's save.
 */
package app.admin2;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.admin.ListenerFragment;
import app.device.ListEntry;
import app.ui.CheckedChangeDispatcher;
import app.ui.ClickDispatcher;
import app.ui.ResultCallback;
import app.util.AppUtils;
import app.filter.FilterConstants;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.view.FilteredTextWatcher;

public class AdminFavoriteDetailFragment extends ListenerFragment {


    public AdminFavoriteModel model2;
    public boolean defaultSelected;
    public String currentKey;
    public ListEntry favorite;
    public EditText titleInput;
    public EditText valueInput;
    public final ResultCallback saveAction = new ResultCallback(this, 4);
    public String savedTitle, savedValue;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutId = R.layout.fragments_admin_favorites_detail;

        super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) findViewById2(R.id.fragment_admin_favorites_detail_main_title_tv)).setText(model2.getTitle());
        ViewGroup titleLayout = (ViewGroup) findViewById2(R.id.fragment_admin_favorites_detail_title_ll);
        titleInput = (EditText) findViewById2(R.id.fragment_admin_favorites_detail_title_et);
        valueInput = (EditText) findViewById2(R.id.fragment_admin_favorites_detail_value_et);
        RelativeLayout additionalSwitchLayout = (RelativeLayout) findViewById2(R.id.fragment_admin_favorites_detail_additional_switch_rl);
        Switch additionalSwitch = (Switch) findViewById2(R.id.fragment_admin_favorites_detail_additional_switch_sw);
        Button deleteBtn = (Button) findViewById2(R.id.fragment_admin_favorites_detail_delete_btn);
        Button saveBtn = (Button) findViewById2(R.id.fragment_admin_favorites_detail_save_btn);
        final String subtitleText = model2.getSubtitle();
        final AdminFavoriteModel model = model2;

        if (subtitleText != null) {
            ((TextView) findViewById2(R.id.fragment_admin_favorites_detail_title_tv)).setText(subtitleText);
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        ((TextView) findViewById2(R.id.fragment_admin_favorites_detail_value_tv)).setText(model2.getValueHint());

        // The switch row appears only for editable models. It starts checked when the entry's
        // fallbackName contains the model key, and uses defaultSelected when there is no entry
        // yet.
        if (model != null && model.isEditable()) {
            additionalSwitchLayout.setVisibility(View.VISIBLE);
            boolean selected = defaultSelected;

            if (favorite != null && model2 != null) {
                selected = favorite.fallbackName.contains(model2.getKey());
            }

            additionalSwitch.setChecked(selected);
            additionalSwitch.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 7));
        } else {
            additionalSwitchLayout.setVisibility(View.GONE);
        }

        if (favorite == null) {
            deleteBtn.setVisibility(View.GONE);
            // A new entry gets a blank ListEntry here, so everything below and confirmSelection
            // always see a non-null favorite; a new entry has nothing to delete.
            favorite = new ListEntry();
        } else {
            deleteBtn.setVisibility(View.VISIBLE);
        }

        ListEntry favoriteInfo = favorite;
        // the model's key prefix is stripped from the displayed texts
        String titleKey = model != null ? model.getKey() : null;
        // String.replace removes every occurrence of the key, not only a leading one: with key
        // "k", the label "kDoork" shows as "Door". A null label leaves the field empty.
        titleInput.setText(titleKey != null ? (favoriteInfo.label != null ? favoriteInfo.label.replace(titleKey, "") : null) : favoriteInfo.label);
        String valueKey = model != null ? model.getKey() : null;
        valueInput.setText(valueKey != null ?
                (favoriteInfo.fallbackName != null ? favoriteInfo.fallbackName.replace(valueKey, "") : null) :
                favoriteInfo.fallbackName);


        // The null check keeps values already recorded when the view is rebuilt for the same
        // fragment instance. They start as the unstripped label and fallback name, with null
        // turned into the empty string.
        if (savedTitle == null || savedValue == null) {
            savedTitle = favorite.label;
            savedValue = favorite.fallbackName;
            if (savedTitle == null)
                savedTitle = "";
            if (savedValue == null)
                savedValue = "";
        }

        titleInput.setHint(subtitleText);
        valueInput.setHint(model2.getHint());
        // The title accepts only what the modeSix filter allows and at most 100 characters; a
        // rejected input reports the two-byte-limit message.
        titleInput.addTextChangedListener(new FilteredTextWatcher(new InputFilter[]{FilterConstants.modeSix}, new InputFilter[]{new InputFilter.LengthFilter(100)},
                R.string.common_invalid_input_2byte_limit, null, getActivity()));
        LoginFilter.UsernameFilterGeneric filter = model2.getFilter();
        int inputType = model2.getInputType();

        // A negative input type from the model keeps whatever the layout declares.
        if (inputType >= 0) {
            valueInput.setInputType(inputType);
        }


        valueInput.addTextChangedListener(new FilteredTextWatcher(new InputFilter[]{filter}, new InputFilter[]{new InputFilter.LengthFilter(model2.getMaxLength())},
                R.string.common_invalid_input_2byte_limit, null, getActivity()));

        // Index 0 marks the title field and 1 the value field for the shared watcher class.
        titleInput.addTextChangedListener(new FieldTextWatcher(this, 0));

        valueInput.addTextChangedListener(new FieldTextWatcher(this, 1));
        deleteBtn.setOnClickListener(new ConfirmDialogClickListener(this));

        // Saved entries use the model's own save button; otherwise Fenbevik-brand builds hide the
        // button.
        if (model != null && model.isSaved(favorite)) {
            model2.bindSaveButton(saveBtn, favorite);
        } else if (!AppUtils.isFenbevikBrand()) {
            saveBtn.setOnClickListener(new ClickDispatcher(this, 16));
        } else {
            saveBtn.setVisibility(View.GONE);
        }


        return rootView;
    }

    @Override
    public final String getTitleText() {
        return model2.getTitle();
    }

    @Override
    public final void refreshTitleBar() {
        super.refreshTitleBar();
        updateTitleBar(true);
    }

    @Override
    public final void confirmSelection() {
        // saveAction is added to selectionListeners before save, so it is in the list the model
        // receives.
        addSelectionListener(saveAction);
        model2.save(savedTitle, savedValue, favorite, currentKey, selectionListeners, defaultSelected);
    }
}
