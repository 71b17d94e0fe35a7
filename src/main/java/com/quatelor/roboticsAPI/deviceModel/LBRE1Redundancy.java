package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.params.AbstractDoubleParameter;
import com.quatelor.roboticsAPI.params.IParameterSet;

/**
 * <p>
 * Redundancy information consisting of the E1 value together with the
 * redundancy status and redundancy turn of {@link StatusTurnRedundancy}.
 * </p>
 * <p>
 * Redundancy status is a 5-bit integer number.
 * </p>
 */
public class LBRE1Redundancy extends StatusTurnRedundancy {

    /**
     * Typed parameter class so the E1 value can be stored and retrieved alongside the status and
     * turn parameters.
     */
    public static final class E1Parameter extends AbstractDoubleParameter {
        public E1Parameter(double e1) {
            super(e1);
        }
    }

    public LBRE1Redundancy(IParameterSet params) {
        super(params);
    }

    public LBRE1Redundancy(double e1, int status, int turn) {
        super(status, turn);

        // The status is range-checked in the super constructor before E1 is added, so an invalid
        // status throws before E1 is stored.
        addParameter(new E1Parameter(e1));
    }

    public LBRE1Redundancy(double e1, int status, int turn, double[] referenceJointPosition) {
        super(status, turn, referenceJointPosition);

        addParameter(new E1Parameter(e1));
    }

    public final double getE1() {
        // Reads back the E1 value stored by either constructor.
        return getParameter(E1Parameter.class).doubleValue();
    }

    @Override
    public boolean isComplete() {
        return super.isComplete() && getAllParameters().contains(E1Parameter.class);
    }

    @Override
    public LBRE1Redundancy copy() {
        return new LBRE1Redundancy(getAllParameters());
    }
}
