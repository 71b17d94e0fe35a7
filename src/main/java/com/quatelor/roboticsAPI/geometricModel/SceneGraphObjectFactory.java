package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.util.CommonUtil;
import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.geometricModel.math.XyzAbcTransformation;
import com.quatelor.roboticsAPI.geometricModel.physics.Inertia;
import com.quatelor.roboticsAPI.persistenceModel.PersistenceException;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.FrameTemplate;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.FramesTemplate;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.GeometricObjectTemplate;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.InfoTemplate;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.LoadDataTemplate;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.TemplateElement;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.ToolTemplate;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.UserInformation;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.WorkpieceTemplate;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class for creating {@link SceneGraphObject SceneGraphObjects} from {@link TemplateElement TemplateElements}.
 * Instances of the classes {@link Tool}, {@link Workpiece}, {@link SpatialObject}, {@link ObjectFrame} are created
 * accordingly to the content of the Template. The field <code>clazz</code> of the template could specify an alternative
 * type of the <code>object</code>.
 */
public final class SceneGraphObjectFactory {

	private static final Logger LOG = LoggerFactory.getLogger(SceneGraphObjectFactory.class);

	/**
	 * The Constructor types to be used when creating an object with the {@link RoboticsAPIContext#createInstance} method.
	 */
	private static final Class<?>[] CONSTRUCTOR_TYPES = new Class<?>[] { String.class };


	private SceneGraphObjectFactory() {
	}

	/**
	 * Creates an instance of the given template or of an subclass of the given template determined by the template's
	 * clazz attribute.
	 *
	 * @param template
	 *            the template holding the information, the created instance should contain.
	 * @param context
	 *            The context to be used when instantiating objects from class name.
	 * @param <T>
	 *            Can be {@link SpatialObject}, {@link Workpiece} or {@link Tool}.
	 *
	 * @throws IllegalArgumentException
	 *             if the template or the context is <code>null</code>.
	 * @throws IllegalStateException
	 *             if an error occurred, while creating an instance from the given template.
	 *
	 * @return a new instance with the fields populated of the given template or a subclass determined by the template's
	 *         clazz attribute. The subclass must be a direct subclass of the type determined by the given template. The
	 *         returned value can be safely cast to the subclass of this type hierarchy assigned to the template's clazz
	 *         attribute.
	 */
	public static <T> T createInstancefromTemplate(final TemplateElement template, final RoboticsAPIContext context) {

		return createInstancefromTemplate(template, context, false);
	}

	/**
	 * Creates an instance of the type determined by the given template, ignoring the template's clazz attribute.
	 *
	 * @param templateElement
	 *            the element of the template holding the information, the created instance should contain.
	 * @param context
	 *            The context to be used when instantiating objects from class name.
	 * @param <T>
	 *            Can be {@link SpatialObject}, {@link Workpiece} or {@link Tool}.
	 *
	 * @throws IllegalArgumentException
	 *             if the template or the context is <code>null</code>.
	 * @throws IllegalStateException
	 *             if an error occurred, while creating an instance from the given template.
	 *
	 * @return a new instance with the fields populated of the given template.
	 */
	public static <T> T createBaseClassInstancefromTemplate(final TemplateElement templateElement, final RoboticsAPIContext context) {

		return createInstancefromTemplate(templateElement, context, true);
	}

	/**
	 * Creates an instance of the given template or of an subclass of the given template determined by the template's
	 * clazz attribute.
	 *
	 * @param template
	 *            the template holding the information, the created instance should contain.
	 * @param context
	 *            The context to be used when instantiating objects from class name.
	 * @param <T>
	 *            Can be {@link SpatialObject}, {@link Workpiece} or {@link Tool}.
	 * @param supressSubClassInstantiation
	 *            <code>true</code> only instantiate the fields of the template but not the clazz <code>false</code>
	 *            instantiate fields and clazz.
	 *
	 * @throws IllegalArgumentException
	 *             if the template or the context is <code>null</code>.
	 * @throws IllegalStateException
	 *             if an error occurred, while creating an instance from the given template, including an unknown
	 *             template type.
	 * @return the resulting sub-class.
	 */
	private static <T> T createInstancefromTemplate(final TemplateElement template, final RoboticsAPIContext context,
			final boolean supressSubClassInstantiation) {
		if (template == null) {
			throw new IllegalArgumentException("template is null");
		}
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}

