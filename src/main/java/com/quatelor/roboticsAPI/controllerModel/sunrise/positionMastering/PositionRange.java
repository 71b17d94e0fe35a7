package com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering;

/**
 * Position range of axis.
 * 
 * @see IPositionMastering
 */
public enum PositionRange
{
	/**
	 * Positive barrier detected.
	 */
	POSITIVE_BARRIER(0),

	/**
	 * Positive range detected.
	 */
	POSITIVE_RANGE(1),

	/**
	 * Mastering range detected.
	 */
	MASTERING_RANGE(2),

	/**
	 * Negative range detected.
	 */
	NEGATIVE_RANGE(3),

	/**
	 * Negative barrier detected.
	 */
	NEGATIVE_BARRIER(4),

	/**
	 * Position unknown.
	 */
	UNKNOWN_RANGE(5);

	/**
	 * The numeric codes exchanged with the controller; they run 0 to 5 in declaration order.
	 */
	private final int _stateAsInt;

	private PositionRange(final int stateAsInt)
	{
		this._stateAsInt = stateAsInt;
	}

	/**
	 * Returns the {@link PositionRange} for the given numeral value.
	 * 
	 * @param state
	 *            integer value of the position range as in the {@link PositionRange} enum specified.
	 * @return the {@link PositionRange}
	 * @throws PositionRangeException
	 *             if value is unknown
	 */
	public static PositionRange valueOf(final int state) throws PositionRangeException
	{
		// Linear search over the six constants, so a code is bound to its enum value, not to its
		// ordinal.
		for (final PositionRange item : PositionRange.values())
		{
			if (item.getStateId() == state)
			{
				return item;
			}
		}
		// Any code outside 0 to 5 throws a checked exception instead of returning null.
		throw new PositionRangeException(String.format("The integer value %d for PositionRangeState is unknown", state));
	}

	/**
	 * Converts the {@link PositionRange} to its numeral constant.
	 * 
	 * @param positionRange
	 *            {@link PositionRange} to convert
	 * @return the numeral constant of the {@link PositionRange}
	 */
	public static int valueOf(final PositionRange positionRange)
	{
		return positionRange.getStateId();
	}

	/**
	 * Returns the {@link PositionRange} that results when exiting the current {@link PositionRange} in the positive driving direction.
	 * 
	 * @param currentPositionRange
	 *            the current {@link PositionRange}
	 * @return the next {@link PositionRange} when driving in the positive direction
	 */
	public static PositionRange getNextPositiveRange(final PositionRange currentPositionRange)
	{
		// In the positive direction the ranges run NEGATIVE_BARRIER, NEGATIVE_RANGE,
		// MASTERING_RANGE, POSITIVE_RANGE, POSITIVE_BARRIER.
		switch (currentPositionRange)
		{
		case POSITIVE_RANGE:
			return POSITIVE_BARRIER;
		case MASTERING_RANGE:
			return POSITIVE_RANGE;
		case NEGATIVE_RANGE:
			return MASTERING_RANGE;
		case NEGATIVE_BARRIER:
			return NEGATIVE_RANGE;
		default:
			// Returns null for POSITIVE_BARRIER and UNKNOWN_RANGE, since they have no successor in
			// this direction.
			return null;
		}
	}

	/**
	 * Returns the {@link PositionRange} that results when exiting the current {@link PositionRange} in the negative driving direction.
	 * 
	 * @param currentPositionRange
	 *            the current {@link PositionRange}
	 * @return the next {@link PositionRange} when driving in the negative direction
	 */
	public static PositionRange getNextNegativeRange(final PositionRange currentPositionRange)
	{
		switch (currentPositionRange)
		{
		case POSITIVE_BARRIER:
			return POSITIVE_RANGE;
		case POSITIVE_RANGE:
			return MASTERING_RANGE;
		case MASTERING_RANGE:
			return NEGATIVE_RANGE;
		case NEGATIVE_RANGE:
			return NEGATIVE_BARRIER;
		default:
			// Returns null for NEGATIVE_BARRIER and UNKNOWN_RANGE; callers must handle the null.
			return null;
		}
	}

	/**
	 * @return the state id of {@link PositionRange}
	 */
	public int getStateId()
	{
		return this._stateAsInt;
	}
}
