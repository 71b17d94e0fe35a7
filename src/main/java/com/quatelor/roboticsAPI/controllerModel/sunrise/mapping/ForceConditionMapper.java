/*
 * Translates joint torque, force and torque conditions into Sunrise expression strings over robot
 * observer output ports. mapToSunriseConditionString returns the expression with bracketed port
 * indices such as P[2]. The trigger and event path builds the same expression and rewrites
 * brackets to underscores. It then adds matching in-ports to a ConditionEvaluatorModule in the
 * current SPR and assigns the observer, or the twist/wrench transform, outputs to them. State
 * shared across calls lives in the SunriseMappingToken (a counter tag, the current SPR, observer
 * instances) and in the SPR's evaluator module.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.capabilities.ICapabilityContainer;
import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.SerialKinematics;
import com.quatelor.roboticsAPI.geometricModel.SpatialObject;
import com.quatelor.roboticsAPI.geometricModel.math.CoordinateAxis;
import com.quatelor.roboticsAPI.conditionModel.CartesianTorqueCondition;
import com.quatelor.roboticsAPI.conditionModel.ForceComponentCondition;
import com.quatelor.roboticsAPI.conditionModel.ForceCondition;
import com.quatelor.roboticsAPI.conditionModel.JointTorqueCondition;
import com.quatelor.roboticsAPI.conditionModel.RobotCondition;
import com.quatelor.roboticsAPI.conditionModel.TorqueComponentCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ConditionEvaluatorModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.deviceModel.DeviceUtilities;
import com.quatelor.roboticsAPI.deviceModel.IForceSensitiveRobot;
import com.quatelor.roboticsAPI.deviceModel.ITorqueSensitiveRobot;
import com.quatelor.roboticsAPI.deviceModel.Robot;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Maps force, torque and joint torque conditions to Sunrise condition strings.
 * 
 * The measure frame and orientation frame of a force condition may be given in one of the following
 * combinations:
 * 
 * - No measure frame and orientation frame provided. In this case the default motion frame is used.
 * 
 * - Only the measure frame is provided. In this case the orientation frame is considered as if the same
 * frame had been provided (measure frame == orientation frame).
 * 
 * - Both frames are provided.
 */
public class ForceConditionMapper extends AbstractConditionMapper {

	/**
	 * The five condition classes this mapper accepts; each has a branch in
	 * mapToSunriseConditionString and in getEventTriggerConditionString. The collection is wrapped
	 * unmodifiable, so callers of getMappingTypes cannot add or remove types.
	 */
	private static final Collection<Class<?>> MAPPING_TYPES;
	/**
	 * Tag key under which getNextCounterValue keeps its AtomicInteger on the SunriseMappingToken.
	 */
	private static final String FORCE_CONDITION_COUNTER = "FORCE_CONDITION_COUNTER";
	/**
	 * Offset from an axis ordinal to its torque entry in the force and variance ports: force
	 * conditions read entry ordinal, torque conditions read entry ordinal + 3, so an axis with
	 * ordinal 1 reads entry 1 for force and entry 4 for torque.
	 */
	private static final int ROTATION_AXIS_INDEX_SHIFT = 3;

	static {
		MAPPING_TYPES = Collections.unmodifiableCollection(Arrays.asList(new Class<?>[] { JointTorqueCondition.class,
				ForceComponentCondition.class, ForceCondition.class, CartesianTorqueCondition.class,
				TorqueComponentCondition.class }));
	}

	@Override
	public Collection<Class<?>> getMappingTypes() {
		return MAPPING_TYPES;
	}

	/**
	 * Returns only the bracketed expression and wires no evaluator in-ports. The instanceof tests
	 * run in this order, so a condition matching more than one type takes the first branch; a type
	 * outside MAPPING_TYPES throws IllegalStateException.
	 */
	@Override
	public String mapToSunriseConditionString(SunriseMappingToken info, ICondition condition) {
		String retValue;

		if (condition instanceof JointTorqueCondition) {
			retValue = getSunriseJointTorqueConditionString((JointTorqueCondition) condition, info);
		}
		else if (condition instanceof TorqueComponentCondition) {
			retValue = getTorqueComponentConditionMapping((TorqueComponentCondition) condition, info)
					.getForceConditionString();
		}
		else if (condition instanceof ForceComponentCondition) {
			retValue = getForceComponentConditionMapping((ForceComponentCondition) condition, info)
					.getForceConditionString();
		}
		else if (condition instanceof ForceCondition) {
			retValue = getForceConditionMapping((ForceCondition) condition, info)
					.getForceConditionString();
		}
		else if (condition instanceof CartesianTorqueCondition) {
			retValue = getCartesianTorqueConditionMapping((CartesianTorqueCondition) condition, info)
					.getForceConditionString();
		}
		else {
			throw new IllegalStateException(String.format("Class '%s' not supported by this mapper",
					condition.getClass()));
		}

		return retValue;
	}

