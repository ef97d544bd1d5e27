/*
 * Observer that keeps a notified map in value only when it appears to hold Integer keys and
 * Integer values; any other argument is ignored and leaves the previous map in place.
 */
package app.device;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public final class IntegerMapObserver implements Observer, Serializable
{
	public HashMap value;
	public IntegerMapObserver() {
	}

	@Override
	public void update(Observable observable, Object arg) {
	    if (!(arg instanceof Map)) {
	        return;
        }

	    Map map = (Map) arg;
	    String objectType1 = Object.class.getName();
	    // Each loop overwrites its type name on every entry, so only the last entry's key and
	    // value classes are checked. An empty map keeps Object's name and is rejected. An accepted
	    // map is stored as the same instance.
	    for (Object entry : map.entrySet()) {
	        objectType1 = ((Map.Entry)entry).getKey().getClass().getName();
	    }
	    String objectType2 = Object.class.getName();
	    for (Object entry : map.entrySet()) {
	        objectType2 = ((Map.Entry)entry).getValue().getClass().getName();
	    }
	    String intObjectType = Integer.class.getName();
	    if (intObjectType.equals(objectType1) && intObjectType.equals(objectType2)) {
	        this.value = (HashMap) arg;
        }
	}
}
