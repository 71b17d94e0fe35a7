/*
 * Rebuilds a StatePortData tree from the byte form produced by StatePortSerializer. deserialize
 * reads six header parameters by position (component name, port name, state ordinal, changed
 * property, timestamp pair, module name), then turns each "StatePort" segment into a PropertyState
 * through create. When a segment's last parameter is a blob, create calls deserialize on it, so
 * nested trees are rebuilt depth-first. The read order must match the write order in
 * StatePortSerializer.fillMessage and createMessage.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.util.CommonUtil;
import com.quatelor.roboticsAPI.controllerModel.StatePortData;
import com.quatelor.roboticsAPI.controllerModel.StatePortData.PropertyState;
import com.quatelor.roboticsAPI.controllerModel.StatePortState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.FastByteBuffer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageUtilities;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableBLOB;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * De-serialization of {@link StatePortData} from byte-array as received from
 * Sunrise.
 */
public final class StatePortDeserializer {
    private static final Logger LOG = LoggerFactory.getLogger(StatePortDeserializer.class);

    /**
     * Length of the "M_nnnnn" prefix kept from matching IDs, e.g. "M_12345_Overload" becomes
     * "M_12345".
     */
    private static final int ERROR_MESSAGE_LENGTH = 7;
    /**
     * Matches "M_", five digits and "_"; create accepts a match only at index 0.
     */
    private static final Pattern IO_MESSAGE_PATTERN = Pattern.compile("M_\\d{5}_");

    private StatePortDeserializer() {
    }

    /**
     * Deserializes {@link StatePortData} sent by Sunrise.
     *
     * @param blob
     *            serialized data from Sunrise
     * @return StatePort data send from Sunrise
     */
    public static StatePortData deserialize(final byte[] blob) {
        // Each read post-increments this index, so statement order is wire order.
        int currentIndex = 0;
        final FastByteBuffer buffer = FastByteBuffer.wrap(blob);
        final Message containedMessage = Message.fromByteBuffer(buffer);

        String componentName = containedMessage.getParamString(currentIndex++);
        String portName = containedMessage.getParamString(currentIndex++);

        StatePortState portState;
        try {
            // The int is an enum ordinal; an out-of-range value throws
            // ArrayIndexOutOfBoundsException and becomes UNKNOWN without logging.
            portState = StatePortState.values()[containedMessage.getParamInt(currentIndex++)];
        } catch (RuntimeException ignored) {
            portState = StatePortState.UNKNOWN;
        }
        String changedProperty = containedMessage.getParamString(currentIndex++);
        int[] paramIntArray = containedMessage.getParamIntArray(currentIndex++);
        // The serializer writes this pair as whole seconds and the remaining milliseconds in
        // nanoseconds.
        Date timestamp = CommonUtil.convertSunriseTime(paramIntArray);
        // Not incremented because this is the last header parameter; segments are read through
        // MessageUtilities, not by index.
        String kxrTranslationModuleName = containedMessage.getParamString(currentIndex);

        List<PropertyState> states = new ArrayList<PropertyState>();
        // With no segments the state list stays empty.
        for (int i = 0; i < MessageUtilities.getSegmentCount(containedMessage); i++) {
            states.add(create(MessageUtilities.getSegment(containedMessage, i,
                    "StatePort")));
        }
        return new StatePortData(componentName, portName, changedProperty, portState, timestamp,
                kxrTranslationModuleName, states);
    }

    /**
     * Build {@link PropertyState} from the given message.
     * 
     * @param message
     *            message to build the {@link PropertyState} from
     * @return the created {@link PropertyState}
     */
    public static PropertyState create(final Message message) {
        int currentIndex = 0;
        String descriptionID = message.getParamString(currentIndex++);
        // IDs starting with "M_nnnnn_" are cut down to the "M_nnnnn" prefix
        final Matcher matcher = IO_MESSAGE_PATTERN.matcher(descriptionID);
        // Requiring start() == 0 keeps IDs such as "X_M_12345_" unchanged; "M_12345" without the
        // trailing underscore does not match either.
        if (matcher.find() && matcher.start() == 0) {
            descriptionID = descriptionID.substring(0, ERROR_MESSAGE_LENGTH);
        }
        final String description = message.getParamString(currentIndex++);
        StatePortState state;
        try {
            // Unlike the header state, any Exception is caught here and logged before falling back
            // to UNKNOWN.
            state = StatePortState.values()[message.getParamInt(currentIndex++)];
        } catch (final Exception e) {
            LOG.warn("Unknown state port state.", e);
            state = StatePortState.UNKNOWN;
        }

        // The count includes the trailing nested-tree blob when the serializer added one.
        final int paramterCount = message.getParamInt(currentIndex++);
        final List<Object> parameter = new ArrayList<Object>();
        StatePortData messageTree = null;
        for (int i = 0; i < paramterCount; ++i) {
            // The loop starts at index 4, after the four fixed parameters.
            final int currentLoopIndex = currentIndex + i;
            // the last parameter can contain a SerializableBLOB holding a nested
            // StatePortData
            if (i == paramterCount - 1
                    && message.getParamType(currentLoopIndex).equals(SerializableBLOB.class)) {
                messageTree = deserialize(message.getParamBlob(currentLoopIndex));
            } else {
                // A blob at any position other than the last is kept as a plain value.
                parameter.add(message.getParam(currentLoopIndex).getValue());
            }
        }
        return new PropertyState(descriptionID, description, parameter, state, messageTree);
    }

}
