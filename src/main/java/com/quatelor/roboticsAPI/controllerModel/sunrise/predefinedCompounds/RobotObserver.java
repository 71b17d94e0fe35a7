/*
 * Declares an observer module for one robot. It passes the observer name, robot name and parent to
 * DeviceObserverModule and then adds a fixed set of outports. Most port names come from the public
 * constants and a few are literals in the constructor. Each stored port has a getter that only
 * returns it. Three outports, axisDriveStateMsr, osTimeStamp and axisTauCurrentBasedMsr, are added
 * without a field, so they exist on the module but no getter here reaches them. All fields are
 * final, so the ports are fixed once the constructor returns.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.DeviceObserverModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;

/**
 * This class implements the Robot Observer module with its outports.
 *
 */
public class RobotObserver extends DeviceObserverModule {

	/**
	 * These names are shared by the constructor and by callers. Several pair a commanded name
	 * ending in T1m with a measured name ending in Msr.
	 */
	public static final String JOINT_POSITION_COMMANDED_OUTPORT_NAME = "axisQCmdT1m";

	public static final String JOINT_POSITION_MEASURED_OUTPORT_NAME = "axisQMsr";

	public static final String JOINT_POSITION_MEASURED_T2M_OUTPORT_NAME = "axisQMsrT2m";

	public static final String CART_POSITION_COMMANDED_OUTPORT_NAME = "cartPoseFrmCmdT1m";

	public static final String CART_POSITION_MEASURED_OUTPORT_NAME = "cartPoseFrmMsr";

	public static final String JOINT_VELOCITY_MEASURED_OUTPORT_NAME = "axisQSpeedMsr";

	public static final String STATUS_COMMANDED_OUTPORT_NAME = "cartStatusCmdT1m";

	public static final String STATUS_MEASURED_OUTPORT_NAME = "cartStatusMsr";

	public static final String TURN_COMMANDED_OUTPORT_NAME = "cartTurnCmdT1m";

	public static final String TURN_MEASURED_OUTPORT_NAME = "cartTurnMsr";

	public static final String NULL_SPACE_COMMANDED_OUTPORT_NAME = "cartNullSpaceCmdT1m";

	public static final String NULL_SPACE_MEASURED_OUTPORT_NAME = "cartNullSpaceMsr";

	public static final String JOINT_TORQUE_MEASURED_OUTPORT_NAME = "axisTauMsr";

	public static final String JOINT_TORQUE_EXT_MEASURED_OUTPORT_NAME = "axisTauExtMsr";
	public static final String JOINT_TORQUE_COMMANDED_OUTPORT_NAME = "axisTauCmdT1m";

	public static final String CART_FORCE_EXT_MEASURED_OUTPORT_NAME = "extForceMsr";

	/**
	 * Unlike the other names, "Variance" has no axis or cart prefix. getForceVarianceOutport
	 * returns this port.
	 */
	public static final String CART_FORCE_VARIANCE_OUTPORT_NAME = "Variance";

	public static final String LOAD_PARAMS_OUTPORT_NAME = "load_params";

	private final OutPort _jointsPositionCommandedOutport;

	private final OutPort _jointsPositionMeasuredOutport;

	private final OutPort _jointPositionMeasuredT2mOutport;

	private final OutPort _cartPositionCommandedOutport;

	private final OutPort _cartPositionMeasuredOutport;

	private final OutPort _statusCommandedOutport;

	private final OutPort _statusMeasuredOutport;

	private final OutPort _turnCommandedOutport;

	private final OutPort _turnMeasuredOutport;

	private final OutPort _cartNullSpaceCommandedOutport;

	private final OutPort _cartNullSpaceMeasuredOutport;

	private final OutPort _jointTorqueMeasuredOutport;

	private final OutPort _jointTorqueExtMeasuredOutport;

	private final OutPort _jointTorqueCmdOutport;

	/**
	 * This port gets the literal name axisFeedlockState, although it is declared among the fields
	 * named by constants.
	 */
	private final OutPort _feedlockState;

