/*
 * Creates and tracks Sunrise condition observers, at most 15 at a time. Each observer gets a fresh
 * observer SPR holding a ConditionEvaluatorModule. That SPR is wrapped in a
 * SunriseConditionCommand and started on the condition's controller execution service. Creation
 * blocks until the command reports EXECUTING, or fails after 10 seconds. Observers created through
 * the service route their own dispose back to removeConditionObserver, which removes them from the
 * list and shuts them down. dispose tears down every tracked observer, logs any failures and then
 * clears the list.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.conditions;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.motion.execution.IMotionExecutionService;
import com.quatelor.motion.execution.IMotionExecutionServiceProvider;
import com.quatelor.resource.IResourceManager;
import com.quatelor.resource.ResourceNotRegisteredException;
import com.quatelor.roboticsAPI.commandModel.ICommandExecutionService;
import com.quatelor.roboticsAPI.conditionModel.AbstractCondition;
import com.quatelor.roboticsAPI.conditionModel.ConditionObserver;
import com.quatelor.roboticsAPI.conditionModel.IConditionListener;
import com.quatelor.roboticsAPI.conditionModel.IConditionService;
import com.quatelor.roboticsAPI.conditionModel.NotificationType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRExecutor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ConditionEvaluatorModule;
import com.quatelor.roboticsAPI.executionModel.ExecutionState;
import com.quatelor.roboticsAPI.executionModel.IContainerStateListener;
import com.quatelor.threading.IDisposable;
import com.quatelor.util.CommonUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SunriseConditionService implements IDisposable, IConditionService
{
	private static final Logger LOG = LoggerFactory.getLogger(SunriseConditionService.class);

	/**
	 * The check uses >=, so while 15 observers are tracked, creating a 16th throws.
	 */
	private static final int MAX_OBSERVER_NUMBER = 15;

	/**
	 * Copy-on-write lets dispose iterate over a snapshot while each observer's dispose calls back
	 * into removeConditionObserver and removes itself from the list.
	 */
	private final List<ConditionObserver> _observers;

	private final IMotionExecutionServiceProvider _executionServiceProvider;
	private final IResourceManager _resourceManager;

	/**
	 * Create a new instance of the SunriseConditionService.
	 */
	@Inject
	public SunriseConditionService(
			final IMotionExecutionServiceProvider executionServiceProvider,
			final IResourceManager resourceManager)
	{
		super();
		_observers = new CopyOnWriteArrayList<>();
		_executionServiceProvider = executionServiceProvider;
		_resourceManager = resourceManager;
	}

	private static SPR createConditionObserverSpr()
	{
		// Each call builds a new SPR marked as an observer SPR with one evaluator module;
		// observers later address commands by that module's instance name.
		final SPR conditionObserverSpr = new SPR("ConditionObserverSPR");
		conditionObserverSpr.setObserverSPR(true);

		final ConditionEvaluatorModule module = new ConditionEvaluatorModule();
		conditionObserverSpr.addModule(module);

		return conditionObserverSpr;
	}

	private ICommandExecutionService getControllerExecutionService(
			final AbstractCondition condition)
	{
		final IMotionExecutionService controllerExecutionService = _executionServiceProvider
				.getControllerExecutionService(condition.getControllerName());

		// Only command execution services can run the condition command; any other service type is
		// rejected.
		if (controllerExecutionService instanceof ICommandExecutionService)
		{
			return (ICommandExecutionService) controllerExecutionService;
		}
		else
		{
			throw new IllegalStateException("Controller "
					+ condition.getControllerName()
					+ " does not support observer commends");
		}
	}

	private ISSRExecutor getSsrExecutor(final AbstractCondition condition)
	{
		final String controllerName = condition.getControllerName();
		try
		{
			// The controller resource must offer an ISSRExecutor capability; a name that is not
			// registered becomes an IllegalStateException.
			return _resourceManager.getResource(controllerName)
					.getCapability(ISSRExecutor.class);
		}
		catch (final ResourceNotRegisteredException e)
		{
			throw new IllegalStateException("Controller with name " + controllerName
					+ " not found.", e);
		}
	}

	@Override
	public synchronized ConditionObserver createConditionObserver(
			final ICondition condition, final NotificationType notificationType,
			final IConditionListener edgeListener)
	{
		return createConditionObserverInternal(condition, notificationType, edgeListener,
				false);
	}


	@Override
	public synchronized ConditionObserver createAndEnableConditionObserver(
			final ICondition condition, final NotificationType notificationType,
			final IConditionListener edgeListener)
	{
		return createConditionObserverInternal(condition, notificationType, edgeListener,
				true);
	}

	private ConditionObserver createConditionObserverInternal(
			final ICondition condition, final NotificationType notificationType,
			final IConditionListener edgeListener, final boolean isEnabledOnStart)
	{
		// The limit is checked before the condition type, so a full service rejects even invalid
		// conditions with this message.
		if (_observers.size() >= MAX_OBSERVER_NUMBER)
		{
			throw new IllegalArgumentException(
					"The maximum allowed number (" + MAX_OBSERVER_NUMBER
							+ ") of condition observer SPRs is reached");
		}
		if (!(condition instanceof AbstractCondition))
		{
			throw new IllegalStateException("Can't create observer for condition "
					+ condition + " because it does not inherit from "
					+ AbstractCondition.class.getSimpleName());
		}

		// Both lookups happen before any SPR or command is built, so a lookup failure leaves
		// nothing to clean up.
		ICommandExecutionService commandExecutionService = getControllerExecutionService((AbstractCondition) condition);
		ISSRExecutor ssrExecutor = getSsrExecutor((AbstractCondition) condition);

		final SunriseConditionObserver observer = createNewObserver(condition,
				notificationType, edgeListener, commandExecutionService, null,
				isEnabledOnStart, ssrExecutor);

		// Set only after createNewObserver has returned, so if creation fails, the observer's
		// dispose falls back to disposeInternal rather than the service.
		observer.setConditionService(this);

		// Only observers whose command reached EXECUTING are tracked.
		_observers.add(observer);

		return observer;
	}

	/**
	 * Usable without a service instance; containerStateListener may be null and, if given,
	 * receives every state change of the command.
	 */
	public static SunriseConditionObserver createNewObserver(final ICondition condition,
			final NotificationType notificationType, final IConditionListener edgeListener,
			final ICommandExecutionService executionService,
			final IContainerStateListener containerStateListener,
			final boolean isEnabledOnStart, final ISSRExecutor ssrExecutor)
	{
		final SunriseConditionCommand conditionCommand = new SunriseConditionCommand();

		SPR conditionObserverSPR = createConditionObserverSpr();
		conditionCommand.setEventSPR(conditionObserverSPR);

		// The observer constructor registers its runtime-created hook on this SPR before execution
		// begins, so the hook is in place when the runtime appears.
		final SunriseEventConditionObserver observer = new SunriseEventConditionObserver(
				condition, notificationType, edgeListener,
				conditionCommand.getEventSPR(), isEnabledOnStart, ssrExecutor);
		try
		{
			conditionCommand.addConditionObserver(observer);

			final CountDownLatch executionStartedLatch = new CountDownLatch(1);

			// The callback releases the latch on EXECUTING while the caller waits below.
			executionService.beginExecuteCommand(conditionCommand,
					(container, state) -> {
						if (state.equals(ExecutionState.EXECUTING))
						{
							executionStartedLatch.countDown();
						}
						if (containerStateListener != null)
						{
							containerStateListener.onStateChanged(container, state);
						}
					});

			// Waits at most 10000 ms for the command to reach EXECUTING.
			if (!CommonUtil.waitOnLatch(executionStartedLatch,
					10000L, TimeUnit.MILLISECONDS))
			{
				throw new IllegalStateException(
						"Can not start condition observer (condition command didn't reach the executing state)");
			}

			return observer;
		}
		catch (RuntimeException e)
		{
			// Any runtime failure during start disposes the observer before the exception is
			// rethrown.
			observer.dispose();
			throw e;
		}
	}

	@Override
	public synchronized void removeConditionObserver(final ConditionObserver observer)
	{
		// Only an observer that was still tracked is disposed, so a second call for the same
		// observer does nothing.
		if (_observers.remove(observer))
		{
			((SunriseConditionObserver) observer).disposeInternal();
		}
	}

	@Override
	public void dispose()
	{
		// Each observer's dispose removes it from the list through removeConditionObserver; the
		// loop is unaffected because it walks a snapshot.
		for (ConditionObserver observer : _observers)
		{
			try
			{
				observer.dispose();
				LOG.debug("Observer {} was disposed", observer);
			}
			catch (RuntimeException ex)
			{
				LOG.warn("Exception disposing observer {}.", observer, ex);
			}
		}
		// Empties the list even for observers whose dispose threw.
		_observers.clear();
	}

	@Override
	public List<ConditionObserver> getConditionObservers()
	{
		// A read-only view backed by the live list, so later additions and removals show through
		// it.
		return Collections.unmodifiableList(_observers);
	}
}
