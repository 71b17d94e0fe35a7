/*
 * Tracks the controller's state as one current ControllerStateInfo and tells registered listeners
 * when it changes. Updates come from initialize, initializationFinished, initializationFailed and
 * from event messages the visitor receives. Event messages go to a single worker thread, which
 * parses them and, for system or compound state events, queries the controller synchronously
 * through the SSR executor. Each update atomically swaps the current info and, only when it
 * differs from the previous one, queues a notification on that same worker, which hands it to the
 * async event provider. setSsrExecutor must be called before any path that queries system state,
 * and dispose stops the worker before the provider.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.event.AsyncEventProvider;
import com.quatelor.roboticsAPI.controllerModel.ControllerErrorReason;
import com.quatelor.roboticsAPI.controllerModel.ControllerState;
import com.quatelor.roboticsAPI.controllerModel.ControllerStateInfo;
import com.quatelor.roboticsAPI.controllerModel.IControllerStateListener;
import com.quatelor.roboticsAPI.controllerModel.IControllerStateMonitor;
import com.quatelor.roboticsAPI.controllerModel.IControllerStateTracker;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.CompoundAnchorState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.CompoundInfo;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseCompoundType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.IMessageVisitor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageVisitorAdapter;
import com.quatelor.thread.NamedThreadFactory;
import com.quatelor.threading.ThreadInterruptedException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * The {@link IControllerStateTracker ControllerStateTracker} implementation for Sunrise.
 */
