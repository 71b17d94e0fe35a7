/*
 * Serves robot-controller requests by turning each request object into an SSR message, sending it
 * through the injected executor and writing the parsed reply back onto the request.
 * onPerformRequest is the single entry point: it matches the request's exact class and hands it to
 * one private handler, which builds the SSR, usually with SSRFactory, and reads the response
 * Message by position or by parameter name. Kinematic frames move in both directions as 12 doubles
 * holding a row-major 3x4 matrix: rotation rows at 0-2, 4-6 and 8-10, translation at 3, 7 and 11.
 * Temperature reads send every SSR asynchronously before reading any response, while the other
 * handlers send one synchronous SSR at a time.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.util.CommonUtil;
import com.quatelor.roboticsAPI.RoboticsAPIDefaults;
import com.quatelor.roboticsAPI.controllerModel.ControllerBootInfo;
import com.quatelor.roboticsAPI.controllerModel.ControllerBootState;
import com.quatelor.roboticsAPI.controllerModel.RequestService;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.CompoundInfo;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDouble;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDoubleArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.requests.SunriseCurrentForceRequest;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.deviceModel.JointEnum;
import com.quatelor.device.JointLimits;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.LBRE1Redundancy;
import com.quatelor.roboticsAPI.deviceModel.OperationMode;
import com.quatelor.roboticsAPI.deviceModel.PoseInformation;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.deviceModel.StatusTurnRedundancy;
import com.quatelor.roboticsAPI.executionModel.ICommandContainer;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Matrix;
import com.quatelor.roboticsAPI.geometricModel.math.MatrixTransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;
import com.quatelor.roboticsAPI.geometricModel.redundancy.IRedundancyCollection;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.BitSetConverter;
import com.quatelor.roboticsAPI.ioModel.IODetail;
import com.quatelor.roboticsAPI.ioModel.IODirection;
import com.quatelor.roboticsAPI.ioModel.IOTypes;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseIoType;
import com.quatelor.roboticsAPI.requestModel.GetAlphaAngleRequest;
import com.quatelor.roboticsAPI.requestModel.GetAlphaInverseKinematicsFromReferenceRequest;
import com.quatelor.roboticsAPI.requestModel.GetBaseFlangeTransformationRequest;
import com.quatelor.roboticsAPI.requestModel.GetBooleanDeviceObserverRequest;
import com.quatelor.roboticsAPI.requestModel.GetCurrentConfigurationRequest;
import com.quatelor.roboticsAPI.requestModel.GetDeviceListRequest;
import com.quatelor.roboticsAPI.requestModel.GetForwardKinematicValidRequest;
import com.quatelor.roboticsAPI.requestModel.GetIODetailsRequest;
import com.quatelor.roboticsAPI.requestModel.GetIOGroupsRequest;
import com.quatelor.roboticsAPI.requestModel.GetInverseKinematicsFromFrameAndRedundancyRequest;
import com.quatelor.roboticsAPI.requestModel.GetInverseKinematicsFromReferenceRequest;
import com.quatelor.roboticsAPI.requestModel.GetJointLimitRequest;
import com.quatelor.roboticsAPI.requestModel.GetModuleListRequest;
import com.quatelor.roboticsAPI.requestModel.GetSafetySignalsRequest;
import com.quatelor.roboticsAPI.requestModel.GetTorqueStateRequest;
import com.quatelor.roboticsAPI.requestModel.IRequest;
import com.quatelor.roboticsAPI.requestModel.ReadIORequest;
import com.quatelor.roboticsAPI.requestModel.WriteIORequest;
import com.quatelor.roboticsAPI.sensorModel.ForceSensorData;
import com.quatelor.roboticsAPI.sensorModel.GetForceSensorDataRequest;
import com.quatelor.roboticsAPI.sensorModel.GetSensorDataRequest;
import com.quatelor.roboticsAPI.sensorModel.LbrTemperatureSensorData;
import com.quatelor.roboticsAPI.sensorModel.Sensor;
import com.quatelor.roboticsAPI.sensorModel.SensorForExternalTorque;
import com.quatelor.roboticsAPI.sensorModel.SensorForLbrTemperatures;
import com.quatelor.roboticsAPI.sensorModel.SensorForMeasuredTorque;
import com.quatelor.roboticsAPI.sensorModel.TorqueSensorData;

import java.util.BitSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements onPerformRequest from RequestService and the SSR send methods of
 * ISunriseRequestService; the send methods forward to the executor unchanged.
 */
public class SunriseRequestService extends RequestService implements ISunriseRequestService {
  private static final Logger LOG = LoggerFactory.getLogger(SunriseRequestService.class);
  /**
   * Carries the SSRs sent by this service's send methods and is also handed to the external-torque
   * calculator; the constructor guarantees it is non-null.
   */
  private final ISSRExecutor _ssrExecutor;
  /**
   * Device function name that getTorqueSensorState calls; the reply is read through the parameter
   * name on the next line.
   */
  private static final String FCTNAME_GET_TORQUE_SENSOR_STATE = "GetStateGMS";
  private static final String PARAMETER_NAME_TORQUE_SENSOR_STATE = "JointTorqueState";
  /**
   * First parameter of every kinematics remote procedure call here; the third parameter then
   * selects the mode, such as FORWARD or INVERSE_FROM_REFERENCE.
   */
  public static final String PARAM_GET_INVERSEKINEMATICS = "GetInverseKinematics";

  /**
   * Package-private, so instances come from code in this package; a null executor is rejected at
   * once, so later sends need no null check.
   */
  SunriseRequestService(ISSRExecutor ssrExecutor) {
    if (ssrExecutor == null) {
      throw new IllegalArgumentException("ssrExecutor is null");
    }
    _ssrExecutor = ssrExecutor;
  }

  /**
   * The device list is built from this service, and the request receives both the list and the
   * devices that the list marks as invalid.
   */
  private void getDeviceList(GetDeviceListRequest req) {
    final SunriseDeviceList list = new SunriseDeviceList(this);
    req.setResult(list, list.getInvalidDevices());
  }

