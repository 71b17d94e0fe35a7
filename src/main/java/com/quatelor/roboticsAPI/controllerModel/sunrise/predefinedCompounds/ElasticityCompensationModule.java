package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.util.CommonUtil;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDoubleArray;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.roboticsAPI.geometricModel.math.XyzAbcTransformation;

/**
 * Configures and instantiates one module for compliance in elbow, overloads (all axes).
 *
 * <p>
 * Apply {@link ElasticityCompensationModule#configure} to make it use a specific {@link Robot} and
 * {@link LoadData}.
 * </p>
 *
 * <p>
 * With the provided ({@link InPort} and {@link OutPort}) fields and methods, open and close the data
 * pipe between controller modules of the safety pipe within the robot controller. The modules are
 * connected algorithmically. In short words, the robot commands (axisQCmd) are forwarded and added
 * additional commands for playing back the elasticity of elbow and overload in the joint torque sensor
 * data in the robot axes. There is a variety of signals which can be used for diagnostics or
 * intervention into the EKO controller.
 * </p>
 *
 * @see com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort
 * @see com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort
 */
public class ElasticityCompensationModule extends Module {
  /**
   * "EKO" is the name under which the controller module is addressed.
   */
  public ElasticityCompensationModule() {
    super("EKO");
  }

  /**
   * Configures the name, the load data and the further properties for a specific robot.
   * 
   * @param device
   *          specifies the robot which should be equipped with elbow and overload compliance.
   * @param loadData
   *          the technical characteristics of the mounted tool/load.
   */
  public void configure(Robot device, LoadData loadData) {
    // All arguments are validated before the first addParameter call, so an invalid argument adds
    // no parameters at all.
    if (device == null) {
      throw new IllegalArgumentException("device is null");
    }
    if (CommonUtil.isNullOrEmpty(device.getName())) {
      throw new IllegalArgumentException("DeviceName is null or empty");
    }
    if (loadData == null) {
      throw new IllegalArgumentException("loadData is null");
    }
    addParameter("DeviceName", device.getName());
    // The inertia array is wrapped in SerializableDoubleArray so it can be sent as a parameter
    // value.
    addParameter("LoadJ", new SerializableDoubleArray(loadData.getInertia()));
    // The center of mass is sent as an XYZ plus ABC array, built through XyzAbcTransformation.
    addParameter("LoadCM_ABC",
        new SerializableDoubleArray(XyzAbcTransformation.of(loadData.getCenterOfMass()).toArray()));
    // The load parameters are added on each call. Calling configure is a separate step from
    // construction, and the ports below exist without it.
    addParameter("LoadMass", loadData.getMass());
  }

  /**
   * Field initializers run after super("EKO") and before any constructor body, so all ports are
   * registered when the object is created. The port name strings must match the names of the
   * controller module.
   */
  private final InPort _axisQCmd = addInPort("axisQCmd");
  private final InPort _loadParams = addInPort("load_params");
  private final OutPort _axisQCmdEKOAn = addOutPort("axisQCmdEKOAn");
  private final OutPort _axisQSpeedCmdEKOAn = addOutPort("axisQSpeedCmdEKOAn");
  private final OutPort _axisQCmdEKOAb = addOutPort("axisQCmdEKOAb");
  private final OutPort _axisQSpeedCmdEKOAb = addOutPort("axisQSpeedCmdEKOAb");
  private final OutPort _axisQAccCmdEKOAb = addOutPort("axisQAccCmdEKOAb");
  /**
   * According to the getter's documentation, this port carries axisQCmd minus axisQCmdEKOAn.
   */
  private final OutPort _axisQCmdEKODelta = addOutPort("axisQCmdEKODelta");
  private final OutPort _axisTorqueCmd = addOutPort("axisTorqueCmd");
  private final OutPort _stiffness = addOutPort("stiffness");

  /**
   * Returns the input EKO module commands port of the axis positions (Hardware Interface - axisQCmd).
   * 
   * @return the input EKO module commands of the axis positions
   */
  public InPort getAxisQCmd() {
    return _axisQCmd;
  }

  /**
   * Returns the input EKO module load declarations for the mounted load (tool)
   */
  public InPort getLoadParams() {
    return _loadParams;
  }

  /**
   * Returns the EKO module output commands of the axis positions for a rigid body in operator space (if
   * not in gravity compensation mode)
   * 
   * @return output EKO module commands of axis positions
   */
  public OutPort getAxisQCmdEKOAn() {
    return _axisQCmdEKOAn;
  }

  /**
   * Returns the EKO module output commands port of the axis velocities (axisQSpeedCmdEKOAn).
   * 
   * @return output EKO module commands of the axis velocities
   */
  public OutPort getAxisQSpeedCmdEKOAn() {
    return _axisQSpeedCmdEKOAn;
  }

  /**
   * Returns the output EKO module axis commands of the axis positions for an elastic body in joint
   * space.
   * 
   * @return output EKO module commands of axis values
   */
  public OutPort getAxisQCmdEKOAb() {
    return _axisQCmdEKOAb;
  }

  /**
   * Returns the output EKO module commands of the axis velocities for a rigid body (if not in gravity
   * compensation mode)
   * 
   * @return output EKO module commands of the axis velocities
   */
  public OutPort getAxisQSpeedCmdEKOAb() {
    return _axisQSpeedCmdEKOAb;
  }

  /**
   * Returns the EKO module output commands of the axis accelerations for an elastic body in operator
   * space (if not in gravity compensation mode)
   * 
   * @return output EKO module commands of axis accelerations
   */
  public OutPort getAxisQAccCmdEKOAb() {
    return _axisQAccCmdEKOAb;
  }

  /**
   * Returns the output EKO module commands of the axis deltas
   * 
   * @return output EKO module commands : (axisQCmd - axisQCmdEKOAn)
   */
  public OutPort getAxisQCmdEKODelta() {
    return _axisQCmdEKODelta;
  }

  /**
   * Returns the output torque command of the compliance compensation
   * 
   * @return output EKO module commands of axis torques applied for compensation
   */
  public OutPort getAxisTorqueCmd() {
    return _axisTorqueCmd;
  }

  /***
   * Returns the Cartesian stiffness used in elbow compensation for the operator space (if not in
   * gravity compensation mode)
   * 
   * @return output EKO module stiffness in respect to worldFrame as 4x4 homogeneous transformation
   */
  public OutPort getStiffness() {
    return _stiffness;
  }
}
