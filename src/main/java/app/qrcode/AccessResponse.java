/*
 * Keeps only the HTTP status of a device reply; the JSON argument is not stored.
 */
package app.qrcode;

import org.json.JSONObject;

public final class AccessResponse {

    public final int responseCode;

    public AccessResponse(JSONObject jSONObject, int i) {
        this.responseCode = i;
    }
}
