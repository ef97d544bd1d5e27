package app.admin2;

import java.util.ArrayList;

import de.solnotia.intercomlib.models.admin.SipSettings;

/**
 * Receives either a loaded list of items or a loaded SIP settings model.
 */
public interface ListResultCallback {

    void onListLoaded(ArrayList items);

    void onModelLoaded(SipSettings model);
}
