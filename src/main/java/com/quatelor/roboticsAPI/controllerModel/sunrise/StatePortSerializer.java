/*
 * Encodes StatePortData as a Sunrise EVENT message and its bytes. fillMessage writes the header
 * parameters in fixed order and adds one "StatePort" segment per property state, built by
 * createMessage. createMessage encodes a nested tree by running fillMessage again and appending
 * the bytes as the last parameter, so trees are written recursively. StatePortDeserializer reads
 * these positions back in the same order.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.StatePortData;
import com.quatelor.roboticsAPI.controllerModel.StatePortData.PropertyState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.FastByteBuffer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageUtilities;

import java.util.Date;
import java.util.List;

/**
 * Serialization of {@link StatePortData} to byte-array.
 */
public final class StatePortSerializer {

    private StatePortSerializer() {
    }

    /**
     * Serialize {@link StatePortData} to byte-array.
     *
     * @param statePort
     *            the element to serialize
     * @return the serialized element
     */
    public static byte[] serialize(final StatePortData statePort) {
        final Message innerMessage = new Message();
        fillMessage(innerMessage, statePort);

        // The buffer is sized from the message's reported length; the byte count returned by
        // toByteBuffer sets the size of the returned array.
        final FastByteBuffer fastBuffer = FastByteBuffer.allocate(innerMessage
                .getMessageLength());
        final int size = innerMessage.toByteBuffer(fastBuffer);

        final byte[] buffer = new byte[size];
        fastBuffer.get(buffer, 0);

        return buffer;
    }

    /**
     * Fills message with {@link StatePortData} parameters.
     *
     * @param message
     *            message to fill
     * @param statePort
     *            port data
     */
    public static void fillMessage(final Message message, final StatePortData statePort) {
        message.setType(MessageType.EVENT);
        message.addParam(statePort.getComponentName());
        message.addParam(statePort.getPortName());
        // Sent as an ordinal, so reordering StatePortState changes how the deserializer reads it.
        message.addParam(statePort.getPortState().ordinal());
        // Null becomes "", so the parameter slot is always present and the reader gets "" rather
        // than null.
        message.addParam(statePort.getChangedProperty() != null ? statePort.getChangedProperty()
                : "");
        final Date timestamp = statePort.getTimestamp();
        // Splits epoch milliseconds into seconds and nanoseconds, e.g. 1234567 ms gives {1234,
        // 567000000}.
        message.addParam(new int[] { (int) (timestamp.getTime() / 1000),
                (int) (timestamp.getTime() % 1000 * 1000000) });
        message.addParam(statePort.getKXRTranslationModuleName());

        for (final PropertyState state : statePort.getStates()) {
            // Each state becomes its own segment in list order, which the deserializer reads back
            // by segment index.
            MessageUtilities.addSegment("StatePort", "0.1",
                    4, message, createMessage(state));
        }
    }

    /**
     * Creates a message describing the state.
     *
     * @param state
     *            the property state to build the message from
     * @return the created message
     */
    public static Message createMessage(final PropertyState state) {
        final Message stateMessage = new Message();
        stateMessage.addParam(state.getDescriptionID());
        stateMessage.addParam(state.getDescription());
        stateMessage.addParam(state.getState().ordinal());

        final List<Object> parameter = state.getParameter();
        // The nested tree counts as one extra slot, e.g. two values plus a tree gives 3; the
        // reader checks only the last slot for a blob.
        int parameterCount = parameter != null ? parameter.size() : 0;
        final StatePortData messageTree = state.getMessageTree();
        parameterCount += messageTree != null ? 1 : 0;
        stateMessage.addParam(parameterCount);

        if (parameter != null && !parameter.isEmpty()) {
            for (final Object param : parameter) {
                addParamToMessage(stateMessage, param);
            }
        }

        // The nested tree is encoded the same way as serialize, and its bytes must come after all
        // plain values to land in the last slot.
        if (messageTree != null) {
            final Message blobMessage = new Message();
            fillMessage(blobMessage, messageTree);
            final FastByteBuffer buffer = FastByteBuffer.allocate(blobMessage.getMessageLength());
            final int size = blobMessage.toByteBuffer(buffer);

            final byte[] blob = new byte[size];
            buffer.get(blob, 0);

            stateMessage.addParam(blob);
        }

        return stateMessage;
    }

    /**
     * Integer and Double keep their numeric type, Float is widened to double, and any other type,
     * such as Long or Boolean, is sent as its toString text.
     */
    private static void addParamToMessage(final Message m, final Object param) {
        if (param.getClass().equals(Integer.class) || param.getClass().equals(int.class)) {
            m.addParam(((Integer) param).intValue());
        } else if (param.getClass().equals(Double.class) || param.getClass().equals(double.class)) {
            m.addParam(((Double) param).doubleValue());
        } else if (param.getClass().equals(Float.class) || param.getClass().equals(float.class)) {
            // floats are sent as double
            m.addParam(Double.valueOf(((Float) param).doubleValue()).doubleValue());
        } else {
            m.addParam(param.toString());
        }
    }
}