	/**
	 * Trigger and event conditions share one path which, unlike mapToSunriseConditionString, also
	 * adds in-ports and assignments to the current SPR.
	 */
	@Override
	public String mapTriggerCondition(ICondition condition, SunriseMappingToken info) {
		return getEventTriggerConditionString(condition, info);
	}

	@Override
	public String mapEventCondition(ICondition condition, SunriseMappingToken info) {
		return getEventTriggerConditionString(condition, info);
	}

	/**
	 * Each helper returns the expression with brackets turned into underscores, so that it names
	 * the evaluator in-ports the helper creates. A condition of any other type yields an empty
	 * string here rather than an exception.
	 */
	private String getEventTriggerConditionString(ICondition condition, SunriseMappingToken info) {

		if (condition instanceof JointTorqueCondition) {
			return createJointTorqueConditionString((JointTorqueCondition) condition, info);

		}
		else if (condition instanceof ForceCondition) {
			return forceConditionHelper((ForceCondition) condition, info);

		}
		else if (condition instanceof ForceComponentCondition) {
			return forceComponentConditionHelper((ForceComponentCondition) condition, info);
		}
		else if (condition instanceof TorqueComponentCondition) {
			return torqueComponentConditionHelper((TorqueComponentCondition) condition, info);
		}
		else if (condition instanceof CartesianTorqueCondition) {
			return cartesianTorqueConditionHelper((CartesianTorqueCondition) condition, info);
		}

		return "";
	}

	/**
	 * Builds "(P[j] <= min || P[j] >= max)" over the robot's measured joint torque outport P.
	 * Locale.ENGLISH keeps '.' as the decimal separator and %.6f fixes six decimals: joint 2, min
	 * -5 and max 5 give "(P[2] <= -5.000000 || P[2] >= 5.000000)". The torque capability is
	 * checked on the flange before the observer is fetched.
	 */
	private String getSunriseJointTorqueConditionString(JointTorqueCondition cond, SunriseMappingToken info) {
		SPR spr = info.getCurrentSPR();
		Robot robot = tryToGetRobot(cond, info);
		checkForTorqueSensitiveRobot(robot.getFlange(), info);
		RobotObserver observer = info.getUniqueRobotObserverInstance(robot, spr);
		int jointIndex = cond.getJoint().toInt();
		// Only the upper bound is checked: on a robot with seven joints any index of 7 or more is
		// rejected.
		if (jointIndex >= robot.getJointCount())
		{
			throw new IllegalArgumentException(
					"JointTorqueCondition: Joint index is greater than the supported number of joints of the robot.");
		}
		String fullPortName = observer.getExtMeasuredJointTorqueOutport().getFullName();
		return String.format(Locale.ENGLISH, "(%s[%d] <= %.6f || %s[%d] >= %.6f)", fullPortName, jointIndex,
				cond.getMinTorque(), fullPortName, jointIndex, cond.getMaxTorque());

	}

	/**
	 * Checks the force capability on the measure frame, then resolves frames, robot and ports,
	 * then stores the single-axis string on the returned mapping info. The index is the plain axis
	 * ordinal, so the force entries are read.
	 */
	private ForceMappingInformation getForceComponentConditionMapping(ForceComponentCondition condition,
			SunriseMappingToken info) {

		checkForForceSensitiveRobot(condition.getMeasureFrame(), info);
		ForceMappingInformation mappingInfo = checkAndSetForceTorqueConditionMappingParams(condition.getMeasureFrame(),
				condition.getOrientationFrame(), info);

		mappingInfo.setForceConditionString(buildForceTorqueComponentConditionString(mappingInfo.getForcePort()
				.getFullName(), mappingInfo.getVariancePort().getFullName(), condition.getMin(),
				condition.getMax(), condition.getTolerance(), condition.getCoordinateAxis()
						.ordinal()));

		return mappingInfo;
	}

	/**
	 * Same steps as the force component mapping, but it checks the torque capability and indexes
	 * through getRotationAxis, so an axis with ordinal 2 reads entry 5.
	 */
	private ForceMappingInformation getTorqueComponentConditionMapping(TorqueComponentCondition condition,
			SunriseMappingToken info) {

		checkForTorqueSensitiveRobot(condition.getMeasureFrame(), info);
		ForceMappingInformation mappingInfo = checkAndSetForceTorqueConditionMappingParams(condition.getMeasureFrame(),
				condition.getOrientationFrame(), info);

		mappingInfo.setForceConditionString(buildForceTorqueComponentConditionString(mappingInfo.getForcePort()
				.getFullName(), mappingInfo.getVariancePort().getFullName(), condition.getMin(),
				condition.getMax(), condition.getTolerance(), getRotationAxis(condition
						.getCoordinateAxis())));

		return mappingInfo;
	}

