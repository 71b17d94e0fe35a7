/*
 * Keeps one boot state per controller name through the initialize, onInitialize and
 * afterInitialize steps and later controller events, and tells registered listeners when that
 * state changes. initialize seeds a Booting entry and resets the error timer. onInitialize turns
 * runtime failures into Booting or error states and then rethrows them. afterInitialize and the
 * SystemState and CompoundState events copy the controller's system state. Every later write goes
 * through setControllerBootStateInternal, which stores and notifies only on a real change.
 */
package com.quatelor.roboticsAPI;

import com.quatelor.thread.NamedThreadFactory;
import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.ControllerBootErrorReason;
import com.quatelor.roboticsAPI.controllerModel.ControllerBootInfo;
import com.quatelor.roboticsAPI.controllerModel.ControllerBootState;
import com.quatelor.roboticsAPI.controllerModel.ControllerErrorReason;
import com.quatelor.roboticsAPI.controllerModel.IControllerBootStateListener;
import com.quatelor.roboticsAPI.controllerModel.IControllerInitializeBehaviour;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseConnectionException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BootStateControllerInitializationBehaviour implements
		IControllerInitializeBehaviour {
	private static final Logger LOG = LoggerFactory
			.getLogger(BootStateControllerInitializationBehaviour.class);

	/**
	 * Milliseconds summed over the gaps between consecutive non-connection initialization
	 * failures; initialize resets it to zero.
	 */
	private int _bootErrorTimer = 0;

	/**
	 * Time of the previous such failure; zero means none yet, so the first failure adds nothing to
	 * the timer.
	 */
	private long _lastErrorTime = 0;

	/**
	 * Limit in milliseconds for the error timer, 30000 unless setBootErrorTimeout changes it.
	 */
	private int _bootErrorMaxTime = 30000;

	/**
	 * Keyed by controller name, so two controllers with the same name share one entry.
	 */
	private Map<String, ControllerBootInfo> _bootStates = new ConcurrentHashMap<String, ControllerBootInfo>();;

	/**
	 * A single thread delivers listener notifications one at a time, in the order they were fired.
	 */
	private final ExecutorService _bootStateEventWorker = Executors
			.newSingleThreadExecutor(new NamedThreadFactory(
					"BootStateControllerInitializationBehaviour_BootStateEvent"));

	/**
	 * Runs system-state reads off the caller's thread; a single thread applies them in arrival
	 * order.
	 */
	private final ExecutorService _eventWorker = Executors
			.newSingleThreadExecutor(new NamedThreadFactory(
					"BootStateControllerInitializationBehaviour"));

	/**
	 * Copy-on-write lets the notifier iterate while listeners are added or removed.
	 */
	private final List<IControllerBootStateListener> _stateListener = new CopyOnWriteArrayList<IControllerBootStateListener>();

	/**
	 * Adds a {@link IControllerBootStateListener} to this behaviour.
	 * 
	 * @param listener
	 *            the {@link IControllerBootStateListener} which should be
	 *            added.
	 */
	public void addControllerListener(IControllerBootStateListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}
		_stateListener.add(listener);
	}

	/**
	 * Removes an {@link IControllerBootStateListener} from this behaviour.
	 * 
	 * @param listener
	 *            the {@link IControllerBootStateListener} which should be
	 *            removed.
	 */
	public void removeControllerListener(IControllerBootStateListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}
		_stateListener.remove(listener);
	}

	@Override
	public void initialize(final Controller controller) {
		// Replaces any earlier entry for this name with a Booting state and fires no listeners,
		// because the put bypasses setControllerBootStateInternal.
		ControllerBootInfo info = new ControllerBootInfo(controller.getName());
		info.setBootingState();
		_bootErrorTimer = 0;
		_lastErrorTime = 0;
		_bootStates.put(controller.getName(), info);
	}

	@Override
	public void onInitialize(Controller controller) {
		try {
			controller.onInitialize();
		} catch (final RuntimeException ex) {
			handleInitializeException(controller, ex);
		}

	}

	@Override
	public void afterInitialize(Controller controller) {
		controller.afterInitialize();
		setControllerBootStateInternal(controller, controller.getSystemState());
	}

	@Override
	public void onEvent(final Controller controller, String event,
			Message eventMessage) {
		// Event names match ignoring case; Shutdown is applied at once on the caller's thread, and
		// unknown events are ignored.
		if ("Shutdown".equalsIgnoreCase(event)) {
			setControllerBootStateInternal(controller,
					new ControllerBootInfo(controller.getName(),
							ControllerBootState.Shutdown,
							ControllerBootErrorReason.None, ""));
		} else if ("SystemState".equalsIgnoreCase(event)) {
			_eventWorker.execute(new Runnable() {
				@Override
				public void run() {
					setControllerBootStateInternal(controller,
							controller.getSystemState());
				}
			});
		} else if ("CompoundState".equalsIgnoreCase(event)) {
			_eventWorker.execute(new Runnable() {
				@Override
				public void run() {
					setControllerBootStateInternal(controller,
							controller.getSystemState());
				}
			});
		}
	}

	private void setControllerBootStateInternal(final Controller contr,
			ControllerBootInfo info) {
		ControllerBootInfo currentInfo = _bootStates.get(contr.getName());
		// With no stored entry, currentInfo is null and any info counts as changed; info itself
		// must not be null.
		if (!info.equals(currentInfo)) {
			_bootStates.put(contr.getName(), info);
			fireControllerBootStateChanged(contr);
		}
	}

	protected void fireControllerBootStateChanged(final Controller contr) {
		LOG.debug("Sending Event: {}", _bootStates.get(contr.getName()));
		_bootStateEventWorker.execute(new Runnable() {
			@Override
			public void run() {
				// Listeners receive only the controller and must read its state through
				// getBootInfo; one listener's exception is logged and the rest are still called.
				for (IControllerBootStateListener listener : _stateListener) {
					try {
						listener.controllerBootStateChanged(contr);
					} catch (Exception ex) {
						LOG.warn("Exception by sending emergency stop change to: "
								+ listener, ex);
					}
				}
			}
		});
	}

	@Override
	public void initializationError(Controller controller,
			RuntimeException ex) {
		setControllerBootStateInternal(controller, new ControllerBootInfo(
				controller.getName(), ControllerBootState.StartupFailed,
				ControllerBootErrorReason.UnexpectedExceptionWhileInitialization,
				ex.getMessage()));
	}

	// Updates the boot state from the failure and rethrows it; other errors
	// count as booting until the accumulated error time exceeds the maximum.
	private void handleInitializeException(Controller controller,
			RuntimeException ex) {
		ControllerBootInfo info = new ControllerBootInfo(controller.getName());

		// A connection exception flagged to change state sets the state directly and leaves the
		// error timer alone.
		if (ex instanceof SunriseConnectionException
				&& ((SunriseConnectionException) ex).isChangeControllerState()) {
			SunriseConnectionException conCause = (SunriseConnectionException) ex;
			if (conCause.getBootErrorReason() != ControllerErrorReason.NONE) {
				info.setErrorState(ControllerBootErrorReason.UnexpectedExceptionWhileInitialization,
						conCause.getBootErrorReason() + ": " + ex.getMessage());
			} else {
				info.setBootingState();
			}
		} else {
			// The check runs before the add, so failures at 1000, 11000 and 41000 ms stay Booting
			// with the timer at 0, then 10000, then 40000; only a fourth failure reports
			// SunriseConnectionTimeout.
			if (_bootErrorTimer < _bootErrorMaxTime) {
				if (_lastErrorTime > 0) {
					_bootErrorTimer += (int) (System.currentTimeMillis() - _lastErrorTime);
				}
				info.setBootingState();
				LOG.info(
						"BootErrorTimer increased, new value is now {} ms maximum is {} ms.",
						_bootErrorTimer, _bootErrorMaxTime);
			} else {
				info.setErrorState(
						ControllerBootErrorReason.SunriseConnectionTimeout, "");
			}
			// Set in both branches, so each gap is measured from the immediately preceding
			// failure.
			_lastErrorTime = System.currentTimeMillis();
		}
		setControllerBootStateInternal(controller, info);
		// Rethrown after the state update, so the caller still sees the failure.
		throw ex;
	}

	public ControllerBootState getBootState(Controller controller) {
		// Throws NullPointerException if initialize never ran for this controller name.
		return _bootStates.get(controller.getName()).getState();
	}

	public ControllerBootInfo getBootInfo(Controller controller) {
		return _bootStates.get(controller.getName());
	}

	public String getBootErrorDetails(Controller controller) {
		return _bootStates.get(controller.getName()).getDetails();
	}

	/**
	 * Takes effect at the next failure check and leaves the accumulated timer unchanged.
	 */
	public void setBootErrorTimeout(int value) {
		_bootErrorMaxTime = value;
	}

	public void dispose() {
		// Queued tasks still run, but later events or state changes submitted to these executors
		// are rejected.
		_bootStateEventWorker.shutdown();
		_eventWorker.shutdown();
	}
}
