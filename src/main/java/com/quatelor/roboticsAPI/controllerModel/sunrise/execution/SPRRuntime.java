package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.event.SyncEventsProvider;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseConnection;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SPRUtilities;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ErrorHandler;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ICompoundEventListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ISprIdMapping;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseStopCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.threading.ThreadInterruptedException;
import com.quatelor.util.CommonUtil;
import com.quatelor.util.Pair;
import com.quatelor.util.ValidateUtil;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hidden service class to administer SPRs for Sunrise Cabinet.
 */
public class SPRRuntime
{
    /**
     * Index of the return data blob in a return state message. handleReturnStateMessage only reads
     * it when the message has more parameters than this.
     */
    private static final int RETURN_STATE_DATA_INDEX = 3;

    /** Hook for the start of canceling an SPR. */
    public interface ISPRCancelHook
    {
        void onCancelStarted();
    }

    /**
     * Private listener implementation for state changes that informs the modules of the SPR.
     */
    private class SprStateListenerToInformModules implements ISPRStateListener
    {
        @Override
        public void onSPRStateChanged( SPRRuntime sprRuntime, SPRState newState )
        {
            for ( Module module : _spr.getModules() )
            {
                module.onSPRStateChanged( newState );
            }
        }

    }

    /**
     * Private listener implementation that will inform only the related modules that a new compound event arrived.
     */
    private class CompoundEventListenerToInformModules implements ICompoundEventListener
    {
        @Override
        public void onCompoundEvent( SPRRuntime sprRuntime, Message msg )
        {
            // Parameter 0 of a compound event names the module instance. Every module with that
            // instance name receives the event, and the others do not.
            String instanceName = msg.getParamString( 0 );
            for ( Module m : _spr.getModules() )
            {
                if ( m.getInstanceName().equals( instanceName ) )
                {
                    m.onCompoundEvent( msg );
                }
            }
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger( SPRRuntime.class );

    // SPR control
    private final long _id;

    // Cached for convenience
    private final String _stringId;

    // Listeners
    private final SyncEventsProvider<ISPRStateListener> _sprStateEventProvider = new SyncEventsProvider<ISPRStateListener>();
    private final SyncEventsProvider<ICompoundEventListener> _compoundEventProvider = new SyncEventsProvider<ICompoundEventListener>();

    // Latches
    private final CountDownLatch _transferLatch = new CountDownLatch( 1 );
    private final CountDownLatch _prepFinishedLatch = new CountDownLatch( 1 );
    private final CountDownLatch _tuningLatch = new CountDownLatch( 1 );
    private final CountDownLatch _activeLatch = new CountDownLatch( 1 );
    private final CountDownLatch _maintainingLatch = new CountDownLatch( 1 );
    private final CountDownLatch _finishedLatch = new CountDownLatch( 1 );

    // Semaphore to synchronize update calls
    private final Semaphore _updateSemaphore = new Semaphore( 0, true );

    // Management hooks
    private final Set<ISPRRuntimeManagementHooks> _managementHooks = new LinkedHashSet<ISPRRuntimeManagementHooks>();

    // References
    private final SPR _spr;
    private final ISunriseConnection _sunriseConnection;

    // State information
    /**
     * The current state is always one of those from {@link SPRState}, beginning at COMMAND_CREATED.
     */
    private SPRState _state = SPRState.COMMAND_CREATED;

    /**
     * Set to true when sending the SPR to the controller.
     */
    private boolean _sent;

    /**
     * @see #isCanceled()
     */
    private boolean _canceled; // [1]

    /**
     * @see #isBeingCanceled()
     */
    private boolean _canceling; // [2]

    /**
     * This value is set to true once a final state has been reached.
     */
    private boolean _cleanedUp;

    /**
     * Keeps track whether any stop condition has already been checked or not.<br>
     * If true, the following calls to {@link #checkStopCondition(StopConditionType)} will return null.
     * So only the first stop condition that was fired will actually be processed.
     */
    private boolean _stoppedWithStackPlaceholderUnused_doNotUse;

    private boolean _stopConditionChecked;

    /**
     * True once the controller reported that this SPR was stopped together with the stack.
     */
    private boolean _stoppedWithStack;

    /**
     * @see #isCancelledBeforePreActive()
     */
    private boolean _cancelledBeforePreActive;

    // Error information
    private String _errorMessage;
    private boolean _isApplicationExit;

    // Count for no cancel areas
    private int _noCancelCount;
    private boolean _cancelRequested;

    // set when the controller reports that the SPR was stopped by SC Stop0
    private boolean _stoppedByStop0;


    /**
     * @param spr
     * @param id
     * @param connection
     */
    public SPRRuntime( final SPR spr, final long id, final ISunriseConnection connection )
    {
        if ( spr == null )
        {
            throw new IllegalArgumentException( "Parameter 'spr' must not be null." );
        }
        if ( connection == null )
        {
            throw new IllegalArgumentException( "connection is null" );
        }

        _spr = spr;
        _id = id;
        _stringId = SPRUtilities.sprIdToString( _id, "." );
        _sunriseConnection = connection;

        // Register synchronous internal listeners
        _compoundEventProvider.addListener( new CompoundEventListenerToInformModules() );
        _sprStateEventProvider.addListener( new SprStateListenerToInformModules() );

        // Reset all stopConditions to not fired
        for ( SunriseStopCondition sc : _spr.getStopConditions() )
        {
            // Fired flags live on the SPR's stop conditions, so they are cleared here. Otherwise
            // getFiredStopCondition could report a flag set before this runtime existed.
            sc.resetFired();
        }

        // perform initialization of SPR specific modules
        for ( Module module : _spr.getModules() )
        {
            module.onInitialize();
        }
    }

    /**
     * @return SPR of this runtime
     */
    public SPR getSPR()
    {
        return _spr;
    }

    /**
     * @return current SPR state
     */
    public final SPRState getState()
    {
        return doGetState();
    }

    /**
     *
     * @return the state (with synchronisation)
     */
    private synchronized SPRState doGetState()
    {
        return _state;
    }

    /**
     * @param sc
     * @return fired {@link SunriseStopCondition} for a stopCondition triggered by the controller
     *         or null if no stopCondition has been fired
     */
    private synchronized SunriseStopCondition checkStopCondition( StopConditionType sc )
    {
        if ( _stopConditionChecked )
        {
            return null;
        }

        // Set on the first call whatever type is passed, including STOPCONDITIONID_NONE. Only the
        // first state change after ACTIVE evaluates a stop condition; later ones, and the repeated
        // doSetState call after a hook rewrite, get null.
        _stopConditionChecked = true;
        String sprIDString = _stringId;

        if ( sc.equals( StopConditionType.STOPCONDITIONID_CANCEL ) ||
                sc.equals( StopConditionType.STOPCONDITIONID_STACK_CANCEL ) )
        {
            // set the cancel flag only during normal cancel
            _canceled = true;
            LOG.debug( "Set '_canceled' flag for SPR '{}'.", sprIDString );
        }
        else if ( sc.equals( StopConditionType.STOPCONDITIONID_STACK_STOP ) )
        {
            _stoppedWithStack = true;
        }
        else if ( sc.isValid() )
        {
            List<SunriseStopCondition> stopConditions = _spr.getStopConditions();
            // Stop condition indexes are positions in _spr.getStopConditions(). An index beyond
            // the list is only logged and yields null, so the state is not turned into INVALID.
            if ( sc.getId() < stopConditions.size() )
            {
                SunriseStopCondition firedStopCondition = stopConditions.get( sc.getId() );
                firedStopCondition.setFired();

                if ( firedStopCondition.isStop1StopCondition() )
                {
                    // a Stop1 stop condition counts as cancel, see isCanceled()
                    _canceled = true;
                    LOG.debug( "Set '_canceled' flag for SPR '{}' because SPR was stopped by a stop condition for Stop1.",
                            sprIDString );
                }

                LOG.debug( "StopCondition fired '{}' for SPR '{}'.", firedStopCondition, sprIDString );

                return firedStopCondition;
            }
            else
            {
                LOG.warn( "Unknown stop condition '{}' fired for SPR '{}'.", sc, sprIDString );
            }
        }

        return null;
    }


    /**
     * Set the SPR state directly with no special stop condition or any particular error string.
     * @param newState the new state to set
     */
    public final void setState( final SPRState newState )
    {
        setState( newState, StopConditionType.STOPCONDITIONID_NONE, null );
    }

    /**
     * Set the state to the given state using the stopCondition
     * Stop reason, if there is any, shall be specified by setting an {@link SunriseStopCondition}.
     *
     * @param newState The new state to set
     * @param stopCondition Either a stopCondition (Controller reported the occurence of an SC) or
     *        {@code StopConditionType.STOPCONDITIONID_NONE}
     */
    final void setState( final SPRState newState, StopConditionType stopCondition )
    {
        setState( newState, stopCondition, null );
    }

    /**
     * Set SPR state with error string
     *
     * @param newState New state to set
     * @param stopCondition stop condition information
     * @param errorString Error string describing an ongoing error or a stop reason; may be null or empty.
     */
    private void setState( final SPRState newState, StopConditionType stopCondition, final String errorString )
    {
        // Marks the state change as a no-cancel area. A cancel requested while it runs is only
        // recorded, and leaveNoCancelArea in the finally block carries it out once the outermost
        // area is left. That deferred cancel can itself call setState again.
        enterNoCancelArea();

        try
        {
            boolean stateChanged = false;
            // The state is changed and read under the lock, but cleanup, listeners and latches
            // below run outside it. Listeners therefore get newlySetState even if another thread
            // has moved the state on in the meantime.
            SPRState newlySetState;

            // for synchrony use lock at this runtime
            synchronized ( this )
            {
                // try to set the new state
                stateChanged = doSetState( newState, stopCondition, errorString );

                // get the currently set state
                newlySetState = _state;
            }

            LOG.trace( "SPR {} state changed {}", _stringId, stateChanged );

            // Only if there was a state change call all listeners
            if ( stateChanged )
            {
                // cleanup only if the state has changed
                if ( _cleanedUp )
                {
                    // _cleanedUp only becomes true on a change into a final state. Cleanup
                    // therefore runs as part of that change, before the listeners are told.
                    cleanUpWhenFinished();
                }

                // only inform listeners if the state has changed
                LOG.trace( "SPR {} callStateListeners with state {}", _stringId, newlySetState );

                callStateListeners( newlySetState );

                updateLatches();
            }
        }
        finally
        {
            leaveNoCancelArea();
        }
    }

    /**
     * @param newState
     * @param stopCondition
     * @param errorString
     * @return true if the state has been changed
     */
    private boolean doSetState( SPRState newState, StopConditionType stopCondition, String errorString )
    {
        // if the old equals the new state do nothing
        if ( _state.equals( newState ) )
        {
            LOG.debug( "SPR {} state {} is already set", _stringId, newState );
            return false;
        }

        // the new state must not be equal to or occur earlier than the current state
        if ( newState.isEqualOrBefore( _state ) )
        {
            // States only move forward. A request for the current or an earlier state is dropped
            // and triggers no cleanup, listener or latch.
            LOG.error( "Cannot perform illegal state change from {} to {} in {}", _state, newState, this );
            return false;
        }

        // otherwise the new state has to occur after the old state

        // log error message from controller for debugging
        if ( errorString != null && !errorString.isEmpty() )
        {
            LOG.debug( "SPR {} state change to {} requested with error message: {}", _stringId, newState, errorString );
        }

        // change to an error state if a stopCondition of type ERROR has fired
        SPRState modifiedNewState = newState;
        // Stop conditions and error text are only evaluated for states after ACTIVE and before
        // cleanup. For earlier states _errorMessage keeps its previous value and errorString is
        // dropped.
        if ( modifiedNewState.occursAfter( SPRState.ACTIVE ) && !_cleanedUp )
        {
            SunriseStopCondition checkedStopCondition = checkStopCondition( stopCondition );
            if ( checkedStopCondition != null && checkedStopCondition.isErrorStopCondition() )
            {
                modifiedNewState = SPRState.INVALID;
                _errorMessage = checkedStopCondition.getErrorMessage();
                LOG.debug( "SPR {} override state to INVALID, SC errorMessage {}", _stringId, _errorMessage );
            }
            else
            {
                _errorMessage = errorString;
            }
        }

        // inform management hooks and allow state change Pair
        Pair<SPRState, StopConditionType> previous = new Pair<SPRState, StopConditionType>( modifiedNewState,
                                                                                            stopCondition );

        for ( ISPRRuntimeManagementHooks hook : _managementHooks )
        {
            // Each hook gets the pair left by the hooks before it. Null vetoes the change. A
            // different pair restarts doSetState with that pair and no error string, which skips
            // the remaining hooks here and runs all checks again on the replacement.
            Pair<SPRState, StopConditionType> current = hook.beforePossibleStateChange( this, _state, previous );

            if ( current == null )
            {
                // if a Hook could decide to stop the state change at all
                LOG.debug( "SPR {} at least one of the hooks returned null -> we skip the setting of the state",
                           _stringId );
                return false;
            }
            else if ( !current.equals( previous ) )
            {
                // change to the state provided by the hook
                return doSetState( current.getA(), current.getB(), null );
            }

            previous = current;
        }

        // Look if this runtime has been canceled while it was at or before WAITING_FOR_DRIVES
        // and now goes to FINALIZE or later
        boolean canceledBeforePreActive =
            _canceling && _state.isEqualOrBefore( SPRState.WAITING_FOR_DRIVES ) &&
                    modifiedNewState.isEqualOrAfter( SPRState.FINALIZE );

        // Uses _state before it is overwritten below, so this must stay ahead of the assignment.
        // Example: canceling while at WAITING_FOR_DRIVES and then moving to FINALIZE sets both
        // flags; canceling at a later state does not.
        if ( canceledBeforePreActive )
        {
            LOG.debug( "SPR {} canceled before PreActive, state '{}' -> '{}'. Set '_canceled' flag to true.", _stringId,
                       _state, modifiedNewState );

            _canceled = true;
            _cancelledBeforePreActive = true;
            LOG.debug( "Set '_cancelledBeforePreActive' to '{}' for SPR '{}'.", _cancelledBeforePreActive, _stringId );
        }

        LOG.debug( "SPR {} state change ({} --> {})", _stringId, _state, modifiedNewState );

        _state = modifiedNewState;

        if ( _state.isFinalState() )
        {
            LOG.trace( "SPR {} in final state, cleanedUp true", _stringId );
            _cleanedUp = true;
        }

        // state change applied, we return true to inform the listeners
        return true;
    }

    /**
     * @return true if the SPR was cancelled before PreActive is reached
     */
    public synchronized boolean isCancelledBeforePreActive()
    {
        return _cancelledBeforePreActive;
    }

    /**
     * count down the latches if needed.
     */
    private void updateLatches()
    {
        SPRState state = getState();

        // The transfer latch opens at PREPARING or any later state, so waitForTransferred also
        // returns true when PREPARING itself was never reported.
        if ( state.isEqualOrAfter( SPRState.PREPARING ) )
        {
            _transferLatch.countDown();
        }

        // The other latches open only on their exact state. If the controller skips TUNING, for
        // example, _tuningLatch never counts down and waitForTuning times out even after the SPR
        // has finished.
        if ( state.equals( SPRState.PREPARATION_FINISHED ) )
        {
            _prepFinishedLatch.countDown();
        }
        else if ( state.equals( SPRState.TUNING ) )
        {
            _tuningLatch.countDown();
        }
        else if ( state.equals( SPRState.ACTIVE ) )
        {
            _activeLatch.countDown();
        }
        else if ( state.equals( SPRState.MAINTAINING ) )
        {
            _maintainingLatch.countDown();
        }
        else if ( state.isFinalState() )
        {
            _finishedLatch.countDown();
        }
    }

    /**
     * Updates the state of this runtime from a state message of the controller.<br>
     * The message holds the new state, the stop condition index, the error ID, the error text, the safety stop
     * flag and optionally a compound error message.
     *
     * @param message
     */
    public void handleStateMessage( Message message )
    {
        SPRState newState = SPRState.fromId( message.getParamInt( 0 ) );
        int stopConditionIndex = message.getParamInt( 1 );
        int errorID = message.getParamInt( 2 );
        String errDevText = message.getParamString( 3 );
        int safetyStop = message.getParamInt( 4 );

        StringBuilder errorString = new StringBuilder();

        // Error text is only built for errorID > 0; otherwise an empty string is passed on. The
        // result is errDevText, then "devText (msgId)", then "from compound "c", instance "i"",
        // then one "name: value" line per extra parameter, separated by newlines.
        if ( errorID > 0 )
        {
            if ( errDevText == null || errDevText.isEmpty() )
            {
                // A missing or empty text from the controller is replaced by the text mapped from
                // the error ID.
                errDevText = ErrorHandler.mapErrorString( errorID );
            }
            errorString.append( errDevText );

            // process error message information in compound if provided
            if ( message.getParamCount() > 5 )
            {
                Message compoundMessage = message.getParamMessageFromBlob( 5 );

                LOG.error( "Error in SPR {}. Error message: {}", _stringId, compoundMessage );

                String compoundName = compoundMessage.getParamString( 0 );
                String instanceName = compoundMessage.getParamString( 1 );
                String errorMsgId = compoundMessage.getParamString( 2 );
                String devText = compoundMessage.getParamString( 3 );

                errorString.append( "\n" );
                errorString.append( devText + " (" + errorMsgId + ")" );
                errorString.append( "\n" );
                errorString.append( "from compound \"" + compoundName + "\", instance \"" + instanceName + "\"" );

                // skip first four infos
                for ( int i = 4; i < compoundMessage.getParamCount(); i++ )
                {
                    errorString.append( "\n" );
                    errorString.append( compoundMessage.getParamName( i ) + ": " + compoundMessage.getParam( i ) );
                }
            }
        }

        // safetyStop 1 signals a stop by STOP0
        LOG.debug( "SPR {} handle state {}, errorID {}, safetyStop {}", _stringId, newState, errorID, safetyStop );
        if ( 1 == safetyStop )
        {
            // Set before setState so that state listeners and toString already see
            // wasStoppedByStop0() as true.
            setStoppedByStop0( true );
        }
        setState( newState, StopConditionType.fromId( stopConditionIndex ), errorString.toString() );
    }

    /**
     * When finished clean up by removing this runtime from the management.
     */
    private void cleanUpWhenFinished()
    {
        LOG.trace( "SPR {} cleanUpWhenFinished", _stringId );
        // removes this SPR runtime from the management
        _managementHooks.forEach( hook -> hook.removeFinishedSPRRuntime( this ) );

        // release the semaphore used for handle multiple update calls
        while ( _updateSemaphore.hasQueuedThreads() )
        {
            // Releases one permit per queued thread, so every update() blocked in waitForUpdate
            // wakes up once the SPR is final instead of running into its timeout.
            _updateSemaphore.release();
        }

        // calls the callback after finishing this SPR at the model
        _spr.onFinished();

        // reset canceling flag after finishing this SPR
        synchronized ( this )
        {
            // Only _canceling is cleared once the SPR is final. _canceled keeps its value, so
            // cancel() still returns false for a canceled SPR.
            _canceling = false;
        }
    }

    /**
     * <i>[1]</i> This flag is set to true by a direct cancel (see {@link #cancel()}), by a controller stop condition
     * for cancel or Stop1, or when the SPR was canceled before PreActive.
     *
     * @return true if the SPR has been canceled
     */
    public final synchronized boolean isCanceled()
    {
        return _canceled;
    }

    /**
     * <i>[2]</i> This is <code>true</code> if the SPR has begun to be canceled, but canceling has not yet completed.
     *
     * @return true - if the SPR is just being canceled
     */
    public final synchronized boolean isBeingCanceled()
    {
        return _canceling;
    }

    /**
     * Flag is not set by a users cancel, but only by the controller stop condition for stack stop.
     *
     * @return true - if the SPR was stopped together with the stack
     */
    public synchronized boolean isStoppedWithStack()
    {
        return _stoppedWithStack;
    }

    /**
     * @return true - if the application is about to be stopped
     */
    public synchronized boolean isApplicationExit()
    {
        return _isApplicationExit;
    }

    /**
     * Adds a state change listener to get informed about state changes while execution of this runtime.<br>
     * <b>Be sure to remove this listener if not needed</b>. See {@link #removeStateListener(ISPRStateListener)}
     *
     * @param listener
     */
    public final void addStateListener( ISPRStateListener listener )
    {
        ValidateUtil.notNull( listener, "Synchronous SPR state listener must not be null" );

        _sprStateEventProvider.addListener( listener );
    }

    /**
     * Removes a state change listener.
     *
     * @param listener
     * @see #addStateListener(ISPRStateListener)
     */
    public final void removeStateListener( ISPRStateListener listener )
    {
        ValidateUtil.notNull( listener, "Synchronous SPR state listener must not be null" );

        _sprStateEventProvider.removeListener( listener );
    }

    /**
     * Adds a compound event listener to get informed about compound events, sent by the SPR under
     * execution.<br>
     * Be sure to remove this listener if not needed. See
     * {@link #removeCompoundEventListener(ICompoundEventListener)}
     *
     * @param listener
     */
    public final void addCompoundEventListener( ICompoundEventListener listener )
    {
        ValidateUtil.notNull( listener, "Synchronous compound event listener must not be null" );

        _compoundEventProvider.addListener( listener );
    }

    /**
     * Removes a compound event listener.
     *
     * @param listener
     * @see #addCompoundEventListener(ICompoundEventListener)
     */
    public final void removeCompoundEventListener( ICompoundEventListener listener )
    {
        ValidateUtil.notNull( listener, "Synchronous compound event listener must not be null" );

        _compoundEventProvider.removeListener( listener );
    }

    /**
     * Drain all Permits from the Semaphore
     */
    private void prepareForUpdate()
    {
        _updateSemaphore.drainPermits();
    }

    /**
     * Release the Semaphore
     */
    void updateFinished()
    {
        _updateSemaphore.release();
    }

    /**
     * Wait the given amount of milli seconds for the Semaphore. Exception is thrown if there is a timeout.
     *
     * @param timeoutInMs
     */
    private void waitForUpdate( long timeoutInMs )
    {
        try
        {
            if ( !_updateSemaphore.tryAcquire( timeoutInMs, TimeUnit.MILLISECONDS ) )
            {
                throw new IllegalStateException(
                        "Update of SPR did not succeed within " + timeoutInMs + " millisecond(s). Its state is " + getState() );
            }
        }
        catch ( InterruptedException e )
        {
            ThreadInterruptedException.interruptAndThrow( e );
        }
    }

    /**
     * Waits until SPR was transferred to the controller.
     *
     * @param timeout time to wait for a transfer
     * @param unit time unit for the timeout
     * @return true if transferred, false if waiting timed out
     */
    public final boolean waitForTransferred( int timeout, TimeUnit unit )
    {
        return CommonUtil.waitOnLatch( _transferLatch, timeout, unit );
    }

    /**
     * Waits until SPRs state has reached TUNING.
     *
     * @param timeout time to wait for a TUNING
     * @param unit time unit for the timeout
     * @return true if reached, false if waiting timed out
     */
    public final boolean waitForTuning( long timeout, TimeUnit unit )
    {
        return CommonUtil.waitOnLatch( _tuningLatch, timeout, unit );
    }

    /**
     * Waits until SPRs state has reached ACTIVE.
     *
     * @param timeout time to wait for a ACTIVE
     * @param unit time unit for the timeout
     * @return true if reached, false if waiting timed out
     */
    public final boolean waitForActive( long timeout, TimeUnit unit )
    {
        LOG.debug( "Wait until SPR is going to Active: {} at state: {}", _spr, getState() );
        if ( CommonUtil.waitOnLatch( _activeLatch, timeout, unit ) )
        {
            LOG.debug( "SPR : {} is Active", _spr );
            return true;
        }
        else
        {
            LOG.debug( "Waiting for active state of SPR: {} timed out", _spr );
            return false;
        }
    }

    /**
     * Waits until SPRs state has reached MAINTAINING.
     *
     * @param timeout time to wait for MAINTAINING
     * @param unit time unit for the timeout
     * @return true if reached, false if waiting timed out
     */
    public final boolean waitForMaintaining( int timeout, TimeUnit unit )
    {
        return CommonUtil.waitOnLatch( _maintainingLatch, timeout, unit );
    }

    /**
     * Waits until this SPRs state has reached PREPARATION_FINISHED.
     *
     * @param timeout time to wait for PREPARATION_FINISHED
     * @param unit time unit for the timeout
     * @return true if reached, false if waiting timed out
     */
    public final boolean waitForPreparationFinished( int timeout, TimeUnit unit )
    {
        return CommonUtil.waitOnLatch( _prepFinishedLatch, timeout, unit );
    }

    /**
     * Waits until SPRs state has reached a final state.
     *
     * @param timeout time to wait for a final state
     * @param unit time unit for the timeout
     * @return true if reached, false if waiting timed out
     * @see SPRState#isFinalState()
     */
    public final boolean waitForFinished( int timeout, TimeUnit unit )
    {
        return CommonUtil.waitOnLatch( _finishedLatch, timeout, unit );
    }

    private void callStateListeners( SPRState state )
    {
        _sprStateEventProvider.callListenersSync( l -> l.onSPRStateChanged( SPRRuntime.this, state ) );
    }

    public final void callCompoundEventListeners( Message eventMessage )
    {
        _compoundEventProvider.callListenersSync( l -> l.onCompoundEvent( SPRRuntime.this, eventMessage ) );
    }

    /**
     * Returns the fired {@link SunriseStopCondition} or null if no stopCondition has been fired.
     *
     * @return the fired {@link SunriseStopCondition} or null if no stopCondition has been fired so far
     */
    public final SunriseStopCondition getFiredStopCondition()
    {
        // Returns the first fired condition in list order. checkStopCondition marks at most one
        // per runtime.
        for ( SunriseStopCondition sc : _spr.getStopConditions() )
        {
            if ( sc.hasFired() )
            {
                return sc;
            }
        }

        return null;
    }

    /**
     * @return ID of command
     */
    public final long getId()
    {
        return _id;
    }

    /**
     * @param hook The hook to add
     */
    public final void addManagementHooks( ISPRRuntimeManagementHooks hook )
    {
        if ( hook == null )
        {
            throw new IllegalArgumentException( "hook is null" );
        }

        _managementHooks.add( hook );
    }

    /**
     * Cancel this SPR.
     *
     * @return <code>true</code>: SPR has successfully been requested to be canceled.<br>
     *         <code>false</code>: SPR was already canceled or has already been requested to be canceled.
     */
    public synchronized boolean cancel()
    {
        // Returns true as well when the cancel is only deferred by a no-cancel area, or when
        // doCancel finds nothing to do after ACTIVE.
        if ( !_canceled && !_canceling )
        {
            LOG.debug( "Requested cancel of {}", this );

            requestCancel();

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Cancel this SPR.
     */
    private synchronized void doCancel()
    {
        // If cancel has already been performed or it is after Active, then do nothing, just return.
        if ( _canceling || _state.isAfterActive() )
        {
            // Also returns after ACTIVE, so a pending cancel has no effect there. _canceled then
            // stays false unless a stop condition sets it.
            LOG.debug( "Canceling of {} is not necessary anymore.", this );
            return;
        }

        // Set before contacting the controller, so a second cancel() or a concurrent
        // cancelOnExit() returns without acting.
        _canceling = true;

        // Cancel on the controller side only if the SPR has been sent; finish it directly otherwise
        // or if canceling on the controller failed
        if ( !_sent || !cancelOnController() )
        {
            // Without a sent SPR, or when the controller cancel throws, the SPR is finished
            // locally through COMMAND_FINISHED with the cancel stop condition. Otherwise the final
            // state comes from the controller's state messages.
            LOG.debug( "Canceling {} directly in state: {}.", this, _state );

            _canceled = true;

            setState( SPRState.COMMAND_FINISHED, StopConditionType.STOPCONDITIONID_CANCEL );
        }
    }

    /**
     * Cancel this SPR on application exit.
     */
    public void cancelOnExit()
    {
        // If cancel has already been performed, then do nothing, just return.
        synchronized ( this )
        {
            if ( _canceling )
                return;

            _canceling = true;
            _isApplicationExit = true;
        }

        // When the controller cannot cancel, only the model callback and the listeners are run.
        // _state and the latches are left unchanged, so waitForFinished keeps waiting.
        if ( !_sunriseConnection.isConnected() || !cancelOnController() )
        {
            // if canceling on the controller is not possible -> finish the SPR locally
            _spr.onFinished();

            callStateListeners( SPRState.COMMAND_FINISHED );
        }
    }

    /**
     * Cancel SPR on the controller.
     */
    private boolean cancelOnController()
    {
        try
        {
            LOG.debug( "Canceling on controller {}", this );
            _sunriseConnection.cancelSPR( this );
            return true;
        }
        catch ( RuntimeException ex )
        {
            LOG.warn( "Exception {} by canceling {}", ex, this );
            return false;
        }
    }

    void setReturnValues( Message message )
    {
        SPRState sprState = SPRState.fromId( message.getParamInt( 1 ) );
        LOG.trace( "{} received return values for state {}", this, sprState );
        // Parameter 1 holds the state the return data belongs to.
        _spr.getReturnValues().onReturnValuesReceived( sprState, message.getParamBlob( RETURN_STATE_DATA_INDEX ) );
    }

    @Override
    public String toString()
    {
        return "Runtime of SPR: " + _spr + ", ID: " + _stringId + ", State: " + getState() +
                ", StoppedByStop0: " + wasStoppedByStop0();
    }

    /**
     * @param errorMessage the error message for the failed SPR
     */
    public void invalidateSPR( String errorMessage )
    {
        LOG.debug( "Invalidating {}", this );
        setState( SPRState.INVALID, StopConditionType.STOPCONDITIONID_NONE, errorMessage );
    }

    /**
     * @return the error message of the SPR, if any
     */
    public synchronized String getErrorMessage()
    {
        return _errorMessage;
    }

    /**
     * ATTENTION:<br>
     * Do not call this method while another <code>SPRRuntime.update()</code> call is in progress.
     * <p>
     * This method waits for return state data from the controller until timeout is reached. Returns immediately if SPR
     * is before TUNING or after ACTIVE.
     *
     * @see #update(int, java.util.concurrent.TimeUnit)
     */
    public void update()
    {
        update( _sunriseConnection.getResponseTimeout(), TimeUnit.MILLISECONDS );
    }

    /**
     * ATTENTION:<br>
     * Do not call this method while another <code>SPRRuntime.update()</code> call is in progress.
     *
     * <p>
     * This method waits for return state data from the controller until timeout is reached. Returns immediately if SPR
     * is before TUNING or after ACTIVE.
     *
     * @param timeout maximum amount of time e.g.: {@link ISunriseConnection#getResponseTimeout()}
     * @param timeUnit corresponding {@link java.util.concurrent.TimeUnit} e.g. {@code java.util.concurrent.TimeUnit.MILLISECONDS}
     */
    public void update( int timeout, TimeUnit timeUnit )
    {
        // Get SPR state - return immediately if state is before TUNING or after ACTIVE
        SPRState sprState = getState();

        // Only states from TUNING through ACTIVE request data. Outside that range nothing is sent
        // and the call returns without waiting.
        if ( sprState.occursBefore( SPRState.TUNING ) || sprState.isAfterActive() )
        {
            return;
        }

        LOG.trace( "Update for '{}' requested", this );

        // Permits are drained before the request is sent, so a release left over from an earlier
        // return message cannot end this wait early. Draining after updateSPR could instead throw
        // away the reply to this request.
        prepareForUpdate();

        _sunriseConnection.updateSPR( _id );

        // Throws IllegalStateException if no return message releases the semaphore in time; for
        // example, 2 with TimeUnit.SECONDS becomes 2000 ms.
        waitForUpdate( timeUnit.toMillis( timeout ) );
    }

    /**
     * @return String representation of SPR ID
     */
    public final String getSPRIdString()
    {
        return _stringId;
    }

    /**
     * Sends SPR to controller
     */
    synchronized void send( ISprIdMapping ids )
    {
        // A canceled SPR, or one being canceled, is not sent.
        if ( _canceling || _canceled )
            return;

        // _sent is set before sendSPR inside a no-cancel area. A cancel arriving meanwhile is
        // deferred and then goes to the controller instead of finishing the SPR locally.
        enterNoCancelArea();

        try
        {
            _sent = true;

            _sunriseConnection.sendSPR( _spr, ids );
        }
        finally
        {
            leaveNoCancelArea();
        }
    }

    /**
     * Sets return values for the SPR if required or :<br>
     * Release semaphore etc.
     *
     * @param message
     */
    void handleReturnStateMessage( Message message )
    {
        int errorId = message.getParamInt( 0 );

        // The semaphore is released after this branch in both cases, so a waiting update() also
        // returns on an error reply. The error is only logged and no return values are set.
        if ( errorId == 0 )
        {
            /* has SPR return data? */
            if ( message.getParamCount() > RETURN_STATE_DATA_INDEX )
            {
                setReturnValues( message );
            }
        }
        else
        {
            if ( LOG.isWarnEnabled() )
            {
                LOG.warn( "Got error {} for SPR {} after update call --> Ignore",
                          String.valueOf( errorId ),
                          SPRUtilities.sprIdToString( message.getId(), "." ) );
            }
        }

        // release semaphore, blocking update call can continue
        updateFinished();
    }

    /**
     * Within this area any cancel call is deferred if requested and afterwards performed when leaving the current area.<br>
     * Important: Make sure to exit the no-cancel area by calling {@link #leaveNoCancelArea()}.
     */
    private synchronized void enterNoCancelArea()
    {
        _noCancelCount++;
    }

    /**
     * Leaves the no-cancel area.
     */
    private synchronized void leaveNoCancelArea()
    {
        // Every enter must be matched by exactly one leave; an extra leave throws. The deferred
        // cancel runs only when the outermost area is left.
        if ( _noCancelCount == 0 )
        {
            throw new IllegalStateException( "No-cancel count was 0 already" );
        }

        _noCancelCount--;

        if ( _noCancelCount == 0 && _cancelRequested )
        {
            LOG.debug( "Canceling {} after leaving no-cancel area", this );

            // Cleared before doCancel, because doCancel can call setState, which enters and leaves
            // a no-cancel area again. Without the reset, that nested leave would start a second
            // cancel.
            _cancelRequested = false;

            doCancel();
        }
    }

    /**
     * Either performs canceling or waits for leaving the no-cancel area first, depending on the area status.
     */
    private synchronized void requestCancel()
    {
        // Inside a no-cancel area the cancel is only noted. leaveNoCancelArea performs it once the
        // count returns to 0.
        if ( _noCancelCount == 0 )
        {
            doCancel();
        }
        else
        {
            LOG.debug( "Cancel requested for {} in no-cancel area.", this );

            _cancelRequested = true;
        }
    }


    /**
     * Checks if an SPR was transferred to the controller and invalidates it otherwise.<br>
     * The time to wait is the response timeout of the connection.
     */
    public void assertSprTransferred()
    {
        if ( !waitForTransferred( _sunriseConnection.getResponseTimeout(), TimeUnit.MILLISECONDS ) )
        {
            // invalidateSPR goes through doSetState, so it has no effect if INVALID does not come
            // after the current state.
            String errorMessage = "Sunrise did not respond to: " + this + " request within " + _sunriseConnection.getResponseTimeout() + " millisecond(s).";
            invalidateSPR( errorMessage );
        }
    }

    public boolean wasStoppedByStop0()
    {
        return _stoppedByStop0;
    }

    private void setStoppedByStop0( boolean stoppedByStop0 )
    {
        _stoppedByStop0 = stoppedByStop0;
    }
}
