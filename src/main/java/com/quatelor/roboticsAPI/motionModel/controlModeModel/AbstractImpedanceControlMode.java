/*
 * Base for impedance control modes that accepts only torque- or force-sensitive devices, keeps its
 * own copy of the maximum joint deltas, and decides whether the next motion must start from
 * measured values. needsMeasuredValues first checks two one-shot override flags, then compares the
 * previous mode by class and by equals. Subclasses must therefore supply their own equals and
 * hashCode.
 */
package com.quatelor.roboticsAPI.motionModel.controlModeModel;

import com.quatelor.capabilities.ICapabilityContainer;
import com.quatelor.roboticsAPI.deviceModel.IForceSensitiveRobot;
import com.quatelor.roboticsAPI.deviceModel.ITorqueSensitiveRobot;

/**
 * Impedance control mode extends {@link AbstractMotionControlMode} with some additional information needed for the
 * different impedance control modes
 *
 */
public abstract class AbstractImpedanceControlMode extends AbstractMotionControlMode implements
        IImpedanceMotionControlMode {
    private double[] _maxJointDelta;
    /**
     * One-shot overrides set by the deprecated use...ForNextMotion methods. Each setter clears the
     * other flag, so at most one is true, and needsMeasuredValues clears whichever flag it
     * consumes.
     */
    private boolean _forceUseMeasuredValuesNextMotion = false;
    private boolean _forceUseCommandedValuesNextMotion = false;
    
    @Override
    public boolean isDeviceSupported(ICapabilityContainer device) {
        return device.hasCapability(ITorqueSensitiveRobot.class) || device.hasCapability(IForceSensitiveRobot.class);
    }
    
    /**
     * Sets the maximum joint deltas. A copy of the given values is stored.
     */
    protected void setMaxJointDeltas(double... maxJointDeltas) {
        _maxJointDelta = new double[maxJointDeltas.length];
        System.arraycopy(maxJointDeltas, 0, _maxJointDelta, 0, _maxJointDelta.length);
    }
    
    /**
     * Gets a copy of the maximum joint deltas, or <code>null</code> if none were set.
     * @see #setMaxJointDeltas(double...)
     */
    @Override
    public double[] getMaxJointDeltas() {
        if (_maxJointDelta == null) {
            return null;
        }
        return _maxJointDelta.clone();
    }
    
    @Deprecated
    public final AbstractMotionControlMode useMeasuredValuesForNextMotion() {
        _forceUseMeasuredValuesNextMotion = true;
        _forceUseCommandedValuesNextMotion = false;
        return this;
    }
    
    @Deprecated
    public final AbstractMotionControlMode useCommandedValuesForNextMotion() {
        _forceUseCommandedValuesNextMotion = true;
        _forceUseMeasuredValuesNextMotion = false;
        return this;
    }

    @Override
    public boolean noCommandedMeasuredDevianceIntended() {
        return false;
    }

    /**
     * Example with no flags set: a null previous mode gives true, a previous mode of another class
     * gives true, and an equal instance of the same class gives false.
     */
    @Override
    public boolean needsMeasuredValues(IMotionControlMode oldMode) {
        if (_forceUseMeasuredValuesNextMotion) {
            _forceUseMeasuredValuesNextMotion = false;
            return true;
        }
        if (_forceUseCommandedValuesNextMotion) {
            _forceUseCommandedValuesNextMotion = false;
            return false;
        }
        if (oldMode == null) {
            return true;
        }
        // If the previous mode declares that no commanded/measured deviance is intended, commanded
        // values carry over, even when the class changes.
        if (oldMode.noCommandedMeasuredDevianceIntended()) {
            return false;
        }
        if (oldMode.getClass() != this.getClass()) {
            return true;
        }
        if (equals(oldMode)) {
            return false;
        }
        return true;
    }
    
    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(Object other);
}