  /**
   * The module type from the request selects the SSR, and CompoundInfo parses the whole response.
   */
  private void getModuleList(GetModuleListRequest req) {
    final SSR ssr = SSRFactory.createSystemModuleListSSR(req.getType());
    final Message response = sendSynchronousSSR(ssr);
    req.setResult(CompoundInfo.createFromMessage(response));
  }

  /**
   * Forward kinematics: the robot name, the mode FORWARD and the joint array go to the controller,
   * and the reply's named parameters frame, status, turn and e1 become a Frame that carries
   * LBRE1Redundancy for this robot.
   */
  private Frame getForwardKinematicValue(Robot robot, JointPosition joints) {
    SSR forwardSSR = new SSR();
    forwardSSR.setRequestType("RemoteProcedureCall");
    forwardSSR.addParam(PARAM_GET_INVERSEKINEMATICS);
    forwardSSR.addParam(robot.getName());
    forwardSSR.addParam("FORWARD");
    forwardSSR.addParam(joints.getInternalArray());
    Message msg = sendSynchronousSSR(forwardSSR);

    int paramCount = msg.getParamCount();
    int expectedParams = 4;
    // A reply with fewer than four parameters fails here, before any named lookup is attempted.
    if (paramCount < expectedParams) {
      throw new IllegalStateException("Not all required parameter received. Expected: " + expectedParams
          + " received" + paramCount);
    }
    double[] frame = msg.getParamDoubleArray("frame");
    int status = msg.getParamInt("status");
    int turn = msg.getParamInt("turn");
    double e1 = msg.getParamDouble("e1");

    // Only a 3x4 matrix is accepted; a missing or differently sized array fails instead of being
    // indexed.
    if (frame == null || frame.length != 12) {
      throw new IllegalStateException("Pose array is not of expected size 12");
    }

    // With frame = {r00,r01,r02,tx, r10,r11,r12,ty, r20,r21,r22,tz}, the translation is read from
    // slots 3, 7 and 11 and the rotation from the other nine slots, row by row.
    Vector translation = Vector.of(frame[3], frame[7], frame[11]);
    Matrix matrix = Matrix.ofRowFirst(frame[0], frame[1], frame[2], frame[4],
        frame[5], frame[6], frame[8], frame[9], frame[10]);

    Frame retFrame = new Frame(Transformation.of(translation, matrix));
    // The redundancy is stored for this robot only; other devices see no redundancy on the
    // returned frame.
    LBRE1Redundancy red = new LBRE1Redundancy(e1, status, turn);
    retFrame.setRedundancyInformation(robot, red);

    return retFrame;
  }

  /**
   * Inverse kinematics from a frame's world transformation plus its stored redundancy; the frame
   * is flattened into the 12-slot layout and sent with status, turn and e1 as positional
   * parameters.
   */
  private JointPosition getInverseKinematicFromFrameAndReference(Robot robot, AbstractFrame frame) {
    IRedundancyCollection redundancy = frame.getRedundancyInformationForDevice(robot);
    // The frame has to carry redundancy for this particular robot; redundancy stored for another
    // device does not count.
    if (redundancy == null) {
      throw new IllegalArgumentException("Redundancy information is null.");
    }
    // Status and turn are both required; e1 is the only optional value.
    if (!(redundancy.getAllParameters().contains(StatusTurnRedundancy.StatusParameter.class) && redundancy
        .getAllParameters().contains(StatusTurnRedundancy.TurnParameter.class))) {
      throw new IllegalArgumentException("Redundancy information is incomplete.");
    }
    Transformation transformation = frame.transformationFromWorld();
    Matrix matrix = transformation.getRotationMatrix();
    Vector vector = transformation.getTranslation();
    // Each of the three rows is written as three rotation entries followed by one translation
    // component, which matches the layout the forward call parses.
    double[] frameArray = new double[12];
    frameArray[0] = matrix.getElement00();
    frameArray[1] = matrix.getElement01();
    frameArray[2] = matrix.getElement02();
    frameArray[3] = vector.getX();
    frameArray[4] = matrix.getElement10();
    frameArray[5] = matrix.getElement11();
    frameArray[6] = matrix.getElement12();
    frameArray[7] = vector.getY();
    frameArray[8] = matrix.getElement20();
    frameArray[9] = matrix.getElement21();
    frameArray[10] = matrix.getElement22();
    frameArray[11] = vector.getZ();

    int status = redundancy.getAllParameters().requiredValue(StatusTurnRedundancy.StatusParameter.class);
    int turn = redundancy.getAllParameters().requiredValue(StatusTurnRedundancy.TurnParameter.class);

    // A frame that carries only status and turn sends e1 = 0.
    double e1 = redundancy.getAllParameters().optionalValue(LBRE1Redundancy.E1Parameter.class, 0.);

    SSR ssrInvKin = new SSR();
    ssrInvKin.setRequestType("RemoteProcedureCall");
    ssrInvKin.addParam(PARAM_GET_INVERSEKINEMATICS);
    ssrInvKin.addParam(robot.getName());
    ssrInvKin.addParam("INVERSE_FROM_FRAME_AND_REDUNDANCY");
    ssrInvKin.addParam(frameArray);
    // The order status, turn, e1 after the frame array is positional; the parameters carry no
    // names.
    ssrInvKin.addParam(status);
    ssrInvKin.addParam(turn);
    ssrInvKin.addParam(e1);
    Message msg = sendSynchronousSSR(ssrInvKin);

    // The joint angles are taken from the first response parameter by position.
    return new JointPosition(msg.getParamDoubleArray(0));
  }

