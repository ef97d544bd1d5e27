/*
 * Keeps entries under the key spelling they were put with, in insertion order. A side map from
 * each lowercased key to its latest spelling lets get, put, putAll and containsKey match keys
 * regardless of case.
 */
package app.http;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class CaseInsensitiveMap extends LinkedHashMap {

    /**
     * Maps each lowercased key to the spelling stored last; clear empties it together with the
     * entries.
     */
    public HashMap lowerKeyMap;

    public Object getIgnoreCase(String key) {
        return super.get(lowerKeyMap.get(key.toLowerCase()));
    }

    public Object putIgnoreCase(Object value, String key) {
        lowerKeyMap.put(key.toLowerCase(), key);
        return super.put(key, value);
    }


    @Override
    public void clear() {
        super.clear();
        lowerKeyMap.clear();
    }


    @Override
    public boolean containsKey(Object key) {
        String lowerStringKey = String.valueOf(key).toLowerCase();
        return lowerKeyMap.containsKey(lowerStringKey);
    }


    @Override
    public Object get(Object key) {
        return getIgnoreCase(String.valueOf(key));
    }


    @Override
    public Object put(Object key, Object value) {
        // The key is cast to String, so a non-String key throws ClassCastException.
        return putIgnoreCase(value, (String)key);
    }


    @Override
    public void putAll(Map m) {

        Set<Map.Entry> set = m.entrySet();

        for(Map.Entry entry : set) {
            String str = (String)entry.getKey();
            putIgnoreCase(entry.getValue(), str);
        }

    }


    public CaseInsensitiveMap() {
        super();
        lowerKeyMap = new HashMap();
    }

}
