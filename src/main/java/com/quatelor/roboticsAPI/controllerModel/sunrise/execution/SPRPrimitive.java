package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ICompoundEventListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseStopCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.executionModel.ExecutionState;
import com.quatelor.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper for a Sunrise SPR.<br>
 * Listens to all state and compound events of the SPR's runtime<br>
 * and updates its own state accordingly.
 */
public class SPRPrimitive
{
    private static final Pair<ExecutionState, String> EXECUTING_STATE_PAIR = Pair.create(ExecutionState.EXECUTING, null);
    private static final Pair<ExecutionState, String> FINISHED_STATE_PAIR = Pair.create(ExecutionState.FINISHED, null);
    private static final Pair<ExecutionState, String> CANCELED_STATE_PAIR =
            Pair.create(ExecutionState.CANCELED, "The command was stopped due to a user cancel request.");
    private static final Pair<ExecutionState, String> APPLICATION_EXIT_STATE_PAIR = Pair.create(ExecutionState.APPLICATION_EXIT, "The application was asked to terminate.");

    private class SprStateListener implements ISPRStateListener, ICompoundEventListener
    {

        @Override
        public void onSPRStateChanged(SPRRuntime eventSpr, SPRState newState)
        {
            // Transition states never reach setState, so listeners only see settled states. Once
            // listeners are unregistered, late events from the old runtime are dropped here before
            // touching the state.
            if (_ignoreEvents || newState.isTransitionState())
            {
                return;
            }
            Pair<ExecutionState, String> result = stateFromSpr(eventSpr, newState);
            setState(result.getA(), result.getB());
        }

