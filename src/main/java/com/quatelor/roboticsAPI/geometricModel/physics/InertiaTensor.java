package com.quatelor.roboticsAPI.geometricModel.physics;

import com.quatelor.roboticsAPI.geometricModel.math.IRotation;
import com.quatelor.roboticsAPI.geometricModel.math.Matrix;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;

/**
 * Immutable inertia tensor of a rigid body about its center of mass, in kg m^2, with its principal
 * moments and principal axes.
 */
public final class InertiaTensor
{
    /**
     * Offsets come in millimeters but the tensor is in kg m^2, so shifts are converted to meters.
     * For example, 100 mm becomes 0.1 m.
     */
    private static final double MILLIMETERS_PER_METER = 1000;

    /**
     * Upper bound of the Jacobi sweeps; a 3x3 tensor converges in far fewer.
     */
    private static final int MAX_SWEEPS = 50;

    /**
     * The symmetric tensor.
     */
    private final double[][] _tensor;
    /**
     * Filled by diagonalize from the constructor.
     */
    private final double[] _principalMoments = new double[3];
    /**
     * Starts as the identity; each Jacobi rotation is multiplied into it.
     */
    private final double[][] _principalAxes = { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };

    /**
     * Keeps the given array without copying it. Callers pass a fresh array, and diagonalize works
     * on a copy, so _tensor stays as built.
     */
    private InertiaTensor(double[][] tensor)
    {
        _tensor = tensor;
        diagonalize();
    }

    /**
     * Creates the tensor of a body with the given principal moments along the axes of the given
     * rotation.
     *
     * @param inertia
     *        the principal moments
     * @param rotation
     *        the principal axes
     * @return the tensor
     */
    public static InertiaTensor of(Inertia inertia, IRotation rotation)
    {
        final Matrix r = rotation.getMatrix();
        final double[] moments = { inertia.getJX(), inertia.getJY(), inertia.getJZ() };
        final double[][] tensor = new double[3][3];
        for (int i = 0; i < 3; i++)
        {
            for (int k = 0; k < 3; k++)
            {
                for (int n = 0; n < 3; n++)
                {
                    // Builds R * diag(J) * R^T. With the identity rotation this is simply diag(JX,
                    // JY, JZ).
                    tensor[i][k] += r.get(i, n) * moments[n] * r.get(k, n);
                }
            }
        }
        return new InertiaTensor(tensor);
    }

    /**
     * Joins the tensors of two bodies into the tensor of both about their combined center of mass
     * (parallel axis theorem).
     *
     * @param mass1
     *        the mass of the first body in kg
     * @param com1
     *        the center of mass of the first body in millimeters
     * @param tensor1
     *        the tensor of the first body about its center of mass
     * @param mass2
     *        the mass of the second body in kg
     * @param com2
     *        the center of mass of the second body in millimeters
     * @param tensor2
     *        the tensor of the second body about its center of mass
     * @return the tensor of both bodies about their combined center of mass
     */
    public static InertiaTensor joinTensors(double mass1, Vector com1, InertiaTensor tensor1, double mass2,
            Vector com2, InertiaTensor tensor2)
    {
        final Vector com = PhysicsUtils.combinedCenterOfMass(mass1, com1, mass2, com2);
        final double[][] tensor = new double[3][3];
        // The sum starts at zero; each body adds its own tensor plus its shift term.
        tensor1.addShifted(tensor, mass1, com1.subtract(com));
        tensor2.addShifted(tensor, mass2, com2.subtract(com));
        return new InertiaTensor(tensor);
    }

    private void addShifted(double[][] sum, double mass, Vector offset)
    {
        final Vector d = offset.multiply(1 / MILLIMETERS_PER_METER);
        for (int i = 0; i < 3; i++)
        {
            for (int k = 0; k < 3; k++)
            {
                // Parallel axis term m * (|d|^2 * I - d * d^T). Example: 2 kg shifted by (100, 0,
                // 0) mm adds 0.02 to yy and zz and 0 to xx.
                sum[i][k] += _tensor[i][k] + mass * ((i == k ? d.dotProduct(d) : 0) - d.get(i) * d.get(k));
            }
        }
    }

    /**
     * Gets the principal moments.
     *
     * @return the moments about the principal axes
     */
    public Inertia getInertia()
    {
        // Moments are not sorted. Moment n belongs to column n of the axes from getRotation.
        return Inertia.of(_principalMoments[0], _principalMoments[1], _principalMoments[2]);
    }

    /**
     * Gets the principal axes.
     *
     * @return the rotation whose axes are the principal axes
     */
    public IRotation getRotation()
    {
        final double[][] v = _principalAxes;
        // v is copied row by row, so the principal axes stay in the columns.
        final Matrix axes = Matrix.ofRowFirst(v[0][0], v[0][1], v[0][2], v[1][0], v[1][1], v[1][2], v[2][0],
                v[2][1], v[2][2]);
        // The lambda returns the same matrix on each call.
        return () -> axes;
    }

    /**
     * Jacobi eigenvalue method: rotates the tensor until it is diagonal. The product of the
     * rotations holds the principal axes as columns.
     */
    private void diagonalize()
    {
        final double[][] a = { _tensor[0].clone(), _tensor[1].clone(), _tensor[2].clone() };
        final double[][] v = _principalAxes;
        // Stops when every off-diagonal element is exactly zero, or after MAX_SWEEPS. Whatever
        // diagonal remains is then taken as the moments.
        for (int sweep = 0; sweep < MAX_SWEEPS && (a[0][1] != 0 || a[0][2] != 0 || a[1][2] != 0); sweep++)
        {
            for (int p = 0; p < 2; p++)
            {
                for (int q = p + 1; q < 3; q++)
                {
                    // An element that is already zero needs no rotation. Skipping it also avoids
                    // dividing by zero when computing theta.
                    if (a[p][q] == 0)
                    {
                        continue;
                    }
                    // t is the tangent of the rotation angle that zeroes a[p][q], taking the
                    // smaller root. Example: a[p][p] == a[q][q] gives theta 0 and t 1, so the
                    // rotation is 45 degrees with c = s = 1/sqrt(2).
                    final double theta = (a[q][q] - a[p][p]) / (2 * a[p][q]);
                    final double t = (theta >= 0 ? 1 : -1) / (Math.abs(theta) + Math.sqrt(theta * theta + 1));
                    final double c = 1 / Math.sqrt(t * t + 1);
                    final double s = t * c;
                    // Columns are rotated first (A * J), then rows (J^T * A * J). The same J is
                    // accumulated into v.
                    for (int k = 0; k < 3; k++)
                    {
                        final double akp = a[k][p];
                        a[k][p] = c * akp - s * a[k][q];
                        a[k][q] = s * akp + c * a[k][q];
                    }
                    for (int k = 0; k < 3; k++)
                    {
                        final double apk = a[p][k];
                        a[p][k] = c * apk - s * a[q][k];
                        a[q][k] = s * apk + c * a[q][k];
                        final double vkp = v[k][p];
                        v[k][p] = c * vkp - s * v[k][q];
                        v[k][q] = s * vkp + c * v[k][q];
                    }
                }
            }
        }
        // After convergence the diagonal holds the principal moments, in the order of v's columns.
        for (int i = 0; i < 3; i++)
        {
            _principalMoments[i] = a[i][i];
        }
    }
}
