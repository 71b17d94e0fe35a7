package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.FastByteBuffer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableGroup;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the {@link OutPort}s registered as return values and reads their
 * values from received buffers.
 *
 */
public final class ReturnValues {

    private static final Logger LOG = LoggerFactory.getLogger(ReturnValues.class);
    /**
     * The flag is static, so it switches history on or off for every ReturnValues instance at
     * once.
     */
    private static boolean _useHistory = false;
    /**
     * Fixed length of a port name in a return value registration entry.
     */
    public static final int SUNRISE_PORT_NAME_LENGTH = 64;

    /**
     * Ports are keyed by their unique id. Insertion order fixes the order of reading, dumping and
     * toString output.
     */
    private final Map<Integer, OutPort> _registeredPorts = new LinkedHashMap<Integer, OutPort>();
    /**
     * Entries are only ever added here, one per state change. Lookups in getValue match states by
     * reference, while setupHistory compares states with equals.
     */
    private final Map<SPRState, Map<String, ISerializableType>> _valueHistory = new IdentityHashMap<SPRState, Map<String, ISerializableType>>();
    /**
     * This is the state of the last received buffer. Its values are snapshotted once a different
     * state arrives.
     */
    private SPRState _lastHistoryState;

    //==========================================================================
    //
    // PUBLIC METHODS
    //
    //==========================================================================

    public static void useHistory(final boolean useHistory) {
        _useHistory = useHistory;
    }

    //==========================================================================
    //
    // SETTER (GETTER, ADD)
    //
    //==========================================================================
    //
    // register value
    //

    public void registerValueOrder(final Message message) {
        // Each message parameter is one registration entry: a 64-byte padded name followed by an
        // int offset.
        for (int i = 0; i < message.getParamCount(); i++) {
            final FastByteBuffer regBuffer = FastByteBuffer.wrap(message.getParamBlob(i));

            /*
             * read the port name as fixed size string and remove the bogus at
             * the end.
             */
            String portName = new String(regBuffer.getBackingArray(), 0, SUNRISE_PORT_NAME_LENGTH).trim();
            /*
             * The port id is the number between the first six characters and
             * the '@'.
             */
            portName = (String) portName.subSequence(6, portName.indexOf('@'));
            // The id is the text from index 6 up to the first '@'; for example, "42" there gives
            // portId 42. A name without '@' or without digits there throws.
            final int portId = Integer.parseInt(portName);
            final int offset = regBuffer.getInt(68); // offset field at byte 68, after the 64 byte name
            final OutPort outPort = _registeredPorts.get(portId);
            // An unknown id is only logged, so the remaining entries are still applied.
            if (outPort != null) {
                outPort.setReturnValuesOffset(offset);
            } else {
                LOG.error("ReturnValue IO config addressed an unknown port with id: {}", portId);
            }
        }
    }

    /**
     * Registers a {@link OutPort} as a ReturnValue. For a port holding a
     * {@link SerializableGroup}, one port per group element is created and
     * registered instead.
     *
     * @param outport
     *            The output port to register.
     */
    void registerReturnValue(final OutPort outport) {
        // The port must already hold a value, because getWrappedValue throws otherwise. It must
        // also belong to a component.
        if (outport == null) {
            throw new IllegalArgumentException("outport is null");
        }
        if (outport.getSPRComponent() == null) {
            throw new IllegalArgumentException("outport is not added to a module");
        }
        final ISerializableType type = outport.getWrappedValue();
        // A group port is not registered itself. Each leaf becomes a new out-port on the same
        // component, named parent.element, recursing into nested groups. For example, "pose" with
        // nested "a" holding "b" gives "pose.a.b".
        if (type instanceof SerializableGroup) {
            createPortsForGroup(outport.getName(), (SerializableGroup) type, outport.getSPRComponent());
        } else {
            // Registering the same port again replaces its own entry, because its id never
            // changes.
            _registeredPorts.put(outport.getUniqueId(), outport);
        }
    }

    /**
     * Remove a {@link OutPort} from registered ReturnValue ports. The outport
     * will not get any values anymore and will not count towards the size of
     * the ReturnValues object.
     *
     * @param outport
     *            The output port to unregister.
     */
    public void unregisterReturnValue(final OutPort outport) {
        if (outport == null) {
            throw new IllegalArgumentException("outport is null");
        }
        // Ports created for group elements are not removed here, because the group port itself was
        // never in the map.
        _registeredPorts.remove(outport.getUniqueId());
    }

    //==========================================================================
    //
    // PRIVATE METHODS
    //
    //==========================================================================

    private void createPortsForGroup(final String name, final SerializableGroup group, final SPRComponent component) {
        for (int i = 0; i < group.size(); i++) {
            final ISerializableType groupElement = group.getElement(i);
            final String elementName = group.getElementName(i);
            final String portName = name + "." + elementName;
            if (groupElement instanceof SerializableGroup) {
                createPortsForGroup(portName, (SerializableGroup) groupElement, component);
            } else {
                final OutPort port = component.addOutPort(portName);
                port.setValue(groupElement);
                registerReturnValue(port);
            }

        }
    }

