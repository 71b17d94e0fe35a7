package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.applicationModel.IApplicationOverrideListener;

/**
 * Controller which notifies listeners about application override changes.
 * 
 */
public interface IControllerWithOverride {
    /**
     * Adds an application override listener.
     * 
     * @param l
     *            the listener.
     */
    public void addOverrideListener(IApplicationOverrideListener l);

    /**
     * Removes an application override listener.
     * 
     * @see IApplicationOverrideListener
     * @param l
     *            the listener.
     */
    public void removeOverrideListener(IApplicationOverrideListener l);
}
