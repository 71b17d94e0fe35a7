/*
 * Keeps a per-port cache of controller state port data and notifies listeners asynchronously
 * whenever an entry changes. Entries come from synchronous SSRs in collectStatePortData and
 * getStatePortData, or from "StatePortChanged" event messages that the visitor registered in the
 * constructor receives until dispose. Add-on data given to addStatePortData is kept in a second
 * map and merged into the cached entries after every refresh. Multi-step changes to the two maps
 * run under _cacheSynchronization, and listeners are fired only after that lock is released.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.event.AsyncEventProvider;
import com.quatelor.roboticsAPI.controllerModel.StatePortData;
import com.quatelor.roboticsAPI.controllerModel.StatePortState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.IMessageVisitor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageVisitorAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds methods for accessing Controller state port data.
 * 
 * This class requests state port data from the controller and processes controller state
 * port update notifications.
 */
public class StatePortProvider implements IStatePortProvider {
    /**
     * Handles only events whose first parameter matches "StatePortChanged", ignoring case; other
     * events are not marked handled.
     */
    private final class EventMessageVisitorImpl extends MessageVisitorAdapter {
        @Override
        public void visitEventMessage(IMessageVisitor.Context context) {
            Message message = context.getMessage();
            if ("StatePortChanged".equalsIgnoreCase(message.getParamString(0))) {

                /* *** update model and fire events *** */
                handleStatePortChange(message);

                context.setMessageHandled(true);
            }
        }
    
        /**
         * The event carries the serialized port data in parameter 1. It replaces the cached entry
         * under its own port name, so add-on states must be merged in again, and the entry is read
         * back so the event carries what the cache holds.
         */
        private void handleStatePortChange(Message message) {
            // deserialize and store updated StatePortData
            StatePortData data = StatePortData.deserialize(message.getParamBlob(1));
    
            synchronized (_cacheSynchronization) {
                _statePortCache.put(data.getPortName(), data);
                if (!_statePortAddonCache.isEmpty()) {
                    updateCachedDataWithAddonData();
                    data = _statePortCache.get(data.getPortName());
                }
            }
            // Fired outside the lock so listener dispatch does not run while the caches are
            // locked.
            fireStatePortChanged(data);
        }
    }
    
    private static final Logger LOG = LoggerFactory.getLogger(StatePortProvider.class);
    /**
     * Controller data per port name, with add-on states merged in; this is what getters return and
     * listeners receive.
     */
    private final Map<String, StatePortData> _statePortCache = new ConcurrentHashMap<String, StatePortData>();
    /**
     * Add-on data per port name; it survives cache clears and is re-applied by
     * updateCachedDataWithAddonData.
     */
    private final Map<String, StatePortData> _statePortAddonCache = new ConcurrentHashMap<String, StatePortData>();
    /**
     * Single get and put calls rely on the concurrent maps, but merges and snapshots take this
     * lock so they see a consistent pair of maps.
     */
    private final Object _cacheSynchronization = new Object();

    private final ISSRExecutor _ssrExecutor;
    private final ISunriseConnection _sunriseConnection;
    private final String _controllerName;

    // State Port event implementation
    private final AsyncEventProvider<IStatePortListener> _eventProvider = new AsyncEventProvider<IStatePortListener>(
        "ControllerStatePortEvents");
    private final EventMessageVisitorImpl _messageVisitor = new EventMessageVisitorImpl();

    /**
     * Constructor.
     * 
     * @param ssrExecutor
     *            connection which can send synchronous/asynchronous SSRs
     * @param sunriseConnection
     *            the {@link ISunriseConnection sunrise connection} to use
     * @param controller
     *            the controller name
     */
    public StatePortProvider(ISSRExecutor ssrExecutor, ISunriseConnection sunriseConnection, String controller) {
        _ssrExecutor = ssrExecutor;
        _sunriseConnection = sunriseConnection;
        _controllerName = controller;
        // From here on, event messages can update the cache and fire listeners.
        _sunriseConnection.addMessageVisitor(_messageVisitor);
    }

    public void dispose() {
        // dispose event provider
        _eventProvider.dispose();

        // remove the message visitor from the connection
        _sunriseConnection.removeMessageVisitor(_messageVisitor);
    }

    @Override
    public void addStatePortListener(IStatePortListener listener) {
        _eventProvider.getListenerProvider().addListener(listener);
    }

