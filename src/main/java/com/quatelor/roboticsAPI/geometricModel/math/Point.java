package com.quatelor.roboticsAPI.geometricModel.math;

/**
 * Immutable point in three-dimensional cartesian space, in millimeters.
 */
public final class Point
{
    private final Vector _position;

    /**
     * Keeps the vector as given; Vector is immutable.
     */
    private Point(Vector position)
    {
        _position = position;
    }

    /**
     * Creates the point at the end of a position vector.
     *
     * @param position
     *        the position vector
     * @return the point
     */
    public static Point of(Vector position)
    {
        return new Point(position);
    }

    @Override
    public String toString()
    {
        // Prints like the vector, e.g. "[1, 2.5, 0]".
        return _position.toString();
    }
}