	private final OutPort _forceMeasuredOutport;

	private final OutPort _forceVarianceOutport;

	private final OutPort _loadParams;

	private final OutPort _areAxesMastered;
	private final OutPort _areAllAxesMastered;

	private final OutPort _errStateDrives;
	/**
	 * Of the ports given literal-style fields here, only _axisQSpeedMsr takes its name from a
	 * constant, JOINT_VELOCITY_MEASURED_OUTPORT_NAME.
	 */
	private final OutPort _axisQSpeedMsr;
	private final OutPort _axisTauGravMdl;

	private final OutPort _axisCtrlModeT1m;

	/**
	 * Declared before the constructor, this getter returns the port added as axisQSpeedMsr.
	 */
	public OutPort getAxisQSpeedMsr() {
		return _axisQSpeedMsr;
	}

	public OutPort getAxisTauGravMdl() {
		return _axisTauGravMdl;
	}

	/**
	 * Ports are added under the constant names first and then under literal names. Every result is
	 * kept in a final field except the last three calls.
	 */
	public RobotObserver(final String observerName, final String robotName, final SPR parent) {
		super(observerName, robotName, parent);
		_jointsPositionCommandedOutport = this.addOutPort(JOINT_POSITION_COMMANDED_OUTPORT_NAME);
		_jointsPositionMeasuredOutport = this.addOutPort(JOINT_POSITION_MEASURED_OUTPORT_NAME);
		_jointPositionMeasuredT2mOutport = this.addOutPort(JOINT_POSITION_MEASURED_T2M_OUTPORT_NAME);
		_cartPositionCommandedOutport = this.addOutPort(CART_POSITION_COMMANDED_OUTPORT_NAME);
		_cartPositionMeasuredOutport = this.addOutPort(CART_POSITION_MEASURED_OUTPORT_NAME);
		_statusCommandedOutport = this.addOutPort(STATUS_COMMANDED_OUTPORT_NAME);
		_statusMeasuredOutport = this.addOutPort(STATUS_MEASURED_OUTPORT_NAME);
		_turnCommandedOutport = this.addOutPort(TURN_COMMANDED_OUTPORT_NAME);
		_turnMeasuredOutport = this.addOutPort(TURN_MEASURED_OUTPORT_NAME);
		_cartNullSpaceCommandedOutport = this.addOutPort(NULL_SPACE_COMMANDED_OUTPORT_NAME);
		_cartNullSpaceMeasuredOutport = this.addOutPort(NULL_SPACE_MEASURED_OUTPORT_NAME);
		_jointTorqueMeasuredOutport = this.addOutPort(JOINT_TORQUE_MEASURED_OUTPORT_NAME);
		_jointTorqueExtMeasuredOutport = this.addOutPort(JOINT_TORQUE_EXT_MEASURED_OUTPORT_NAME);
		_jointTorqueCmdOutport = this.addOutPort(JOINT_TORQUE_COMMANDED_OUTPORT_NAME);
		_forceMeasuredOutport = this.addOutPort(CART_FORCE_EXT_MEASURED_OUTPORT_NAME);
		_forceVarianceOutport = this.addOutPort(CART_FORCE_VARIANCE_OUTPORT_NAME);
		_loadParams = this.addOutPort(LOAD_PARAMS_OUTPORT_NAME);

		_areAxesMastered = this.addOutPort("areAxesMastered");
		_areAllAxesMastered = this.addOutPort("areAllAxesMastered");
		_errStateDrives = this.addOutPort("errStateDrives");
		_axisQSpeedMsr = this.addOutPort(JOINT_VELOCITY_MEASURED_OUTPORT_NAME);
		_axisTauGravMdl = this.addOutPort("axisTauGravMdl");
		_axisCtrlModeT1m = this.addOutPort("axisCtrlModeT1m");
		_feedlockState = this.addOutPort("axisFeedlockState");
		// The returned ports are not stored, so these three can only be reached through the module
		// itself, not through this class.
		this.addOutPort("axisDriveStateMsr");
		this.addOutPort("osTimeStamp");
		this.addOutPort("axisTauCurrentBasedMsr");

	}

