package com.sonyericsson.j2;

import java.util.Calendar;

/**
 * Interface for an object that provides the current time from the system.
 */
public interface TimeProvider {

    /**
     * Return the system defined setting for 24 hour format.
     * @return the setting for 24 hour format.
     */
    public boolean is24HourFormatPrefered();

    /**
     * Return the current time as a Calendar.
     * @return the current system date.
     */
    public Calendar getCurrentTime();

}