	/**
	 * Multi-axis force variant: after the capability check and port set-up, the stored string
	 * compares the norm of the chosen axes with the threshold, built by buildForceConditionString.
	 */
	private ForceMappingInformation getForceConditionMapping(ForceCondition condition, SunriseMappingToken info) {

		checkForForceSensitiveRobot(condition.getMeasureFrame(), info);
		ForceMappingInformation mappingInfo = checkAndSetForceTorqueConditionMappingParams(condition.getMeasureFrame(),
				condition.getOrientationFrame(), info);

		mappingInfo.setForceConditionString(buildForceConditionString(condition,
				mappingInfo.getForcePort().getFullName(), mappingInfo.getVariancePort().getFullName()));

		return mappingInfo;
	}

	/**
	 * Multi-axis torque variant of getForceConditionMapping, checked for torque capability and
	 * using the shifted rotation indices.
	 */
	private ForceMappingInformation getCartesianTorqueConditionMapping(CartesianTorqueCondition condition,
			SunriseMappingToken info) {

		checkForTorqueSensitiveRobot(condition.getMeasureFrame(), info);
		ForceMappingInformation mappingInfo = checkAndSetForceTorqueConditionMappingParams(condition.getMeasureFrame(),
				condition.getOrientationFrame(), info);

		mappingInfo.setForceConditionString(buildCartesianTorqueConditionString(condition,
				mappingInfo.getForcePort().getFullName(), mappingInfo.getVariancePort().getFullName()));

		return mappingInfo;
	}

	/**
	 * Resolves frames as the class comment describes: a null measure frame becomes the token's
	 * default motion frame and a null orientation frame becomes the measure frame. The robot is
	 * searched from the resolved measure frame, and each call consumes a fresh counter value for
	 * the new ForceMappingInformation.
	 */
	private ForceMappingInformation checkAndSetForceTorqueConditionMappingParams(Frame measFrame, Frame oriFrame,
			SunriseMappingToken info) {
		Frame measureFrame = (measFrame != null) ? measFrame : info.getDefaultMotionFrame();
		Frame orientationFrame = (oriFrame != null) ? oriFrame : measureFrame;
		Robot robot = DeviceUtilities.searchDevice(Robot.class::isInstance, measureFrame);
		RobotObserver observer = info.getUniqueRobotObserverInstance(robot, info.getCurrentSPR());
		ForceMappingInformation mappingInfo = new ForceMappingInformation(getNextCounterValue(info),
				info.getCurrentSPR(),
				robot,
				observer);

		// Are the frames the same. No need for frame mapping if they are the same.
		// Also no frame mapping if the measureFrame equals the robots flange link.
		if (!measureFrame.equals(orientationFrame) || !measureFrame.equals(robot.getFlange()))
		{
			// A transform is added whenever the frames differ or the measure frame is not the
			// flange. The helpers test the negation of this condition to choose between observer
			// ports and the transform module, so both tests must change together.
			mappingInfo.addTwistWrenchTrafo(measureFrame, orientationFrame);
		}

		return mappingInfo;
	}

	/**
	 * Produces one bounded component check. Ports F and V, axis 2, min -10, max 10, tolerance 0.5
	 * give "(F[2] <= -10.0 || F[2] >= 10.0 || abs(V[2]) >= 0.5)"; doubles are appended with
	 * StringBuilder's own conversion, not the fixed six-decimal format used for joint torque.
	 */
	private String buildForceTorqueComponentConditionString(String forcePortID, String variancePortID, double min,
			double max, double tolerance, int axisID) {
		StringBuilder sb = new StringBuilder();

		sb.append("(");

		getSunriseConditionPortString(sb, forcePortID, axisID);
		sb.append(" <= ");
		sb.append(min);

		sb.append(" || ");

		getSunriseConditionPortString(sb, forcePortID, axisID);
		sb.append(" >= ");
		sb.append(max);

		sb.append(" || ");

		// The force bounds are compared signed, while the variance is compared by magnitude.
		sb.append("abs(");
		getSunriseConditionPortString(sb, variancePortID, axisID);
		sb.append(") >= ");
		sb.append(tolerance);

		sb.append(")");

		return sb.toString();
	}

