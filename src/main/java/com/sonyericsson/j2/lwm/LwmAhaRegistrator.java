package com.sonyericsson.j2.lwm;

import com.sonyericsson.j2.config.LwmAhaConfig;

/**
 * Registrator interface for Liveware Manager. Register an Aha to Liveware
 * manager.
 */
public interface LwmAhaRegistrator {

    /**
     * Does registration of an Aha to Liveware Manager. If the given Aha is
     * already registered, nothing is inserted to the database (i.e. <code>false
     * is returned</code>).
     * 
     * @param lwmAhaConfig
     *            the configuration for the registration.
     * @return <code>true</code> if a new registration was done, or
     *         <code>false</code> if no registration was done (for example the
     *         Aha is already registered).
     */
    boolean registerAha(LwmAhaConfig lwmAhaConfig);
}
