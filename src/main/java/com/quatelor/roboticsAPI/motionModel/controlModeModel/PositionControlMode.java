package com.quatelor.roboticsAPI.motionModel.controlModeModel;

import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.deviceModel.Robot;

/**
 * <p>
 * {@link PositionControlMode} is used during position controlled motions.
 * </p>
 */
public class PositionControlMode extends AbstractMotionControlMode {
    /**
     * Only this flag takes part in equals and hashCode; the max joint speed set through the
     * superclass is left out, so two modes that differ only in speed compare equal.
     */
    private final boolean _force;

    /**
     * Creates a new instance of {@link PositionControlMode}.
     */
    public PositionControlMode() {
        this(false);
    }

    /**
     * Creates a new instance of {@link PositionControlMode}.
     * 
     * @param force
     *            flag to set whether the control mode shall be changed in
     *            cooperation with an old control mode or set on its own.
     */
    public PositionControlMode(final boolean force) {
        this._force = force;
    }

    /**
     * Creates a copy of a {@link PositionControlMode}
     * 
     * @param positionControlMode
     *            the source for creating a copy.
     */
    public PositionControlMode(final PositionControlMode positionControlMode) {
        // The speed is copied only when the source has one, so a source without a max joint speed
        // leaves this copy at its default.
        if (positionControlMode.getMaxJointSpeed() != null) {
            setMaxJointSpeed(positionControlMode.getMaxJointSpeed());
        }

        this._force = positionControlMode._force;
    }

    @Override
    public boolean noCommandedMeasuredDevianceIntended() {
        return true;
    }

    @Override
    public boolean needsMeasuredValues(final IMotionControlMode oldMode) {
        // With force set, or with no previous mode to cooperate with, measured values are always
        // requested.
        if (_force || oldMode == null) {
            return true;
        }
        // Measured values are needed only when the old mode allowed a deviation between commanded
        // and measured positions; switching from another mode that intends none needs no fresh
        // measurement.
        return !oldMode.noCommandedMeasuredDevianceIntended();
    }

    @Override
    public boolean isDeviceSupported(final Device device) {
        return device instanceof Robot;
    }

    @Override
    public String toString() {
        return "PositionControlMode";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Example: force true gives 31 * 1 + 1 = 32, force false gives 31, which stays consistent
        // with equals comparing only the flag.
        result = prime * result + (_force ? 1 : 0);
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The instanceof test also accepts subclasses, so a subclass instance with the same flag
        // equals this one.
        if (!(obj instanceof PositionControlMode)) {
            return false;
        }
        final PositionControlMode other = (PositionControlMode) obj;
        if (_force != other._force) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isRecoverable() {
        return true;
    }
}
