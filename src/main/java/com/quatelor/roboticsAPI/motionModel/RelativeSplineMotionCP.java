package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.math.XyzAbcTransformation;

import java.util.Locale;

/**
 * Relative spline motion that is split into spline motion segments which are in
 * correction mode and interpreted by the default robot controller.
 * 
 * @see ControlModeFactory
 * 
 */
public abstract class RelativeSplineMotionCP<T extends SplineMotionCP<T>> extends SplineMotionCP<T>
{
	/**
	 * Null means the TCP is the reference frame.
	 */
	private Frame _referenceFrame;
	/**
	 * The six offsets are kept as separate values so the setters can change each one on its own;
	 * angles are in radians.
	 */
	private double _x;
	private double _y;
	private double _z;
	private double _a;
	private double _b;
	private double _c;

	/**
	 * Constructs a spline motion with no further parameters. Parameters must be
	 * set separately.
	 */
	protected RelativeSplineMotionCP()
	{
		// With this constructor all offsets stay 0.0 until the setters are called.
		_referenceFrame = null;
	}

	/**
	 * This method will move the TCP relative to the current position by the
	 * value defined in a transformation. The reference frame is used for
	 * determining the coordinate system of the transformation.The reference
	 * frame is used for determining the coordinate system. If the reference
	 * frame is <code>null</code> (which is default if using the 1-arg
	 * constructor), the TCP is used as a reference frame. Note that if a moving
	 * reference frame such as the TCP is used when the motion is planned, this
	 * motion behaves differently in that the destination frame cannot be
	 * influenced by changing the TCP during execution.
	 * 
	 * @param deltaTcpTransformation
	 *            transformation of the TCP facing a given reference frame
	 * @param referenceFrame
	 *            reference frame; can be a fixed frame or <code>null</code> for
	 *            using the TCP as reference
	 */
	protected RelativeSplineMotionCP(final ITransformation deltaTcpTransformation, final Frame referenceFrame)
	{
		super();
		// Null is rejected here, before XyzAbcTransformation.of can be reached.
		if (deltaTcpTransformation == null)
			throw new IllegalArgumentException("offset of relative motion was null");
		// The transformation is broken into x, y, z and alpha, beta, gamma in radians; later
		// changes to the passed object do not affect this motion.
		XyzAbcTransformation trafo = XyzAbcTransformation.of(deltaTcpTransformation);
		_x = trafo.getX();
		_y = trafo.getY();
		_z = trafo.getZ();
		_a = trafo.getAlphaRad();
		_b = trafo.getBetaRad();
		_c = trafo.getGammaRad();
		// Null is accepted and means the TCP is used as the reference.
		_referenceFrame = referenceFrame;
	}

	/**
	 * This method will move the TCP in x,y,z relative to the current position
	 * by the value defined by the vector and in a-,b-,c relative to the current orientation (defined by all
	 * angles in RAD). The reference frame is used for determining the coordinate system of the vector. If the
	 * reference frame is <code>null</code> (which is default if using the 1-arg constructor), the TCP is used as a reference frame. The
	 * 2-arg constructor provides a way to use a fixed reference frame. Note that if a moving reference frame such
	 * as the TCP is used when the motion is planned, this motion behaves differently in that the destination
	 * frame cannot be influenced by changing the TCP during execution.
	 * 
	 * @param deltaTcpX
	 *            position of the TCP ("x") facing a given reference frame
	 * @param deltaTcpY
	 *            position of the TCP ("y") facing a given reference frame
	 * @param deltaTcpZ
	 *            position of the TCP ("z") facing a given reference frame
	 * @param deltaTcpAlphaRad
	 *            RAD-orientation of the TCP ("a") facing a given reference frame
	 * @param deltaTcpBetaRad
	 *            RAD-orientation of the TCP ("b") facing a given reference frame
	 * @param deltaTcpGammaRad
	 *            RAD-orientation of the TCP ("c") facing a given reference frame
	 * @param referenceFrame
	 *            reference frame; can be a fixed frame or <code>null</code> for
	 *            using the TCP as reference
	 */
	protected RelativeSplineMotionCP(final double deltaTcpX, final double deltaTcpY, final double deltaTcpZ, final double deltaTcpAlphaRad, final double deltaTcpBetaRad, final double deltaTcpGammaRad,
			final Frame referenceFrame)
	{
		super();
		_x = deltaTcpX;
		_y = deltaTcpY;
		_z = deltaTcpZ;
		_a = deltaTcpAlphaRad;
		_b = deltaTcpBetaRad;
		_c = deltaTcpGammaRad;
		_referenceFrame = referenceFrame;
	}

