/*
 * Three latching modes: none, two-wire and three-wire.
 */
package de.solnotia.intercomlib.models.admin;

public enum LatchingType {

        NONE_LATCHING,
        LATCHING_2_WIRE,
        LATCHING_3_WIRE

}