  /**
   * Inverse kinematics near a reference joint position: the supplied joints are used, or the
   * robot's current position when none are given, and the frame and joints are sent as the named
   * parameters frame and jointAngles.
   */
  private JointPosition getInverseKinematicFromReference(Robot robot,
      ITransformation trafo, JointPosition correspondingJoints) {
    JointPosition currentPos = correspondingJoints;
    if (currentPos == null) {
      currentPos = robot.getCurrentJointPosition();
    }
    SSR ssrInvKin = new SSR();
    ssrInvKin.setRequestType("RemoteProcedureCall");
    ssrInvKin.addParam(PARAM_GET_INVERSEKINEMATICS);
    ssrInvKin.addParam(robot.getName());
    ssrInvKin.addParam("INVERSE_FROM_REFERENCE");

    double[] frameArray = new double[12];

    Vector vector = trafo.getTranslation();
    Matrix matrix = trafo.getRotation().getMatrix();

    // idx skips the translation slots. Row 0 fills 0,1,2 and leaves idx at 3; row 1 skips to 4 and
    // fills 4,5,6; row 2 skips to 8 and fills 8,9,10, which gives the same layout as the other
    // kinematic calls.
    int idx = 0;
    for (int row = 0; row < 3; row++) {
      for (int col = 0; col < 3; col++) {
        if (idx == 3 || idx == 7 || idx == 11) {
          idx++;
        }
        frameArray[idx] = matrix.get(row, col);
        idx++;
      }
    }
    // The translation fills the three slots that the loop left empty.
    frameArray[3] = vector.getX();
    frameArray[7] = vector.getY();
    frameArray[11] = vector.getZ();

    SerializableDoubleArray frame = new SerializableDoubleArray(frameArray);
    frame.setParameterName("frame");
    ssrInvKin.addParam(frame);

    SerializableDoubleArray jointPos = new SerializableDoubleArray(currentPos.getInternalArray());
    jointPos.setParameterName("jointAngles");
    ssrInvKin.addParam(jointPos);

    Message msg = sendSynchronousSSR(ssrInvKin);

    return new JointPosition(msg.getParamDoubleArray(0));
  }

  /**
   * Both limits come from one machine-data request and are read by name; JointLimits receives the
   * maximum before the minimum.
   */
  private JointLimits getJointLimits(Device robot) {
    SSR ssr = SSRFactory.createMachineDataRequest(robot.getName(),
        "minJointLimit", "maxJointLimit");
    Message msg = sendSynchronousSSR(ssr);

    JointPosition maxJointLimit = new JointPosition(msg.getParamDoubleArray("maxJointLimit"));

    JointPosition minJointLimit = new JointPosition(msg.getParamDoubleArray("minJointLimit"));

    return new JointLimits(maxJointLimit, minJointLimit);
  }

  /**
   * Sends through the device's own controller, cast to SunriseController, rather than through this
   * service's executor; a device on another controller type fails the cast with
   * ClassCastException.
   */
  private double getAlphaAngle(Device device, JointPosition jntPos) {
    SSR forwardSSR = new SSR();
    forwardSSR.setRequestType("RemoteProcedureCall");
    forwardSSR.addParam(PARAM_GET_INVERSEKINEMATICS);
    forwardSSR.addParam(device.getName());
    forwardSSR.addParam("FORWARD_ALPHA");

    SerializableDoubleArray jointPos = new SerializableDoubleArray(jntPos.getInternalArray());
    jointPos.setParameterName("jointAngles");
    forwardSSR.addParam(jointPos);

    Message msg = ((SunriseController) device.getController()).sendSynchronousSSR(forwardSSR);
    // A reply with no parameters raises an error; otherwise the value is read by the name
    // alphaAngle.
    if (msg.getParamCount() == 0) {
      throw new IllegalStateException("Error, no alpha angle received from sunrise core.");
    }
    return msg.getParamDouble("alphaAngle");
  }

  /**
   * Inverse kinematics for a fixed alpha angle: the frame, the reference joints under the name
   * qClosest and the angle go out as named parameters, and the joint angles come back under the
   * name jointAngles.
   */
  private JointPosition getAlphaInverseKinematicFromReference(Robot robot,
      AbstractFrame frame, JointPosition correspondingJoints, double alphaAngle) {
    JointPosition currentJointPos = correspondingJoints;
    // Both values come from separate transformationFromWorld calls on the same frame.
    Matrix matrix = frame.transformationFromWorld().getRotationMatrix();
    Vector vector = frame.transformationFromWorld().getTranslation();

    // As in the other reference-based call, the robot's current joints stand in when no reference
    // joints are given.
    if (currentJointPos == null) {
      currentJointPos = robot.getCurrentJointPosition();
    }

    double[] frameArray = new double[12];

    // row*4+col places the rotation and row*4+3 the translation; for example row 1, col 2 lands in
    // slot 6, and the translation lands in slots 3, 7 and 11.
    for (int row = 0; row < 3; row++) {
      for (int col = 0; col < 3; col++) {
        frameArray[row * 4 + col] = matrix.get(row, col);
      }
      frameArray[row * 4 + 3] = vector.get(row);
    }

    SerializableDoubleArray frameSDA = new SerializableDoubleArray(frameArray);
    frameSDA.setParameterName("frame");

    SerializableDoubleArray qclosestSDA = new SerializableDoubleArray(currentJointPos
        .getInternalArray());
    qclosestSDA.setParameterName("qClosest");

    SerializableDouble alphaSD = new SerializableDouble(alphaAngle);
    alphaSD.setParameterName("alphaAngle");

    SSR ssrInvKin = new SSR();
    ssrInvKin.setRequestType("RemoteProcedureCall");
    ssrInvKin.addParam(PARAM_GET_INVERSEKINEMATICS);
    ssrInvKin.addParam(robot.getName());
    ssrInvKin.addParam("INVERSE_FROM_REFERENCE_ALPHA");
    ssrInvKin.addParam(frameSDA);
    ssrInvKin.addParam(qclosestSDA);
    ssrInvKin.addParam(alphaSD);

    Message msg = sendSynchronousSSR(ssrInvKin);

    // A missing parameter yields no SerializableDoubleArray, so it ends in the same exception as a
    // reply of the wrong type.
    ISerializableType type = msg.getParam("jointAngles");
    if (type instanceof SerializableDoubleArray) {
      return new JointPosition(((SerializableDoubleArray) type).getValue());
    } else {
      throw new IllegalStateException("Could not find joint angle array in message from sunrise core!");
    }
  }

  /**
   * Returns the transformation of the device root.
   * 
   * @param deviceName
   *          the name of the requested device
   */
  public Transformation getDeviceRoot(String deviceName) {
    // The deviceRoot machine-data value is read as six doubles and passed to Transformation.ofRad
    // in order; a shorter array throws ArrayIndexOutOfBoundsException.
    SSR ssr = SSRFactory.createMachineDataRequest(deviceName, "deviceRoot");

    Message msg = sendSynchronousSSR(ssr);
    double[] rootFrameRPY = msg.getParamDoubleArray("deviceRoot");
    return Transformation.ofRad(rootFrameRPY[0], rootFrameRPY[1],
        rootFrameRPY[2], rootFrameRPY[3], rootFrameRPY[4], rootFrameRPY[5]);

  }

