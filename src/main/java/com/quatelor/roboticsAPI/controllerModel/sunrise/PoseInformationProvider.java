package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.Pose;
import com.quatelor.roboticsAPI.deviceModel.PoseInformation;
import com.quatelor.roboticsAPI.geometricModel.redundancy.IRedundancyCollection;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.MatrixTransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.robotics.redundancy.IRedundancyStrategy;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.deviceModel.IPoseInformationProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used for requesting the current pose information of the flange from the controller. It internally assembles SSRs
 * to request the cartesian and joint positions as well as optionally defined redundancy information from the controller and
 * returns the result.
 */
public class PoseInformationProvider implements IPoseInformationProvider {

  private static final Logger LOG = LoggerFactory.getLogger(PoseInformationProvider.class);
  /**
   * The order matters. setDFENames assigns names to response parameters by position, so the four
   * defaults come first and redundancy names follow.
   */
  private static final List<String> DEFAULT_POSE_DFE_NAMES = Arrays.asList("axisQMsr", "axisQCmdT1m",
      "cartPoseFrmMsr", "cartPoseFrmCmdT1m");

  private final String _robotName;
  private final IRedundancyStrategy _redundancyStrategy;
  private final ISSRExecutor _ssrExecutor;
  private final ITransformation _robRoot2World;
  private final SSR _poseRequestSSR;
  private final List<String> _allDFENames = new ArrayList<>(DEFAULT_POSE_DFE_NAMES);

  /**
   * Instantiates a PoseInformationProvider which requests the current pose information of the flange to the Controller.
   *
   * @param robotName
   *          the name of the robot which is identical with the device name in the Sunrise.OS.
   *
   * @param redundancyStrategy
   *          extracts the redundancy information from the parsed messages defined by the controller and makes adjustments to the
   *          SSR to request the respective redundancy information.
   *
   * @param ssrExecutor
   *          dedicated for execution of Synchronous Service Requests
   */
  public PoseInformationProvider(final String robotName, final IRedundancyStrategy redundancyStrategy,
      final ISSRExecutor ssrExecutor) {
    if (robotName == null) {
      throw new IllegalArgumentException("the name of the robot can not point to a null reference.");
    }
    _robotName = robotName;
    if (redundancyStrategy == null) {
      throw new IllegalArgumentException("the redundancyStrategy can not point to a null reference.");
    }
    _redundancyStrategy = redundancyStrategy;
    if (ssrExecutor == null) {
      throw new IllegalArgumentException("the ssrExecutor can not point to a null reference.");
    }
    _ssrExecutor = ssrExecutor;

    // reversal to create conform MotionFrame
    _robRoot2World = getWorld2RobRootTransformation().invert();

    LOG.debug("Transformation RobRoot -> World {} provided by Sunrise", _robRoot2World);

    // Must happen before the SSR is built, because the request takes the full name list, including
    // redundancy entries.
    _allDFENames.addAll(_redundancyStrategy.getRedundancyDFENames());
    _poseRequestSSR = SSRFactory.createDFEDataRequest(_robotName, "", _allDFENames);
  }

  @Override
  public PoseInformation requestPoseInformation() {
    // The same prebuilt SSR is reused for every call. Each response is renamed before any
    // parameter is read by name.
    final Message response = _ssrExecutor.sendSynchronousSSR(_poseRequestSSR);
    setDFENames(response, _allDFENames);
    final JointPosition msrJointPosition = new JointPosition(response.getParamDoubleArray("axisQMsr"));
    final JointPosition cmdJointPosition = new JointPosition(response.getParamDoubleArray("axisQCmdT1m"));

    // row first important
    final ITransformation msrWorld2Flange =
        MatrixTransformation.ofRowFirst(response.getParamDoubleArray("cartPoseFrmMsr"));
    final ITransformation cmdWorld2Flange =
        MatrixTransformation.ofRowFirst(response.getParamDoubleArray("cartPoseFrmCmdT1m"));

    // Prefixing with the inverted root transformation expresses both flange poses relative to the
    // robot root rather than the world.
    final ITransformation msrTransformation = _robRoot2World.compose(msrWorld2Flange);
    final ITransformation cmdTransformation = _robRoot2World.compose(cmdWorld2Flange);

    final IRedundancyCollection msrRedundancy = _redundancyStrategy.parseMeasuredRedundancy(response);
    final IRedundancyCollection cmdRedundancy = _redundancyStrategy.parseCommandedRedundancy(response);

    return new PoseInformation(new Pose(msrJointPosition, msrTransformation, msrRedundancy), new Pose(cmdJointPosition,
        cmdTransformation, cmdRedundancy));
  }

  /**
   * Requests the {@link ITransformation Transformation} of the world frame relative to the robot root frame.
   */
  private ITransformation getWorld2RobRootTransformation() {
    final SSR ssr = SSRFactory.createMachineDataRequest(_robotName, "deviceRoot");
    final Message msg = _ssrExecutor.sendSynchronousSSR(ssr);
    final double[] rootFrameRPY = msg.getParamDoubleArray("deviceRoot");
    // An all-zero root frame is returned as the identity instead of being built from angles.
    if (Arrays.equals(rootFrameRPY, new double[] { 0, 0, 0, 0, 0, 0 })) {
      return Transformation.IDENTITY;
    } else {
      // Uses six values in the order ofRad expects. Any response shorter than six entries fails
      // here.
      return Transformation.ofRad(rootFrameRPY[0], rootFrameRPY[1], rootFrameRPY[2], rootFrameRPY[3], rootFrameRPY[4],
          rootFrameRPY[5]);
    }
  }

  /**
   * Sets the names of the parameters in the response, in the order of the given list.
   *
   * @param response
   *          the message to be adjusted
   * @param paramNames
   *          the parameter names to set on the {@link Message}
   */
  private static void setDFENames(final Message response, final List<String> paramNames) {
    // Assumes the response has at least as many parameters as names. Extra parameters are left
    // unnamed.
    for (int i = 0; i < paramNames.size(); ++i) {
      response.getParam(i).setParameterName(paramNames.get(i));
    }
  }

}
