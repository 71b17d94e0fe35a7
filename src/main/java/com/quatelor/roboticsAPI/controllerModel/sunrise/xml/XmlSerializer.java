/*
 * Builds a DOM document describing one SPR and writes it to a file. save derives the SPR name and
 * creates the SunriseApplication root with Description, SPRList and Runtime/Execute children, then
 * hands the SPRList node to serializeSPR. serializeSPR walks the SPR's parts in a fixed order, and
 * each private helper appends one element, with attributes and children, to the parent node it is
 * given. Parameters of modules, devices, selections and selective assignments all go through
 * serializeParameterXml. The only shared state is a static counter that names static frames which
 * have no transformation name.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.xml;

import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.MatrixTransformation;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ActiveDevice;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Assignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.DefaultAssignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.DynamicFrameSetting;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ObserverModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Parameter;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRComponent;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Selection;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SelectiveAssignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.StaticFrameSetting;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseStopCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageParameterSerializer;
import com.quatelor.util.XmlUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Utility class for serializing {@link SPR} objects into an XML representation
 */
public final class XmlSerializer {
    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private XmlSerializer() {}

    /**
     * The Name attribute key is shared by the Execute, SPR, Device, Observer, ActiveDevice,
     * DeviceMode and Module elements; serializeFrameXml spells it out as a literal.
     */
    private static final String NAME_STRING = "Name";

    /**
     * The counter is pre-incremented before use, so the first generated frame name is "Frame1". It
     * is never reset in this class, so numbering continues across every save call for the life of
     * the class.
     */
    private static int _trafonameCounter = 0;

    /**
     * Write an {@code SPR} to a file.
     *
     * @param spr
     *            the SPR instance to write to file
     * @param filename
     *            path where to save the xml file to
     */
    public static void save(SPR spr, String filename) {
        // Passes an empty description, so the Description element is still written but with empty
        // text.
        save(spr, filename, "");
    }

