/*
 * Tracks one SPR through the SPRState values reported for it and lets other threads block until
 * given states are reached. State changes come in through handleStateMessage or setState and are
 * applied under _stateLock. Each change opens one-shot latches, records the stop condition and
 * error once the state is past Active, and cleans up on a final state. It then notifies the
 * synchronous listener list, followed by the event providers (asynchronous once an executor is
 * attached). initialize attaches the executor and resets per-run state before the SPR is reused,
 * while update pairs an update request with a semaphore permit that handleReturnStateMessage
 * releases.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.util.CommonUtil;
import com.quatelor.threading.ThreadInterruptedException;
import com.quatelor.common.events.EventProvider;
import com.quatelor.common.events.IEventCaller;
import com.quatelor.common.events.IEventListener;
import com.quatelor.roboticsAPI.RoboticsAPIDefaults;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ErrorHandler;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ICompoundEventListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ISPRIdListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ISPRStateListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseStopCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.StopEvaluatorModule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SPRRuntime
{

	/**
	 * Passed to cancel and invoked once, before the cancel behavior runs; the behavior may carry
	 * out the real cancel later.
	 */
	public interface ISPRCancelListener extends IEventListener
	{
		void onCancelStarted();
	}

	/**
	 * The identity check drops events for other SPRs; being registered on the event provider, it
	 * runs on the executor's listener worker once an executor is attached.
	 */
	private class AsyncSPRStateListenerToInformModules implements ISPRStateListener
	{
		@Override
		public void onSPRStateChanged(SPR spr, SPRState state)
		{
			if (spr != getSPR())
			{
				return;
			}
			for (Module module : getSPR().getModules())
			{
				module.onSPRStateChanged(state);
			}
		}

	}

	/**
	 * Registered in the synchronous list, so modules get onSPRStateChangedSync on the thread that
	 * changes the state, while _stateLock is still held.
	 */
	private class SyncSPRStateListenerToInformModules implements ISPRStateListener
	{
		@Override
		public void onSPRStateChanged(SPR spr, SPRState state)
		{
			if (spr != getSPR())
			{
				return;
			}
			for (Module module : getSPR().getModules())
			{
				module.onSPRStateChangedSync(state);
			}
		}
	}


	/**
	 * The first string parameter selects the module instance; every module whose instance name
	 * matches gets the event, and none does if no name matches.
	 */
	private class AsyncCompoundEventListenerToInformModules implements ICompoundEventListener
	{
		@Override
		public void onCompoundEvent(SPR spr, Message message)
		{
			if (spr != getSPR())
			{
				return;
			}
			String instanceName = message.getParamString(0);
			for (Module module : getSPR().getModules())
			{
				if (module.getInstanceName().equals(instanceName))
				{
					module.onAsyncEvent(message);
				}
			}
		}

	}

	private static final Logger LOG = LoggerFactory.getLogger(SPRRuntime.class);

	/**
	 * Seconds that update waits for the controller's reply; 1 unless the optional parameter
	 * overrides it.
	 */
	private static final int SPR_UPDATE_TIMEOUT_SECS = ((Integer) RoboticsAPIDefaults.getOptionalParameter(
			"SPR_UPDATE_TIMEOUT_SECS", 1)).intValue();

	private SPRState _state;

	/**
	 * Set when the run actually ended by a cancel (a cancel stop condition, a Stop1 condition, or
	 * a cancel before the SPR got going).
	 */
	private final AtomicBoolean _canceled = new AtomicBoolean(false);
	/**
	 * Marks a cancel in progress; while set, further cancel and cancelOnExit calls return early,
	 * and it is cleared again by cleanup or initialize.
	 */
	private final AtomicBoolean _canceling = new AtomicBoolean(false);

	private long _id = 0;
	private long _stackId = 0;

	/**
	 * Created without a worker; initialize installs the executor's listener worker.
	 */
	private final EventProvider<ISPRStateListener> _sprStateEventProvider = new EventProvider<ISPRStateListener>(
			(ExecutorService) null);

	private final List<ISPRStateListener> _syncSprStateListenerList = new CopyOnWriteArrayList<ISPRStateListener>();

	private final EventProvider<ICompoundEventListener> _asyncCompoundEventEventProvider = new EventProvider<ICompoundEventListener>(
			(ExecutorService) null);

	private final EventProvider<ISPRIdListener> _sprIdEventProvider = new EventProvider<ISPRIdListener>(
			(ExecutorService) null);

	private final List<ICompoundEventListener> _syncCompoundListenerList = new CopyOnWriteArrayList<ICompoundEventListener>();

	/**
	 * Recreated by initialize for each run; the wait methods read the field at call time, so a
	 * wait started after reinitialization waits for the new run.
	 */
	private CountDownLatch _transferLatch;
	private CountDownLatch _prepFinishedLatch;
	private CountDownLatch _tuningLatch;
	private CountDownLatch _activeLatch;
	private CountDownLatch _maintainingLatch;
	private CountDownLatch _finishedLatch;
	/**
	 * Fair and starting with zero permits, so waitForUpdate blocks until a reply or cleanup
	 * releases one.
	 */
	private Semaphore _updateSemaphore;

	private AtomicBoolean _isApplicationExit = new AtomicBoolean(false);

	private boolean _isObserverSPR;

	private ISPRCancelBehavior _cancelBehavior = new DefaultCancelBehavior();

	private ISunriseCommandExecutor _executor;
	private final Object _stateLock = new Object();
	private final SPR _spr;
	private final AtomicReference<String> _errorMessage = new AtomicReference<String>();
	private SPR _stackRepresentative;
	private boolean _cleanedUp;

	private boolean _stopConditionChecked;

	/**
	 * True from send until the state reaches Preparing; cancelOnController uses it to decide
	 * whether a CommandCreated SPR may be finished locally.
	 */
	private volatile boolean _sending;

	private volatile boolean _stoppedWithStack;

	private AtomicBoolean _cancelledBeforePreActive = new AtomicBoolean(false);

	private String _stringId;

	public SPR getSPR()
	{
		return _spr;
	}

	ISunriseCommandExecutor getExecutor()
	{
		return _executor;
	}

	public SPRRuntime(SPR spr)
	{
		if (spr == null)
		{
			throw new IllegalArgumentException("Parameter 'spr' must not be null.");
		}
		_spr = spr;

		addAsyncCompoundEventListener(new AsyncCompoundEventListenerToInformModules());

		addStateListener(new AsyncSPRStateListenerToInformModules());

		addSyncStateListener(new SyncSPRStateListenerToInformModules());
		// With id 0, setId sees no change, so no id listener fires and _stringId stays null until
		// a non-zero id is set.
		initialize(null, 0);
	}

	public final SPRState getState()
	{
		SPRState s = null;
		synchronized (_stateLock)
		{
			s = this._state;
		}
		return s;
	}

	/**
	 * Runs at most once per run, because the flag is set even when nothing is marked. Cancel ids
	 * set _canceled, and the stack-stop id sets _stoppedWithStack. Any other valid id indexes the
	 * SPR's stop conditions: with three conditions, id 2 marks the third as fired, while id 5 only
	 * logs a warning.
	 */
	private void checkStopCondition(StopConditionType sc)
	{
		if (_stopConditionChecked)
		{
			return;
		}
		_stopConditionChecked = true;
		if (sc.equals(StopConditionType.STOPCONDITIONID_CANCEL)
				|| sc.equals(StopConditionType.STOPCONDITIONID_STACK_CANCEL))
		{
			_canceled.set(true);
			LOG.debug("Set '_canceled' flag for SPR '{}'.", _stringId);
		}
		else if (sc.equals(StopConditionType.STOPCONDITIONID_STACK_STOP))
		{
			_stoppedWithStack = true;
		}
		else if (sc.isValid())
		{
			List<SunriseStopCondition> stopConditions = _spr.getStopConditions();
			if (sc.getId() < stopConditions.size())
			{
				final SunriseStopCondition firedStopCondition = stopConditions.get(sc.getId());
				firedStopCondition.setFired();
				if (firedStopCondition.isStop1StopCondition())
				{
					_canceled.set(true);
					LOG.debug("Set '_canceled' flag for SPR '{}' because SPR was stopped by a stop condition for Stop1.",
							_stringId);
				}

				LOG.debug("StopCondition fired '{}' for SPR '{}'.", firedStopCondition, _stringId);
			}
			else
			{
				LOG.warn("Unknown stop condition '{}' fired for SPR '{}'.", sc, _stringId);
			}
		}
	}

	public final void setState(SPRState state)
	{
		setState(state, StopConditionType.STOPCONDITIONID_NONE, null);
	}

	public final void setState(SPRState state, StopConditionType sc)
	{
		setState(state, sc, null);
	}

	/**
	 * No-op if the state is unchanged. Listeners are called while _stateLock is held, so a
	 * listener that waits on another thread needing this lock would block it.
	 */
	public final void setState(SPRState state, StopConditionType sc, String error)
	{
		synchronized (_stateLock)
		{
			if (_state.equals(state))
			{
				return;
			}
			if (_executor != null)
			{
				_executor.beforePossibleStateChange(this, _state, state);
			}
			// Once a canceled SPR has reached CommandFinished, later states reported for it are
			// dropped so it stays finished.
			if (isCanceled() && _state.equals(SPRState.CommandFinished) && state.occursAfter(SPRState.CommandFinished))
			{
				LOG.debug("Ignore state change to '{}' because SPR '{}' is already canceled and in state '{}'.",
						state, _stringId, _state);
				return;
			}

			// A cancel pending while the state is WaitingForDrives or earlier, followed by a jump
			// to Finalize or later, counts as a cancel before the SPR became active.
			boolean canceledBeforePreActive = _canceling.get() && _state.isEqualOrBefore(SPRState.WaitingForDrives)
					&& state.isEqualOrAfter(SPRState.Finalize);
			if (canceledBeforePreActive)
			{
				LOG.debug("State change of SPR {} from '{}' to '{}' => set '_canceled' flag to true.", _stringId,
						_state, state);
				_canceled.set(true);

				_cancelledBeforePreActive.set(true);
				LOG.debug("Set '_cancelledBeforePreActive' to '{}' for SPR '{}'.", _cancelledBeforePreActive.get(),
						_stringId);
			}
			LOG.debug("State change ({} --> {}) of SPR {}.", _state, state, _stringId);
			_state = state;
			// Latches are opened before the listeners run, so waiters may wake before listeners
			// have seen the new state.
			updateLatches();
			updateFinished(sc, error);
			if (state.equals(SPRState.Maintaining))
			{
				if (_executor != null)
				{
					_executor.sprStateChangeToMaintaining(this);
				}
			}
			callStateListeners(state);
		}

	}

	public boolean isCancelledBeforePreActive()
	{
		return _cancelledBeforePreActive.get();
	}

	/**
	 * Acts only after Active and before cleanup. Each such change overwrites the error, so the
	 * error passed with the last post-Active change (possibly null) is what getErrorMessage
	 * returns.
	 */
	private void updateFinished(StopConditionType sc, String error)
	{
		if (_state.occursAfter(SPRState.Active) && !_cleanedUp)
		{
			checkStopCondition(sc);
			_errorMessage.set(error);
			if (_state.isFinalState())
			{
				cleanUpWhenFinished();
			}
		}
	}

	/**
	 * The transfer latch opens for any state at or after Preparing, so it still opens if
	 * intermediate states are skipped. The other latches need an exact match, so a skipped state
	 * leaves its waiters to time out. The finished latch is opened in cleanUpWhenFinished.
	 */
	private void updateLatches()
	{
		if (_state.isEqualOrAfter(SPRState.Preparing))
		{
			_sending = false;
			_transferLatch.countDown();
		}

		if (_state.equals(SPRState.PreparationFinished))
		{
			_prepFinishedLatch.countDown();
		}

		if (_state.equals(SPRState.Tuning))
		{
			_tuningLatch.countDown();
		}

		if (_state.equals(SPRState.Active))
		{
			_activeLatch.countDown();
		}

		if (_state.equals(SPRState.Maintaining))
		{
			_maintainingLatch.countDown();
		}

	}

	/**
	 * Parameters: 0 is the state id, 1 the stop condition index, 2 the error id, 3 an optional
	 * error text, 4 an optional blob with compound details. An error id of zero or below yields no
	 * error string.
	 */
	void handleStateMessage(Message msg)
	{
		SPRState newState = SPRState.fromId(msg.getParamInt(0));
		int stopConditionIndex = msg.getParamInt(1);
		int errorID = msg.getParamInt(2);
		String errorString = null;
		if (errorID > 0)
		{
			// Check if error string is already present.
			if (msg.getParamCount() > 3)
			{
				errorString = msg.getParamString(3);
			}
			if (errorString == null || errorString.isEmpty())
			{
				// Map error id to error string with help of java side error string mapping.
				errorString = ErrorHandler.mapErrorString(errorID);
			}

			// Add compound error information from an optional blob message.
			if (msg.getParamCount() > 4)
			{
				final Message errmsg = msg.getParamMessageFromBlob(4);

				// Log compound error as 'error' message to server log.
				LOG.error(errmsg.toString());

				// Restructure compound error information and add it to the error string returned from the StopCondition.
				List<Object> params = new ArrayList<Object>(errmsg.getParamCount() - 4);
				// The blob's parameters from index 4 onward fill any placeholders in its text at
				// index 3; strings 2, 0 and 1 then fill the three trailing %s. For a six-parameter
				// blob, the argument list is p4, p5, s2, s0, s1.
				for (int cntPara = 4; cntPara < errmsg.getParamCount(); ++cntPara)
				{
					params.add(errmsg.getParam(cntPara).getValue());
				}
				params.add(errmsg.getParamString(2));
				params.add(errmsg.getParamString(0));
				params.add(errmsg.getParamString(1));
				errorString += String.format("\n"
						+ errmsg.getParamString(3)
						+ " (%s) from compound \"%s\", instance \"%s\".",
						params.toArray());
			}
		}
		synchronized (_stateLock)
		{
			// The id check shares the lock with initialize, so a message for an earlier run cannot
			// be applied after a reinitialization.
			if (_id != msg.getId())
			{
				// Ignore state when SPR was reinitialized in the mean time
				LOG.debug("Ignoring state change of reinitialized SPR to '{}'", newState);
				return;
			}
			setState(newState, StopConditionType.fromId(stopConditionIndex), errorString);
		}
	}

	/**
	 * Runs once per run. It releases finished waiters and grants a permit to every thread queued
	 * in waitForUpdate, so update returns instead of timing out. It clears _canceling so a later
	 * run can be canceled again.
	 */
	private void cleanUpWhenFinished()
	{
		_cleanedUp = true;
		if (_executor != null)
		{
			_executor.removeFinishedSPRRuntime(this);
		}
		_finishedLatch.countDown();
		// release waiting thread for updateSPR call
		if (_updateSemaphore != null)
		{
			while (_updateSemaphore.hasQueuedThreads())
			{
				_updateSemaphore.release();
			}
		}
		_spr.onFinished();
		_canceling.set(false);
	}

	public final boolean isCanceled()
	{
		return _canceled.get();
	}

	public boolean isStoppedWithStack()
	{
		return _stoppedWithStack;
	}

	public boolean isApplicationExit()
	{
		return _isApplicationExit.get();
	}

	public final void addStateListener(ISPRStateListener listener)
	{
		_sprStateEventProvider.addListener(listener);
	}

	public final void removeStateListener(ISPRStateListener listener)
	{
		_sprStateEventProvider.removeListener(listener);
	}

	public final void addSyncStateListener(ISPRStateListener listener)
	{
		_syncSprStateListenerList.add(listener);
	}

	public final void removeSyncStateListener(ISPRStateListener listener)
	{
		_syncSprStateListenerList.remove(listener);
	}

	public final void addSyncCompoundEventListener(ICompoundEventListener listener)
	{
		_syncCompoundListenerList.add(listener);
	}

	public final void removeSyncCompoundEventListener(ICompoundEventListener listener)
	{
		_syncCompoundListenerList.remove(listener);
	}

	public final void addAsyncCompoundEventListener(ICompoundEventListener listener)
	{
		_asyncCompoundEventEventProvider.addListener(listener);
	}

	public final void removeAsyncCompoundEventListener(ICompoundEventListener listener)
	{
		_asyncCompoundEventEventProvider.removeListener(listener);
	}

	public final void addIdListener(ISPRIdListener listener)
	{
		_sprIdEventProvider.addListener(listener);
	}

	public final void removeIdListener(ISPRIdListener listener)
	{
		_sprIdEventProvider.removeListener(listener);
	}

	/**
	 * Drops leftover permits so that a late reply to an earlier update cannot satisfy the next
	 * wait.
	 */
	private void prepareForUpdate()
	{
		// remove all pending permits
		_updateSemaphore.drainPermits();
	}

	/**
	 * Called by handleReturnStateMessage for every reply, whatever its error id.
	 */
	void updateFinished()
	{
		// release one permit
		_updateSemaphore.release();
	}

	/**
	 * A timeout throws IllegalStateException naming the current state; an interruption is passed
	 * to ThreadInterruptedException.interruptAndThrow.
	 */
	private void waitForUpdate()
	{
		try
		{
			// acquire one permit
			if (!_updateSemaphore.tryAcquire(SPR_UPDATE_TIMEOUT_SECS, TimeUnit.SECONDS))
			{
				throw new IllegalStateException("Update of SPR did not succeed within " + SPR_UPDATE_TIMEOUT_SECS
						+ " second(s). Its state is " + getState());
			}
		}
		catch (InterruptedException e)
		{
			ThreadInterruptedException.interruptAndThrow(e);
		}
	}

	/**
	 * Returns the result of waiting on the current run's transfer latch; the other wait methods
	 * work the same way on their own latches.
	 */
	public final boolean waitForTransferred(int timeout, TimeUnit unit)
	{
		return CommonUtil.waitOnLatch(_transferLatch, timeout, unit);
	}

	public final boolean waitForTuning(long timeout, TimeUnit unit)
	{
		return CommonUtil.waitOnLatch(_tuningLatch, timeout, unit);
	}

	public final boolean waitForActive(long timeout, TimeUnit unit)
	{
		LOG.debug("Wait until SPR is going to Active: {} at state: {}", _spr, getState());
		if (CommonUtil.waitOnLatch(_activeLatch, timeout, unit))
		{
			LOG.debug("SPR : {} is Active", _spr);
			return true;
		}
		LOG.debug("Waiting for active state of SPR: {} timed out", _spr);
		return false;
	}

	public final boolean waitForMaintaining(int timeout, TimeUnit unit)
	{
		return CommonUtil.waitOnLatch(_maintainingLatch, timeout, unit);
	}

	public final boolean waitForPreparationFinished(int timeout, TimeUnit unit)
	{
		return CommonUtil.waitOnLatch(_prepFinishedLatch, timeout, unit);
	}

	public final boolean waitForFinished(int timeout, TimeUnit unit)
	{
		return CommonUtil.waitOnLatch(_finishedLatch, timeout, unit);
	}

	/**
	 * The synchronous list always runs first on the caller's thread. Provider listeners run
	 * synchronously without an executor, or through the listener worker with one. cancelOnExit
	 * calls this without going through setState.
	 */
	private void callStateListeners(final SPRState state)
	{
		for (ISPRStateListener listener : _syncSprStateListenerList)
		{
			listener.onSPRStateChanged(_spr, state);
		}
		if (_executor == null)
		{
			LOG.debug("Setting state {} of {} without executor", state, this);
			_sprStateEventProvider.callListenersSync(new IEventCaller<ISPRStateListener>()
			{
				@Override
				public void callFor(ISPRStateListener listener)
				{
					listener.onSPRStateChanged(_spr, state);
				}
			});
		}
		else
		{
			_sprStateEventProvider.callListenersAsync(new IEventCaller<ISPRStateListener>()
			{
				@Override
				public void callFor(ISPRStateListener listener)
				{
					listener.onSPRStateChanged(_spr, state);
				}
			});
		}
	}

	/**
	 * Uses the same dispatch order and executor rule as callStateListeners, for compound events.
	 */
	public final void callCompoundEventListeners(final Message eventMessage)
	{
		for (ICompoundEventListener listener : _syncCompoundListenerList)
		{
			listener.onCompoundEvent(_spr, eventMessage);
		}
		if (_executor == null)
		{
			_asyncCompoundEventEventProvider.callListenersSync(new IEventCaller<ICompoundEventListener>()
			{
				@Override
				public void callFor(ICompoundEventListener listener)
				{
					listener.onCompoundEvent(_spr, eventMessage);
				}
			});
		}
		else
		{
			_asyncCompoundEventEventProvider.callListenersAsync(new IEventCaller<ICompoundEventListener>()
			{
				@Override
				public void callFor(ICompoundEventListener listener)
				{
					listener.onCompoundEvent(_spr, eventMessage);
				}
			});
		}
	}

	/**
	 * Id listeners are always called synchronously on the thread that sets the id.
	 */
	private void callSPRIdListeners(final long sprID)
	{
		_sprIdEventProvider.callListenersSync(new IEventCaller<ISPRIdListener>()
		{
			@Override
			public void callFor(ISPRIdListener listener)
			{
				listener.onSPRIdCreated(_spr, sprID);
			}
		});
	}

	/**
	 * Returns the first fired condition in list order, or null if none has fired since the last
	 * initialize.
	 */
	public final SunriseStopCondition getFiredStopCondition()
	{
		for (SunriseStopCondition sc : _spr.getStopConditions())
		{
			if (sc.hasFired())
			{
				return sc;
			}
		}
		return null;
	}

	public final long getId()
	{
		return _id;
	}

	/**
	 * Only a changed id recomputes the string form and notifies id listeners.
	 */
	private void setId(long id)
	{
		if (this._id != id)
		{
			this._id = id;
			_stringId = SPRUtilities.sprIdToString(_id, ".");
			callSPRIdListeners(id);
		}
	}

	/**
	 * Copies the representative's current runtime id; without a representative the stack id keeps
	 * its old value.
	 */
	public final void setStackIdFromRepresentative()
	{
		if (this._stackRepresentative != null)
		{
			this._stackId = _stackRepresentative.getRuntime().getId();
		}
	}

	public final long getStackId()
	{
		return _stackId;
	}

	/**
	 * The executor is attached only once; a later different executor is ignored. Per-run state is
	 * reset when the state is null (construction) or at or after Maintaining. In CommandCreated
	 * only the id is updated, and any other state, for example Active, throws. Modules are
	 * initialized before the state returns to CommandCreated.
	 */
	public final void initialize(ISunriseCommandExecutor execService, long id)
	{
		if (this._executor == null && execService != null)
		{
			this._executor = execService;
			_sprStateEventProvider.setEventWorker(_executor.getSprListenerWorker());
			_asyncCompoundEventEventProvider.setEventWorker(_executor.getSprListenerWorker());
		}
		synchronized (_stateLock)
		{
			if (this._state == null || _state.isEqualOrAfter(SPRState.Maintaining))
			{
				createLatches();
				_canceled.set(false);
				_canceling.set(false);
				_cleanedUp = false;
				_stopConditionChecked = false;
				_cancelledBeforePreActive.set(false);

				for (SunriseStopCondition sc : _spr.getStopConditions())
				{
					sc.resetFired();
				}
				for (Module module : _spr.getModules())
				{
					module.onInitialize();
				}
				_state = SPRState.CommandCreated;
			}
			else if (this._state != SPRState.CommandCreated)
			{
				throw new IllegalStateException("Can't initialize SPR '" + _spr
						+ "' because it is not in Created or Finished state. The state is: " + _state);
			}
			setId(id);
			setStackIdFromRepresentative();
		}
	}

	private void createLatches()
	{
		_transferLatch = new CountDownLatch(1);
		_prepFinishedLatch = new CountDownLatch(1);
		_tuningLatch = new CountDownLatch(1);
		_activeLatch = new CountDownLatch(1);
		_maintainingLatch = new CountDownLatch(1);
		_finishedLatch = new CountDownLatch(1);
		_updateSemaphore = new Semaphore(0, true);
	}

	/**
	 * Returns true if a cancel is already in progress; otherwise it claims the cancel atomically
	 * and returns false.
	 */
	private boolean checkAndSetCancelling()
	{
		return !_canceling.compareAndSet(false, true);
	}

	public boolean cancel()
	{
		return cancel(null);
	}

	/**
	 * Returns false without doing anything if a cancel is already in progress. If the behavior
	 * throws, it falls back to cancelOnController and still returns true.
	 */
	public boolean cancel(ISPRCancelListener cancelStartedListener)
	{
		if (checkAndSetCancelling())
		{
			return false;
		}
		if (cancelStartedListener != null)
		{
			// Call listener immediately, but depending on the behavior the real cancel may be executed later.
			cancelStartedListener.onCancelStarted();
		}

		try
		{
			_cancelBehavior.executeCancel(this);
		}
		catch (RuntimeException e)
		{
			LOG.error("Error executing cancel behavior for SPR {}; will try to cancel SPR hard", _spr, e);
			cancelOnController();
		}
		return true;
	}

	/**
	 * Finishes locally when told not to contact the controller, or when no request was sent (no
	 * executor, or already finished). Only onFinished and CommandFinished listeners run then;
	 * _state and the latches are left unchanged.
	 */
	public void cancelOnExit(boolean sendToController)
	{
		if (checkAndSetCancelling())
		{
			return;
		}
		_isApplicationExit.set(true);
		if (!sendToController || !cancelOnControllerInternal())
		{
			_spr.onFinished();
			callStateListeners(SPRState.CommandFinished);
		}
	}

	/**
	 * Sets _canceling directly rather than claiming it, so it also works while cancel is running a
	 * behavior. An SPR still in CommandCreated and not being sent is finished locally; otherwise
	 * the controller is asked to cancel it.
	 */
	public void cancelOnController()
	{
		_canceling.set(true);
		synchronized (_stateLock)
		{
			if (_state == SPRState.CommandCreated && !_sending)
			{
				LOG.debug("Canceling spr in created state: {}. Sending= {}", this, _sending);
				_canceled.set(true);
				LOG.debug("Set '_canceled', SPR '{}'", _stringId);
				setState(SPRState.CommandFinished, StopConditionType.STOPCONDITIONID_CANCEL);
			}
			else
			{
				cancelOnControllerInternal();
			}
		}
	}

	/**
	 * Reads the finished state under the lock but sends the request outside it; returns true only
	 * when a request was sent.
	 */
	private boolean cancelOnControllerInternal()
	{
		boolean isFinished;
		synchronized (_stateLock)
		{
			isFinished = _state.isFinished();
		}
		if (_executor != null && !isFinished)
		{
			LOG.debug("Canceling on controller {}", this);
			_executor.getConnection().cancelSPR(this);
			return true;
		}
		return false;
	}

	public ISPRCancelBehavior cancelBehavior()
	{
		return _cancelBehavior;
	}

	public void setCancelBehavior(ISPRCancelBehavior cancelBehavior)
	{
		if (cancelBehavior == null)
		{
			throw new IllegalArgumentException("cancelBehavior is null");
		}
		_cancelBehavior = cancelBehavior;
	}

	/**
	 * Returns false after logging if the finished latch does not open within the given time.
	 */
	public boolean cancelOnControllerAndWait(int time, TimeUnit unit)
	{
		cancelOnController();
		if (!waitForFinished(time, unit))
		{
			LOG.error("Timeout expired while waiting {} {}s for SPR {} to be finished. Current state: {}", time, unit,
					_spr, getState());
			return false;
		}
		return true;
	}

	public boolean isObserverSPR()
	{
		return _isObserverSPR;
	}

	/**
	 * Each call with true adds another "false" stop condition to the SPR.
	 */
	public void setObserverSPR(boolean isObserverSPR)
	{
		this._isObserverSPR = isObserverSPR;
		if (isObserverSPR)
		{
			_spr.addStopCondition("false");
		}
	}

	/**
	 * Parameter 1 carries the state id and parameter 3 the blob of return values.
	 */
	void setReturnValues(Message msg)
	{
		SPRState sprState = SPRState.fromId(msg.getParamInt(1));
		LOG.debug("SPR: {} in state {}, received SprState: {}", _spr, getState(), sprState);
		_spr.getReturnValues().onReturnValuesReceived(sprState, msg.getParamBlob(3));
	}

	@Override
	public String toString()
	{
		return "Runtime of SPR: " + _spr;
	}

	/**
	 * The message is kept only if Invalid passes updateFinished's rule: a state after Active, in a
	 * run not yet cleaned up.
	 */
	public void invalidateSPR(String errorMessage)
	{
		LOG.debug("Invalidating {}", this);
		cancelOnControllerInternal();
		this.setState(SPRState.Invalid, StopConditionType.STOPCONDITIONID_NONE, errorMessage);
	}

	public String getErrorMessage()
	{
		return _errorMessage.get();
	}

	/**
	 * Acts only with an executor and a state from Tuning onward that is not finished. Permits are
	 * drained before the request, so the wait needs a fresh reply or cleanup, and it blocks up to
	 * SPR_UPDATE_TIMEOUT_SECS.
	 */
	public void update()
	{
		if (_executor != null)
		{
			SPRState currentState = getState();
			if (!currentState.occursBefore(SPRState.Tuning) && !currentState.isFinished())
			{
				prepareForUpdate();
				_executor.getConnection().updateSPR(_spr);
				waitForUpdate();
			}
		}

	}

	public String getSPRIdString()
	{
		return _stringId;
	}

	public SPR getStackRepresentative()
	{
		return _stackRepresentative;
	}

	public void setStackRepresentative(SPR stackRepresentative)
	{
		this._stackRepresentative = stackRepresentative;
	}

	/**
	 * Skips sending if a cancel is pending or done while the SPR is still in CommandCreated or in
	 * a final state. _sending is set under the lock, but the send happens outside it.
	 */
	void send()
	{
		if (_executor == null)
		{
			return;
		}
		synchronized (_stateLock)
		{
			if ((_canceling.get() || _canceled.get())
					&& (_state == SPRState.CommandCreated || _state.isFinalState()))
			{
				return;
			}
			_sending = true;
		}
		_executor.getConnection().sendSPR(_spr);
	}

	/**
	 * Parameter 0 is the error id. With zero and more than three parameters, the return values are
	 * delivered; a non-zero id is only logged. Either way one update permit is released.
	 */
	public void handleReturnStateMessage(Message retMsg)
	{
		int errorId = retMsg.getParamInt(0);
		if (errorId == 0)
		{
			if (retMsg.getParamCount() > 3)
			{
				setReturnValues(retMsg);
			}
		}
		else
		{
			LOG.warn("Got error {} for SPR {} after update call --> Ignore", String.valueOf(errorId),
					SPRUtilities.sprIdToString(retMsg.getId(), "."));
		}
		updateFinished();
	}

	/**
	 * True when the SPR carries a StopEvaluatorModule.
	 */
	public boolean hasStopEvaluator()
	{
		return getSPR().hasModule(StopEvaluatorModule.class);
	}
}
