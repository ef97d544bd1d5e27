/*
 * Gson ObjectConstructor whose instance is tied to one kind. Gson calls construct once per value
 * it reads, so each call returns a new empty collection. Kinds 10, 12 and 15 are sorted
 * collections with natural ordering, so their elements or keys must be Comparable.
 */
package app.factory;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.ObjectConstructor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Makes an empty collection for a declared collection or map type that has no usable constructor:
 * 8 ConcurrentHashMap, 9 LinkedHashMap (maps whose keys are not strings), 10 TreeSet,
 * 11 ArrayDeque, 12 ConcurrentSkipListMap, 13 LinkedHashSet, 14 ArrayList, 15 TreeMap,
 * 16 LinkedTreeMap (other maps, keys kept in insertion order).
 */
public final class ContainerFactory implements ObjectConstructor<Object> {

    public final int kind;

    public ContainerFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object construct() {
        // Only kinds 8 to 16 exist here. An instance made with any other kind is accepted at
        // construction but fails at its first construct call.
        switch (kind) {
            case 8:
                return new ConcurrentHashMap<>();
            case 9:
                return new LinkedHashMap<>();
            case 10:
                return new TreeSet<>();
            case 11:
                return new ArrayDeque<>();
            case 12:
                return new ConcurrentSkipListMap<>();
            case 13:
                return new LinkedHashSet<>();
            case 14:
                return new ArrayList<>();
            case 15:
                return new TreeMap<>();
            case 16:
                return new LinkedTreeMap<>();
            default:
                throw new IllegalStateException("unknown container kind " + kind);
        }
    }
}
