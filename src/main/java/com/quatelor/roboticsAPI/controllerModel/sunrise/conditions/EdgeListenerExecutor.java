/*
 * Base for the edge-specific Runnables that deliver one condition event to the listener registered
 * on a SunriseConditionObserver. The event data is stored with setExecutionParameters. Then run()
 * calls the subclass's callListener and afterwards acknowledges the event on the observer.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.conditions;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SsrExecutionException;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class EdgeListenerExecutor implements Runnable
{
	private static final Logger LOG = LoggerFactory.getLogger(EdgeListenerExecutor.class);
	private final SunriseConditionObserver _sunriseConditionObserver;
	private int _missedEvents;
	private Date _time;
	private boolean _conditionValue;

	EdgeListenerExecutor(final SunriseConditionObserver sunriseConditionObserver)
	{
		_sunriseConditionObserver = sunriseConditionObserver;
	}

	/**
	 * Must be called before run(); otherwise the getters return 0, null and false.
	 */
	void setExecutionParameters(final int missedEvents, final Date time, final boolean conditionValue)
	{
		_missedEvents = missedEvents;
		_time = time;
		_conditionValue = conditionValue;
	}

	public int getMissedEvents()
	{
		return _missedEvents;
	}

	public Date getTime()
	{
		return _time;
	}

	public boolean hasConditionValue()
	{
		return _conditionValue;
	}

	@Override
	public void run()
	{
		try
		{
			callListener(_sunriseConditionObserver);
		}
		catch (RuntimeException ex)
		{
			LOG.warn("Exception calling listener of " + _sunriseConditionObserver, ex);
			throw ex;
		}
		finally
		{
			// The acknowledge runs even when the listener throws. An SsrExecutionException from it
			// is only logged, so it does not replace the listener's exception, which is rethrown.
			try
			{
				_sunriseConditionObserver.acknowledgeEvent();
			}
			catch (SsrExecutionException e)
			{
				LOG.warn("Exception sending acknowledge of {}", _sunriseConditionObserver, e);
			}
		}
	}

	protected abstract void callListener(SunriseConditionObserver sunriseConditionObserver);
}