    /**
     * Write an {@code SPR} to a file.
     *
     * @param spr
     *            the SPR instance to write to file
     * @param filename
     *            path where to save the xml file to
     * @param description
     *            the text written to the Description element
     */
    public static void save(SPR spr, String filename, String description) {
        try {
            // The name starts as the file's last path component with a trailing ".xml" removed in
            // any case. For example, "out/Move.XML" gives "Move". Lowercasing with the English
            // locale keeps the match independent of the default locale. Cutting at the first
            // ".xml" turns "a.xml.xml" into "a".
            String sprName = new File(filename).getName();
            if (sprName.toLowerCase(Locale.ENGLISH).endsWith(".xml")) {
                sprName = sprName.substring(0, sprName.toLowerCase(Locale.ENGLISH).indexOf(".xml"));
            }
            // For an XmlSPR, the type name replaces the name taken from the file.
            if (spr instanceof XmlSPR) {
                sprName = ((XmlSPR) spr).getTypeName();
            }
            // Resulting layout: SunriseApplication holds Description, SPRList with one SPR
            // element, and Runtime with one Execute element.
            Document doc = XmlUtil.newDocument();
            Node sunriseApplication = doc.createElement("SunriseApplication");
            doc.appendChild(sunriseApplication);

            Node descriptionNode = doc.createElement("Description");
            descriptionNode.setTextContent(description);
            sunriseApplication.appendChild(descriptionNode);

            Node sprList = doc.createElement("SPRList");
            sunriseApplication.appendChild(sprList);
            // The SPR element and the Execute element get the same Name value, which is how
            // Execute refers to the SPR.
            serializeSPR(spr, sprName, sprList, doc);

            Node runtime = doc.createElement("Runtime");
            sunriseApplication.appendChild(runtime);

            // Execute always carries the fixed WaitType SR_WAIT_FOREVER and BlockingType
            // SPR_BLOCKING.
            Node execute = doc.createElement("Execute");
            runtime.appendChild(execute);

            NamedNodeMap executeAttributes = execute.getAttributes();
            Attr name = doc.createAttribute(NAME_STRING);
            name.setValue(sprName);
            executeAttributes.setNamedItem(name);

            Attr waitType = doc.createAttribute("WaitType");
            waitType.setValue("SR_WAIT_FOREVER");
            executeAttributes.setNamedItem(waitType);

            Attr blockingType = doc.createAttribute("BlockingType");
            blockingType.setValue("SPR_BLOCKING");
            executeAttributes.setNamedItem(blockingType);

            XmlUtil.writeDocumentToXml(doc, filename);
        } catch (Exception ex) {
            // Any exception from building, serializing or writing is wrapped in an unchecked
            // IllegalStateException. This includes a NullPointerException from a null getter
            // result or an IllegalArgumentException, so callers need no checked-exception
            // handling.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Children are appended in this order: modules, the active device, fine assignments, default
     * assignments, stop conditions, static frames, dynamic frames, then selections.
     */
    private static void serializeSPR(final SPR spr, final String sprName, final Node parent, final Document doc) {
        Node sprNode = doc.createElement("SPR");
        parent.appendChild(sprNode);

        NamedNodeMap executeAttributes = sprNode.getAttributes();
        Attr name = doc.createAttribute(NAME_STRING);
        name.setValue(sprName);
        executeAttributes.setNamedItem(name);
        for (SPRComponent c : spr.getModules()) {
            // Observer modules become Device elements with an Observer child. Every other
            // component becomes a Module element, including an ActiveDevice that appears in the
            // module list.
            if (c instanceof ObserverModule) {
                serializeObserver((ObserverModule) c, sprNode, doc);
            } else {
                serializeModule(c, sprNode, doc);
            }
        }

        // The active device is optional; when it is null, no ActiveDevice element is written.
        if (spr.getActiveDevice() != null) {
            serializeActiveDevice(spr.getActiveDevice(), sprNode, doc);
        }

        for (Assignment ass : spr.getAssignments()) {
            serializeAssignmentXml(ass, sprNode, doc);
        }

        for (DefaultAssignment ass : spr.getDefaultAssignments()) {
            // Java picks the serializeAssignmentXml overload at compile time from the loop
            // variable's declared type. This loop uses the DefaultAssignment variant and the loop
            // above uses the FineAssignment one.
            serializeAssignmentXml(ass, sprNode, doc);
        }

        for (SunriseStopCondition c : spr.getStopConditions()) {
            serializeStopConditionXml(c, sprNode, doc);
        }

        // Each static setting writes a Frame element and then a FrameSetting element that refers
        // to it.
        for (StaticFrameSetting s : spr.getFrameDefinitions().getStaticFrameSettings()) {
            serializeStaticFrameSettingXml(s, sprNode, doc);
        }

        for (DynamicFrameSetting s : spr.getFrameDefinitions().getDynamicFrameSettings()) {
            serializeDynamicFrameSettingXml(s, sprNode, doc);
        }

        for (Selection s : spr.getSelections()) {
            serializeSelections(s, sprNode, doc);
        }
    }

    /**
     * A FineSelection element holds, in order, one Dest per destination port, then the selection's
     * parameters, then one Source per selective assignment.
     */
    private static void serializeSelections(Selection s, Node parent, Document doc) {
        Node fsNode = doc.createElement("FineSelection");
        parent.appendChild(fsNode);

        for (InPort destination : s.getDestinations()) {
            Node destNode = doc.createElement("Dest");
            NamedNodeMap destAttributes = destNode.getAttributes();

            fsNode.appendChild(destNode);

            Attr compound = doc.createAttribute("Compound");
            compound.setValue(destination.getSPRComponent().getInstanceName());
            destAttributes.setNamedItem(compound);

            Attr dfeName = doc.createAttribute("DFEName");
            dfeName.setValue(destination.getName());
            destAttributes.setNamedItem(dfeName);
        }

        for (Parameter<?> p : s.getParameterList()) {
            serializeParameterXml(p, fsNode, doc);
        }

        for (SelectiveAssignment ass : s.getSelectiveAssignments()) {
            serializeSelectiveAssignment(ass, fsNode, doc);
        }
    }

    /**
     * A Source element names the output port's component instance and port, plus the selection
     * level as the Level attribute.
     */
    private static void serializeSelectiveAssignment(SelectiveAssignment ass, Node parent, Document doc) {
        Node sourceNode = doc.createElement("Source");
        NamedNodeMap destAttributes = sourceNode.getAttributes();
        parent.appendChild(sourceNode);

        Attr compound = doc.createAttribute("Compound");
        compound.setValue(ass.getOutPort().getSPRComponent().getInstanceName());
        destAttributes.setNamedItem(compound);

        Attr dfeName = doc.createAttribute("DFEName");
        dfeName.setValue(ass.getOutPort().getName());
        destAttributes.setNamedItem(dfeName);

        Attr level = doc.createAttribute("Level");
        level.setValue(Integer.toString(ass.getSelectionLevel()));
        destAttributes.setNamedItem(level);

        for (Parameter<?> p : ass.getParameterList()) {
            // Parameters named SELECTION_LEVEL in any letter case are skipped, because the level
            // is already written as the Level attribute.
            if (!"SELECTION_LEVEL".equalsIgnoreCase(p.getName())) {
                serializeParameterXml(p, sourceNode, doc);
            }
        }
    }

    /**
     * Unlike the static case, no Frame element is written here. The FrameSettingSource instead
     * names the output port and its component instance that supply the frame.
     */
    private static void serializeDynamicFrameSettingXml(final DynamicFrameSetting s, final Node parent,
            final Document doc) {
        Node fsNode = doc.createElement("FrameSettingSource");
        parent.appendChild(fsNode);

        NamedNodeMap fsAttributes = fsNode.getAttributes();

        Attr reference = doc.createAttribute("ReferenceFrame");
        reference.setValue(s.getReferenceName());
        fsAttributes.setNamedItem(reference);

        Attr target = doc.createAttribute("TargetFrame");
        target.setValue(s.getTargetName());
        fsAttributes.setNamedItem(target);

        Attr sourceDFE = doc.createAttribute("SourceDFE");
        sourceDFE.setValue(s.getOutPort().getName());
        fsAttributes.setNamedItem(sourceDFE);

        Attr sourceInstance = doc.createAttribute("SourceInstance");
        sourceInstance.setValue(s.getOutPort().getSPRComponent().getInstanceName());
        fsAttributes.setNamedItem(sourceInstance);
    }

    private static void serializeStaticFrameSettingXml(final StaticFrameSetting s, final Node parent,
            final Document doc) {
        String transformationName = s.getTransformationName();
        // A null name gets a generated one. For example, if the counter is at 2, the name becomes
        // "Frame3" and the counter ends at 3. An empty string is not replaced.
        if (transformationName == null)
            transformationName = "Frame" + ++_trafonameCounter;

        // The Frame element is appended before the FrameSetting, whose Frame attribute refers to
        // it by the same name.
        serializeFrameXml(transformationName, s.getTransformation(), parent, doc);

        Node fsNode = doc.createElement("FrameSetting");
        parent.appendChild(fsNode);

        NamedNodeMap fsAttributes = fsNode.getAttributes();

        Attr reference = doc.createAttribute("ReferenceFrame");
        reference.setValue(s.getReferenceName());
        fsAttributes.setNamedItem(reference);

        Attr target = doc.createAttribute("TargetFrame");
        target.setValue(s.getTargetName());
        fsAttributes.setNamedItem(target);

        Attr sourceDFE = doc.createAttribute("Frame");
        sourceDFE.setValue(transformationName);
        fsAttributes.setNamedItem(sourceDFE);
    }

    /**
     * Writes a Matrix3x4 frame as 12 attributes, Value00 through Value23. Row i, columns 0 to 2
     * come from the rotation matrix and column 3 from translation component i. The input is first
     * converted with MatrixTransformation.of.
     */
    private static void serializeFrameXml(String name, ITransformation transformation, final Node parent,
            final Document doc) {
        Node frameNode = doc.createElement("Frame");
        parent.appendChild(frameNode);

        NamedNodeMap fsAttributes = frameNode.getAttributes();

        Attr nameAttr = doc.createAttribute("Name");
        nameAttr.setValue(name);
        fsAttributes.setNamedItem(nameAttr);

        Attr type = doc.createAttribute("Type");
        type.setValue("Matrix3x4");
        fsAttributes.setNamedItem(type);

        MatrixTransformation trafo = MatrixTransformation.of(transformation);

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                // Row and column are joined into the attribute name, so i=1 and j=2 give
                // "Value12".
                Attr value = doc.createAttribute("Value" + i + "" + j);

                if (j != 3) {
                    // Values are written with Double.toString, so they appear as "1.0" or in
                    // exponent form such as "1.0E-5".
                    value.setValue(Double.toString(trafo.getRotationMatrix().get(i, j)));
                } else {
                    value.setValue(Double.toString(trafo.getTranslation().get(i)));
                }

                fsAttributes.setNamedItem(value);
            }
        }

    }