		T retVal = null;

		// Every failure is rethrown as IllegalStateException, including the unknown-type
		// IllegalArgumentException, PersistenceException and number parse errors.
		try {
			// The first matching branch wins: Tool, then Workpiece, then GeometricObject.
			if (template instanceof ToolTemplate) {
				retVal = (T) createToolFromTemplate(template, context, supressSubClassInstantiation);
			} else if (template instanceof WorkpieceTemplate) {
				retVal = (T) createWorkpieceFromTemplate(template, context, supressSubClassInstantiation);
			} else if (template instanceof GeometricObjectTemplate) {
				retVal = (T) createGeometricObjectFromTemplate(template, context, supressSubClassInstantiation);
			} else {
				throw new IllegalArgumentException("Unknown TemplateElement of type: " + template.getClass().toString());
			}
		} catch (Exception e) {
			throw new IllegalStateException(String.format("Could not create instance from template: %s. ", template.getName()), e);
		}
		return retVal;
	}

	private static SpatialObject createGeometricObjectFromTemplate(final TemplateElement template,
			final RoboticsAPIContext context, final boolean supressSubClassInstantiation) {

		SpatialObject geometricObject = null;

		// The clazz value is used only when it is non-empty and subclass creation is not
		// suppressed. Otherwise a plain SpatialObject gets a unique name derived from the template
		// name.
		if (!CommonUtil.isNullOrEmpty(template.getClazz()) && !supressSubClassInstantiation) {
			geometricObject = (SpatialObject) createObjectFromTemplateClazz(template, context);
		} else {
			geometricObject = new SpatialObject(generateUniqueInstanceName(template.getName()));
		}

		final GeometricObjectTemplate geometricObjectTemplate = (GeometricObjectTemplate) template;

		// User parameters are copied before frames are built. An invalid entry throws before any
		// frame is added.
		copyUserInformation(geometricObjectTemplate, geometricObject);

		mapFrameTemplates(geometricObjectTemplate.getFrames(), geometricObject.getRootFrame(), geometricObject);

		geometricObject.setTag("GeometricObjectTemplate", geometricObjectTemplate);

		return geometricObject;
	}

	private static Workpiece createWorkpieceFromTemplate(final TemplateElement template, final RoboticsAPIContext context,
			final boolean supressSubClassInstantiation) {
		Workpiece workpiece = null;

		if (!CommonUtil.isNullOrEmpty(template.getClazz()) && !supressSubClassInstantiation) {
			workpiece = (Workpiece) createObjectFromTemplateClazz(template, context);
		} else {
			workpiece = new Workpiece(generateUniqueInstanceName(template.getName()));
		}

		final WorkpieceTemplate workpieceTemplate = (WorkpieceTemplate) template;

		// Load data and user information are set before frames are built.
		setLoadData(workpiece, workpieceTemplate.getLoadData());
		copyUserInformation(workpieceTemplate, workpiece);

		mapFrameTemplates(workpieceTemplate.getFrames(), workpiece.getRootFrame(), workpiece);

		// Must run after mapFrameTemplates, because it looks the frame up by path among the frames
		// just created.
		setDefaultMotionFrame(workpieceTemplate.getDefaultMotionFrameRef(), workpiece);
		workpiece.setTag("WorkpieceTemplate", workpieceTemplate);

		return workpiece;
	}

	private static Tool createToolFromTemplate(final TemplateElement template, final RoboticsAPIContext context,
			final boolean supressSubClassInstantiation) {

		Tool tool = null;

		if (!CommonUtil.isNullOrEmpty(template.getClazz()) && !supressSubClassInstantiation) {

			tool = (Tool) createObjectFromTemplateClazz(template, context);

		} else {
			tool = new Tool(generateUniqueInstanceName(template.getName()));
		}

		final ToolTemplate toolTemplate = (ToolTemplate) template;

		setLoadData(tool, toolTemplate.getLoadData());
		copyUserInformation(toolTemplate, tool);

		mapFrameTemplates(toolTemplate.getFrames(), tool.getRootFrame(), tool);

		setDefaultMotionFrame(toolTemplate.getDefaultMotionFrameRef(), tool);
		tool.setTag("ToolTemplate", toolTemplate);

		return tool;

	}

	private static Object createObjectFromTemplateClazz(final TemplateElement template, final RoboticsAPIContext context) {
		return context.createInstance(template.getClazz(), CONSTRUCTOR_TYPES, generateUniqueInstanceName(template.getName()));
	}

	private static void setLoadData(final PhysicalObject physicalObject, final LoadDataTemplate loadDataTemplate) {
		// The center of mass angles A, B and C are read as radians.
		physicalObject.getLoadData().setMass(loadDataTemplate.getMass());

		physicalObject.getLoadData().setCenterOfMass(
				XyzAbcTransformation.ofRad(loadDataTemplate.getCogX(), loadDataTemplate.getCogY(), loadDataTemplate.getCogZ(),
						loadDataTemplate.getCogA(), loadDataTemplate.getCogB(), loadDataTemplate.getCogC()));

		physicalObject.getLoadData().setInertia(
				Inertia.of(loadDataTemplate.getInertiaX(), loadDataTemplate.getInertiaY(), loadDataTemplate.getInertiaZ()));

	}

	/**
	 * Sets the additional Information as well. Hierarchically adds frames.
	 *
	 * @param frames
	 *            template to map
	 * @param parent
	 *            frame to hierarchically map the new ones to
	 * @param owner
	 *            the spatial object, receiving the frame.
	 */
	private static void mapFrameTemplates(final FramesTemplate frames, final ObjectFrame parent, final SpatialObject owner) {
		if (null == frames) {
			return;
		}
		// Depth-first: each child frame is created before its own subframes, so their parent
		// always exists. A duplicate sibling name throws and aborts the whole creation.
		for (FrameTemplate frame : frames.getFrame()) {

			FrameTemplate.Transformation templateTrafo = frame.getTransformation();
			final XyzAbcTransformation trafo = XyzAbcTransformation.ofRad(templateTrafo.getX(), templateTrafo.getY(),
					templateTrafo.getZ(), templateTrafo.getA(), templateTrafo.getB(), templateTrafo.getC());
			ObjectFrame childFrame = owner.addChildFrame(frame.getId(), frame.getName(), parent, trafo);
			if (frame.getAdditionalInformation() != null) {
				for (InfoTemplate info : frame.getAdditionalInformation().getInfo()) {
					// The raw string is stored first and replaced by the typed value when the type
					// is known. For a null or unsupported type the string stays. Long, Integer and
					// Double parse errors throw, but any Boolean text other than "true" in any
					// case becomes false.
					childFrame.getAdditionalFrameData().put(info.getKey(), info.getValue());
					String infoType = info.getType();
					if (String.class.getName().equals(infoType)) {
						childFrame.getAdditionalFrameData().put(info.getKey(), info.getValue());
					} else if (Long.class.getName().equals(infoType)) {
						childFrame.getAdditionalFrameData().put(info.getKey(), Long.parseLong(info.getValue()));
					} else if (Integer.class.getName().equals(infoType)) {
						childFrame.getAdditionalFrameData().put(info.getKey(), Integer.parseInt(info.getValue()));
					} else if (Boolean.class.getName().equals(infoType)) {
						childFrame.getAdditionalFrameData().put(info.getKey(), Boolean.parseBoolean(info.getValue()));
					} else if (Double.class.getName().equals(infoType)) {
						childFrame.getAdditionalFrameData().put(info.getKey(), Double.parseDouble(info.getValue()));
					} else if (infoType == null) {
						LOG.info("Error: Information type is null!");
					} else {
						LOG.error("Unsupported additional information type: {}", infoType);
					}
				}
			}

			mapFrameTemplates(frame.getFrames(), childFrame, owner);
		}
	}

	/**
	 * Sets the default motion frame of a physical object. The reference to this default frame is retrieved from the
	 * template.
	 *
	 * @param defaultMotionFrameRef
	 *            reference to the default frame.
	 * @param owner
	 *            geometric object that shall receive a pointer to its default frame.
	 */
	private static void setDefaultMotionFrame(final String defaultMotionFrameRef, final PhysicalObject owner) {
		if ((defaultMotionFrameRef != null) && (!(defaultMotionFrameRef.trim().isEmpty()))) {
			// The reference is a path relative to the root frame, with the leading "/" optional. A
			// reference that is blank or that names the root frame leaves the default motion frame
			// unset.
			if (owner.getFrame(defaultMotionFrameRef) != null) {
				owner.setDefaultMotionFrame(owner.getFrame(defaultMotionFrameRef));
			} else {
				LOG.error("Could not find defaultMotionFrame " + defaultMotionFrameRef);
			}
		}
	}

	private static String generateUniqueInstanceName(final String generalName) {
		// A null template name becomes an empty prefix, so the name generator still gets a string.
		final String prefix = (generalName == null) ? "" : generalName;
		return SceneGraphObjectNameGenerator.getInstance().getUniqueName(prefix);
	}

	/**
	 * Copy the user information given in the template to the given <code>to</code> object.
	 * <p>
	 * This method fills the user parameters of the given object with values of type String, Long,
	 * Integer, Boolean and Double.
	 * </p>
	 *
	 * @param from the template element
	 * @param to the scene graph object to copy the data to
	 *
	 * @throws PersistenceException
	 *        if a key is empty, a type is missing or unsupported, or a Boolean value is invalid
	 */
	private static void copyUserInformation(final TemplateElement from, final SceneGraphObject to) {
		final UserInformation userInformation = from.getUserInformation();
		if (userInformation == null) {
			// no information given
			return;
		}
		final List<InfoTemplate> infoTemplates = userInformation.getInfo();
		final Iterator<InfoTemplate> iterator = infoTemplates.iterator();

		while (iterator.hasNext()) {
			final InfoTemplate infoTemplate = iterator.next();
			final String key = infoTemplate.getKey();
			// Only an empty key is rejected here. A null key reaches setUserParameter, which
			// throws IllegalArgumentException.
			if ("".equals(key)) {
				throw new PersistenceException("Error: key is empty in Template: " + infoTemplate);
			}
			final String value = infoTemplate.getValue();
			final String type = infoTemplate.getType();
			if (type == null) {
				throw new PersistenceException("Error: Information type is null for key='" + key + "' in Template: " + infoTemplate);
			}
			Object object = null;
			if (String.class.getName().equals(type)) {
				// A null value, or an empty value for the non-String types, stores null under the
				// key. An empty String value stays "".
				if (value != null) {
					object = new String(value);
				}
			} else if (Long.class.getName().equals(type)) {
				if (value != null && !"".equals(value)) {
					// A value that is not numeric throws NumberFormatException, which the caller
					// wraps.
					object = new Long(value);
				}
			} else if (Integer.class.getName().equals(type)) {
				if (value != null && !"".equals(value)) {
					object = new Integer(value);
				}
			} else if (Boolean.class.getName().equals(type)) {
				if (value != null && !"".equals(value)) {
					// Stricter than the frame information path, where any text other than "true"
					// silently becomes false.
					if (!("true".equalsIgnoreCase(value) || ("false").equalsIgnoreCase(value))) {
						throw new PersistenceException("Boolean value is neither true nor false nor empty for key='" + key
								+ "' but value='" + value + "' in Template: " + infoTemplate);
					}
					object = new Boolean(value);
				}
			} else if (Double.class.getName().equals(type)) {
				if (value != null && !"".equals(value)) {
					object = new Double(value);
				}
			} else {
				throw new PersistenceException("Unsupported additional information type='" + type + "' in Template: " + infoTemplate);
			}
			to.setUserParameter(key, object);
		}
	}

}