  /**
   * The first response parameter is read as a 12-slot frame, with translation from slots 3, 7 and
   * 11.
   */
  private Transformation getCurrentBaseFlangeTransformation(Robot robot) {
    SSR ssr = SSRFactory.createGetCurrentBaseFlangeTransformationSSR(robot.getName());
    Message response = sendSynchronousSSR(ssr);

    double[] values = response.getParamDoubleArray(0);

    Vector trans = Vector.of(values[3], values[7], values[11]);
    Matrix rotMat = Matrix.ofRowFirst(values[0], values[1], values[2],
        values[4], values[5], values[6], values[8], values[9], values[10]);
    return Transformation.of(trans, rotMat);
  }

  private PoseInformation getCurrentConfiguration(Robot robot, boolean includeCartesianValues) {
    // A robot with more than six joints also sends and reads a null-space angle, which turns its
    // redundancy into LBRE1Redundancy instead of StatusTurnRedundancy.
    boolean hasNullspace = robot.getJointCount() > 6;
    SSR ssr;

    if (includeCartesianValues) {
      // The response positions follow this list: 0 and 1 are the measured and commanded joints,
      // 2-4 the measured pose, status and turn, and 5-7 their commanded counterparts.
      ssr = SSRFactory.createDFEDataRequest(robot.getName(), "",
          "axisQMsr", "axisQCmdT1m", "cartPoseFrmMsr", "cartStatusMsr", "cartTurnMsr", "cartPoseFrmCmdT1m",
          "cartStatusCmdT1m", "cartTurnCmdT1m");
      // These are appended after the eight names, so they arrive at positions 8 and 9; for a
      // 7-joint robot, index 8 holds the measured angle.
      if (hasNullspace) {
        ssr.addParam("cartNullSpaceMsr");
        ssr.addParam("cartNullSpaceCmdT1m");
      }
    } else {
      // Without Cartesian values only the two joint arrays are requested, and the transformations
      // and redundancies stay null in the result.
      ssr = SSRFactory.createDFEDataRequest(robot.getName(), "",
          "axisQMsr", "axisQCmdT1m");
    }
    Message response = sendSynchronousSSR(ssr);
    JointPosition curJointPosition = new JointPosition(response.getParamDoubleArray(0));
    JointPosition cmdJointPosition = new JointPosition(response.getParamDoubleArray(1));
    ITransformation curTransformation = null;
    ITransformation cmdTransformation = null;
    IRedundancyCollection cmdRedundancy = null;
    IRedundancyCollection curRedundancy = null;

    if (includeCartesianValues) {
      curTransformation = MatrixTransformation.ofRowFirst(response.getParamDoubleArray(2));
      // Status and turn arrive as int arrays, and only element 0 of each is used.
      int curStatus = response.getParamIntArray(3)[0];
      int curTurn = response.getParamIntArray(4)[0];
      if (hasNullspace) {
        double curRedundancyAngle = response.getParamDoubleArray(8)[0];
        curRedundancy = new LBRE1Redundancy(curRedundancyAngle, curStatus, curTurn);
      } else {
        curRedundancy = new StatusTurnRedundancy(curStatus, curTurn);
      }

      cmdTransformation = MatrixTransformation.ofRowFirst(response.getParamDoubleArray(5));
      int cmdStatus = response.getParamIntArray(6)[0];
      int cmdTurn = response.getParamIntArray(7)[0];
      if (hasNullspace) {
        double cmdRedundancyAngle = response.getParamDoubleArray(9)[0];
        cmdRedundancy = new LBRE1Redundancy(cmdRedundancyAngle, cmdStatus, cmdTurn);
      } else {
        cmdRedundancy = new StatusTurnRedundancy(cmdStatus, cmdTurn);
      }
    }

    return new PoseInformation(
        curTransformation, curRedundancy, curJointPosition,
        cmdTransformation, cmdRedundancy, cmdJointPosition);

  }

  /**
   * Handles three sensor kinds, picked with instanceof; the unchecked casts rely on each sensor
   * kind matching the result type of its request, and any other sensor raises
   * IllegalStateException.
   */
  @SuppressWarnings("unchecked")
  private void getSensorData(GetSensorDataRequest<?> request) {
    Sensor<?> sensor = request.getDevice();
    if (sensor instanceof SensorForMeasuredTorque) {
      GetSensorDataRequest<TorqueSensorData> req = (GetSensorDataRequest<TorqueSensorData>) request;
      SSR ssr = SSRFactory
          .createGetMeasuredTorqueSSR(((SensorForMeasuredTorque) sensor).getLBR().getName());
      Message response = null;
      // When the send fails with IllegalStateException, the request receives a null result before
      // the exception is passed on to the caller.
      try {
        response = sendSynchronousSSR(ssr);
      } catch (IllegalStateException e) {
        req.setResult(null);
        throw e;
      }
      double[] responseArray = response.getParamDoubleArray(0);
      // the measured torques are reported with inverted sign
      double[] corrected = new double[responseArray.length];
      // For example, a reply of {1.5, -2.0} is stored as {-1.5, 2.0}.
      for (int i = 0; i < corrected.length; i++) {
        corrected[i] = -responseArray[i];
      }
      TorqueSensorData sd = new TorqueSensorData(corrected);
      req.setResult(sd);
    }
    else if (sensor instanceof SensorForExternalTorque) {
      GetSensorDataRequest<TorqueSensorData> req = (GetSensorDataRequest<TorqueSensorData>) request;
      Robot robot = ((SensorForExternalTorque) sensor).getLBR();

      // A fresh calculator is created per call; only the robot's flange load is passed, and the
      // first entry of the result supplies the external torques.
      ExternalForceTorqueCalculator calculator =
          new ExternalForceTorqueCalculator(_ssrExecutor, robot.getName());

      ExternalForceTorqueCalculator.ExternalForceTorqueCalculationResult result =
          calculator.calculate(null, null, null,
              robot.calculateLoadOnFlange());

      ExternalForceTorqueCalculator.ExternalForceTorqueValues externalForceTorque =
          (ExternalForceTorqueCalculator.ExternalForceTorqueValues) result
              .getExternalForceTorque().get(0);

      TorqueSensorData sd = new TorqueSensorData(externalForceTorque
          .getExternalTorque());
      req.setResult(sd);
    }
    else if (sensor instanceof SensorForLbrTemperatures) {
      final GetSensorDataRequest<LbrTemperatureSensorData> req =
          (GetSensorDataRequest<LbrTemperatureSensorData>) request;

      final int nJoint =
          ((SensorForLbrTemperatures) sensor).getLBR().getJointCount();
      // The power-module count is fixed at four, regardless of the robot.
      final int nPds = 4;

      // Both batches go out before any response is read, so the power-module and joint requests
      // are outstanding together before the first read.
      final SSR[][] ssrArrayPds = sendSsrPdsSensorData(nPds);
      final SSR[][] ssrArrayJoint = sendSsrJointSensorData(nJoint);
      final int[][] pdsTemperatures =
          waitForPdsSensorData(ssrArrayPds, nPds);
      final int[][] jointTemperatures =
          waitForJointSensorData(ssrArrayJoint, nJoint);

      final LbrTemperatureSensorData sensorData =
          new LbrTemperatureSensorData(pdsTemperatures, jointTemperatures);
      req.setResult(sensorData);
    }
    else {
      throw new IllegalStateException("unsupported sensor: " + sensor);
    }

  }

