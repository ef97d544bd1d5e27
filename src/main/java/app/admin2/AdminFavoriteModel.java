/*
 * Strategy for one kind of favourite entry: supplies the detail screen's texts, hints, input type,
 * character filter and length limit, and performs saving and item list updates.
 */
package app.admin2;

import android.text.LoginFilter;
import android.widget.Button;

import app.device.ListEntry;

import java.util.ArrayList;

public interface AdminFavoriteModel {

    void save(String titleText, String valueText, ListEntry favorite, String currentKey, ArrayList selectionListeners, boolean defaultSelected);

    LoginFilter.UsernameFilterGeneric getFilter();

    int getInputType() ;

    String getSecondaryKey();

    void updateItems(ListEntry info, ArrayList items);

    String getValueHint();

    boolean isEditable();

    String getHint();

    String getTitle();

    String getSubtitle();

    String getKey();

    int getMaxLength();

    /**
     * The result decides whether the detail screen lets bindSaveButton set up its save button.
     */
    boolean isSaved(ListEntry favorite);

    void bindSaveButton(Button saveButton, ListEntry favorite);
}