	/**
	 * Axes X and Y with ordinals 0 and 1 give "((sqrt(pow(F[0],2) + pow(F[1],2)) >= t) ||
	 * (abs(V[0]) >= tol || abs(V[1]) >= tol))"; a single axis with ordinal 2 gives "((abs(F[2]) >=
	 * t) || (abs(V[2]) >= tol))".
	 */
	private String buildForceConditionString(ForceCondition forceCondition, String forcePortID,
			String variancePortID) {
		StringBuilder sbForce = new StringBuilder();
		StringBuilder sbVariance = new StringBuilder();

		int i = 0;
		final int length = forceCondition.getCoordinateAxes().size();
		// Each call appends one term to both builders; i and length tell it whether it opens the
		// first term or closes the last.
		for (CoordinateAxis c : forceCondition.getCoordinateAxes()) {
			// Set axisId according to the mapping axisId = ordinal()
			int axisId = c.ordinal();
			buildForceCartTorquePartConditionString(forcePortID, variancePortID, sbForce, sbVariance,
					forceCondition.getTolerance(), forceCondition.getThreshold(), i, length, axisId);
			i++;
		}

		return "((" + sbForce + ") || (" + sbVariance + "))";
	}

	/**
	 * Same structure as buildForceConditionString, but each axis reads its rotation index, so
	 * ordinals 0 and 1 read entries 3 and 4.
	 */
	private String buildCartesianTorqueConditionString(CartesianTorqueCondition cartTorqueCondition,
			String forcePortID, String variancePortID) {
		StringBuilder sbForce = new StringBuilder();
		StringBuilder sbVariance = new StringBuilder();

		int i = 0;
		final int length = cartTorqueCondition.getCoordinateAxes().size();
		for (CoordinateAxis c : cartTorqueCondition.getCoordinateAxes()) {
			// Set axisId according to the mapping axisId = getRotationAxis();
			int axisId = getRotationAxis(c);
			buildForceCartTorquePartConditionString(forcePortID, variancePortID, sbForce, sbVariance,
					cartTorqueCondition.getTolerance(), cartTorqueCondition.getThreshold(), i, length, axisId);
			i++;
		}

		return "((" + sbForce + ") || (" + sbVariance + "))";
	}

	/**
	 * Appends one axis's share to the force expression and to the variance expression. The force
	 * part is a Euclidean norm or an absolute value compared with threshold, and the variance part
	 * is an OR of per-axis absolute checks.
	 */
	private void buildForceCartTorquePartConditionString(String forcePortID, String variancePortID,
			StringBuilder sbForce, StringBuilder sbVariance, double tolerance, double threshold, int currentAxis,
			int numberOfAxis, int axisId) {
		// With several axes the first call opens "sqrt(" and each axis adds pow(F[i],2). With one
		// axis the call writes "abs(F[i]" directly and the pow step below is skipped.
		if (currentAxis == 0 && numberOfAxis > 1) {
			sbForce.append("sqrt(");
		}
		else if (currentAxis == 0 && numberOfAxis == 1) {
			sbForce.append("abs(");
			getSunriseConditionPortString(sbForce, forcePortID, axisId);
		}

		if (numberOfAxis > 1) {
			getSunriseConditionPowQuadratString(sbForce, forcePortID, axisId);
		}

		sbVariance.append("abs(");
		getSunriseConditionPortString(sbVariance, variancePortID, axisId);
		sbVariance.append(") >= ").append(tolerance);

		// The last axis closes the norm or abs and appends the threshold. Earlier axes append the
		// separators instead, so a variance over tolerance on any single axis is enough to satisfy
		// the expression.
		if (numberOfAxis == currentAxis + 1) {
			sbForce.append(") >= ").append(threshold);
		}
		else {
			sbForce.append(" + ");
			sbVariance.append(" || ");
		}
	}

	private static void getSunriseConditionPowQuadratString(StringBuilder builder, String portName, int index) {
		builder.append("pow(");
		getSunriseConditionPortString(builder, portName, index);
		builder.append(",2)");
	}

	/**
	 * Appends "port[index]". The trigger helpers later turn the brackets into underscores, giving
	 * "port_index_", the same name they use for evaluator in-ports.
	 */
	private static void getSunriseConditionPortString(StringBuilder builder, String portName, int index) {
		builder.append(portName).append("[").append(index).append("]");
	}

	/**
	 * The counter is kept per token: it is created lazily on first use, so calls on one token
	 * return 0, then 1, 2 and so on. The tag value is cast to AtomicInteger, so nothing else may
	 * be stored under this key.
	 */
	private int getNextCounterValue(SunriseMappingToken info) {

		AtomicInteger conditionCounter = (AtomicInteger) info.getTag(FORCE_CONDITION_COUNTER);

		if (conditionCounter == null) {
			conditionCounter = new AtomicInteger();
			info.setTag(FORCE_CONDITION_COUNTER, conditionCounter);
		}

		return conditionCounter.getAndIncrement();
	}

