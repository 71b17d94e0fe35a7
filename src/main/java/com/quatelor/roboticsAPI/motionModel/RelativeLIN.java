package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.math.EulerZyxRotation;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;
import com.quatelor.roboticsAPI.geometricModel.math.XyzAbcTransformation;

/**
 * Spline motion in correction mode which is interpreted by the default robot
 * controller.
 * 
 * @see ControlModeFactory
 * 
 */
public final class RelativeLIN extends RelativeSplineMotionCP<RelativeLIN>
{
	@Override
	protected String getMotionName()
	{
		return "Relative LIN";
	}

	/**
	 * Constructs a relative LIN motion with no further parameters.
	 * Parameters must be set separately.
	 */
	public RelativeLIN()
	{
	}

	/**
	 * See {@link #RelativeLIN(ITransformation, Frame)}
	 * 
	 * @param deltaTcpTransformation
	 */
	public RelativeLIN(final ITransformation deltaTcpTransformation)
	{
		// A null reference frame means the TCP is used as the reference.
		super(deltaTcpTransformation, null);
	}

	/**
	 * The LIN motion will move the TCP relative to the current position by the
	 * value defined in a transformation. The reference frame is used for
	 * determining the coordinate system of the transformation. If the reference
	 * frame is <code>null</code> (which is default if using the 1-arg
	 * constructor), the TCP is used as a reference frame. The 2-arg constructor
	 * provides a way to use a fixed reference frame. Note that if a moving
	 * reference frame such as the TCP is used when the motion is planned, this
	 * motion behaves differently in that the destination frame cannot be
	 * influenced by changing the TCP during execution.
	 * 
	 * @param deltaTcpTransformation
	 *            transformation of the TCP facing a given reference frame
	 * @param referenceFrame
	 *            reference frame; can be a fixed frame or <code>null</code> for
	 *            using the TCP as reference
	 * @see Transformation
	 * @see XyzAbcTransformation
	 */
	public RelativeLIN(final ITransformation deltaTcpTransformation, final Frame referenceFrame)
	{
		super(deltaTcpTransformation, referenceFrame);
	}

	/**
	 * See {@link #RelativeLIN(Vector, Frame)}.
	 * 
	 * @param deltaTcpPosition
	 */
	public RelativeLIN(final Vector deltaTcpPosition)
	{
		// Only a translation is given, so the rotation is EulerZyxRotation.NONE and the
		// orientation stays unchanged.
		super(XyzAbcTransformation.of(deltaTcpPosition, EulerZyxRotation.NONE), null);
	}

	/**
	 * The LIN motion will move the TCP in x,y,z relative to the current
	 * position by the value defined by the vector. The reference frame is used
	 * for determining the coordinate system of the vector. If the reference
	 * frame is <code>null</code> (which is default if using the 1-arg
	 * constructor), the TCP is used as a reference frame. The 2-arg constructor
	 * provides a way to use a fixed reference frame. Note that if a moving
	 * reference frame such as the TCP is used when the motion is planned, this
	 * motion behaves differently in that the destination frame cannot be
	 * influenced by changing the TCP during execution.
	 * 
	 * @param deltaTcpPosition
	 *            position of the TCP facing a given reference frame
	 * @param referenceFrame
	 *            reference frame; can be a fixed frame or <code>null</code> for
	 *            using the TCP as reference
	 * @see Transformation
	 * @see XyzAbcTransformation
	 */
	public RelativeLIN(final Vector deltaTcpPosition, final Frame referenceFrame)
	{
		// Same as the vector constructor, but with the given reference frame; null still means the
		// TCP.
		super(XyzAbcTransformation.of(deltaTcpPosition, EulerZyxRotation.NONE), referenceFrame);
	}

