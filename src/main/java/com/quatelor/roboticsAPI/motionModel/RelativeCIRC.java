package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.XyzAbcTransformation;

/**
 * Circular motion relative to the current position of the TCP, through an auxiliary offset to the destination
 * offset.
 */
public final class RelativeCIRC extends RelativeSplineMotionCP<RelativeCIRC>
{
	private final XyzAbcTransformation _auxiliaryOffset;

	/**
	 * @param auxiliaryOffset
	 *            offset of the auxiliary point from the current TCP position
	 * @param destinationOffset
	 *            offset of the destination from the current TCP position
	 */
	public RelativeCIRC(final ITransformation auxiliaryOffset, final ITransformation destinationOffset)
	{
		super(destinationOffset, null);
		// The check comes after super() because Java requires the super call to be the first
		// statement.
		if (auxiliaryOffset == null)
			throw new IllegalArgumentException("auxiliary offset of relative motion was null");
		// The offset is kept in XYZ/ABC form, whatever ITransformation implementation was passed
		// in.
		_auxiliaryOffset = XyzAbcTransformation.of(auxiliaryOffset);
	}

	/**
	 * @return the offset of the auxiliary point
	 */
	public ITransformation getAuxiliaryMatrix()
	{
		// Returns the converted offset, not the object given to the constructor.
		return _auxiliaryOffset;
	}

	@Override
	protected String getMotionName()
	{
		return "Relative CIRC";
	}

	@Override
	public SplineType getType()
	{
		return SplineType.RELATIVE_CIRC;
	}
}
