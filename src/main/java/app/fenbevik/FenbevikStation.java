/*
 * Holds one station's settings as a Peripheral2: identity, credentials, ring options, a grid of
 * menu tiles and two hardware buttons. loadFrom fills the object from stored JSON and toJson
 * writes it back. Both map each tile position to a numeric JSON key offset by the four default
 * tiles that always start the first row. Identity rests on originalUser, which loadFrom and
 * markApplied set, so a station keeps its identity while user is edited. differsFrom detects edits
 * against another copy, and copyFrom builds a copy with its own tile objects.
 */
package app.fenbevik;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;

import config.Peripheral2;
import app.util.FenbevikUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class FenbevikStation extends Peripheral2 {

    public int ringLedColor;
    public int repeatDoorbell;
    public String mac;
    public String user;
    public String password;
    public int stationIcon;

    public String originalUser; // user as last loaded from JSON

    public FenbevikStation() {
        ringLedColor = ContextCompat.getColor(IntercomApp.appContext, R.color.ripple_color);
        // Same default of 1 that loadFrom uses when repeatSoundDoorbell is absent.
        repeatDoorbell = 1;
    }

    /**
     * Rows of tiles; every loaded row holds exactly 8 tiles, and row 0 starts with the four
     * default tiles.
     */
    public final ArrayList<List<HisMenuTile>> tiles = new ArrayList<>();
    /**
     * Index 0 and 1 are stored under the JSON keys "1" and "2"; toJson needs at least two entries.
     */
    public ArrayList<HisMenuTile> hwBtns = new ArrayList<>();

    /**
     * Four fixed tiles with built-in icon ids 2, 4, 1 and 3; the (String, int) constructor clears
     * usesCustomIcon before setting the icon, so the built-in drawables apply. With emptyTiles,
     * four hidden placeholders fill the row to 8.
     */
    public static ArrayList<HisMenuTile> defaultTiles(boolean emptyTiles) {
        final ArrayList<HisMenuTile> tiles = new ArrayList<>();
        final Context ctx = IntercomApp.appContext;
        tiles.add(new HisMenuTile(ctx.getString(R.string.admin_peripheral_his_settings_tile_title_relays), 2));
        tiles.add(new HisMenuTile(ctx.getString(R.string.admin_peripheral_his_settings_tile_title_light), 4));
        tiles.add(new HisMenuTile(ctx.getString(R.string.admin_peripheral_his_settings_tile_title_history), 1));
        tiles.add(new HisMenuTile(ctx.getString(R.string.admin_peripheral_his_settings_tile_title_settings), 3));
        if(emptyTiles) {
            for(int i = 0; i < 4; ++i) {
                tiles.add(new HisMenuTile());
            }
        }
        return tiles;
    }

    @Override public HashMap<String, String> toMap() {
        final HashMap<String,String> map = new HashMap<>();
        map.put("ring", ring ? "1" : "0");
        map.put("ringtone", ringtone);
        map.put("viewerUser", user);
        // The MAC written here is derived from the user name, not taken from the mac field.
        map.put("viewerMac", FenbevikUtils.nameToMac(FenbevikUtils.getMacPrefix(user)));
        map.put("originalViewerUser", originalUser);
        return map;
    }

    /** Stations are named by their viewer user. */
    @Override public CharSequence getLabel() {
        return user;
    }

    /** The device now knows the station under its current user. */
    @Override public void markApplied() {
        originalUser = user;
    }

    @Override public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final FenbevikStation otherDBird = (FenbevikStation) obj;
        // Only originalUser counts, matching hashCode, so two stations loaded with the same user
        // are equal even when their other settings differ.
        return originalUser != null ? originalUser.equals(otherDBird.originalUser) :
            otherDBird.originalUser == null;
    }

    @Override public boolean differsFrom(Peripheral2 peripheral) {
        // The shared ring settings are compared first; station-specific fields are checked only
        // when those match and the other object is a FenbevikStation. mac and originalUser take no
        // part in the comparison.
        boolean res = (peripheral instanceof Peripheral2 &&
            (ring != peripheral.ring || !ringtone.equals(peripheral.ringtone)));
        if(!res && (peripheral instanceof FenbevikStation)) {
            final FenbevikStation otherFenbevik = (FenbevikStation)peripheral;
            res = !user.equals(otherFenbevik.user) || !password.equals(otherFenbevik.password) ||
                    stationIcon != otherFenbevik.stationIcon ||
                    ringLedColor != otherFenbevik.ringLedColor ||
                    repeatDoorbell != otherFenbevik.repeatDoorbell ||
                    !tiles.equals(otherFenbevik.tiles) || !hwBtns.equals(otherFenbevik.hwBtns);
        }
        return res;
    }

    @Override public void loadFrom(JSONObject json) {
        super.loadFrom(json);
        try {
            // A missing required key ends the load here, leaving tiles and hwBtns as they were.
            mac = json.getString("mac");
            originalUser = user = json.getString("user");
            password = json.getString("password");
            stationIcon = json.getInt("stationIcon");
            // Colors are stored as unsigned 32-bit numbers (see toJson), and the cast folds them
            // back, e.g. 4278255360 becomes -16711936.
            ringLedColor = (int)json.getLong("ringLedColor");
            repeatDoorbell = (int)json.optLong("repeatSoundDoorbell", 1);
        } catch(Exception e) {
            e.printStackTrace();
            return;
        }
        JSONObject jtiles;
        try {
            tiles.clear();
            final List<HisMenuTile> defFirstRow = defaultTiles(false);
            tiles.add(defFirstRow);
            int defTilesSize = defFirstRow.size();
            jtiles = json.getJSONObject("tiles");
            int maxKey = 1;
            Iterator<String> jtileKeys = jtiles.keys();
            while(jtileKeys.hasNext()) {
                // A non-numeric key throws here; the catch then leaves only the four default tiles
                // in row 0, and hwBtns keeps its old content.
                int k = Integer.valueOf(jtileKeys.next());
                if(k > maxKey) {
                    maxKey = k;
                }
            }
            // loading rows of 8 tiles
            for(int r = 0, R = 1 + (maxKey + defTilesSize - 1) / 8; r < R; ++r) {
                final List<HisMenuTile> tilesRow =
                    tiles.size() > r ? tiles.get(r) : new ArrayList<HisMenuTile>();
                if(tiles.size() <= r) {
                    tiles.add(tilesRow);
                }
                // Row 0 already holds the four default tiles, so filling starts at column 4; keys
                // without a JSON entry become hidden placeholders.
                for(int c = tilesRow.size(); c < 8; ++c) {
                    final String key = String.valueOf(r * 8 + c + 1 - defTilesSize);
                    tilesRow.add(jtiles.has(key) ? new HisMenuTile(jtiles.getJSONObject(key)) :
                        new HisMenuTile());
                }
            }

            hwBtns.clear();
            final JSONObject jhwBtns = json.getJSONObject("hwBtns");
            // Both buttons are required; a missing one ends the load after the tiles are rebuilt,
            // leaving hwBtns empty or with one entry.
            hwBtns.add(new HisMenuTile(jhwBtns.getJSONObject("1")));
            hwBtns.add(new HisMenuTile(jhwBtns.getJSONObject("2")));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override public int hashCode() {
        return originalUser != null ? originalUser.hashCode() : 0;
    }

    @Override public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        JSONObject jtiles;
        int defTilesSize;
        try {
            json.put("mac", mac);
            json.put("user", user);
            json.put("password", password);
            json.put("stationIcon", stationIcon);
            json.put("ringtone", ringtone);
            // Masked to a non-negative long so the color is written as an unsigned 32-bit value,
            // e.g. -16711936 is written as 4278255360.
            json.put("ringLedColor", ringLedColor & 0xffffffffL);
            json.put("repeatSoundDoorbell", repeatDoorbell);
            jtiles = new JSONObject();
            defTilesSize = defaultTiles(false).size();
        } catch(Exception e) {
            e.printStackTrace();
            // A failure here returns the object with whatever keys were already put.
            return json;
        }
        // saving rows of 8 tiles
        try {
            for(int r = 0; r < tiles.size(); ++r) {
                final List<HisMenuTile> tilesRow = tiles.get(r);
                for(int c = 0; c < tilesRow.size(); ++c) {
                    final HisMenuTile tile = tilesRow.get(c);
                    // Default tiles (usesCustomIcon false) and hidden placeholders are skipped.
                    // The key inverts loadFrom's mapping, so row 0 column 4 is saved as key 1 and
                    // row 1 column 0 as key 5.
                    if(!tile.hidden && tile.usesCustomIcon) {
                        jtiles.put(String.valueOf(r * 8 + c + 1 - defTilesSize),
                            tile.toJson());
                    }
                }
            }
            json.put("tiles", jtiles);
            final JSONObject jhwBtns = new JSONObject();
            // Fewer than two hwBtns throws here; the JSON then keeps the tiles but has no hwBtns.
            jhwBtns.put("1", hwBtns.get(0).toJson());
            jhwBtns.put("2", hwBtns.get(1).toJson());
            json.put("hwBtns", jhwBtns);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public void copyFrom(Peripheral2 peripheral) {
        ring = peripheral.ring;
        ringtone = peripheral.ringtone;
        // Only FenbevikStation arguments work; any other Peripheral2 throws at this cast after
        // ring and ringtone were already copied.
        final FenbevikStation fenbevikStation = (FenbevikStation)peripheral;
        mac = fenbevikStation.mac;
        user = fenbevikStation.user;
        originalUser = fenbevikStation.originalUser;
        password = fenbevikStation.password;
        stationIcon = fenbevikStation.stationIcon;
        ringLedColor = fenbevikStation.ringLedColor;
        repeatDoorbell = fenbevikStation.repeatDoorbell;
        tiles.clear();
        // Each tile is copied, so edits to this station's tiles don't reach the source; the tile
        // copy constructor still shares the icon and smartlock references.
        for(List<HisMenuTile> tilesRow: fenbevikStation.tiles) {
            final List<HisMenuTile> newRow = new ArrayList<>();
            for(HisMenuTile tile: tilesRow) {
                newRow.add(new HisMenuTile(tile));
            }
            tiles.add(newRow);
        }
        hwBtns.clear();
        for(HisMenuTile tile: fenbevikStation.hwBtns) {
            hwBtns.add(new HisMenuTile(tile));
        }
    }
}
