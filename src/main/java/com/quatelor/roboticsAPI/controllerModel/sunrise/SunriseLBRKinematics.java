/*
 * Computes forward and inverse kinematics by building a request with SSRFactory, sending it
 * synchronously through the executor and reading numbers from the reply message. Redundancy is
 * read either from a RobotObserver's outports or from a message whose parameters are named after
 * six outports, measured then commanded. The robot and executor are set once and shared by all
 * calls, and every kinematics call blocks until the controller answers.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.robotics.redundancy.IRedundancyStrategy;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.deviceModel.IKinematicsCalculator;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.LBRE1Redundancy;
import com.quatelor.roboticsAPI.deviceModel.Pose;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.deviceModel.StatusTurnRedundancy;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.roboticsAPI.geometricModel.LocalFrame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.MatrixTransformation;
import com.quatelor.roboticsAPI.geometricModel.redundancy.IRedundancyCollection;
import com.quatelor.roboticsAPI.params.IParameterSet;

import java.util.Arrays;
import java.util.List;

/**
 * The kinematics of an LBR, computed by its controller, and its redundancy: status, turn and the
 * null space angle E1 ({@link LBRE1Redundancy}). Frames are given relative to the world.
 */
public class SunriseLBRKinematics implements IKinematicsCalculator, IRedundancyStrategy {

    /**
     * These tags go as the last argument of the request factories and select which computation the
     * request asks for.
     */
    private static final String FORWARD = "FORWARD";
    private static final String INVERSE_FROM_FRAME_AND_REDUNDANCY = "INVERSE_FROM_FRAME_AND_REDUNDANCY";
    private static final String INVERSE_FROM_REFERENCE = "INVERSE_FROM_REFERENCE";
    /** Measured status, turn and null space angle, then the commanded ones. */
    private static final List<String> REDUNDANCY_DFE_NAMES = Arrays.asList(RobotObserver.STATUS_MEASURED_OUTPORT_NAME,
            RobotObserver.TURN_MEASURED_OUTPORT_NAME, RobotObserver.NULL_SPACE_MEASURED_OUTPORT_NAME,
            RobotObserver.STATUS_COMMANDED_OUTPORT_NAME, RobotObserver.TURN_COMMANDED_OUTPORT_NAME,
            RobotObserver.NULL_SPACE_COMMANDED_OUTPORT_NAME);

    private final Robot _robot;
    private final ISSRExecutor _ssrExecutor;

    public SunriseLBRKinematics(final Robot robot, final ISSRExecutor ssrExecutor) {
        _robot = robot;
        _ssrExecutor = ssrExecutor;
    }

    /**
     * Only forwards to the method whose name lacks the final "s", so both interface names take the
     * same path.
     */
    @Override
    public JointPosition getInverseKinematicsFromFrameAndRedundancy(final Frame frame, final LoadData loadData) {
        return getInverseKinematicFromFrameAndRedundancy(frame, loadData);
    }

    /**
     * The joints for the given transformation that lie nearest to the corresponding joints, or to
     * the current joints if none are given.
     */
    @Override
    public JointPosition getInverseKinematics(final ITransformation trafo, final JointPosition correspondingJoints,
            final LoadData loadData) {
        // The target is the given transformation as is; the INVERSE_FROM_REFERENCE tag selects the
        // nearest-solution variant.
        final SSR ssr = SSRFactory.createGetInverseKinematicsSSR(_robot.getName(), trafo, loadData,
                INVERSE_FROM_REFERENCE);
        // With no corresponding joints the current position is read at call time, so the answer
        // depends on where the robot stands now.
        ssr.addParam("jointAngles",
                (correspondingJoints != null ? correspondingJoints : _robot.getCurrentJointPosition()).toArray());
        // The first double array of the reply becomes the joint values.
        return new JointPosition(_ssrExecutor.sendSynchronousSSR(ssr).getParamDoubleArray(0));
    }