    @Override
    public void removeStatePortListener(IStatePortListener listener) {
        _eventProvider.getListenerProvider().removeListener(listener);
    }

    /**
     * Fires the message to listeners.
     * 
     * @param data
     *            data to be sent along with the event
     */
    protected void fireStatePortChanged(final StatePortData data) {
        // Listeners are called asynchronously with the controller name, so they may run after
        // later cache changes.
        _eventProvider.callListenersAsync(listener -> listener.onStatePortChangeReceived(_controllerName, data));
    }

    /**
     * Retrieves actual state port data from controller
     * 
     * @return The data objects of each available state port
     */
    @Override
    public final Collection<StatePortData> collectStatePortData() {
        List<StatePortData> result = new ArrayList<StatePortData>();

        // Get list of state ports and loop through result
        SSR portListSSR = SSRFactory.createGetStatePorts();
        Message responseMessage = _ssrExecutor.sendSynchronousSSR(portListSSR);
        // Cleared only after the port list arrived, so each getStatePortData call below fetches
        // fresh data from the controller instead of returning the old entry.
        _statePortCache.clear();

        // Each response parameter is one port name; ports whose fetch fails return null and are
        // left out of the result and of the events.
        for (int i = 0; i < responseMessage.getParamCount(); i++) {
            // Get name of state port from host message
            String statePortName = responseMessage.getParamString(i);
            StatePortData data = getStatePortData(statePortName);
            if (data != null) {
                result.add(data);
            }
        }
        synchronized (_cacheSynchronization) {
            // Merged once after all ports are loaded. Ports that exist only as add-ons enter the
            // cache here but are not in the result, so no event is fired for them.
            updateCachedDataWithAddonData();
        }
        for (StatePortData data : result) {
            fireStatePortChanged(data);
        }
        return result;
    }

    /**
     * Returns a collection of all state port data objects.
     * 
     * @return the requested collection.
     */
    @Override
    public List<StatePortData> getAllStatePortData() {
        // Copied under the lock so the snapshot never shows a merge half done.
        synchronized (_cacheSynchronization) {
            return new ArrayList<StatePortData>(_statePortCache.values());
        }
    }
    
    /**
     * Returns the {@link StatePortData} for the requested named state port.
     * 
     * @param statePortName the name of the required port.
     * 
     * @return the port data, or <code>null</code> if the requested port cannot be found.
     */
    @Override
    public StatePortData getStatePortData(String statePortName) {
        // A cache hit needs no round trip; on a miss the port is fetched and cached. A
        // RuntimeException is logged, null is returned and nothing is cached.
        StatePortData cached = _statePortCache.get(statePortName);
        if (cached != null) {
            return cached;
        }
        
        SSR ssr = SSRFactory.createGetStatePortState(statePortName);
    
        try {
            Message responseMessage = _ssrExecutor.sendSynchronousSSR(ssr);
            StatePortData data = StatePortData.deserialize(responseMessage.getParamBlob(0));
            synchronized (_cacheSynchronization) {
                _statePortCache.put(statePortName, data);
            }
            return data;
        }
        catch (RuntimeException ex) {
            LOG.warn("Failed to receive data for state port: " + statePortName, ex);
            return null;
        }
    }
    
    @Override
    public void addStatePortData(String statePortName, StatePortData newStatePortData) {
        LOG.info("{} addStatePortData for {} state port", getClass().getSimpleName(), statePortName);
        synchronized (_cacheSynchronization) {
            // Stored before merging so the merge loop picks up the new add-on. The event is read
            // from the cache afterwards to carry the merged entry.
            _statePortAddonCache.put(statePortName, newStatePortData);
            updateCachedDataWithAddonData();
        }// synchronized
    
        fireStatePortChanged(_statePortCache.get(statePortName));
    }

