/*
 * Holds one state port event: the component and port names, a port state, a timestamp, a module
 * name, the changed property and a list of PropertyState entries. It converts to and from the
 * Message wire format. fillMessage writes the header parameters and then one "StatePort" segment
 * per PropertyState, serialize turns that message into a byte array, and deserialize reads the
 * parameters back in the same order, rebuilding each entry with PropertyState.create. A
 * PropertyState can carry a nested StatePortData as its last parameter, which is encoded
 * recursively through fillMessage and decoded through deserialize. The write order in fillMessage
 * and createMessage must stay in step with the read order in deserialize and create.
 */
package com.quatelor.roboticsAPI.controllerModel;

import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.FastByteBuffer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageUtilities;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableBLOB;
import com.quatelor.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class containing status port information.
 */
public class StatePortData implements Serializable {

    /**
     * Information for a single property (in the name - value pair sense) of a state port.
     */
    public static class PropertyState {

        /**
         * Seven characters is the length of "M_" plus five digits. Cutting a matching ID to this
         * length drops the trailing underscore and everything after it, so "M_12345_extra" becomes
         * "M_12345".
         */
        private static final int ERROR_MESSAGE_LENGTH = 7;

        private static final Pattern IO_MESSAGE_PATTERN = Pattern.compile("M_\\d{5}_");

        private String _descriptionID;
        private String _description;
        private List<Object> _parameter;
        private StatePortData _messageTree;
        private StatePortState _state;

        /**
         * Used only by create, which fills the fields directly from a message.
         */
        private PropertyState() {
        }

        /**
         * The parameter list is copied element by element into a new ArrayList, so later changes
         * to the caller's list do not affect this state.
         */
        public PropertyState(final String ID, final String devDescription, final List<Object> parameter,
                             final StatePortState state,
                             final StatePortData messageTree) {
            this._descriptionID = ID;
            this._description = devDescription;
            this._parameter = new ArrayList<Object>();
            this._state = state;
            for (Object o : parameter) {
                this._parameter.add(o);
            }
            this._messageTree = messageTree;
        }

        /**
         * Reads the parameters in the order createMessage writes them: description ID,
         * description, state ordinal, parameter count, then the parameters themselves.
         */
        public static PropertyState create(final Message message) {
            PropertyState data = new PropertyState();
            int currentIndex = 0;
            data._descriptionID = message.getParamString(currentIndex++);
            Matcher matcher = IO_MESSAGE_PATTERN.matcher(data._descriptionID);
            // find() could match anywhere in the ID, so the start() check limits the trimming to
            // IDs that begin with the pattern. "X_M_12345_a" therefore stays unchanged.
            if (matcher.find() && (matcher.start() == 0)) {
                data._descriptionID = data._descriptionID.substring(0, ERROR_MESSAGE_LENGTH);
            }
            data._description = message.getParamString(currentIndex++);
            try {
                // An out-of-range ordinal throws and is caught here, mapping the state to UNKNOWN.
                // LOG is the enclosing class's static logger.
                data._state = StatePortState.values()[message.getParamInt(currentIndex++)];
            } catch (Exception ex) {
                LOG.warn("Unknown state port state.", ex);
                data._state = StatePortState.UNKNOWN;
            }
            // This count includes the nested message tree when one is present, matching
            // createMessage.
            int paramterCount = message.getParamInt(currentIndex++);
            data._parameter = new ArrayList<Object>();
            for (int i = 0; i < paramterCount; i++) {
                int currentLoopIndex = currentIndex + i;
                // Only the last slot, and only when it holds a BLOB, is decoded as the nested
                // tree. For example, a count of 3 with a BLOB in the last slot yields two plain
                // parameters plus a message tree.
                if ((i == (paramterCount - 1)) && message.getParamType(currentLoopIndex).equals(SerializableBLOB.class)) {
                    data._messageTree = StatePortData.deserialize(message.getParamBlob(currentLoopIndex));
                } else {
                    data._parameter.add(message.getParam(currentLoopIndex).getValue());
                }
            }
            return data;
        }