  /**
   * Builds and sends one SSR per sensor type and power module, stored as [sensor ordinal][module
   * index]; module addresses are iPds+1, so four modules are addressed as 1 to 4.
   */
  private SSR[][] sendSsrPdsSensorData(int nPds) {
    final LbrTemperatureBusData.PdsTemperatureSensor[] pdsSensors =
        LbrTemperatureBusData.PdsTemperatureSensor.values();
    final SSR[][] ssrArray =
        new SSR[pdsSensors.length][nPds];

    for (int iPds = 0; iPds < nPds; iPds++) {
      for (LbrTemperatureBusData.PdsTemperatureSensor pdsSensor : pdsSensors) {

        ssrArray[pdsSensor.ordinal()][iPds] = SSRFactory.createSSR("GetHardwareInfo",
            1, "ECAT-CTRLBUS", iPds + 1, pdsSensor.getChannelIdx(),
            pdsSensor.getSubIndex(), pdsSensor.getDataType(), pdsSensor.getBitLength());
        // The SSR is kept in the array so that waitForPdsSensorData can read the response from the
        // same object.
        sendAsynchronousSSR(ssrArray[pdsSensor.ordinal()][iPds]);
      }
    }

    return ssrArray;
  }

  /**
   * Joints are taken from JointEnum in ordinal order, and only the first nJoint of them are used,
   * so a 7-joint robot queries the first seven constants; each sensor type supplies the module id
   * and channel for each joint.
   */
  private SSR[][] sendSsrJointSensorData(int nJoint) {

    final LbrTemperatureBusData.JointTemperatureSensor[] jointSensors =
        LbrTemperatureBusData.JointTemperatureSensor.values();
    final SSR[][] ssrArray =
        new SSR[jointSensors.length][nJoint];

    for (JointEnum joint : JointEnum.values()) {
      if (joint.ordinal() < nJoint) {
        for (LbrTemperatureBusData.JointTemperatureSensor jointSensor : jointSensors) {

          ssrArray[jointSensor.ordinal()][joint.ordinal()] = SSRFactory.createSSR("GetHardwareInfo",
              1, "ECAT-CTRLBUS", jointSensor.getPdsId(joint),
              jointSensor.getChannelIdx(joint), jointSensor.getSubIndex(),
              jointSensor.getDataType(), jointSensor.getBitLength());
          sendAsynchronousSSR(ssrArray[jointSensor.ordinal()][joint.ordinal()]);
        }
      }
    }

    return ssrArray;
  }

  /**
   * Reads the Value string from every stored SSR, parses it as an integer Kelvin value and
   * converts it; a value that is not an integer throws NumberFormatException.
   */
  private int[][] waitForPdsSensorData(SSR[][] ssrArrayPds, int nPds) {

    final LbrTemperatureBusData.PdsTemperatureSensor[] pdsSensors =
        LbrTemperatureBusData.PdsTemperatureSensor.values();
    final int[][] pdsTemperatures =
        new int[pdsSensors.length][nPds];

    for (int iPds = 0; iPds < nPds; iPds++) {
      for (LbrTemperatureBusData.PdsTemperatureSensor pdsSensor : pdsSensors) {

        final Message response =
            ssrArrayPds[pdsSensor.ordinal()][iPds].getResponseMessage();
        pdsTemperatures[pdsSensor.ordinal()][iPds] =
            kelvin2celsius(Integer.parseInt(response.getParamString("Value")));
      }
    }
    return pdsTemperatures;
  }

  /**
   * Mirrors sendSsrJointSensorData, using the same filter and indices, so every slot read here has
   * a matching SSR.
   */
  private int[][] waitForJointSensorData(SSR[][] ssrArrayJoint, int nJoint) {

    final LbrTemperatureBusData.JointTemperatureSensor[] jointSensors =
        LbrTemperatureBusData.JointTemperatureSensor.values();
    final int[][] jointTemperatures =
        new int[jointSensors.length][nJoint];

    for (JointEnum joint : JointEnum.values()) {
      if (joint.ordinal() < nJoint) {
        for (LbrTemperatureBusData.JointTemperatureSensor jointSensor : jointSensors) {

          final Message response =
              ssrArrayJoint[jointSensor.ordinal()][joint.ordinal()].getResponseMessage();
          jointTemperatures[jointSensor.ordinal()][joint.ordinal()] =
              kelvin2celsius(Integer.parseInt(response.getParamString("Value")));
        }
      }
    }
    return jointTemperatures;
  }

