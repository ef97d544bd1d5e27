/*
 * Holds a named group with an enabled flag and its own attribute map. instances is a single static
 * list shared by all callers.
 */
package app.device2;

import java.util.ArrayList;
import java.util.HashMap;

public final class ModuleGroup {
    public String name;
    public boolean enabled;
    public final HashMap attributes = new HashMap<>();
    public static final ArrayList instances = new ArrayList<>();

    public ModuleGroup(String serial, boolean apply) {
        this.name = serial;
        this.enabled = apply;
    }
}
