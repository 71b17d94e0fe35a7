/*
 * Keeps, across consecutive motions, the flags that decide whether the device mapping must be
 * reset before the next motion. The setters for control mode, spline type and task frame compare
 * the incoming value with the stored previous one and record whether it changed, and isReset
 * combines these change flags with the first-motion and always-reset flags. While the first-motion
 * flag is set, the control mode and spline setters report no change; only clear() lowers that
 * flag, so it should run after a motion has been mapped. The remaining fields are plain flags that
 * callers set and read back.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.PositionControlMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the state of the device mapping between consecutive motions, e.g. whether the control mode, the motion type
 * or the task frame has changed since the last motion.
 *
 */
public class DeviceMappingSnapshot
{
    private static final Logger LOG = LoggerFactory.getLogger(DeviceMappingSnapshot.class);

    /**
     * Starts true so that isReset requests a reset for the very first motion; only clear() sets it
     * false.
     */
    private boolean _firstMotion = true;

    /** Is true if the type of the control mode has changed since last motion*/
    private boolean _controlModeChanged;

    /**
     * May be null; it is compared by class, not by instance, in setMotionControlMode.
     */
    private IMotionControlMode _lastControlMode;

    private boolean _wasLastMappedMotionSplineMotion = false;

    private boolean _motionTypeChanged = false;

    private boolean _alwaysReset = false;

    /** True we do perform CmdPosition:=MsrPosition on next motionMapping. */
    private boolean _performInitialCmd2Msr = true;

    private boolean _taskFrameChanged = false;

    private boolean _controlModeParametersChanged = false;

    /**
     * True if for the next motion an initial Cmd2Msr is valid.
     */
    private boolean _validateInitialCmd2Msr = false;

    /** True when the next motion must call Msr2Cmd. */
    private boolean _enforceMsr2Cmd = false;

    private boolean _wasLastMotionOverlayed = false;

    private boolean _wasLastMotionSync;

    private boolean _needImpedanceSpeedLimitDetection = false;

    /**
     * Defaults to the world root frame, so the first setTaskFrame with any other frame marks a
     * change.
     */
    private AbstractFrame _taskFrame = World.Current.getRootFrame();

    private boolean _shouldCmd2MsrBeSuppressed = false;

    private boolean _wasLastSplineMotionWithECO = false;

    public DeviceMappingSnapshot()
    {

    }

    public boolean isFirstMotion()
    {
        return _firstMotion;
    }

    public boolean isReset()
    {
        LOG.debug("firstMotion {}, alwaysReset {}, MotionTypeChanged {}, TaskFrameChanged {}", _firstMotion,
                _alwaysReset, _motionTypeChanged, _taskFrameChanged);
        LOG.debug("controlModeChanged {}, ControlModeParametersChanged {}", _controlModeChanged,
                _controlModeParametersChanged);
        
        // control mode/parameter have been changed
        boolean controlModeChanges = _controlModeChanged || _controlModeParametersChanged;
        // this is the first motion since last reset of device mapping
        // or motion type changed (spline <--> non-spline motion)
        // or task frame changed
        boolean motionChanges = _firstMotion || _motionTypeChanged || _taskFrameChanged;

        // Example: on a later motion with the same control mode class, unchanged parameters, the
        // same spline type and the same task frame, every term is false and no reset is requested
        // unless alwaysReset is set.
        if (_alwaysReset || controlModeChanges || motionChanges)
            { return true; }
        return false;
    }

    public void clear()
    {
        // The control mode and motion type change flags are left alone here, because the next
        // setMotionControlMode and setMotionIsSplineMotion calls overwrite them.
        _firstMotion = false;
        _controlModeParametersChanged = false;
        _taskFrameChanged = false;
        _shouldCmd2MsrBeSuppressed = false;
    }

    public boolean isAlwaysReset()
    {
        return _alwaysReset;
    }

    public void setAlwaysReset(boolean alwaysReset)
    {
        this._alwaysReset = alwaysReset;
    }

