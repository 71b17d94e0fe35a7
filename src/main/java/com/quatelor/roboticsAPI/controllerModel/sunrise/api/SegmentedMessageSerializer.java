/*
 * Builds connection-library Message objects for two request kinds. An SSR future becomes one
 * message whose single segment carries the SSR parameters. An SPR becomes a message built from a
 * fixed sequence of segments. Every segment is bracketed by MessageUtilities.startSegment and
 * closeSegment, and each helper opens, fills and closes its own segments before the next helper
 * runs. The SPR path reads the SPR's modules, ports, assignments, selections and frame settings,
 * and uses the ISprIdMapping to turn SPRs into runtime ids, both for the message id and for
 * assignments that cross into another SPR.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.geometricModel.math.MatrixTransformation;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.FastByteBuffer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageParameterSerializer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageUtilities;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableBoolean;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableGroup;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableInteger;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableTransformationMatrix;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for the serialization of segmented messages.
 */
public final class SegmentedMessageSerializer
{
    /**
     * Version string given with every segment that is started here from a type name rather than
     * from a segment object.
     */
    private static final String SEGMENT_VERSION = "1.0";

    private SegmentedMessageSerializer()
    {
        // utility class
    }

    /**
     * Uses the future's id as the message id and writes every parameter of its SSR, in iteration
     * order, into one segment started from the future itself.
     */
    public static Message serialize(SSRFuture ssrFuture)
    {
        Message message = new Message(ssrFuture.getId(), MessageType.SSR.getId());
        MessageUtilities.startSegment(ssrFuture, message);

        for (ISerializableType param : ssrFuture.getSSR())
        {
            message.addParam(param);
        }

        MessageUtilities.closeSegment(message);
        return message;
    }

    /**
     * The calls below fix the segment order: INFO, ALIAS, modules, active device, published ports,
     * default assignments, assignments, stop conditions, return values, frame settings,
     * selections, layer attachment, safety behavior. Segments with nothing to write are left out,
     * so the message layout depends on the SPR's content.
     */
    public static Message serialize(SPR spr, ISprIdMapping ids)
    {
        // Called before any getter below reads the SPR, so whatever it prepares is in place when
        // the segments are built.
        spr.onSerialization();
        // The message id is the runtime id the mapping gives this SPR; with
        // SprIdMappings.ALWAYS_INVALID it is 0.
        Message message = new Message(ids.getRuntimeId(spr), MessageType.SPR.getId());

        serializeInfo(spr.getTypeName(), spr.getDescription(), message);

        serializeAliasList(getAliasList(spr), message);

        serializeModules(spr.getModules(), message);

        serializeActiveDevice(spr.getActiveDevice(), message);

        serializePublishedPorts(spr, message);

        serializeDefaultAssignments(spr.getDefaultAssignments(), message);

        serializeAssignments(spr, message, ids);

        serializeStopConditions(spr, message);

        serializeReturnValues(spr.getReturnValues(), message);

        serializeFrameDefinitions(spr.getFrameDefinitions(), message);

        serializeSelections(spr.getSelections(), message);

        serializeLayerAttachment(spr.getLayerAttachment(), message);

        serializeCanHandleStopRequest(spr, message);

        return message;
    }

    private static void serializeInfo(String typeName, String description, Message message)
    {
        final String segmentType = "INFO";
        final int structeLength = 2; // Type Name and description are serialized as strings
        MessageUtilities.startSegment(segmentType, SEGMENT_VERSION, structeLength, message);
        message.addParam(typeName);
        message.addParam(description);
        MessageUtilities.closeSegment(message);
    }

    private static void serializeLayerAttachment(int layer, Message message)
    {
        final String segmentType = "LAYER_ATTACHMENT";
        MessageUtilities.startSegment(segmentType, SEGMENT_VERSION, 1, message);
        message.addParam(layer);
        MessageUtilities.closeSegment(message);
    }

    /**
     * Encodes canHandleSafetyStopRequest as an integer, 1 for true and 0 for false, in a one-value
     * SAFETY_BEHAVIOR segment.
     */
    private static void serializeCanHandleStopRequest(SPR spr, Message message)
    {
        final String segmentType = "SAFETY_BEHAVIOR";
        MessageUtilities.startSegment(segmentType, SEGMENT_VERSION, 1, message);
        message.addParam(spr.canHandleSafetyStopRequest() ? 1 : 0);
        MessageUtilities.closeSegment(message);
    }

