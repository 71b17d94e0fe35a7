/*
 * Turns a parsed V3 application data XML document into runtime objects: frames, tools, user data,
 * object templates and process data. Frames come from a depth-first walk of the single world
 * element, starting at the current world's root frame, so each frame is created after its parent
 * and stored by path in document order. Frames, tools and user data each take one
 * additionalInformation block, which is decoded by the type name given in the XML. Frames also get
 * redundancy collections that are built by reflection from class names. Non-finite numbers raise
 * PersistenceException, and loadFrames writes gravitation and root-frame data into World.Current
 * as a side effect.
 */
package com.quatelor.roboticsAPI.persistenceModel;

import com.quatelor.util.XmlUtil;
import com.quatelor.roboticsAPI.params.IParameter;
import com.quatelor.roboticsAPI.params.IParameterSet;
import com.quatelor.roboticsAPI.params.ParameterSetBuilder;
import com.quatelor.roboticsAPI.deviceModel.JointConfigurationInformation;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.LBRAlphaRedundancy;
import com.quatelor.roboticsAPI.deviceModel.LBRE1Redundancy;
import com.quatelor.roboticsAPI.deviceModel.MeasurementInformation;
import com.quatelor.roboticsAPI.deviceModel.StatusTurnRedundancy;
import com.quatelor.roboticsAPI.deviceModel.TeachInformation;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.ToolData;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.XyzAbcTransformation;
import com.quatelor.roboticsAPI.geometricModel.physics.Inertia;
import com.quatelor.roboticsAPI.geometricModel.redundancy.IRedundancyCollection;
import com.quatelor.roboticsAPI.persistenceModel.processDataModel.ProcessDataSerializer;
import com.quatelor.roboticsAPI.persistenceModel.processDataModel.generated.ProcessDataContainer;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.ObjectTemplate;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class used to read *.data xml files in version V3.
 */
class XmlApplicationDataReaderV3 implements IXmlApplicationDataReader {

	private static final Logger LOG = LoggerFactory
			.getLogger(XmlApplicationDataReaderV3.class);
	/**
	 * Message for the IllegalArgumentException that each public load method throws when given a
	 * null document.
	 */
	private static final String DOC_IS_NULL = "doc is null";

	/**
	 * Attribute names read from info elements, for both additional information and legacy
	 * redundancy keys.
	 */
	private static final String KEY = "key";
	private static final String VALUE = "value";

	/**
	 * Parsed when an optional numeric attribute is absent, so a missing cogA, cogB, cogC or Double
	 * info value becomes 0.0.
	 */
	private static final String DEAULT_DOUBLE_VALUE = "0.0";

	/**
	 * Keys that older files used for redundancy values. getRedundancyType maps all four to
	 * parameter classes; convertLegacyRedundancyData converts only E1, Status and Turn.
	 */
	public static final String ALPHA = "Alpha";
	public static final String E1 = "E1";
	public static final String STATUS = "Status";
	public static final String TURN = "Turn";

	/**
	 * The result is a LinkedHashMap keyed by frame path, so iteration follows document order.
	 * Without a world element it returns an empty map and leaves World.Current unchanged.
	 */
	@Override
	public Map<String, PersistentFrame> loadFrames(Document doc) {
		if (doc == null) {
			throw new IllegalArgumentException(DOC_IS_NULL);
		}
		Map<String, PersistentFrame> frames = new LinkedHashMap<String, PersistentFrame>();
		// Besides finding the node, getWorldNode applies any gravitation child to World.Current.
		Node worldNode = getWorldNode(doc);
		if (worldNode != null) {
			// The root frame itself is not put in the map, but its additional information is
			// attached before the walk so that it sits on the shared root frame.
			attachAdditionalInfos(worldNode, World.Current
					.getRootFrame().getAdditionalFrameData());
			loadFramesRecursive(worldNode, World.Current.getRootFrame(),
					frames);
		}
		return frames;
	}

