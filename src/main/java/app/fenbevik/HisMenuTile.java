/*
 * Models one menu tile: a title, an icon drawable resolved from iconId, an action type with a
 * string parameter and an optional smartlock. Tiles are built as hidden placeholders, as copies,
 * from an action, from a title with a built-in icon, or from stored JSON, and toJson writes the
 * stored form back. setIconId reads usesCustomIcon to choose between dynamic and built-in
 * drawables, so the constructors set that flag before calling it. equals and hashCode compare
 * title, iconId, hidden, actionType, param and smartlock, but not the drawable or usesCustomIcon.
 */
package app.fenbevik;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import app.device.RelayOption;
import app.transport.IntArrays;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;

import org.json.JSONObject;

public final class HisMenuTile {
    public String title;
    public Drawable icon;
    public boolean usesCustomIcon;
    public int iconId;
    public boolean hidden;
    public int actionType;
    public String param;
    public ApiSmartlock smartlock;

    /**
     * Turns the tile into a hidden placeholder; usesCustomIcon is set to true first, so
     * setIconId(-1) takes the by-name branch and loads the drawable used for -1.
     */
    public final void reset() {
        title = null;
        icon = null;
        usesCustomIcon = true;
        setIconId(-1);
        hidden = true;
        actionType = 3;
        param = null;
        smartlock = null;
    }

    public HisMenuTile() {
        reset();
    }

    public HisMenuTile(HisMenuTile tile) {
        title = tile.title;
        icon = tile.icon;
        usesCustomIcon = tile.usesCustomIcon;
        setIconId(tile.iconId);
        hidden = tile.hidden;
        actionType = tile.actionType;
        param = tile.param;
        smartlock = tile.smartlock;
    }

    /**
     * setIconId is not called here, so icon stays null and title unset.
     */
    public HisMenuTile(int at, String p) {
        actionType = at;
        param = p;
        iconId = -1;
        hidden = false;
        smartlock = null;
        usesCustomIcon = false;
    }

    public HisMenuTile(String t, int i) {
        title = t;
        usesCustomIcon = false;
        setIconId(i);
        hidden = false;
        actionType = 3;
        param = null;
        smartlock = null;
    }

    public final void setIconId(int value) {
        iconId = value;
        Context ctx = IntercomApp.appContext;
        Resources res = ctx.getResources();
        int resourceId;
        // Custom icons, and ids outside the IntArrays.values(6) table, are looked up by name;
        // getIdentifier returns 0 for an unknown name, which leaves icon null.
        if(usesCustomIcon || value >= IntArrays.values(6).length || value < 0) {
            final String pkgName = ctx.getPackageName();
            resourceId = value == -1 ? 2131231305 :
                res.getIdentifier("his_icon_dynamic_tile_" + value, "drawable", pkgName);
        } else {
            // built-in drawables of the default tiles
            final int rId;
            // The entry's ordinal picks one of four drawables; any other ordinal yields 0 and so a
            // null icon.
            switch(IntArrays.ordinal(IntArrays.values(6)[value])) {
                case 1:
                    rId = 2131230979;
                    break;
                case 2:
                    rId = 2131231035;
                    break;
                case 3:
                    rId = 2131231037;
                    break;
                case 4:
                    rId = 2131231036;
                    break;
                default:
                    rId = 0;
            }
            resourceId = rId;
        }
        icon = resourceId != 0 ? res.getDrawable(resourceId) : null;
    }

    public final JSONObject toJson() {
        JSONObject res = new JSONObject();
        try {
            if(title != null) {
                res.put("title", title);
            }
            if(iconId >= 0) {
                res.put("imgId", iconId);
            }
            // actionType is written as its ordinal, and the JSON constructor reads it back through
            // IntArrays.values(6).
            res.put("actionType", IntArrays.ordinal(actionType));
            res.put("param", param);
            if(smartlock != null) {
                JSONObject jsmlk = new JSONObject();
                jsmlk.put("type", smartlock.type);
                // Null credential fields are written as empty strings; syncPwd is left out when it
                // is null or empty.
                jsmlk.put("accessToken", smartlock.accessToken != null ? smartlock.accessToken : "");
                jsmlk.put("refreshToken", smartlock.refreshToken != null ? smartlock.refreshToken : "");
                jsmlk.put("lockId", smartlock.lockId != null ? smartlock.lockId : "");
                if(smartlock.syncPassword != null && smartlock.syncPassword.length() > 0) {
                    jsmlk.put("syncPwd", smartlock.syncPassword);
                }
                res.put("smartlockData", jsmlk);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public HisMenuTile(JSONObject json) {
        try {
            title = json.optString("title", null);
            // Stored tiles always take the custom-icon branch of setIconId; a missing imgId gives
            // -1.
            usesCustomIcon = true;
            setIconId(json.optInt("imgId", -1));
            // An index outside the table throws and is caught, leaving param and smartlock null
            // and the tile visible, since hidden keeps its default false.
            actionType = IntArrays.values(6)[json.optInt("actionType", 0)];
            param = json.optString("param", null);
            JSONObject jsmlk = json.optJSONObject("smartlockData");
            smartlock = jsmlk != null ? ApiSmartlock.fromJson(jsmlk) : null;
            hidden = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj == null || getClass() != obj.getClass()) {
            return false;
        }
        HisMenuTile that = (HisMenuTile) obj;
        if(hidden != that.hidden) {
            return false;
        }
        if(title != null ? !title.equals(that.title) : that.title != null) {
            return false;
        }
        if(iconId != that.iconId) {
            return false;
        }
        if(actionType != that.actionType) {
            return false;
        }
        if(smartlock != null) {
            ApiSmartlock smlk = that.smartlock;
            // Beyond the smartlock's own equals, each credential field is compared, so tiles that
            // differ only in a token, lock id or sync password are unequal.
            if(smartlock != smlk && (
                smlk == null || smartlock.getClass() != smlk.getClass() ||
                    !smartlock.equals(smlk) ||
                    (smartlock.accessToken != null ?
                            !smartlock.accessToken.equals(smlk.accessToken) :
                            smlk.accessToken != null) ||
                    (smartlock.refreshToken != null ?
                            !smartlock.refreshToken.equals(smlk.refreshToken) :
                            smlk.refreshToken != null) ||
                    (smartlock.lockId != null ?
                            !smartlock.lockId.equals(smlk.lockId) :
                            smlk.lockId != null) ||
                    (smartlock.syncPassword != null ?
                            !smartlock.syncPassword.equals(smlk.syncPassword) :
                            smlk.syncPassword != null)
            )
            ) {
                return false;
            }
        } else if(that.smartlock != null) {
            return false;
        }
        return param != null ? param.equals(that.param) : that.param == null;
    }

    @Override public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + iconId;
        result = 31 * result + (hidden ? 1 : 0);
        // Equal tiles share actionType and so hash alike; actionType 0 contributes 0 without
        // calling IntArrays.ordinal.
        result = 31 * result + (actionType != 0 ? IntArrays.ordinal(actionType) : 0);
        result = 31 * result + (param != null ? param.hashCode() : 0);
        result = 31 * result + (smartlock != null ? smartlock.hashCode() : 0);
        return result;
    }

    @Override public String toString() {
        return "HisMenuTile{" +
                "title='" + title + '\'' +
                ", iconId=" + iconId +
                '}';
    }

    public static String tileKey(RelayOption ro) {
        // Joins the peripheral key and relay id with '@', e.g. key K and relay id 3 give "K@3";
        // without a peripheral, only the relay id is used.
        return (ro.peripheral != null ? ro.peripheral.getKey() + "@" : "") + ro.relay.getId();
    }
}