  /**
   * Converts temperature from Kelvin to Celsius.
   * 
   * @param degreesKelvin
   *          temperature value in Kelvin.
   * @return temperature value in Celsius.
   */
  private int kelvin2celsius(int degreesKelvin) {
    // Whole-degree offset in integer arithmetic: 300 K gives 27, and 273 K gives 0.
    return degreesKelvin - 273;
  }

  /**
   * The current force is computed for the request's device, measure frame and orientation frame by
   * SunriseCurrentForceRequest, and the result is stored on the request.
   */
  private void getForceSensorData(GetForceSensorDataRequest req) {
    ForceSensorData data = SunriseCurrentForceRequest.getCurrentForce(
        req.getDevice(), req.getMeasureFrame(), req.getOrientationFrame());
    req.setResult(data);
  }

  private void writeIOValue(String ioGroupName, String ioName, IOTypes ioType,
      int bitSize, Number value) {
    SSR ssr;
    // The type chooses the SSR: analog sends a double; signed and unsigned integers both send a
    // long with the given bit size; boolean converts the number first. Any other type fails before
    // anything is sent.
    switch (ioType) {
    case ANALOG:
      ssr = SSRFactory.createGenericWriteAnalogIOSSR(ioGroupName, ioName,
          value.doubleValue());
      break;
    case INTEGER:
      ssr = SSRFactory.createGenericWriteDigitalIOSSR(ioGroupName, ioName,
          bitSize, value.longValue());
      break;
    case UNSIGNED_INTEGER:
      ssr = SSRFactory.createGenericWriteDigitalIOSSR(ioGroupName, ioName,
          bitSize, value.longValue());
      break;
    case BOOLEAN:
      ssr = SSRFactory.createGenericWriteDigitalIOSSR(ioGroupName, ioName,
          CommonUtil.numberToBoolean(value));
      break;
    default:
      throw new IllegalStateException("IOTypes " + ioType
          + " is not supported...");
    }
    // The reply is not inspected; a failure can only surface as an exception from the send.
    sendSynchronousSSR(ssr);
  }

  /**
   * The direction comes from isOutput, and only INTEGER is decoded as signed; the value is the
   * first response parameter.
   */
  private Number readIOValueAndSetRequestResult(String ioGroupName,
      String ioName, IOTypes ioType, boolean isOutput, int bitSize) {
    SSR ssr = SSRFactory.createGenericReadIOSSR(ioGroupName, ioName,
        ioType.getSunriseType(), isOutput ? IODirection.OUTPUT : IODirection.INPUT);
    Message response = sendSynchronousSSR(ssr);
    return getIOValue(ioType.getSunriseType(),
        ioType == IOTypes.INTEGER, bitSize, response.getParam(0));
  }

  /**
   * Analog values arrive as a Double. The other values arrive as bytes, which are turned into a
   * BitSet and then decoded as a number of bitSize bits for BITARRAY or as bit 0 for BINARYDIGIT,
   * with true giving booleanToInt of true.
   */
  private Number getIOValue(SunriseIoType ioType, boolean signed, int bitSize,
      ISerializableType ssrIOValueParam) {

    if (ioType == SunriseIoType.ANALOG) {
      return (Double) ssrIOValueParam.getValue();
    } else {
      BitSet set = BitSetConverter.fromByteArray((byte[]) ssrIOValueParam
          .getValue());
      switch (ioType) {
      case BITARRAY:
        return BitSetConverter.toIntNumber(set, signed, bitSize);
      case BINARYDIGIT:
        return CommonUtil.booleanToInt(set.get(0));
      }
    }

    // Reached by any digital type other than the two handled in the switch.
    throw new IllegalStateException("IOType " + ioType + " is not supported");
  }

  private void getIOGroupsAndSetRequestResult(GetIOGroupsRequest req) {
    // The groups are read off the short IO details: the count, then name, direction, valid flag
    // and value of each IO.
    SSR ssr = SSRFactory.createGetIODetailsSSR(false);
    Message response = sendSynchronousSSR(ssr);
    final Set<String> groups = new LinkedHashSet<String>();
    // Each IO takes four parameters after the count, so the names sit at 1, 5, 9 and so on; the
    // set removes repeated groups and keeps the order in which they first appear.
    for (int i = 0; i < response.getParamInt(0); i++) {
      groups.add(getIOName(response, 1 + 4 * i)[0]);
    }
    groups.forEach(req::addIOGroup);
    req.setHasResult();
  }

  private void getIODetailsAndSetRequestResult(GetIODetailsRequest req) {
    // While the controller is shutting down the method returns early, and setHasResult is never
    // called.
    final ControllerBootInfo state = getController().getSystemState();
    if (state.getState() == ControllerBootState.Shutdown) {
      return;
    }

    SSR ssr;
    // The command type picks the SSR scope: all IOs, one group, one bus instance or a single IO.
    switch (req.getGetIOCommandType()) {
    case All: {
      ssr = SSRFactory.createGetIODetailsSSR(req.isGetFullDetails());
    }
      break;
    case Group:
      ssr = SSRFactory.createGetIODetailsSSR(req.getIOGroupName(),
          req.isGetFullDetails());
      break;
    case Bus:
      ssr = SSRFactory.createGetIODetailsSSR(req.getBusDriverName(),
          req.getBusInstanceName(), req.isGetFullDetails());
      break;
    case Single:
      ssr = SSRFactory.createGetIODetailsSSR(req.getIOGroupName(),
          req.getIOName(), req.isOutput(), req.isGetFullDetails());
      break;
    default:
      throw new IllegalStateException("IO CommandType "
          + req.getGetIOCommandType() + " is not supported!");
    }

    Message response = sendSynchronousSSR(ssr);
    // The response is read strictly by position, so every field read below moves index on. A
    // full-detail entry takes nine parameters, or eleven for analog IOs.
    int index = 0;
    final int ioCount = response.getParamInt(index++);
    if (req.isGetFullDetails()) {
      for (int i = 0; i < ioCount; i++) {
        IODetail detail = new IODetail();
        String[] subNames = getIOName(response, index++);
        detail._ioGroup = subNames[0];
        detail._ioName = subNames[1];
        detail._direction = IODirection.valueOfIgnoreCase(response
            .getParamString(index++));
        detail._valid = response.getParamInt(index++) == 1;
        // The raw value is held back until the type, bit size and signedness from later positions
        // are known.
        ISerializableType value = response.getParam(index++);
        SunriseIoType sunriseType = SunriseIoType.valueOf(response
            .getParamString(index++));
        detail._bitSize = response.getParamInt(index++);
        detail._description = response.getParamString(index++);
        detail._signed = CommonUtil.numberToBoolean(response.getParamInt(index++));
        detail._ioType = IOTypes.parseSunriseType(sunriseType, detail._signed);
        // The range values exist only for analog IOs; reading them for any other type would shift
        // every later position.
        if (detail._ioType == IOTypes.ANALOG) {
          detail._startRange = response.getParamDouble(index++);
          detail._endRange = response.getParamDouble(index++);
        }
        detail._value = getIOValue(detail._ioType.getSunriseType(),
            detail._signed, detail._bitSize, value);
        req.addDetail(detail);
      }
    } else {
      // A short entry has four parameters: name, direction, valid flag and value. Type, size and
      // signedness come from the detail the request already holds, looked up by group, name,
      // direction and position i.
      for (int i = 0; i < ioCount; i++) {
        String[] subNames = getIOName(response, index++);
        IODirection direction = IODirection.valueOfIgnoreCase(response
            .getParamString(index++));
        IODetail detail = req.findDetail(subNames[0], subNames[1], direction, i);
        detail._valid = response.getParamInt(index++) == 1;
        detail._value = getIOValue(detail._ioType.getSunriseType(),
            detail._signed, detail._bitSize, response.getParam(index++));
      }
    }
    req.setHasResult();
  }