	/**
	 * returns the offset of the relative motion as a Transformation.
	 * 
	 * @return the offset with angles in RAD
	 */
	public Transformation getOffset()
	{
		// A new Transformation is built on each call from the current field values, so setter
		// changes show up at once.
		return Transformation.ofRad(_x, _y, _z, _a, _b, _c);
	}

	/**
	 * Returns the short string description of the Motion using getOffset()
	 * instead of the separate offset fields.
	 * 
	 * @return string in short description form
	 */
	String shortToString()
	{
		// Locale.ENGLISH keeps the output the same whatever the default locale is.
		return String.format(Locale.ENGLISH, "%s (%s)", getMotionName(), getOffset());
	}

	@Override
	public String toString()
	{
		String string = shortToString();

		// formatParameterInfo gives "" when no parameter is set, so no trailing space is added
		// then.
		String param = formatParameterInfo();
		if (!param.isEmpty())
			string += " " + param;
		return string;
	}

	/**
	 * Sets the reference frame of the motion. The reference frame is used for
	 * determining the coordinate system of the transformation. If the reference
	 * frame is <code>null</code> (which is default if using the 1-arg
	 * constructor), the TCP is used as a reference frame. Note that if a moving
	 * reference frame such as the TCP is used when the motion is planned, this
	 * motion behaves differently in that the destination frame cannot be
	 * influenced by changing the TCP during execution.
	 * 
	 * @param referenceFrame
	 *            a reference frame to use as reference
	 * @return the motion object (for parameterization)
	 */
	public T setReferenceFrame(final Frame referenceFrame)
	{
		// Null may be passed here to return to the TCP reference.
		_referenceFrame = referenceFrame;
		return self();
	}

	/**
	 * Getter for the reference frame of the motion.
	 * 
	 * @return the reference frame as a relative reference or null for default
	 *         tcp frame.
	 */
	public Frame getReferenceFrame()
	{
		return _referenceFrame;
	}

	/**
	 * Sets the offset in x as part of the relative position offset for the CP of the TCP.
	 * 
	 * @param offset new X offset
	 * @return the object of this instance
	 */
	public T setXOffset(double offset)
	{
		_x = offset;
		return self();
	}

	/**
	 * Sets the offset in y as part of the relative position offset for the CP of the TCP.
	 * 
	 * @param offset new Y offset
	 * @return the object of this instance
	 */
	public T setYOffset(double offset)
	{
		_y = offset;
		return self();
	}

	/**
	 * Sets the offset in z as part of the relative position offset for the CP of the TCP.
	 * 
	 * @param offset new Z offset
	 * @return the object of this instance
	 */
	public T setZOffset(double offset)
	{
		_z = offset;
		return self();
	}

	/**
	 * Sets the offset in alpha as part of the relative position offset for the CP of the TCP.
	 * 
	 * @param offset new alpha offset in RAD
	 * @return the object of this instance
	 */
	public T setAOffset(double offset)
	{
		_a = offset;
		return self();
	}

	/**
	 * Sets the offset in beta as part of the relative position offset for the CP of the TCP.
	 * 
	 * @param offset new beta offset in RAD
	 * @return the object of this instance
	 */
	public T setBOffset(double offset)
	{
		_b = offset;
		return self();
	}

	/**
	 * Sets the offset in gamma as part of the relative position offset for the CP of the TCP.
	 * 
	 * @param offset new gamma offset in RAD
	 * @return the object of this instance
	 */
	public T setCOffset(double offset)
	{
		_c = offset;
		return self();
	}

}
