/*
 * Pairs a field name with a map of extra properties. Equality and hashing use both parts, so two
 * descriptors with the same name but different property maps count as different.
 */
package app.encoding;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {
    public final String name;
    public final Map properties;

    public FieldDescriptor(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }

    /**
     * The empty map equals any other empty map, because Map.equals compares entries, so of("x")
     * equals new FieldDescriptor("x", new HashMap()).
     */
    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor fieldDescriptor = (FieldDescriptor) obj;
        if (!name.equals(fieldDescriptor.name) || !properties.equals(fieldDescriptor.properties)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the same two parts that equals compares, so equal descriptors always get equal
        // hashes.
        return (name.hashCode() * 31) + this.properties.hashCode();
    }

    @Override
    public final String toString() {
        // Prints only the property values, without their keys.
        return "FieldDescriptor{name=" + this.name + ", properties=" + this.properties.values() + "}";
    }
}
