/*
 * Runs an IFallingEdgeListener for one observer event: the base class's run() calls callListener,
 * which hands over the observer, the event time and the missed-event count, but no condition
 * value.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.conditions;

import com.quatelor.roboticsAPI.conditionModel.IFallingEdgeListener;

class FallingEdgeListenerExecutor extends EdgeListenerExecutor
{
	FallingEdgeListenerExecutor(final SunriseConditionObserver sunriseConditionObserver)
	{
		super(sunriseConditionObserver);
	}

	@Override
	protected void callListener(final SunriseConditionObserver sunriseConditionObserver)
	{
		((IFallingEdgeListener) sunriseConditionObserver.getRegisteredEdgeListener()).onFallingEdge(sunriseConditionObserver, getTime(), getMissedEvents());
	}
}