	/**
	 * Returns the port named axisQCmdT1m.
	 */
	@SuppressWarnings("javadoc")
	public OutPort getCommandedJointOutport() {
		return _jointsPositionCommandedOutport;
	}

	@SuppressWarnings("javadoc")
	public OutPort getMeasuredJointOutport() {
		return _jointsPositionMeasuredOutport;
	}

	/**
	 * This port is axisQMsrT2m, separate from the axisQMsr port returned by
	 * getMeasuredJointOutport.
	 */
	@SuppressWarnings("javadoc")
	public OutPort getMeasuredJointT2mOutport() {
		return _jointPositionMeasuredT2mOutport;
	}

	@SuppressWarnings("javadoc")
	public OutPort getCommandedCartPositionOutport() {
		return _cartPositionCommandedOutport;
	}

	@SuppressWarnings("javadoc")
	public OutPort getMeasuredCartPositionOutport() {
		return _cartPositionMeasuredOutport;
	}

	@SuppressWarnings("javadoc")
	public OutPort getCommandedStatusOutport() {
		return _statusCommandedOutport;
	}

	@SuppressWarnings("javadoc")
	public OutPort getMeasuredStatusOutport() {
		return _statusMeasuredOutport;
	}

	@SuppressWarnings("javadoc")
	public OutPort getCommandedTurnOutport() {
		return _turnCommandedOutport;
	}

	@SuppressWarnings("javadoc")
	public OutPort getMeasuredTurnOutport() {
		return _turnMeasuredOutport;
	}

	@SuppressWarnings("javadoc")
	public OutPort getCommandedNullSpaceOutport() {
		return _cartNullSpaceCommandedOutport;
	}

	@SuppressWarnings("javadoc")
	public OutPort getMeasuredCartNullSpaceOutport() {
		return _cartNullSpaceMeasuredOutport;
	}

	/**
	 * This port is axisTauExtMsr, distinct from the axisTauMsr port returned by
	 * getMeasuredJointTorqueOutport.
	 */
	@SuppressWarnings("javadoc")
	public OutPort getExtMeasuredJointTorqueOutport() {
		return _jointTorqueExtMeasuredOutport;
	}

	@SuppressWarnings("javadoc")
	public OutPort getMeasuredJointTorqueOutport() {
		return _jointTorqueMeasuredOutport;
	}

	/**
	 * Returns the port added as extForceMsr.
	 */
	@SuppressWarnings("javadoc")
	public OutPort getMeasuredForceOutport() {
		return _forceMeasuredOutport;
	}

	@SuppressWarnings("javadoc")
	public OutPort getForceVarianceOutport() {
		return _forceVarianceOutport;
	}

	public OutPort getFeedlockState() {
		return _feedlockState;
	}

	public OutPort getAreAxesMastered() {
		return _areAxesMastered;
	}

	public OutPort getAreAllAxesMastered() {
		return _areAllAxesMastered;
	}

	public OutPort getErrStateDrives() {
		return _errStateDrives;
	}

	/**
	 * Returns the port added under JOINT_TORQUE_COMMANDED_OUTPORT_NAME, axisTauCmdT1m. The getter
	 * follows the port name, not the field name.
	 */
	public OutPort getAxisTauCmdT1m() {
		return _jointTorqueCmdOutport;
	}

	/**
	 * Returns the port added as axisCtrlModeT1m, although the getter name drops the suffix.
	 */
	public OutPort getAxisCtrlMode() {
		return _axisCtrlModeT1m;
	}

	/**
	 * Returns the outport of the robot's load parameters.
	 * @return  the LoadParams out port.
	 */
	public OutPort getLoadParamsOutport(){
		// This port was added under LOAD_PARAMS_OUTPORT_NAME, load_params.
		return _loadParams;
	}
}