public class SunriseControllerStateTrackerImpl extends MessageVisitorAdapter
		implements IControllerStateMonitor, IControllerStateTracker {

	private static final Logger LOG = LoggerFactory.getLogger(SunriseControllerStateTrackerImpl.class);

	/**
	 * Holds the last state set; it is null until the first update, so getStateInfo returns null
	 * before initialize.
	 */
	private final AtomicReference<ControllerStateInfo> _currentStateInfo = new AtomicReference<>();
	private final AsyncEventProvider<IControllerStateListener> _eventProvider = new AsyncEventProvider<>("ControllerStateTrackerEvents");
	/**
	 * One thread runs both event handling and notification tasks, so they run one at a time in the
	 * order they are submitted.
	 */
	private final ExecutorService _eventWorker = Executors.newSingleThreadExecutor(new NamedThreadFactory("ControllerStateWorker"));
	private final String _controllerName;

	/**
	 * Set through setSsrExecutor and used by getSystemState and getFailedCompoundDetails for
	 * synchronous requests.
	 */
	private ISSRExecutor _ssrExecutor;

	public SunriseControllerStateTrackerImpl(final String controllerName) {
		_controllerName = controllerName;
	}

	/*~~~~~~~~~~~~~~~~~~~~~~~~~~~*
	 * Interface implementations *
	 *~~~~~~~~~~~~~~~~~~~~~~~~~~~*/

	@Override
	public void addControllerStateListener(final IControllerStateListener listener) {
		_eventProvider.getListenerProvider().addListener(listener);
	}

	@Override
	public void removeControllerStateListener(final IControllerStateListener listener) {
		_eventProvider.getListenerProvider().removeListener(listener);
	}

	/**
	 * Sets the controller state to BOOTING.
	 */
	@Override
	public void initialize() {
		final ControllerStateInfo info = new ControllerStateInfo(_controllerName, ControllerState.BOOTING, ControllerErrorReason.NONE, "");
		setControllerBootStateInternal(info);
	}

	public void setSsrExecutor(final ISSRExecutor ssrExecutor) {
		_ssrExecutor = ssrExecutor;
	}

	@Override
	public void initializationFinished() {
		// Runs the system-state queries on the calling thread, so this call blocks until the SSR
		// responses arrive.
		setControllerBootStateInternal(getSystemState());
	}

	@Override
	public void visitEventMessage(final IMessageVisitor.Context context) {
		LOG.trace("visitEventMessage {}", context.getMessage());
		// Handling runs on the worker so the visitor thread does not block on synchronous SSRs;
		// the message is read from the context when the task runs, not at submission.
		_eventWorker.submit(() -> handleEvent(context.getMessage()));
	}

	private void handleEvent(final Message msg) {
		// Parameter 0 is the event name, matched case-insensitively; names other than the four
		// handled here are ignored.
		final String event = msg.getParamString(0);

		if ("Shutdown".equalsIgnoreCase(event)) {
			String details = "";
			// The second parameter is optional, and only the exact, case-sensitive value
			// "PowerFail" is copied into the details; any other value leaves them empty.
			if (1 < msg.getParamCount()) {
				final String param = msg.getParamString(1);
				if (param.equals("PowerFail")) {
					details = "PowerFail";
				}
			}

			setControllerBootStateInternal(new ControllerStateInfo(_controllerName, ControllerState.SHUTDOWN, ControllerErrorReason.NONE, details));
		} else if ("SystemState".equalsIgnoreCase(event)) {
			// A SystemState event and a CompoundState event both trigger a full re-query of the
			// controller.
			setControllerBootStateInternal(getSystemState());
		} else if ("CompoundState".equalsIgnoreCase(event)) {
			setControllerBootStateInternal(getSystemState());
		} else if ("PowerUp".equalsIgnoreCase(event)) {
			// Two updates in a row. Listeners get POWER_UP and then READY, but POWER_UP is sent
			// only if it differs from the current info.
			setControllerBootStateInternal(new ControllerStateInfo(_controllerName, ControllerState.POWER_UP, ControllerErrorReason.NONE, ""));
			setControllerBootStateInternal(new ControllerStateInfo(_controllerName, ControllerState.READY, ControllerErrorReason.NONE, ""));
		}
	}

	private void setControllerBootStateInternal(final ControllerStateInfo info) {
		// getAndSet reads and replaces in one atomic step, so two concurrent setters never both
		// see the same previous value. On the first call previousInfo is null, so
		// info.equals(null) is false and the change is sent.
		final ControllerStateInfo previousInfo = _currentStateInfo.getAndSet(info);
		if (!info.equals(previousInfo)) {
			// When called from handleEvent, this notification runs after the current handler
			// finishes, because the worker is single-threaded.
			_eventWorker.execute(() -> fireControllerBootStateChanged(info));
		}
	}

	private void fireControllerBootStateChanged(final ControllerStateInfo newInfo) {
		LOG.debug("Sending Controller State Event: {}", newInfo);
		// The listener calls go through the event provider's async dispatch, not through this
		// worker.
		_eventProvider.callListenersAsync(x -> x.controllerStateChanged(_controllerName, newInfo));
	}

	@Override
	public void initializationFailed(final RuntimeException ex) {
		// A SunriseConnectionException flagged to change the controller state keeps BOOTING with its boot error reason.
		if (ex instanceof SunriseConnectionException && ((SunriseConnectionException) ex).isChangeControllerState()) {

			// The state stays BOOTING. Example: if the boot error reason is NONE, the result is
			// BOOTING/NONE/"", which equals what initialize set, so no notification is sent.
			ControllerState state = ControllerState.BOOTING;
			ControllerErrorReason errorReason = ControllerErrorReason.NONE;
			String errorDetails = "";

			final SunriseConnectionException sunriseException = (SunriseConnectionException) ex;
			final ControllerErrorReason bootErrorReason = sunriseException.getBootErrorReason();
			// The exception message becomes the details only when a boot error reason is given.
			if (bootErrorReason != ControllerErrorReason.NONE) {
				errorReason = bootErrorReason;
				errorDetails = ex.getMessage();
			}
			final ControllerStateInfo info = new ControllerStateInfo(_controllerName, state, errorReason, errorDetails);
			setControllerBootStateInternal(info);
		} else {
			// Any other RuntimeException marks startup as failed and uses the exception message as
			// the details.
			setControllerBootStateInternal(new ControllerStateInfo(_controllerName, ControllerState.STARTUP_FAILED,
					ControllerErrorReason.UNEXPECTED_EXCEPTION_WHILE_INITIALIZING, ex.getMessage()));
		}
	}

	@Override
	public ControllerState getState() {
		return getStateInfo().getState();
	}

	@Override
	public ControllerStateInfo getStateInfo() {
		return _currentStateInfo.get();
	}

	@Override
	public String getErrorDetails() {
		return getStateInfo().getDetails();
	}

	public void dispose() {
		// shutdown lets tasks already queued finish. If they take more than 10 seconds, an
		// IllegalStateException is thrown and the provider is not disposed.
		_eventWorker.shutdown();
		try {
			if (!_eventWorker.awaitTermination(10, TimeUnit.SECONDS)) {
				throw new IllegalStateException("Failed to shutdown event worker");
			}
		} catch (final InterruptedException e) {
			throw new ThreadInterruptedException("Interrupted while waiting for event workers", e);
		}
		_eventProvider.dispose();
	}

	/*----------------------------------------*
	 * Information request utility methods *
	 *----------------------------------------*/
	private ControllerStateInfo getSystemState() {
		try {
			// Nonzero parameter 0 means system modules failed, and the module names follow from
			// index 1. The second query below runs only when this value is 0. A failure here gives
			// STARTUP_FAILED.
			final Message responseMessage = _ssrExecutor.sendSynchronousSSR(SSRFactory.createGetSystemStateSSR());
			final int retVal = responseMessage.getParamInt(0);
			if (retVal != 0) {
				return new ControllerStateInfo(_controllerName, ControllerState.READY_WITH_WARNING, ControllerErrorReason.SYSTEM_MODULES_FAILED,
						extractFailedModules(responseMessage, 1));
			}
		} catch (RuntimeException ex) {
			LOG.warn(ControllerErrorReason.SYSTEM_STATE_QUERY_FAILED.toString(), ex);

			return new ControllerStateInfo(_controllerName, ControllerState.STARTUP_FAILED,
					ControllerErrorReason.SYSTEM_STATE_QUERY_FAILED, "");
		}

		try {
			final Message responseMessage = _ssrExecutor.sendSynchronousSSR(SSRFactory.createGetSunriseState());
			// Parameter 1 is a bit mask: 0x01 is MODULE, 0x02 is PIPE and 0x04 is OBSERVER.
			// Example: 5 selects MODULE and OBSERVER, which costs two more SSRs; other bits are
			// ignored.
			final int retVal = responseMessage.getParamInt(1);
			final List<String> failedSunriseCompoundCategories = new ArrayList<>();
			if ((retVal & 0x01) == 0x01) {
				failedSunriseCompoundCategories.add(getFailedCompoundDetails(SunriseCompoundType.MODULE));
			}
			if ((retVal & 0x02) == 0x02) {
				failedSunriseCompoundCategories.add(getFailedCompoundDetails(SunriseCompoundType.PIPE));
			}
			if ((retVal & 0x04) == 0x04) {
				failedSunriseCompoundCategories.add(getFailedCompoundDetails(SunriseCompoundType.OBSERVER));
			}
			if (!failedSunriseCompoundCategories.isEmpty()) {
				// Every category line ends in "\n", the last one included.
				final StringBuilder error = new StringBuilder();
				for (final String s : failedSunriseCompoundCategories) {
					error.append(s + "\n");
				}

				return new ControllerStateInfo(_controllerName, ControllerState.READY_WITH_WARNING, ControllerErrorReason.SUNRISE_COMPOUNDS_FAILED, error.toString());
			}
		} catch (RuntimeException ex) {
			LOG.warn(ControllerErrorReason.SUNRISE_STATE_QUERY_FAILED.toString(), ex);

			return new ControllerStateInfo(_controllerName, ControllerState.READY_WITH_WARNING,
					ControllerErrorReason.SUNRISE_STATE_QUERY_FAILED, "");
		}

		// Reached only when both queries report no failures.
		return new ControllerStateInfo(_controllerName, ControllerState.READY, ControllerErrorReason.NONE, "");
	}

	private String getFailedCompoundDetails(final SunriseCompoundType module) {
		final StringBuilder sb = new StringBuilder();
		// Lists the compounds that are not COMPOUND_ACTIVE. Example with inactive a and b: "- T:
		// a, b, " is cut at the last comma to "- T: a, b". With none inactive, "- T: " is kept.
		sb.append("- " + module.toString() + ": ");
		final Message responseMessage = _ssrExecutor.sendSynchronousSSR(SSRFactory.createSystemModuleListSSR(module));
		final List<CompoundInfo> compoundInfoList = CompoundInfo.createFromMessage(responseMessage);
		for (final CompoundInfo info : compoundInfoList) {
			if (info.getState() != CompoundAnchorState.COMPOUND_ACTIVE) {
				sb.append(info.getModuleName() + ", ");
			}
		}
		String retVal = sb.toString();
		if (retVal.contains(",")) {
			retVal = retVal.substring(0, retVal.lastIndexOf(','));
		}
		return retVal;
	}

	/**
	 * Joins the parameters from startIndex to the end with ", ". Example: [1,"A","B"] from index 1
	 * gives "A, B, ", trimmed to "A, B". With no parameters the result is "".
	 */
	private static String extractFailedModules(final Message m, final int startIndex) {
		final StringBuilder sb = new StringBuilder();

		for (int i = startIndex; i < m.getParamCount(); ++i) {
			sb.append(m.getParamString(i) + ", ");
		}

		final String retVal = sb.toString();

		if (retVal.length() > 2) {
			return retVal.substring(0, retVal.length() - 2);
		} else {
			return retVal;
		}
	}
}
