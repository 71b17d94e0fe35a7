/*
 * Reads version-2 application data from a parsed XML DOM into frames, tools and user data, keyed
 * by their Name attributes. loadFrames also sets the global gravitation on World.Current as a side
 * effect. Frames are built in three passes over the document: each frame is created under the
 * world with its own transformation, then reparented by its Reference attribute, and finally
 * decorated from Info elements. This format has no template elements or process data, so those
 * loaders return null, and validate accepts any document.
 */
package com.quatelor.roboticsAPI.persistenceModel;

import com.quatelor.util.XmlUtil;
import com.quatelor.roboticsAPI.deviceModel.JointConfigurationInformation;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.TeachInformation;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.ToolData;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.XyzAbcTransformation;
import com.quatelor.roboticsAPI.geometricModel.physics.Inertia;
import com.quatelor.roboticsAPI.persistenceModel.processDataModel.generated.ProcessDataContainer;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.ObjectTemplate;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class XmlApplicationDataReaderV2 implements IXmlApplicationDataReader
{
    private static final Logger LOG = LoggerFactory.getLogger(XmlApplicationDataReaderV2.class);
    /**
     * A Reference attribute with this value attaches the frame to the world's root frame instead
     * of to a named frame.
     */
    private static final String WORLD_FRAME_NAME = "WF";

    @Override
    public Map<String, PersistentFrame> loadFrames(Document applicationData)
    {
        if (applicationData == null)
        {
            throw new IllegalArgumentException("doc is null");
        }

        // Parse the global world acceleration
        final NodeList worldAccNodes = applicationData.getElementsByTagName("WorldAcceleration");
        // At most one WorldAcceleration element is allowed. With none, the current gravitation is
        // left unchanged.
        if (worldAccNodes.getLength() > 1)
        {
            throw new IllegalStateException(
                    "More than one 'WorldAcceleration' element found in data file. The current version supports a maximum of one element.");
        }
        else if (worldAccNodes.getLength() == 1)
        {
            final Node worldAccNode = worldAccNodes.item(0);

            // Each missing axis defaults to 0.0, so an element that has only AccZ="-9.81" sets
            // gravitation to (0, 0, -9.81).
            final String accX = XmlUtil.optionalAttribute("AccX", worldAccNode, "0.0");
            final String accY = XmlUtil.optionalAttribute("AccY", worldAccNode, "0.0");
            final String accZ = XmlUtil.optionalAttribute("AccZ", worldAccNode, "0.0");

            World.Current.setGravitation(Double.parseDouble(accX), Double.parseDouble(accY), Double.parseDouble(accZ));
        }

        // Parse all frames
        final Map<String, PersistentFrame> rawFrames = new HashMap<String, PersistentFrame>();

        // getElementsByTagName searches the whole document in document order, so Frame and Info
        // elements are found wherever they are nested.
        final NodeList frameNodes = applicationData.getElementsByTagName("Frame");
        final NodeList infoNodes = applicationData.getElementsByTagName("Info");

        // First create all frame objects at the world (no relationship yet)
        for (int i = 0; i < frameNodes.getLength(); i++)
        {
            final Node frameNode = frameNodes.item(i);

            final String frameName = XmlUtil.requiredAttribute("Name", frameNode);
            final String id = XmlUtil.optionalAttribute("id", frameNode, null);

            PersistentFrame frame;
            // A non-empty id attribute selects the constructor that takes an id. An absent or
            // empty id creates the frame without one.
            if (id != null && !id.isEmpty())
            {
                frame = new PersistentFrame(id, frameName, World.Current);
            }
            else
            {
                frame = new PersistentFrame(frameName, World.Current);
            }

            // The transformation is stored relative to the parent even though the parent is still
            // the world at this point; the reparenting in the next pass gives it its meaning.
            frame.setTransformationFromParent(loadMatrix(frameNode));

            // Frames are keyed by Name, so a later Frame with a duplicate name replaces the
            // earlier one in the map.
            rawFrames.put(frameName, frame);
        }

        // Now update the relationships
        for (int i = 0; i < frameNodes.getLength(); i++)
        {
            // This second pass runs only after every frame exists, so a Reference may name a frame
            // that appears later in the document.
            final Node frameNode = frameNodes.item(i);

            final String referenceName = XmlUtil.requiredAttribute("Reference", frameNode);
            final String frameName = XmlUtil.requiredAttribute("Name", frameNode);
            final PersistentFrame frame = rawFrames.get(frameName);
            ObjectFrame referenceFrame = null;

            if (WORLD_FRAME_NAME.equals(referenceName))
                referenceFrame = World.Current.getRootFrame();
            else
                referenceFrame = rawFrames.get(referenceName);

            frame.changeParent(referenceFrame);
        }

        // Now the additional data
        for (int i = 0; i < infoNodes.getLength(); i++)
        {
            final Node infoNode = infoNodes.item(i);
            final String infoFrameName = XmlUtil.requiredAttribute("Frame", infoNode);
            final PersistentFrame infoFrame = rawFrames.get(infoFrameName);
            // An Info element that points at an unknown frame is logged and skipped, so one bad
            // reference does not abort the load.
            if (infoFrame == null)
            {
                LOG.error("Info element refers to unknown frame: " + infoFrameName);
                continue;
            }

            parseAdditionalFrameInformation(infoNode, infoFrame);
        }

        // The keys are the Name attributes as written in the file, not absolute frame paths.
        return rawFrames;
    }

    @Override
    public Map<String, ToolData> loadTools(Document applicationData)
    {
        if (applicationData == null)
        {
            throw new IllegalArgumentException("doc is null");
        }

        final Map<String, ToolData> toolDatas = new HashMap<String, ToolData>();

        final NodeList nodes = applicationData.getElementsByTagName("Tool");

        for (int i = 0; i < nodes.getLength(); i++)
        {
            final Node node = nodes.item(i);

            final ToolData tool = loadToolData(node);
            // Tools are keyed by name, and the last Tool element with a given name wins.
            toolDatas.put(tool.getName(), tool);
        }

        return toolDatas;
    }

    @Override
    public Map<String, UserData> loadUserDatas(Document applicationData)
    {
        if (applicationData == null)
        {
            throw new IllegalArgumentException("doc is null");
        }

        final Map<String, UserData> userDatas = new HashMap<String, UserData>();

        final NodeList nodes = applicationData.getElementsByTagName("UserData");

        for (int i = 0; i < nodes.getLength(); i++)
        {
            final UserData userData = loadUserData(nodes.item(i));
            // User data is keyed by name as well, and the last UserData element with a given name
            // wins.
            userDatas.put(userData.getName(), userData);
        }

        return userDatas;
    }

    private ToolData loadToolData(Node toolNode)
    {
        final String name = XmlUtil.requiredAttribute("Name", toolNode);

        // The position of the centre of gravity is required, while its rotation (CogA/B/C)
        // defaults to 0.0. A non-numeric value makes parseDouble throw NumberFormatException.
        final double cogx = Double.parseDouble(XmlUtil.requiredAttribute("CogX", toolNode));
        final double cogy = Double.parseDouble(XmlUtil.requiredAttribute("CogY", toolNode));
        final double cogz = Double.parseDouble(XmlUtil.requiredAttribute("CogZ", toolNode));
        final double coga = Double.parseDouble(XmlUtil.optionalAttribute("CogA", toolNode, "0.0"));
        final double cogb = Double.parseDouble(XmlUtil.optionalAttribute("CogB", toolNode, "0.0"));
        final double cogc = Double.parseDouble(XmlUtil.optionalAttribute("CogC", toolNode, "0.0"));

        final double kilograms = Double.parseDouble(XmlUtil.requiredAttribute("Kilograms", toolNode));
        final double inertiax = Double.parseDouble(XmlUtil.requiredAttribute("InertiaX", toolNode));
        final double inertiay = Double.parseDouble(XmlUtil.requiredAttribute("InertiaY", toolNode));
        final double inertiaz = Double.parseDouble(XmlUtil.requiredAttribute("InertiaZ", toolNode));

        final ITransformation trafo = loadMatrix(toolNode);
        // ofRad is used, so the CogA/B/C angles are read as radians.
        final ITransformation cog = XyzAbcTransformation.ofRad(cogx, cogy, cogz, coga, cogb, cogc);

        final ToolData toolData = new ToolData(name, kilograms, cog, Inertia.of(inertiax, inertiay, inertiaz),
                trafo);

        // The Comment entry is added only when the attribute is present, so its absence leaves the
        // additional data without that key.
        String comment = XmlUtil.optionalAttribute("Comment", toolNode, null);
        if (comment != null)
            toolData.getAdditionalData().put("Comment", comment);

        return toolData;
    }

    private UserData loadUserData(Node userDataNode)
    {
        final String name = XmlUtil.requiredAttribute("Name", userDataNode);
        final String value = XmlUtil.requiredAttribute("Value", userDataNode);

        final UserData userData = new UserData(name, value);

        String comment = XmlUtil.optionalAttribute("Comment", userDataNode, null);
        if (comment != null)
            userData.getAdditionalData().put("Comment", comment);

        return userData;
    }

    private static void parseAdditionalFrameInformation(Node infoNode, PersistentFrame frame)
    {
        final String infoType = XmlUtil.requiredAttribute("Type", infoNode);

        // The Type attribute is matched against fully qualified class names to choose which kind
        // of information to build.
        if (infoType.equals(JointConfigurationInformation.class.getName()))
        {
            final String deviceName = XmlUtil.optionalAttribute("Device", infoNode, "");
            final String controllerName = XmlUtil.optionalAttribute("Controller", infoNode, "");
            // JointCount decides how many joint attributes are required; for example,
            // JointCount="3" reads J0, J1 and J2, and any of them missing fails the load.
            final int jointCount = Integer.parseInt(XmlUtil.requiredAttribute("JointCount", infoNode));

            final JointPosition joints = new JointPosition(jointCount);

            for (int i = 0; i < jointCount; i++)
            {
                final double jointValue = Double.parseDouble(XmlUtil.requiredAttribute("J" + i, infoNode));
                joints.set(i, jointValue);
            }

            final JointConfigurationInformation info = new JointConfigurationInformation(joints, controllerName,
                    deviceName);

            // The key combines device and controller, e.g. Device "R1" and Controller "C1" give
            // "R1@C1", so configurations for different pairs stay separate on one frame. With both
            // attributes absent the key is just "@".
            final String key = deviceName + "@" + controllerName;

            frame.getAdditionalFrameData().put(key, info);
        }
        else if (infoType.equals(TeachInformation.class.getName()))
        {
            final String deviceName = XmlUtil.optionalAttribute("Device", infoNode, "");
            final String toolName = XmlUtil.optionalAttribute("Tool", infoNode, "");
            final String baseName = XmlUtil.optionalAttribute("Base", infoNode, "");
            final String controllerName = XmlUtil.optionalAttribute("Controller", infoNode, "");

            final TeachInformation info = new TeachInformation();
            info.setDeviceName(deviceName);
            info.setToolName(toolName);
            info.setBaseName(baseName);
            info.setControllerName(controllerName);

            // Teach information is stored under one fixed key, unlike joint configurations, which
            // are keyed per device and controller.
            frame.getAdditionalFrameData().put("TeachInformation", info);
        }
        else if (infoType.equals(String.class.getName()))
        {
            final String key = XmlUtil.requiredAttribute("Key", infoNode);
            final String value = XmlUtil.optionalAttribute("Value", infoNode, "");

            // Plain string information uses the file's own Key attribute, and a missing Value is
            // stored as an empty string.
            frame.getAdditionalFrameData().put(key, value);
        }
        else
        {
            // Unknown types are logged and ignored, so the frame keeps whatever data it already
            // had.
            LOG.error("Unsupported information type: " + infoType);
        }

    }

    /**
     * Loads a transformation from the X, Y, Z, A, B and C attributes of an xml node.
     * 
     * @return the corresponding transformation.
     */
    private static ITransformation loadMatrix(final Node toolNode)
    {
        // All six components are required. This helper reads both Frame and Tool nodes, and ofRad
        // treats A, B and C as radians.
        final double x = Double.parseDouble(XmlUtil.requiredAttribute("X", toolNode));
        final double y = Double.parseDouble(XmlUtil.requiredAttribute("Y", toolNode));
        final double z = Double.parseDouble(XmlUtil.requiredAttribute("Z", toolNode));
        final double a = Double.parseDouble(XmlUtil.requiredAttribute("A", toolNode));
        final double b = Double.parseDouble(XmlUtil.requiredAttribute("B", toolNode));
        final double c = Double.parseDouble(XmlUtil.requiredAttribute("C", toolNode));

        return XyzAbcTransformation.ofRad(x, y, z, a, b, c);
    }

    /**
     * Any document is accepted here; malformed content surfaces only as exceptions while loading.
     */
    @Override
    public void validate(Document applicationData)
    {
        // no validation
    }

    @Override
    public ObjectTemplate loadTemplateElements(Document applicationData)
    {
        // Version-2 files carry no template elements, so callers receive null instead of an empty
        // template.
        return null;
    }

    @Override
    public ProcessDataContainer loadProcessDataContainer(Document applicationData)
    {
        // Version-2 files carry no process data either, so this also returns null.
        return null;
    }
}
