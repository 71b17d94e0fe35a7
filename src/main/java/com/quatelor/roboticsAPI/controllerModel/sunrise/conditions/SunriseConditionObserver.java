/*
 * Connects one condition to a condition evaluator module running in an SPR runtime on the
 * controller. Enable, Disable, Acknowledge and Evaluate requests are sent synchronously through
 * the SSR executor. Compound events arrive from the runtime and are filtered by edge name and
 * condition id. A subclass then builds an executor from each matching event, and that executor
 * runs on a single worker thread. The runtime reference is filled in by a hook when the SPR
 * creates its runtime, and every controller call made before then throws IllegalStateException.
 * setConditionID must be called before events match or commands reach the right condition.
 * Disposal goes through the owning condition service when there is one and otherwise happens
 * directly. In either case the observer is then detached from its current runtime.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.conditions;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.conditionModel.AbstractCondition;
import com.quatelor.roboticsAPI.conditionModel.ConditionObserver;
import com.quatelor.roboticsAPI.conditionModel.IConditionListener;
import com.quatelor.roboticsAPI.conditionModel.IFallingEdgeListener;
import com.quatelor.roboticsAPI.conditionModel.IRisingEdgeListener;
import com.quatelor.roboticsAPI.conditionModel.ITriggerAction;
import com.quatelor.roboticsAPI.conditionModel.NotificationType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRExecutor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ICompoundEventListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRRuntime;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ConditionEvaluatorModule;
import com.quatelor.thread.NamedThreadFactory;
import com.quatelor.util.CommonUtil;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SunriseConditionObserver extends ConditionObserver
		implements ICompoundEventListener
{
	private static final Logger LOG = LoggerFactory.getLogger(SunriseConditionObserver.class);

	/**
	 * Compared against the event type carried in parameter 1 of each compound event; only events
	 * whose type equals this observer's edge name are handled.
	 */
	private static final String ANY_EDGE = "AnyEdge";
	private static final String FALLING_EDGE = "FallingEdge";
	private static final String RISING_EDGE = "RisingEdge";

	/**
	 * Stays 0 until setConditionID is called; it is used both to match incoming events and to
	 * address every command sent to the evaluator module.
	 */
	private int _conditionId;

	/**
	 * A single thread runs listener tasks one at a time in the order the events arrived, so a
	 * blocking listener delays later events of this observer.
	 */
	private ExecutorService _listenerWorker = Executors
			.newSingleThreadExecutor(new NamedThreadFactory("Event worker for "
					+ this, false));

	/**
	 * Guarded by the synchronized enable, disable and isEnabled methods; it starts at
	 * isEnabledOnStart without any command being sent.
	 */
	private boolean _isEnabled;
	private final boolean _isEnabledOnStart;
	private String _edgeName;

	/**
	 * Makes the executor shutdown in disposeInternal happen at most once, however often disposal
	 * is reached.
	 */
	private final AtomicBoolean _isDisposed = new AtomicBoolean(false);

	private ISSRExecutor _ssrExecutor;

	/**
	 * The condition service that created this observer, if any. When set,
	 * removal of this observer is delegated to the condition service.
	 */
	private SunriseConditionService _conditionService;

	/**
	 * Null until the SPR's runtime-created hook fires, and null again after dispose.
	 */
	private AtomicReference<SPRRuntime> _sprRuntime = new AtomicReference<>();

	SunriseConditionObserver(final ICondition condition,
			final NotificationType notificationType, final IConditionListener listener,
			final SPR spr, final boolean isEnabledOnStart, final ISSRExecutor ssrExecutor)
	{
		super(condition, notificationType, listener);

		// The controller name is required because the condition service resolves the execution
		// service and the SSR executor by that name.
		if (!(condition instanceof AbstractCondition)
				|| ((AbstractCondition) condition).getControllerName() == null)
		{
			throw new IllegalArgumentException(
					String.format(
							"Condition %s can not be observed because it does not have controller reference. Please use another constructor of the condition which supplies either a robot or a controller parameter.",
							condition));
		}

		_edgeName = getEdgeName(listener);

		// Each time the SPR creates a runtime, registerListener moves the event subscription to
		// that new runtime.
		spr.addRuntimeCreatedHook(this::registerListener);

		_isEnabled = isEnabledOnStart;
		_isEnabledOnStart = isEnabledOnStart;
		_ssrExecutor = ssrExecutor;
	}

	private void registerListener(final SPRRuntime spr)
	{
		// The old runtime is unsubscribed first, so events from an earlier runtime no longer reach
		// this observer.
		final SPRRuntime oldRuntime = _sprRuntime.get();
		if (oldRuntime != null)
		{
			oldRuntime.removeCompoundEventListener(this);
		}

		_sprRuntime.set(spr);
		spr.addCompoundEventListener(this);
	}

	void setConditionService(final SunriseConditionService service)
	{
		_conditionService = service;
	}

	/**
	 * Replaces the executor service used for executing the condition listener.
	 * The previous executor service is shut down.
	 * 
	 * The listener that is given to this condition observer can potentially
	 * block. For running multiple condition listener in parallel this method
	 * can be used to substitute the {@link ExecutorService} that is used
	 * internally.
	 * 
	 * @param executorService
	 *            The new {@link ExecutorService}
	 */
	public void setExecutorService(final ExecutorService executorService)
	{
		// shutdown lets tasks already queued on the old executor finish, but they are not awaited.
		// Later disposal only shuts down the new executor.
		_listenerWorker.shutdown();
		_listenerWorker = executorService;
	}

	@Override
	public String toString()
	{
		return _edgeName + " listener for " + getCondition();
	}

	@Override
	public synchronized void enable()
	{
		// If the observer is already enabled, this returns without contacting the controller.
		if (_isEnabled)
		{
			return;
		}

		final SPRRuntime sprRuntime = checkGetSPRRuntime();

		// A canceled runtime means the observer has been removed, so there is no live module left
		// to enable.
		if (sprRuntime.isCanceled())
		{
			throw new IllegalStateException("Condition observer has already been removed.");
		}

		sendConditionCommand("Enable", _conditionId, sprRuntime);
		// The flag changes only after the synchronous request returns, so if the request throws,
		// the observer still counts as disabled.
		_isEnabled = true;
	}

	@Override
	public synchronized void disable()
	{
		if (!_isEnabled)
		{
			return;
		}

		final SPRRuntime sprRuntime = checkGetSPRRuntime();

		sendConditionCommand("Disable", _conditionId, sprRuntime);
		_isEnabled = false;
	}

	@Override
	public synchronized boolean isEnabled()
	{
		return _isEnabled;
	}

	void acknowledgeEvent()
	{
		final SPRRuntime sprRuntime = checkGetSPRRuntime();

		if (sprRuntime.isCanceled())
		{
			throw new IllegalStateException("Condition observer has already been removed.");
		}

		sendConditionCommand("Acknowledge", _conditionId, sprRuntime);
	}

	/**
	 * The request is addressed by runtime id plus the evaluator module's instance name, and this
	 * call blocks until the controller replies.
	 */
	private void sendConditionCommand(final String command, final int conditionId,
			final SPRRuntime sprRuntime)
	{
		final long sprId = sprRuntime.getId();
		final String moduleInstanceName = sprRuntime.getSPR()
				.getModule(ConditionEvaluatorModule.class).getInstanceName();

		_ssrExecutor.sendSynchronousSSR(SSRFactory.createCompoundRequest(sprId,
				moduleInstanceName, command, conditionId));
	}

	@Override
	public void onCompoundEvent(final SPRRuntime sprRuntime, final Message message)
	{
		final String eventType = message.getParamString(1);
		if (!eventType.equals(_edgeName))
		{
			return;
		}

		// Events of the right edge type but for another condition id are ignored.
		final int conditionId = message.getParamInt("ConditionId");
		if (_conditionId == conditionId)
		{
			LOG.debug("Received event for condition {}. Message: {}", getCondition(),
					message);
			final int[] timeIntArray = message.getParamIntArray("Timestamp");
			final Date time = CommonUtil.convertSunriseTime(timeIntArray);
			final int missedEvents = message.getParamInt("MissedEvents");
			final int conditionValue = message.getParamInt("CurrentValue");
			final boolean value;

			// Any nonzero CurrentValue counts as true. For example, 2 gives true and 0 gives
			// false.
			if (conditionValue == 0)
			{
				value = false;
			}
			else
			{
				value = true;
			}

			// The executor is built on the caller of onCompoundEvent but runs on the worker, so a
			// blocking listener does not hold up event delivery.
			EdgeListenerExecutor conditionRunner = getAndFillExecutor(message,
					time, missedEvents, value);

			_listenerWorker.execute(conditionRunner);
		}
	}

	/**
	 * Subclasses choose the executor type and fill it with the event's missed count, timestamp and
	 * value.
	 */
	protected abstract EdgeListenerExecutor getAndFillExecutor(Message message, Date time,
			int missedEvents, boolean value);

	public final SPRRuntime getSPRRuntime()
	{
		return checkGetSPRRuntime();
	}

	public void setConditionID(final int conditionID)
	{
		_conditionId = conditionID;
	}

	@Override
	public AbstractCondition getCondition()
	{
		return (AbstractCondition) super.getCondition();
	}

	/**
	 * With a service, removal goes through removeConditionObserver, which also calls
	 * disposeInternal; without one, disposeInternal is called directly.
	 */
	@Override
	public void dispose()
	{
		try
		{
			if (_conditionService != null)
			{
				_conditionService.removeConditionObserver(this);
			}
			else
			{
				disposeInternal();
			}
		}
		finally
		{
			// Runs even if disposal throws, so the observer never stays subscribed to the
			// runtime's events.
			if (_sprRuntime.get() != null)
			{
				_sprRuntime.get().removeCompoundEventListener(this);
				_sprRuntime.set(null);
			}
		}
	}

	protected void disposeInternal()
	{
		// Only the first caller proceeds; any later call returns immediately.
		if (!_isDisposed.compareAndSet(false, true))
		{
			return;
		}

		_listenerWorker.shutdown();
		LOG.debug("Waiting for Executor Service of SunriseConditionObserver ({}) shutdown (5sec)",
				this);
		try
		{
			// Queued and running listener tasks get up to 5 seconds to finish.
			boolean terminated = _listenerWorker.awaitTermination(5L, TimeUnit.SECONDS);
			if (!terminated)
			{
				LOG.warn("Waiting for the termination of condition trigger / events timed out, running and waiting tasks will be terminated!");
			}
		}
		catch (InterruptedException e)
		{
			LOG.error("Waiting for the termination of condition trigger / events was interrupted!");
			// Restores the interrupt flag that was cleared when InterruptedException was thrown.
			Thread.currentThread().interrupt();
		}
		finally
		{
			// Always called: it interrupts whatever is still running after a timeout or
			// interruption, and it has no effect once the executor has terminated.
			_listenerWorker.shutdownNow();
		}
	}

	/**
	 * Rising-edge listeners and trigger actions both map to RisingEdge, falling-edge listeners map
	 * to FallingEdge, and anything else maps to AnyEdge. The result is also stored in _edgeName.
	 */
	protected String getEdgeName(final IConditionListener registeredEdgeListener)
	{
		if (registeredEdgeListener instanceof IRisingEdgeListener
				|| registeredEdgeListener instanceof ITriggerAction)
		{
			_edgeName = RISING_EDGE;
		}
		else if (registeredEdgeListener instanceof IFallingEdgeListener)
		{
			_edgeName = FALLING_EDGE;
		}
		else
		{
			_edgeName = ANY_EDGE;
		}

		return _edgeName;
	}

	@Override
	public boolean evaluateCondition()
	{
		// Does not check whether the observer is enabled; it needs a runtime to exist and
		// otherwise throws.
		final SPRRuntime rt = checkGetSPRRuntime();
		final String moduleInstanceName = rt.getSPR()
				.getModule(ConditionEvaluatorModule.class).getInstanceName();
		boolean value = false;

		final SSR m = SSRFactory.createCompoundRequest(rt.getId(), moduleInstanceName,
				"Evaluate", _conditionId);

		final Message reply = _ssrExecutor.sendSynchronousSSR(m);

		// Only a CurrentValue of exactly 1 yields true; 0 or any other number yields false.
		if (1 == reply.getParamInt("CurrentValue"))
		{
			value = true;
		}
		return value;

	}

	public boolean isEnabledOnStart()
	{
		return _isEnabledOnStart;
	}

	private SPRRuntime checkGetSPRRuntime()
	{
		final SPRRuntime runtime = _sprRuntime.get();
		if (runtime == null)
		{
			throw new IllegalStateException("SPRRuntime has not been created yet");
		}
		return runtime;
	}

	/**
	 * Returns null instead of throwing, for subclasses that must work whether or not a runtime
	 * exists.
	 */
	protected final SPRRuntime getSPRRuntimeInternal()
	{
		return _sprRuntime.get();
	}

}
