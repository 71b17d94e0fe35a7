package com.quatelor.roboticsAPI.controllerModel;

import com.quatelor.roboticsAPI.conditionModel.ConditionObserver;
import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.conditionModel.IConditionListener;
import com.quatelor.roboticsAPI.conditionModel.NotificationType;

import java.util.List;

/**
 * Controllers may return null from createConditionServiceInstance, so callers of
 * getConditionService must handle a missing condition service.
 */
public abstract class ConditionService extends ControllerService
{
    /**
     * Creates a condition observer based on the passed condition model and notification type; the observer is not
     * active and must be explicitly enabled by calling {@link ConditionObserver#enable()}
     *
     */
    public abstract ConditionObserver createConditionObserver(ICondition theCondition, NotificationType theType,
        IConditionListener theListener);

    /**
     * Creates an condition observer based on the passed condition and notification types, and enables it by calling
     * {@link ConditionObserver#enable()}.
     *
     */
    public abstract ConditionObserver createAndEnableConditionObserver(ICondition theCondition,
        NotificationType theType, IConditionListener theListener);

    /**
     * Stops observation on the passed condition observer.
     *
     */
    public abstract void removeConditionObserver(ConditionObserver theObserver);

    /**
     * Provides a list of ConditionObservers created in this controller.
     *
     * @return the condition observers
     */
    public abstract List<ConditionObserver> getConditionObservers();
}
