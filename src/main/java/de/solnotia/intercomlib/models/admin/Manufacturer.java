/*
 * Parses a JSON object of manufacturers into Manufacturer entries, then sorts them. Each
 * manufacturer is keyed by id and has a title and a "models" object, which becomes a sorted
 * DeviceModel list. Identity for equals and hashCode is the manufacturer id.
 */
package de.solnotia.intercomlib.models.admin;

import app.adapter.TitledItem;
import app.model.ItemComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class Manufacturer implements TitledItem {
    public String manufacturerId;
    public String title;
    public List<DeviceModel> models;

    /** Same as parseManufacturers. */
    public static ArrayList parseList(JSONObject jmans) {
        return parseManufacturers(jmans);
    }

    /**
     * Any failure, such as a manufacturer lacking "title" or "models", discards everything and
     * returns null rather than a partial list. Each manufacturer is added before its models are
     * read; the same list object is then filled, so the stored entry still receives them.
     */
    public static ArrayList parseManufacturers(JSONObject jmans) {
        try {
            ArrayList manufacturers = new ArrayList();
            Iterator miter = jmans.keys();
            while (miter.hasNext()) {
                String manufacturerId = (String) miter.next();
                JSONObject jman = jmans.getJSONObject(manufacturerId);
                ArrayList models = new ArrayList();
                String title = jman.getString("title");
                Manufacturer man = new Manufacturer();
                man.manufacturerId = manufacturerId;
                man.title = title;
                man.models = models;
                manufacturers.add(man);
                JSONObject jmodels = jman.getJSONObject("models");
                Iterator iter = jmodels.keys();
                while (iter.hasNext()) {
                    String modelId = (String) iter.next();
                    models.add(new DeviceModel(modelId, jmodels.getJSONObject(modelId)));
                }
                Collections.sort(man.models, new ItemComparator(5));
            }
            Collections.sort(manufacturers, new ItemComparator(6));
            return manufacturers;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 2 only for the "notlistedmanufacturer" id, mirroring DeviceModel.getId.
     */
    @Override
    public final int getId() {
        return "notlistedmanufacturer".equals(this.manufacturerId) ? 2 : 0;
    }

    @Override
    public final String getTitle() {
        return this.title;
    }

    /**
     * Needs a non-null manufacturerId. parseManufacturers always sets one from the JSON keys.
     */
    @Override
    public final int hashCode() {
        return this.manufacturerId.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        return this == o || (o != null && Manufacturer.class == o.getClass() && this.manufacturerId.equals(((Manufacturer) o).manufacturerId));
    }
}