	/**
	 * Prefers the condition's scene graph object when it is a Robot and otherwise falls back to
	 * the token's current device geometry. It throws IllegalArgumentException when neither is a
	 * Robot.
	 */
	private Robot tryToGetRobot(RobotCondition condition, SunriseMappingToken info) {

		Robot robot = condition.getSceneGraphObject() instanceof Robot ? (Robot) condition.getSceneGraphObject() : null;

		if (robot == null) {

			SpatialObject geometry = info.getCurrentDeviceGeometry();
			if (geometry != null && geometry instanceof Robot) {
				robot = (Robot) geometry;
			}
			else {
				throw new IllegalArgumentException("Can't determine which robot to use with the condition: "
										+ condition);
			}

		}

		return robot;
	}

	/**
	 * Reuses the module found in the SPR or creates one and registers it with spr, so conditions
	 * mapped into the same SPR add their in-ports to one shared evaluator module.
	 */
	private ConditionEvaluatorModule createObsAndEnableParameter(ConditionEvaluatorModule conditionObserverModule,
			SPR spr) {

		if (conditionObserverModule == null) {
			ConditionEvaluatorModule conditionObserverModuleNew = new ConditionEvaluatorModule();
			spr.addModule(conditionObserverModuleNew);
			return conditionObserverModuleNew;
		}

		return conditionObserverModule;
	}

	/**
	 * Builds the joint torque expression, renames it to in-port form and wires the observer's
	 * joint torque element into a new evaluator in-port. The returned string refers to that
	 * in-port instead of the observer array.
	 */
	private String createJointTorqueConditionString(JointTorqueCondition condition, SunriseMappingToken info) {
		SPR spr = info.getCurrentSPR();
		ConditionEvaluatorModule conditionEvaluatorModule = spr.getModule(ConditionEvaluatorModule.class);
		conditionEvaluatorModule = createObsAndEnableParameter(conditionEvaluatorModule, spr);
		Robot robot = tryToGetRobot(condition, info);
		RobotObserver observer = info.getUniqueRobotObserverInstance(robot, spr);
		String jointTorqueString = getSunriseJointTorqueConditionString(condition, info);
		// "P[2]" becomes "P_2_", which is the in-port name built below when the joint number
		// matches the index in the expression.
		String underscoredOpen = jointTorqueString.replace("[", "_");
		String conditionString = underscoredOpen.replace("]", "_");

		String fullPortName = observer.getExtMeasuredJointTorqueOutport().getFullName();
		int jointNr = condition.getJoint().ordinal();
		String inPortName = fullPortName + "_" + jointNr + "_";
		InPort inPort = null;

		// A second condition on the same joint needs its own in-port: if "P_2_" is taken, the
		// names "P_2_1", "P_2_2" and so on are tried until the first free one is found.
		String inPortNameNew = inPortName;
		// Port already exists and the value should already be monitored -> we need to
		// create a new port in the ConditionObserver -> we need a different name for
		// this port
		if (conditionEvaluatorModule.getInPort(inPortNameNew) != null)
		{
			int counter = 1;
			while (conditionEvaluatorModule.getInPort(inPortNameNew + counter) != null)
			{
				counter++;
			}
			inPortNameNew = inPortNameNew + counter;
			inPort = conditionEvaluatorModule.addInPort(inPortNameNew);
		}
		else
		{
			inPort = conditionEvaluatorModule.addInPort(inPortNameNew);
		}

		// Points the expression at the chosen name; without a collision both names are equal and
		// the string is unchanged.
		conditionString = conditionString.replace(inPortName, inPortNameNew);

		String observerJointTorqueOutport = observer.getExtMeasuredJointTorqueOutport()
				.getName();
		// The source is the observer outport's short name plus the joint element, and it feeds the
		// in-port's own name.
		spr.addAssignment(conditionEvaluatorModule, inPort.getName(), observer, observerJointTorqueOutport
				+ "[" + jointNr + "]");

		return conditionString;
	}

