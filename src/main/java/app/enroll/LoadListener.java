/*
 * Callback that LoadTask calls with the credential type and the fetched item list.
 */
package app.enroll;

import java.util.ArrayList;

import de.solnotia.intercomlib.models.admin.CredentialType;

public interface LoadListener {

    void onLoaded(CredentialType type, ArrayList credentialItems);

}
