package com.quatelor.roboticsAPI.applicationModel;

/**
 * Interface for controlling the application override. For motion execution this
 * values are relevant.
 *
 */
public interface IApplicationOverrideControl
{
    /**
     * Gets the current value for manual override.
     *
     * @return the current value.
     */
    double getManualOverride();

    /**
     * Gets the current value for application override.
     *
     * @return the current value.
     */
    double getApplicationOverride();

    /**
     * Gets the current value for effective override.
     *
     * @return the current value.
     */
    double getEffectiveOverride();

    /**
     * Sets the appliation override to the given value(0 <= override <= 1). By changing this value
     * the execution of physical motion commands of this application and of all sub-task can be
     * delayed and accelerated. A {@link IMotionContainer motion} or sub-task must not be started
     * again to effect the given override value.
     *
     * @param override
     *            Sets the appliation override to the given value.
     * @throws IllegalArgumentException
     *             if the parameter override is not 0 <= override <= 1
     *
     */
    void setApplicationOverride(double override);

    /**
     * Clipping the appliation override value to the given value (0 <= override <= 1). If the current override value is
     * higher than the given parameter the current override is setting to the given value.
     *
     * @param override
     *            Clips the appliation override to the given value.
     * @throws IllegalArgumentException
     *             if the parameter override is not 0 <= override <= 1
     */
    void clipApplicationOverride(double override);

    /**
     * Clipping the manual override value to the given value (0 <= override <= 1). If the current
     * override value is higher than the given parameter the current manual override is setting to
     * the given value.
     *
     * @param override
     *            Clips the manual override to the given value.
     * @throws IllegalArgumentException
     *             if the parameter override is not 0 <= override <= 1
     */
    void clipManualOverride(double override);

    /**
     * Register a new {@link IApplicationOverrideListener listener} who will be notified about
     * override changes. The listener instance of type
     * {@link IApplicationOverrideListener} will remain registered until a call of
     * remove()-method removes it.
     *
     * @param listener
     *            The override listener.
     */
    void addOverrideListener(IApplicationOverrideListener listener);

    /**
     * Removes the given {@link IApplicationOverrideListener listener} who was notified after
     * overrides changes.
     *
     * @param listener
     *            The override listener.
     */
    void removeOverrideListener(IApplicationOverrideListener listener);
}
