package com.quatelor.roboticsAPI.conditionModel;

/**
 * An object that monitors a specific {@link ICondition} and propagates
 * occurring events.
 */
public abstract class ConditionObserver
{
    private final ICondition           _condition;
    private final NotificationType  _notificationType;
    private final IConditionListener _edgeListener;

    /**
     * The condition, notification type and listener are fixed at construction and never change for
     * this observer.
     */
    protected ConditionObserver(ICondition condition, NotificationType notificationType, IConditionListener listener)
    {
        this._condition = condition;
        this._notificationType = notificationType;
        this._edgeListener = listener;
    }

    /**
     * Enables this observer.
     */
    public abstract void enable();

    /**
     * Disables this observer.
     */
    public abstract void disable();

    /**
     * Determines whether this condition observer is still enabled.
     * 
     * @return Returns whether this observer is still enabled
     */
    public abstract boolean isEnabled();

    /**
     * @return ICondition
     */
    public ICondition getCondition()
    {
        return this._condition;
    }

    /**
     * @return NotificationType
     */
    public NotificationType getNotificationType()
    {
        return _notificationType;
    }

    /**
     * @return IConditionListener
     */
    public IConditionListener getRegisteredEdgeListener()
    {
        return _edgeListener;
    }

    /**
     * Returns whether the observed condition is currently true.
     * 
     * @return boolean
     */
    public abstract boolean evaluateCondition();

    /**
     * Subclasses decide what resources are released; nothing in this base class needs disposing.
     */
    public abstract void dispose();
}