    @Override
    public void removeStatePortData(String statePortName, StatePortData statePortData) {
        // Ports without a registered add-on have nothing to remove, so no event is fired.
        if (_statePortAddonCache.get(statePortName) == null) {
            return;
        }
    
        synchronized (_cacheSynchronization) {
            // Remove the child states one by one, matched by description ID.
    
            StatePortData cachedStatePortData = _statePortCache.get(statePortName);
            // Only if both are not null and not empty this will be completed.
            if (cachedStatePortData != null && !statePortData.getStates().isEmpty() && !cachedStatePortData.getStates().isEmpty()) {
                // The removal works on the message tree of the first top-level state, where
                // updateCachedDataWithAddonData appends add-on child states.
                StatePortData affectedStatePortChildData = statePortData.getStates().get(0).getMessageTree();
                StatePortData cachedStatePortChildData = cachedStatePortData.getStates().get(0).getMessageTree();
                for (StatePortData.PropertyState state : affectedStatePortChildData.getStates()) {
                    LOG.info("{} removeStatePortData : removing {} from {}", getClass().getSimpleName(), state.getDescriptionID(), statePortName);
                    // Every cached child state with the same description ID as a state in the
                    // removed data is dropped, duplicates included.
                    cachedStatePortChildData.getStates().removeIf(id -> id.getDescriptionID().equals(state.getDescriptionID()));
                }
    
                // Once no child states remain, the first top-level state is dropped and the port
                // goes back to OK, undoing the escalation that the add-on caused.
                if (cachedStatePortChildData.getStates().isEmpty()) {
                    cachedStatePortData.getStates().remove(0);
                    cachedStatePortData.setPortState(StatePortState.OK);
                }
            }
            // The add-on is removed even when the cache held no matching entry.
            _statePortAddonCache.remove(statePortName);
    
        }// synchronized
    
        fireStatePortChanged(_statePortCache.get(statePortName));
    }

    /**
     * Callers must hold _cacheSynchronization. Each add-on entry either becomes the cached entry
     * when none exists, or has its states appended to the cached entry.
     */
    private void updateCachedDataWithAddonData() {
        for (Map.Entry<String, StatePortData> entry : _statePortAddonCache.entrySet()) {
            String statePortName = entry.getKey();
            StatePortData cachedStatePortAddonData = _statePortAddonCache.get(statePortName);
            StatePortData cachedStatePortData = _statePortCache.get(statePortName);
            if (cachedStatePortData == null) {
                LOG.debug("{} adding new state port {}", getClass().getSimpleName(), statePortName);
                _statePortCache.put(statePortName, cachedStatePortAddonData);
                // Moves on to the next add-on entry, as there is no cached data to merge into.
                continue;
            }
            // The add-on must contain at least one top-level state with a message tree.
            StatePortData cachedStatePortAddonChildData = cachedStatePortAddonData.getStates().get(0).getMessageTree();
            // With no top-level states cached, the add-on's top-level states are appended
            // directly.
            if (cachedStatePortData.getStates().isEmpty()) {
                addNewDataToStatePort(cachedStatePortData, cachedStatePortAddonData);
                updateStatePortState(cachedStatePortData, cachedStatePortAddonData);
            } else {
                StatePortData cachedStatePortChildData = cachedStatePortData.getStates().get(0).getMessageTree();
    
                Message m = new Message();
                cachedStatePortChildData.fillMessage(m);
                // Because the merge runs on every refresh and event, comparing the first child
                // states keeps the same add-on children from being appended again each time.
                if (!cachedStatePortChildData.getStates().get(0).equals(cachedStatePortAddonChildData.getStates().get(0))) {
                    addNewDataToStatePort(cachedStatePortChildData, cachedStatePortAddonChildData);
                    updateStatePortState(cachedStatePortData, cachedStatePortAddonData);
                }
            }
        }// for loop
    }

    private static void addNewDataToStatePort(StatePortData port, StatePortData dataToAdd) {
        port.getStates().addAll(dataToAdd.getStates());
    }

    /**
     * Escalates one level per state, OK to WARNING or WARNING to ERROR, and the port state is
     * re-read on each pass. For example, a port at OK with states [ERROR] stays OK, while
     * [WARNING, ERROR] moves it to WARNING and then to ERROR.
     */
    private void updateStatePortState(StatePortData portToUpdate, StatePortData portWithNewState) {
        for (StatePortData.PropertyState newState : portWithNewState.getStates()) {
            boolean isStateGettingWorse = ((StatePortState.OK.equals(portToUpdate.getPortState()) && StatePortState.WARNING.equals(newState.getState())))
                || ((StatePortState.WARNING.equals(portToUpdate.getPortState()) && StatePortState.ERROR.equals(newState.getState())));
            if (isStateGettingWorse) {
                StatePortState portState = portToUpdate.getPortState();
                portToUpdate.setPortState(newState.getState());
                LOG.debug("{} state port state has been changed from {} to {}", getClass().getSimpleName(), portState, portToUpdate.getPortState());
            }
        }
    }

}