  /**
   * Splits on a literal dot. "Grp.In1" gives {"Grp","In1"}; "In1" gives {"UnknownIOGroup","In1"};
   * "a.b.c" throws. Because Java's split drops trailing empty strings, "Grp." counts as a single
   * part.
   */
  private static String[] getIOName(Message m, int startIndex) {
    final String ioGroupSeparator = "\\.";

    String fullname = m.getParamString(startIndex);
    String[] subNames = fullname.split(ioGroupSeparator);
    if (subNames.length == 2) {
      return subNames;
    } else if (subNames.length == 1) {
      return new String[] { "UnknownIOGroup", subNames[0] };
    } else {
      throw new IllegalStateException("IOName " + fullname
          + " is invalid. The separator '.' is only needed between IOGroup and IOName");
    }

  }

  private SunriseSafetyState getSafetySignals(Device device) {
    SSR ssrSafety = SSRFactory.createGetSafetySignalsSSR(device.getName());
    Message responseSafety = sendSynchronousSSR(ssrSafety);

    // Exactly six positional values are expected; any other count is rejected together with the
    // text of the whole message.
    if (responseSafety.getParamCount() != 6) {
      throw new IllegalStateException(
          "Unexpected response message from SafetySignals-SSR request: "
              + responseSafety.toString());
    }

    SunriseSafetyState.SafetyStopType safetyStop = SunriseSafetyState.SafetyStopType
        .fromInt(responseSafety.getParamInt(0));
    OperationMode operationMode = OperationMode.fromInt(responseSafety.getParamInt(1));
    SunriseSafetyState.OperatorSafety operatorSafety = SunriseSafetyState.OperatorSafety
        .fromInt(responseSafety.getParamInt(2));
    SunriseSafetyState.EmergencyStop emergencyStopInternal = SunriseSafetyState.EmergencyStop
        .fromInt(responseSafety.getParamInt(3));
    SunriseSafetyState.EmergencyStop emergencyStopExternal = SunriseSafetyState.EmergencyStop
        .fromInt(responseSafety.getParamInt(4));
    SunriseSafetyState.EnablingDeviceState enablingDeviceState = SunriseSafetyState.EnablingDeviceState
        .fromInt(responseSafety.getParamInt(5));

    // The constructor order differs from the response order: operator safety, which was read from
    // position 2, is passed after both emergency stops.
    return new SunriseSafetyState(safetyStop, operationMode,
        emergencyStopInternal, emergencyStopExternal, operatorSafety,
        enablingDeviceState, device);
  }

  private GetTorqueStateRequest.ETorqueState getTorqueSensorState(String deviceName,
      JointEnum jointIndex) {
    SSR checkTorqueSensorStateSSR = SSRFactory.createDeviceFunctionRequest(deviceName,
        FCTNAME_GET_TORQUE_SENSOR_STATE);
    // The joint index is sent as an integer parameter of the device function, and the state is
    // read back by name.
    checkTorqueSensorStateSSR.addParam(jointIndex.toInt());
    Message response = sendSynchronousSSR(checkTorqueSensorStateSSR);
    return GetTorqueStateRequest.ETorqueState.getTorqueStateFromInt(response
        .getParamInt(PARAMETER_NAME_TORQUE_SENSOR_STATE));
  }

  private void getCurrentDeviceObserverInformation(
      GetBooleanDeviceObserverRequest req) {

    Message response = sendSynchronousSSR(SSRFactory
        .createGetBooleanDeviceObserverInformation(
            req.getDevice().getName(), req.getObserverName(), req.getDFEName()));
    // Only element 0 of the first int array is used; any nonzero value means true.
    req.setResult(response.getParamIntArray(0)[0] != 0);
  }

  @Override
  public SunriseController getController() {
    // Narrows the inherited controller; a controller of any other type raises
    // IllegalArgumentException, so every handler that relies on this can fail that way too.
    if (super.getController() instanceof SunriseController) {
      return (SunriseController) super.getController();
    } else {
      throw new IllegalArgumentException(
          "controller must be a SunriseController");
    }
  }