    /**
     * Collects alias and instance-name pairs as a flat list. The active device's pair comes first,
     * when the device exists and its alias is neither null nor empty. Then one pair follows for
     * each observer module whose alias is not the empty string. Entries are always added two at a
     * time, so the size is even; for example, a device alias plus one observer alias gives four
     * entries.
     */
    private static List<String> getAliasList(SPR spr)
    {
        List<String> aliasList = new ArrayList<String>();
        if (spr.getActiveDevice() != null)
        {
            if (spr.getActiveDevice().getAlias() != null && !"".equals(spr.getActiveDevice().getAlias()))
            {
                aliasList.add(spr.getActiveDevice().getAlias());
                aliasList.add(spr.getActiveDevice().getInstanceName());
            }
        }

        for (Module module : spr.getModules())
        {
            if (module instanceof ObserverModule)
            {
                if (!"".equals(((ObserverModule) module).getAlias()))
                {
                    aliasList.add(((ObserverModule) module).getAlias());
                    aliasList.add(module.getInstanceName());
                }
            }
        }
        return aliasList;
    }

    /**
     * Writes nothing when there are no aliases. Otherwise the segment holds the pair count
     * followed by the flat entries; for example, four entries give a count of 2 followed by alias,
     * name, alias, name.
     */
    private static void serializeAliasList(List<String> aliasList, Message message)
    {
        if (!aliasList.isEmpty())
        {
            final String segmentType = "ALIAS";
            final int structeLength = aliasList.size();
            MessageUtilities.startSegment(segmentType, SEGMENT_VERSION, structeLength, message);
            message.addParam(aliasList.size() / 2);
            for (String str : aliasList)
            {
                message.addParam(str);
            }
            MessageUtilities.closeSegment(message);
        }
    }

    /**
     * Writes one segment per selection. It holds the destination count and the destination
     * instance and port names, then the selection's own parameter list. Then come the
     * selective-assignment count and, for each assignment, its out port's instance and port name
     * followed by that assignment's parameter list.
     */
    private static void serializeSelections(SelectionList selections, Message message)
    {
        for (Selection selection : selections)
        {
            MessageUtilities.startSegment(selection, message);

            // the count is filled in after the destinations have been written
            SerializableInteger selectionDestinationSize = new SerializableInteger();
            message.addParam(selectionDestinationSize);
            int count = 0;
            for (InPort port : selection.getDestinations())
            {
                count++;
                message.addParam(port.getSPRComponent().getInstanceName());
                message.addParam(port.getName());
            }
            selectionDestinationSize.setValue(count);

            serializeParameterList(selection.getParameterList(), message);

            // Same placeholder approach as for the destinations; count is reset to 0 and reused
            // for the assignments.
            SerializableInteger selectiveAssignmentsSize = new SerializableInteger();
            message.addParam(selectiveAssignmentsSize);
            count = 0;
            for (SelectiveAssignment ass : selection.getSelectiveAssignments())
            {
                count++;
                message.addParam(ass.getOutPort().getSPRComponent().getInstanceName());
                message.addParam(ass.getOutPort().getName());

                // Each selective assignment's list includes the SELECTION_LEVEL parameter its
                // constructor registers.
                serializeParameterList(ass.getParameterList(), message);
            }
            selectiveAssignmentsSize.setValue(count);

            MessageUtilities.closeSegment(message);
        }
    }

    /**
     * Writes a pair count, then name and value pairs, with values passed through
     * MessageParameterSerializer.convert. A parameter whose value is a List becomes one pair per
     * element, all under the same name, and an empty List contributes no pairs.
     */
    private static void serializeParameterList(ParameterList parameters, Message message)
    {
        message.addParam(calculateParameterCount(parameters));
        for (Parameter<?> param : parameters)
        {
            if (param.getValue() instanceof List)
            {
                List<?> parameterList = (List<?>) param.getValue();
                for (Object parameterListEntry : parameterList)
                {
                    message.addParam(param.getName());
                    message.addParam(MessageParameterSerializer.convert(parameterListEntry));
                }
            }
            else
            {
                message.addParam(param.getName());
                message.addParam(MessageParameterSerializer.convert(param.getValue()));
            }
        }
    }

