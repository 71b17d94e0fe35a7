/*
 * Builds PositionInformation from a device's measured and commanded joint values and flange poses.
 * The first overload turns row-first pose arrays into transformations and hands them to the second
 * overload. The second overload always wraps the joint arrays. It builds Cartesian frames only
 * when the geometry has the IRobotFlange capability: each flange pose is composed with the
 * flange-to-motion-frame transformation and placed under the root frame.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.PositionInformation;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.redundancy.IRedundancyCollection;
import com.quatelor.roboticsAPI.geometricModel.IRobotFlange;
import com.quatelor.roboticsAPI.geometricModel.LocalFrame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.SpatialObject;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.MatrixTransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;

/**
 * A private constructor and final class leave only the static factory methods.
 */
public final class PositionInformationFactory {
  private PositionInformationFactory() {
  }

  /**
   * Creates the position information from joint values and row-first cartesian pose arrays.
   */
  public static PositionInformation createPositionInfo(final SpatialObject deviceGeometry, final ObjectFrame motionFrame,
      final double[] jointsMsr, final double[] jointsCmd, final double[] cartPosMsr, final double[] cartPosCmd,
      final IRedundancyCollection measuredRedundancy, final IRedundancyCollection commandedRedundancy) {
    // row first important
    final ITransformation cmdWorld2Flange = MatrixTransformation.ofRowFirst(cartPosCmd);
    // Both arrays must be in row-first order to match ofRowFirst.
    final ITransformation msgWorld2Flange = MatrixTransformation.ofRowFirst(cartPosMsr);

    return createPositionInfo(deviceGeometry, motionFrame, jointsMsr, jointsCmd, msgWorld2Flange, cmdWorld2Flange,
        measuredRedundancy, commandedRedundancy);
  }

  /**
   * Creates the position information from joint values and the flange transformations.
   */
  public static PositionInformation createPositionInfo(final SpatialObject deviceGeometry, final ObjectFrame motionFrame,
      final double[] jointsMsr, final double[] jointsCmd, final ITransformation msgWorld2Flange,
      final ITransformation cmdWorld2Flange, final IRedundancyCollection measuredRedundancy,
      final IRedundancyCollection commandedRedundancy) {
    // These stay null when the geometry has no flange capability, so the result then carries only
    // joint positions.
    LocalFrame resultMeasuredPosition = null;
    LocalFrame resultCommandedPosition = null;

    final JointPosition jointMeasured = new JointPosition(jointsMsr);
    final JointPosition jointCommanded = new JointPosition(jointsCmd);

    // Cartesian measured information only available for robots
    if (deviceGeometry.hasCapability(IRobotFlange.class)) {
      // Both result frames are anchored at the root frame of the geometry's topmost object.
      final Frame worldRoot = deviceGeometry.findRootObject().getRootFrame();

      // One flange-to-motion-frame transformation serves both results, so the measured and
      // commanded frames differ only in their flange poses.
      final Transformation flange2MotionFrame =
          deviceGeometry.getCapability(IRobotFlange.class).getFlange().calculateTransformationTo(motionFrame);

      // Composing the flange pose with the flange-to-motion-frame offset gives the pose of the
      // motion frame itself.
      final ITransformation cmdRobRoot2MotionFrame = cmdWorld2Flange.compose(flange2MotionFrame);
      resultCommandedPosition = new LocalFrame(worldRoot, cmdRobRoot2MotionFrame);
      // The redundancy data is keyed by the device's unique name, which requires deviceGeometry to
      // be a Device.
      resultCommandedPosition.setRedundancyInformation(((Device) deviceGeometry).getUniqueName(), commandedRedundancy);

      final ITransformation msrRobRoot2MotionFrame = msgWorld2Flange.compose(flange2MotionFrame);
      resultMeasuredPosition = new LocalFrame(worldRoot, msrRobRoot2MotionFrame);
      resultMeasuredPosition.setRedundancyInformation(((Device) deviceGeometry).getUniqueName(), measuredRedundancy);

    }

    // The constructor arguments are ordered measured before commanded, first the Cartesian frames
    // and then the joint positions.
    return new PositionInformation(resultMeasuredPosition, resultCommandedPosition, jointMeasured, jointCommanded);
  }

}