  @Override
  public void sendSPRAsSSR(SPR spr) {
    // Required default that bounds each wait; with 10 seconds, the total wait can reach about 20
    // seconds plus the acknowledge round trip.
    final int ssrTimeoutSeconds = ((Integer) RoboticsAPIDefaults
        .getRequiredParameter("SSR_TIMEOUT_SECS")).intValue();

    ICommandContainer c = getController().executeSPR(spr);
    try {
      c.await(ssrTimeoutSeconds, TimeUnit.SECONDS);
    } catch (TimeoutException e) {
      // An unreachable nameserver fails at once; otherwise an error acknowledge is sent and the
      // command gets exactly one more wait of the same length.
      if (!getController().getNameserver().isReachable()) {
        throw new IllegalStateException(String.format(
            "Request did not succeed within %d seconds.",
            ssrTimeoutSeconds), e);
      } else {
        final SSR ssr = SSRFactory.createSSR("AcknowledgeError");
        getController().sendSynchronousSSR(ssr);
        try {
          c.await(ssrTimeoutSeconds, TimeUnit.SECONDS);
        } catch (TimeoutException e1) {
          throw new IllegalStateException(String.format(
              "Request did not succeed within %d seconds.",
              ssrTimeoutSeconds), e1);
        }

      }
    }
  }

  @Override
  public Message sendSynchronousSSR(SSR ssr) {
    return _ssrExecutor.sendSynchronousSSR(ssr);
  }

  @Override
  public Message sendSynchronousSSR(SSR ssr, int timeout, TimeUnit timeUnit) {
    return _ssrExecutor.sendSynchronousSSR(ssr, timeout, timeUnit);
  }

  @Override
  public void sendAsynchronousSSR(SSR ssr) {
    _ssrExecutor.sendAsynchronousSSR(ssr);
  }

  @Override
  protected void onPerformRequest(IRequest request) {
    // Matching uses the exact runtime class, so a subclass of a listed request type does not match
    // any branch and ends up in the final logging branch.
    Class<? extends IRequest> clazz = request.getClass();
    if (clazz == GetSafetySignalsRequest.class) {
      GetSafetySignalsRequest req = (GetSafetySignalsRequest) request;
      req.setResult(getSafetySignals(req.getDevice()));

    } else if (clazz == GetDeviceListRequest.class) {
      GetDeviceListRequest req = (GetDeviceListRequest) request;
      getDeviceList(req);
    } else if (clazz == GetCurrentConfigurationRequest.class) {
      GetCurrentConfigurationRequest req = (GetCurrentConfigurationRequest) request;
      req.setResult(getCurrentConfiguration(req.getDevice(), req.includeCartesianPosition()));
    } else if (clazz == GetBaseFlangeTransformationRequest.class) {
      GetBaseFlangeTransformationRequest req = (GetBaseFlangeTransformationRequest) request;
      req.setResult(getCurrentBaseFlangeTransformation(req.getDevice()));
    } else if (clazz == GetForceSensorDataRequest.class) {
      GetForceSensorDataRequest req = (GetForceSensorDataRequest) request;
      getForceSensorData(req);
    } else if (clazz == GetSensorDataRequest.class) {
      GetSensorDataRequest<?> req = (GetSensorDataRequest<?>) request;
      getSensorData(req);
    } else if (clazz == GetForwardKinematicValidRequest.class) {
      GetForwardKinematicValidRequest req = (GetForwardKinematicValidRequest) request;
      req.setResult(getForwardKinematicValue(req.getDevice(), req.getJoints()));
    } else if (clazz == GetInverseKinematicsFromReferenceRequest.class) {
      GetInverseKinematicsFromReferenceRequest req = (GetInverseKinematicsFromReferenceRequest) request;
      req.setResult(getInverseKinematicFromReference(req.getDevice(), req.getTransformation(),
          req.getCorrespondingJoints()));
    } else if (clazz == GetInverseKinematicsFromFrameAndRedundancyRequest.class) {
      GetInverseKinematicsFromFrameAndRedundancyRequest req = (GetInverseKinematicsFromFrameAndRedundancyRequest) request;
      req.setResult(getInverseKinematicFromFrameAndReference(req.getDevice(),
          req.getFrame()));
    } else if (clazz == GetJointLimitRequest.class) {
      GetJointLimitRequest req = (GetJointLimitRequest) request;
      req.setResult(getJointLimits(req.getDevice()));
    } else if (clazz == WriteIORequest.class) {
      final WriteIORequest req = (WriteIORequest) request;
      writeIOValue(req.getIOGroupName(), req.getIOName(), req.getIOType(),
          req.getBitSize(), req.getIOValue());
      req.setSucceeded();
    } else if (clazz == ReadIORequest.class) {
      final ReadIORequest req = (ReadIORequest) request;
      req.setResult(readIOValueAndSetRequestResult(
          req.getIOGroupName(), req.getIOName(), req.getIOType(),
          req.isOutput(), req.getBitSize()));
    } else if (clazz == GetIOGroupsRequest.class) {
      final GetIOGroupsRequest req = (GetIOGroupsRequest) request;
      getIOGroupsAndSetRequestResult(req);
    } else if (clazz == GetIODetailsRequest.class) {
      final GetIODetailsRequest req = (GetIODetailsRequest) request;
      getIODetailsAndSetRequestResult(req);
    } else if (clazz == GetBooleanDeviceObserverRequest.class) {
      final GetBooleanDeviceObserverRequest req = (GetBooleanDeviceObserverRequest) request;
      getCurrentDeviceObserverInformation(req);
    } else if (clazz == GetModuleListRequest.class) {
      final GetModuleListRequest req = (GetModuleListRequest) request;
      getModuleList(req);
    } else if (clazz == GetTorqueStateRequest.class) {
      final GetTorqueStateRequest req = (GetTorqueStateRequest) request;
      req.setTorqueState(getTorqueSensorState(req.getDevice().getName(),
          req.getJointIndex()));
    } else if (clazz == GetAlphaAngleRequest.class) {
      GetAlphaAngleRequest req = (GetAlphaAngleRequest) request;
      req.setResult(getAlphaAngle(req.getDevice(), req.getJoints()));
    } else if (clazz == GetAlphaInverseKinematicsFromReferenceRequest.class) {
      GetAlphaInverseKinematicsFromReferenceRequest req = (GetAlphaInverseKinematicsFromReferenceRequest) request;
      req.setResult(getAlphaInverseKinematicFromReference(req.getDevice(), req
          .getFrame(), req.getCorrespondingJoints(), req.getAlphaAngle()));
    } else {
      // Unknown requests are only logged; no exception is thrown and no result is set.
      LOG.warn( "Unknown request received: {}", clazz.toString());
    }
  }
}
