/*
 * Raw HashMap subclass that adds no fields or methods.
 */
package app.fenbevik.core;

import java.util.HashMap;

public final class EventTypeMap extends HashMap
{
}
