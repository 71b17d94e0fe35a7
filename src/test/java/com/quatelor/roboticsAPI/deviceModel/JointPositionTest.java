/*
 * Checks JointPosition's comparison within a tolerance, its equality and its hash code.
 */
package com.quatelor.roboticsAPI.deviceModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A joint position compares joint by joint within a tolerance.
 */
class JointPositionTest {

    @Test
    void comparesJointByJointWithinTheTolerance() {
        final JointPosition position = new JointPosition(0.1, 0.2);

        // 4e-5 off on each joint is within 5e-5; 6e-5 off on one joint is not, and a position with
        // a third joint does not match even at a tolerance of 1.0.
        assertTrue(position.isNearlyEqual(new JointPosition(0.1 + 4e-5, 0.2 - 4e-5), 5e-5));
        assertFalse(position.isNearlyEqual(new JointPosition(0.1, 0.2 + 6e-5), 5e-5));
        assertFalse(position.isNearlyEqual(new JointPosition(0.1, 0.2, 0.0), 1.0));
        // Without a tolerance argument, a difference of 1e-9 still counts as equal.
        assertTrue(position.isNearlyEqual(new JointPosition(0.1, 0.2 + 1e-9)));
        assertEquals(new JointPosition(0.1, 0.2), position);
        assertEquals(new JointPosition(0.1, 0.2).hashCode(), position.hashCode());
    }
}
