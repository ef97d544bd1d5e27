/*
 * Copies text typed into a name field back into a model object, for one of three kinds set by the
 * constructor used. Kind 0 writes a relay's name and sets its adapter's changed flag. Kind 1
 * writes an input's name and tells the admin fragment there are changes. Kind 2 writes a module
 * group's name and direction flag. The model and target fields are typed as Object and cast per
 * kind, so each kind must be built only through its own constructor.
 */
package app.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.admin2.AdminBaseFragment;
import app.device2.ModuleGroup;
import app.util.AppUtils;

import de.solnotia.intercomlib.models.admin.Input;
import de.solnotia.intercomlib.models.admin.InputOutput;
import de.solnotia.intercomlib.models.admin.RelayModel;

import java.util.Map;

// kind 0: relay name, kind 1: input name, kind 2: module group entry name
public final class InputNameWatcher implements TextWatcher {
    /**
     * Selects the branch in every callback, and is fixed at construction to 0, 1 or 2.
     */
    public final int kind;
    public final EditText editText;
    /**
     * Holds a relay, an input or a map entry, depending on kind; target is then the relay adapter,
     * the admin fragment or the module group.
     */
    public final Object model;
    public final Object target;

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (this.kind) {
            case 2:
                break;
            default:
                break;
        }
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Kinds 0 and 1 write the name here and again in afterTextChanged, while kind 2 writes
        // only there.
        switch (this.kind) {
            case 0:
                InputOutput inputOutput = (RelayModel) this.model;
                // The relay branch writes only when the field's view id equals the relay id, which
                // RelayAdapter.getView sets on the field, so a watcher whose relay no longer
                // matches the field's id leaves its relay untouched.
                if (inputOutput.getId() == this.editText.getId()) {
                    inputOutput.setName(this.editText.getText().toString());
                    ((RelayAdapter) this.target).changed = true;
                }
                break;
            case 1:
                String text = this.editText.getText().toString();
                Input input = (Input) this.model;
                input.setName(text);
                ((AdminBaseFragment) this.target).setChanges(true);
                break;
            default:
                break;
        }
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        switch (this.kind) {
            case 0:
                InputOutput inputOutput = (RelayModel) this.model;
                if (inputOutput.getId() == this.editText.getId()) {
                    inputOutput.setName(this.editText.getText().toString());
                    ((RelayAdapter) this.target).changed = true;
                    break;
                }
                break;
            case 1:
                String text = this.editText.getText().toString();
                Input input = (Input) this.model;
                input.setName(text);
                ((AdminBaseFragment) this.target).setChanges(true);
                break;
            default:
                View view = this.editText;
                // Kind 2 writes only when the field's id equals the entry's hashCode, so the field
                // must have been given that id beforehand.
                if (view.getId() == ((Map.Entry) this.model).hashCode()) {
                    // Unlike the other kinds, the text is read from the Editable passed in rather
                    // than from the field.
                    String string = editable.toString();
                    ModuleGroup moduleGroup = (ModuleGroup) this.target;
                    moduleGroup.name = string;
                    // The text direction is taken from the view and stored with the name; the
                    // group's enabled flag is its right-to-left flag.
                    moduleGroup.enabled = AppUtils.isRtlText(view);
                    break;
                }
                break;
        }
    }

    public InputNameWatcher(Input input, EditText editText, AdminBaseFragment adminBaseFragment) {
        this.kind = 1;
        this.target = adminBaseFragment;
        this.model = input;
        this.editText = editText;
    }

    public InputNameWatcher(RelayAdapter relayAdapter, RelayModel relayModel, EditText editText) {
        this.kind = 0;
        this.target = relayAdapter;
        this.model = relayModel;
        this.editText = editText;
    }

    public InputNameWatcher(EditText editText, Map.Entry entry, ModuleGroup moduleGroup) {
        this.kind = 2;
        this.model = entry;
        this.target = moduleGroup;
        this.editText = editText;
    }
}
