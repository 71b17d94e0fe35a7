/*
 * Observer for trigger actions tied to a motion container. Calls to enable or disable made while
 * the container is not executing only record the wanted state. The first motionStarted event
 * applies that state through the base enable or disable when it differs. While the container is
 * not EXECUTING, evaluation returns false and acknowledgements are skipped. One
 * TriggerListenerExecutor is reused for every event and refilled with timing, value and position
 * data parsed from the message.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.conditions;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.deviceModel.PositionInformation;
import com.quatelor.roboticsAPI.geometricModel.redundancy.IRedundancyCollection;
import com.quatelor.roboticsAPI.motionModel.IMotion;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.motion.IMotionContainerListener;
import com.quatelor.motion.MotionContainerListenerAdapter;
import com.quatelor.motion.MotionContainerState;
import com.quatelor.robotics.redundancy.IRedundancyStrategy;
import com.quatelor.roboticsAPI.conditionModel.ICallbackAction;
import com.quatelor.roboticsAPI.conditionModel.ITriggerAction;
import com.quatelor.roboticsAPI.conditionModel.NotificationType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRExecutor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.PositionInformationFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.MotionContainer;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SunriseTriggerConditionObserver extends SunriseConditionObserver
{
	private static final Logger LOG = LoggerFactory.getLogger(SunriseTriggerConditionObserver.class);

	private final TriggerListenerExecutor _listenerExecutor;
	private final MotionContainer _motionContainer;

	/**
	 * Starts true to match the enabled-on-start value passed to the base constructor.
	 */
	private final AtomicBoolean _initialIsEnabled = new AtomicBoolean(true);

	private final IMotionContainerListener _containerListener = new MotionContainerListenerAdapter()
	{
		// Makes executionStarted run once, on the first motion start only.
		private final AtomicBoolean _firstCall = new AtomicBoolean();

		@Override
		public void motionStarted(final IMotionContainer container, final IMotion motion)
		{
			if (_firstCall.compareAndSet(false, true))
			{
				executionStarted();
			}
		}
	};

	public SunriseTriggerConditionObserver(final ICondition condition,
			final ICallbackAction action, final SPR spr,
			final MotionContainer motionContainer, final ISSRExecutor ssrExecutor)
	{
		// Trigger observers are always created with ON_ENABLE and enabled on start.
		super(condition, NotificationType.ON_ENABLE, action, spr, true, ssrExecutor);

		_motionContainer = motionContainer;
		_motionContainer.addContainerListener(_containerListener);

		_listenerExecutor = new TriggerListenerExecutor(this);
		// The fired condition and the container are set once here; per-event data is filled in by
		// getAndFillExecutor.
		_listenerExecutor.setFiredCondition(super.getCondition());
		_listenerExecutor.setMotionContainer(motionContainer);
	}

	@Override
	public ITriggerAction getRegisteredEdgeListener()
	{
		return (ITriggerAction) super.getRegisteredEdgeListener();
	}

	@Override
	protected EdgeListenerExecutor getAndFillExecutor(final Message message,
			final Date time, final int missedEvents, final boolean value)
	{
		_listenerExecutor.setExecutionParameters(missedEvents, time, value);

		// Measured and commanded axis and Cartesian values are read from the event message by
		// these parameter names.
		final double[] axisQMsr = message.getParamDoubleArray("axisQMsr");
		final double[] axisQCmd = message.getParamDoubleArray("axisQCmdT1m");
		final double[] cartPosMsr = message.getParamDoubleArray("cartPoseFrmMsr");
		final double[] cartPosCmd = message.getParamDoubleArray("cartPoseFrmCmdT1m");

		// The device's redundancy strategy parses the commanded and measured redundancy from the
		// same message.
		final IRedundancyStrategy redundancyStrategy = _motionContainer.getDevice()
				.getCapability(IRedundancyStrategy.class);

		final IRedundancyCollection commandedRedundancy = redundancyStrategy
				.parseCommandedRedundancy(message);
		final IRedundancyCollection measuredRedundancy = redundancyStrategy
				.parseMeasuredRedundancy(message);

		final PositionInformation positionInformation = PositionInformationFactory
				.createPositionInfo(_motionContainer.getDeviceGeometry(),
						_motionContainer.getMotionFrame(), axisQMsr, axisQCmd,
						cartPosMsr, cartPosCmd, measuredRedundancy, commandedRedundancy);
		_listenerExecutor.setPositionInformation(positionInformation);

		return _listenerExecutor;
	}

	private void executionStarted()
	{
		// For example, if disable was called before the start, the base flag is still true and the
		// recorded state is false, so this sends Disable. If enable was called instead, the states
		// match and nothing is sent.
		if (super.isEnabled() != _initialIsEnabled.get())
		{
			if (_initialIsEnabled.get())
			{
				super.enable();
			}
			else
			{
				super.disable();
			}
		}
	}

	@Override
	public synchronized void enable()
	{
		// Before execution this only records the request; executionStarted applies it when the
		// first motion starts.
		if (!isMotionContainerRunning())
		{
			_initialIsEnabled.set(true);
		}
		else
		{
			super.enable();
		}
	}

	@Override
	public synchronized void disable()
	{
		if (!isMotionContainerRunning())
		{
			_initialIsEnabled.set(false);
		}
		else
		{
			super.disable();
		}
	}

	@Override
	public boolean evaluateCondition()
	{
		if (!isMotionContainerRunning())
		{
			// Returns false without contacting the controller whenever the container is not
			// executing.
			return false;
		}
		return super.evaluateCondition();
	}

	@Override
	protected void disposeInternal()
	{
		// The container listener is removed before the base shutdown, so a later motion start no
		// longer toggles this observer.
		_motionContainer.removeContainerListener(_containerListener);
		super.disposeInternal();
	}

	@Override
	void acknowledgeEvent()
	{
		// Acknowledge is sent only while the container is executing; otherwise it is logged and
		// skipped.
		if (isMotionContainerRunning())
		{
			super.acknowledgeEvent();
		}
		else
		{
			LOG.info("Skipped Acknowledge because Motion container already finished.");
		}
	}

	private boolean isMotionContainerRunning()
	{
		// Only EXECUTING counts as running, so both the states before the start and after the
		// finish return false.
		if (_motionContainer.getState() != MotionContainerState.EXECUTING)
		{
			return false;
		}
		return true;
	}

}
