/*
 * Base for numbered inputs and outputs, each optionally tied to a peripheral, with static helpers
 * that move lists of them between two wire forms: comma strings such as "p1@3|1" and JSON
 * permission arrays. The parsers create subclass instances by reflection. A subclass used with
 * parseInputsOutputs needs an (int) constructor, and one used with parseInputOutput needs (int,
 * String). The list helpers filter by the class passed in, so one mixed list can hold inputs and
 * outputs while each call handles one kind.
 */
package de.solnotia.intercomlib.models.admin;

import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class InputOutput {

    protected int id;
    protected String name;
    protected String peripheral;

    protected boolean statusOpen;

    /**
     * Same as the full form, with no status suffix.
     */
    public static String getStringFormat(List<InputOutput> items, Class<?> clazz) {
        return getStringFormat(items, false, false, clazz);
    }

    /**
     * Counts the matching items first, so commas fall only between them. The open flag applies to
     * every item, not each item's own status. For Input items (3 on "p1") and (5, no peripheral),
     * with status on and open false, the result is "p1@3|0,5|0".
     */
    public static String getStringFormat(List<InputOutput> items, boolean open, boolean hasStatus, Class<?> clazz) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            int size = getCount(items, clazz);
            int index = 0;
            for (InputOutput item : items) {
                if(clazz.isInstance(item)){
                    sb.append(getStringFormatForSingleInputOutput(item, open, hasStatus));
                    if (index < size - 1) {
                        sb.append(",");
                    }
                    index++;
                }
            }
        }
        return sb.toString();
    }

    public static int getCount(List<InputOutput> items, Class<?> clazz){
        int size = 0;
        for(InputOutput item : items){
            if(clazz.isInstance(item)){
                size++;
            }
        }
        return size;
    }

    /**
     * Includes every item regardless of class, one entry per item in list order.
     */
    public static String getPeripherals(List<? extends InputOutput> items) {
        List<String> lst= new ArrayList<>();
        if (items != null) {
            for (InputOutput item : items) {
                lst.add(item.getPeripheral());
            }
        }
        return TextUtils.join(",", lst);
    }

    public static String getStringFormatForSingleInputOutput(InputOutput item, boolean open, boolean hasStatus){
        StringBuilder sb = new StringBuilder();
        if(item.getPeripheral()!=null){
            sb.append(item.getPeripheral());
            sb.append("@");
        }
        sb.append(item.getId());
        if(hasStatus){
            sb.append("|");
            if(open){
                sb.append("1");
            } else {
                sb.append("0");
            }
        }
        return sb.toString();
    }

    /**
     * Writes each matching item through toJson, which carries only id and peripheral, so names and
     * open status are left out.
     */
    public static JSONArray inputOutputPermissionsToJson(List<InputOutput> inputOutput,Class<? extends InputOutput> clazz) {
        JSONArray jsonArray = new JSONArray();
        if (inputOutput != null) {
            for (InputOutput item : inputOutput) {
                if(clazz.isAssignableFrom(item.getClass())){
                    jsonArray.put(item.toJson());
                }
            }
        }
        return jsonArray;
    }

    /**
     * Keeps only permissions whose boolean "access" equals readMode. An id like "p1@3" splits into
     * peripheral "p1" and id 3. An id with more than one "@" is kept whole, fails to parse and is
     * skipped, as is any non-numeric id.
     */
    public static List<InputOutput> parseInputOutput(JSONArray permissions,
            boolean readMode, Class<? extends InputOutput> clazz) {

        List<InputOutput> inputOutputs = new ArrayList<>();
        if (permissions != null) {
            for (int i=0; i<permissions.length(); i++){
                JSONObject permission = permissions.optJSONObject(i);
                if(permission != null) {
                    try {
                        if (permission.has("access") && (permission.getBoolean("access") == readMode)) {
                            if (permission.has("id")) {
                                try {
                                    String id = permission.optString("id");
                                    String peripheral = null;
                                    if (id != null && id.contains("@")) {
                                        String[] data = id.split("@");
                                        if (data.length == 2) {
                                            peripheral = data[0];
                                            id = data[1];
                                        }
                                    }

                                    Constructor<? extends InputOutput> ctor = clazz.getDeclaredConstructor(int.class, String.class);
                                    inputOutputs.add(ctor.newInstance(Integer.parseInt(id), peripheral));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return inputOutputs;
    }

    /**
     * Parses the comma form written by getStringFormat, e.g. "p1@3|1" gives id 3 with peripheral
     * "p1"; a status "|1" marks the item open.
     */
    public static List<InputOutput> parseInputsOutputs(String inputOutputPermission, Class<? extends InputOutput> clazz) {
        List<InputOutput> inputOutputs = new ArrayList<>();

        if(inputOutputPermission!=null && inputOutputPermission.length()>0) {
            for (String permission : inputOutputPermission.split(",")) {
                String[] data = permission.split("[@|]");
                try {

                    String peripheral = null;
                    int id;

                    // Splitting "p1@3|1" gives three parts, while "3|0" and "p1@3" both give two.
                    // The part count alone cannot tell a peripheral from a status, so the presence
                    // of "|" decides which index holds the id.
                    if ((permission.contains("|") && data.length > 2) || (!permission.contains("|") && data.length > 1)) {
                        id = Integer.parseInt(data[1].trim());
                        peripheral = data[0].trim();
                    } else {
                        id = Integer.parseInt(data[0].trim());
                    }

                    Constructor<? extends InputOutput> ctor = clazz.getDeclaredConstructor(int.class);
                    InputOutput inputOutput = ctor.newInstance(id);
                    if(peripheral!=null){
                        inputOutput.setPeripheral(peripheral);
                    }
                    // Only a trailing "|1" marks the item open; "|0" or no status leaves it
                    // closed. Entries that fail to parse are skipped one by one.
                    inputOutput.setStatusOpen(permission.endsWith("|1"));

                    inputOutputs.add(inputOutput);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return inputOutputs;
    }


    public int getId() {
        return id;
    }

    /**
     * Gives the same "peripheral@id" form that both parsers accept.
     */
    public String getIdWithPeripheral(){
        if(peripheral!=null){
            return peripheral + "@" + id;
        } else {
            return String.valueOf(id);
        }
    }

    /**
     * Falls back to getTitle when the name is null or blank. The base getTitle returns null, so
     * subclasses supply the fallback.
     */
    public String getName() {
        if(name != null && name.trim().length()>0){
            return name;
        } else {
            return getTitle();
        }
    }

    public String getTitle(){
        return null;
    }

    public String getPeripheral() {
        return peripheral;
    }

    public boolean isStatusOpen() {
        return statusOpen;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPeripheral(String peripheral) {
        this.peripheral = peripheral;
    }

    public void setStatusOpen(boolean statusOpen) {
        this.statusOpen = statusOpen;
    }

    /**
     * The id is written only when positive and the peripheral only when set, so an item with id 0
     * and no peripheral serializes as {}.
     */
    public JSONObject toJson() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            if(id>0){
                object.put("id", id);
            }
            if(peripheral!=null){
                object.put("peripheral", peripheral);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Items of different classes are never equal. Two null peripherals compare by id alone, and a
     * null against a set peripheral is unequal. For example, (3, "p1") equals (3, "p1") but not
     * (3, null).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InputOutput that = (InputOutput) o;

        if(this.peripheral!=null && that.peripheral!=null) {
            if (this.peripheral.equals(that.peripheral) && id == that.id) return true;
            return false;
        }
        // only one side has a peripheral
        if ((this.peripheral == null) != (that.peripheral == null)) return false;
        if (id == that.id) return true;
        return false;
    }

}
