package com.quatelor.roboticsAPI.deviceModel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A joint position owns its values, compares joint by joint within a tolerance, and prints in
 * degrees.
 */
class JointPositionTest {

    @Test
    void holdsItsOwnCopyOfTheValues() {
        final double[] values = {0.1, 0.2, 0.3};
        final JointPosition position = new JointPosition(values);
        values[0] = 9;
        final double[] sent = position.toArray();
        sent[1] = 9;
        position.set(2, 0.5);

        assertArrayEquals(new double[] {0.1, 0.2, 0.5}, position.toArray());
        assertEquals(0.5, position.get(JointEnum.J3));
        assertArrayEquals(new double[7], new JointPosition(7).toArray());
    }

    @Test
    void comparesJointByJointWithinTheTolerance() {
        final JointPosition position = new JointPosition(0.1, 0.2);

        assertTrue(position.isNearlyEqual(new JointPosition(0.1 + 4e-5, 0.2 - 4e-5), 5e-5));
        assertFalse(position.isNearlyEqual(new JointPosition(0.1, 0.2 + 6e-5), 5e-5));
        assertFalse(position.isNearlyEqual(new JointPosition(0.1, 0.2, 0.0), 1.0));
        assertTrue(position.isNearlyEqual(new JointPosition(0.1, 0.2 + 1e-9)));
        assertEquals(new JointPosition(0.1, 0.2), position);
        assertEquals(new JointPosition(0.1, 0.2).hashCode(), position.hashCode());
    }

    @Test
    void printsDegrees() {
        assertEquals("[90.0, -180.0]", new JointPosition(Math.PI / 2, -Math.PI).toStringDeg());
    }
}
