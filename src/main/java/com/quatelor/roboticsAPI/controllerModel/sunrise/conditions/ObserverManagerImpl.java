/*
 * Implements ObserverManager by checking arguments and handing observer creation, removal and
 * listing to the injected IConditionService. Each overload for rising, falling or any-edge
 * listeners funnels into one of two private methods that run the same checks first. waitFor builds
 * a blocking wait on top of this: it enables a temporary any-edge observer whose listener counts
 * down two latches, waits on those latches, and removes the observer afterwards. evaluate and the
 * single-argument waitFor are both expressed through the timed waitFor.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.conditions;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.conditionModel.AbstractCondition;
import com.quatelor.roboticsAPI.conditionModel.ConditionObserver;
import com.quatelor.roboticsAPI.conditionModel.IAnyEdgeListener;
import com.quatelor.roboticsAPI.conditionModel.IConditionListener;
import com.quatelor.roboticsAPI.conditionModel.IConditionService;
import com.quatelor.roboticsAPI.conditionModel.IFallingEdgeListener;
import com.quatelor.roboticsAPI.conditionModel.IRisingEdgeListener;
import com.quatelor.roboticsAPI.conditionModel.MotionPathCondition;
import com.quatelor.roboticsAPI.conditionModel.NotificationType;
import com.quatelor.roboticsAPI.conditionModel.ObserverManager;
import com.quatelor.threading.IDisposable;
import com.quatelor.threading.ThreadInterruptedException;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("synthetic-access")
public class ObserverManagerImpl implements IDisposable, ObserverManager
{
	private static final Logger LOG = LoggerFactory.getLogger(ObserverManagerImpl.class);
	private IConditionService _conditionService;

	@Inject
	public ObserverManagerImpl(final IConditionService conditionService)
	{
		_conditionService = conditionService;
	}

	@Override
	public ConditionObserver createConditionObserver(final ICondition condition, final NotificationType notificationType, final IRisingEdgeListener risingEdgeListener)
	{
		return internalCreateConditionObserver(condition, notificationType, risingEdgeListener);
	}

	@Override
	public ConditionObserver createConditionObserver(final ICondition condition, final NotificationType notificationType, final IFallingEdgeListener fallingEdgeListener)
	{
		return internalCreateConditionObserver(condition, notificationType, fallingEdgeListener);
	}

	@Override
	public ConditionObserver createConditionObserver(final ICondition condition, final NotificationType notificationType, final IAnyEdgeListener anyEdgeListener)
	{
		return internalCreateConditionObserver(condition, notificationType, anyEdgeListener);
	}

	@Override
	public ConditionObserver createAndEnableConditionObserver(final ICondition condition, final NotificationType notificationType, final IRisingEdgeListener risingEdgeListener)
	{
		return internalCreateAndEnableConditionObserver(condition, notificationType, risingEdgeListener);
	}

	@Override
	public ConditionObserver createAndEnableConditionObserver(final ICondition condition, final NotificationType notificationType, final IFallingEdgeListener fallingEdgeListener)
	{
		return internalCreateAndEnableConditionObserver(condition, notificationType, fallingEdgeListener);
	}

	@Override
	public ConditionObserver createAndEnableConditionObserver(final ICondition condition, final NotificationType notificationType, final IAnyEdgeListener anyEdgeListener)
	{
		return internalCreateAndEnableConditionObserver(condition, notificationType, anyEdgeListener);
	}

	@Override
	public void removeConditionObserver(final ConditionObserver conditionObserver)
	{
		if (conditionObserver == null)
		{
			throw new IllegalArgumentException("conditionObserver is null");
		}
		LOG.debug("Remove ConditionObserver");
		_conditionService.removeConditionObserver(conditionObserver);
	}

	@Override
	public List<ConditionObserver> getRegisteredConditionObservers()
	{
		return _conditionService.getConditionObservers();
	}

	/**
	 * The timeout counts only from the first any-edge event; the wait for that first event has no
	 * bound. A negative timeout waits until the condition becomes true. Returns true if a true
	 * value was seen in time, and false if the timeout ran out first.
	 */
	@Override
	public boolean waitFor(final ICondition condition, final long timeout, final TimeUnit timeUnit)
	{
		if (condition == null)
		{
			throw new IllegalArgumentException("condition is null");
		}
		if (condition instanceof MotionPathCondition)
		{
			throw new IllegalArgumentException("MotionPathConditions can not be used with waitFor");
		}

		// The first latch opens on any event whose value is true. The second opens on the first
		// event of any kind, so the result is never read before at least one value has arrived.
		CountDownLatch waitForValueTrueLatch = new CountDownLatch(1);
		CountDownLatch waitForFirstAnyEdgeEvent = new CountDownLatch(1);
		ConditionObserver conditionObserver = createAndEnableConditionObserver(condition, NotificationType.ALL, new CountDownOnValueTrueListener(waitForValueTrueLatch, waitForFirstAnyEdgeEvent));

		boolean returnValue = false;
		try
		{
			waitForFirstAnyEdgeEvent.await();
			// If a meaningful timeout is given (>=0) await timeout
			if (timeout >= 0)
			{
				waitForValueTrueLatch.await(timeout, timeUnit);
			}
			else
			{
				waitForValueTrueLatch.await();
			}
			// The count is read instead of await's return value so that both branches are judged
			// the same way; zero means a true value was delivered. Example: with timeout 0 and a
			// first event whose value is false, the count stays 1 and the result is false.
			returnValue = 0 == waitForValueTrueLatch.getCount();
		}
		catch (InterruptedException e)
		{
			throw new ThreadInterruptedException("WaitFor(condition)-command has been interrupted", e);
		}
		finally
		{
			waitForValueTrueLatch = null;
			waitForFirstAnyEdgeEvent = null;
			// Removal runs whether the wait succeeded, timed out or was interrupted, so no
			// temporary observer stays registered.
			removeConditionObserver(conditionObserver);
		}

		return returnValue;
	}

	@Override
	public void waitFor(final ICondition condition)
	{
		// Timeout -1 selects the untimed branch, so the unit is never read and null is acceptable.
		waitFor(condition, -1, null);
	}

	@Override
	public boolean evaluate(final ICondition condition)
	{
		// Timeout 0 returns right after the first event. The result is true if any event received
		// by then carried the value true; for a single first event, that is its value.
		return waitFor(condition, 0, TimeUnit.MILLISECONDS);
	}

	private ConditionObserver internalCreateConditionObserver(final ICondition condition, final NotificationType notificationType, final IConditionListener listener)
	{
		checkConditionObserverArguments(condition, notificationType, listener);
		return _conditionService.createConditionObserver(condition, notificationType, listener);
	}

	private ConditionObserver internalCreateAndEnableConditionObserver(final ICondition condition, final NotificationType notificationType, final IConditionListener listener)
	{
		checkConditionObserverArguments(condition, notificationType, listener);
		return _conditionService.createAndEnableConditionObserver(condition, notificationType, listener);
	}

	/**
	 * Checks the listener, the condition and the notification type for null, in that order. It
	 * then requires the condition to be an AbstractCondition with a non-null controller name; any
	 * other condition type, or one without a controller name, ends in the final
	 * IllegalArgumentException.
	 */
	private static void checkConditionObserverArguments(final ICondition condition, final NotificationType notificationType, final IConditionListener listener)
	{
		if (listener == null)
		{
			throw new IllegalArgumentException("listener is null");
		}
		if (condition == null)
		{
			throw new IllegalArgumentException("condition is null");
		}
		if (notificationType == null)
		{
			throw new IllegalArgumentException("notificationType is null");
		}
		if (condition instanceof AbstractCondition)
		{
			final String controllerName = ((AbstractCondition) condition).getControllerName();
			if (controllerName != null)
			{
				return; // no problem until now
			}
		}
		throw new IllegalArgumentException(
				String.format("Condition %s can not be observed because it does not have controller reference. Please use another constructor of the condition which supplies either a robot "
						+ "or a controller parameter.", condition));
	}

	/**
	 * Listener for waitFor that opens its two latches. CountDownLatch.countDown does nothing once
	 * the count is zero, so repeated events change nothing.
	 */
	private static final class CountDownOnValueTrueListener implements IAnyEdgeListener
	{
		private CountDownLatch _waitForValueTrueLatch;
		private CountDownLatch _waitForOnEnableEvent;

		private CountDownOnValueTrueListener(final CountDownLatch waitForValueTrueLatch, final CountDownLatch waitForFirstAnyEdgeEvent)
		{
			_waitForValueTrueLatch = waitForValueTrueLatch;
			_waitForOnEnableEvent = waitForFirstAnyEdgeEvent;
		}

		@Override
		public void onAnyEdge(final ConditionObserver conditionObserver, final Date time, final int missedEvents, final boolean conditionValue)
		{
			// The true latch is counted down before the first-event latch. When waitFor wakes on
			// the first event, a true value is therefore already visible in the count.
			if (conditionValue)
			{
				LOG.info("Count down 'waitFor-latch'");
				_waitForValueTrueLatch.countDown();
			}
			_waitForOnEnableEvent.countDown();
		}
	}

	/**
	 * Holds no resources of its own; observers are removed through removeConditionObserver or by
	 * waitFor.
	 */
	@Override
	public void dispose()
	{
		// do nothing
	}
}