        @Override
        public void onCompoundEvent(SPRRuntime sprRuntime, Message msg)
        {
            if (_ignoreEvents)
            {
                return;
            }
            // Parameter 1 of the message holds the event type passed on to subclasses.
            String eventType = msg.getParamString(1);
            handleSprCompoundEvent(sprRuntime, eventType, msg);
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(SPRPrimitive.class);

    private final SprStateListener _sprStateListener = new SprStateListener();
    private final SunriseExecutionContainer _container;
    private ExecutionState _state = ExecutionState.CREATED;
    private final SPR _spr;
    private final boolean _canResumeAfterPause;
    private volatile boolean _ignoreEvents;

    private SPRRuntime _sprRuntime;

    /**
     * Creates a primitive from an {@link SPR}.
     * The SPR can be resumed after pause.
     *
     * @param container the primitive belongs to.
     * @param spr to be executed
     * @see #SPRPrimitive(SunriseExecutionContainer, SPR, boolean) to control this behavior.
     */
    public SPRPrimitive(SunriseExecutionContainer container, SPR spr)
    {
        this(container, spr, true);
    }

    /**
     * Creates a primitive from an {@link SPR}.
     *
     * @param container The container the primitive belongs to.
     * @param spr to be executed.
     * @param canResumeAfterPause Whether this SPR can be resumed after a pause.
     */
    public SPRPrimitive(SunriseExecutionContainer container, SPR spr, boolean canResumeAfterPause)
    {
        _container = container;
        _spr = spr;
        _canResumeAfterPause = canResumeAfterPause;
        // Each new runtime of the SPR replaces the previous one. The old listeners are removed
        // first so that only one runtime can drive this primitive's state.
        _spr.addRuntimeCreatedHook(runtime -> {
            if (_sprRuntime != null)
            {
                LOG.debug("Primitive {} will be initialized with new SPRRuntime", this);
                unregisterAllSprListener();
            }
            LOG.debug("Registering listeners at {}. ({})", runtime, this);
            // Cleared again because unregisterAllSprListener sets it, including when a previous
            // run finished; without this the new runtime's events would be ignored.
            _ignoreEvents = false;
            runtime.addStateListener(_sprStateListener);
            runtime.addCompoundEventListener(_sprStateListener);
            _sprRuntime = runtime;
            // Called last, after listeners are attached and the field is set, so overrides see a
            // fully wired runtime.
            onSprRuntimeInitialized(runtime);
        });
    }

    /**
     * Called after a new {@link SPRRuntime} instance has been set and listeners attached.
     *
     * NOTE: Not to be mismatched with onSprStateChanged or similar.
     *
     * @param runtime new runtime instance of the underlying {@link SPR}.
     */
    protected void onSprRuntimeInitialized(SPRRuntime runtime)
    {
    	//Do nothing intentionally, just to overwrite where necessary;
    }

    public SPR getSPR()
    {
        return _spr;
    }

    /**
     * @return the current sprRuntime.
     */
    public SPRRuntime getSprRuntime()
    {
        return _sprRuntime;
    }

    @Override
    public String toString()
    {
        return new StringBuilder("SprPrimitive(SPR ").append(_spr).append(" id: ")
            .append(_sprRuntime != null ? _sprRuntime.getSPRIdString() : "").append(")").toString();
    }

    /**
     * Introspection method that tells if an {@link SPR} can be resumed after a pause.
     *
     * @return Whether this SPR can be resumed after a pause.
     */
    public boolean canResumeAfterPause()
    {
        return _canResumeAfterPause;
    }

    /**
     * Cancels the primitive.
     */
    public void cancel()
    {
        LOG.trace("Cancelling SprPrimitive '{}'.", this);
        // Without a runtime there is nothing to cancel on the Sunrise side, so the state is set
        // directly. With a runtime, the CANCELED state arrives later through the state listener.
        if (_sprRuntime != null)
        {
            _sprRuntime.cancel();
        }
        else
        {
            LOG.debug("Cancelling SprPrimitive '{}' in state {} when SPRRuntime is null.", this, _state);
            setState(ExecutionState.CANCELED, "");
        }
    }

    void unregisterAllSprListener()
    {
        // The flag is set before removing the listeners, so an event already being delivered on
        // another thread sees it and returns instead of changing the state. The field is volatile
        // so that thread sees the write.
        _ignoreEvents = true;
        if (_sprRuntime != null)
        {
            LOG.debug("Unregistering listeners from {}. ({})", _sprRuntime, this);
            _sprRuntime.removeStateListener(_sprStateListener);
            _sprRuntime.removeCompoundEventListener(_sprStateListener);
            _sprRuntime = null;
        }
    }

    public SunriseExecutionContainer getContainer()
    {
        return _container;
    }

    private static ExecutionState mapNotFinalSprStateToExecutionState(SPRState sprState)
    {
        // Only reached for states not after ACTIVE; ACTIVE must be checked first because it also
        // counts as at or after PREPARING.
        if (sprState.equals(SPRState.ACTIVE))
        {
            return ExecutionState.EXECUTING;
        }
        else if (sprState.isEqualOrAfter(SPRState.PREPARING))
        {
            return ExecutionState.QUEUED;
        }
        return ExecutionState.CREATED;
    }

    /**
     * @return Returns the current state of the wrapped SPR.
     */
    public synchronized ExecutionState getState()
    {
        return _state;
    }

    /**
     * Set the state of this primitive.
     *
     * @param newState
     * @param errorMessage
     */
    protected final synchronized void setState(ExecutionState newState, String errorMessage)
    {
        if (!_state.equals(newState))
        {
            // A finished state is final: once one finished state is set, a later different
            // finished state (for example CANCELED after FINISHED) is dropped, so the container is
            // told about completion exactly once. A change from a finished to a non-finished state
            // is not blocked here.
            if (_state.isFinished() && newState.isFinished())
            {
                // ignore, after initial finished state
                // it is not allowed to leave the finished state anymore.
                return;
            }
            beforeSetState(_state, newState);
            LOG.debug("State change ({} --> {}) of {}.", _state, newState, this);
            _state = newState;
            _container.primitiveStateChanged(this, _state, errorMessage);

            // Reaching any finished state detaches this primitive from its runtime; later SPR
            // events are then ignored and getSprRuntime returns null.
            if (_state.isFinished())
            {
                unregisterAllSprListener();
            }
        }

    }

    /**
     * Simple hook which gets called whenever the internal state is changed.
     *
     * Overwrite as needed
     *
     * @param oldState - retrieved before changing
     * @param newState - to be set
     */
    protected void beforeSetState(ExecutionState oldState, ExecutionState newState)
    {
        // Do nothing, just pass by intentionally
    }

    /**
     * Update primitive state from Sunrise side.
     *
     * @param sprRuntime The runtime instance.
     * @param newState The spr state.
     */
    protected Pair<ExecutionState, String> stateFromSpr(SPRRuntime sprRuntime, SPRState newState)
    {
        // States not after ACTIVE map directly: ACTIVE to EXECUTING, PREPARING or later to QUEUED,
        // anything earlier to CREATED.
        if (!newState.isAfterActive())
        {
            // Non-final states carry no error message.
            return Pair.create(mapNotFinalSprStateToExecutionState(newState), null);
        }
        // check error situation of SPRState MAINTAINING
        if (newState.equals(SPRState.MAINTAINING))
        {
            return stateFromSprInMaintaining(sprRuntime);
        }
        if (newState == SPRState.INVALID)
        {
            return Pair.create(ExecutionState.INVALID, sprRuntime.getErrorMessage());
        }
        else
        {
            // Cycle through the different options to determine the execution state.
            if (sprRuntime.isApplicationExit())
            {
                return APPLICATION_EXIT_STATE_PAIR;
            }
            // Cancel is reported only in a final state; a canceled runtime in a non-final
            // after-active state is reported as FINISHED.
            if (sprRuntime.isCanceled() && newState.isFinalState())
            {
                return CANCELED_STATE_PAIR;
            }
            return FINISHED_STATE_PAIR;
        }
    }

    private Pair<ExecutionState, String> stateFromSprInMaintaining(SPRRuntime sprRuntime)
    {
        // Try to get the fired condition.
        SunriseStopCondition stopcond = sprRuntime.getFiredStopCondition();
        if (stopcond != null)
        {
            // The fired condition is passed to the container before the error check, so it is
            // recorded even when the result is INVALID.
            if (stopcond.getUserDefinedStopCondition() != null)
            {
                _container.setFiredStopCondition(createFiredConditionInfo(sprRuntime.getSPR(), stopcond));
            }
            if (stopcond.isErrorStopCondition())
            {
                String errorMessage = stopcond.getErrorMessage();
                // Falls back to the condition text when the stop condition carries no error
                // message.
                if (errorMessage == null)
                {
                    errorMessage = stopcond.getCondition();
                }
                return Pair.create(ExecutionState.INVALID, errorMessage);
            }
        }
        // Reached when no stop condition fired or the fired one is not an error condition. Unlike
        // the non-maintaining path, CANCELED here does not require a final state.
        if (canBeFinishedInMaintaining())
        {
            // Cycle through the different options to determine the execution state.
            if (sprRuntime.isApplicationExit())
            {
                return APPLICATION_EXIT_STATE_PAIR;
            }
            if (sprRuntime.isCanceled())
            {
                return CANCELED_STATE_PAIR;
            }
            return FINISHED_STATE_PAIR;
        }
        else
        {
            // everything is fine for the moment so report executing instead of finished
            return EXECUTING_STATE_PAIR;
        }
    }

    /**
     * This method indicates if this primitive can pass into a finished state while maintaining on Sunrise side, even
     * when it has not fired an error stop condition.
     *
     * @return True if this primitive can enter a finished state while maintaining. False if it must stay
     *         in an executing state as long as its SPR is in the maintaining state.
     */
    protected boolean canBeFinishedInMaintaining()
    {
        return true;
    }

    /**
     * Creates a new {@link FiredConditionInfo} instance related to a fired user defined stop condition.<br>
     * Derived classes may override this to attach additional information to the
     * {@link FiredConditionInfo} instance.
     *
     * @param spr The spr.
     * @param stopCondition The stop condition.
     *
     * @return A new {@link FiredConditionInfo} instance for stopCondition.
     */
    protected FiredConditionInfo createFiredConditionInfo(SPR spr, SunriseStopCondition stopCondition)
    {
        // Only the user-defined condition is attached; the other two fields stay null unless a
        // subclass overrides this.
        return new FiredConditionInfo(stopCondition.getUserDefinedStopCondition(), null, null);
    }

    /**
     * Called when a compound event is received.
     *
     * Overwrite as needed in derived classes.
     *
     * @param sprRuntime The runtime instance.
     * @param eventType The type of the received event.
     * @param msg The message indicating the received event.
     */
    protected void handleSprCompoundEvent(SPRRuntime sprRuntime, String eventType, Message msg)
    {
    	//Do nothing intentionally. Overwrite as needed.
    }
}
