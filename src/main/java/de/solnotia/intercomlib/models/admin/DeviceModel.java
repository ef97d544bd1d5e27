/*
 * Holds one intercom device model read from a JSON description: its id, display title and the
 * video and motion-sensor flags. Identity for equals and hashCode is the model id alone, with null
 * handled on both sides, so two models with null ids are equal.
 */
package de.solnotia.intercomlib.models.admin;

import app.adapter.TitledItem;

import org.json.JSONObject;

public final class DeviceModel implements TitledItem {
    public String modelId;
    public String title;
    public boolean videoSupport;
    public boolean motionSensorSupport;

    /**
     * Returns 2 for the "notlistedmodel" id and 0 for every other id, including null.
     */
    @Override
    public final int getId() {
        return "notlistedmodel".equals(this.modelId) ? 2 : 0;
    }

    @Override
    public final String getTitle() {
        return this.title;
    }

    @Override
    public final int hashCode() {
        String str = this.modelId;
        return str != null ? str.hashCode() : 0;
    }

    @Override
    public final boolean equals(Object o) {
        boolean z = true;
        if (this == o) {
            return true;
        }
        if (o == null || DeviceModel.class != o.getClass()) {
            return false;
        }
        String str = this.modelId;
        String str2 = ((DeviceModel) o).modelId;
        if (str != null) {
            z = str.equals(str2);
        } else if (str2 != null) {
            z = false;
        }
        return z;
    }

    public DeviceModel() {
    }

    /**
     * A config flag is true only when its string is exactly "1". The title is read before the
     * config object, so a missing "config" keeps the title while both flags stay false. Any
     * exception is printed, not thrown, and leaves the fields not yet set at their defaults.
     */
    public DeviceModel(String str, JSONObject jSONObject) {
        this.modelId = str;
        try {
            this.title = jSONObject.getString("title");
            JSONObject jSONObject2 = jSONObject.getJSONObject("config");
            jSONObject2.getString("audio-support").equals("1");
            this.videoSupport = jSONObject2.getString("video-support").equals("1");
            this.motionSensorSupport = jSONObject2.getString("motionsensor-support").equals("1");
            jSONObject2.getString("storeycall-support").equals("1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
