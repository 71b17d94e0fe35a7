/*
 * Executes command containers for one device on a Sunrise controller by turning each container
 * into SPRs, registering every SPR runtime under a fresh ID, sending them and waiting until the
 * controller confirms the transfer. SPR runtimes report their state changes back through the
 * ISunriseCommandExecutor callbacks, which remove finished SPRs, keep the motion-ID lookup current
 * and store joint recovery positions in motion containers. Pausing takes two calls: startPause
 * holds back new executions and waits for motions to stop, then cancelSPRSInPausedState cancels
 * motion SPRs, parks resumable ones and fires a listener once all parked SPRs have settled. Parked
 * SPRs are later resent under new IDs or cancelled, and Stop0 and Stop1 events during a pause are
 * recorded so their SPRs can be parked too. Map and pause state is shared across threads and
 * guarded by one lock object.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.util.Pair;
import com.quatelor.common.concurrent.CountDownBarrier;
import com.quatelor.roboticsAPI.RoboticsAPIDefaults;
import com.quatelor.roboticsAPI.commandModel.IControllerCommand;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ActiveDevice;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseStopCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.IPipeWithControlMode;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.StopEvaluatorModule;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.executionModel.ExecutionMode;
import com.quatelor.roboticsAPI.executionModel.ExecutionState;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances get the connection and the SPR listener worker from the execution service passed in;
 * once dispose has started, executeContainer and SPR registration throw IllegalStateException.
 */
class DeviceExecutor implements ISunriseCommandExecutor
{
    /**
     * Pairs an SPR runtime with the execution container it was generated from; used as is for the
     * single SPR whose recovery information is still outstanding.
     */
    static class SPRData
    {
        private final SPRRuntime _runtime;
        private final SunriseExecutionContainer _execContainer;

        private SPRData(SPRRuntime runtime, SunriseExecutionContainer execContainer)
        {
            _runtime = runtime;
            _execContainer = execContainer;
        }

        SunriseExecutionContainer getExecutionContainer()
        {
            return _execContainer;
        }

        SPRRuntime getSPRRuntime()
        {
            return _runtime;
        }
    }

    /**
     * Records the SPR ended by a Stop0 or Stop1. The flag is true when handleErrorMessageInPausing
     * recorded it for a Stop0 and false when saveStoppedSPR recorded it for a Stop1; only a true
     * flag moves that SPR's removal from removeFinishedSPRRuntime to the Stopping transition.
     */
    private static final class ErrorSPRData extends SPRData
    {
        private final boolean _delayHandlingForUpToDateReturnValues;

        private ErrorSPRData(SPRRuntime runtime, SunriseExecutionContainer execContainer,
                boolean delayHandlingForUpToDateReturnValues)
        {
            super(runtime, execContainer);
            _delayHandlingForUpToDateReturnValues = delayHandlingForUpToDateReturnValues;
        }

        private boolean isDelayedHandlingNecessary()
        {
            return _delayHandlingForUpToDateReturnValues;
        }
    }

