/*
 * Represents a "qrcode" access item keyed by its display name, which is the name or, when the name
 * is null, the code. It shows only the name as header and has no subtitle.
 */
package de.solnotia.intercomlib.models.admin.devicemodules;

import java.util.Date;

public class AccessToken extends AccessItem {

    public AccessToken() {
    }

    public AccessToken(String code, String name) {
        super(code, name);
    }

    public AccessToken(String code, Date date, String name, int buttonNumber, int validity) {
        super(code, date, name, buttonNumber, validity);
    }

    public String token;

    @Override
    public final String getKey() {
        // Items without a name but with a code get the code as their key.
        return getDisplayName();
    }

    @Override
    public final String getTypeName() {
        return "qrcode";
    }

    @Override
    public final String getHeader() {
        return name;
    }

    @Override
    public final String getSubtitle() {
        return null;
    }
}