    /**
     * Counts the pairs serializeParameterList will write: one per parameter, with each List-valued
     * parameter replacing its one by the list's size. Example: three parameters, one of them a
     * List of four elements, give 3 - 1 + 4 = 6.
     */
    private static int calculateParameterCount(ParameterList parameters)
    {
        int retVal = parameters.size();

        for (Parameter<?> param : parameters)
        {
            if (param.getValue() instanceof List)
            {
                retVal--;
                retVal += ((List<?>) param.getValue()).size();
            }
        }

        return retVal;
    }

    /**
     * Static settings are written before dynamic ones, each in its own segment.
     */
    private static void serializeFrameDefinitions(FrameDefinitionList frameDefinitions, Message message)
    {
        for (StaticFrameSetting s : frameDefinitions.getStaticFrameSettings())
        {
            serializeStaticFrameSetting(s, message);
        }
        for (DynamicFrameSetting d : frameDefinitions.getDynamicFrameSettings())
        {
            serializeDynamicFrameSetting(d, message);
        }
    }

    /**
     * Writes the reference and target frame names only; unlike a static setting, no transformation
     * follows.
     */
    public static void serializeDynamicFrameSetting(DynamicFrameSetting setting,
                                                    Message message)
    {
        MessageUtilities.startSegment(setting, message);
        message.addParam(setting.getReferenceName());
        message.addParam(setting.getTargetName());

        MessageUtilities.closeSegment(message);
    }

    public static void serializeStaticFrameSetting(StaticFrameSetting setting, Message message)
    {
        MessageUtilities.startSegment(setting, message);
        message.addParam(setting.getReferenceName());
        message.addParam(setting.getTargetName());
        // The setting's transformation is wrapped as a MatrixTransformation and written as one
        // serializable value after the two names.
        message.addParam(new SerializableTransformationMatrix(MatrixTransformation.of(setting.getTransformation())));

        MessageUtilities.closeSegment(message);
    }

    /**
     * Writes one SRRETURNVALUE segment per registered port, each holding the port's unique id, its
     * component's instance name, the port name and the type description of its wrapped value.
     */
    private static void serializeReturnValues(ReturnValues returnValues, Message message)
    {
        if (!returnValues.isEmpty())
        {
            for (OutPort port : returnValues.getRegisteredPorts().values())
            {
                final String segmentType = "SRRETURNVALUE";
                MessageUtilities.startSegment(segmentType, SEGMENT_VERSION, 0, message);
                message.addParam(port.getUniqueId());
                message.addParam(port.getSPRComponent().getInstanceName());
                message.addParam(port.getName());
                serializeTypeDescription(port.getWrappedValue(), message);
                MessageUtilities.closeSegment(message);
            }
        }
    }

    /**
     * Writes six integers describing a value's type: the type identifier id, the length and four
     * dimension entries. Group types are rejected with IllegalStateException, and the dimensions
     * array must have at least four entries or indexing throws ArrayIndexOutOfBoundsException.
     */
    private static void serializeTypeDescription(ISerializableType type, Message message)
    {
        if (type instanceof SerializableGroup)
        {
            throw new IllegalStateException("Groups are not supported for return values!");
        }

        message.addParam(type.getTypeIdentifier().getId());

        if (type instanceof SerializableBoolean)
        {
            // Booleans always report a length of 1, whatever getLength would return.
            message.addParam(1);
        }
        else
        {
            message.addParam(type.getLength());
        }

        // dimensions
        message.addParam(type.getDimensions()[0]);
        message.addParam(type.getDimensions()[1]);
        message.addParam(type.getDimensions()[2]);
        message.addParam(type.getDimensions()[3]);
    }

    /**
     * Writes one STOPCONDITIONS segment listing every stop condition's getCondition value, or no
     * segment when hasStopConditions is false.
     */
    private static void serializeStopConditions(SPR spr, Message message)
    {
        if (spr.hasStopConditions())
        {
            final String segmentType = "STOPCONDITIONS";
            MessageUtilities.startSegment(segmentType, SEGMENT_VERSION, 0, message);
            for (SunriseStopCondition st : spr.getStopConditions())
            {
                message.addParam(st.getCondition());
            }
            MessageUtilities.closeSegment(message);
        }
    }