        public Message createMessage() {
            Message m = new Message();
            m.addParam(_descriptionID);
            m.addParam(_description);
            // The state travels as its ordinal, so both ends must share the same StatePortState
            // order.
            m.addParam(_state.ordinal());
            int parameterCount = (_parameter != null) ? _parameter.size() : 0;
            // Adds one for the tree because it is appended as an extra trailing parameter after
            // the plain ones.
            parameterCount += (_messageTree != null) ? 1 : 0;
            m.addParam(parameterCount);
            if ((_parameter != null) && (!_parameter.isEmpty())) {
                for (Object param : _parameter) {
                    addParamToMessage(m, param);
                }
            }
            if (_messageTree != null) {
                // The nested tree is written into its own message, rendered into a buffer sized by
                // getMessageLength, and only the bytes actually written are copied into the blob.
                Message blobMessage = new Message();
                _messageTree.fillMessage(blobMessage);
                FastByteBuffer buffer = FastByteBuffer.allocate(blobMessage.getMessageLength());
                int size = blobMessage.toByteBuffer(buffer);
                byte[] blob = new byte[size];
                buffer.get(blob, 0);
                m.addParam(blob);
            }
            return m;
        }

        /**
         * Integers are written as int, Doubles as double and Floats widened to double. Any other
         * type is written as its toString text, so it is not restored as its original type.
         */
        private static void addParamToMessage(final Message m, final Object param) {
            if (param.getClass().equals(Integer.class) || param.getClass().equals(int.class)) {
                m.addParam(((Integer) param).intValue());
            } else if (param.getClass().equals(Double.class) || param.getClass().equals(double.class)) {
                m.addParam(((Double) param).doubleValue());
            } else if (param.getClass().equals(Float.class) || param.getClass().equals(float.class)) {
                m.addParam(((Float) param).doubleValue());
            } else {
                m.addParam(param.toString());
            }
        }

        /**
         * @return The ID of the description for this property state.
         */
        public String getDescriptionID() {
            return _descriptionID;
        }

        /**
         * @return The port state.
         */
        public StatePortState getState() {
            return _state;
        }

        /**
         * @return The description.
         */
        public String getDescription() {
            return _description;
        }

        /**
         * @return List of parameter.
         */
        public List<Object> getParameter() {
            return _parameter;
        }

        /**
         * @return The message tree.
         */
        public StatePortData getMessageTree() {
            return _messageTree;
        }

        @Override
        public String toString() {
            return "Property State: State= " + _state + "; Description = " + _descriptionID + ":" + _description + "; MessageTree = " + _messageTree
                    + "; Parameters = " + _parameter;
        }
    }

    private static final long serialVersionUID = -7760822676573409460L;

    /**
     * This logger is shared with the nested PropertyState class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(StatePortData.class);

    private String _componentName;
    private String _portName;
    private StatePortState _portState;
    private Date _timestamp;
    private String _kxrTranslationModuleName;
    private List<PropertyState> _states;
    /**
     * May be null in memory, but fillMessage writes an empty string in its place.
     */
    private String _changedProperty;

    private StatePortData() {
        // disabled
    }

    public StatePortData(final String componentName, final String portName, final String changedProperty, final StatePortState portState, final Date timestamp,
                         final String kxrModuleName,
                         final List<PropertyState> states) {
        this._componentName = componentName;
        this._portName = portName;
        this._portState = portState;
        this._timestamp = timestamp;
        this._kxrTranslationModuleName = kxrModuleName;
        this._states = states;
        this._changedProperty = changedProperty;
    }

    /**
     * Hash and equality use only the component and port names, so two events for the same port
     * with different states or timestamps compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_componentName == null) ? 0 : _componentName.hashCode());
        result = prime * result + ((_portName == null) ? 0 : _portName.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
			return true;
		}
        if (obj == null) {
			return false;
		}
        if (!(obj instanceof StatePortData)) {
			return false;
		}
        StatePortData other = (StatePortData) obj;
        if (_componentName == null) {
            if (other._componentName != null) {
				return false;
			}
        } else if (!_componentName.equals(other._componentName)) {
			return false;
		}
        if (_portName == null) {
            if (other._portName != null) {
				return false;
			}
        } else if (!_portName.equals(other._portName)) {
			return false;
		}
        return true;
    }

    /**
     * The timestamp is truncated to whole seconds, so 5123 ms becomes 5000 ms. The given states
     * replace the current list.
     */
    protected void setError(final List<PropertyState> states) {
        this._portState = StatePortState.ERROR;
        long ticks = ((new Date().getTime()) / 1000) * 1000;
        this._timestamp = new Date(ticks);
        this._states = states;
    }

    /**
     * Uses the same whole-second timestamp truncation as setError and replaces the states with a
     * new empty list.
     */
    protected void resetError() {
        this._portState = StatePortState.OK;
        long ticks = ((new Date().getTime()) / 1000) * 1000;
        this._timestamp = new Date(ticks);
        this._states = new ArrayList<PropertyState>();
    }

