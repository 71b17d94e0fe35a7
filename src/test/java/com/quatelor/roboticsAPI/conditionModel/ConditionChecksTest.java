/*
 * Checks the argument checks of condition factories and constructors, which refuse bad values with
 * IllegalArgumentException. It also checks that the combinators refuse a null condition. Where the
 * message matters, refused compares it exactly; elsewhere only the exception type is checked.
 */
package com.quatelor.roboticsAPI.conditionModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quatelor.roboticsAPI.deviceModel.JointEnum;
import com.quatelor.roboticsAPI.geometricModel.math.CoordinateAxis;
import com.quatelor.roboticsAPI.motionModel.stopConditions.ForceStopCondition;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Conditions refuse limits of the wrong sign or order and combinations with a missing condition.
 */
class ConditionChecksTest {

    private static void refused(final String message, final Executable create) {
        assertEquals(message, assertThrows(IllegalArgumentException.class, create).getMessage());
    }

    @Test
    void limitsOfTheWrongSignOrOrderAreRefused() {
        // A threshold of 0 is accepted, and a null first argument does not stop creation, so no
        // robot is needed.
        ForceCondition.createSpatialForceCondition(null, 0);
        refused("Threshold must not be negative.", () -> ForceCondition.createSpatialForceCondition(null, -1));
        refused("Threshold must not be negative.",
                () -> CartesianTorqueCondition.createSpatialTorqueCondition(null, -0.5));
        refused("Tolerance must not be negative.", () -> ForceCondition.createSpatialForceCondition(null, 1, -1));
        // Here equal limits are refused, while JointTorqueCondition below accepts 5 and 5 and
        // refuses 5 and 4 or NaN.
        refused("The minimum must not be greater or equal to the maximum.",
                () -> new ForceComponentCondition(null, CoordinateAxis.X, 2, 2));
        new JointTorqueCondition(JointEnum.J1, 5, 5);
        assertThrows(IllegalArgumentException.class, () -> new JointTorqueCondition(JointEnum.J1, 5, 4));
        assertThrows(IllegalArgumentException.class, () -> new JointTorqueCondition(JointEnum.J1, Double.NaN, 4));
        assertThrows(IllegalArgumentException.class, () -> new ForceStopCondition().validForceZ(-5, Double.NaN));
        // Relative to DEST a delay of -100 is accepted, while a delay of 1 is refused below.
        MotionPathCondition.createFromDelay(ReferenceType.DEST, -100);
        assertThrows(IllegalArgumentException.class,
                () -> MotionPathCondition.createFromDistance(ReferenceType.START, -1));
        assertThrows(IllegalArgumentException.class, () -> MotionPathCondition.createFromDelay(ReferenceType.DEST, 1));
    }

    @Test
    void aMissingConditionIsNamedByItsPosition() {
        final ICondition c = ForceCondition.createSpatialForceCondition(null, 10);
        // Positions count from 1 in argument order. The and call counts its receiver c as 1, so
        // its argument is 2; not takes one condition, so its message carries no number.
        refused("Condition 1 is null", () -> BasicConditions.xor(null, c));
        refused("Condition 2 is null", () -> ((AbstractCondition) c).and(null));
        refused("Condition 4 is null", () -> BasicConditions.or(c, c, c, null));
        refused("Condition is null", () -> BasicConditions.not(null));
    }
}
