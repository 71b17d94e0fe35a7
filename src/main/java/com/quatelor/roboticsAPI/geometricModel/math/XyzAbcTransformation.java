package com.quatelor.roboticsAPI.geometricModel.math;

/**
 * Transformation given by its translation X, Y, Z in millimeters and its Euler angles A (about z),
 * B (about y) and C (about x) in radians.
 */
public final class XyzAbcTransformation extends Transformation
{
    private XyzAbcTransformation(Vector translation, Matrix rotation)
    {
        super(translation, rotation);
    }

    /**
     * Creates the X, Y, Z, A, B, C form of any transformation.
     *
     * @param transformation
     *        the transformation
     * @return the transformation
     */
    public static XyzAbcTransformation of(ITransformation transformation)
    {
        // An XyzAbcTransformation is returned as is; others are copied into this form.
        if (transformation instanceof XyzAbcTransformation)
        {
            return (XyzAbcTransformation) transformation;
        }
        // No angles are stored here. They are derived from the matrix on each read.
        return new XyzAbcTransformation(transformation.getTranslation(), transformation.getRotationMatrix());
    }

    /**
     * Creates a transformation from its translation and its rotation.
     *
     * @param translation
     *        the translation in millimeters
     * @param rotation
     *        the rotation
     * @return the transformation
     */
    public static XyzAbcTransformation of(Vector translation, IRotation rotation)
    {
        return new XyzAbcTransformation(translation, rotation.getMatrix());
    }

    /**
     * Creates a transformation from its translation in millimeters and its Euler angles in
     * radians.
     *
     * @return the transformation
     */
    public static XyzAbcTransformation ofRad(double x, double y, double z, double alpha, double beta, double gamma)
    {
        return of(Vector.of(x, y, z), EulerZyxRotation.ofRad(alpha, beta, gamma));
    }

    /**
     * Gets the values as array.
     *
     * @return {x, y, z, alpha, beta, gamma}
     */
    public double[] toArray()
    {
        // One decomposition serves all three angles. The order is x, y, z in millimeters, then
        // alpha, beta, gamma in radians.
        final EulerZyxRotation angles = EulerZyxRotation.of(getRotation());
        return new double[] { getX(), getY(), getZ(), angles.getAlphaRad(), angles.getBetaRad(),
            angles.getGammaRad() };
    }
}
