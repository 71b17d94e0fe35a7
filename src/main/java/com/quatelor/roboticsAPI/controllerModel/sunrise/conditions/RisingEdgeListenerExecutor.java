/*
 * Runs an IRisingEdgeListener for one observer event: the base class's run() calls callListener,
 * which casts the registered listener and passes the observer, the event time and the missed-event
 * count.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.conditions;

import com.quatelor.roboticsAPI.conditionModel.IRisingEdgeListener;

class RisingEdgeListenerExecutor extends EdgeListenerExecutor
{
	RisingEdgeListenerExecutor(final SunriseConditionObserver sunriseConditionObserver)
	{
		super(sunriseConditionObserver);
	}

	@Override
	protected void callListener(final SunriseConditionObserver sunriseConditionObserver)
	{
		((IRisingEdgeListener) sunriseConditionObserver.getRegisteredEdgeListener()).onRisingEdge(sunriseConditionObserver, getTime(), getMissedEvents());
	}
}
