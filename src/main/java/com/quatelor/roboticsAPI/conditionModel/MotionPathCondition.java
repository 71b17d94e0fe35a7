package com.quatelor.roboticsAPI.conditionModel;

import java.util.Locale;

/**
 * The {@link MotionPathCondition}.
 *
 */
public class MotionPathCondition extends MotionCondition {
	private final ReferenceType _reference;
	private final double _distance;
	private final long _delay;

	/**
	 * START requires distance >= 0 and DEST requires distance <= 0. The delay sign is only checked
	 * when the distance is exactly 0.
	 */
	public MotionPathCondition(ReferenceType reference, double distance, long delay) {
		super();
		if (reference == null)
			throw new IllegalArgumentException("Direction parameter must not be null.");
		// Check if the distance is not negative when measured from start.
		if (reference == ReferenceType.START) {
			if (distance < 0)
				throw new IllegalArgumentException(
						"Distance must not be less than 0 if motion path condition is measured from START pose.");

			// Check if delay is not negative.
			if (Double.compare(0, distance) == 0 && delay < 0)
				throw new IllegalArgumentException(
						"Delay must not be less than 0 if motion path condition is measured from START pose and distance is 0.");
		}
		// Check if the distance is not positive when measured from destination.
		else if (reference == ReferenceType.DEST) {
			if (distance > 0)
				throw new IllegalArgumentException(
						"Distance must not be greater than 0 if motion path condition is measured from DEST pose.");

			// Check if delay is not positive.
			if (Double.compare(0, distance) == 0 && delay > 0)
				throw new IllegalArgumentException(
						"Delay must not be greater than 0 if motion path condition is measured from DEST pose and distance is 0.");
		}

		this._reference = reference;
		this._distance = distance;
		this._delay = delay;
	}

	/**
	 * Creates a condition based on motion distance measured from start or end pose.
	 *
	 * @param reference
	 *             referencing to either start or end position of a motion.
	 * @param distance
	 *             distance to start or end position of motion. A value not less than 0 is expected if
	 *             <code>reference</code> is {@link ReferenceType#START}, a value not greater than 0 if it is
	 *             {@link ReferenceType#DEST}.
	 *
	 * @return The created {@link MotionPathCondition} instance
	 *
	 * @throws IllegalArgumentException
	 *             if the mandatory argument <code>reference</code> is missing; if a negative distance is set whereas
	 *             the <code>reference</code> parameter is {@link ReferenceType#START}; or if the given value
	 *             is larger than 0 whereas the reference is {@link ReferenceType#DEST}.
	 */
	public static MotionPathCondition createFromDistance(ReferenceType reference, double distance) {
		// A delay of 0 always passes both delay checks, so only the distance sign can reject this
		// call.
		return new MotionPathCondition(reference, distance, 0);
	}

	/**
	 * Creates a condition based on motion time measured from start or end pose.
	 *
	 * @param reference
	 *             referencing to either start or end position of a motion.
	 * @param delay
	 *             time interval relative to the corresponding pose. A value not less than 0 is expected if
	 *             <code>reference</code> is {@link ReferenceType#START}, a value not greater than 0 if it is
	 *             {@link ReferenceType#DEST}.
	 *
	 * @return The created {@link MotionPathCondition} instance
	 *
	 * @throws IllegalArgumentException
	 *             if the mandatory argument <code>reference</code> is missing; if a negative time delay is set whereas
	 *             the <code>reference</code> parameter is {@link ReferenceType#START}; or if the given value
	 *             is larger than 0 whereas the reference is {@link ReferenceType#DEST}.
	 */
	public static MotionPathCondition createFromDelay(ReferenceType reference, long delay) {
		// A distance of 0 means the delay sign check applies: START needs delay >= 0 and DEST
		// needs delay <= 0.
		return new MotionPathCondition(reference, 0, delay);
	}

	public ReferenceType getReference() {
		return _reference;
	}

	/**
	 * Returns the distance measured from start or end position depending on the specified <code>ReferenceType</code>.
	 *
	 * @return The distance measured from start or end position.
	 */
	public double getDistance() {
		return _distance;
	}

	/**
	 * Returns the time interval relative to the start or end pose.
	 *
	 * @return delay
	 */
	public long getDelay() {
		return _delay;
	}

	@Override
	public String toString() {
		return String.format(Locale.ENGLISH,
				"'MotionPathCondition: reference = %s, distance = %f [mm], delay = %d [ms]'", _reference, _distance,
				_delay);
	}
}
