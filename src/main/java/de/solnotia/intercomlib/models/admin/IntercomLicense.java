/*
 * Plain holder of one licence flag; lightEnabled stays false until something sets it.
 */
package de.solnotia.intercomlib.models.admin;

/**
 * The features that the intercom's licence unlocks. lightEnabled allows timetable actions that
 * switch the light; without a licence (null) those actions are not offered.
 */
public final class IntercomLicense {
    public boolean lightEnabled;
}