	/**
	 * Builds the component expression through getForceComponentConditionMapping and then adds a
	 * force and a variance in-port for its axis. The frames are resolved here with the same
	 * defaults as in checkAndSetForceTorqueConditionMappingParams, so the branch below matches
	 * whether a transform was added.
	 */
	private String forceComponentConditionHelper(ForceComponentCondition forceComponentCondition, SunriseMappingToken info) {
		SPR spr = info.getCurrentSPR();
		ConditionEvaluatorModule conditionObserverModule = spr.getModule(ConditionEvaluatorModule.class);
		conditionObserverModule = createObsAndEnableParameter(conditionObserverModule, spr);
		Robot robot = tryToGetRobot(forceComponentCondition, info);
		Frame measureFrame = forceComponentCondition.getMeasureFrame() != null ? forceComponentCondition.getMeasureFrame()
				: info.getDefaultMotionFrame();
		Frame orientationFrame = forceComponentCondition.getOrientationFrame() != null ? forceComponentCondition
				.getOrientationFrame()
				: measureFrame;
		RobotObserver observer = info.getUniqueRobotObserverInstance(robot, spr);
		ForceMappingInformation mappingInfo = getForceComponentConditionMapping(forceComponentCondition, info);

		String forceConditionString = mappingInfo.getForceConditionString();
		forceConditionString = forceConditionString.replace("[", "_");
		String conditionString = forceConditionString.replace("]", "_");

		// Are the frames the same. No need for frame mapping if they are the same.
		// Also no frame mapping if the measureFrame equals the robots flange link.
		if (measureFrame.equals(orientationFrame) && measureFrame.equals(robot.getFlange()))
		{
			// Without a transform the in-ports are named after the observer's force and variance
			// outports and fed from the observer. No free-name search is done here, unlike
			// createJointTorqueConditionString.
			int axisId = forceComponentCondition.getCoordinateAxis().ordinal();
			InPort inPortForce = conditionObserverModule.addInPort(observer.getMeasuredForceOutport()
					.getFullName() + "_" + axisId + "_");
			InPort inPortVariance = conditionObserverModule.addInPort(observer.getForceVarianceOutport()
					.getFullName() + "_" + axisId + "_");
			spr.addAssignment(conditionObserverModule, inPortForce.getName(), observer, observer
					.getMeasuredForceOutport()
					.getName() + "[" + axisId + "]");
			spr.addAssignment(conditionObserverModule, inPortVariance.getName(), observer, observer
					.getForceVarianceOutport()
					.getName() + "[" + axisId + "]");
		}
		else
		{
			// With a transform the in-ports take the mapping info's port names and are fed from
			// the twist/wrench module instance it holds.
			int axisId = forceComponentCondition.getCoordinateAxis().ordinal();
			InPort inPortForce = conditionObserverModule.addInPort(mappingInfo.getForcePort()
					.getFullName() + "_" + axisId + "_");
			InPort inPortVariance = conditionObserverModule.addInPort(mappingInfo.getVariancePort()
					.getFullName() + "_" + axisId + "_");
			spr.addAssignment(conditionObserverModule, inPortForce.getName(), mappingInfo.getTwistWrenchModuleInstance(),
					mappingInfo.getForcePort().getName() + "[" + axisId + "]");
			spr.addAssignment(conditionObserverModule, inPortVariance.getName(),
					mappingInfo.getTwistWrenchModuleInstance(), mappingInfo.getVariancePort().getName() + "[" + axisId + "]");
		}

		return conditionString;
	}

	/**
	 * Torque counterpart of forceComponentConditionHelper: identical wiring, but the axis index is
	 * shifted by getRotationAxis in the expression, the in-port names and the assignments alike.
	 */
	private String torqueComponentConditionHelper(TorqueComponentCondition torqueComponentCondition, SunriseMappingToken info) {
		SPR spr = info.getCurrentSPR();
		ConditionEvaluatorModule conditionObserverModule = spr.getModule(ConditionEvaluatorModule.class);
		conditionObserverModule = createObsAndEnableParameter(conditionObserverModule, spr);
		Robot robot = tryToGetRobot(torqueComponentCondition, info);
		Frame measureFrame = torqueComponentCondition.getMeasureFrame() != null ? torqueComponentCondition.getMeasureFrame()
				: info.getDefaultMotionFrame();
		Frame orientationFrame = torqueComponentCondition.getOrientationFrame() != null ? torqueComponentCondition
				.getOrientationFrame()
				: measureFrame;
		RobotObserver observer = info.getUniqueRobotObserverInstance(robot, spr);
		ForceMappingInformation mappingInfo = getTorqueComponentConditionMapping(torqueComponentCondition, info);

		String forceConditionString = mappingInfo.getForceConditionString();
		forceConditionString = forceConditionString.replace("[", "_");
		String conditionString = forceConditionString.replace("]", "_");

		// Map enum to built in force values
		int axisId = getRotationAxis(torqueComponentCondition.getCoordinateAxis());
		// Are the frames the same. No need for frame mapping if they are the same.
		// Also no frame mapping if the measureFrame equals the robots flange link.
		if (measureFrame.equals(orientationFrame) && measureFrame.equals(robot.getFlange()))
		{
			InPort inPortForce = conditionObserverModule.addInPort(observer.getMeasuredForceOutport()
					.getFullName() + "_" + axisId + "_");
			InPort inPortVariance = conditionObserverModule.addInPort(observer.getForceVarianceOutport()
					.getFullName() + "_" + axisId + "_");
			spr.addAssignment(conditionObserverModule, inPortForce.getName(), observer, observer
					.getMeasuredForceOutport()
					.getName() + "[" + axisId + "]");
			spr.addAssignment(conditionObserverModule, inPortVariance.getName(), observer, observer
					.getForceVarianceOutport()
					.getName() + "[" + axisId + "]");
		}
		else
		{
			InPort inPortForce = conditionObserverModule.addInPort(mappingInfo.getForcePort()
					.getFullName() + "_" + axisId + "_");
			InPort inPortVariance = conditionObserverModule.addInPort(mappingInfo.getVariancePort()
					.getFullName() + "_" + axisId + "_");
			spr.addAssignment(conditionObserverModule, inPortForce.getName(), mappingInfo.getTwistWrenchModuleInstance(),
					mappingInfo.getForcePort().getName() + "[" + axisId + "]");
			spr.addAssignment(conditionObserverModule, inPortVariance.getName(),
					mappingInfo.getTwistWrenchModuleInstance(), mappingInfo.getVariancePort().getName() + "[" + axisId + "]");
		}

		return conditionString;
	}

