/*
 * Observer that keeps the latest notified argument in value, but only when its class is exactly
 * the type given at construction.
 */
package app.device;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;


public final class ValueObserver implements Observer, Serializable
{
    public Object value;
    public final Class type;

    public ValueObserver(Class cls) {
        this.type = cls;
    }

    public final void setValue(Object o) {
        this.value = o;
    }

    @Override
    public void update(Observable observable, Object arg) {
        // A null argument is ignored, and a subclass of type is rejected because the classes are
        // compared with equals, not isInstance.
        if (arg != null) {
            Class argType = arg.getClass();
            if (argType.equals(this.type)) {
                this.setValue(arg);
            }
        }
    }
}
