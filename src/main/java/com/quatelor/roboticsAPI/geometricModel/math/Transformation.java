package com.quatelor.roboticsAPI.geometricModel.math;

/**
 * Immutable rigid transformation, given by its translation and its rotation matrix. The Euler
 * angles are alpha (A) about z, beta (B) about y and gamma (C) about x, in radians.
 */
public class Transformation implements ITransformation
{
    /**
     * The transformation without translation and rotation.
     */
    public static final Transformation IDENTITY = new Transformation(Vector.ZERO, Matrix.IDENTITY);

    private final Vector _translation;
    private final Matrix _rotation;

    /**
     * Both parts are required. This is the only place that checks for null, and all subclasses
     * pass through it.
     */
    Transformation(Vector translation, Matrix rotation)
    {
        if (translation == null)
        {
            throw new IllegalArgumentException("translation is null");
        }
        if (rotation == null)
        {
            throw new IllegalArgumentException("rotation is null");
        }
        _translation = translation;
        _rotation = rotation;
    }

    /**
     * Creates a transformation equal to any other transformation.
     *
     * @param transformation
     *        the transformation
     * @return the transformation
     */
    public static Transformation of(ITransformation transformation)
    {
        // Exact class test: a MatrixTransformation or XyzAbcTransformation is copied, so the
        // result's class is always Transformation.
        if (transformation.getClass() == Transformation.class)
        {
            return (Transformation) transformation;
        }
        return new Transformation(transformation.getTranslation(), transformation.getRotationMatrix());
    }

    /**
     * Creates a transformation from its translation and its rotation matrix.
     *
     * @param translation
     *        the translation in millimeters
     * @param rotation
     *        the rotation matrix
     * @return the transformation
     */
    public static Transformation of(Vector translation, Matrix rotation)
    {
        return new Transformation(translation, rotation);
    }

    /**
     * Creates a pure translation.
     *
     * @return the transformation
     */
    public static Transformation of(double x, double y, double z)
    {
        return new Transformation(Vector.of(x, y, z), Matrix.IDENTITY);
    }

    /**
     * Creates a transformation from its translation in millimeters and its Euler angles in
     * radians.
     *
     * @return the transformation
     */
    public static Transformation ofRad(double x, double y, double z, double alpha, double beta, double gamma)
    {
        // Euler angles are turned into a matrix here. Only the matrix is stored; angles read back
        // are derived from it again.
        return new Transformation(Vector.of(x, y, z), EulerZyxRotation.ofRad(alpha, beta, gamma).getMatrix());
    }

    @Override
    public Vector getTranslation()
    {
        return _translation;
    }

    @Override
    public Rotation getRotation()
    {
        // Each call makes a new wrapper that shares the immutable matrix.
        return new Rotation(_rotation);
    }

    @Override
    public Matrix getRotationMatrix()
    {
        return _rotation;
    }

    public double getX()
    {
        return _translation.getX();
    }

    public double getY()
    {
        return _translation.getY();
    }

    public double getZ()
    {
        return _translation.getZ();
    }

    /**
     * Each angle getter runs a full Euler decomposition. Reading all three repeats the work, which
     * toString avoids.
     */
    public double getAlphaRad()
    {
        return EulerZyxRotation.of(getRotation()).getAlphaRad();
    }

    public double getBetaRad()
    {
        return EulerZyxRotation.of(getRotation()).getBetaRad();
    }

    public double getGammaRad()
    {
        return EulerZyxRotation.of(getRotation()).getGammaRad();
    }

    @Override
    public Transformation compose(ITransformation other)
    {
        // Result is (R1 * t2 + t1, R1 * R2). Example: this = translation (1, 0, 0) rotated 90
        // degrees about z, other = translation (1, 0, 0); the result translation is (1, 1, 0).
        return new Transformation(_rotation.multiply(other.getTranslation()).add(_translation),
                _rotation.multiply(other.getRotationMatrix()));
    }

    @Override
    public Transformation invert()
    {
        final Matrix inverse = _rotation.transpose();
        // Inverse is (R^T, -R^T * t). Example: translation (1, 2, 3) without rotation gives (-1,
        // -2, -3).
        return new Transformation(inverse.multiply(_translation).multiply(-1), inverse);
    }

    @Override
    public double distanceTo(ITransformation other)
    {
        // Only the translations count, in millimeters; rotation is ignored.
        return other.getTranslation().subtract(_translation).length();
    }

    @Override
    public double rotationalDistanceTo(ITransformation other)
    {
        // Angle of the relative rotation R1^T * R2, taking this orientation to the other's.
        return AxisAngleRotation.of(getRotation().invert().compose(other.getRotation())).getAngle();
    }

    /**
     * Creates a transformation with the translation of this one and another rotation.
     *
     * @param rotation
     *        the new rotation
     * @return the transformation
     */
    public Transformation withRotation(IRotation rotation)
    {
        return new Transformation(_translation, rotation.getMatrix());
    }

    /**
     * Creates a transformation with the rotation of this one and another translation.
     *
     * @param translation
     *        the new translation
     * @return the transformation
     */
    public Transformation withTranslation(Vector translation)
    {
        return new Transformation(translation, _rotation);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Uses instanceof, so a subclass and a plain Transformation with the same values are
        // equal. Values must match exactly.
        if (!(obj instanceof Transformation))
        {
            return false;
        }
        final Transformation other = (Transformation) obj;
        return _translation.equals(other._translation) && _rotation.equals(other._rotation);
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals, which compares the same two parts.
        return 31 * _translation.hashCode() + _rotation.hashCode();
    }

    @Override
    public String toString()
    {
        // One decomposition serves all three angles. They are shown in degrees, while the getters
        // return radians.
        final EulerZyxRotation angles = EulerZyxRotation.of(getRotation());
        return String.format("[X=%s, Y=%s, Z=%s, A=%s, B=%s, C=%s]", MathUtils.format(getX()),
                MathUtils.format(getY()), MathUtils.format(getZ()),
                MathUtils.format(Math.toDegrees(angles.getAlphaRad())),
                MathUtils.format(Math.toDegrees(angles.getBetaRad())),
                MathUtils.format(Math.toDegrees(angles.getGammaRad())));
    }
}