    /**
     * Registered on the StopEvaluatorModule of each motion SPR in reinitializeSprRuntime and
     * detached when the SPR leaves the running map, so each motion stop refreshes the recovery
     * position stored in that SPR's container.
     */
    private final class UpdateRecoveryInfoOnMotionStoppedListener implements
        StopEvaluatorModule.IMotionStoppedListener
    {

        @Override
        public void onMotionStopped(final SPRRuntime sprRuntime)
        {
            SunriseExecutionContainer seContainer = null;
            // Looks the container up by SPR ID; the listener is detached in the same steps that
            // drop the running-map entry, so the SPR is expected to be listed here.
            seContainer = _runningSPRs.get(sprRuntime.getId()).getB();

            if (!(seContainer instanceof SunriseMotionExecutionContainer))
            {
                throw new IllegalStateException(
                        "Unexpected: SunriseExecutionContainer should be an SunriseMotionExecutionContainer.");
            }

            final SunriseMotionExecutionContainer sunriseMotionExecCont = (SunriseMotionExecutionContainer) seContainer;
            final StopEvaluatorModule stopEvaluator = getStopEvaluator(sprRuntime);

            LOG.debug("Motion of SPR {} stopped => update recovery information in {} ({}).", new Object[] {
                sprRuntime.getSPRIdString(), sunriseMotionExecCont.toString(), DeviceExecutor.this });

            IMotionControlMode mode = getControlMode(sprRuntime);
            // Only a non-null recoverable control mode stores the commanded joint position
            // captured with the stop event; a missing mode stores null here, whereas
            // recoverableSPR treats a missing mode as recoverable.
            if (mode != null && mode.isRecoverable())
            {
                storeRecoveryPositionInContainerIfNecessary(sprRuntime, sunriseMotionExecCont, mode,
                        stopEvaluator.getAxisQCmdFromMotionStopEvent());
            }
            else
            {
                sunriseMotionExecCont.setNullRecoveryPosAndControlMode(sprRuntime);
            }
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(DeviceExecutor.class);
    private static final Logger SPR_LOG = LoggerFactory
            .getLogger(DeviceExecutor.class.getCanonicalName() + ".spr");
    /**
     * Seconds to wait for each SPR's transfer confirmation in ensureThatSunriseAccepted, read from
     * the optional defaults with 3 as fallback.
     */
    private static final int SPR_STARTED_TIMEOUT_SECS = (Integer) RoboticsAPIDefaults.getOptionalParameter(
            "SPR_STARTED_TIMEOUT_SECS", 3);

    /**
     * Running SPRs keyed by their connection-assigned ID; the insertion order is kept so
     * createReversedSPRList yields newest first and startPause can scan oldest first.
     */
    private final Map<Long, Pair<SPRRuntime, SunriseExecutionContainer>> _runningSPRs = Collections
            .synchronizedMap(new LinkedHashMap<Long, Pair<SPRRuntime, SunriseExecutionContainer>>());
    private final UpdateRecoveryInfoOnMotionStoppedListener _updateRecoveryInfoListener = new UpdateRecoveryInfoOnMotionStoppedListener();
    /**
     * Maps a motion ID to the ID of the SPR currently executing it; reinitializing an SPR for the
     * same motion overwrites the entry with the new SPR ID.
     */
    private final Map<Long, Long> _motionSPRIds = Collections.synchronizedMap(new HashMap<Long, Long>());
    /**
     * Guards the pause list, the error and incomplete-recovery records and the multi-step updates
     * of the running and motion maps; Java monitors are reentrant, so helpers may lock it again.
     */
    private final Object _mapLock = new Object();

    /*
     * Thread safety for the following members must be ensured by locking on _mapLock.
     */
    private final Map<Long, Pair<SPRRuntime, SunriseExecutionContainer>> _pauseSPRs = Collections
            .synchronizedMap(new LinkedHashMap<Long, Pair<SPRRuntime, SunriseExecutionContainer>>());
    /**
     * True from the end of cancelSPRSInPausedState until the list is cleared or the pause listener
     * has fired; while false, updatePausedSPRList changes nothing and reports no finished pause.
     */
    private final AtomicBoolean _pauseListActiveForChanges = new AtomicBoolean(false);
    /**
     * Holds the one SPR ended by Stop0 or Stop1 until saveStoppedSPRInPauseList, resendPausedSprs
     * or cancelPausedSprs clears it; while set, stop0OrStop1Executed returns true.
     */
    private ErrorSPRData _errorSPRData = null;
    /**
     * A single slot: if several SPRs qualify during one cancel, the last one stored wins, and the
     * pause cannot finish until that SPR's container has finished.
     */
    private SPRData _incompleteRecoveryInfoSPR = null;

    /**
     * Callback for the current pause, invoked once by fireCancelExecutedForPauseEvent and then
     * reset to null.
     */
    private IAsyncCallbackListener _canceledListener;
    private final Object _cancelListenerLock = new Object();
    private final SunriseExecutionService _executionService;
    private final SunriseConnection _connection;
    private final Device _device;
    private final ExecutorService _sprListenerWorker;
    private final String _deviceName;
    /**
     * Set once by dispose; executeContainer and reinitializeSprRuntime throw once it is set.
     */
    private final AtomicBoolean _isBeingDisposed = new AtomicBoolean(false);

    /**
     * Counted up by blockExecution(true) and down by blockExecution(false); executeContainer waits
     * on its reset token, and dispose counts it down until it is no longer set so that waiting
     * threads are released.
     */
    private final CountDownBarrier _executionBarrier = new CountDownBarrier();

    private DeviceMappingSnapshot _deviceMappingSnapshot = new DeviceMappingSnapshot();

    /**
     * Set by onPausingStop0 on the listener worker and cleared on every call of
     * fireCancelExecutedForPauseEvent; handleErrorMessageInPausing does nothing while it is false.
     */
    private boolean _hasPausingStop0Occurred = false;

    DeviceExecutor(Device device, SunriseExecutionService sunriseExecutionService)
    {
        _device = device;
        _executionService = sunriseExecutionService;
        // A null device yields an empty name, which only shows up in toString.
        _deviceName = _device != null ? _device.getName() : "";
        _sprListenerWorker = sunriseExecutionService.getSprListenerWorker();
        // Cached for creating SPR IDs in reinitializeSprRuntime; getConnection asks the service on
        // each call instead.
        _connection = _executionService.getConnection();
    }

    @Override
    public void beforePossibleStateChange(SPRRuntime sprRuntime, SPRState currentState, SPRState newState)
    {

        // Only the transition to Stopping is handled, and only for the Stop0 SPR whose removal
        // removeFinishedSPRRuntime skipped because of the delay flag.
        if (newState == SPRState.Stopping)
        {
            boolean pausedFinished = false;
            synchronized (_mapLock)
            {
                if (delayedHandlingNecessary(sprRuntime))
                {
                    LOG.debug(
                            "Delayed removal of SPR {} (delay necessary for up to date ReturnValues; {}).",
                            sprRuntime.getSPRIdString(), this);
                    updateRunningSPRList(sprRuntime);
                    pausedFinished = updatePausedSPRList(sprRuntime);
                }
            }
            // The pause event fires after the lock is released, so the listener callback runs
            // without _mapLock held.
            if (pausedFinished)
            {
                fireCancelExecutedForPauseEvent();
            }
        }
    }

    @Override
    public void removeFinishedSPRRuntime(SPRRuntime sprRuntime)
    {
        // A runtime without an ID was never registered by reinitializeSprRuntime, so no map entry
        // can exist for it.
        if (sprRuntime.getId() == 0)
        {
            LOG.warn(
                    "The SPR does not have an ID yet - it can't be in the SPR map - nothing to remove ({}).",
                    this);
            return;
        }

        LOG.debug("'removeFinishedSPRRuntime' called for SPR {} ({}).", sprRuntime.getSPRIdString(),
                this);
        boolean pausedFinished = false;
        synchronized (_mapLock)
        {
            // Skipped for the Stop0 SPR flagged for delayed handling; beforePossibleStateChange
            // removes that one when it enters Stopping.
            if (!delayedHandlingNecessary(sprRuntime))
            {
                updateRunningSPRList(sprRuntime);
                pausedFinished = updatePausedSPRList(sprRuntime);
            }
        }
        if (pausedFinished)
        {
            fireCancelExecutedForPauseEvent();
        }
    }

    @Override
    public void sprStateChangeToMaintaining(SPRRuntime sprRuntime)
    {
        // Without a pausable controller all pause bookkeeping is skipped, including the recovery
        // handling for non-recoverable SPRs below.
        if (!_executionService.getController().isPausable())
        {
            LOG.debug("SPR {}: controller not pausable ({}).", sprRuntime.getSPRIdString(), this);
            return;
        }
        boolean pauseFinished = false;
        // Only inspects the runtime's fired stop condition, so it is evaluated before taking the
        // lock.
        boolean stoppedByStop1 = wasSPRStoppedByStop1(sprRuntime);

        synchronized (_mapLock)
        {
            if (stoppedByStop1)
            {
                LOG.debug("SPR: {} stopped by Stop1 ({}).", sprRuntime.getSPRIdString(), this);
                // A Stop1 SPR reaches Maintaining without being cancelled for the pause; it is
                // recorded as error data so saveStoppedSPRInPauseList can park it later.
                saveStoppedSPR(sprRuntime);
            }
            // A non-recoverable motion gets a null recovery position now and frees the
            // incomplete-recovery slot, so the pause does not wait for its container.
            handleRecoveryInfoForNotRecoverableSPR(sprRuntime);

            // Maintaining counts as settled in isSPRFinishedWithPause, so this state change can
            // complete a pause.
            pauseFinished = updatePausedSPRList(sprRuntime);
        }

        if (pauseFinished)
        {
            fireCancelExecutedForPauseEvent();
        }
    }

    /**
     * Unblocks each parked container before emptying the list; unlike clearPausedSPRList it leaves
     * _incompleteRecoveryInfoSPR as it is.
     */
    void clearPausedSPRListAndUnblockContainer()
    {
        // SPR state changes for SPRs in _pauseSPRs does not lead to a change of the SPR map
        synchronized (_mapLock)
        {
            // Deactivated so that SPR callbacks arriving after this call leave the emptied list
            // alone and report no finished pause.
            _pauseListActiveForChanges.set(false);
            LOG.debug("Set '_pauseListActiveForChanges' to '{}' ({}).",
                    _pauseListActiveForChanges.get(), this);
            for (Pair<SPRRuntime, SunriseExecutionContainer> element : _pauseSPRs.values())
            {
                SunriseExecutionContainer exeContainer = element.getB();
                exeContainer.unblockStateChange();
                LOG.debug("Unblocked state change of {} (current state: {}, SPR {}, {}).",
                        new Object[] { exeContainer.toString(), exeContainer.getState(),
                            element.getA().getSPRIdString(), this });
            }
            _pauseSPRs.clear();
            LOG.debug("List '_pauseSPRs' cleared ({}).", this);
        }
        return;
    }

    /**
     * Empties and deactivates the pause list and drops the incomplete-recovery slot without
     * unblocking any container; resendSPRs unblocks each container itself before resending.
     */
    private void clearPausedSPRList()
    {
        synchronized (_mapLock)
        {
            _pauseListActiveForChanges.set(false);
            LOG.debug("Set '_pauseListActiveForChanges' to '{}' ({}).",
                    _pauseListActiveForChanges.get(), this);
            _pauseSPRs.clear();
            LOG.debug("List '_pauseSPRs' cleared ({}).", this);
            if (_incompleteRecoveryInfoSPR != null)
            {
                _incompleteRecoveryInfoSPR = null;
                LOG.debug("Set '_incompleteRecoveryInfoSPR' to 'null' ({}).", this);
            }
        }
    }

    @Override
    public ExecutorService getSprListenerWorker()
    {
        return _sprListenerWorker;
    }

    @Override
    public SunriseConnection getConnection()
    {
        return _executionService.getConnection();
    }

    @Override
    public ExecutionMode getExecutionMode()
    {
        return _executionService.getExecutionMode();
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "-" + Integer.toHexString(hashCode()) + " for device: "
                + _deviceName;
    }

    public DeviceMappingSnapshot getDeviceMappingSnapshot()
    {
        return _deviceMappingSnapshot;
    }

    Device getDevice()
    {
        return _device;
    }

    void dispose(boolean isConnected)
    {
        // compareAndSet lets only the first caller dispose; later and concurrent calls return at
        // once.
        if (!_isBeingDisposed.compareAndSet(false, true))
        {
            return;
        }

        LOG.debug("Dispose {}.", this);
        // Counting the barrier down until it is no longer set releases threads waiting in
        // executeContainer, which then fail in throwIfDisposed because the flag is already set.
        while (_executionBarrier.isSet())
        {
            _executionBarrier.countDown();
        }

        // Newest SPRs are cancelled and awaited first.
        List<Pair<SPRRuntime, SunriseExecutionContainer>> reversedList = createReversedSPRList(_runningSPRs);

        /*
         * cancel all running sprs
         */
        for (Pair<SPRRuntime, SunriseExecutionContainer> sprRuntimePlusSeContainer : reversedList)
        {
            // isConnected is handed on to each runtime's cancelOnExit.
            sprRuntimePlusSeContainer.getA().cancelOnExit(isConnected);
        }
        /*
         * Abandon all paused SPRs
         */
        clearPausedSPRList();

        /*
         * Wait until all sprs and executions container are finished
         */
        for (Pair<SPRRuntime, SunriseExecutionContainer> sprRuntimePlusSeContainer : reversedList)
        {
            // Each SPR gets up to one second and the result is ignored, so three unfinished SPRs
            // can delay dispose by about three seconds.
            sprRuntimePlusSeContainer.getA().waitForFinished(1000, TimeUnit.MILLISECONDS);
        }
    }

    private void throwIfDisposed()
    {
        if (_isBeingDisposed.get())
        {
            throw new IllegalStateException("DeviceExecutor already disposed!");
        }
    }

    void executeContainer(SunriseExecutionContainer container)
    {
        LOG.debug("Execute container (container: {}, {}).", container, this);
        // New containers wait here while blockExecution has raised the barrier, and disposal is
        // checked only after the wait because dispose releases waiting threads.
        _executionBarrier.getResetToken().await();

        throwIfDisposed();
        executeContainerInternal(container, false);
    }

    void reexecuteContainer(SunriseExecutionContainer container)
    {
        LOG.debug("Reexecute container (container: {}, {}).", container, this);
        // Skips the barrier wait and the disposal check, and with resend set the container is not
        // reported to the execution service again and the transfer is always awaited.
        executeContainerInternal(container, true);
    }

    void resendPausedSprs()
    {
        LOG.debug("Resend paused SPRs commanded ({}).", this);

        List<Pair<SPR, SunriseExecutionContainer>> sprsToResend = new ArrayList<Pair<SPR, SunriseExecutionContainer>>();

        // Reading, detaching and clearing the parked SPRs happen under one lock so no state
        // callback sees a half-updated pause list.
        synchronized (_mapLock)
        {
            if (_pauseSPRs.isEmpty())
            {
                LOG.debug("No paused SPRs to resend ({}).", this);
                return;
            }

            // Newest parked SPR first; resendSPRs keeps this order.
            List<Pair<SPRRuntime, SunriseExecutionContainer>> reverseList = createReversedSPRList(_pauseSPRs);
            for (Pair<SPRRuntime, SunriseExecutionContainer> pair : reverseList)
            {
                SPRRuntime sprRuntime = pair.getA();
                long sprID = sprRuntime.getId();
                // An SPR still listed as running loses its stop listener and its entry, because
                // reinitializeSprRuntime registers it again under a new ID; its motion entry is
                // overwritten at that point.
                if (_runningSPRs.containsKey(sprID))
                {
                    // the SPR can still be in the running SPR map
                    if (sprRuntime.hasStopEvaluator())
                    {
                        StopEvaluatorModule stopEvaluator = getStopEvaluator(sprRuntime);
                        stopEvaluator.removeMotionStoppedListener(_updateRecoveryInfoListener);
                    }
                    _runningSPRs.remove(sprID);
                    LOG.debug("SPR {} removed from list '_runningSPRs' because SPR was still in list ({}).",
                            sprRuntime.getSPRIdString(), this);
                }
                LOG.debug("Add SPR {} to list 'sprsToResend' ({}).", sprRuntime.getSPRIdString(), this);
                sprsToResend.add(new Pair<SPR, SunriseExecutionContainer>(sprRuntime.getSPR(), pair.getB()));
            }

            // Pause list, incomplete-recovery slot and error record are reset before sending, so
            // callbacks from the resent SPRs find no pause in progress.
            clearPausedSPRList();
            _errorSPRData = null;
            LOG.debug("Reset member '_errorSPRData' to 'null' ({}).", this);
        }

        // Sending happens outside the lock, and all SPRs are sent before the first acceptance
        // wait.
        resendSPRs(sprsToResend);

        for (Pair<SPR, SunriseExecutionContainer> pair : sprsToResend)
        {
            // Resent SPRs are always awaited, even while the execution service is paused, unlike a
            // first execution in generateInitAndSendSPRs.
            ensureThatSunriseAccepted(pair.getA());
        }

        LOG.debug("Resend of paused SPRs finished ({}).", this);
    }

    /**
     * Returns null for unknown IDs, including SPRs already removed after finishing.
     */
    SPRRuntime getSPRRuntime(long sprId)
    {
        Pair<SPRRuntime, SunriseExecutionContainer> pair = _runningSPRs.get(sprId);
        if (pair != null)
        {
            return pair.getA();
        }
        else
        {
            LOG.trace("Requested SPRRuntime with ID: '{}' not found in 'runningSPRs' Map ({}).",
                    sprId, this);
            return null;
        }
    }

    /**
     * The parked SPRs are copied and the pause state reset under the lock, and cancel is called
     * outside it, so any state callback during cancel finds the pause list inactive.
     */
    void cancelPausedSprs()
    {
        List<Pair<SPRRuntime, SunriseExecutionContainer>> toCancel;
        synchronized (_mapLock)
        {
            toCancel = new ArrayList<Pair<SPRRuntime, SunriseExecutionContainer>>(_pauseSPRs.values());
            clearPausedSPRList();
            _errorSPRData = null;
            LOG.debug("Reset member '_errorSPRData' to 'null' ({}).", this);
        }

        for (Pair<SPRRuntime, SunriseExecutionContainer> pair : toCancel)
        {
            SPRRuntime sprRuntime = pair.getA();
            sprRuntime.cancel();
        }
    }

    /**
     * Cancels all SPRs on this device that are currently running.
     *
     * @param cancelObservers
     *            If <code>true</code>, observer SPRs (e. g. torque observer or force sensor observer)
     *            will also be cancelled. If <code>false</code>, observer SPRs will not be cancelled.
     *            They will continue running.
     */
    void cancelAllDeviceSprs(boolean cancelObservers)
    {
        // Snapshot taken under _mapLock; SPRs removed during the loop are still cancelled from the
        // copy and SPRs started later are not.
        List<Pair<SPRRuntime, SunriseExecutionContainer>> reversedList = createReversedSPRList(_runningSPRs);
        LOG.debug("Canceling all SPRs on: '{}' (cancelObservers = {}).", this, cancelObservers);

        for (Pair<SPRRuntime, SunriseExecutionContainer> sprRuntimePlusSeContainer : reversedList)
        {

            SPRRuntime sprRuntime = sprRuntimePlusSeContainer.getA();
            // Observer SPRs are recognized by their runtime flag and keep running unless
            // cancelObservers is true.
            if (!cancelObservers && sprRuntime.getSPR().getRuntime().isObserverSPR())
            {
                continue;
            }
            sprRuntime.cancel();
        }
    }

    /**
     * Each true counts the barrier up and each false counts it down, so nested blocks need as many
     * unblocks before executeContainer proceeds again.
     */
    void blockExecution(boolean block)
    {
        if (block)
        {
            LOG.debug("Blocking execution for '{}'.", this);
            _executionBarrier.countUp();
        }
        else
        {
            LOG.debug("Unblocking execution for '{}'.", this);
            _executionBarrier.countDown();
        }
    }

    SPRRuntime getSPRRuntimeByMotionId(long motionId)
    {
        // Two-step lookup: motion ID to SPR ID, then SPR ID to runtime; null results if either map
        // lacks the entry.
        if (_motionSPRIds.containsKey(motionId))
        {
            return getSPRRuntime(_motionSPRIds.get(motionId));
        }

        LOG.trace(
                "Requested SPRRuntime for motion ID: '{}' not found in list 'runningSPRs' ({}).",
                motionId, this);
        return null;
    }

    protected void startPause(final IAsyncCallbackListener listener)
    {
        // New containers are held back before the running SPRs are inspected, so none starts while
        // the pause is being set up.
        blockExecution(true);

        boolean existsASPRWhichCommandsThePipe = false;
        List<SPRRuntime> runtimes = new ArrayList<SPRRuntime>();
        synchronized (_mapLock)
        {
            // Scans running SPRs oldest first and stops at the first CommandFinished SPR or the
            // first without stop evaluator. Example: A with stop evaluator in Maintaining, then B
            // without one, then C with one: only A is collected and the flag is set, since the
            // range includes Maintaining; C is never looked at.
            for (Pair<SPRRuntime, SunriseExecutionContainer> pair : _runningSPRs.values())
            {
                SPRRuntime sprRuntime = pair.getA();
                SPRState sprState = sprRuntime.getState();
                if (sprState == SPRState.CommandFinished)
                {
                    break;
                }

                if (sprRuntime.hasStopEvaluator())
                {
                    runtimes.add(sprRuntime);
                    if (sprState.isEqualOrAfter(SPRState.PreActive)
                            && sprState.isEqualOrBefore(SPRState.Maintaining))
                    {
                        existsASPRWhichCommandsThePipe = true;
                    }
                }
                else
                {
                    break;
                }
            }
        }

        // The caller waits for a motion-stopped event only if some collected SPR is between
        // PreActive and Maintaining; otherwise the listener is called at once on this thread.
        if (!runtimes.isEmpty() && existsASPRWhichCommandsThePipe)
        {
            // The wrapper takes the caller's listener and is registered on every collected
            // runtime.
            MotionStopEventListener motionStopListener = new MotionStopEventListener(listener);
            for (SPRRuntime runtime : runtimes)
            {
                motionStopListener.registerToRuntime(runtime);
            }
            LOG.debug(
                    "All necessary MotionStopped listener registered => wait for MotionStopped event... ({})",
                    this);
        }
        else
        {
            LOG.debug(
                    "No MotionStopped listener registered <=> No need to wait for any MotionStopped event ({}).",
                    this);
            listener.onAsyncCallback();
        }
    }

    /**
     * Stores incomplete motion SPRs and cancels all running (control SPRs).
     *
     * @param canceledListener
     *            IAsyncCallbackListener
     */
    protected void cancelSPRSInPausedState(IAsyncCallbackListener canceledListener)
    {
        LOG.debug("Cancel for pause commanded ({}).", this);
        boolean cancelForPauseFinished = false;
        // Starts from an empty, inactive pause list so SPRs left over from an earlier pause are
        // not resumed.
        clearPausedSPRList();

        // Set before the lock, so a pause finishing in this call or in a later state callback can
        // fire it.
        setCancelListenerForPause(canceledListener);

        synchronized (_mapLock)
        {
            // Runs even with no running SPRs when a Stop0 or Stop1 SPR is recorded, so that SPR
            // can still be parked.
            if (!_runningSPRs.isEmpty() || stop0OrStop1Executed())
            {
                List<Pair<SPRRuntime, SunriseExecutionContainer>> reverseList = createReversedSPRList(_runningSPRs);
                for (Pair<SPRRuntime, SunriseExecutionContainer> pair : reverseList)
                {
                    final SPRRuntime sprRuntime = pair.getA();
                    final SunriseExecutionContainer seContainer = pair.getB();

                    // SPRs of containers that are not motion containers are neither cancelled nor
                    // parked here.
                    if (!(seContainer instanceof SunriseMotionExecutionContainer))
                    {
                        LOG.debug("Execution container not of type '{}' => ignore SPR {}"
                                + " ({}).", new Object[] {
                                    SunriseMotionExecutionContainer.class.getSimpleName(),
                                    sprRuntime.getSPRIdString(), this });
                        continue;
                    }

                    // canResumeAfterPause decides both whether a Stop1 SPR is parked and which
                    // state limit applies below.
                    boolean canResumeSPR = seContainer.canResumeAfterPause();
                    boolean doResumeSPR = false;
                    // A Stop1 SPR is already stopped, so it is not cancelled again; it is parked
                    // only if its container can resume.
                    if (wasSPRStoppedByStop1(sprRuntime))
                    {
                        doResumeSPR = canResumeSPR;
                    }
                    else
                    {
                        // A resumable container allows SPRs up to Active, others only up to
                        // WaitingForDrives; an SPR past the limit is still cancelled, but without
                        // blocking its container and without being parked.
                        boolean hasToBeResumed = sprRuntime.getState().isEqualOrBefore(
                                canResumeSPR ? SPRState.Active : SPRState.WaitingForDrives);
                        // block the state changes of the execution container only if the SPR has
                        // to be resumed after the pause
                        boolean sprCancelledByPause = cancelSPRAndBlockStateChanges(sprRuntime,
                                seContainer, hasToBeResumed);
                        // An SPR is parked only if cancel reports that it took effect.
                        doResumeSPR = sprCancelledByPause && hasToBeResumed;
                    }
                    if (doResumeSPR)
                    {
                        LOG.debug("Cancel for SPR {} commanded ({}).", sprRuntime.getSPRIdString(),
                                this);
                        _pauseSPRs.put(sprRuntime.getId(), pair);
                        LOG.debug("SPR {} added to list '_pauseSPRs' ({}).",
                                sprRuntime.getSPRIdString(), this);
                    }
                    // Checked for every motion SPR, parked or not; a recoverable SPR in
                    // Maintaining without stop evaluator makes the pause wait for its container.
                    saveIncompleteRecoveryInfoSPR(sprRuntime, seContainer);
                }

                // Adds the recorded Stop0 or Stop1 SPR after the loop and clears the record.
                saveStoppedSPRInPauseList();

                // If the pause is already complete the event fires below; otherwise
                // updatePausedSPRList reports completion from later state callbacks once the list
                // is active.
                cancelForPauseFinished = isPauseFinished();

                _pauseListActiveForChanges.set(true);
                LOG.debug("Set '_pauseListActiveForChanges' to '{}' ({}).",
                        _pauseListActiveForChanges.get(), this);
            }
            else
            {
                LOG.debug("No SPR's to cancel for pause ({}).", this);
                // With nothing to cancel the pause is complete at once.
                cancelForPauseFinished = true;
            }
        }

        if (cancelForPauseFinished)
        {
            fireCancelExecutedForPauseEvent();
        }
    }

    /**
     * Overwrites any SPR stored earlier in the same cancel pass.
     */
    private void saveIncompleteRecoveryInfoSPR(final SPRRuntime sprRuntime,
            final SunriseExecutionContainer seContainer)
    {
        if (isSPRWithIncompleteRecoveryInfo(sprRuntime))
        {
            _incompleteRecoveryInfoSPR = new SPRData(sprRuntime, seContainer);
            LOG.debug("Stored SPR {} in member '_incompleteRecoveryInfoSPR' ({}).",
                    sprRuntime.getSPRIdString(), this);
        }
    }

    /**
     * Cancels the SPR and, only when blocking is requested, passes a listener that blocks the
     * container's state changes as the cancel starts; otherwise a null listener is passed. The
     * result of cancel decides parking in cancelSPRSInPausedState.
     */
    private static boolean cancelSPRAndBlockStateChanges(final SPRRuntime sprRuntime,
            final SunriseExecutionContainer seContainer, boolean blockStateChanges)
    {
        SPRRuntime.ISPRCancelListener cancelListener = null;
        if (blockStateChanges)
        {
            cancelListener = new SPRRuntime.ISPRCancelListener()
            {
                @Override
                public void onCancelStarted()
                {
                    LOG.debug("Block state change of {} (state = '{}') of SPR {} because of cancel.",
                            new Object[] { seContainer.toString(), seContainer.getState(),
                                sprRuntime.getSPRIdString() });
                    seContainer.blockStateChange();
                }
            };
        }

        boolean sprCancelledByPause = sprRuntime.cancel(cancelListener);
        return sprCancelledByPause;
    }

    protected void handleErrorMessageInPausing(SPRRuntime sprRuntime)
    {
        LOG.debug("Error message for SPR {} during pause ({}).", sprRuntime.getSPRIdString(), this);
        // Only acts after onPausingStop0 has set the flag; other error messages during a pause end
        // here.
        if (!_hasPausingStop0Occurred)
        {
            return;
        }
        LOG.debug("SPR {} goes to INVALID during pause because of 'Stop0' ({}).",
                sprRuntime.getSPRIdString(), this);
        synchronized (_mapLock)
        {
            // A second Stop0 SPR in one pause, or a Stop1 record still present, is rejected with
            // an exception.
            if (_errorSPRData != null)
            {
                throw new IllegalStateException(
                        "Unexpected: There should only be one SPR which can be invalidated by an Stop0 ("
                                + this.toString() + ").");
            }

            // True makes this SPR's removal happen in beforePossibleStateChange at the Stopping
            // transition; see delayedHandlingNecessary.
            boolean delayedSPRHandling = true;
            // The SPR is expected to be in the running map at this point.
            Pair<SPRRuntime, SunriseExecutionContainer> pair = _runningSPRs.get(sprRuntime.getId());
            _errorSPRData = new ErrorSPRData(pair.getA(), pair.getB(), delayedSPRHandling);
            LOG.debug("Stored SPR {} in member '_errorSPRData' (Reason: Stop0, {}).",
                    sprRuntime.getSPRIdString(), this);
        }
        LOG.debug("SPR {} in state '{}' goes to INVALID during pause because of 'Stop0' => Set SPR "
                + "on RAPI-site manually to state '{}' ({}).", new Object[] {
                    sprRuntime.getSPRIdString(), sprRuntime.getState().toString(),
                    SPRState.CommandFinished.toString(), this });
        SunriseExecutionContainer execContainer = _errorSPRData.getExecutionContainer();

        // Only resumable containers are blocked, matching saveStoppedSPRInPauseList, which parks
        // only those.
        if (execContainer.canResumeAfterPause())
        {
            LOG.debug("Block state change for {} of SPR {} in state '{}' ({}).", new Object[] {
                execContainer.toString(), sprRuntime.getSPRIdString(), execContainer.getState(),
                this });
            execContainer.blockStateChange();
        }
        // The runtime's state is forced to CommandFinished with the cancel stop condition after
        // the container has already been blocked.
        sprRuntime.setState(SPRState.CommandFinished, StopConditionType.STOPCONDITIONID_CANCEL);
    }

    private void generateInitAndSendSPRs(SunriseExecutionContainer container, boolean resend)
    {
        List<SPR> sprsToSend = container.generateSprList();

        initAndSendSprs(container, sprsToSend);

        // A first execution during a pause does not wait for the transfer confirmation; a resend
        // always waits.
        if (_executionService.isPaused() && !resend)
        {
            return;
        }
        ensureThatSunriseAccepted(sprsToSend);
    }

    private void initAndSendSprs(SunriseExecutionContainer container, List<SPR> sprsToSend)
    {
        // An empty list invalidates the container and sends nothing, without throwing.
        if (sprsToSend.isEmpty())
        {
            LOG.warn("SPR list is empty for {} ({}).", container, this);
            container.setState(ExecutionState.Invalid);
            return;
        }
        try
        {
            LOG.debug("Initializing SPRs of {} ({}).", container, this);
            // All SPRs are initialized and registered before the hooks run and before the first
            // one is sent, so hooks see their final IDs.
            initSPRs(container, sprsToSend);

            if (container instanceof SunriseMotionExecutionContainer)
            {
                LOG.debug("DeviceExecutor: Container with MotionID {} is being executed ({}).",
                        SPRUtilities.sprIdToString(((SunriseMotionExecutionContainer) container)
                                .getMotionID()), this);
            }
            callSPRHooks(container, sprsToSend);

            LOG.debug("Sending SPRs of {} ({}).", container, this);

            sendSPRs(sprsToSend);
        }
        catch (RuntimeException ex)
        {
            // Logged and rethrown; executeContainerInternal catches it and invalidates the
            // container.
            LOG.error("Exception while intializing or sending SPRs of: " + container, ex);
            throw ex;
        }
    }

    /**
     * Adds the additional parameters to each given SPR and reinitializes its runtime. An SPR
     * whose initialization fails is invalidated.
     */
    private void initSPRs(SunriseExecutionContainer container, List<SPR> sprs)
    {
        // Stops at the first failing SPR: it is invalidated and the exception rethrown, while SPRs
        // initialized before it stay in _runningSPRs.
        for (SPR spr : sprs)
        {
            try
            {
                ParameterConfiguration.Current.addAdditionalParameters(spr);
                reinitializeSprRuntime(container, spr.getRuntime());
            }
            catch (RuntimeException ex)
            {
                spr.getRuntime().invalidateSPR(
                        "Exception while initializing " + spr + ".  " + ex);
                throw ex;
            }
        }
    }

    /**
     * Sends in list order; on failure the failing SPR is invalidated, later ones are not sent, and
     * an IllegalStateException carries the cause.
     */
    private void sendSPRs(List<SPR> sprs)
    {
        for (SPR spr : sprs)
        {

            printSPR(spr);

            SPRRuntime sprBeingSent = spr.getRuntime();
            try
            {
                sprBeingSent.send();
            }
            catch (RuntimeException ex)
            {
                sprBeingSent.invalidateSPR("Exception while sending "
                        + sprBeingSent.getSPR() + ".  " + ex);
                throw new IllegalStateException("Exception while sending "
                        + sprBeingSent.getSPR(), ex);
            }

        }
    }

    /**
     * For each SPR the container is unblocked, a new ID is assigned and the SPR is sent; the
     * caller waits for acceptance afterwards.
     */
    private void resendSPRs(List<Pair<SPR, SunriseExecutionContainer>> sprsToResend)
    {
        for (Pair<SPR, SunriseExecutionContainer> pair : sprsToResend)
        {
            SPR spr = pair.getA();
            SunriseExecutionContainer seExecContainer = pair.getB();

            // unblock the state change of the container before the SPR is resent
            seExecContainer.unblockStateChange();
            LOG.debug("Unblocked state change of {} (current state: {}, SPR {}, {}).", new Object[] {
                seExecContainer.toString(), seExecContainer.getState(),
                spr.getRuntime().getSPRIdString(), this });

            reinitializeSprRuntime(seExecContainer, spr.getRuntime());
            LOG.debug("Resend SPR {} ({}).", spr.getRuntime().getSPRIdString(), this);
            resendSPR(spr);
            printSPR(spr);
        }
    }

    /**
     * Unlike sendSPRs, the original exception is rethrown unwrapped after invalidating the SPR,
     * and later SPRs in resendSPRs are not sent.
     */
    private void resendSPR(SPR spr)
    {

        try
        {
            spr.getRuntime().send();
        }
        catch (RuntimeException ex)
        {
            spr.getRuntime().invalidateSPR(
                    "Exception while resending " + spr + " to Sunrise controller. " + ex);
            throw ex;
        }
    }

    /**
     * assigns a new id to the runtime
     * stores the runtime in the running spr map
     * add motion id to _motionSPRIds (if it is a motion)
     * subscribe to stopEvaluatorModule to get informed when motion has stopped (to update
     * recovery information)
     *
     * @param container
     *            execution container to which the SPR belongs to
     * @param sprRuntime
     *            sprRuntime to reinitialize
     */
    private void reinitializeSprRuntime(SunriseExecutionContainer container, SPRRuntime sprRuntime)
    {
        LOG.trace("Initializing: SPR {} ({}).", sprRuntime.getSPRIdString(), this);
        // Each call takes a fresh ID, so a resent SPR is registered under a new key and its old
        // key no longer refers to it.
        long id = _connection.createNewSPRId();
        sprRuntime.initialize(this, id);
        synchronized (_mapLock)
        {
            // Throws once disposal has begun; the runtime is already initialized with its new ID
            // at that point but is not registered.
            throwIfDisposed();
            LOG.debug("Put SPR {} in list '_runningSPRs' ({}).", sprRuntime.getSPRIdString(), this);
            _runningSPRs.put(id, new Pair<SPRRuntime, SunriseExecutionContainer>(sprRuntime,
                    container));
            if (container instanceof SunriseMotionExecutionContainer)
            {
                // If a container yields several SPRs with the same motion ID, the last one
                // registered owns the entry.
                _motionSPRIds.put(((SunriseMotionExecutionContainer) container).getMotionID(), id);
                LOG.trace("SPR {}: put key {} and value {} to_motionSPRIds ({}).", new Object[] {
                    sprRuntime.getSPRIdString(),
                    ((SunriseMotionExecutionContainer) container).getMotionID(), id, this });
                if (sprRuntime.hasStopEvaluator())
                {
                    StopEvaluatorModule stopEvaluator = getStopEvaluator(sprRuntime);
                    // A motion already reported as stopped gets its recovery position stored at
                    // once instead of through the listener.
                    if (!stopEvaluator.getIsMotionStopped())
                    {
                        stopEvaluator.addMotionStoppedListener(_updateRecoveryInfoListener);
                    }
                    else
                    {
                        _updateRecoveryInfoListener.onMotionStopped(sprRuntime);
                    }
                }
            }
        }
        LOG.debug("Initialized: SPR {} ({}).", sprRuntime.getSPRIdString(), this);
    }

    private void printSPR(SPR spr)
    {
        // The execution service switches SPR printing to info level; otherwise SPR details go to
        // trace on the separate .spr logger.
        if (SunriseExecutionService.shouldPrintSPRs())
        {
            SPR_LOG.info("SunriseExecutionService: {}", spr.getSPRInfoString());
        }
        else
        {
            SPR_LOG.trace("SunriseExecutionService:  {}", spr.getSPRInfoString());
        }
    }

    /**
     * Waits on each SPR in turn, so unconfirmed SPRs add up: three of them with the default 3 s
     * can take up to 9 s. A timeout invalidates the SPR instead of throwing.
     */
    private void ensureThatSunriseAccepted(SPR... sprs)
    {
        for (SPR spr : sprs)
        {
            SPRRuntime runtime = spr.getRuntime();
            if (!runtime.waitForTransferred(SPR_STARTED_TIMEOUT_SECS, TimeUnit.SECONDS))
            {
                String errorMessage = "Sunrise did not respond to the SPR: " + spr
                        + " request within " + SPR_STARTED_TIMEOUT_SECS + " seconds.";
                runtime.invalidateSPR(errorMessage);
            }
        }
    }

    private void ensureThatSunriseAccepted(List<SPR> sprs)
    {
        ensureThatSunriseAccepted(sprs.toArray(new SPR[sprs.size()]));
    }

    /**
     * Every hook is called even if an earlier one throws; a null container passes a null command.
     */
    private void callSPRHooks(SunriseExecutionContainer container, List<SPR> sprs)
    {
        for (ISPRHook hook : _executionService.getHooks())
        {
            try
            {
                IControllerCommand command = container != null ? container.getCommand() : null;
                hook.onCommandMapped(_executionService.getController(), command, sprs);
            }
            catch (Exception ex)
            {
                // catch runtime exceptions by hooks, log, but proceed
                LOG.warn("SunriseExecutionService:  Error while calling hook: " + hook, ex);
            }
        }
    }

    /**
     * Copies the values under _mapLock and reverses the copy outside it; entries inserted with IDs
     * 5, 6, 7 come back as 7, 6, 5.
     */
    private List<Pair<SPRRuntime, SunriseExecutionContainer>> createReversedSPRList(
            Map<Long, Pair<SPRRuntime, SunriseExecutionContainer>> list)
    {
        List<Pair<SPRRuntime, SunriseExecutionContainer>> reversedList;
        synchronized (_mapLock)
        {
            reversedList = new ArrayList<Pair<SPRRuntime, SunriseExecutionContainer>>(
                    list.values());
        }
        Collections.reverse(reversedList);
        return reversedList;
    }

    /**
     * Stores the recovery joint position of the relevant primitive in the given execution container
     *
     * @param sprRuntime
     *            sprRuntime of the motion SPR
     * @param seContainer
     *            the execution container which has to update the recovery information
     * @param mode
     *            control mode with which the motion was moving
     * @param recoveryPos
     *            joint values of the recovery position
     */
    private void storeRecoveryPositionInContainerIfNecessary(SPRRuntime sprRuntime,
            SunriseMotionExecutionContainer seContainer, IMotionControlMode mode, double[] recoveryPos)
    {

        // Link the primitive contained in the spr being recovered to recovery information
        Primitive primitive = seContainer.findPrimitive(sprRuntime);

        // The container resolves the primitive belonging to this SPR, and the position array is
        // stored as a JointPosition together with the control mode.
        seContainer.setRecoveryPosAndControlMode(primitive, new JointPosition(recoveryPos), mode);
    }

    /**
     * A null listener resets the slot; the lock is reentrant, so fireCancelExecutedForPauseEvent
     * can call this while holding it.
     */
    private void setCancelListenerForPause(IAsyncCallbackListener listener)
    {
        synchronized (_cancelListenerLock)
        {
            _canceledListener = listener;
            if (_canceledListener != null)
            {
                LOG.trace("Pause cancel listener set ({}).", this);
            }
            else
            {
                LOG.trace("Pause cancel listener reset ({}).", this);
            }
        }
    }

    /**
     * Clears the Stop0 flag on every call, even without a listener; with one, invokes it while
     * holding _cancelListenerLock, then drops it and deactivates the pause list, so a second call
     * does nothing more.
     */
    private void fireCancelExecutedForPauseEvent()
    {
        LOG.debug("{} finished pausing.", this);
        _hasPausingStop0Occurred = false;
        synchronized (_cancelListenerLock)
        {
            if (_canceledListener != null)
            {
                LOG.trace("Fire 'cancel executed for pause' event in {}.", this);
                _canceledListener.onAsyncCallback();
                setCancelListenerForPause(null);
                _pauseListActiveForChanges.set(false);
                LOG.debug("Set '_pauseListActiveForChanges' to '{}' ({}).",
                        _pauseListActiveForChanges.get(), this);
            }
        }
    }

    /*
     * Should only be called by methods which hold the lock on _mapLock
     */
    private boolean isPauseFinished()
    {
        boolean pauseFinished;
        synchronized (_mapLock)
        {
            // Both checks must pass: no outstanding recovery information and every parked SPR
            // settled; locking again is allowed because monitors are reentrant.
            pauseFinished = checkIncompleteRecoveryInfoSPR() && checkSPRsInPauseList();
        }
        return pauseFinished;
    }

    /*
     * Should only be called by methods which hold the lock on _mapLock
     */
    private boolean checkIncompleteRecoveryInfoSPR()
    {
        // Pause can only finish when the container of an SPR with incomplete recovery information is finished
        if (_incompleteRecoveryInfoSPR != null
                && !_incompleteRecoveryInfoSPR.getExecutionContainer().isFinished())
        {
            LOG.debug(
                    "Pause cannot finish because we have to wait for recovery information of SPR {} ({}).",
                    _incompleteRecoveryInfoSPR.getSPRRuntime().getSPRIdString(), this);
            return false;
        }
        // No stored SPR, or a stored SPR whose container has finished, lets the pause complete.
        return true;
    }

    /*
     * Should only be called by methods which hold the lock on _mapLock
     */
    private boolean checkSPRsInPauseList()
    {
        // An empty pause list counts as finished.
        for (Pair<SPRRuntime, SunriseExecutionContainer> runtimePair : _pauseSPRs.values())
        {
            if (!isSPRFinishedWithPause(runtimePair.getA()))
            {
                LOG.debug("Pause not finised yet ({}).", this);
                return false;
            }
        }
        return true;
    }

    private boolean isSPRFinishedWithPause(SPRRuntime sprRuntime)
    {
        // Maintaining counts as settled along with any final state; any other state keeps the
        // pause open.
        if (!sprRuntime.getState().isFinalState() && sprRuntime.getState() != SPRState.Maintaining)
        {
            return false;
        }
        return true;
    }

    /*
     * Should only be called by other methods which hold the lock on _mapLock
     */
    private boolean updatePausedSPRList(SPRRuntime sprRuntime)
    {
        // While the list is inactive, neither changes nor a finished pause are reported, so
        // callers fire no event.
        if (!_pauseListActiveForChanges.get())
        {
            return false;
        }
        LOG.debug("Update pause-list ({}). Triggered by SPR {} in state {}", new Object[] { this,
            sprRuntime.getSPRIdString(), sprRuntime.getState() });

        long id = sprRuntime.getId();
        boolean pauseFinished = true;

        synchronized (_mapLock)
        {
            // Only SPRs that were not cancelled leave the pause list here; cancelled ones stay
            // parked for resendPausedSprs or cancelPausedSprs.
            if (!sprRuntime.isCanceled())
            {
                Pair<SPRRuntime, SunriseExecutionContainer> pair = _pauseSPRs.remove(id);
                if (pair != null)
                {
                    LOG.debug("Removed SPR {} from pause-list ({}).", sprRuntime.getSPRIdString(),
                            this);
                    SunriseExecutionContainer seContainer = pair.getB();
                    // The container stays blocked while any other of its SPRs is still parked.
                    if (!isAnotherSPROfContainerInPauseList(seContainer))
                    {
                        seContainer.unblockStateChange();
                        LOG.debug(
                                "Unblocked state change of {} (current state: {}, SPR {}, {}).",
                                new Object[] { seContainer.toString(), seContainer.getState(),
                                    sprRuntime.getSPRIdString(), this });
                    }
                }
            }
            // Evaluated even when nothing was removed, so any reported state change can complete
            // the pause.
            pauseFinished = isPauseFinished();
        }

        return pauseFinished;
    }

    /**
     * True whenever an error SPR is recorded, whether it came from Stop0 or Stop1.
     */
    private boolean stop0OrStop1Executed()
    {
        if (_errorSPRData != null)
        {
            return true;
        }

        return false;
    }

    /**
     * False when no stop condition has fired.
     */
    private boolean wasSPRStoppedByStop1(SPRRuntime sprRuntime)
    {
        SunriseStopCondition firedStopCondition = sprRuntime.getFiredStopCondition();
        if (firedStopCondition != null)
        {
            return firedStopCondition.isStop1StopCondition();
        }

        return false;
    }

    private void handleMotionID(SPRRuntime sprRuntime,
            SunriseMotionExecutionContainer motionExecCont)
    {
        synchronized (_mapLock)
        {
            Long sprId = sprRuntime.getId();
            long motionId = motionExecCont.getMotionID();
            // Example: motion 42 maps to SPR 10; after a resend it maps to SPR 11, so a late
            // removal of SPR 10 leaves 42 mapped to 11.
            if (_motionSPRIds.containsKey(motionId))
            {
                LOG.trace("Remove SPR {} with MotionID {} ({})!", new Object[] {
                    sprRuntime.getSPRIdString(), motionId, this });
                long sprIdBelongingToMotion = _motionSPRIds.get(motionId);
                // only remove the entry if the motion still belongs to this SPR
                if (sprIdBelongingToMotion == sprId.longValue())
                {
                    _motionSPRIds.remove(motionId);
                }
            }
            else
            {
                LOG.debug("SPR {} with motionID {} not in list ({})!", new Object[] {
                    sprRuntime.getSPRIdString(), motionId, this });
            }
        }
    }

    private void handleRecoveryInfoForNotRecoverableSPR(SPRRuntime sprRuntime)
    {
        // Expects the SPR to be in the running map; only motion containers carry recovery data.
        SunriseExecutionContainer container = _runningSPRs.get(sprRuntime.getId()).getB();
        if (!(container instanceof SunriseMotionExecutionContainer))
        {
            return;
        }

        SunriseMotionExecutionContainer motionContainer = (SunriseMotionExecutionContainer) container;

        if (!recoverableSPR(sprRuntime))
        {
            LOG.debug(
                    "SPR {} not recoverable => try to store 'null' as recovery position in '{}' ({}).",
                    new Object[] { sprRuntime.getSPRIdString(), motionContainer, this });
            motionContainer.setNullRecoveryPosAndControlMode(sprRuntime);
            // A non-recoverable SPR delivers no recovery information, so the pause no longer waits
            // for it.
            removeIncompleteRecoveryInfoSPR(sprRuntime);
        }
    }

    /**
     * Picks the recovery source in order: null for non-recoverable modes, nothing for SPRs
     * cancelled before PreActive, the stop evaluator's commanded axis values, and otherwise the
     * robot observer's last commanded joints.
     */
    private void handleRecoveryInfo(SPRRuntime sprRuntime,
            SunriseMotionExecutionContainer motionExecutionContainer)
    {
        if (!recoverableSPR(sprRuntime))
        {
            LOG.debug(
                    "SPR {} not recoverable => try to store 'null' as recovery position in '{}' ({}).",
                    new Object[] { sprRuntime.getSPRIdString(),
                        motionExecutionContainer.toString(), this });
            motionExecutionContainer.setNullRecoveryPosAndControlMode(sprRuntime);
            return;
        }

        if (sprRuntime.isCancelledBeforePreActive())
        {
            LOG.debug(
                    "SPR {} was canceled before 'PreActive' => no recovery information need to "
                            + "be saved to '{}' ({}).", new Object[] { sprRuntime.getSPRIdString(),
                            motionExecutionContainer, this });
            return;
        }

        double[] recoveryPos;
        if (sprRuntime.hasStopEvaluator())
        {
            final StopEvaluatorModule stopEvaluator = getStopEvaluator(sprRuntime);
            LOG.debug(
                    "Using commanded joint position from the StopEvaluator as recovery position for SPR {} ({}).",
                    sprRuntime.getSPRIdString(), this);
            // Uses the return value available at removal, whereas the motion-stopped listener uses
            // the value captured with the stop event.
            recoveryPos = stopEvaluator.getAxisQCmdReturnValue();
        }
        else
        {
            LOG.debug("SPR {} from '{}' is not recoverable SPR ({}).", new Object[] { sprRuntime,
                    motionExecutionContainer, this });
            /*
             * For a motion which does not have a StopEvaluator the values of the
             * LBRExtTorqueObs (RobotObserver) are used for storing the recovery position.
             */

            final RobotObserver robotObserver = getRobotObserver(sprRuntime);
            // A motion without stop evaluator has to carry a RobotObserver; otherwise this throws.
            if (robotObserver == null)
            {
                throw new IllegalStateException("SPR "
                        + sprRuntime.getSPRIdString()
                        + " doesn't have a robot observer, although it is a motion (" + this
                        + ").");
            }
            LOG.debug(
                    "Using last commanded joint position from the LBRExtTorqueObs (robot observer) as recovery position for SPR {} ({}).",
                    sprRuntime.getSPRIdString(), this);
            // The outport value is cast to double[], so any other type fails with a
            // ClassCastException.
            recoveryPos = (double[]) robotObserver.getCommandedJointOutport().getValue();

        }
        storeRecoveryPositionInContainerIfNecessary(sprRuntime, motionExecutionContainer,
                getControlMode(sprRuntime), recoveryPos);
    }

    /**
     * Only an active device implementing IPipeWithControlMode supplies a mode; any other gives
     * null.
     */
    private static IMotionControlMode getControlMode(SPRRuntime sprRuntime)
    {
        SPR spr = sprRuntime.getSPR();
        final ActiveDevice activeDevice = spr.getActiveDevice();
        if (activeDevice instanceof IPipeWithControlMode)
        {
            return ((IPipeWithControlMode) activeDevice).getControlMode();
        }

        return null;
    }

    /**
     * Looks the module up by class on the SPR; most callers check hasStopEvaluator first.
     */
    static StopEvaluatorModule getStopEvaluator(SPRRuntime sprRuntime)
    {
        return sprRuntime.getSPR().getModule(StopEvaluatorModule.class);
    }

    private static RobotObserver getRobotObserver(SPRRuntime sprRuntime)
    {
        return sprRuntime.getSPR().getModule(RobotObserver.class);
    }

    /**
     * True only for the SPR recorded by handleErrorMessageInPausing, since saveStoppedSPR stores
     * the flag as false.
     */
    private boolean delayedHandlingNecessary(SPRRuntime sprRuntime)
    {
        if (stop0OrStop1Executed() && _errorSPRData.getSPRRuntime().getId() == sprRuntime.getId()
                && _errorSPRData.isDelayedHandlingNecessary())
        {
            LOG.debug("Delayed handling necessary for SPR {} ({}).", sprRuntime.getSPRIdString(),
                    this);
            return true;
        }
        return false;
    }

    /**
     * Cleans up a finished motion SPR in a fixed order, motion entry, recovery information,
     * incomplete-recovery slot and stop listener, and drops the running-map entry last, so the SPR
     * stays findable while its recovery data is stored.
     */
    private void updateRunningSPRList(SPRRuntime sprRuntime)
    {
        long id = sprRuntime.getId();

        if (!_runningSPRs.containsKey(id))
        {
            LOG.info("SPR {} not in list '_runningSPRs' => nothing to do ({}).",
                    sprRuntime.getSPRIdString(), this);
            return;
        }

        SunriseExecutionContainer container = _runningSPRs.get(id).getB();
        if (container instanceof SunriseMotionExecutionContainer)
        {
            SunriseMotionExecutionContainer motionExecutionContainer = (SunriseMotionExecutionContainer) container;
            handleMotionID(sprRuntime, motionExecutionContainer);
            handleRecoveryInfo(sprRuntime, motionExecutionContainer);
            removeIncompleteRecoveryInfoSPR(sprRuntime);
            removeMotionStoppedListener(sprRuntime);
        }

        _runningSPRs.remove(id);
        LOG.debug("SPR {} removed from list '_runningSPRs' ({}).", sprRuntime.getSPRIdString(),
                this);
    }

    /**
     * A null mode counts as recoverable here, so an SPR whose active device has no control mode is
     * treated as recoverable by handleRecoveryInfo.
     */
    private static boolean isRecoverableControlMode(IMotionControlMode mode)
    {
        boolean isRecoverableMode = false;
        if (mode == null || mode.isRecoverable())
        {
            isRecoverableMode = true;
        }
        return isRecoverableMode;
    }

    private static boolean recoverableSPR(SPRRuntime sprRuntime)
    {
        IMotionControlMode controlMode = getControlMode(sprRuntime);
        return isRecoverableControlMode(controlMode);
    }

    /**
     * Stops a finished SPR's stop evaluator from calling back into this executor.
     */
    private void removeMotionStoppedListener(SPRRuntime sprRuntime)
    {
        if (sprRuntime.hasStopEvaluator())
        {
            getStopEvaluator(sprRuntime).removeMotionStoppedListener(_updateRecoveryInfoListener);
        }
    }

    /*
     * Should only be called by other methods which hold the lock on _mapLock
     */
    private void saveStoppedSPR(SPRRuntime sprRuntime)
    {
        synchronized (_mapLock)
        {
            // An SPR that is already parked is not recorded again.
            if (_pauseSPRs.containsKey(sprRuntime.getId()))
            {
                LOG.debug("Stop 1, but SPR {} is already in paused-list ({})!",
                        sprRuntime.getSPRIdString(), this);
                return;
            }

            Pair<SPRRuntime, SunriseExecutionContainer> pair = _runningSPRs.get(sprRuntime.getId());
            SunriseExecutionContainer seContainer = pair.getB();

            // When a user-defined stop condition fired, the container is left unblocked.
            if (!hasUserStopConditionFired(sprRuntime))
            {
                LOG.debug("Block state change for SPR {} of {} in state {} ({}).", new Object[] {
                    sprRuntime.getSPRIdString(), seContainer.toString(), seContainer.getState(),
                    this });
                seContainer.blockStateChange();
            }
            boolean delayedSPRHandling = false;
            // Replaces any earlier record; with the flag false, normal removal in
            // removeFinishedSPRRuntime applies.
            _errorSPRData = new ErrorSPRData(sprRuntime, seContainer, delayedSPRHandling);
            LOG.debug("Stored SPR {} in member '_errorSPRData' (Reason: Stop1, {}).",
                    sprRuntime.getSPRIdString(), this);
        }
    }

    /*
     * Should only be called by methods which hold the lock on _mapLock
     */
    private void saveStoppedSPRInPauseList()
    {
        // Nothing happens without a recorded SPR.
        if (!stop0OrStop1Executed())
        {
            return;
        }

        SPRRuntime errorSPRRuntime = _errorSPRData.getSPRRuntime();

        LOG.debug("Member '_errorSPRData' contains SPR {} => SPR was finished by a Stop0 or Stop1 ({}).", errorSPRRuntime
                .getSPRIdString(), this);

        SunriseExecutionContainer seContainer = _errorSPRData.getExecutionContainer();

        // Parked only if not already listed and its container can resume; the record is cleared in
        // every case.
        if (!_pauseSPRs.containsKey(errorSPRRuntime.getId()) && seContainer.canResumeAfterPause())
        {
            _pauseSPRs.put(errorSPRRuntime.getId(),
                    new Pair<SPRRuntime, SunriseExecutionContainer>(errorSPRRuntime, seContainer));
            LOG.debug("SPR {} manually added to list '_pauseSPRs' ({}).", errorSPRRuntime.getSPRIdString(), this);
        }

        _errorSPRData = null;
        LOG.debug("Reset member '_errorSPRData' to 'null' ({}).", this);
    }

    // A maintaining recoverable SPR without StopEvaluator still has to deliver its recovery information
    private static boolean isSPRWithIncompleteRecoveryInfo(SPRRuntime sprRuntime)
    {
        // A compareTo result of 0 means the state is exactly Maintaining.
        boolean waitingForRecoveryInfoRequired = sprRuntime.getState().compareTo(
                SPRState.Maintaining) == 0
                && recoverableSPR(sprRuntime) && !sprRuntime.hasStopEvaluator();
        return waitingForRecoveryInfoRequired;
    }

    /**
     * Clears the slot only if it holds this SPR's ID.
     */
    private void removeIncompleteRecoveryInfoSPR(SPRRuntime sprRuntime)
    {
        if (_incompleteRecoveryInfoSPR != null
                && sprRuntime.getId() == _incompleteRecoveryInfoSPR.getSPRRuntime().getId())
        {
            _incompleteRecoveryInfoSPR = null;
            LOG.debug("Set '_incompleteRecoveryInfoSPR' to 'null' ({}).", this);
        }
    }

    /**
     * Checks whether a user defined stop condition has fired for the given SPR.
     *
     * @param sprRuntime
     *            the runtime of the SPR
     *
     * @return true if a user defined stop condition has fired
     */
    private static boolean hasUserStopConditionFired(SPRRuntime sprRuntime)
    {
        SunriseStopCondition stopCondition = sprRuntime.getFiredStopCondition();
        if (stopCondition != null && stopCondition.getUserDefinedStopCondition() != null)
        {
            return true;
        }
        return false;
    }

    /**
     * checks whether another spr belonging to the given container is still in the pause list
     *
     * @param seContainer
     *            the container with the spr
     *
     * @return true if another spr of the container is in the pause list
     */
    private boolean isAnotherSPROfContainerInPauseList(SunriseExecutionContainer seContainer)
    {
        // keep state change blocked if there is another part of this container in the pause list
        boolean anotherSPRInList = false;
        // Regenerates the container's SPR list and checks each runtime ID against the pause list;
        // the caller has already removed the current SPR, so any hit is another one.
        List<SPR> sprList = seContainer.generateSprList();
        for (SPR spr : sprList)
        {
            if (_pauseSPRs.get(spr.getRuntime().getId()) != null)
            {
                anotherSPRInList = true;
                break;
            }
        }
        return anotherSPRInList;
    }

    private void executeContainerInternal(SunriseExecutionContainer container, boolean resend)
    {
        try
        {
            // A finished container is not sent again.
            if (container.getState().isFinished())
            {
                // execution has already started and already finished
                LOG.debug("Container already finished, nothing to execute "
                        + "(container: {}, {})!", container, this);
                return;
            }

            // Only a first execution registers the motion container as active and reports the
            // container as queued; a resend skips both.
            if (!resend)
            {
                if (container instanceof SunriseMotionExecutionContainer)
                {
                    final SunriseMotionExecutionContainer seContainerForMotion = (SunriseMotionExecutionContainer) container;
                    _executionService.addActiveMotionContainer(seContainerForMotion
                            .getMotionContainer());
                }
                /*
                 * Notify the execution service that the container is queued
                 */
                _executionService.onContainerQueued(container);
            }
            generateInitAndSendSPRs(container, resend);
        }
        catch (Exception e)
        {
            LOG.debug("Starting execution of container failed => invalidating container (container: {}, "
                    + "reason: {}, {}).", new Object[] { container, e, this });
            // Any failure while queuing, initializing or sending is caught and turned into
            // container invalidation, so callers see no exception.
            container.invalidateContainer("Starting execution failed. Cause: " + e, true);
        }
    }

    /**
     * Callback method whenever stop 0 is executed while the controller is pausing
     */
    void onPausingStop0()
    {
        // The flag is written by a task on the SPR listener worker rather than in the calling
        // thread.
        _sprListenerWorker.execute(new Runnable()
        {

            @Override
            public void run()
            {
                _hasPausingStop0Occurred = true;
            }
        });
    }
}
