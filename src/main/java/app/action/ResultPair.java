/*
 * Holder of two values in final fields; toString prints them as (first, second), using the values'
 * own toString.
 */
package app.action;

/**
 * Two results of one request, e.g. the list read from the device and the device's message about
 * it.
 */
public final class ResultPair {
    public final Object first;
    public final Object second;

    public ResultPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
