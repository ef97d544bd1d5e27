/*
 * Turns JSON input entries of type "dtmf" into list entries and supplies their label and icon from
 * the shared static config. Label and badge both return null until config is set, so callers must
 * assign it before the entries are shown.
 */
package de.solnotia.intercomlib.models.admin;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.fenbevik.core.TimetableEditor;
import app.device.ListEntry;
import app.model.ItemComparator;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DtmfInput extends ListEntry {
    /**
     * One static editor serves every instance, so replacing it changes the labels and icons of all
     * existing entries at once.
     */
    public static TimetableEditor config;

    @Override
    public final String getConfiguredLabel() {
        TimetableEditor ct = config;
        return ct != null ? ct.labelFor("dtmf", this.fallbackName) : null;
    }

    @Override
    public final Drawable getBadge() {
        TimetableEditor ct = config;
        if (ct != null) {
            int iconId = ct.iconId("dtmf", this.fallbackName, -1, null);
            Drawable icon = ContextCompat.getDrawable(IntercomApp.appContext, iconId);
            // In dark mode the drawable is tinted with black_icon_tint_color before it is
            // returned; otherwise it is returned untinted.
            if (icon != null && DialogUtils.isDarkMode(IntercomApp.appContext)) {
                DrawableCompat.setTint(icon, IntercomApp.appContext.getResources().getColor(R.color.black_icon_tint_color));
            }
            return icon;
        }
        return null;
    }

    @Override
    public final String getSubtitle() {
        return null;
    }

    /**
     * Keeps only objects whose "input" is "dtmf" and uses their "param" value as id, name and
     * fallback name alike. A null array yields an empty list. A JSONException stops the scan but
     * keeps the entries found so far, and the result is sorted in either case.
     */
    public static ArrayList parseDtmfInputs(JSONArray inputs) {
        ArrayList items = new ArrayList();
        if (inputs != null) {
            try {
                int length = inputs.length();
                for (int i = 0; i < length; i++) {
                    JSONObject input = inputs.getJSONObject(i);
                    if (input.has("input") && input.getString("input").equals("dtmf")) {
                        String key = input.getString("param");
                        items.add(new DtmfInput(key, key, key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(items, new ItemComparator(4));
        return items;
    }

    public DtmfInput() {
    }

    public DtmfInput(String str, String str2, String str3) {
        super(str, str2, str3);
    }
}
