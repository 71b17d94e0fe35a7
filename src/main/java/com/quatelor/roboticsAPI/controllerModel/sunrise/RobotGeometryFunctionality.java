/*
 * Answers position queries for one robot by walking the frame chain from a reference frame to a
 * frame at or below its flange. The measured and commanded transformations are requested in one
 * call. Overloads without a reference default to the world root frame. getPositionInformation
 * checks both frames, reads this robot's pose from the query context filled during the chain walk,
 * and fails if the robot is not on that path. The Cartesian getters each return one half of that
 * result.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.deviceModel.PoseInformation;
import com.quatelor.roboticsAPI.deviceModel.PositionInformation;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.FrameChain;
import com.quatelor.roboticsAPI.geometricModel.redundancy.IRedundancyCollection;
import com.quatelor.roboticsAPI.geometricModel.LocalFrame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.connections.QueryType;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.deviceModel.IRobotPositionProvider;
import com.quatelor.roboticsAPI.deviceModel.Robot;

import java.util.Arrays;
import java.util.Map;

/**
 * Base functionality that has to be available at any {@link IRobotPositionProvider} having a Sunrise controller.
 */
public class RobotGeometryFunctionality implements IRobotPositionProvider {

    /**
     * Bounds which frames are accepted (its root frame and flange), and its name keys the pose
     * lookup; a null robot is only noticed on the first query.
     */
    private Robot _robot;

    public RobotGeometryFunctionality(final Robot robot) {
        this._robot = robot;
    }

    /** @return the world root frame */
    private ObjectFrame getWorldRoot() {
        // Looked up from the robot on every call, so the default reference follows the robot's
        // current world.
        return _robot.findWorld().getRootFrame();
    }

    @Override
    public final LocalFrame getCurrentCartesianPosition(final Frame frameOnFlange) {
        return getCurrentCartesianPosition(frameOnFlange, getWorldRoot());
    }

    @Override
    public final LocalFrame getCurrentCartesianPosition(final Frame frameOnFlange, final Frame reference) {
        final PositionInformation pos = getPositionInformation(frameOnFlange, reference);
        // getPositionInformation is not final, so an override must keep building LocalFrame
        // positions or this cast throws ClassCastException.
        return (LocalFrame) pos.getCurrentCartesianPosition();
    }

    @Override
    public final LocalFrame getCommandedCartesianPosition(final Frame frameOnFlange) {
        return getCommandedCartesianPosition(frameOnFlange, getWorldRoot());
    }

    @Override
    public final LocalFrame getCommandedCartesianPosition(final Frame frameOnFlange, final Frame reference) {
        final PositionInformation pos = getPositionInformation(frameOnFlange, reference);
        return (LocalFrame) pos.getCommandedCartesianPosition();
    }

    @Override
    public final PositionInformation getPositionInformation(final Frame frameOnFlange) {
        return getPositionInformation(frameOnFlange, getWorldRoot());
    }

    @Override
    public PositionInformation getPositionInformation(final Frame frameOnFlange, final Frame reference) {
        // The reference is checked first, so when both frames are invalid the error names the
        // reference.
        validateReferenceFrame(reference);
        validateFrameOnFlange(frameOnFlange);

        final FrameChain chain = reference.findFrameChainTo(frameOnFlange);
        final SunriseRobotQueryProcessor.PoseInformationMap queryContext =
                new SunriseRobotQueryProcessor.PoseInformationMap();
        // resultMap holds one transformation per query type, while queryContext collects the pose
        // data of robots met along the chain.
        final Map<QueryType, Transformation> resultMap =
                chain.getTransformations(Arrays.asList(QueryType.MEASURED, QueryType.COMMANDED), queryContext);

        final String robotName = _robot.getName();
        final PoseInformation poseInfo = queryContext.getPoseInfo(robotName);
        // Null when this robot's name was not recorded, for example when the chain does not pass
        // through the robot.
        if (poseInfo == null) {
            throw new IllegalStateException(
                    "Robot " + robotName + " not found on path from " + reference + " to " + frameOnFlange);
        }

        final LocalFrame measuredFrame = new LocalFrame(reference, resultMap.get(QueryType.MEASURED));
        final IRedundancyCollection msrRedundancy = poseInfo.getCurrentPose().getRedundancy();
        // Redundancy is attached only when the pose carries it; otherwise the frame has none.
        if (msrRedundancy != null) {
            measuredFrame.setRedundancyInformation(_robot, msrRedundancy);
        }

        final LocalFrame commandedFrame = new LocalFrame(reference, resultMap.get(QueryType.COMMANDED));
        final IRedundancyCollection commandedRedundancy = poseInfo.getCommandedPose().getRedundancy();
        if (commandedRedundancy != null) {
            commandedFrame.setRedundancyInformation(_robot, commandedRedundancy);
        }

        return new PositionInformation(
                measuredFrame,
                commandedFrame,
                poseInfo.getCurrentPose().getJointPosition(),
                poseInfo.getCommandedPose().getJointPosition());
    }

    private void validateReferenceFrame(final Frame reference) {
        // Check that reference is not null
        if (reference == null) {
            throw new IllegalArgumentException("reference is null");
        }

        // check that reference is a static Frame relative to the base of this robot
        if(!reference.hasStaticPathTo(_robot.getRootFrame())) {
            throw new IllegalArgumentException("reference is not static relative to the base of this robot");
        }
    }

    private void validateFrameOnFlange(final Frame frameOnFlange) {
        // Check that frameOnFlange is not null
        if (frameOnFlange == null) {
            throw new IllegalArgumentException("frameOnFlange is null");
        }

        // check that frameOnFlange is a Frame below or equal to the flange of this robot
        if (!frameOnFlange.isDependentOn(_robot.getFlange())) {
            throw new IllegalArgumentException(
                "frameOnFlange is no frame below or equal to the flange of this robot");
        }
    }
}
