package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.event.HybridEventProvider;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.IMessageVisitor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageVisitorAdapter;
import com.quatelor.roboticsAPI.safetyModel.ISafetyState;
import com.quatelor.roboticsAPI.safetyModel.ISafetyStateListener;
import com.quatelor.roboticsAPI.safetyModel.ISafetyStateProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for SafetyStates
 */
public abstract class SunriseSafetyStateProvider<T extends ISafetyState>
    implements ISafetyStateProvider<T>
{
    private final static Logger LOG = LoggerFactory
        .getLogger(SunriseSafetyStateProvider.class);

    /**
     * Volatile so updateState can read the state without the lock; writes happen in
     * initSafetyState and under the lock in setSafetyState.
     */
    private volatile T _safetyState;
    private final HybridEventProvider<ISafetyStateListener<T>> _safetyStateEventProvider = new HybridEventProvider<ISafetyStateListener<T>>(
        "SafetyStateEventProvider");
    private final ISunriseConnection _connection;
    private final ISSRExecutor _ssrExecutor;

    /**
     * Handles controller event messages: parameter 0 is "Safety" (case-insensitive), parameter 1
     * the event name, optional parameter 2 an integer value.
     */
    private final IMessageVisitor _safetyMessageVisitor = new MessageVisitorAdapter()
    {
        @Override
        public void visitEventMessage(final IMessageVisitor.Context context)
        {
            final Message message = context.getMessage();
            final String event = message.getParamString(0);
            if ("Safety".equalsIgnoreCase(event))
            {
                final String eventName = message.getParamString(1);
                // the value parameter is optional, -1 if missing
                final int intParam = (message.getParamCount() > (2))
                    ? message.getParamInt(2) : -1;
                LOG.trace("visitEventMessage {} {}", eventName, intParam);
                updateState(eventName, intParam);
                // call any further message visitors
                context.setMessageHandled(false);
            }
        }
    };

    /**
     * Basic constructor.
     * 
     * Adds also the {@link IMessageVisitor} to the {@link ISunriseConnection}
     * for getting the correct status.
     * 
     * @param connection
     *            the {@link ISunriseConnection} of the associated controller
     * @param ssrExecutor
     *            the {@link ISSRExecutor} for the associated controller
     */
    protected SunriseSafetyStateProvider(
        final ISunriseConnection connection, final ISSRExecutor ssrExecutor)
    {
        if (ssrExecutor == null)
        {
            throw new IllegalArgumentException("ssrExecutor is null");
        }

        if (connection == null)
        {
            throw new IllegalArgumentException("connection is null");
        }

        _connection = connection;
        _ssrExecutor = ssrExecutor;
        // Registered in the constructor, so events may arrive before initSafetyState; updateState
        // drops them until a state exists.
        _connection.addMessageVisitor(_safetyMessageVisitor);
    }

    /**
     * Returns the safety state.
     * 
     * Note, that this method is only available after initSafetyState() is called.
     * 
     * @throws IllegalStateException
     *             if called before initSafetyState
     */
    @Override
    public final synchronized T getSafetyState()
    {
        if (_safetyState == null)
        {
            throw new IllegalStateException("SafetyState not initialized");
        }
        return _safetyState;
    }

    private void setSafetyState(final T safetyState)
    {
        // Callers must pass non-null; with assertions disabled a null fails at the equals call
        // below.
        assert (safetyState != null);
        final T oldSafetyState;
        synchronized (this)
        {
            if (safetyState.equals(_safetyState))
            {
                // nothing to do, return from method so no event is fired
                return;
            }
            oldSafetyState = _safetyState;
            _safetyState = safetyState;
        }
        // Listeners are called after the monitor is released, so they never run while holding this
        // provider's lock.
        fireSafetyStateChanged(oldSafetyState, _safetyState);
    }

    /**
     * Initializes the safety state.
     * 
     * This value is requested synchronously from the controller.
     * 
     * @see #requestSafetyState().
     */
    protected final void initSafetyState()
    {
        // Sets the state directly without firing an event; listeners only hear about later
        // changes.
        _safetyState = requestSafetyState();
    }

    /**
     * Implementations should implement this method for getting the current SafetyState from
     * the controller. This is used at initialization.
     */
    protected abstract T requestSafetyState();

    private void fireSafetyStateChanged(final T oldSafetyState,
        final T newSafetyState)
    {
        LOG.debug("Raise event SafetyStateChanged: {}", newSafetyState);
        _safetyStateEventProvider.callListenersHybrid(
            l -> l.onSafetyStateChanged(oldSafetyState, newSafetyState));
    }

    @Override
    public void addSafetyStateListener(
        final ISafetyStateListener<T> safetyStateListener)
    {
        _safetyStateEventProvider.addListener(safetyStateListener);
    }

    @Override
    public void removeSafetyStateListener(
        final ISafetyStateListener<T> safetyStateListener)
    {
        _safetyStateEventProvider.removeListener(safetyStateListener);
    }

    /**
     * Removes the safety message visitor from the {@link ISunriseConnection}.
     */
    public void dispose()
    {
        _connection.removeMessageVisitor(_safetyMessageVisitor);
    }

    /**
     * Processes a safety related event and publishes any SafetyState changes if any
     * occurred.
     * 
     * @param eventName
     *            safety event describing the current state
     * @param value
     *            value belonging to the eventName
     */
    private void updateState(final String eventName, final int value)
    {
        // Events before initialization are dropped, not queued.
        if (_safetyState == null)
        {
            LOG.warn(
                "Get safety state event {} before initial state is created - ignoring...",
                eventName);
            return;
        }

        // The subclass derives the new state from the event and the current state; it must not
        // return null (see setSafetyState).
        final T newSafetyState = createNewSafetyState(eventName, value,
            _safetyState);
        LOG.info(
            "Received safety-event of type '{}' with value {}; New safety-state is {}",
            eventName, value, (newSafetyState != null) ? newSafetyState : "NULL");
        // update the safety state
        setSafetyState(newSafetyState);
    }

    protected Message getSunriseSafetyState(final String deviceName)
    {
        final SSR ssrSafety = SSRFactory.createGetSafetySignalsSSR(deviceName);
        final Message responseSafety = _ssrExecutor
            .sendSynchronousSSR(ssrSafety);

        // The SafetySignals reply must carry exactly six parameters; any other count throws
        // IllegalStateException.
        if (responseSafety.getParamCount() != 6)
        {
            throw new IllegalStateException("Unexpected response message from "
                + "SafetySignals-SSR request: " + responseSafety);
        }
        return responseSafety;
    }

    /**
     * Called for every safety event once initialized; returning a state equal to the current one
     * fires no event.
     */
    protected abstract T createNewSafetyState(String safetyEventName,
        int safetyEventValue, T currentSafetyState);

    protected ISSRExecutor getSsrExecutor()
    {
        return _ssrExecutor;
    }
}
