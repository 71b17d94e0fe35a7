package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.params.AbstractIntegerParameter;
import com.quatelor.roboticsAPI.params.IParameterSet;

/**
 * <p>
 * This class implements a redundancy solution defined by redundancy status and
 * redundancy turn, optionally with a reference joint position.
 * </p>
 * <p>
 * Redundancy status is a 5-bit integer number, i.e. a value in the range
 * <code>[0..31]</code>.
 * </p>
 * 
 */
public class StatusTurnRedundancy extends ReferenceJointPositionRedundancy {

    public static final class StatusParameter extends AbstractIntegerParameter {
        public StatusParameter(int status) {
            super(status);
        }
    }

    public static final class TurnParameter extends AbstractIntegerParameter {
        public TurnParameter(int turn) {
            super(turn);
        }
    }

    protected StatusTurnRedundancy() {
    }

    protected StatusTurnRedundancy(IParameterSet params) {
        super(params);
    }

    /**
     * Creates status-turn redundancy definition.
     * 
     * @param status
     *            Redundancy status defines signs of angles of weak axes and
     *            range of angle position for the first and the last axis.
     * @param turn
     *            Redundancy turn defines rotation of EE around current TCP in
     *            respect of base frame.
     */
    public StatusTurnRedundancy(int status, int turn) {
        // Status is validated before any parameter is added, so an invalid status leaves no partly
        // built object.
        checkStatus(status);

        addParameter(new StatusParameter(status));
        addParameter(new TurnParameter(turn));
    }

    /**
     * Creates status-turn redundancy definition.
     * 
     * @param status
     *            Redundancy status defines signs of angles of weak axes and
     *            range of angle position for the first and the last axis.
     * @param turn
     *            Redundancy turn defines rotation of EE around current TCP in
     *            respect of base frame.
     * @param referenceJointPosition
     *            Reference joint position for Weak Axis Optimization.
     */
    public StatusTurnRedundancy(int status, int turn, double[] referenceJointPosition) {
        // The reference position is handed to the parent first, so null or empty leaves it unset
        // there.
        super(referenceJointPosition);
        checkStatus(status);

        addParameter(new StatusParameter(status));
        addParameter(new TurnParameter(turn));
    }

    /**
     * Returns redundancy status.
     * 
     * @return Redundancy status defines signs of angles of weak axes and range
     *         of angle position for the first and the last axis.
     */
    public final int getStatus() {
        // Status is stored only after checkStatus, so the value returned here is always in 0 to
        // 31.
        return getParameter(StatusParameter.class).intValue();
    }

    /**
     * Returns redundancy turn.
     * 
     * @return Redundancy turn defines rotation of EE around current TCP in
     *         respect of base frame.
     */
    public final int getTurn() {
        return getParameter(TurnParameter.class).intValue();
    }

    @Override
    public boolean isComplete() {
        return getAllParameters().contains(StatusParameter.class) && getAllParameters().contains(TurnParameter.class);
    }

    @Override
    public StatusTurnRedundancy copy() {
        return new StatusTurnRedundancy(getAllParameters());
    }

    private static void checkStatus(int status) {
        // 5-bit maximum: (1 << 5) - 1 = 31, so status 32 or -1 is rejected.
        final int statusMaxValue = (1 << 5) - 1;
        // Turn has no range check; any int is accepted.
        if (status < 0 || status > statusMaxValue) {
            throw new IllegalArgumentException(
                "Incorrect status value " + status + ". Status must be <= " + statusMaxValue +".");
        }
    }
}