    /**
     * Sorts each assignment into one of three groups by the SPRs that own its ports, checked in
     * this order. It is fine when both ports share an SPR or the out port belongs to an
     * ObserverModule. It is a command assignment when the out port's SPR is this SPR, and a
     * feedback assignment when the in port's SPR is this SPR. Anything else, or a null SPR on the
     * in port or on a non-observer out port, throws IllegalStateException. Example: an in port in
     * another SPR with its out port here is a command assignment.
     */
    private static void serializeAssignments(SPR spr, Message message, ISprIdMapping ids)
    {
        List<Assignment> fineAssignments = new ArrayList<Assignment>();
        List<Assignment> feedbackAssignments = new ArrayList<Assignment>();
        List<Assignment> commandAssignments = new ArrayList<Assignment>();

        for (Assignment assignment : spr.getAssignments())
        {
            SPR sprOfInPort = assignment.getInPort().getSPRComponent().getSPR();
            SPR sprOfOutPort = assignment.getOutPort().getSPRComponent().getSPR();
            // An out port on an ObserverModule is the only case where a null out-port SPR is
            // accepted.
            boolean simpletonOutPort = assignment.getOutPort().getSPRComponent() instanceof ObserverModule;
            if (sprOfInPort == null || (sprOfOutPort == null && !simpletonOutPort))
            {
                throw new IllegalStateException("The SPR of the parent module of at least "
                        + "one port of the assignment " + assignment + " is <code>null</code>. Expected is a valid SPR.");
            }
            else if (sprOfInPort.equals(sprOfOutPort) || simpletonOutPort)
            {
                fineAssignments.add(assignment);
            }
            else if (sprOfOutPort != null && sprOfOutPort.equals(spr))
            {
                // Commandport assignment
                commandAssignments.add(assignment);
            }
            else if (sprOfInPort == spr)
            {
                // Feedbackport assignment
                feedbackAssignments.add(assignment);
            }
            else
            {
                throw new IllegalStateException("Invalid assignment " + assignment + ". No port of this assignment"
                        + " belongs to the SPR: " + spr);
            }
        }

        // The groups are written as fine, feedback, then command, however they were interleaved in
        // getAssignments.
        serializeFineAssignments(fineAssignments, message);
        serializeFeedbackPortAssignments(feedbackAssignments, message, ids);
        serializeCommandPortAssignments(commandAssignments, message, ids);

    }

    /**
     * Writes each fine assignment in its own segment as in-port instance and port name, out-port
     * instance and port name, and a loose flag of 1 or 0.
     */
    private static void serializeFineAssignments(List<Assignment> assignments, Message message)
    {
        for (Assignment assignment : assignments)
        {
            MessageUtilities.startSegment(assignment, message);

            message.addParam(assignment.getInPort().getSPRComponent().getInstanceName());
            message.addParam(assignment.getInPort().getName());
            message.addParam(assignment.getOutPort().getSPRComponent().getInstanceName());
            message.addParam(assignment.getOutPort().getName());
            message.addParam(assignment.isLoose() ? 1 : 0);

            MessageUtilities.closeSegment(message);
        }
    }

    /**
     * Splits the published ports into OutPorts, written as feedback ports, and InPorts, written as
     * command ports; a port of neither kind is not written.
     */
    private static void serializePublishedPorts(SPR spr, Message message)
    {
        List<OutPort> feedbackPorts = new ArrayList<OutPort>();
        List<InPort> commandPorts = new ArrayList<InPort>();

        for (Port port : spr.getPublishedPorts().values())
        {
            if (port instanceof OutPort)
            {
                feedbackPorts.add((OutPort) port);
            }
            else if (port instanceof InPort)
            {
                commandPorts.add((InPort) port);
            }
        }

        serializePublishedPorts(feedbackPorts, "PUBLISHED_FEEDBACKPORTS", message);
        serializePublishedPorts(commandPorts, "PUBLISHED_COMMANDPORTS", message);

    }

    /**
     * Writes nothing for an empty list. Otherwise it writes one segment with, per port, its
     * component's instance name, its name and the six type-description values.
     */
    private static <T extends Port> void serializePublishedPorts(List<T> ports, String segmentType, Message message)
    {
        if (!ports.isEmpty())
        {
            final int numberOfElements = ports.size();
            final int structeLength = 7 * numberOfElements;

            MessageUtilities.startSegment(segmentType, SEGMENT_VERSION, structeLength, message);
            for (Port port : ports)
            {
                message.addParam(port.getSPRComponent().getInstanceName());
                message.addParam(port.getName());
                serializeTypeDescription(port.getWrappedValue(), message);
            }
            MessageUtilities.closeSegment(message);
        }
    }