    private static void serializeStopConditionXml(SunriseStopCondition c, Node parent, Document doc) {
        Node scNode = doc.createElement("StopCondition");
        parent.appendChild(scNode);

        NamedNodeMap executeAttributes = scNode.getAttributes();

        Attr expression = doc.createAttribute("Expression");
        // Only the condition string is written, as the Expression attribute.
        expression.setValue(c.getCondition());
        executeAttributes.setNamedItem(expression);
    }

    /**
     * A default assignment links two compounds only: it writes their instance names as Destination
     * and Source, with no port names.
     */
    private static void serializeAssignmentXml(DefaultAssignment ass, Node parent, Document doc) {
        Node assNode = doc.createElement("DefaultAssignment");
        parent.appendChild(assNode);

        NamedNodeMap attributes = assNode.getAttributes();

        Attr leftSideInstance = doc.createAttribute("Destination");
        leftSideInstance.setValue(ass.getDestinationCompound().getInstanceName());
        attributes.setNamedItem(leftSideInstance);

        Attr rightSideInstance = doc.createAttribute("Source");
        rightSideInstance.setValue(ass.getSourceCompound().getInstanceName());
        attributes.setNamedItem(rightSideInstance);
    }

    /**
     * A fine assignment links individual ports: it writes the input port's instance and name as
     * Destination and DestinationPort, and the output port's as Source and SourcePort.
     */
    private static void serializeAssignmentXml(Assignment ass, Node parent, Document doc) {
        Node assNode = doc.createElement("FineAssignment");
        parent.appendChild(assNode);

        NamedNodeMap executeAttributes = assNode.getAttributes();

        Attr leftSideInstance = doc.createAttribute("Destination");
        leftSideInstance.setValue(ass.getInPort().getSPRComponent().getInstanceName());
        executeAttributes.setNamedItem(leftSideInstance);

        Attr leftSideName = doc.createAttribute("DestinationPort");
        leftSideName.setValue(ass.getInPort().getName());
        executeAttributes.setNamedItem(leftSideName);

        Attr rightSideInstance = doc.createAttribute("Source");
        rightSideInstance.setValue(ass.getOutPort().getSPRComponent().getInstanceName());
        executeAttributes.setNamedItem(rightSideInstance);

        Attr rightSideName = doc.createAttribute("SourcePort");
        rightSideName.setValue(ass.getOutPort().getName());
        executeAttributes.setNamedItem(rightSideName);
    }

