/*
 * Runs an IAnyEdgeListener for one observer event: the base class's run() calls callListener,
 * which passes on the observer, the stored time, the missed-event count and the condition value.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.conditions;

import com.quatelor.roboticsAPI.conditionModel.IAnyEdgeListener;

class AnyEdgeListenerExecutor extends EdgeListenerExecutor
{
	AnyEdgeListenerExecutor(final SunriseConditionObserver sunriseConditionObserver)
	{
		super(sunriseConditionObserver);
	}

	@Override
	protected void callListener(final SunriseConditionObserver sunriseConditionObserver)
	{
		((IAnyEdgeListener) sunriseConditionObserver.getRegisteredEdgeListener()).onAnyEdge(sunriseConditionObserver, getTime(), getMissedEvents(), hasConditionValue());
	}
}