    /**
     * Method to deserialize binary data back to an object of StatePortData.
     *
     * @param blob
     *         Array of bytes to deserialize back to an object.
     * @return The corresponding StatePortData instance to the input data.
     */
    public static StatePortData deserialize(final byte[] blob) {
        // Parameters are read in fillMessage's order, and currentIndex advances once per field.
        int currentIndex = 0;
        StatePortData data = new StatePortData();
        FastByteBuffer buffer = FastByteBuffer.wrap(blob);
        Message containedMessage = Message.fromByteBuffer(buffer);
        data._componentName = containedMessage.getParamString(currentIndex++);
        data._portName = containedMessage.getParamString(currentIndex++);
        try {
            // An invalid ordinal falls back to UNKNOWN and is logged only at trace level.
            data._portState = StatePortState.values()[containedMessage.getParamInt(currentIndex++)];
        } catch (Exception ex) {
            LOG.trace("Exception while deserializing state port state: ", ex);
            data._portState = StatePortState.UNKNOWN;
        }
        data._changedProperty = containedMessage.getParamString(currentIndex++);
        // The timestamp arrives as the int array fillMessage writes, seconds followed by
        // nanoseconds, and CommonUtil.convertSunriseTime turns it back into a Date.
        int[] paramIntArray = containedMessage.getParamIntArray(currentIndex++);
        data._timestamp = CommonUtil.convertSunriseTime(paramIntArray);
        data._kxrTranslationModuleName = containedMessage.getParamString(currentIndex++);
        data._states = new ArrayList<StatePortData.PropertyState>();
        // Each segment named "StatePort" becomes one PropertyState, in segment order.
        for (int i = 0; i < MessageUtilities.getSegmentCount(containedMessage); i++) {
            data._states.add(PropertyState.create(MessageUtilities.getSegment(containedMessage, i, "StatePort")));
        }
        return data;
    }

    /**
     * Method to serialize an object to an array of bytes.
     *
     * @return The array of bytes that were serialized for this object.
     */
    public byte[] serialize() {
        Message innerMessage = new Message();
        fillMessage(innerMessage);
        // The buffer is sized by the message length, and only the size bytes reported as written
        // are copied out.
        FastByteBuffer fbb = FastByteBuffer.allocate(innerMessage.getMessageLength());
        int size = innerMessage.toByteBuffer(fbb);
        byte[] buffer = new byte[size];
        fbb.get(buffer, 0);
        return buffer;
    }

    public void fillMessage(final Message m) {
        m.setType(MessageType.EVENT);
        m.addParam(_componentName);
        m.addParam(_portName);
        m.addParam(_portState.ordinal());
        // Because null is written as an empty string, a round trip turns a null changed property
        // into "".
        m.addParam((_changedProperty != null) ? _changedProperty : "");
        // Splits the milliseconds into whole seconds and the remaining milliseconds expressed as
        // nanoseconds. For example, 5123 ms becomes [5, 123000000].
        m.addParam(new int[]{(int) (_timestamp.getTime() / 1000),
                                    (int) ((_timestamp.getTime() % 1000) * 1000000)});
        m.addParam(_kxrTranslationModuleName);
        for (PropertyState state : _states) {
            // deserialize locates these segments by the same "StatePort" name.
            MessageUtilities.addSegment("StatePort", "0.1", 4, m, state.createMessage());
        }
    }

    /**
     * Getter for the component name.
     *
     * @return the name of the component which caused the event.
     */
    public String getComponentName() {
        return _componentName;
    }

    /**
     * Getter for the port name.
     *
     * @return the name of the port that caused the event
     */
    public String getPortName() {
        return _portName;
    }

    /**
     * Getter for the port state.
     *
     * @return the port state
     */
    public StatePortState getPortState() {
        return _portState;
    }

    /**
     * Setter for the port state.
     *
     * @param state
     *         the port state to set
     */
    public void setPortState(final StatePortState state) {
        this._portState = state;
    }

    /**
     * Getter for the changed property.
     *
     * @return the changed property
     */
    public String getChangedProperty() {
        return _changedProperty;
    }

    /**
     * Getter for the point of time when the event occurred.
     *
     * @return timestamp of the event
     */
    public Date getTimestamp() {
        // A new Date is returned, so callers cannot change the stored timestamp through it.
        return new Date(_timestamp.getTime());
    }

    /**
     * Getter for the name of the KxrTranslationModule.
     *
     * @return name of the module
     */
    public String getKXRTranslationModuleName() {
        return _kxrTranslationModuleName;
    }

    @Override
    public String toString() {
        return "State Port: Component= " + _componentName + "; Port = " + _portName + " State= " + _portState;
    }

    /**
     * Returns the internal list itself, so changes made through it affect this object and what
     * fillMessage writes.
     */
    public List<PropertyState> getStates() {
        return _states;
    }
}
