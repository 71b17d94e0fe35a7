package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.device.IRobotPositionProvider;
import com.quatelor.device.RoboticArm;
import com.quatelor.roboticsAPI.deviceModel.PoseInformation;
import com.quatelor.roboticsAPI.deviceModel.PositionInformation;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.FrameChain;
import com.quatelor.roboticsAPI.geometricModel.redundancy.IRedundancyCollection;
import com.quatelor.roboticsAPI.geometricModel.LocalFrame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.connections.QueryType;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;

import java.util.Arrays;
import java.util.Map;

/**
 * The robot position provider provides split access to the measured and commanded position.
 */
public class RobotPositionProvider implements IRobotPositionProvider
{
	private RoboticArm _robot;

	/**
	 * Creates a new robot position provider for the given robot.
	 */
	public RobotPositionProvider(RoboticArm robot)
	{
		_robot = robot;
	}
	
	private ObjectFrame getWorldRoot()
	{
		// This is the default reference for overloads that take no explicit reference frame.
		return _robot.findWorld().getRootFrame();
	}

	@Override
	public final LocalFrame getCurrentCartesianPosition(Frame frameOnFlange)
	{
		return getCurrentCartesianPosition(frameOnFlange, getWorldRoot());
	}

	@Override
	public final LocalFrame getCurrentCartesianPosition(Frame frameOnFlange, Frame reference)
	{
		PositionInformation pos = getPositionInformation(reference, frameOnFlange);

		return pos.getCurrentCartesianPosition();
	}

	@Override
	public final LocalFrame getCommandedCartesianPosition(Frame frameOnFlange)
	{
		return getCommandedCartesianPosition(frameOnFlange, getWorldRoot());
	}

	@Override
	public final LocalFrame getCommandedCartesianPosition(Frame frameOnFlange, Frame reference)
	{
		PositionInformation pos = getPositionInformation(reference, frameOnFlange);
		return pos.getCommandedCartesianPosition();
	}

	@Override
	public final PositionInformation getPositionInformation(Frame frameOnFlange)
	{
		return getPositionInformation(getWorldRoot(), frameOnFlange);
	}

	@Override
	public PositionInformation getPositionInformation(Frame reference, Frame frameOnFlange)
	{
		validateReferenceFrame(reference);
		validateFrameOnFlange(frameOnFlange);

		// query the frame chain from the reference to the frame on the flange
		FrameChain chain = reference.findFrameChainTo(frameOnFlange);

		SunriseRobotQueryProcessor.PoseInformationMap queryContext = new SunriseRobotQueryProcessor.PoseInformationMap();
		// Both the measured and the commanded transformation are queried in a single pass, and the
		// context collects the robot's pose along the chain.
		Map<QueryType, Transformation> resultMap = chain.getTransformations(Arrays.asList(QueryType.MEASURED, QueryType.COMMANDED), queryContext);

		String robotName = _robot.getName();
		PoseInformation poseInfo = queryContext.getPoseInfo(robotName);

		// The robot has to lie on the chain between the two frames; otherwise no pose is collected
		// for it, and that is reported here.
		if (poseInfo == null)
		{
			throw new IllegalStateException("Robot " + robotName + " not found on path from " + reference + " to " + frameOnFlange);
		}

		// measured position
		Transformation measuredPose = resultMap.get(QueryType.MEASURED);
		LocalFrame measuredFrame = new LocalFrame(reference, measuredPose);

		IRedundancyCollection msrRedundancy = poseInfo.getCurrentPose().getRedundancy();
		if (msrRedundancy != null)
		{
			// Redundancy is attached only when the pose provides it, and it is keyed by the robot
			// name.
			measuredFrame.setRedundancyInformation(robotName, msrRedundancy);
		}

		// commanded position
		Transformation commandedPose = resultMap.get(QueryType.COMMANDED);
		LocalFrame commandedFrame = new LocalFrame(reference, commandedPose);

		IRedundancyCollection commandedRedundancy = poseInfo.getCommandedPose().getRedundancy();
		if (commandedRedundancy != null)
		{
			commandedFrame.setRedundancyInformation(robotName, commandedRedundancy);
		}

		return new PositionInformation(
				measuredFrame, commandedFrame,
				poseInfo.getCurrentPose().getJointPosition(),
				poseInfo.getCommandedPose().getJointPosition());
	}

	/**
	 * Validates the given reference frame.
	 * 
	 * @param reference
	 * @throws IllegalArgumentException
	 *             if the frame is <code>null</code> or it is not static relative to the base of this robot.
	 */
	private void validateReferenceFrame(Frame reference)
	{
		if (reference == null)
		{
			throw new IllegalArgumentException("reference is null");
		}

		// The reference must not move relative to the robot base, so that the returned frames
		// remain meaningful afterwards.
		if (!reference.hasStaticPathTo(_robot.getRootFrame()))
		{
			throw new IllegalArgumentException("reference is not static relative to the base of this robot");
		}
	}

	/**
	 * Validates the frame on flange.
	 * 
	 * @param frameOnFlange
	 *            frame to validate
	 * @throws IllegalArgumentException
	 *             if the frame is <code>null</code> or it is not a frame below or equal to the flange of this robot
	 */
	private void validateFrameOnFlange(Frame frameOnFlange)
	{
		if (frameOnFlange == null)
		{
			throw new IllegalArgumentException("frameOnFlange is null");
		}

		if (!frameOnFlange.isDependentOn(_robot.getFlange()))
		{
			throw new IllegalArgumentException("frameOnFlange is no frame below or equal to the flange of this robot");
		}
	}

}
