package com.quatelor.roboticsAPI.geometricModel.math;

/**
 * Immutable vector in three-dimensional cartesian space.
 */
public final class Vector
{
    /**
     * The zero vector.
     */
    public static final Vector ZERO = new Vector(0, 0, 0);

    private final double _x;
    private final double _y;
    private final double _z;

    /**
     * Fields are final, so a Vector never changes after creation.
     */
    private Vector(double x, double y, double z)
    {
        _x = x;
        _y = y;
        _z = z;
    }

    /**
     * Creates a vector from its components.
     *
     * @param x
     *        the x component
     * @param y
     *        the y component
     * @param z
     *        the z component
     * @return the vector
     */
    public static Vector of(double x, double y, double z)
    {
        return new Vector(x, y, z);
    }

    public double getX()
    {
        return _x;
    }

    public double getY()
    {
        return _y;
    }

    public double getZ()
    {
        return _z;
    }

    /**
     * Gets a component by its index.
     *
     * @param index
     *        0 for x, 1 for y, 2 for z
     * @return the component
     */
    public double get(int index)
    {
        // Same order as Matrix rows: 0, 1 and 2 for x, y and z; any other index throws.
        switch (index)
        {
        case 0:
            return _x;
        case 1:
            return _y;
        case 2:
            return _z;
        default:
            throw new IndexOutOfBoundsException("index " + index);
        }
    }

    public Vector add(Vector other)
    {
        return new Vector(_x + other._x, _y + other._y, _z + other._z);
    }

    public Vector subtract(Vector other)
    {
        return new Vector(_x - other._x, _y - other._y, _z - other._z);
    }

    public Vector multiply(double factor)
    {
        return new Vector(_x * factor, _y * factor, _z * factor);
    }

    public double dotProduct(Vector other)
    {
        return _x * other._x + _y * other._y + _z * other._z;
    }

    /**
     * The euclidean length of this vector.
     *
     * @return the length
     */
    public double length()
    {
        // Example: (3, 4, 0) has length 5.
        return Math.sqrt(dotProduct(this));
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Vector))
        {
            return false;
        }
        final Vector other = (Vector) obj;
        // Double.compare makes NaN equal to NaN and 0.0 different from -0.0. This matches
        // hashCode, which hashes the same bits.
        return Double.compare(_x, other._x) == 0 && Double.compare(_y, other._y) == 0
            && Double.compare(_z, other._z) == 0;
    }

    @Override
    public int hashCode()
    {
        return java.util.Arrays.hashCode(new double[] { _x, _y, _z });
    }

    @Override
    public String toString()
    {
        // Example output: "[1, 2.5, 0]". The format has at most three fraction digits and never
        // prints "-0" for -0.0.
        return String.format("[%s, %s, %s]", MathUtils.format(_x), MathUtils.format(_y), MathUtils.format(_z));
    }
}