	/**
	 * Multi-axis force trigger: one force in-port and one variance in-port are added and assigned
	 * for each axis in the condition, named with the same "_axis_" pattern that appears in the
	 * rewritten expression.
	 */
	private String forceConditionHelper(ForceCondition forceCondition, SunriseMappingToken info) {
		SPR spr = info.getCurrentSPR();
		ConditionEvaluatorModule conditionObserverModule = spr.getModule(ConditionEvaluatorModule.class);
		conditionObserverModule = createObsAndEnableParameter(conditionObserverModule, spr);

		Robot robot = tryToGetRobot(forceCondition, info);

		Frame measureFrame = forceCondition.getMeasureFrame() != null ? forceCondition.getMeasureFrame()
				: info.getDefaultMotionFrame();
		Frame orientationFrame = forceCondition.getOrientationFrame() != null ? forceCondition.getOrientationFrame()
				: measureFrame;
		RobotObserver observer = info.getUniqueRobotObserverInstance(robot, spr);

		ForceMappingInformation mappingInfo = getForceConditionMapping(forceCondition, info);

		String forceConditionString = mappingInfo.getForceConditionString();
		forceConditionString = forceConditionString.replace("[", "_");
		String conditionString = forceConditionString.replace("]", "_");

		// Are the frames the same. No need for frame mapping if they are the same.
		// Also no frame mapping if the measureFrame equals the robots flange link.
		if (measureFrame.equals(orientationFrame) && measureFrame.equals(robot.getFlange()))
		{
			// Direct wiring from the observer, one pair of in-ports per axis ordinal.
			for (CoordinateAxis c : forceCondition.getCoordinateAxes())
			{
				int axisId = c.ordinal();
				InPort inPortForce = conditionObserverModule.addInPort(observer.getMeasuredForceOutport()
						.getFullName() + "_" + axisId + "_");
				InPort inPortVariance = conditionObserverModule.addInPort(observer.getForceVarianceOutport()
						.getFullName() + "_" + axisId + "_");
				spr.addAssignment(conditionObserverModule, inPortForce.getName(), observer, observer
						.getMeasuredForceOutport()
						.getName() + "[" + axisId + "]");
				spr.addAssignment(conditionObserverModule, inPortVariance.getName(), observer, observer
						.getForceVarianceOutport()
						.getName() + "[" + axisId + "]");
			}
			return conditionString;
		}
		else
		{
			// Wiring from the transform module, one pair of in-ports per axis ordinal.
			for (CoordinateAxis c : forceCondition.getCoordinateAxes())
			{
				int axisId = c.ordinal();
				InPort inPortForce = conditionObserverModule.addInPort(mappingInfo.getForcePort()
						.getFullName() + "_" + axisId + "_");
				InPort inPortVariance = conditionObserverModule.addInPort(mappingInfo.getVariancePort()
						.getFullName() + "_" + axisId + "_");
				spr.addAssignment(conditionObserverModule, inPortForce.getName(),
						mappingInfo.getTwistWrenchModuleInstance(),
						mappingInfo.getForcePort().getName() + "[" + axisId + "]");
				spr.addAssignment(conditionObserverModule, inPortVariance.getName(),
						mappingInfo.getTwistWrenchModuleInstance(), mappingInfo.getVariancePort().getName() + "["
								+ axisId + "]");
			}

			return conditionString;
		}
	}