    private static void serializeObserver(ObserverModule device, Node parent, Document doc) {
        // The observer name must have the form "pipe@device". For example, "Obs @ Robot1" gives
        // device "Robot1" and pipe "Obs". A name without "@" throws
        // ArrayIndexOutOfBoundsException, and in "a@b@c" only "b" is used as the device.
        String deviceName = device.getName().split("@")[1].trim();
        String pipeName = device.getName().split("@")[0].trim();
        Node compoundNode = doc.createElement("Device");
        parent.appendChild(compoundNode);
        NamedNodeMap executeAttributes = compoundNode.getAttributes();

        Attr name = doc.createAttribute(NAME_STRING);
        name.setValue(deviceName);
        executeAttributes.setNamedItem(name);

        Node modeNode = doc.createElement("Observer");
        compoundNode.appendChild(modeNode);
        NamedNodeMap modeAttributes = modeNode.getAttributes();

        name = doc.createAttribute(NAME_STRING);
        name.setValue(pipeName);
        modeAttributes.setNamedItem(name);

        name = doc.createAttribute("Alias");
        name.setValue(device.getAlias());
        modeAttributes.setNamedItem(name);
    }

    /**
     * The device name goes on the ActiveDevice element. A DeviceMode child carries the pipe name,
     * the alias and all of the device's parameters.
     */
    private static void serializeActiveDevice(ActiveDevice device, Node parent, Document doc) {
        Node activeDeviceNode = doc.createElement("ActiveDevice");
        parent.appendChild(activeDeviceNode);
        NamedNodeMap executeAttributes = activeDeviceNode.getAttributes();

        Attr name = doc.createAttribute(NAME_STRING);
        name.setValue(device.getName());
        executeAttributes.setNamedItem(name);

        Node modeNode = doc.createElement("DeviceMode");
        activeDeviceNode.appendChild(modeNode);
        NamedNodeMap modeAttributes = modeNode.getAttributes();

        name = doc.createAttribute(NAME_STRING);
        name.setValue(device.getPipeName());
        modeAttributes.setNamedItem(name);

        name = doc.createAttribute("Alias");
        name.setValue(device.getAlias());
        modeAttributes.setNamedItem(name);

        for (final Parameter<?> param : device.getParameterList()) {
            serializeParameterXml(param, modeNode, doc);
        }
    }

