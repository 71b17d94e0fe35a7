package com.quatelor.roboticsAPI.geometricModel.physics;

import com.quatelor.roboticsAPI.geometricModel.math.MathUtils;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;

/**
 * Immutable inertia vector of a rigid body.
 * 
 */
public final class Inertia {

	/**
	 * Vector with all values 0.
	 */
	public static final Inertia ZERO = new Inertia(0,0,0);
	
	/**
	 * Creates a new inertia.
	 * 
	 * @param jX
	 *            value of the x axis
	 * @param jY
	 *            value of the y axis
	 * @param jZ
	 *            value of the z axis
	 * @return Inertia
	 */
	public static Inertia of(double jX, double jY, double jZ) {
		return new Inertia(jX, jY, jZ);
	}

	/**
	 * Creates a new inertia.
	 * 
	 * @param values
	 *            values of the inertia vector
	 * @return Inertia
	 */
	public static Inertia of(Vector values) {
		if (values == null) {
			throw new IllegalArgumentException("values is null");
		}
		return new Inertia(values.getX(), values.getY(), values.getZ());
	}

	private final double _jX, _jY, _jZ;

	/**
	 * Only a very small lower limit for values to be "close enough" to zero in the constructor.
	 */
	private static final double EPSILON = 0.0000000001;

	/**
	 * Components are never negative once constructed. Values in (-1e-10, 0) are treated as
	 * rounding noise and become 0, e.g. -1e-12 gives 0.0. Anything at or below -1e-10, e.g. -1e-9,
	 * throws. Every factory and withJ* method passes through here.
	 */
	private Inertia(double jX, double jY, double jZ) {
		if (jX < 0) {
			if (jX > -EPSILON) {
				jX = 0;
			} else {
				throw new IllegalArgumentException("jX must be positive or zero");
			}
		}
		if (jY < 0) {
			if (jY > -EPSILON) {
				jY = 0;
			} else {
				throw new IllegalArgumentException("jY must be positive or zero");
			}
		}
		if (jZ < 0) {
			if (jZ > -EPSILON) {
				jZ = 0;
			} else {
				throw new IllegalArgumentException("jZ must be positive or zero");
			}
		}

		_jX = jX;
		_jY = jY;
		_jZ = jZ;
	}

	public double getJX() {
		return _jX;
	}

	public double getJY() {
		return _jY;
	}

	public double getJZ() {
		return _jZ;
	}

	/**
	 * Creates a new inertia vector by replacing the X vector field of this inertia vector.
	 * 
	 * @param value
	 *            new value for X vector field
	 * @return new inertia vector
	 */
	public Inertia withJX(double value) {
		// Goes through the constructor, so replacing a component can throw just like creating a
		// new inertia.
		return new Inertia(value, _jY, _jZ);
	}

	/**
	 * Creates a new inertia vector by replacing the Y vector field of this inertia vector.
	 * 
	 * @param value
	 *            new value for Y vector field
	 * @return new inertia vector
	 */
	public Inertia withJY(double value) {
		return new Inertia(_jX, value, _jZ);
	}

	/**
	 * Creates a new inertia vector by replacing the Z vector field of this inertia vector.
	 * 
	 * @param value
	 *            new value for Z vector field
	 * @return new inertia vector
	 */
	public Inertia withJZ(double value) {
		return new Inertia(_jX, _jY, value);
	}

	/**
	 * @return inertia vector as a {@link Vector}
	 */
	public Vector toVector() {
		return Vector.of(_jX, _jY, _jZ);
	}

	@Override
	public String toString() {
		return String.format("[%s; %s; %s]", MathUtils.format(_jX), MathUtils.format(_jY), MathUtils.format(_jZ));
	}

	@Override
	public int hashCode() {
		// Each double's 64 bits are folded to 32 by XORing the high half into the low half, the
		// same mixing Double.hashCode uses. This keeps the hash consistent with the bitwise
		// equals.
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(_jX);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(_jY);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(_jZ);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Inertia)) {
			return false;
		}
		final Inertia other = (Inertia) obj;
		// Compares bit patterns, not ==. So 0.0 and -0.0 are unequal, and -0.0 can be stored
		// because -0.0 < 0 is false in the constructor.
		if (Double.doubleToLongBits(_jX) != Double.doubleToLongBits(other._jX)) {
			return false;
		}
		if (Double.doubleToLongBits(_jY) != Double.doubleToLongBits(other._jY)) {
			return false;
		}
		if (Double.doubleToLongBits(_jZ) != Double.doubleToLongBits(other._jZ)) {
			return false;
		}
		return true;
	}
}
