/*
 * Runs execution containers on one device and tracks their SPR runtimes through normal execution
 * and through pause, STOP0 and dispose. A container is mapped through the context, its SPR list is
 * generated, and each SPR gets a runtime-created hook before it is sent. That hook records the
 * runtime in the running and motion-id maps and attaches management hooks and listeners, and every
 * sent runtime is then asserted as transferred. During a pause, startPause collects the pausing
 * runtimes and cancels them when it can, and hooks and removals feed onPausingSprStopped until the
 * pausing set empties and the pause latch is counted down. Runtimes whose containers stay blocked
 * are queued for resendPausedSprs or cancelPausedContainers, while a count-down barrier holds back
 * new executeContainer calls and a safety listener raises the STOP0 flag.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.common.concurrent.CountDownBarrier;
import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.device.IControllerDevice;
import com.quatelor.roboticsAPI.motionModel.IMotion;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.motion.IMotionContainerListener;
import com.quatelor.motion.MotionContainerState;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.conditionModel.IConditionListener;
import com.quatelor.roboticsAPI.conditionModel.IRisingEdgeListener;
import com.quatelor.roboticsAPI.conditionModel.NotificationType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseRobot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseTools;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SPRUtilities;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseStopCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.conditions.ErrStateDrivesCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.conditions.SunriseConditionObserver;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.StopEvaluatorModule;
import com.quatelor.roboticsAPI.executionModel.ExecutionException;
import com.quatelor.roboticsAPI.executionModel.ExecutionState;
import com.quatelor.roboticsAPI.executionModel.IContainerStateListener;
import com.quatelor.roboticsAPI.executionModel.IPausableExecutionService.State;
import com.quatelor.roboticsAPI.safetyModel.DeviceSafetyState;
import com.quatelor.roboticsAPI.safetyModel.IDeviceSafety;
import com.quatelor.roboticsAPI.safetyModel.ISafetyStateListener;
import com.quatelor.roboticsAPI.safetyModel.SafetyStopType;
import com.quatelor.threading.TaskContext;
import com.quatelor.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceExecutor {
	/**
	 * Callbacks the executor depends on: the device, observer creation, sending one SPR, mapping,
	 * SPR hooks, the service's pause state, STOP0 handling and device-error reporting.
	 */
	public interface Context {
		IResource getDevice();

		String getDeviceName();

		/**
		 * Called once per executor, for the drive-error observer, with createInactive set to true.
		 */
		SunriseConditionObserver createNewObserver(ICondition condition, NotificationType notificationType,
				IConditionListener conditionListener, IContainerStateListener containerStateListener,
				boolean createInactive);

		/**
		 * Returns the runtime of the sent SPR; both first sends and resends of paused SPRs go
		 * through this call.
		 */
		SPRRuntime executeSPR(SPR spr);

		/**
		 * forceResend is true only when the container is re-executed through reexecuteContainer.
		 */
		void performMapping(SunriseExecutionContainer container, DeviceMappingSnapshot snapshot, boolean forceResend);

		void callSPRHooks(SunriseExecutionContainer container, List<SPR> sprs);

		/**
		 * Pause handling compares this state against PAUSING, PAUSED and RESUMING.
		 */
		State getState();

		/**
		 * Its result is only logged by the safety listener; the STOP0 flag is set whatever it
		 * returns.
		 */
		boolean onStop0();

		void onDeviceError(ICondition event);
	}

	/**
	 * Fixed runtime-to-container pair used as the element type of the paused-SPR queue.
	 */
	private static final class EntryImplementation implements Map.Entry<SPRRuntime, SunriseExecutionContainer> {
		private final SPRRuntime _runtime;
		private final SunriseExecutionContainer _executionContainer;

		private EntryImplementation(SPRRuntime runtime, SunriseExecutionContainer executionContainer) {
			_runtime = runtime;
			_executionContainer = executionContainer;
		}

		@Override
		public SPRRuntime getKey() {
			return _runtime;
		}

		@Override
		public SunriseExecutionContainer getValue() {
			return _executionContainer;
		}

		@Override
		public SunriseExecutionContainer setValue(SunriseExecutionContainer executionContainer) {
			// FIXME: object state is not being changed
			return null;
		}
	}

	/**
	 * One instance per runtime, created in that runtime's created hook and bound to its container;
	 * it filters and rewrites the runtime's state changes while the service is pausing.
	 */
	private final class SprManagementHooks implements ISPRRuntimeManagementHooks {

		/**
		 * Runtimes whose STOPPING transition was suppressed under STOP0, mapped to the stop
		 * condition type to report once they later reach INVALID.
		 */
		private final Map<SPRRuntime, StopConditionType> _sprsToBeMaskedAsFinishedOnInvalid = new HashMap<>();
		private SunriseExecutionContainer _container;

		private SprManagementHooks(SunriseExecutionContainer container) {
			_container = container;
		}

		@Override
		public void removeFinishedSPRRuntime(SPRRuntime sprRuntime) {
			// A runtime that was never registered as running yields null here, so it is not
			// counted as a stopped pausing SPR.
			SunriseExecutionContainer executionContainer = updateRunningSPRList(sprRuntime);
			if (executionContainer != null) {
				onPausingSprStopped(sprRuntime, executionContainer);
			}
		}

		/**
		 * Returns the state that actually takes effect, or null to suppress the change. Outside a
		 * pause, or for a target state at or before ACTIVE, the requested state is returned
		 * unchanged.
		 */
		@Override
		public Pair<SPRState, StopConditionType> beforePossibleStateChange(
				final SPRRuntime runtime,
				final SPRState oldState,
				final Pair<SPRState, StopConditionType> newState) {
			// Any STOP0 stop sets the executor-wide flag, even when the service is not pausing.
			if (runtime.wasStoppedByStop0()) {
				LOG.debug("SPR {} was stopped by STOP0, setting flag for ({})",
						runtime.getSPRIdString(), this);
				_hasPausingStop0Occurred.set(true);
			}
			final State serviceState = _context.getState();
			LOG.trace("SPR {} beforePossibleStateChange, oldState {}, newState {}, SCType {}, " +
							"SCES.State {}, error: {}", runtime.getSPRIdString(),
					oldState, newState.getA(),
					newState.getB(), serviceState, runtime.getErrorMessage());
			// PAUSING, PAUSED and RESUMING together form the pause window in which state changes
			// are preprocessed.
			final boolean isServiceInPause = serviceState.equals(State.PAUSING) ||
					serviceState.equals(State.PAUSED) ||
					serviceState.equals(State.RESUMING);
			// For example, a request to go to ACTIVE during a pause is not treated as pausing and
			// is returned as is.
			final boolean newStateNotBeforeActive = !newState.getA().isEqualOrBefore(SPRState.ACTIVE);
			final boolean executionContainerIsPausing = isServiceInPause && newStateNotBeforeActive;
			if (!executionContainerIsPausing) {
				// nothing to do if:
				// - execution container is not pausing
				// - newState is ACTIVE or before
				LOG.trace("SPR {} beforePossibleStateChange #1 - returning new state {}",
						runtime.getSPRIdString(),
						newState.getA());
				return newState;
			}
			LOG.trace("Preprocessing state change request ({} -> {}) for {}",
					oldState, newState.getA(), runtime);

			// Under STOP0, leaving MAINTAINING for STOPPING is swallowed, and NONE is recorded as
			// the stop type for the later INVALID.
			if (runtime.wasStoppedByStop0()
					&& oldState.equals(SPRState.MAINTAINING)
					&& newState.getA().equals(SPRState.STOPPING)
			) {
				LOG.debug("Ignore state change request ({} -> {}) because of STOP0 of {}",
						oldState,
						newState.getA(),
						runtime
				);
				_sprsToBeMaskedAsFinishedOnInvalid.put(runtime, StopConditionType.STOPCONDITIONID_NONE);
				LOG.trace("SPR {} beforePossibleStateChange #2 - returning null",
						runtime.getSPRIdString());
				return null;
			}
			// When INVALID follows a suppressed STOPPING, the drive error is acknowledged and the
			// runtime reports COMMAND_FINISHED with the recorded type. Example: STOP0 during
			// MAINTAINING records NONE, so the later INVALID becomes (COMMAND_FINISHED, NONE).
			if (newState.getA() == SPRState.INVALID) {
				StopConditionType stopConditionType = _sprsToBeMaskedAsFinishedOnInvalid.remove(runtime);
				if (stopConditionType == null) {
					LOG.trace("SPR {} beforePossibleStateChange #3 - stopConditionType is NULL," +
							" returning newState {}", runtime.getSPRIdString(), newState.getA());
					return newState;
				} else {
					LOG.debug("AcknowledgeError and overriding state change request ({} --> {}) because of STOP0 of {}",
							oldState,
							SPRState.COMMAND_FINISHED,
							runtime
					);
					// The error is acknowledged through the tools capability of the device's
					// controller before the overridden state is returned.
					ISunriseTools tools = getDevice()
							.getCapability(IControllerDevice.class)
							.getControllerCapabilities()
							.getCapability(ISunriseTools.class);
					tools.acknowledgeError();
					LOG.trace("SPR {} beforePossibleStateChange #4 - returning new state {}",
							runtime.getSPRIdString(), SPRState.COMMAND_FINISHED);
					return new Pair<>(SPRState.COMMAND_FINISHED, stopConditionType);
				}
			} else if (oldState.equals(SPRState.TUNING) || oldState.equals(SPRState.PRE_ACTIVE)
					|| oldState.equals(SPRState.ACTIVE)) {
				// Ensure that runtime is registered to pausing sprs list
				if (_pausingSPRs.add(runtime)) {
					LOG.debug("beforePossibleStateChange: Adding {} to the list of pausing SPRs", runtime);

				}
				// This branch handles leaving TUNING, PRE_ACTIVE or ACTIVE during a pause: the
				// runtime is first made sure to be in the pausing set.
				final SunriseStopCondition firedStopCondition = runtime.getFiredStopCondition();
				// True when no stop condition fired, or the one that fired has no user-defined
				// condition attached.
				boolean isNotWaitingForForceImpactConditionSpr = firedStopCondition == null ||
						firedStopCondition.getUserDefinedStopCondition() == null;

				// Blocking the container's state change holds it for a later resume;
				// onPausingSprStopped then queues such runtimes for resend.
				if (isNotWaitingForForceImpactConditionSpr && _container.canResumeAfterPause()) {
					_container.blockStateChange();
				}
				// A STOP0 stop out of an active state is swallowed as well, but is recorded as
				// CANCEL for the later INVALID.
				if (newState.getA() == SPRState.STOPPING && runtime.wasStoppedByStop0()) {
					LOG.debug("Ignore state change ({} -> {}) because of STOP0 of {}",
							oldState,
							newState.getA(),
							runtime
					);
					_sprsToBeMaskedAsFinishedOnInvalid.put(runtime, StopConditionType.STOPCONDITIONID_CANCEL);
					LOG.trace("SPR {} beforePossibleStateChange #5 - returning null",
							runtime.getSPRIdString());
					return null;
				}

				// The runtime chosen as cancelable, or any runtime whose container is already
				// FINISHED, counts as stopped at once instead of waiting for its removal.
				if (_activeSprCancelable.get() == runtime || _container.getState() == ExecutionState.FINISHED) {

					// Directly remove runtime from pausing sprs
					onPausingSprStopped(runtime, _container);
				}
			} else {
				// If the container already blocked its execution then newState will not execute immediately
				if (_pausingSPRs.contains(runtime)) {
					// From any other old state, only runtimes already in the pausing set block
					// their container.
					_container.blockStateChange();
				}
			}
			LOG.trace("SPR {} beforePossibleStateChange #6 - returning new state {}",
					runtime.getSPRIdString(), newState.getA());
			return newState;
		}
	}

	/**
	 * Attached only to runtimes of motion containers; it reports a maintaining failure to the
	 * execution service when the runtime turns INVALID.
	 */
	private static final class MaintainingErrorListener implements ISPRStateListener {
		private final SunriseMotionExecutionContainer _motionExecutionContainer;
		private final MotionContainer _motionContainer;
		private final SunriseControllerExecutionService _executionService;

		private MaintainingErrorListener(SunriseMotionExecutionContainer container) {
			_motionExecutionContainer = container;
			_motionContainer = _motionExecutionContainer.getMotionContainer();
			_executionService = _motionExecutionContainer.getExecutionService();
		}

		@Override
		public void onSPRStateChanged(SPRRuntime sprRuntime, SPRState newState) {
			if (newState.equals(SPRState.INVALID) && containerStateCantBeAffectedByInvalid()) {
				LOG.debug("{}: {} goes to invalid state, container {}, isBlocked = {}", this.getClass().getSimpleName(),
						sprRuntime, _motionExecutionContainer, _motionExecutionContainer.isStateChangeBlocked());
				_executionService.onMaintainingFailed(_motionContainer, sprRuntime.getErrorMessage());
			}
		}

		/**
		 * True when the motion container is FINISHED or CANCELED, or when the execution
		 * container's state change is blocked.
		 */
		private boolean containerStateCantBeAffectedByInvalid() {
			final MotionContainerState motionContainerState = _motionContainer.getState();
			if (motionContainerState.equals(MotionContainerState.FINISHED)
				|| motionContainerState.equals(MotionContainerState.CANCELED)
				|| _motionExecutionContainer.isStateChangeBlocked())
				return true;
			return false;
		}
	}

	private static final Logger LOG = LoggerFactory.getLogger(DeviceExecutor.class);

	private final Context _context;
	/**
	 * Insertion-ordered, so reversing it gives newest-first order for cancel and dispose.
	 */
	private final Map<SPRRuntime, SunriseExecutionContainer> _runningSPRs;
	/**
	 * Maps a motion id to the runtime last registered for it, because a later put for the same id
	 * replaces the earlier one.
	 */
	private final Map<Long, SPRRuntime> _motionSPRIds;

	/**
	 * Maps each sent motion container to its SPR list; entries are removed when the container
	 * finishes and are scanned for cancelled motions before a resend.
	 */
	private Map<MotionContainer, List<SPR>> _sentMotions = new ConcurrentHashMap<>();

	/**
	 * Guarded by its own monitor in the clear, resend and cancel methods.
	 */
	private final PriorityQueue<Map.Entry<SPRRuntime, SunriseExecutionContainer>> _pausedSPRs;
	/**
	 * Runtimes that must still stop before the current pause is complete; an empty set releases
	 * the pause latch.
	 */
	private final Set<SPRRuntime> _pausingSPRs;
	private AtomicBoolean _isBeingDisposed = new AtomicBoolean(false);

	/**
	 * countUp blocks new executions and countDown releases them; executeContainer waits on its
	 * reset token.
	 */
	private final CountDownBarrier _executionBarrier = new CountDownBarrier();
	private final DeviceMappingSnapshot _deviceMappingSnapshot = new DeviceMappingSnapshot();

	private final SunriseConditionObserver _observer;

	private final IDeviceSafety _safeDevice;
	private final ISafetyStateListener<DeviceSafetyState> _deviceSafetyStateListener;

	/**
	 * Set by startPause, then counted down and cleared once every pausing runtime has stopped.
	 */
	private CountDownLatch _pauseLatch;
	/**
	 * Limits cancelSprsDuringPause to one run per pause, and checkAndFinishPause resets it.
	 */
	private final AtomicBoolean _cancelInPauseAlreadyRequested = new AtomicBoolean();
	/**
	 * Set once startPause has collected the pausing runtimes; cancels requested before that point
	 * are ignored.
	 */
	private final AtomicBoolean _collectedPausingSprs = new AtomicBoolean();
	/**
	 * Runtime whose stop lets the pause proceed by cancelling; beforePossibleStateChange matches
	 * it by identity.
	 */
	private final AtomicReference<SPRRuntime> _activeSprCancelable = new AtomicReference<>();
	private final AtomicBoolean _hasPausingStop0Occurred = new AtomicBoolean();

	public DeviceExecutor(Context context) {
		_runningSPRs = Collections.synchronizedMap(new LinkedHashMap<>());
		_motionSPRIds = Collections.synchronizedMap(new HashMap<>());
		// Subtracts the runtime ids, so poll yields lower ids first and resends happen in id
		// order.
		_pausedSPRs = new PriorityQueue<>((o1, o2) -> (int) (o1.getKey().getId() - o2.getKey().getId()));
		_pausingSPRs = Collections.synchronizedSet(new LinkedHashSet<>());
		_context = context;

		// Without a device, no safety listener and no drive-error observer are set up.
		if (_context.getDevice() == null) {
			_observer = null;
			_deviceSafetyStateListener = null;
			_safeDevice = null;
			return;
		}
		if (_context.getDevice().hasCapability(IDeviceSafety.class)) {
			_safeDevice = _context.getDevice().getCapability(IDeviceSafety.class);
			_deviceSafetyStateListener = createPauseResumeSafetyStateListener();
			// The listener is registered with the task context switched to NONE, and closing the
			// switch at the end of the try block ends that switch.
			try (TaskContext.Switch s = TaskContext.switchTo(TaskContext.NONE)) {
				LOG.trace("Adding safety state listener in: {}", s);
				_safeDevice.addSafetyStateListener(_deviceSafetyStateListener);
			}
		} else {
			_safeDevice = null;
			_deviceSafetyStateListener = null;
		}

		// Created last, after the safety capability has been checked.
		_observer = createErrStateDrivesObserverForRobot();
	}

	private ISafetyStateListener<DeviceSafetyState> createPauseResumeSafetyStateListener() {
		final ISafetyStateListener<DeviceSafetyState> safetyStateListener = (oldSafetyState, newSafetyState) -> {
			LOG.debug("Called safety state listener of {} with new state {}", _context, newSafetyState);
			SafetyStopType safetyStateStopSignal = newSafetyState.getSafetyStopSignal();
			// Every safety stop signal other than STOP0 is ignored.
			if (safetyStateStopSignal != SafetyStopType.STOP0) {
				return;
			}
			// The context handles STOP0 first, and only afterwards is the flag set that the
			// state-change hooks and hasPausingStop0Occurred read.
			boolean notInPaused = _context.onStop0();
			_hasPausingStop0Occurred.set(true);
			LOG.debug("STOP0 flag was set from SafetyState listener ({}), SCES paused: {}",
					this, notInPaused);
		};
		return safetyStateListener;
	}

	private SunriseConditionObserver createErrStateDrivesObserverForRobot() {
		// create and activate error condition observer for robots only
		if (getDevice().hasCapability(ISunriseRobot.class) && getDevice().hasCapability(IControllerDevice.class)) {
			// Watches for the WARNING_HIGH and WARNING drive error states.
			final ErrStateDrivesCondition errStateDriveCond = new ErrStateDrivesCondition(getDevice(),
					EnumSet.of(ErrStateDrivesCondition.ErrStateDrives.WARNING_HIGH,
							ErrStateDrivesCondition.ErrStateDrives.WARNING));

			// Notifies on edges only, and a rising edge forwards the observer's condition to the
			// context; the observer is created inactive.
			return _context.createNewObserver(errStateDriveCond, NotificationType.EDGES_ONLY,
					(IRisingEdgeListener) (observer, time, trigger) -> _context
							.onDeviceError(observer.getCondition()),
					null, true);
		}
		LOG.info("Device {} is not a Sunrise robot, no drive error observer will be created", getDevice());
		return null;
	}

	/**
	 * Unblocks every queued container before clearing the queue under its lock, so none of them
	 * will be resent.
	 */
	void clearPausedSPRListAndUnblockContainer() {
		synchronized (_pausedSPRs) {
			for (Map.Entry<SPRRuntime, SunriseExecutionContainer> pair : _pausedSPRs) {
				SunriseExecutionContainer container = pair.getValue();
				container.unblockStateChange();
			}
			_pausedSPRs.clear();
			LOG.debug("List '_pauseSPRs' cleared ({}).", this);
		}
	}

	/**
	 * Callers inside this class hold the queue lock, except dispose.
	 */
	private void clearPausedSPRList() {
		_pausedSPRs.clear();
		LOG.debug("List '_pauseSPRs' cleared ({}).", this);
    }

	@Override
	public String toString() {
		return getClass().getSimpleName() + "-" + Integer.toHexString(hashCode()) + " for " + _context;
	}

	public DeviceMappingSnapshot getDeviceMappingSnapshot() {
		return _deviceMappingSnapshot;
	}

	IResource getDevice() {
		return _context.getDevice();
	}

	/**
	 * The compare-and-set makes dispose run at most once. It releases blocked callers, disposes
	 * the observer, cancels runtimes newest first, then waits on each one and cleans up its
	 * container.
	 */
	public void dispose() {
		if (!_isBeingDisposed.compareAndSet(false, true)) {
			return;
		}

		LOG.debug("Dispose {}.", this);
		// Counts down until the barrier is no longer set, releasing every caller waiting in
		// waitIfExecutionBlocked.
		while (_executionBarrier.isSet()) {
			_executionBarrier.countDown();
		}

		if (_observer != null)
			_observer.dispose();

		// All runtimes get cancelOnExit before any wait, so they stop in parallel rather than one
		// at a time.
		List<Map.Entry<SPRRuntime, SunriseExecutionContainer>> reversedList = createReversedSPRList();
		for (Map.Entry<SPRRuntime, SunriseExecutionContainer> sprRuntimePlusSeContainer : reversedList) {
			sprRuntimePlusSeContainer.getKey().cancelOnExit();
		}
		LOG.debug("DeviceExecutor.dispose {}.", this);
		clearPausedSPRList();
		// Each runtime is waited on for up to 1000 ms. After the first container with an error,
		// the remaining runtimes get only 1 ms each.
		int timeout = 1_000;
		for (Map.Entry<SPRRuntime, SunriseExecutionContainer> sprRuntimePlusSeContainer : reversedList) {
			sprRuntimePlusSeContainer.getKey().waitForFinished(timeout, TimeUnit.MILLISECONDS);
			if (sprRuntimePlusSeContainer.getValue().hasError()) {
				LOG.info("cleanup SunriseExecutionContainer {},{}: {}",
						sprRuntimePlusSeContainer.getKey(), sprRuntimePlusSeContainer.getValue(), sprRuntimePlusSeContainer.getValue().getErrorMessage());
				timeout = 1;
			}
			sprRuntimePlusSeContainer.getValue().cleanUp();
		}

		// The safety listener is removed last, after all containers have been cleaned up.
		if (_safeDevice != null && _deviceSafetyStateListener != null) {
			_safeDevice.removeSafetyStateListener(_deviceSafetyStateListener);
		}
	}

	/**
	 * Wraps any runtime failure in an ExecutionException that names the container's command.
	 */
	private void performMapping(SunriseExecutionContainer container, boolean resend) {
		try {
			_context.performMapping(container, getDeviceMappingSnapshot(), resend);
		} catch (RuntimeException e) {
			String msg = String.format("Cannot map the command %s: %s", container.getCommand(), e.getMessage());
			throw new ExecutionException(container, msg, e);
		}
	}

	/**
	 * Waits while execution is blocked, refuses to run after dispose, and then lets mapping and
	 * sending failures propagate to the caller.
	 */
	public void executeContainer(SunriseExecutionContainer container) {
		LOG.debug("Execute container (container: {}, {}).", container, this);

		waitIfExecutionBlocked();

		if (_isBeingDisposed.get()) {
			throw new IllegalStateException("DeviceExecutor already disposed!");
		}

		executeContainerInternal(container, false);
	}

	void waitIfExecutionBlocked() {
		_executionBarrier.getResetToken().await();
	}

	/**
	 * Mapping is forced to resend, and a failure invalidates the container instead of throwing.
	 */
	void reexecuteContainer(SunriseExecutionContainer container) {
		LOG.debug("Reexecute container (container: {}, {}).", container, this);

		executeContainerInternal(container, true);
	}

	/**
	 * Drains the queue in id order and skips finished containers and cancelled motions. It
	 * unblocks and sends the remaining SPRs outside the lock, then asserts that each one was
	 * transferred.
	 */
	void resendPausedSprs() {
		LOG.debug("Resend paused SPRs ({}).", this);
		List<Pair<SPR, SunriseExecutionContainer>> sprsToResend = new ArrayList<>();
		synchronized (_pausedSPRs) {
			if (_pausedSPRs.isEmpty()) {
				LOG.debug("No paused SPRs to resend ({}).", this);
				return;
			}
			Map.Entry<SPRRuntime, SunriseExecutionContainer> pair;
			while ((pair = _pausedSPRs.poll()) != null) {
				SPRRuntime sprRuntime = pair.getKey();
				ExecutionState motionContainerState = pair.getValue().getState();
				// Finished containers are dropped and are not resent.
				if (motionContainerState.isFinished()) {
					LOG.debug("Not resuming SPR {}. Corresponding motion container is already in finished state ({}).",
							sprRuntime.getSPRIdString(), motionContainerState);
					continue;
				}
				if (!checkForCancelledMotionsWhilePaused(sprRuntime)) {
					LOG.debug("Add SPR {} to list 'sprsToResend' ({}).", sprRuntime.getSPRIdString(), this);
					sprsToResend.add(new Pair<>(sprRuntime.getSPR(), pair.getValue()));
				}
			}
			clearPausedSPRList();
		}

		// Sending happens after the lock is released, so executeSPR calls do not hold the queue
		// monitor.
		List<SPRRuntime> resentSPRs = resendSPRs(sprsToResend);
		ensureThatSunriseAccepted(resentSPRs);
		LOG.debug("Resend of paused SPRs finished ({}).", this);
	}

	/**
	 * For each CANCELED motion container, the first of its SPRs whose info string contains this
	 * runtime's id string cancels the container silently. The scan continues over the other
	 * containers, and the method returns true if any matched.
	 */
	private boolean checkForCancelledMotionsWhilePaused(SPRRuntime sprRuntime) {
		boolean motionCancelled = false;
		for (Map.Entry<MotionContainer, List<SPR>> entry : _sentMotions.entrySet()) {
			final MotionContainer m = entry.getKey();
			if (m.getState().equals(MotionContainerState.CANCELED)) {
				// The same container can occur in different paused SPRs
				for (int i = 0; i < entry.getValue().size(); i++) {
					if ( entry.getValue().get(i).getSPRInfoString().contains(sprRuntime.getSPRIdString())) {
						m.silentCancel();
						LOG.debug("The SPR {} has already been cancelled and is NOT resent.", sprRuntime.getSPRIdString());
						motionCancelled = true;
						break;
					}
				}
			}
		}
		return motionCancelled;
	}

	/**
	 * Copies and clears the queue under its lock, then cancels the copied containers outside it.
	 */
	void cancelPausedContainers() {
		LOG.debug("Canceling paused containers for DeviceExecutor: {}.", this);
		List<Map.Entry<SPRRuntime, SunriseExecutionContainer>> toCancel;
		synchronized (_pausedSPRs) {
			toCancel = new ArrayList<>(_pausedSPRs);
			clearPausedSPRList();
		}
		for (Map.Entry<SPRRuntime, SunriseExecutionContainer> entry : toCancel) {
			entry.getValue().cancel();
		}
	}

	/**
	 * Cancels newest first, and observer SPRs are skipped unless cancelObservers is true.
	 */
	void cancelAllDeviceSprs(boolean cancelObservers) {
		List<Map.Entry<SPRRuntime, SunriseExecutionContainer>> reversedList = createReversedSPRList();
		LOG.debug("Canceling all SPRs on: '{}' (cancelObservers = {}).", this, cancelObservers);
		for (Map.Entry<SPRRuntime, SunriseExecutionContainer> sprRuntimePlusSeContainer : reversedList) {
			SPRRuntime sprRuntime = sprRuntimePlusSeContainer.getKey();
			// observer SPRs are only canceled if requested
			if (!cancelObservers && sprRuntime.getSPR().isObserverSPR()) {
				continue;
			}
			sprRuntime.cancel();
		}
	}

	/**
	 * Cancels whole containers newest first, so a container with several runtimes is cancelled
	 * once per runtime.
	 */
	void cancelAllDeviceContainers() {
		List<Map.Entry<SPRRuntime, SunriseExecutionContainer>> reversedList = createReversedSPRList();
		LOG.debug("Canceling all Containers on: '{}'.", this);
		for (Map.Entry<SPRRuntime, SunriseExecutionContainer> sprRuntimePlusSeContainer : reversedList) {
			sprRuntimePlusSeContainer.getValue().cancel();
		}
	}

	/**
	 * Each true call counts the barrier up and each false call counts it down, so block and
	 * unblock calls should be paired.
	 */
	void blockExecution(boolean block) {
		if (block) {
			LOG.debug("Blocking execution for '{}'.", this);
			_executionBarrier.countUp(); // block execution
		} else {
			LOG.debug("Unblocking execution for '{}'.", this);
			_executionBarrier.countDown(); // unblock execution
		}
	}

	/**
	 * Returns null for a motion id that has no registered runtime or was already removed.
	 */
	SPRRuntime getSPRRuntimeByMotionId(long motionId) {
		return _motionSPRIds.get(motionId);
	}

	public boolean hasPausingStop0Occurred() {
		return _hasPausingStop0Occurred.get();
	}

	/**
	 * Resets the STOP0 flag and collects runtimes at or before ACTIVE that are not being
	 * cancelled. An ACTIVE or PRE_ACTIVE runtime is marked cancelable if it uses no StopEvaluator
	 * module or its motion has already stopped.
	 */
	public void startPause(final CountDownLatch waitLatch) {
		LOG.debug("Starting pause for {}", this);
		_pauseLatch = waitLatch;
		// If a PAUSE command is handled here, the STOP0 flag has to be reset
		// in order to resume normally if no STOP0 has occurred.
		if (_hasPausingStop0Occurred.get()) {
			LOG.debug("STOP0 has occured in previous pause, flag has been cleared ({})", this);
			_hasPausingStop0Occurred.set(false);
		}
		boolean activeFound = false;
		synchronized (_runningSPRs) {
			for (Map.Entry<SPRRuntime, SunriseExecutionContainer> e : _runningSPRs.entrySet()) {
				SPRRuntime runtime = e.getKey();
				SPRState sprState = runtime.getState();
				if (sprState.isEqualOrBefore(SPRState.ACTIVE) && !runtime.isBeingCanceled()) {
					LOG.debug("startPause: Adding SPR {} to the list of pausing SPRs ({})", runtime, e.getValue());
					_pausingSPRs.add(runtime);

					if (sprState == SPRState.ACTIVE || sprState == SPRState.PRE_ACTIVE) {
						activeFound = true;
						if (!hasStopEvaluator(runtime)) {
							LOG.debug("Active SPR doesn't use StopEvaluator and can be canceled");
							_activeSprCancelable.set(runtime);
						} else if (isAlreadyStopped(e)) {
							LOG.debug("Active SPR is already stopped. Can be canceled");
							_activeSprCancelable.set(runtime);
						}
					}
				} else {
					LOG.debug("startPause: Skipping SPR {} in state {}, beingCanceled {} ({})",
							runtime, sprState, runtime.isBeingCanceled(), e.getValue());
				}
			}
		}
		// From here on, cancelSprsDuringPause may run.
		_collectedPausingSprs.compareAndSet(false, true);
		// Cancels at once when nothing is active or an active runtime is cancelable; otherwise
		// cancelling waits for a motion-stopped hook.
		if (!activeFound || _activeSprCancelable.get() != null) {
			LOG.debug("No active SPRs or the active SPR doesn't use StopEvaluator, canceling all SPRs ({})", this);
			cancelSprsDuringPause();
		}

		// Completes the pause immediately when no runtime was collected.
		checkAndFinishPause();
	}

	/**
	 * Looks up the container's first primitive that belongs to this runtime and checks whether its
	 * motion has stopped.
	 */
	private static boolean isAlreadyStopped(Map.Entry<SPRRuntime, SunriseExecutionContainer> t) {
		SPRRuntime runtime = t.getKey();
		Optional<SPRPrimitive> primitive = t.getValue()
				.getPrimitives()
				.stream()
				.filter(g -> runtime.equals(g.getSprRuntime()))
				.findFirst();
		if (primitive.isPresent() && primitive.get() instanceof MotionSprPrimitive &&
				((MotionSprPrimitive) primitive.get()).isMotionStopped()) {
			LOG.debug("SPR {} already stopped. Remove vom pausing SPRs", runtime.getSPRIdString());
			return true;
		}
		return false;
	}

	private static boolean hasStopEvaluator(SPRRuntime runtime) {
		return runtime.getSPR().hasModule(StopEvaluatorModule.class);
	}

	/**
	 * Runs only after collection and at most once per pause. It cancels in reverse registration
	 * order and only those runtimes still at or before ACTIVE.
	 */
	private void cancelSprsDuringPause() {
		if (!_collectedPausingSprs.get() || !_cancelInPauseAlreadyRequested.compareAndSet(false, true)) {
			return;
		}

		List<SPRRuntime> sprs;
		synchronized (_pausingSPRs) {
			sprs = new ArrayList<>(_pausingSPRs);
		}
		Collections.reverse(sprs); // cancel in reverse order of registration
		for (SPRRuntime sprRuntime : sprs) {
			SPRState state = sprRuntime.getState();
			if (!state.isEqualOrBefore(SPRState.ACTIVE)) {
				LOG.debug("Not canceling {} during pausing in {}: State is {}", sprRuntime, this, state);
				continue;
			}
			boolean canceled = sprRuntime.cancel();
			LOG.debug("Canceling {} during pausing in {} (canceled: {})", sprRuntime, this, canceled);
		}
	}

	/**
	 * Does nothing unless the runtime was still pausing. A blocked container is queued for resend,
	 * and then the pause is checked for completion.
	 */
	private void onPausingSprStopped(SPRRuntime runtime, SunriseExecutionContainer executionContainer) {
		if (_pausingSPRs.remove(runtime)) {
			LOG.debug("Pause finished for {}, there are still {} sprs to be finished", runtime, _pausingSPRs.size());
			if (executionContainer.isStateChangeBlocked()) {
				Map.Entry<SPRRuntime, SunriseExecutionContainer> entry =
					new EntryImplementation(runtime, executionContainer);
				_pausedSPRs.add(entry);
				LOG.debug("ExecutionContainer {} finished. SPR {} will not resume.", executionContainer, runtime);
			} else {
				LOG.debug("State change of ExecutionContainer was blocked for {}. Motion will be resumed.", runtime);
			}
			checkAndFinishPause();
		}
	}

	/**
	 * Once no runtime is pausing and a latch is set, the latch is released and all per-pause flags
	 * are reset; otherwise the remaining runtimes are logged.
	 */
	private void checkAndFinishPause() {
		if (_pausingSPRs.isEmpty() && _pauseLatch != null) {

			LOG.debug("All SPRs paused in {}", this);
			_pauseLatch.countDown();
			_pauseLatch = null;
			_cancelInPauseAlreadyRequested.set(false);
			_activeSprCancelable.set(null);
			_collectedPausingSprs.set(false);
		} else {
			LOG.debug("Pausing SPRs: {}", _pausingSPRs.size());
			_pausingSPRs.forEach(e -> LOG.info("Pausing SPR: {}", e.getSPRIdString()));
		}
	}

	private void generateInitAndSendSPRs(SunriseExecutionContainer container) {
		List<SPR> sprsToSend = container.generateSprList();
		List<SPRRuntime> sentSprs = initAndSendSprs(container, sprsToSend);
		ensureThatSunriseAccepted(sentSprs);
	}

	/**
	 * An empty SPR list sets the container INVALID and sends nothing. Runtime hooks are added
	 * before sending, so each runtime is registered when it is created.
	 */
	private List<SPRRuntime> initAndSendSprs(SunriseExecutionContainer container, List<SPR> sprsToSend){
		if (sprsToSend.isEmpty()) {
			LOG.warn("SPR list is empty for {} ({}).", container, this);
			container.setState(ExecutionState.INVALID);
			return Collections.emptyList();
		}

		try {
			LOG.debug("Initializing SPRs of {} ({}).", container, this);
			addSPRRuntimeHooks(container, sprsToSend);

			if (container instanceof SunriseMotionExecutionContainer) {
				final SunriseMotionExecutionContainer executionContainer = (SunriseMotionExecutionContainer) container;
				// Stored so that checkForCancelledMotionsWhilePaused can find this container's
				// SPRs.
				_sentMotions.put(executionContainer.getMotionContainer(), sprsToSend);
				executionContainer.getMotionContainer().addContainerListener(
						new IMotionContainerListener() {
							@Override
							public void onContainerStateChanged(IMotionContainer c, MotionContainerState s) {
								// not needed here
							}
							@Override
							public void motionStarted(IMotionContainer c, IMotion motion) {
								// not needed here
							}
							@Override
							public void motionFinished(IMotionContainer c, IMotion motion) {
								// not needed here
							}
							@Override
							public void containerFinished(IMotionContainer c) {
								_sentMotions.remove(c);
							}
						});
			}

			if (LOG.isDebugEnabled() && container instanceof SunriseMotionExecutionContainer) {
				LOG.debug("DeviceExecutor: Container with MotionID {} is being executed ({}).",
						SPRUtilities.sprIdToString(((SunriseMotionExecutionContainer) container).getMotionID()), this);
			}

			// SPR hooks run after the runtime hooks are attached and before the first SPR is sent.
			_context.callSPRHooks(container, sprsToSend);

			LOG.debug("Sending SPRs of {} ({}).", container, this);
			return sendSPRs(sprsToSend);
		} catch (RuntimeException ex) {
			LOG.error("Exception while initializing or sending SPRs of: {}", container, ex);
			throw ex;
		}
	}

	/**
	 * Each runtime, as it is created, is recorded as running, gets its own management hooks and,
	 * for motion containers, a maintaining-error listener.
	 */
	private void addSPRRuntimeHooks(SunriseExecutionContainer container, List<SPR> sprs) {
		for (SPR spr : sprs) {
			spr.addRuntimeCreatedHook(runtime -> {
				onSprRuntimeInitialized(container, runtime);
				runtime.addManagementHooks(new SprManagementHooks(container));
				if (container instanceof SunriseMotionExecutionContainer) {
					runtime.addStateListener(new MaintainingErrorListener((SunriseMotionExecutionContainer) container));
				}
			});
		}
	}

	private List<SPRRuntime> sendSPRs(List<SPR> sprs) {
		List<SPRRuntime> sentSprs = new ArrayList<>(sprs.size());
		for (SPR spr : sprs) {
			sentSprs.add(sendSPR(spr));
		}

		return sentSprs;
	}

	private SPRRuntime sendSPR(SPR spr) {
		return _context.executeSPR(spr);
	}

	/**
	 * Each container is unblocked just before its SPR is sent again.
	 */
	private List<SPRRuntime> resendSPRs(List<Pair<SPR, SunriseExecutionContainer>> sprsToResend) {
		List<SPRRuntime> sentSprs = new ArrayList<>(sprsToResend.size());
		for (Pair<SPR, SunriseExecutionContainer> pair : sprsToResend) {
			SunriseExecutionContainer seExecContainer = pair.getB();
			seExecContainer.unblockStateChange();
			SPR spr = pair.getA();
			LOG.debug("Resending SPR {} ({}).", spr, this);
			sentSprs.add(sendSPR(spr));
		}

		return sentSprs;
	}

	/**
	 * Registration happens under the running-map lock, so startPause sees either all of a
	 * runtime's registration or none of it.
	 */
	private void onSprRuntimeInitialized(SunriseExecutionContainer container, SPRRuntime sprRuntime) {
		synchronized (_runningSPRs) {
			LOG.debug("Put SPR {} in list of running SPRs ({}).", sprRuntime.getSPRIdString(), this);
			_runningSPRs.put(sprRuntime, container);

			SPRPrimitive sprPrimitive = container.findPrimitive(sprRuntime);
			if (sprPrimitive instanceof MotionSprPrimitive) {
				final MotionSprPrimitive recoveryPrimitive = (MotionSprPrimitive) sprPrimitive;
				// The hook acts only while the service is PAUSING.
				recoveryPrimitive.addMotionStoppedHook(primitive -> {
					if (_context.getState() != State.PAUSING)
						return;
					// An ACTIVE runtime becomes cancelable if none is set yet and triggers
					// cancelling. A MAINTAINING runtime does the same and is also counted as
					// stopped at once.
					if (sprRuntime.getState() == SPRState.ACTIVE) {
						_activeSprCancelable.compareAndSet(null, sprRuntime);
						LOG.debug("Motion of {} was stopped in active during pause", sprRuntime);
						cancelSprsDuringPause();
					} else if (sprRuntime.getState() == SPRState.MAINTAINING) {
						_activeSprCancelable.compareAndSet(null, sprRuntime);
						LOG.debug("Motion of {} was stopped in maintaining during pause", sprRuntime);
						cancelSprsDuringPause();
						onPausingSprStopped(sprRuntime, container);
					}
				});
			}

			if (container instanceof SunriseMotionExecutionContainer) {
				SunriseMotionExecutionContainer motionContainer = (SunriseMotionExecutionContainer) container;
				_motionSPRIds.put(motionContainer.getMotionID(), sprRuntime);
				LOG.trace("SPR {}: put key {} and value {} to_motionSPRIds ({}).",
						sprRuntime.getSPRIdString(), motionContainer.getMotionID(), sprRuntime.getId(), this);
			}
		}
	}

	/**
	 * Asserts transfer runtime by runtime, in send order.
	 */
	private static void ensureThatSunriseAccepted(List<SPRRuntime> sprRuntimes) {
		for (SPRRuntime runtime : sprRuntimes) {
			runtime.assertSprTransferred();
		}
	}

	/**
	 * Copies the entries first, so callers can cancel while runtimes are removed from the map.
	 */
	private List<Map.Entry<SPRRuntime, SunriseExecutionContainer>> createReversedSPRList() {
		List<Map.Entry<SPRRuntime, SunriseExecutionContainer>> reversedList = new ArrayList<>(_runningSPRs.entrySet());
		Collections.reverse(reversedList);
		return reversedList;
	}

	/**
	 * Removes the motion-id entry only if it still points to this runtime, leaving a newer
	 * runtime's entry untouched.
	 */
	private void handleMotionID(SPRRuntime sprRuntime, SunriseMotionExecutionContainer motionExecCont) {
		synchronized (_motionSPRIds) {
			Long containerMotionId = motionExecCont.getMotionID();
			SPRRuntime sprBelongingToMotion = _motionSPRIds.get(containerMotionId);

			if (sprBelongingToMotion != null) {
				LOG.trace("Remove SPR {} with MotionID {} ({})!",
						sprRuntime.getSPRIdString(), containerMotionId, this);
				if (sprBelongingToMotion == sprRuntime) {
					_motionSPRIds.remove(containerMotionId);
				}
			} else {
				LOG.debug("SPR {} with motionID {} not in list ({})!",
						sprRuntime.getSPRIdString(), containerMotionId, this);
			}
		}
	}

	/**
	 * Returns the removed container, or null if the runtime was not running.
	 */
	private SunriseExecutionContainer updateRunningSPRList(SPRRuntime sprRuntime) {
		SunriseExecutionContainer removedContainer = _runningSPRs.remove(sprRuntime);

		if (removedContainer == null) {
			LOG.info("SPR {} not in list '_runningSPRs' => nothing to do ({}).", sprRuntime.getSPRIdString(), this);
			return null;
		}

		if (removedContainer instanceof SunriseMotionExecutionContainer) {
			SunriseMotionExecutionContainer motionExecutionContainer =
					(SunriseMotionExecutionContainer) removedContainer;
			handleMotionID(sprRuntime, motionExecutionContainer);
		}
		LOG.debug("SPR {} removed from list of running SPRs' ({}).", sprRuntime.getSPRIdString(), this);
		return removedContainer;
	}

	/**
	 * Finished containers are skipped. On a resend, a failure invalidates the container; on a
	 * first execution, it is rethrown.
	 */
	private void executeContainerInternal(SunriseExecutionContainer container, boolean resend) {
		try {
			if (container.getState().isFinished()) {
				LOG.debug("Container already finished, nothing to execute (container: {}, {})!", container, this);
				return;
			}

			LOG.debug("Map container (container: {}, {}).", container, this);
			performMapping(container, resend);
			generateInitAndSendSPRs(container);
		} catch (RuntimeException e) {
			if (resend) {
				LOG.debug(
						"Starting execution of container failed => invalidating container (container: {}, reason: {}, {}).",
						container, e, this);
				container.invalidateContainer("Starting execution failed. Cause: " + e, true);
			} else {
				throw e;
			}
		}
	}
}