	/**
	 * See {@link #RelativeLIN(double, double, double, double, double, double, Frame)}.
	 * Uses a null-reference.
	 * 
	 * @param deltaTcpX
	 * @param deltaTcpY
	 * @param deltaTcpZ
	 */
	public RelativeLIN(final double deltaTcpX, final double deltaTcpY, final double deltaTcpZ)
	{
		// Pure translation: the three angle offsets are 0 and the reference frame is null, so the
		// TCP is used.
		super(deltaTcpX, deltaTcpY, deltaTcpZ, 0, 0, 0, null);
	}

	/**
	 * See {@link #RelativeLIN(double, double, double, double, double, double, Frame)}.
	 * 
	 * @param deltaTcpX
	 * @param deltaTcpY
	 * @param deltaTcpZ
	 * @param referenceFrame
	 */
	public RelativeLIN(final double deltaTcpX, final double deltaTcpY, final double deltaTcpZ, final Frame referenceFrame)
	{
		// Pure translation relative to the given frame; all three angle offsets are 0.
		super(deltaTcpX, deltaTcpY, deltaTcpZ, 0, 0, 0, referenceFrame);
	}

	/**
	 * See {@link #RelativeLIN(double, double, double, double, double, double, Frame)}.
	 * Uses a null-reference.
	 * 
	 * @param deltaTcpX
	 * @param deltaTcpY
	 * @param deltaTcpZ
	 * @param deltaTcpAlphaRad
	 * @param deltaTcpBetaRad
	 * @param deltaTcpGammaRad
	 */
	public RelativeLIN(final double deltaTcpX, final double deltaTcpY, final double deltaTcpZ, final double deltaTcpAlphaRad,
			final double deltaTcpBetaRad, final double deltaTcpGammaRad)
	{
		// All six offsets are passed through unchanged; angles are in radians, and the reference
		// frame is null.
		super(deltaTcpX, deltaTcpY, deltaTcpZ, deltaTcpAlphaRad, deltaTcpBetaRad, deltaTcpGammaRad, null);
	}

	/**
	 * The LIN motion will move the TCP in x,y,z relative to the current
	 * position by the value defined by the vector and in a-,b-,c relative to
	 * the current orientation (defined by all angles in RAD). The reference
	 * frame is used for determining the coordinate system of the vector. If the
	 * reference frame is <code>null</code> (which is default if using the 1-arg
	 * constructor), the TCP is used as a reference frame. The 2-arg constructor
	 * provides a way to use a fixed reference frame. Note that if a moving
	 * reference frame such as the TCP is used when the motion is planned, this
	 * motion behaves differently in that the destination frame cannot be
	 * influenced by changing the TCP during execution.
	 * 
	 * @param deltaTcpX
	 *            position of the TCP ("x") facing a given reference frame
	 * @param deltaTcpY
	 *            position of the TCP ("y") facing a given reference frame
	 * @param deltaTcpZ
	 *            position of the TCP ("z") facing a given reference frame
	 * @param deltaTcpAlphaRad
	 *            RAD-orientation of the TCP ("a") facing a given reference
	 *            frame
	 * @param deltaTcpBetaRad
	 *            RAD-orientation of the TCP ("b") facing a given reference
	 *            frame
	 * @param deltaTcpGammaRad
	 *            RAD-orientation of the TCP ("c") facing a given reference
	 *            frame
	 * @param referenceFrame
	 *            reference frame; can be a fixed frame or <code>null</code> for
	 *            using the TCP as reference
	 * @see Transformation
	 * @see XyzAbcTransformation
	 */
	public RelativeLIN(final double deltaTcpX, final double deltaTcpY, final double deltaTcpZ, final double deltaTcpAlphaRad,
			final double deltaTcpBetaRad, final double deltaTcpGammaRad, final Frame referenceFrame)
	{
		// The angles are expected in radians; no degree conversion happens on this path.
		super(deltaTcpX, deltaTcpY, deltaTcpZ, deltaTcpAlphaRad, deltaTcpBetaRad, deltaTcpGammaRad, referenceFrame);
	}

	@Override
	public SplineType getType()
	{
		// The spline type tells the controller to interpret this segment as a relative LIN.
		return SplineType.RELATIVE_LIN;
	}
}