	@Override
	public Map<String, ToolData> loadTools(Document doc) {
		if (doc == null) {
			throw new IllegalArgumentException(DOC_IS_NULL);
		}
		Map<String, ToolData> toolDatas = new LinkedHashMap<String, ToolData>();
		// getElementsByTagName matches tool elements at any depth. If two tools share a name, the
		// later one replaces the earlier value but keeps the earlier position in the map.
		NodeList nodes = doc.getElementsByTagName( "tool" );
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			ToolData tool = loadToolData(node);
			toolDatas.put(tool.getName(), tool);
		}
		return toolDatas;
	}

	@Override
	public Map<String, UserData> loadUserDatas(Document doc) {
		if (doc == null) {
			throw new IllegalArgumentException(DOC_IS_NULL);
		}
		Map<String, UserData> userDatas = new LinkedHashMap<String, UserData>();
		// Same scan as loadTools. A duplicate name overwrites the earlier entry.
		NodeList nodes = doc.getElementsByTagName( "userData" );
		for (int i = 0; i < nodes.getLength(); i++) {
			UserData userData = loadUserData(nodes.item(i));
			userDatas.put(userData.getName(), userData);
		}
		return userDatas;
	}

	/**
	 * Builds a ToolData from a tool element. The centre-of-gravity angles are optional and default
	 * to 0.0. Position, mass and the three inertia values are required. Double.parseDouble throws
	 * NumberFormatException on non-numeric text.
	 */
	private ToolData loadToolData(Node node) {
		String name = XmlUtil.requiredAttribute("name", node);
		double cogx = Double.parseDouble(XmlUtil.requiredAttribute("cogX", node));
		double cogy = Double.parseDouble(XmlUtil.requiredAttribute("cogY", node));
		double cogz = Double.parseDouble(XmlUtil.requiredAttribute("cogZ", node));
		double coga = Double.parseDouble(XmlUtil.optionalAttribute("cogA", node, DEAULT_DOUBLE_VALUE));
		double cogb = Double.parseDouble(XmlUtil.optionalAttribute("cogB", node, DEAULT_DOUBLE_VALUE));
		double cogc = Double.parseDouble(XmlUtil.optionalAttribute("cogC", node, DEAULT_DOUBLE_VALUE));
		double kilograms = Double.parseDouble(XmlUtil.requiredAttribute("kilograms", node));
		double inertiax = Double.parseDouble(XmlUtil.requiredAttribute("inertiaX", node));
		double inertiay = Double.parseDouble(XmlUtil.requiredAttribute("inertiaY", node));
		double inertiaz = Double.parseDouble(XmlUtil.requiredAttribute("inertiaZ", node));

		// Double.parseDouble accepts "NaN" and "Infinity", so the values are checked after
		// parsing. The flange transformation is checked separately inside loadTransformation.
		if(isNanOrInfinite(cogx, cogy, cogz, coga, cogb, cogc, kilograms, inertiax, inertiay, inertiaz))
			throw new PersistenceException("Invalid tool data value!");
		
		ITransformation trafo = loadTransformation(node, "transformation");

		// The cog angles are handed to ofRad, so they are read as radians.
		ITransformation cog = XyzAbcTransformation.ofRad(cogx, cogy, cogz, coga,
				cogb, cogc);

		ToolData toolData = new ToolData(name, kilograms, cog,
				Inertia.of(inertiax, inertiay, inertiaz), trafo);

		attachAdditionalInfos(node, toolData.getAdditionalData());

		return toolData;
	}

	/**
	 * Returns true at the first NaN or infinite value. With no arguments it returns false.
	 */
	private static boolean isNanOrInfinite(double... values) {
		for (double value : values) {
			if (Double.isNaN(value) || Double.isInfinite(value))
				return true;
		}
		return false;
	}

	private UserData loadUserData(Node node) {
		String name = XmlUtil.requiredAttribute("name", node);
		// The value is stored as the raw attribute string with no conversion.
		String value = XmlUtil.requiredAttribute("value", node);

		UserData userData = new UserData(name, value);

		attachAdditionalInfos(node, userData.getAdditionalData());

		return userData;
	}

	/**
	 * Looks only at direct frame children of the node. Each child is stored before the recursion
	 * into its own children, so every parent path comes before its descendants in the map.
	 * Recursion depth equals the nesting depth of frame elements.
	 */
	private static void loadFramesRecursive(Node node, ObjectFrame frame,
			Map<String, PersistentFrame> frames) {
		NodeList childNodes = node.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			if (!(childNode instanceof Element)
					|| !"frame".equals(childNode.getNodeName())) {
				continue;
			}
			PersistentFrame childFrame = createFrame(childNode, frame);
			frames.put(childFrame.getPath(), childFrame);

			loadFramesRecursive(childNode, childFrame, frames);
		}
	}

	private static PersistentFrame createFrame(Node node, ObjectFrame parent) {
		String name = XmlUtil.requiredAttribute("name", node);
		String id = XmlUtil.optionalAttribute("id", node, null);
		PersistentFrame frame;
		// Uses the id only when it is present and non-empty. An empty id behaves the same as a
		// missing one.
		if (id != null && !id.isEmpty()) {
			frame = new PersistentFrame(id, name, parent.getOwner());
		} else {
			frame = new PersistentFrame(name, parent.getOwner());
		}
		// The transformation is set before changeParent, so the frame is linked to its parent with
		// its relative pose already set.
		frame.setTransformationFromParent(loadTransformation(node,
				"transformation"));
		frame.changeParent(parent);

		attachAdditionalInfos(node, frame.getAdditionalFrameData());
		attachRedundancyData(node, frame.getRedundancyInformation());
		// Has to run after both attach calls, because it checks whether the redundancy map is
		// still empty and moves legacy keys out of the additional data that was just filled.
		convertLegacyRedundancyData(frame.getRedundancyInformation(),
				frame.getAdditionalFrameData());

		return frame;
	}

	/**
	 * Each redundancy element under the first redundancyData child becomes one collection, stored
	 * under its transformationProviderName. A repeated provider name overwrites the earlier
	 * collection. Each parameter comes from an element child, and children that yield null are
	 * left out of the set.
	 */
	private static void attachRedundancyData(Node node,
			Map<String, IRedundancyCollection> redundancyInformation) {
		NodeList redundancyNodes = node.getChildNodes();
		for (int listIndex = 0; listIndex < redundancyNodes.getLength(); listIndex++) {
			Node redundancyNode = redundancyNodes.item(listIndex);
			if (!(redundancyNode instanceof Element)
					|| !"redundancyData".equals(redundancyNode.getNodeName())) {
				continue;
			}
			NodeList redundancyCollectionNodes = redundancyNode.getChildNodes();
			for (int collIndex = 0; collIndex < redundancyCollectionNodes
					.getLength(); collIndex++) {
				Node redundancyCollectionNode = redundancyCollectionNodes
						.item(collIndex);
				if (!(redundancyCollectionNode instanceof Element)
						|| !"redundancy".equals(redundancyCollectionNode.getNodeName())) {
					continue;
				}

				String transformationProviderName = XmlUtil.requiredAttribute( "transformationProviderName", redundancyCollectionNode );
				NodeList entryNodes = redundancyCollectionNode.getChildNodes();
				ParameterSetBuilder builder = new ParameterSetBuilder();

				for (int i = 0; i < entryNodes.getLength(); i++) {
					Node entryNode = entryNodes.item(i);
					if (!(entryNode instanceof Element)) 
						continue;

					IParameter<?> par = parseRedundancyParameterItem( entryNode );
					
					if( par != null )
						builder.put(par);
				}
				IRedundancyCollection redundancyCollection;
				try {
					// The type must name an IRedundancyCollection subclass that declares a
					// constructor taking IParameterSet. setAccessible lets that constructor be
					// non-public.
					Class<? extends IRedundancyCollection> type = loadClass( XmlUtil.requiredAttribute( "type", redundancyCollectionNode))
							.asSubclass( IRedundancyCollection.class );
					Constructor<?> constr = type.getDeclaredConstructor( IParameterSet.class );
					constr.setAccessible(true);
					redundancyCollection = (IRedundancyCollection) constr.newInstance( builder.build());
				}
				catch (Exception e) {
					redundancyCollection = new LBRE1Redundancy(
						builder.build());
					LOG.warn("Exception by creating redundancy class. Default LBR redundancy created.", e);
				}
				redundancyInformation.put( transformationProviderName,
						redundancyCollection);
			}
			// Only the first redundancyData child is processed; later siblings are ignored.
			break;
		}

	}

	/**
	 * Only info elements produce a parameter; any other element returns null and is skipped. The
	 * class comes from the type attribute. If that class cannot be loaded, the key attribute is
	 * used instead (Alpha, Status, Turn, E1). If neither resolves, the method returns null and the
	 * item is silently dropped.
	 */
	private static IParameter<?> parseRedundancyParameterItem( Node itemNode)
			{
		if( "info".equals(itemNode.getNodeName())){
				Class<?> type = null;
			try {
				String typeString = XmlUtil.requiredAttribute("type", itemNode);

				type = getClassForTypeString( typeString );
			}
			catch( ClassNotFoundException e ) {
				type = getRedundancyType( XmlUtil.requiredAttribute(KEY, itemNode));
			}
			if( type != null )
				try {
					// These checks throw inside the try block, so their messages reach the caller
					// wrapped as "Invalid redundancy parameter value!" with the original exception
					// as cause.
					if( !IParameter.class.isAssignableFrom( type ) )
						throw new PersistenceException( "Invalid redundancy parameter type!" );
					Constructor<?> paramConstr = findOneParameterContructor(type);
					Class<?> valueClass = loadClass( XmlUtil.requiredAttribute( "valueType", itemNode));
					// A primitive constructor parameter is boxed before the assignability test.
					// Example: a parameter of type double becomes Double, so valueType
					// java.lang.Double passes. The string "0.5" then becomes new Double("0.5"),
					// which is passed to the constructor.
					if( paramConstr == null
							|| !boxedType( paramConstr.getParameterTypes()[0] ).isAssignableFrom( valueClass ) )
						throw new PersistenceException( "Invalid redundancy parameter value type!" );
					String stringValue = XmlUtil.requiredAttribute("value", itemNode);

					Object valueObject = instantiateValueObject(
							valueClass, stringValue);
					return (IParameter<?>) paramConstr
							.newInstance(valueObject);
				}
				catch( Exception e ) {
					LOG.warn("Error while deserializing redundancy parameter " + itemNode, e );
					throw new PersistenceException( "Invalid redundancy parameter value!", e );
				}
		}
		return null;
	}

	/**
	 * Provides a class object corresponding to a type string via its
	 * class name, using backwards compatibility.
	 * 
	 * <br>
	 * I.e. the legacy type string
	 * com.quatelor.roboticsAPI.geometricModel.redundancy.LBRE1Information
	 * is replaced by the name of the class LBRE1Redundancy.E1Parameter
	 * to create a class instance
	 * 
	 * @param typeString A class type string
	 * @return The corresponding Class object
	 * @throws ClassNotFoundException
	 */
	private static Class<?> getClassForTypeString(String typeString)
			throws ClassNotFoundException {
		// Names other than the three legacy ones are loaded unchanged.
		String className = typeString;

		if( "com.quatelor.roboticsAPI.geometricModel.redundancy.LBRE1Information".equals(className) )
			className = LBRE1Redundancy.E1Parameter.class.getName();
		else
			if( "com.quatelor.roboticsAPI.geometricModel.redundancy.StatusInformation".equals(className))
				className = StatusTurnRedundancy.StatusParameter.class.getName();
			else
				if( "com.quatelor.roboticsAPI.geometricModel.redundancy.TurnInformation".equals(className))
					className = StatusTurnRedundancy.TurnParameter.class.getName();
		Class<?> type = loadClass( className );
		return type;
	}

	/**
	 * Passing false for initialize means that looking a class up does not run its static
	 * initializers. Classes are resolved through this reader's own class loader.
	 */
	private static Class<?> loadClass(String className)
			throws ClassNotFoundException {
		return Class.forName( className, false,
				XmlApplicationDataReaderV3.class.getClassLoader() );
	}

	/**
	 * Array.get returns the element of a one-element primitive array in boxed form, so its runtime
	 * class is the wrapper. Example: int gives Integer. Non-primitive types are returned as they
	 * are.
	 */
	private static Class<?> boxedType(Class<?> type) {
		return type.isPrimitive() ? Array.get( Array.newInstance( type, 1 ), 0 ).getClass() : type;
	}


	/**
	 * Instantiates the data type of a value parameter to be a redundancy parameter class
	 * 
	 * @param valueClass The data type class of the value parameter
	 * @param stringValue The value of the parameter as string
	 * @return a Object of a corresponding value parameter class type
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 */
	private static Object instantiateValueObject(Class<?> valueClass,
			String stringValue) throws InstantiationException,
			IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		// valueClass needs a public constructor taking a String, such as Double(String) or
		// Integer(String). The finiteness check applies only to Double; "NaN" parses successfully
		// and is rejected here.
		Object valueObject = valueClass.getConstructor( String.class).newInstance(stringValue);
		if( valueObject instanceof Double ) {
			double doubleValue = ( (Double) valueObject).doubleValue();
			if( Double.isNaN(doubleValue) || Double.isInfinite(doubleValue))
				throw new PersistenceException( "Invalid redundancy parameter value");
		}
		return valueObject;
	}


	/**
	 * Provides a Constructor with one parameter of a given type
	 * 
	 * @param type The class type of a class the provide the corresponding Constructor
	 * @return The constructor of a given class with one parameter
	 */
	private static Constructor<?> findOneParameterContructor(Class<?> type ) {
		// Searches only public constructors and returns the first one with exactly one parameter.
		// Returns null when there is none, and the caller rejects null.
		for( Constructor<?> constr : type.getConstructors() )
			if( constr.getParameterTypes().length == 1 )
				return constr;
		return null;
	}


	// for backwards compatibility only:
	private static Class<? extends IParameter<?>> getRedundancyType( String key ) {
		if( key.equals( ALPHA ) ) 
			return LBRAlphaRedundancy.AlphaParameter.class;
		if( key.equals( STATUS) )
			return StatusTurnRedundancy.StatusParameter.class;
		if( key.equals( TURN) )
			return StatusTurnRedundancy.TurnParameter.class;
		if( key.equals( E1 ))
			return LBRE1Redundancy.E1Parameter.class;
		return null;
	}

	/**
	 * Runs only when the XML supplied no redundancy data. It moves E1, Status and Turn entries out
	 * of the additional data into a single LBRE1Redundancy stored under "legacy". iterator.remove
	 * lets entries be removed during the scan without a ConcurrentModificationException.
	 */
	private static void convertLegacyRedundancyData(
			Map<String, IRedundancyCollection> redundancyInformation,
			Map<String, Object> additionalFrameData) {
		if( redundancyInformation.isEmpty() ) {
			boolean legacyDataFound = false;
			ParameterSetBuilder coll = new ParameterSetBuilder();
			Iterator<Map.Entry<String, Object>> iterator = additionalFrameData
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				String key = entry.getKey();
				if (key.equals(E1)) {
					// The casts require E1 to have been read with info type java.lang.Double, and
					// Status and Turn with java.lang.Integer. Any other stored type throws
					// ClassCastException.
					coll.put(new LBRE1Redundancy.E1Parameter(((Double) entry.getValue()).doubleValue()));
					legacyDataFound = true;
					iterator.remove();
				} else if (key.equals(STATUS)) {
					coll.put(new StatusTurnRedundancy.StatusParameter(((Integer) entry.getValue()).intValue()));
					iterator.remove();
					legacyDataFound = true;
				} else if (key.equals(TURN)) {
					coll.put(new StatusTurnRedundancy.TurnParameter(((Integer) entry.getValue()).intValue()));
					iterator.remove();
					legacyDataFound = true;
				}
			}
			if (legacyDataFound) {
				redundancyInformation.put("legacy", new LBRE1Redundancy(coll.build()));
			}
		}
		// The legacy entry is added only when the map was empty, so this removal affects a
		// provider named "legacy" that was read from XML next to others. Example: providers
		// "legacy" and "lbr" leave only "lbr".
		if (redundancyInformation.size() > 1)
			redundancyInformation.remove("legacy");
	}

	/**
	 * Reads only the first direct additionalInformation child. Within it, getElementsByTagName
	 * finds info elements at any depth. Entries go into the caller's map, and later keys overwrite
	 * earlier ones.
	 */
	private static void attachAdditionalInfos(Node node,
			Map<String, Object> addData) {
		NodeList addInfoNodes = node.getChildNodes();
		for (int i = 0; i < addInfoNodes.getLength(); i++) {
			Node addInfoNode = addInfoNodes.item(i);
			if (!(addInfoNode instanceof Element)
					|| !"additionalInformation".equals(addInfoNode.getNodeName())) {
				continue;
			}

			Element addInfoElement = (Element) addInfoNode;
			NodeList infoElementNodes = addInfoElement
					.getElementsByTagName("info");

			for (int j = 0; j < infoElementNodes.getLength(); j++) {
				parseAdditionalFrameInformation(infoElementNodes.item(j),
						addData);
			}
			break;
		}

	}

	private static void parseAdditionalFrameInformation(Node infoNode,
			Map<String, Object> addData) {
		// The type attribute holds a fully qualified class name such as "java.lang.Integer". A
		// missing value attribute defaults to "", 0, false or 0.0 depending on the type.
		// Unparsable numbers throw NumberFormatException.
		String infoType = XmlUtil.requiredAttribute("type", infoNode);
		if (infoType.equals(String.class.getName())) {
			addData.put(XmlUtil.requiredAttribute(KEY, infoNode),
					XmlUtil.optionalAttribute(VALUE, infoNode, ""));
		} else if (infoType.equals(Long.class.getName())) {
			addData.put(XmlUtil.requiredAttribute(KEY, infoNode), Long
					.parseLong(XmlUtil.optionalAttribute(VALUE, infoNode, "0")));
		} else if (infoType.equals(Integer.class.getName())) {
			addData.put(
					XmlUtil.requiredAttribute(KEY, infoNode),
					Integer.parseInt(XmlUtil
							.optionalAttribute(VALUE, infoNode, "0")));
		} else if (infoType.equals(Boolean.class.getName())) {
			addData.put(XmlUtil.requiredAttribute(KEY, infoNode), Boolean
					.parseBoolean(XmlUtil.optionalAttribute(VALUE, infoNode,
							"false")));
		} else if (infoType.equals(Double.class.getName())) {
			double info = getDoubleFromNode(infoNode);
			addData.put(XmlUtil.requiredAttribute(KEY, infoNode), Double
					.valueOf(info));
		} else if (infoType.equals(JointConfigurationInformation.class
				.getName())) {
			JointConfigurationInformation info = getJointConfigurationInformationFromNode(infoNode);
			// The key is device@controller, so each device and controller pair keeps one
			// configuration. Example: device "lbr" with controller "ctrl" gives "lbr@ctrl"; when
			// both are absent the key is "@".
			addData.put(info.getDeviceName() + "@" + info.getControllerName(),
					info);
		} else if (infoType.equals(TeachInformation.class.getName())) {
			TeachInformation info = getTeachInformationFromNode(infoNode);
			// These fixed keys let a map hold at most one teach and one measurement entry; the
			// last info of each type wins.
			addData.put("TeachInformation", info);
		} else if (infoType.equals(MeasurementInformation.class.getName())) {
			MeasurementInformation info = getMeasurementInformationFromNode(infoNode);
			addData.put("MeasurementInformation", info);
		} else {
			// An unknown type is only logged; the element is skipped and loading goes on.
			LOG.error("Unsupported additional information type: " + infoType);
		}
	}

	/**
	 * Returns 0.0 when the value attribute is absent. A parsed "NaN" or "Infinity" is rejected
	 * with PersistenceException.
	 */
	private static double getDoubleFromNode(Node infoNode) {
		double info = Double.parseDouble(XmlUtil.optionalAttribute(VALUE, infoNode, DEAULT_DOUBLE_VALUE));
		if(Double.isNaN(info) || Double.isInfinite(info))
			throw new PersistenceException( "Invalid value in the additional frame information!");
		return info;
	}

	/**
	 * Tests if a node with an additional frame information contains a valid
	 * JointConfigurationInformation.
	 * 
	 * @param infoNode node with an additional frame information
	 * @return JointConfigurationInformation
	 */
	private static JointConfigurationInformation getJointConfigurationInformationFromNode(
			Node infoNode) {
		String deviceName = XmlUtil.optionalAttribute("device", infoNode, "");
		String controllerName = XmlUtil.optionalAttribute("controller",
				infoNode, "");
		// Joint values are read from attributes j0 up to j(jointCount-1), all of them required.
		// Example: jointCount 3 reads j0, j1 and j2; jointCount 0 reads none.
		int jointCount = Integer.parseInt(XmlUtil.requiredAttribute(
				"jointCount", infoNode));
		JointPosition joints = new JointPosition(jointCount);

		for (int i = 0; i < jointCount; i++) {
			double jointValue = Double.parseDouble(XmlUtil.requiredAttribute(
					"j" + i, infoNode));
			if(Double.isNaN(jointValue) || Double.isInfinite(jointValue))
				throw new PersistenceException( "Invalid joint configuration information value!");
			joints.set(i, jointValue);
		}
		
		return new JointConfigurationInformation(joints, controllerName,
				deviceName);
	}

	/**
	 * Tests if a node with an additional frame information contains a valid
	 * TeachInformation.
	 * 
	 * @param infoNode node with an additional frame information
	 * @return TeachInformation
	 */
	private static TeachInformation getTeachInformationFromNode( Node infoNode ) {
		// Every name attribute is optional and defaults to the empty string.
		String deviceName = XmlUtil.optionalAttribute( "device", infoNode, "" );
		String toolName = XmlUtil.optionalAttribute( "tool", infoNode, "" );
		String baseName = XmlUtil.optionalAttribute( "base", infoNode, "" );
		String controllerName = XmlUtil.optionalAttribute( "controller",
				infoNode, "" );
		String tcpName = XmlUtil.optionalAttribute( "tcpName", infoNode, "" );
		
		TeachInformation info = new TeachInformation();
		info.setDeviceName( deviceName );
		info.setToolName( toolName );
		info.setBaseName( baseName );
		info.setControllerName( controllerName );
		info.setTcpName( tcpName );
		
		Node tcpTransformation = XmlUtil.getOptionalChildNode("tcpTransformation", infoNode);
		
		// The TCP transformation is set only when the child element exists. loadTransformation
		// then looks the child up again by name.
		if (tcpTransformation != null) {
			ITransformation tcpTrafo = loadTransformation( infoNode,
				"tcpTransformation" );
			info.setTcpTransformation( tcpTrafo );
		}
		
		return info;
	}	

	/**
	 * Tests if a node with an additional frame information contains a valid
	 * MeasurementInformation.
	 * 
	 * @param infoNode node with an additional frame information
	 * @return MeasurementInformation
	 */
	private static MeasurementInformation getMeasurementInformationFromNode(
			Node infoNode) {
		
		String measurementMethodName = XmlUtil.requiredAttribute("measurementMethod", infoNode);
		String measurementTimeStamp = XmlUtil.requiredAttribute("timestamp", infoNode);

		// The timestamp has to be an integer string that fits in a long; otherwise Long.parseLong
		// throws NumberFormatException.
		long timeStamp = Long.parseLong(measurementTimeStamp);
		
		return new MeasurementInformation(measurementMethodName, timeStamp);
	}
	
	/*
	 * ***********************************************************************
	 * common
	 * ***********************************************************************
	 */
	private Node getWorldNode(Document doc) {
		// Counts world elements anywhere in the document. When there are several, the
		// IllegalArgumentException is thrown before any gravitation is applied.
		NodeList worldNodes = doc.getElementsByTagName("world");
		switch (worldNodes.getLength()) {
			case 0:
				return null;
				
			case 1: 
				Node worldNode = worldNodes.item(0);
				loadWorldGravitation(worldNode);
				return worldNode;

			default:
				throw new IllegalArgumentException(
						"More than one World element found at xml source. Only one is allowed.");
		}
	}

	/**
	 * Applies each direct gravitation child in order, so the last valid one stays in effect on the
	 * shared World.Current. The finiteness check comes before the setter, so an invalid element
	 * leaves the previous gravitation in place.
	 */
	private static void loadWorldGravitation(Node worldNode) {
		NodeList childNodes = worldNode.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			if (!(childNode instanceof Element)
					|| !"gravitation".equals(childNode.getNodeName())) {
				continue;
			}
			double x = Double.parseDouble(XmlUtil.requiredAttribute("x", childNode));
			double y = Double.parseDouble(XmlUtil.requiredAttribute("y", childNode));
			double z = Double.parseDouble(XmlUtil.requiredAttribute("z", childNode));
			if(Double.isNaN(x) || Double.isNaN(y) || Double.isNaN(z) || 
			   Double.isInfinite(x) || Double.isInfinite(y) || Double.isInfinite(z))
				throw new PersistenceException( "Invalid gravitation value!");

			World.Current.setGravitation( x, y, z);
			
		}
	}

	/**
	 * Reads the named child element of the node. All six attributes are required, and a, b, c go
	 * to ofRad as radians.
	 */
	private static ITransformation loadTransformation(Node node,
			String transformationName) {
		Node elem = XmlUtil.getChildNode(transformationName, node);
		double x = Double.parseDouble(XmlUtil.requiredAttribute("x", elem));
		double y = Double.parseDouble(XmlUtil.requiredAttribute("y", elem));
		double z = Double.parseDouble(XmlUtil.requiredAttribute("z", elem));
		double a = Double.parseDouble(XmlUtil.requiredAttribute("a", elem));
		double b = Double.parseDouble(XmlUtil.requiredAttribute("b", elem));
		double c = Double.parseDouble(XmlUtil.requiredAttribute("c", elem));

		if(isNanOrInfinite(x, y, z, a, b, c))
			throw new PersistenceException("Invalid transformation value!");
				
		return XyzAbcTransformation.ofRad(x, y, z, a, b, c);
	}

	@Override
	public ObjectTemplate loadTemplateElements(Document doc) {
		// Never returns null. With no objectTemplates element, or when JAXB deserialization fails
		// and only logs a warning, the caller gets a new empty ObjectTemplate. More than one such
		// element throws IllegalArgumentException, which is not caught here.
		ObjectTemplate objectTemplate = null;
		if (doc == null) {
			throw new IllegalArgumentException(DOC_IS_NULL);
		}
		Node objectTemplateNode = getObjectTemplateNode(doc);
		if (objectTemplateNode != null) {
			TemplateSerializer serializer = new TemplateSerializer();

			try {
				objectTemplate = serializer
						.deserializeObjectTemplate(objectTemplateNode);
			} catch (JAXBException e) {
				LOG.warn("Object Template could not be deserialized from file.",
						e);
			}
		}
		return objectTemplate != null ? objectTemplate : new ObjectTemplate();
	}
	
	@Override
	public ProcessDataContainer loadProcessDataContainer(Document doc) {
		// Follows the same rules as loadTemplateElements: a single processDataContainer element,
		// an empty container on absence or JAXB failure, and an IllegalArgumentException on
		// duplicates.
		ProcessDataContainer processDataContainer = null;
		if (doc == null) {
			throw new IllegalArgumentException(DOC_IS_NULL);
		}
		Node processDataContainerNode = getProcessDataContainerNode(doc);
		if (processDataContainerNode != null) {
			ProcessDataSerializer serializer = new ProcessDataSerializer();

			try {
				processDataContainer = serializer
						.deserializeProcessDataContainer(processDataContainerNode);
			} catch (JAXBException e) {
				LOG.warn("Process data could not be deserialized from file.",
						e);
			}
		}
		return processDataContainer != null? processDataContainer : new ProcessDataContainer();
	}

	private Node getProcessDataContainerNode(Document doc) {
		NodeList processDataContainerNodes = doc.getElementsByTagName("processDataContainer");
		switch (processDataContainerNodes.getLength()) {
			case 0:
				return null;
			case 1: 
				return processDataContainerNodes.item(0);
			default:
				throw new IllegalArgumentException(
						"More than one objectTemplates element found at xml source. Only one is allowed.");
		}
	}
	
	private Node getObjectTemplateNode(Document doc) {
		NodeList objectTemplateNodes = doc.getElementsByTagName("objectTemplates");
		switch (objectTemplateNodes.getLength()) {
			case 0:
				return null;
			case 1: 
				return objectTemplateNodes.item(0);
			default:
				throw new IllegalArgumentException(
						"More than one objectTemplates element found at xml source. Only one is allowed.");
		}
	}

	@Override
	public void validate(Document doc) throws SAXException {
		// The relative resource path is resolved against TemplateSerializer's package. Schema
		// violations reach the caller as SAXException. An IOException while loading the schema or
		// reading input is only logged, and the method then returns normally.
		Schema schema = null;
		SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		URL resource = TemplateSerializer.class.getResource("schema/RoboticsAPI.data.V3.xsd");
		try
		{
			schema = sf.newSchema(resource);
			Validator validator = schema.newValidator();
			validator.validate(new DOMSource(doc));
		}		
		catch (IOException e) {
			LOG.warn(e.toString());
		}

	}
}