    /**
     * For active devices the instance name is written as the module name,
     * for all other components the component name
     */
    private static void serializeModule(SPRComponent c, final Node parent, final Document doc) {
        Node compoundNode = doc.createElement("Module");
        parent.appendChild(compoundNode);
        NamedNodeMap executeAttributes = compoundNode.getAttributes();

        Attr name = doc.createAttribute(NAME_STRING);
        name.setValue(c instanceof ActiveDevice ? ((ActiveDevice) c).getInstanceName() : c.getName());
        executeAttributes.setNamedItem(name);

        Attr instance = doc.createAttribute("Instance");
        instance.setValue(c.getInstanceName());
        executeAttributes.setNamedItem(instance);

        // Each of the component's parameters becomes a Parameter child of the Module element.
        for (final Parameter<?> param : c.getParameterList()) {
            serializeParameterXml(param, compoundNode, doc);
        }
    }

    /**
     * A list value expands into one Parameter element per entry, all with the same ParamName. For
     * example, "Gains" with [1.0, 2.0] gives two elements with Value "1.0" and "2.0". An empty
     * list writes nothing. DataType comes from the type identifier that
     * MessageParameterSerializer.convert assigns to each entry, or to the whole value when it is
     * not a list.
     */
    private static void serializeParameterXml(Parameter<?> param, Node parent, Document doc) {
        if (param.getValue() instanceof List) {
            @SuppressWarnings("unchecked")
            List<?> parameterList = (List<Object>) param.getValue();
            for (Object parameterListEntry : parameterList) {
                Node paramNode = doc.createElement("Parameter");
                parent.appendChild(paramNode);
                NamedNodeMap executeAttributes = paramNode.getAttributes();

                Attr name = doc.createAttribute("ParamName");
                name.setValue(param.getName());
                executeAttributes.setNamedItem(name);

                Attr value = doc.createAttribute("Value");
                value.setValue(parameterListEntry.toString());
                executeAttributes.setNamedItem(value);

                Attr dataType = doc.createAttribute("DataType");
                dataType.setValue(MessageParameterSerializer.convert(parameterListEntry).getTypeIdentifier().toString());
                executeAttributes.setNamedItem(dataType);
            }
        } else {
            Node paramNode = doc.createElement("Parameter");
            parent.appendChild(paramNode);
            NamedNodeMap executeAttributes = paramNode.getAttributes();

            Attr name = doc.createAttribute("ParamName");
            name.setValue(param.getName());
            executeAttributes.setNamedItem(name);

            Attr value = doc.createAttribute("Value");
            // A null non-list value throws NullPointerException here, which save then wraps.
            value.setValue(param.getValue().toString());
            executeAttributes.setNamedItem(value);

            Attr dataType = doc.createAttribute("DataType");
            dataType.setValue(MessageParameterSerializer.convert(param.getValue()).getTypeIdentifier().toString());
            executeAttributes.setNamedItem(dataType);
        }
    }
}
