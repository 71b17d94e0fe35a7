/*
 * Packages one trigger firing for delivery to a listener. The package-private setters store the
 * fired condition, motion container and position information. `callListener` then combines them
 * with the missed-event count and time from the inherited executor into a `FiredTriggerInfo`. It
 * hands that object to the listener registered on the observer. Any field not set before
 * `callListener` runs reaches the listener as null.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.conditions;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.deviceModel.PositionInformation;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.roboticsAPI.conditionModel.ICallbackAction;

public class TriggerListenerExecutor extends RisingEdgeListenerExecutor {

    private ICondition             _firedCondition;
    private IMotionContainer       _motionContainer;
    private PositionInformation    _positionInformation;

    TriggerListenerExecutor(SunriseTriggerConditionObserver conditionObserver) {
        super(conditionObserver);
    }

    void setFiredCondition(ICondition firedCondition) {
        _firedCondition = firedCondition;
    }

    public void setMotionContainer(IMotionContainer motionContainer) {
        _motionContainer = motionContainer;
    }

    void setPositionInformation(PositionInformation positionInformation) {
        _positionInformation = positionInformation;
    }

    @Override
    protected void callListener(SunriseConditionObserver sunriseConditionObserver) {

        // The observer passed in must be a `SunriseTriggerConditionObserver`; any other type fails
        // this cast with a `ClassCastException`.
        SunriseTriggerConditionObserver obs = (SunriseTriggerConditionObserver) sunriseConditionObserver;

        // The registered listener must implement `ICallbackAction`, because the result is
        // delivered through its `onTriggerFired` method.
        ICallbackAction registeredEdgeListener = (ICallbackAction) obs.getRegisteredEdgeListener();

        FiredTriggerInfo info = new FiredTriggerInfo(_firedCondition, _motionContainer,
            getMissedEvents(), getTime(), _positionInformation);

        registeredEdgeListener.onTriggerFired(info);
    }
}