    private Class<? extends IMotionControlMode> getControlModeType(IMotionControlMode controlMode)
    {
        // Null counts as position control. Switching between null and a mode whose class is
        // exactly PositionControlMode is therefore not a change.
        return controlMode == null ? PositionControlMode.class : controlMode.getClass();
    }

    public void setMotionControlMode(IMotionControlMode controlMode)
    {
        if (_firstMotion)
        {
            _controlModeChanged = false;
        }
        else
        { // check if control mode has changed since last motion
            // Class identity is compared, so two modes of the same type with different settings
            // count as unchanged. Such settings are reported separately through
            // setControlModeParametersChanged.
            _controlModeChanged = getControlModeType(controlMode) != getControlModeType(_lastControlMode);
        }
        _lastControlMode = controlMode;
    }

    public void setMotionIsSplineMotion(boolean isSplineMotion)
    {
        // XOR marks a switch in either direction. Example: a spline motion followed by a
        // non-spline motion gives true ^ false = true.
        _motionTypeChanged = _firstMotion ? false: (_wasLastMappedMotionSplineMotion ^ isSplineMotion);
        _wasLastMappedMotionSplineMotion = isSplineMotion;
    }

    public boolean wasLastMappedMotionSplineMotion()
    {
        return _wasLastMappedMotionSplineMotion;
    }

    public boolean isPerformInitialCmd2Msr()
    {
        return _performInitialCmd2Msr;
    }

    public void setPerformInitialCmd2Msr(boolean performInitialCmd2Msr)
    {
        this._performInitialCmd2Msr = performInitialCmd2Msr;
    }

    public void setControlModeParametersChanged(boolean controlModeParametersChanged)
    {
        _controlModeParametersChanged = controlModeParametersChanged;
    }

    public boolean getControlModeChanged()
    {
        return _controlModeChanged;
    }

    public void setNeedImpedanceSpeedLimitDetection(boolean needImpedanceSpeedLimitDetection)
    {
        this._needImpedanceSpeedLimitDetection = needImpedanceSpeedLimitDetection;
    }

    public boolean isImpedanceSpeedLimitDetectionNeeded()
    {
        return _needImpedanceSpeedLimitDetection;
    }

    public void setEnforceMsr2Cmd(boolean needMsr2Cmd)
    {
        this._enforceMsr2Cmd = needMsr2Cmd;
    }

    public boolean getEnforceMsr2Cmd()
    {
        return _enforceMsr2Cmd;
    }

    public void setMotionHasOverlay(boolean wasOverlayed)
    {
        this._wasLastMotionOverlayed = wasOverlayed;
    }

    public boolean hasLastMotionAnOverlay()
    {
        return _wasLastMotionOverlayed;
    }

    public boolean wasLastMotionSync()
    {
        return _wasLastMotionSync;
    }

    public void setMotionIsSyncMotion(boolean synchron)
    {
        this._wasLastMotionSync = synchron;
    }

    public void setTaskFrame(AbstractFrame taskFrame)
    {
        // A null argument throws NullPointerException. Once set, the change flag stays true until
        // clear(), even if the original frame is set again.
        if (!taskFrame.equals(_taskFrame))
        {
            _taskFrameChanged = true;
        }
        this._taskFrame = taskFrame;
    }

    /**
     * This is a one-shot flag: clear() resets it after each mapping.
     */
    public void setSuppressCmd2MsrSPR(boolean shouldSuppress)
    {
        this._shouldCmd2MsrBeSuppressed = shouldSuppress;
    }

    public boolean isCmd2MsrSPRSuppressed()
    {
        return _shouldCmd2MsrBeSuppressed;
    }

    public boolean isValidateInitialCmd2Msr()
    {
        return _validateInitialCmd2Msr;
    }

    public void setValidateInitialCmd2Msr(boolean validateInitialCmd2Msr)
    {
        this._validateInitialCmd2Msr = validateInitialCmd2Msr;
    }

    public boolean wasLastSplineMotionWithECO()
    {
        return _wasLastSplineMotionWithECO;
    }

    public void setWasLastSplineMotionWithECO(boolean wasLastSplineMotionWithECO)
    {
        this._wasLastSplineMotionWithECO = wasLastSplineMotionWithECO;
    }
}
