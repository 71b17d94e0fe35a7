/*
 * Checks Transformation arithmetic on fixed values: composition, inversion back to the identity,
 * Euler angles read back through MatrixTransformation, and the row-first 3x4 array. T has nonzero
 * values in all six components, so each axis and angle shows up in the results.
 */
package com.quatelor.roboticsAPI.geometricModel.math;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Composition, inverse, Euler angles (A about z, B about y, C about x) and the 3x4 matrix form.
 */
class TransformationTest
{
    private static final double EPS = 1e-9;

    private static final Transformation T = Transformation.ofRad(100, -20, 30, 0.3, -0.7, 1.1);

    @Test
    void composeAppliesTheSecondInTheFrameOfTheFirst()
    {
        final Transformation turned = Transformation.ofRad(100, 0, 0, Math.PI / 2, 0, 0);
        // The second transformation acts in the first's frame: turned's x axis points along y, so
        // 10 along it lands at (100, 10, 0) with the rotation unchanged.
        final Transformation result = turned.compose(Transformation.of(10, 0, 0));
        assertArrayEquals(new double[] { 100, 10, 0, Math.PI / 2, 0, 0 }, XyzAbcTransformation.of(result).toArray(),
                EPS);
    }

    @Test
    void composedWithInverseIsIdentity()
    {
        // Both orders are checked, because composition does not commute in general.
        for (final Transformation t : new Transformation[] { T.compose(T.invert()), T.invert().compose(T) })
        {
            assertEquals(0, t.getTranslation().length(), EPS);
            assertEquals(0, t.rotationalDistanceTo(Transformation.IDENTITY), EPS);
        }
    }

    @Test
    void eulerAnglesReadBackThroughTheMatrix()
    {
        final XyzAbcTransformation back = XyzAbcTransformation.of(MatrixTransformation.of(T));
        assertArrayEquals(new double[] { 100, -20, 30, 0.3, -0.7, 1.1 }, back.toArray(), EPS);
        // In the z-y-x product Rz(A)·Ry(B)·Rx(C), row 1 column 0 equals sin A · cos B.
        assertEquals(Math.sin(0.3) * Math.cos(-0.7), T.getRotationMatrix().getElement10(), EPS);
    }

    @Test
    void rowFirstMatrixFormRoundTrip()
    {
        final double[] values = MatrixTransformation.of(T).toRowFirstArray();
        // Row-first order puts the first row's translation at index 3, which is x = 100.
        assertEquals(100, values[3], 0);
        // Row 1, column 2 falls at index 1·4 + 2 = 6.
        assertEquals(T.getRotationMatrix().getElement12(), values[6], 0);
        assertEquals(T, MatrixTransformation.ofRowFirst(values));
    }
}
