package com.quatelor.roboticsAPI.applicationModel;

/**
 * Receives the three override values reported by the controller after a successful set or clip
 * request, in the order effective, manual, application.
 */
public interface IApplicationOverrideListener
{

    /**
     * Notifies that the override values has been changed.
     *
     * @param effectiveOverride
     *            Current value of the override
     * @param manualOverride
     *            Current manual override.
     * @param applicationOverride
     *            Current application override.
     */
    void onOverrideChanged(double effectiveOverride, double manualOverride, double applicationOverride);
}
