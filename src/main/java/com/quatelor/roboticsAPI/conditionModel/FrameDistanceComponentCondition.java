/*
 * Checks the distance between two frames only along chosen coordinate axes, taken in the
 * orientation of a fixed frame. The constructor passes both frames and the threshold to the
 * parent, then rejects an orientation frame or axis set that breaks the rules before it stores
 * them. The getters return the stored values, and toString reports the threshold and the axes.
 */
package com.quatelor.roboticsAPI.conditionModel;

import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.FrameChain;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.CoordinateAxis;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * @see FrameDistanceCondition
 */
public class FrameDistanceComponentCondition extends FrameDistanceCondition {
	private final Set<CoordinateAxis> _coordinateAxes;
	private final Frame _orientationFrame;

	/**
	 * @see FrameDistanceCondition
	 */
	public FrameDistanceComponentCondition(final Frame frameA,
			final Frame frameB, final double distanceThreshold,
			final Frame orientationFrame, Set<CoordinateAxis> coordinateAxes) {
		// Java requires the parent constructor to run first, so its checks on the two frames and
		// the threshold come before the ones below.
		super(frameA, frameB, distanceThreshold);

		if (coordinateAxes == null) {
			throw new IllegalArgumentException(
					"The \"coordinateAxes\" parameter must not be null!");
		}

		if (orientationFrame == null) {
			throw new IllegalArgumentException(
					"The \"orientationFrame\" parameter must not be null!");
		}

		if (coordinateAxes.isEmpty()) {
			throw new IllegalArgumentException(
					"CoordinateAxes Set is empty!");
		}

		// The null check above must come first, because findRootObject would otherwise be called
		// on a null reference.
		if (!isFrameConnected(orientationFrame)) {
			throw new IllegalArgumentException(
					"The \"orientationFrame\" must have a connection to the World!");
		}

		// A connected frame that is not static is refused with UnsupportedOperationException
		// rather than IllegalArgumentException.
		if (!isStaticFrame(orientationFrame)) {
			throw new UnsupportedOperationException(
					"FrameDistanceComponentCondition does not support dynamic frames yet (\"orientationFrame\")");
		}

		_orientationFrame = orientationFrame;
		// The copy keeps later changes to the caller's set out of this condition. The isEmpty
		// check above also matters here: EnumSet.copyOf throws on an empty set that is not an
		// EnumSet.
		_coordinateAxes = EnumSet.copyOf(coordinateAxes);

	}

	private static boolean isFrameConnected(Frame frame) {
		return (frame.findRootObject() instanceof World);
	}

	private static boolean isStaticFrame(Frame frame) {
		return FrameChain.create(frame, null).isStatic();
	}

	/**
	 * @see FrameDistanceCondition
	 */
	public Frame getOrientationFrame() {
		return _orientationFrame;
	}

	/**
	 * @see FrameDistanceCondition
	 */
	public Set<CoordinateAxis> getCoordinateAxes() {
		return _coordinateAxes;
	}

	/**
	 * @see FrameDistanceCondition
	 */
	public String toString() {
		StringBuilder returnString = new StringBuilder();
		returnString.append(getClass().getName() + ": ");
		returnString.append(String.format(Locale.ENGLISH, "threshold distance = %f [mm]", this.getDistanceTreshold()));
		returnString.append(String.format(Locale.ENGLISH, ", coordinateAxes used during optional projection = %s.'", _coordinateAxes.toString()));
		return returnString.toString();
	}
}
