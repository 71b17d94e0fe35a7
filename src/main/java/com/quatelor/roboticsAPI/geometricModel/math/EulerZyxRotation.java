package com.quatelor.roboticsAPI.geometricModel.math;

/**
 * Immutable rotation given by Euler angles: first alpha (A) about the z axis, then beta (B) about
 * the rotated y axis, then gamma (C) about the rotated x axis. The angles are in radians.
 */
public final class EulerZyxRotation implements IRotation
{
    /**
     * The rotation by zero.
     */
    public static final EulerZyxRotation NONE = ofRad(0, 0, 0);

    /**
     * Below this cosine of beta the rotation is taken as singular (beta of +/-90 degrees).
     */
    private static final double SINGULARITY_EPSILON = 1e-12;

    /**
     * The angles are kept as given, without reducing them to a range.
     */
    private final double _alpha;
    private final double _beta;
    private final double _gamma;

    private EulerZyxRotation(double alpha, double beta, double gamma)
    {
        _alpha = alpha;
        _beta = beta;
        _gamma = gamma;
    }

    /**
     * Creates a rotation from its angles in radians.
     *
     * @param alpha
     *        the rotation about z
     * @param beta
     *        the rotation about y
     * @param gamma
     *        the rotation about x
     * @return the rotation
     */
    public static EulerZyxRotation ofRad(double alpha, double beta, double gamma)
    {
        return new EulerZyxRotation(alpha, beta, gamma);
    }

    /**
     * Computes the Euler angles of any rotation. In the singular case (beta of +/-90 degrees),
     * gamma is 0.
     *
     * @param rotation
     *        the rotation
     * @return the rotation with its Euler angles
     */
    public static EulerZyxRotation of(IRotation rotation)
    {
        // An Euler rotation is returned as it is, so its angles keep any value given to ofRad,
        // such as 3pi.
        if (rotation instanceof EulerZyxRotation)
        {
            return (EulerZyxRotation) rotation;
        }
        final Matrix m = rotation.getMatrix();
        // Element 00 is cos(alpha)cos(beta) and element 10 is sin(alpha)cos(beta), so their hypot
        // is |cos(beta)|. Because this is never negative, beta lies in [-pi/2, pi/2].
        final double cosBeta = Math.hypot(m.getElement00(), m.getElement10());
        final double beta = Math.atan2(-m.getElement20(), cosBeta);
        // Here alpha and gamma turn about the same axis and only their sum or difference is
        // defined. For beta = +90 degrees, atan2(-m01, m11) gives alpha - gamma, so gamma is set
        // to 0 and alpha takes the whole turn.
        if (cosBeta < SINGULARITY_EPSILON)
        {
            return new EulerZyxRotation(Math.atan2(-m.getElement01(), m.getElement11()), beta, 0);
        }
        // For example, 90 degrees about z gives m00 = 0 and m10 = 1, so alpha = pi/2 with beta and
        // gamma 0.
        return new EulerZyxRotation(Math.atan2(m.getElement10(), m.getElement00()), beta,
                Math.atan2(m.getElement21(), m.getElement22()));
    }

    public double getAlphaRad()
    {
        return _alpha;
    }

    public double getBetaRad()
    {
        return _beta;
    }

    public double getGammaRad()
    {
        return _gamma;
    }

    /**
     * Gets the rotation matrix Rz(alpha) * Ry(beta) * Rx(gamma).
     */
    @Override
    public Matrix getMatrix()
    {
        // The matrix is computed anew on each call from the three stored angles.
        final double ca = Math.cos(_alpha), sa = Math.sin(_alpha);
        final double cb = Math.cos(_beta), sb = Math.sin(_beta);
        final double cc = Math.cos(_gamma), sc = Math.sin(_gamma);
        return Matrix.ofRowFirst(ca * cb, ca * sb * sc - sa * cc, ca * sb * cc + sa * sc,
                sa * cb, sa * sb * sc + ca * cc, sa * sb * cc - ca * sc,
                -sb, cb * sc, cb * cc);
    }
}