    /**
     * For each assignment whose in port is in this SPR, writes five values. These are the out
     * port's SPR runtime id as an 8-byte array, the out port's instance and port name, then the in
     * port's instance and port name, which matches the length of five per assignment.
     */
    private static void serializeFeedbackPortAssignments(List<Assignment> assignments, Message message, ISprIdMapping ids)
    {
        if (!assignments.isEmpty())
        {
            MessageUtilities.startSegment("FEEDBACKPORT_ASSIGNMENTS", SEGMENT_VERSION, 5 * assignments.size(), message);
            for (Assignment assignment : assignments)
            {
                InPort inPort = assignment.getInPort();
                OutPort outPort = assignment.getOutPort();
                // The runtime id is put into an 8-byte buffer at offset 0 and its backing array is
                // added, so the long is sent as raw bytes rather than as an integer parameter.
                FastByteBuffer fbb = FastByteBuffer.allocate(8);
                SPR outPortSpr = outPort.getSPRComponent().getSPR();
                fbb.putLong(ids.getRuntimeId(outPortSpr), 0);

                message.addParam(fbb.getBackingArray());
                message.addParam(outPort.getSPRComponent().getInstanceName());
                message.addParam(outPort.getName());

                message.addParam(inPort.getSPRComponent().getInstanceName());
                message.addParam(inPort.getName());
            }

            MessageUtilities.closeSegment(message);
        }
    }

    /**
     * Mirrors the feedback case, but the runtime id is that of the in port's SPR and the in port
     * is written before the out port. In both segments, the port that lies in the other SPR comes
     * first.
     */
    private static void serializeCommandPortAssignments(List<Assignment> assignments, Message message, ISprIdMapping ids)
    {
        if (!assignments.isEmpty())
        {
            MessageUtilities.startSegment("COMMANDPORT_ASSIGNMENTS", SEGMENT_VERSION, 5 * assignments.size(), message);
            for (Assignment assignment : assignments)
            {
                InPort inPort = assignment.getInPort();
                OutPort outPort = assignment.getOutPort();

                FastByteBuffer fbb = FastByteBuffer.allocate(8);
                SPR spr = inPort.getSPRComponent().getSPR();
                fbb.putLong(ids.getRuntimeId(spr), 0);
                message.addParam(fbb.getBackingArray());
                message.addParam(inPort.getSPRComponent().getInstanceName());
                message.addParam(inPort.getName());
                message.addParam(outPort.getSPRComponent().getInstanceName());
                message.addParam(outPort.getName());
            }

            MessageUtilities.closeSegment(message);
        }
    }

    /**
     * Writes one segment per default assignment, holding the destination and source compound
     * instance names and a loose flag of 1 or 0.
     */
    private static void serializeDefaultAssignments(Iterable<DefaultAssignment> assignments, Message message)
    {
        for (DefaultAssignment assignment : assignments)
        {
            MessageUtilities.startSegment(assignment, message);
            message.addParam(assignment.getDestinationCompound().getInstanceName());
            message.addParam(assignment.getSourceCompound().getInstanceName());
            message.addParam(assignment.isLoose() ? 1 : 0);
            MessageUtilities.closeSegment(message);
        }
    }

    /**
     * Skipped when the SPR has no active device.
     */
    private static void serializeActiveDevice(ActiveDevice activeDevice, Message message)
    {
        if (activeDevice != null)
        {
            MessageUtilities.startSegment(activeDevice, message);
            message.addParam(activeDevice.getName());
            message.addParam(activeDevice.getPipeName());
            // Must run before the parameter list is written below, so whatever it adds to the
            // device's parameter list is serialized.
            activeDevice.addParameterizedPortsToParameterList();
            serializeParameterList(activeDevice.getParameterList(), message);
            MessageUtilities.closeSegment(message);
        }
    }

    /**
     * Observer modules get no module segment; their aliases go into the ALIAS segment instead.
     */
    private static <T extends SPRComponent> void serializeModules(Iterable<T> modules, Message message)
    {
        for (T module : modules)
        {
            if (!(module instanceof ObserverModule))
            {
                MessageUtilities.startSegment(module, message);
                message.addParam(module.getName());
                message.addParam(module.getInstanceName());
                // Needs the same order as for the active device: ports are added to the list
                // before it is written.
                module.addParameterizedPortsToParameterList();
                serializeParameterList(module.getParameterList(), message);
                MessageUtilities.closeSegment(message);
            }
        }
    }

}
