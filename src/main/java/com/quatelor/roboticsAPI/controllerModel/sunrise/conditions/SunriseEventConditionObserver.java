/*
 * Handles plain edge listeners: each event builds a new rising, falling or any-edge executor
 * chosen by the registered listener's type. Disposal additionally tells the SPR runtime to cancel
 * on exit once the base shutdown has finished.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.conditions;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.conditionModel.IConditionListener;
import com.quatelor.roboticsAPI.conditionModel.IFallingEdgeListener;
import com.quatelor.roboticsAPI.conditionModel.IRisingEdgeListener;
import com.quatelor.roboticsAPI.conditionModel.NotificationType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRExecutor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRRuntime;

import java.util.Date;

public class SunriseEventConditionObserver extends SunriseConditionObserver
{
	public SunriseEventConditionObserver(final ICondition condition,
			final NotificationType notificationType, final IConditionListener listener,
			final SPR spr, final boolean isEnabledOnStart,
			final ISSRExecutor ssrExecutior)
	{
		super(condition, notificationType, listener, spr, isEnabledOnStart,
				ssrExecutior);
	}

	@Override
	protected EdgeListenerExecutor getAndFillExecutor(final Message message,
			final Date time, final int missedEvents, final boolean conditionValue)
	{
		final EdgeListenerExecutor listenerExecutor;

		// A new executor per event means queued events never share or overwrite each other's
		// parameters.
		if (getRegisteredEdgeListener() instanceof IRisingEdgeListener)
		{
			listenerExecutor = new RisingEdgeListenerExecutor(this);
		}
		else if (getRegisteredEdgeListener() instanceof IFallingEdgeListener)
		{
			listenerExecutor = new FallingEdgeListenerExecutor(this);
		}
		else
		{
			listenerExecutor = new AnyEdgeListenerExecutor(this);
		}

		listenerExecutor.setExecutionParameters(missedEvents, time, conditionValue);
		return listenerExecutor;
	}

	@Override
	protected void disposeInternal()
	{
		super.disposeInternal();
		// disposeInternal runs before dispose's finally block clears the runtime, so the runtime
		// is normally still reachable here; null means none was ever created.
		final SPRRuntime sprRuntime = getSPRRuntimeInternal();
		if (sprRuntime != null)
		{
			sprRuntime.cancelOnExit();
		}
	}
}
