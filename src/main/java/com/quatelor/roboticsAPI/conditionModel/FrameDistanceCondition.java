package com.quatelor.roboticsAPI.conditionModel;

import com.quatelor.device.IControllerDevice;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.SpatialObject;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.deviceModel.DeviceUtilities;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Condition on the distance between two frames, of which exactly one must carry a robot. That rule
 * is checked lazily by the moving and fixed frame lookups, not in the constructor.
 */
public class FrameDistanceCondition extends AbstractCondition {
	private static final Logger LOG = LoggerFactory.getLogger(FrameDistanceCondition.class);
	private final double _distanceThreshold;
	private final Frame _frameA;
	private final Frame _frameB;
	/**
	 * Cache for getControllerName(). It stays null until a lookup succeeds, so a failed lookup is
	 * retried on the next call.
	 */
	private String _foundControllerName;

	private enum FrameMotionState {
		FIXED,
		MOVING;
	}

	/**
	 * Constructs a distance condition between two frames.<br>
	 * Only frames with a static path to the root of the world or frames with a robot attached are supported.<br>
	 * Exactly one of the two frames must have a robot attached to it.
	 *
	 * @param frameA
	 *            The frame A.
	 * @param frameB
	 *            The frame B.
	 * @param distanceThreshold
	 *            The distance threshold in [mm].
	 * @throws UnsupportedOperationException
	 *             If <code>frameA</code> or <code>frameB</code> is not a supported frame.
	 * @throws IllegalArgumentException
	 *             If <code>distanceThreshold</code> is not greater than <code>0.0</code>. <br>
	 *             If <code>frameA</code> or <code>frameB</code> is <code>null</code>.
	 *
	 */
	public FrameDistanceCondition(final Frame frameA, final Frame frameB, final double distanceThreshold) {
		super();
		if (frameA == null)
			throw new IllegalArgumentException("The \"frameA\" parameter must not be null!");
		if (frameB == null)
			throw new IllegalArgumentException("The \"frameB\" parameter must not be null!");
		if (distanceThreshold <= 0.0)
			throw new IllegalArgumentException(String.format(Locale.ENGLISH,
					"The distanceThreshold parameter:%f, must be greater than zero!", distanceThreshold));
		// Nulls and the threshold are checked first, so isSupportedFrame never sees a null frame.
		if (!isSupportedFrame(frameA))
			throw new UnsupportedOperationException(
					"FrameDistanceCondition does not support dynamic frames yet (\"frameA\")");
		if (!isSupportedFrame(frameB))
			throw new UnsupportedOperationException(
					"FrameDistanceCondition does not support dynamic frames yet (\"frameB\")");
		_frameA = frameA;
		_frameB = frameB;
		_distanceThreshold = distanceThreshold;
		_foundControllerName = null;
	}

	/**
	 * Returns the frame of the side A in this condition.
	 *
	 * @return the referenced Frame
	 */
	public Frame getFrameA() {
		return _frameA;
	}

	/**
	 * Returns the frame of the side B in this condition.
	 *
	 * @return the referenced Frame
	 */
	public Frame getFrameB() {
		return _frameB;
	}

	/**
	 * Both frames without a robot, or both with one, leave no way to tell the moving side from the
	 * fixed side, so either case throws IllegalStateException.
	 */
	private void checkFramesAttachInformation(boolean hasRobotAttachedToFrame1, boolean hasRobotAttachedToFrame2) {

		if (hasRobotAttachedToFrame1 == false && hasRobotAttachedToFrame2 == false)
			throw new IllegalStateException(
					"Error in: " + getClass().getName() + ". Neither \"frameA\" nor \"frameB\" is attached to the robot!");

		if (hasRobotAttachedToFrame1 == true && hasRobotAttachedToFrame2 == true)
			throw new IllegalStateException("Error in:" + getClass().getName()
					+ ". The \"frameA\" and \"frameB\" frames are attached to a robot!");
	}

	/**
	 * A frame is supported if it has a static path to the root frame of a World root, or if it has
	 * a robot attached.
	 */
	private static boolean isSupportedFrame(final Frame frame) {
		final SpatialObject rootObject = frame.findRootObject();
		if ((rootObject instanceof World && frame.hasStaticPathTo(rootObject.getRootFrame()))
				|| DeviceUtilities.frameHasRobot(frame)) {
			return true;
		}
		return false;
	}

	/**
	 * Robot attachment is queried again on every call rather than cached, so the result follows
	 * the current attachment state. For MOVING this returns the frame with the robot, for FIXED
	 * the one without.
	 */
	private Frame getSpecificFrame(FrameMotionState frameState) {
		boolean hasRobotAttachedToFrame1 = DeviceUtilities.frameHasRobot(_frameA);
		boolean hasRobotAttachedToFrame2 = DeviceUtilities.frameHasRobot(_frameB);

		checkFramesAttachInformation(hasRobotAttachedToFrame1, hasRobotAttachedToFrame2);

		// Once the check has passed, exactly one frame has a robot, so "not A" means B is the
		// robot frame.
		if ((hasRobotAttachedToFrame1 && frameState == FrameMotionState.MOVING)
				|| (!hasRobotAttachedToFrame1 && frameState == FrameMotionState.FIXED))
			return _frameA;
		else
			return _frameB;
	}

	/**
	 * Returns the frame which has a robot attached.<br>
	 * If neither frameA nor frameB has a robot attached an {@code IllegalStateException} is thrown.<br>
	 * If both frameA and frameB have a robot attached an {@code IllegalStateException} is thrown.
	 *
	 * @return moving frame, frameA or frameB.
	 */
	public Frame getMovingFrame() {
		return getSpecificFrame(FrameMotionState.MOVING);
	}

	/**
	 * Returns the frame which has no robot attached.<br>
	 * If both frameA and frameB have a robot attached an {@code IllegalStateException} is thrown.<br>
	 * If neither frameA nor frameB has a robot attached an {@code IllegalStateException} is thrown.
	 *
	 * @return fixed frame, frameA or frameB.
	 */
	public Frame getFixedFrame() {
		return getSpecificFrame(FrameMotionState.FIXED);
	}

	/**
	 * Return the SpatialObject to which the moving frame belongs to.
	 *
	 * @return the robot belongs to the moving frame.
	 * @throws IllegalStateException
	 *             If neither frameA and frameB is attached to robot or both are attached to a robot.
	 */
	public SpatialObject getRobotAttachedToMovingFrame() {
		return DeviceUtilities.searchRobot(getMovingFrame());
	}

	/**
	 * Returns the distance threshold of this condition.
	 *
	 * @return the distance threshold
	 */
	public double getDistanceTreshold() {
		return _distanceThreshold;
	}

	@Override
	public String toString() {
		StringBuilder returnString = new StringBuilder();
		returnString.append(getClass().getName() + ": ");
		returnString.append(String.format(Locale.ENGLISH, "threshold distance = %f [mm].'", _distanceThreshold));

		return returnString.toString();
	}

	@Override
	public String getControllerName() {
		// Only a success is cached. An IllegalStateException from the frame lookup is logged and
		// gives null without being cached.
		if (_foundControllerName == null) {
			try {
				_foundControllerName = getRobotAttachedToMovingFrame().getCapability(IControllerDevice.class).getControllerName();
			} catch (IllegalStateException e) {
				LOG.warn(
						"The getController() method returned with null due to following exception" +
						"thrown by the checkFramesAttachInformation() method: ",
						e);
				return null;
			}

		}
		return _foundControllerName;
	}

}