    /**
     * The status and turn of the frame's redundancy are required, its E1 defaults to 0.
     */
    @Override
    public JointPosition getInverseKinematicFromFrameAndRedundancy(final Frame frame, final LoadData loadData) {
        // Only redundancy stored for this robot counts; redundancy stored on the frame for other
        // devices is not used.
        final IRedundancyCollection redundancy = frame.getRedundancyInformationForDevice(_robot);
        if (redundancy == null) {
            throw new IllegalArgumentException("Redundancy information is null.");
        }
        final IParameterSet parameters = redundancy.getAllParameters();
        final int status = parameters.requiredValue(StatusTurnRedundancy.StatusParameter.class);
        final int turn = parameters.requiredValue(StatusTurnRedundancy.TurnParameter.class);
        final double e1 = parameters.optionalValue(LBRE1Redundancy.E1Parameter.class, 0.);
        // The frame is converted to its transformation from the world, so its parent frame does
        // not matter.
        final SSR ssr = SSRFactory.createGetInverseKinematicsSSR(_robot.getName(), frame.transformationFromWorld(),
                loadData, INVERSE_FROM_FRAME_AND_REDUNDANCY);
        // The three values are appended without names after the frame, in the order status, turn,
        // E1.
        ssr.addParam(status);
        ssr.addParam(turn);
        ssr.addParam(e1);
        return new JointPosition(_ssrExecutor.sendSynchronousSSR(ssr).getParamDoubleArray(0));
    }

    @Override
    public Pose getForwardKinematics(final JointPosition ipoJointPos, final LoadData loadData) {
        // The reply is read by name: "frame" as a row-first matrix, and "e1", "status" and "turn"
        // as the redundancy.
        final Message msg = _ssrExecutor.sendSynchronousSSR(
                SSRFactory.createGetForwardKinematicsSSR(_robot.getName(), ipoJointPos, loadData, FORWARD));
        // The pose keeps the joint position that was passed in rather than one from the reply.
        return new Pose(ipoJointPos, MatrixTransformation.ofRowFirst(msg.getParamDoubleArray("frame")),
                new LBRE1Redundancy(msg.getParamDouble("e1"), msg.getParamInt("status"), msg.getParamInt("turn")));
    }

    @Override
    public LocalFrame getForwardKinematics(final JointPosition ipoJointPos, final LoadData loadData,
            final ObjectFrame world) {
        // The resulting frame hangs under the given world frame and carries this robot's
        // redundancy, so it can be fed back into getInverseKinematicFromFrameAndRedundancy.
        final Pose pose = getForwardKinematics(ipoJointPos, loadData);
        final LocalFrame frame = new LocalFrame(world, pose.getTransformation());
        frame.setRedundancyInformation(_robot, pose.getRedundancy());
        return frame;
    }

    @Override
    public IRedundancyCollection getCommandedRedundancy(final RobotObserver observer) {
        // Outport values are cast: the null space angle to Double, status and turn to Integer; a
        // value of another type throws ClassCastException.
        return new LBRE1Redundancy((Double) observer.getCommandedNullSpaceOutport().getValue(),
                (Integer) observer.getCommandedStatusOutport().getValue(),
                (Integer) observer.getCommandedTurnOutport().getValue());
    }

    @Override
    public IRedundancyCollection getMeasuredRedundancy(final RobotObserver observer) {
        return new LBRE1Redundancy((Double) observer.getMeasuredCartNullSpaceOutport().getValue(),
                (Integer) observer.getMeasuredStatusOutport().getValue(),
                (Integer) observer.getMeasuredTurnOutport().getValue());
    }

    @Override
    public IRedundancyCollection parseCommandedRedundancy(final Message message) {
        // Offset 3 picks the commanded half of the name list: status at index 3, turn at 4, null
        // space angle at 5.
        return parseRedundancy(message, 3);
    }

    @Override
    public IRedundancyCollection parseMeasuredRedundancy(final Message message) {
        // Offset 0 picks the measured half: status at index 0, turn at 1, null space angle at 2.
        return parseRedundancy(message, 0);
    }

    @Override
    public List<String> getRedundancyDFENames() {
        // The same list is returned to every caller; Arrays.asList makes it fixed-size but still
        // writable through set.
        return REDUNDANCY_DFE_NAMES;
    }

    /**
     * Reads status, turn and E1 named as the redundancy DFE names from the given index on.
     */
    private static IRedundancyCollection parseRedundancy(final Message message, final int first) {
        // Each named parameter is an array and only element 0 is read, so an empty array throws
        // ArrayIndexOutOfBoundsException.
        return new LBRE1Redundancy(message.getParamDoubleArray(REDUNDANCY_DFE_NAMES.get(first + 2))[0],
                message.getParamIntArray(REDUNDANCY_DFE_NAMES.get(first))[0],
                message.getParamIntArray(REDUNDANCY_DFE_NAMES.get(first + 1))[0]);
    }
}