	/**
	 * Multi-axis torque trigger: it matches forceConditionHelper except that each axis uses its
	 * rotation index, both in the expression and in the in-ports and assignments.
	 */
	private String cartesianTorqueConditionHelper(CartesianTorqueCondition cartTorqueCondition,
			SunriseMappingToken info) {
		SPR spr = info.getCurrentSPR();
		ConditionEvaluatorModule conditionObserverModule = spr.getModule(ConditionEvaluatorModule.class);
		conditionObserverModule = createObsAndEnableParameter(conditionObserverModule, spr);

		Robot robot = tryToGetRobot(cartTorqueCondition, info);

		Frame measureFrame = cartTorqueCondition.getMeasureFrame() != null ? cartTorqueCondition.getMeasureFrame() : info
				.getDefaultMotionFrame();
		Frame orientationFrame = cartTorqueCondition.getOrientationFrame() != null ? cartTorqueCondition
				.getOrientationFrame()
				: measureFrame;
		RobotObserver observer = info.getUniqueRobotObserverInstance(robot, spr);

		ForceMappingInformation mappingInfo = getCartesianTorqueConditionMapping(cartTorqueCondition, info);

		String forceConditionString = mappingInfo.getForceConditionString();
		forceConditionString = forceConditionString.replace("[", "_");
		String conditionString = forceConditionString.replace("]", "_");

		// Are the frames the same. No need for frame mapping if they are the same.
		// Also no frame mapping if the measureFrame equals the robots flange link.
		if (measureFrame.equals(orientationFrame) && measureFrame.equals(robot.getFlange()))
		{
			for (CoordinateAxis c : cartTorqueCondition.getCoordinateAxes())
			{
				// Map enum to built in force values
				int axisId = getRotationAxis(c);
				InPort inPortForce = conditionObserverModule.addInPort(observer.getMeasuredForceOutport()
						.getFullName() + "_" + axisId + "_");
				InPort inPortVariance = conditionObserverModule.addInPort(observer.getForceVarianceOutport()
						.getFullName() + "_" + axisId + "_");
				spr.addAssignment(conditionObserverModule, inPortForce.getName(), observer, observer
						.getMeasuredForceOutport()
						.getName() + "[" + axisId + "]");
				spr.addAssignment(conditionObserverModule, inPortVariance.getName(), observer, observer
						.getForceVarianceOutport()
						.getName() + "[" + axisId + "]");
			}

			return conditionString;
		}
		else
		{
			for (CoordinateAxis c : cartTorqueCondition.getCoordinateAxes())
			{
				int axisId = getRotationAxis(c);
				InPort inPortForce = conditionObserverModule.addInPort(mappingInfo.getForcePort()
						.getFullName() + "_" + axisId + "_");
				InPort inPortVariance = conditionObserverModule.addInPort(mappingInfo.getVariancePort()
						.getFullName() + "_" + axisId + "_");
				spr.addAssignment(conditionObserverModule, inPortForce.getName(),
						mappingInfo.getTwistWrenchModuleInstance(),
						mappingInfo.getForcePort().getName() + "[" + axisId + "]");
				spr.addAssignment(conditionObserverModule, inPortVariance.getName(),
						mappingInfo.getTwistWrenchModuleInstance(), mappingInfo.getVariancePort().getName() + "["
								+ axisId + "]");
			}

			return conditionString;
		}
	}

	/**
	 * Shifts an axis ordinal past the three force entries: ordinal 0 gives 3, ordinal 2 gives 5.
	 */
	private int getRotationAxis(CoordinateAxis axis)
	{
		return axis.ordinal() + ROTATION_AXIS_INDEX_SHIFT;
	}

	/**
	 * Searches the device owning measureFrame for SerialKinematics. With a null frame it uses the
	 * token's current device geometry, which matches the default-frame case of the mappings.
	 */
	private ICapabilityContainer findSerialKinematic(Frame measureFrame, SunriseMappingToken info) {
		ICapabilityContainer robot = null;
		if (measureFrame != null) {
			robot = DeviceUtilities.searchDevice(SerialKinematics.class::isInstance, measureFrame);
		}
		else {
			robot = info.getCurrentDeviceGeometry();
		}

		return robot;
	}

	/**
	 * Throws IllegalStateException unless the device found for the frame has the
	 * ITorqueSensitiveRobot capability. It runs before any ports or transforms are set up.
	 */
	private void checkForTorqueSensitiveRobot(Frame measureFrame, SunriseMappingToken info) {
		ICapabilityContainer robot = findSerialKinematic(measureFrame, info);
		if (!robot.hasCapability(ITorqueSensitiveRobot.class)) {
			throw new IllegalStateException("Robot does not support conditions based on joint torque information.");
		}
	}

	/**
	 * Throws IllegalStateException unless the device found for the frame has the
	 * IForceSensitiveRobot capability. It runs before any ports or transforms are set up.
	 */
	private void checkForForceSensitiveRobot(Frame measureFrame, SunriseMappingToken info) {
		ICapabilityContainer robot = findSerialKinematic(measureFrame, info);
		if (!robot.hasCapability(IForceSensitiveRobot.class)) {
			throw new IllegalStateException("Robot does not support conditions based on force information.");
		}
	}
}