    /**
     * Returns the number of {@link OutPort}s registered as ReturnValues.
     *
     * @return The number of {@link OutPort}s registered.
     */
    public int size() {
        return _registeredPorts.size();
    }

    /**
     * Notification method to give the received ReturnValues.
     *
     * @param sprState
     *            The current SPR execution state.
     * @param returnValues
     *            A byte array with all ReturnValues, read at the offset of
     *            each registered port.
     */
    public void onReturnValuesReceived(final SPRState sprState, final byte[] returnValues) {
        // The snapshot is taken before the new buffer is read, so it keeps the values belonging to
        // the previous state.
        if (_useHistory) {
            setupHistory(sprState);
        }
        final FastByteBuffer buffer = FastByteBuffer.wrap(returnValues);
        for (final OutPort port : _registeredPorts.values()) {
            // Each port reads at its own offset. A port whose offset was never set reads from
            // offset 0.
            port.getWrappedValue().fromByteBuffer(buffer, port.getReturnValuesOffset());
        }
    }

    private void setupHistory(final SPRState newState) {
        // A snapshot is taken only when the state changes. The first call just records the state.
        if (_lastHistoryState != null && !newState.equals(_lastHistoryState)) {
            final Map<String, ISerializableType> history = new HashMap<String, ISerializableType>();
            for (final Map.Entry<Integer, OutPort> val : _registeredPorts.entrySet()) {
                ISerializableType clonedValue;
                try {
                    clonedValue = val.getValue().getWrappedValue().clone();
                } catch (final CloneNotSupportedException e) {
                    LOG.debug("Clone not supported", e);
                    // A value that cannot be cloned is stored as null, so getValue later throws
                    // for that port and state.
                    clonedValue = null;
                }
                // History is keyed by full name, so ports sharing a full name overwrite each other
                // here.
                history.put(val.getValue().getFullName(), clonedValue);
            }
            _valueHistory.put(_lastHistoryState, history);
        }
        _lastHistoryState = newState;
    }

    //==========================================================================
    //
    // GETTER
    //
    //==========================================================================

    /**
     * Returns the value of return value port, which corresponds to the
     * specified SPR state.
     *
     * @param port
     *            The return value port.
     * @param state
     *            The last execution state of the SPR.
     * @return The last return value of the specified port for the specified
     *         state.
     * @throws IllegalArgumentException
     *             if the specified port is <code>null</code> or the
     *             specified state is <code>null</code>.
     * @throws IllegalStateException
     *             if <code>useHistory</code> is set to <code>false</code> or
     *             if there is no history information for the given SPR
     *             state.
     */
    public Object getValue(final OutPort port, final SPRState state) {
        if (port == null) {
            throw new IllegalArgumentException("port is null");
        }
        if (state == null) {
            throw new IllegalArgumentException("state is null");
        }
        if (_useHistory == false) {
            throw new IllegalStateException("The history funtionality is switched off. "
                    + "Turn it on through 'ReturnValues.useHistory(true);'.");
        }
        // The identity map means state must be the same object that was passed in earlier, not
        // just an equal one.
        final Map<String, ISerializableType> history = _valueHistory.get(state);

        if (history != null) {
            final ISerializableType value = history.get(port.getFullName());
            if (value != null) {
                return value.getValue();
            } else {
                throw new IllegalStateException("There is no value in the history for port: " + port.getFullName());
            }
        } else {
            throw new IllegalStateException("There is no history information for the given state: " + state);
        }
    }

    //==========================================================================
    //
    // OUTPUT
    //
    //==========================================================================

    /**
     * Converts the given ReturnValues object to its human readable String
     * representation.
     *
     * @return The human readable String representation.
     */
    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder();
        for (final OutPort p : _registeredPorts.values()) {
            b.append(p.getFullName());
            b.append("\r\n");
        }
        return b.toString();
    }

    /**
     * Dump all values registered with ReturnValues to the log file.
     */
    public void dumpValues() {
        for (final OutPort port : _registeredPorts.values()) {
            LOG.info("{}: {}", port.getFullName(), port.getWrappedValue());
        }
    }

    /**
     * Get the map of registered ports in this ReturnValues object.
     *
     * @return The map of registered ports.
     */
    public Map<Integer, OutPort> getRegisteredPorts() {
        // This returns the internal map itself, so changes made through it change the
        // registrations.
        return _registeredPorts;
    }

    /**
     * Check if ReturnValues object contains any registered ports.
     *
     * @return True if no ports registered, false otherwise.
     */
    public boolean isEmpty() {
        return _registeredPorts.isEmpty();
    }

    /**
     * @internal
     */
    boolean isRegistered(final OutPort portToCheck) {
        // containsValue scans every registered port linearly.
        return _registeredPorts.containsValue(portToCheck);
    }
}
