/*
 * Builds controller objects from parsed XML DOM trees, either filling an XmlModule from a compound
 * description or filling an XmlSPR from a full SPR description. The SPR path first collects named
 * frames and data groups into maps local to the call. It then creates components: the active
 * device, observers of every device, and modules. After that it adds the wiring that looks
 * components up by name: stop conditions, assignments, return values, selections and frame
 * settings, so the creating steps must run before the referencing ones. Both entry points are
 * static synchronized, so concurrent calls run one at a time; unresolved names raise
 * IllegalArgumentException, while port or return-value types that cannot be built are only logged.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.xml;

import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Matrix;
import com.quatelor.roboticsAPI.geometricModel.math.MatrixTransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;
import com.quatelor.roboticsAPI.geometricModel.math.XyzAbcTransformation;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ActiveDevice;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Assignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.DefaultAssignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.DynamicFrameSetting;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ObserverModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Parameter;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ParameterList;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRComponent;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Selection;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SelectiveAssignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.StaticFrameSetting;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableGroup;
import com.quatelor.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XmlDeserializer
{
    /**
     * Receives warnings for ports and return values whose type cannot be built; parsing goes on
     * after each warning.
     */
    private static final Logger LOG = LoggerFactory.getLogger(XmlDeserializer.class);

    /**
     * Used both as the tag name of named frame definitions and as the attribute on a frame setting
     * that refers to one of them by name.
     */
    private static final String FRAME_ELEMENT = "Frame";

    /**
     * Holds a module's instance name, and on a top-level ReturnValue element the name of the
     * component the return value is attached to.
     */
    private static final String INSTANCE_ATTRIBUTE = "Instance";
    /**
     * Parameters and return values inside an SPR are named by this attribute, while parameters in
     * the compound path use the Name attribute instead.
     */
    private static final String PARAM_NAME_ATTRIBUTE = "ParamName";

    private static final String ATT_NAME = "Name";
    private static final String ATT_REF_FRAME = "ReferenceFrame";

    /**
     * Both node names are compared ignoring case, so "Parameters" or "PARAMETER" match as well.
     */
    private static final String NODE_PARAMS = "parameters";
    private static final String NODE_PARAM = "parameter";

    ///////////////////////////////////////////////////////////////////////////
    // Static methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * don't create - only static members
     */
    private XmlDeserializer()
    {
    }

    /**
     * Sets the compound's name from the root, loads group definitions, then reads only the direct
     * children named parameters and ports; any other child, including text nodes, is ignored.
     */
    public static synchronized void deserialize(final XmlModule compound, final Node rootNode)
    {
        compound.setName(XmlUtil.requiredAttribute(ATT_NAME, rootNode));
        // Groups are taken from the whole owner document rather than from below rootNode, and they
        // are loaded before the ports so that an out-port Type can name any of them.
        parseGroups(rootNode.getOwnerDocument().getElementsByTagName("Group"), compound.getGroups());
        final NodeList childList = rootNode.getChildNodes();
        for (int i = 0; i < childList.getLength(); i++)
        {
            final Node child = childList.item(i);
            if (null == child)
            {
                continue;
            }
            if (child.getNodeName().equalsIgnoreCase(NODE_PARAMS))
            {
                final NodeList parameterList = child.getChildNodes();
                for (int j = 0; j < parameterList.getLength(); j++)
                {
                    final Node parameter = parameterList.item(j);
                    if (parameter.getNodeName().equalsIgnoreCase(NODE_PARAM))
                    {
                        // The parsed value is added under the element's Name attribute, not
                        // ParamName as in the SPR path.
                        final ISerializableType type = XmlTypes.getValue(parameter);
                        compound.addParameter(XmlUtil.requiredAttribute(ATT_NAME, parameter),
                                type.getValue());
                    }
                }
            }
            else if ("ports".equalsIgnoreCase(child.getNodeName()))
            {
                final NodeList portList = child.getChildNodes();
                for (int j = 0; j < portList.getLength(); j++)
                {
                    final Node portNode = portList.item(j);
                    if ("port".equalsIgnoreCase(portNode.getNodeName()))
                    {
                        final String dir = XmlUtil.requiredAttribute("Direction", portNode);
                        final String name = XmlUtil.requiredAttribute(ATT_NAME, portNode);
                        // Direction is matched ignoring case; an in port needs no type, and any
                        // direction other than in or out is logged and creates no port.
                        if ("in".equalsIgnoreCase(dir))
                        {
                            compound.addInPort(name);
                        }
                        else if ("out".equalsIgnoreCase(dir))
                        {
                            // The port is added before its type is resolved, so if resolution
                            // fails the port stays on the compound without a value.
                            final OutPort port = compound.addOutPort(name);
                            try
                            {
                                ISerializableType value = null;
                                final String type =
                                        XmlUtil.optionalAttribute("Type", portNode, "");
                                // A missing Type becomes "", which normally names no group; a
                                // group name gets a fresh instance from the compound, and anything
                                // else is built by XmlTypes from the port node.
                                if (compound.getGroups().containsKey(type))
                                {
                                    value = compound.getNewGroup(type);
                                }
                                else
                                {
                                    value = XmlTypes.createEmptySerializableType(portNode);
                                }
                                port.setValue(value);
                            }
                            catch (final RuntimeException ex)
                            {
                                // A RuntimeException from type creation is logged, and the loop
                                // continues with the next port.
                                LOG.warn(String.format(
                                        "Could not load type for port at node '%s'. ", name), ex);
                            }
                        }
                        else
                        {
                            LOG.warn("Illegal direction '{}' definition for node '{}'", dir,
                                    name);
                        }
                    }
                }
            }
        }
    }

    /**
     * Deserialize the given xml formatted node to the spr.
     * 
     * @param spr
     *        the spr that shall be filled with the xml contents
     * 
     * @param rootNode
     *        the xml root node
     */
    public static synchronized void deserialize(final XmlSPR spr, final Element rootNode)
    {
        // Both maps live only for this call; frames reach the SPR only through the frame settings
        // built from them.
        final Map<String, SerializableGroup> groupMap = new HashMap<>();
        final Map<String, ITransformation> framesMap = new HashMap<>();
        // Frames must be loaded first because frame settings and the alignment, task and
        // control-action frames resolve their Frame attribute against this map;
        // getElementsByTagName searches all descendants, not just direct children.
        parseFrames(rootNode.getElementsByTagName(FRAME_ELEMENT), framesMap);

        // Groups
        parseGroups(rootNode.getElementsByTagName("Group"), groupMap);

        // ActiveDevices
        parseActiveDevice(spr, rootNode.getElementsByTagName("ActiveDevice"), groupMap);

        // Devices
        parseDevices(spr, rootNode.getElementsByTagName("Device"), groupMap);

        // Modules
        parseModules(spr, rootNode.getElementsByTagName("Module"), groupMap);

        // StopConditions
        parseStopConditions(spr, rootNode.getElementsByTagName("StopCondition"));

        // DefaultAssignments
        parseDefaultAssignments(spr, rootNode.getElementsByTagName("DefaultAssignment"));

        // Assignments
        parseFineAssignments(spr, rootNode.getElementsByTagName("FineAssignment"));

        // ReturnValues
        parseReturnValues(spr, rootNode.getElementsByTagName("ReturnValue"), groupMap);

        // Selections
        parseFineSelections(spr, rootNode.getElementsByTagName("FineSelection"));

        // Frame settings (reference versus target)
        parseFrameSettings(spr, rootNode.getElementsByTagName("FrameSetting"), framesMap);

        // Dynamic Settings
        parseDynamicFrameSettings(spr, rootNode.getElementsByTagName("FrameSettingSource"));

        // Frames
        parseAlignmentFrame(spr, rootNode.getElementsByTagName("AlignmentFrame"), framesMap);
        // Task and control-action frames are stored as frame settings whose target is a fixed
        // name, here "TF" and then "CA".
        parseTaskFrame(spr, rootNode.getElementsByTagName("TaskFrame"), framesMap);
        parseControlActionFrame(spr, rootNode.getElementsByTagName("ControlActionFrame"), framesMap);
    }

    /**
     * Turns the single optional ControlActionFrame element into a frame setting targeting "CA".
     */
    private static void parseControlActionFrame(final XmlSPR spr, final NodeList frameList,
            final Map<String, ITransformation> framesMap)
    {
        parseFrame(spr, frameList, framesMap, "CA");
    }

    /**
     * Turns the single optional TaskFrame element into a frame setting targeting "TF".
     */
    private static void parseTaskFrame(final XmlSPR spr, final NodeList frameList,
            final Map<String, ITransformation> framesMap)
    {
        parseFrame(spr, frameList, framesMap, "TF");
    }

    /**
     * Turns the single optional AlignmentFrame element into a frame setting targeting "AF".
     */
    private static void parseAlignmentFrame(final XmlSPR spr, final NodeList frameList,
            final Map<String, ITransformation> framesMap)
    {
        parseFrame(spr, frameList, framesMap, "AF");
    }

    /**
     * More than one element throws IllegalArgumentException and none adds nothing; a single
     * element becomes a dynamic setting if it has SourceInstance, otherwise a static one from its
     * ReferenceFrame to the fixed target.
     */
    private static void parseFrame(final XmlSPR spr, final NodeList frameList,
            final Map<String, ITransformation> framesMap, final String target)
    {
        if (frameList.getLength() > 1)
        {
            throw new IllegalArgumentException("Only one alignment frame is allowed in SPR");
        }
        if (frameList.getLength() == 1)
        {
            final Node child = frameList.item(0);
            createFrameSetting(spr,
                    framesMap,
                    child,
                    XmlUtil.requiredAttribute(ATT_REF_FRAME, child),
                    target);
        }
    }

    /**
     * Each FrameSettingSource always becomes a dynamic setting, whether or not it has a Frame
     * attribute; its SourceInstance component must already be in the SPR.
     */
    private static void parseDynamicFrameSettings(final XmlSPR spr, final NodeList frameSettings)
    {
        for (int i = 0; i < frameSettings.getLength(); i++)
        {
            final Node child = frameSettings.item(i);
            createDynamicSetting(spr,
                    XmlUtil.requiredAttribute(ATT_REF_FRAME, child),
                    XmlUtil.requiredAttribute("TargetFrame", child),
                    child);
        }
    }

    /**
     * Each FrameSetting needs ReferenceFrame and TargetFrame; createFrameSetting chooses static or
     * dynamic from the presence of SourceInstance.
     */
    private static void parseFrameSettings(final XmlSPR spr, final NodeList frameSettings,
            final Map<String, ITransformation> framesMap)
    {
        for (int i = 0; i < frameSettings.getLength(); i++)
        {
            final Node child = frameSettings.item(i);
            createFrameSetting(spr,
                    framesMap,
                    child,
                    XmlUtil.requiredAttribute(ATT_REF_FRAME, child),
                    XmlUtil.requiredAttribute("TargetFrame", child));
        }
    }

    /**
     * Frames are keyed by Name, so a later frame with the same name replaces the earlier one; a
     * malformed frame throws and stops the whole deserialization.
     */
    private static void parseFrames(final NodeList frames, final Map<String, ITransformation> framesMap)
    {
        for (int i = 0; i < frames.getLength(); i++)
        {
            final Node child = frames.item(i);
            final String name = XmlUtil.requiredAttribute(ATT_NAME, child);
            final ITransformation matrix = parseFrameContents(child);
            framesMap.put(name, matrix);
        }
    }

    private static void parseFineSelections(final XmlSPR spr, final NodeList fineSelections)
    {
        for (int i = 0; i < fineSelections.getLength(); i++)
        {
            deserializeFineSelection(spr, fineSelections.item(i));
        }
    }

    /**
     * ReturnValue elements without an Instance attribute are skipped here; ones nested in a
     * compound reach their component through parseCompoundContents.
     */
    private static void parseReturnValues(final XmlSPR spr,
        final NodeList returnValues,
        final Map<String, SerializableGroup> groupMap)
    {
        for (int i = 0; i < returnValues.getLength(); i++)
        {
            final Node child = returnValues.item(i);
            if (XmlUtil.hasAttribute(INSTANCE_ATTRIBUTE, child))
            {
                // An unknown Instance name raises IllegalArgumentException rather than being
                // skipped.
                final SPRComponent compound = tryGetComponent(spr,
                        XmlUtil.requiredAttribute(INSTANCE_ATTRIBUTE, child));
                addToReturnValues(spr, groupMap, compound, child);
            }
        }
    }

    private static void parseFineAssignments(final XmlSPR spr, final NodeList fineAssignments)
    {
        for (int i = 0; i < fineAssignments.getLength(); i++)
        {
            parseFineAssignment(spr, fineAssignments.item(i));
        }
    }

    /**
     * Assignments look components up by name, so they depend on modules and observers having been
     * added earlier in deserialize.
     */
    private static void parseDefaultAssignments(final XmlSPR spr, final NodeList defaultAssignments)
    {
        for (int i = 0; i < defaultAssignments.getLength(); i++)
        {
            parseDefaultAssignment(spr, defaultAssignments.item(i));
        }
    }

    /**
     * Parent names Module and DeviceMode are compared exactly, while Observer is compared ignoring
     * case.
     */
    private static void parseStopConditions(final XmlSPR spr, final NodeList stopConditions)
    {
        for (int i = 0; i < stopConditions.getLength(); i++)
        {
            final Node stopCondition = stopConditions.item(i);
            final String parentName = stopCondition.getParentNode().getNodeName();
            // Stop conditions inside a module, observer or device mode are added by
            // parseCompoundContents.
            if ("Module".equals(parentName) || "Observer".equalsIgnoreCase(parentName)
                    || "DeviceMode".equals(parentName))
            {
                continue;
            }
            // Only stop conditions outside those parents get here and are added straight to the
            // SPR.
            parseStopCondition(spr, stopCondition);
        }
    }

    private static void parseModules(final XmlSPR spr, final NodeList modules,
        final Map<String, SerializableGroup> groupMap)
    {
        for (int i = 0; i < modules.getLength(); i++)
        {
            parseModule(spr, groupMap, modules.item(i));
        }
    }

    /**
     * A plain Device creates no device object of its own; it only contributes its direct Observer
     * children as modules named after the device.
     */
    private static void parseDevices(final XmlSPR spr, final NodeList devices,
        final Map<String, SerializableGroup> groupMap)
    {
        for (int i = 0; i < devices.getLength(); i++)
        {
            final Node device = devices.item(i);
            final String deviceName = XmlUtil.requiredAttribute(ATT_NAME, device);
            parseObservers(spr, deviceName, device, groupMap);
        }
    }

    /**
     * Two or more ActiveDevice elements throw IllegalArgumentException; with none, no active
     * device is set on the SPR.
     */
    private static void parseActiveDevice(final XmlSPR spr, final NodeList pipesList,
        final Map<String, SerializableGroup> groupMap)
    {
        if (pipesList.getLength() > 1)
        {
            throw new IllegalArgumentException("Only one active device is allowed in SPR");
        }
        if (pipesList.getLength() == 1)
        {
            parseActiveDevice(spr, groupMap, pipesList.item(0));
        }
    }

    /**
     * Connects a whole destination component to a whole source component without port names;
     * either name unknown throws IllegalArgumentException.
     */
    private static void parseDefaultAssignment(final XmlSPR spr, final Node child)
    {
        final SPRComponent left = tryGetComponent(spr, XmlUtil.requiredAttribute("Destination",
                child));
        final SPRComponent right = tryGetComponent(spr, XmlUtil
                .requiredAttribute("Source", child));
        spr.addAssignment(new DefaultAssignment(left, right));
    }

    /**
     * Port-level variant: besides the two components it needs DestinationPort and SourcePort
     * names, all four attributes required.
     */
    private static void parseFineAssignment(final XmlSPR spr, final Node child)
    {
        final SPRComponent left = tryGetComponent(spr, XmlUtil.requiredAttribute("Destination",
                child));
        final SPRComponent right = tryGetComponent(spr, XmlUtil
                .requiredAttribute("Source", child));
        spr.addAssignment(new Assignment(left, XmlUtil.requiredAttribute("DestinationPort", child),
                right, XmlUtil.requiredAttribute("SourcePort", child)));
    }

    /**
     * Name is passed to the Module constructor and Instance is set separately; the module is added
     * to the SPR before its parameters, return values and stop conditions are read.
     */
    private static void parseModule(final XmlSPR spr, final Map<String, SerializableGroup> groupMap,
            final Node child)
    {
        final Module module = new Module(XmlUtil.requiredAttribute(ATT_NAME, child));
        module.setInstanceName(XmlUtil.requiredAttribute(INSTANCE_ATTRIBUTE, child));
        spr.addModule(module);
        parseCompoundContents(spr, groupMap, module, child);
    }

    /**
     * Uses the DeviceMode child for the mode name, the alias and the compound contents, while
     * observers are read from the ActiveDevice element itself and are added before the active
     * device.
     */
    private static void parseActiveDevice(final XmlSPR spr,
            final Map<String, SerializableGroup> groupMap, final Node activeDeviceNode)
    {
        final Node deviceModeNode = XmlUtil.getChildNode("DeviceMode", activeDeviceNode);
        final String deviceName = XmlUtil.requiredAttribute(ATT_NAME, activeDeviceNode);
        final String alias = XmlUtil.requiredAttribute("Alias", deviceModeNode);
        final String pipeName = XmlUtil.requiredAttribute(ATT_NAME, deviceModeNode);

        parseObservers(spr, deviceName, activeDeviceNode, groupMap);

        // The DeviceMode's Name goes in as the first argument and the ActiveDevice's Name as the
        // second.
        final ActiveDevice actDevice = new ActiveDevice(pipeName, deviceName);
        actDevice.setAlias(alias);
        spr.setActiveDevice(actDevice);
        parseCompoundContents(spr, groupMap, actDevice, deviceModeNode);
    }

    /**
     * Only direct children named Observer, ignoring case, are used; each becomes an ObserverModule
     * registered on the SPR before its contents are parsed.
     */
    private static void parseObservers(final XmlSPR spr, final String deviceName, final Node node,
            final Map<String, SerializableGroup> groupMap)
    {
        final NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            final Node child = children.item(i);

            if ("Observer".equalsIgnoreCase(child.getNodeName()))
            {
                final String observerName = XmlUtil.requiredAttribute(ATT_NAME, child);
                final String alias = XmlUtil.optionalAttribute("Alias", child, "");
                // The module name joins observer and device, e.g. observer "Force" on device "Arm"
                // gives "Force@Arm", so equal observer names on different devices stay distinct.
                final ObserverModule observer = new ObserverModule(observerName + "@" + deviceName,
                        spr);
                observer.setAlias(alias);
                spr.addModule(observer);
                parseCompoundContents(spr, groupMap, observer, child);
            }
        }
    }

    /**
     * Expression is required; ReactionType and ReactionContainer default to "" when absent.
     */
    private static void parseStopCondition(final XmlSPR spr, final Node child)
    {
        final String condition = XmlUtil.requiredAttribute("Expression", child);
        final String reactionType = XmlUtil.optionalAttribute("ReactionType", child, "");
        final String reactionContainer =
                XmlUtil.optionalAttribute("ReactionContainer", child, "");
        spr.addStopCondition(new XmlStopCondition(condition, reactionType, reactionContainer));
    }

    ///////////////////////////////////////////////////////////////////////////
    // PRIVATE METHODS
    ///////////////////////////////////////////////////////////////////////////

    private static void parseGroups(final NodeList groupsNode,
        final Map<String, SerializableGroup> groupMap)
    {
        // A group name seen twice keeps only the later definition, since parseGroup overwrites the
        // map entry.
        for (int i = 0; i < groupsNode.getLength(); i++)
        {
            final Node groupNode = groupsNode.item(i);
            parseGroup(groupMap, groupNode);
        }
    }

    /**
     * Stores the group under its Name before filling it, which works because the map holds the
     * same object that is filled afterwards; only direct Element children become group members,
     * each with an empty value built from its node.
     */
    private static void parseGroup(final Map<String, SerializableGroup> groupMap,
            final Node groupNode)
    {
        final String name = XmlUtil.requiredAttribute(ATT_NAME, groupNode);
        final NodeList children = groupNode.getChildNodes();
        final SerializableGroup group = new SerializableGroup();
        groupMap.put(name, group);
        for (int i = 0; i < children.getLength(); i++)
        {
            final Node child = children.item(i);
            if ("Element".equalsIgnoreCase(child.getNodeName()))
            {
                final String elementName = XmlUtil.requiredAttribute(ATT_NAME, child);
                final ISerializableType value = XmlTypes.createEmptySerializableType(child);
                group.addElement(elementName, value);
            }
        }
    }

    /**
     * Wraps any RuntimeException from the lookup into an IllegalArgumentException that names the
     * instance and keeps the original as the cause.
     */
    private static SPRComponent tryGetComponent(final XmlSPR spr, final String instanceName)
    {
        try
        {
            return spr.getComponent(instanceName);
        }
        catch (final RuntimeException ex)
        {
            throw new IllegalArgumentException("No component in SPR known with name "
                    + instanceName, ex);
        }
    }

    /**
     * First pass adds an in port on each dest component; if none was found the element is ignored.
     * The second pass turns each source into a selective assignment aimed at the first
     * destination. Example: dests D1, D2, D3 and sources S1 and S2 give two assignments into D1,
     * after which D2 and D3 become additional destinations of D1's selection.
     */
    private static void deserializeFineSelection(final XmlSPR spr, final Node child)
    {
        final NodeList children = child.getChildNodes();
        final ParameterList selectionParameter = new ParameterList();
        final List<InPort> destinations = new ArrayList<>();
        for (int i = 0; i < children.getLength(); i++)
        {
            final Node current = children.item(i);
            if ("dest".equalsIgnoreCase(current.getNodeName()))
            {
                final String comp = XmlUtil.requiredAttribute("Compound", current);
                final String dfe = XmlUtil.requiredAttribute("DFEName", current);
                // Looks the component up directly, not through tryGetComponent, so an unknown
                // Compound name raises whatever getComponent throws.
                destinations.add(spr.getComponent(comp).addInPort(dfe));
            }
            if (current.getNodeName().equalsIgnoreCase(NODE_PARAM))
            {
                parseParameter(current, selectionParameter);
            }
        }
        if (destinations.isEmpty())
        {
            return;
        }
        for (int i = 0; i < children.getLength(); i++)
        {
            final Node current = children.item(i);
            if ("source".equalsIgnoreCase(current.getNodeName()))
            {
                final String comp = XmlUtil.requiredAttribute("Compound", current);
                final String dfe = XmlUtil.requiredAttribute("DFEName", current);
                // A Level that is not an integer throws NumberFormatException.
                final int level = Integer.valueOf(XmlUtil.requiredAttribute("Level", current));
                final SPRComponent c = spr.getComponent(comp);
                final SelectiveAssignment ass =
                        new SelectiveAssignment(level, destinations.get(0), c.addOutPort(dfe));
                // Only the parameter children of this source element go into the assignment's own
                // parameter list.
                parseParameterList(current, ass.getParameterList());
                spr.addSelectiveAssignment(ass);
            }
        }
        // now assign the additional destinations to the spr which will take care of selections
        final Selection theSelection = spr.getSelection(destinations.get(0));
        parseParameterList(child, theSelection.getParameterList());
        for (int i = 1; i < destinations.size(); i++)
        {
            theSelection.addAdditionalDestination(destinations.get(i));
        }
    }

    /**
     * Reads only direct parameter children, so parameters nested deeper are not picked up.
     */
    private static void parseParameterList(final Node child, final ParameterList parameterList)
    {
        final NodeList children = child.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            final Node item = children.item(i);
            if (item.getNodeName().equalsIgnoreCase(NODE_PARAM))
            {
                parseParameter(item, parameterList);
            }
        }
    }

    /**
     * The presence of SourceInstance alone picks a dynamic setting; otherwise a static
     * transformation is used.
     */
    private static void createFrameSetting(final XmlSPR spr,
        final Map<String, ITransformation> frameMap, final Node child, final String reference,
        final String target)
    {
        if (XmlUtil.hasAttribute("SourceInstance", child))
        {
            createDynamicSetting(spr, reference, target, child);
        }
        else
        {
            createStaticSetting(spr, frameMap, reference, target, child);
        }
    }

    /**
     * Adds an out port named by ParamName to the compound, then registers it with a value type: a
     * clone of a known group when DataType names one, otherwise an empty type built from the node,
     * with a missing DataType treated as "".
     */
    private static void addToReturnValues(final XmlSPR spr,
        final Map<String, SerializableGroup> groupMap, final SPRComponent compound,
        final Node returnValueNode)
    {
        final String name = XmlUtil.requiredAttribute(PARAM_NAME_ATTRIBUTE, returnValueNode);
        final OutPort port = compound.addOutPort(name);
        try
        {
            ISerializableType value = null;
            final String type = XmlUtil.optionalAttribute("DataType", returnValueNode, "");
            if (groupMap.containsKey(type))
            {
                value = XmlDeserializer.getNewGroup(groupMap, type);
            }
            else
            {
                value = XmlTypes.createEmptySerializableType(returnValueNode);
            }
            spr.registerForReturnValues(port, value);
        }
        catch (final RuntimeException ex)
        {
            LOG.warn(name
                    + " was not registered for return values, because no type could be created.",
                    ex);
        }
    }

    /**
     * Returns a clone so each caller gets its own instance rather than the template kept in the
     * map; a null or unknown name throws IllegalArgumentException, though addToReturnValues checks
     * containsKey first.
     */
    private static ISerializableType getNewGroup(final Map<String, SerializableGroup> groupMap, final String name)
    {
        if (name == null)
        {
            throw new IllegalArgumentException("name is null");
        }
        final SerializableGroup group = groupMap.get(name);
        if (group == null)
        {
            throw new IllegalArgumentException("no group with given name found: " + name);
        }
        return group.clone();
    }

    /**
     * Adds an out port named SourceDFE to the SourceInstance component and links it with the
     * reference and target frame names in a dynamic setting.
     */
    private static void createDynamicSetting(final XmlSPR spr, final String source,
        final String target, final Node child)
    {
        final SPRComponent sourceCompound = tryGetComponent(spr,
                XmlUtil.requiredAttribute("SourceInstance", child));
        final OutPort port = sourceCompound.addOutPort(XmlUtil.requiredAttribute("SourceDFE",
                child));
        final DynamicFrameSetting dynamicSetting = new DynamicFrameSetting(source, port, target);
        spr.getFrameDefinitions().addFrameSetting(dynamicSetting);
    }

    /**
     * Without a Frame attribute the setting uses the identity transformation named "Identity";
     * with one, the named frame must exist in frameMap or IllegalArgumentException is thrown.
     */
    private static void createStaticSetting(final XmlSPR spr,
            final Map<String, ITransformation> frameMap, final String source, final String target,
            final Node child)
    {
        String trafoName = "Identity";
        ITransformation transformation = MatrixTransformation.IDENTITY;
        if (XmlUtil.hasAttribute(FRAME_ELEMENT, child))
        {
            trafoName = XmlUtil.requiredAttribute(FRAME_ELEMENT, child);
            transformation = findTransformationMatrix(frameMap, trafoName);
        }
        final StaticFrameSetting staticSetting = new StaticFrameSetting(source, transformation,
                target);
        staticSetting.setTransformationName(trafoName);
        spr.getFrameDefinitions().addFrameSetting(staticSetting);
    }

    /**
     * Checks containsKey before get, so an unknown name fails here instead of yielding null.
     */
    private static ITransformation findTransformationMatrix(final Map<String, ITransformation> frameMap,
        final String name)
    {
        if (!frameMap.containsKey(name))
        {
            throw new IllegalArgumentException("Specified matrix was not found.");
        }
        return frameMap.get(name);
    }

    /**
     * Matrix3x4 reads twelve Value attributes, where the first digit is the row and the second the
     * column, and EulerZYX reads six; any other Type throws IllegalArgumentException, and an
     * unparsable number throws NumberFormatException.
     */
    private static ITransformation parseFrameContents(final Node child)
    {
        if ("Matrix3x4".equals(XmlUtil.requiredAttribute("Type", child)))
        {
            final String s00 = XmlUtil.requiredAttribute("Value00", child);
            final String s01 = XmlUtil.requiredAttribute("Value01", child);
            final String s02 = XmlUtil.requiredAttribute("Value02", child);
            final String s03 = XmlUtil.requiredAttribute("Value03", child);

            final String s10 = XmlUtil.requiredAttribute("Value10", child);
            final String s11 = XmlUtil.requiredAttribute("Value11", child);
            final String s12 = XmlUtil.requiredAttribute("Value12", child);
            final String s13 = XmlUtil.requiredAttribute("Value13", child);

            final String s20 = XmlUtil.requiredAttribute("Value20", child);
            final String s21 = XmlUtil.requiredAttribute("Value21", child);
            final String s22 = XmlUtil.requiredAttribute("Value22", child);
            final String s23 = XmlUtil.requiredAttribute("Value23", child);

            final double v00 = Double.parseDouble(s00);
            final double v01 = Double.parseDouble(s01);
            final double v02 = Double.parseDouble(s02);
            final double v03 = Double.parseDouble(s03);

            final double v10 = Double.parseDouble(s10);
            final double v11 = Double.parseDouble(s11);
            final double v12 = Double.parseDouble(s12);
            final double v13 = Double.parseDouble(s13);

            final double v20 = Double.parseDouble(s20);
            final double v21 = Double.parseDouble(s21);
            final double v22 = Double.parseDouble(s22);
            final double v23 = Double.parseDouble(s23);

            // Columns 0 to 2 form the rotation in row order and column 3 the translation, e.g.
            // Value03=100, Value13=0, Value23=50 gives translation (100, 0, 50).
            final Matrix rotMat = Matrix.ofRowFirst(v00, v01, v02, v10, v11, v12, v20, v21, v22);
            final Vector trans = Vector.of(v03, v13, v23);

            return MatrixTransformation.of(trans, rotMat);
        }
        else if ("EulerZYX".equals(XmlUtil.requiredAttribute("Type", child)))
        {
            final String sx = XmlUtil.requiredAttribute("ValueX", child);
            final String sy = XmlUtil.requiredAttribute("ValueY", child);
            final String sz = XmlUtil.requiredAttribute("ValueZ", child);
            final String sa = XmlUtil.requiredAttribute("ValueA", child);
            final String sb = XmlUtil.requiredAttribute("ValueB", child);
            final String sc = XmlUtil.requiredAttribute("ValueC", child);

            final double x = Double.parseDouble(sx);
            final double y = Double.parseDouble(sy);
            final double z = Double.parseDouble(sz);
            final double a = Double.parseDouble(sa);
            final double b = Double.parseDouble(sb);
            final double c = Double.parseDouble(sc);

            // X, Y, Z and the angles A, B, C are passed unchanged to ofRad, so no degree
            // conversion is applied here.
            return XyzAbcTransformation.ofRad(x, y, z, a, b, c);
        }
        throw new IllegalArgumentException("invalid frame type");
    }

    /**
     * If XmlTypes cannot resolve a value, an empty one built from the node is used instead, so
     * this variant does not fail on unresolved parameters.
     */
    private static Parameter<?> parseParameter(final Node item, final ParameterList list)
    {
        final String name = XmlUtil.requiredAttribute(PARAM_NAME_ATTRIBUTE, item);
        ISerializableType value = XmlTypes.getValue(item);
        if (value == null)
        {
            value = XmlTypes.createEmptySerializableType(item);
        }
        Parameter<?> p = list.addParameter(name, value.getValue());
        return p;
    }

    /**
     * Unlike the list variant, an unresolved value throws IllegalStateException naming the
     * parameter instead of using an empty default.
     */
    private static void parseParameter(final Node item, final SPRComponent compound)
    {
        final String name = XmlUtil.requiredAttribute(PARAM_NAME_ATTRIBUTE, item);
        ISerializableType value = XmlTypes.getValue(item);
        if (value == null)
        {
            throw new IllegalStateException("Unresolved parameter " + name);
        }
        compound.addParameter(name, value.getValue());
    }

    /**
     * Reads only direct children, matched ignoring case: parameters go onto the compound, return
     * values become out ports registered on the SPR, and stop conditions are added to the SPR
     * rather than to the compound; other children are ignored.
     */
    private static void parseCompoundContents(final XmlSPR spr,
        final Map<String, SerializableGroup> groupMap,
        final SPRComponent compound, final Node child)
    {
        final NodeList children = child.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            final Node item = children.item(i);
            if (item.getNodeName().equalsIgnoreCase(NODE_PARAM))
            {
                parseParameter(item, compound);
            }
            else if ("returnvalue".equalsIgnoreCase(item.getNodeName()))
            {
                addToReturnValues(spr, groupMap, compound, item);
            }
            else if ("stopcondition".equalsIgnoreCase(item.getNodeName()))
            {
                parseStopCondition(spr, item);
            }
        }
    }
}
