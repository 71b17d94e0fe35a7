/*
 * Checks the range rules of relative motion parameters and the behaviour of ParameterSet and its
 * builder. A builder keeps one parameter per class, the last one put. A built set is not affected
 * by later changes to its builder. Lookups either return null or a default, or throw, depending on
 * the accessor used.
 */
package com.quatelor.roboticsAPI.params;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

/**
 * Relative motion values outside (0, 1] are refused, and a parameter set returns what was put into it, one parameter
 * per class.
 */
class ParameterRulesTest {

    @Test
    void refusesRelativeValuesOutOfRange() {
        // Zero, 1.01, -0.5, any array entry above 1 and a negative blending value are all refused,
        // while exactly 1 is accepted as the upper bound.
        assertThrows(IllegalArgumentException.class, () -> new VelocityRelParameter(0));
        assertThrows(IllegalArgumentException.class, () -> new AccelerationRelParameter(1.01));
        assertThrows(IllegalArgumentException.class, () -> new JointVelocityParams(-0.5, true));
        assertThrows(IllegalArgumentException.class, () -> new JointAccelerationParams(new double[] {0.5, 1.5}));
        assertThrows(IllegalArgumentException.class, () -> new BlendingRelParameter(-0.1));
        assertEquals(1.0, new AccelerationRelParameter(1).doubleValue());
        assertEquals(0.0, RobotParameterSet.builder().setBlendingRel(0.03).build().getBlendingRel());
    }

    @Test
    void returnsWhatWasPut() {
        final ControlModeParameter mode = new ControlModeParameter(null);
        // The second CartVelocityParameter replaces the first, so the set holds 250 and two
        // parameters in all.
        final ParameterSetBuilder builder = ParameterSet.builder().put(new CartVelocityParameter(100)).put(mode)
                .put(new CartVelocityParameter(250));
        final ParameterSet set = builder.build();
        // Removing from the builder after build leaves the set already built unchanged; only a
        // later build lacks the mode.
        builder.remove(ControlModeParameter.class);

        assertEquals(250.0, set.requiredValue(CartVelocityParameter.class));
        assertSame(mode, set.optionalParameter(ControlModeParameter.class));
        assertEquals(2, set.paramCount());
        assertNull(set.optionalParameter(BlendingRelParameter.class));
        // optionalValue falls back to the given default when the class is absent, while
        // requiredParameter throws NoSuchElementException.
        assertEquals(0.5, set.optionalValue(BlendingRelParameter.class, 0.5));
        assertThrows(NoSuchElementException.class, () -> set.requiredParameter(BlendingRelParameter.class));

        final ParameterSet other = ParameterSet.builder().put(new CartVelocityParameter(50)).name("other").build();
        // In set.combine(other) the argument's value of 50 wins, but the static combine(set,
        // other) keeps the first set's 250.
        assertEquals(50.0, set.combine(other).requiredValue(CartVelocityParameter.class));
        assertEquals(250.0, ParameterSet.combine(set, other).requiredValue(CartVelocityParameter.class));
        // Equality does not depend on the set's name: the set named "other" equals an unnamed set
        // with the same parameter.
        assertEquals(ParameterSet.builder().put(new CartVelocityParameter(50)).build(), other);
        assertFalse(builder.build().contains(ControlModeParameter.class));
    }
}
