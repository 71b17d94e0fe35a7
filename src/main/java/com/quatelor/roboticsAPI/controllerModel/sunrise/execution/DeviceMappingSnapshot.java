/*
 * Remembers what the previously mapped motion looked like and which changes since then force a
 * reset. The control mode and spline type setters compare the new value with the stored one, and
 * they report no change while the first motion is still pending. setTaskFrame raises a flag that
 * stays set until clear. isReset combines these flags with the always-reset switch. clear ends the
 * first-motion phase and drops the parameter, task-frame and Cmd2Msr suppression flags. The
 * remaining flags are plain stored values, and the pause generation counter is an atomic long
 * starting at zero.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.PositionControlMode;
import com.quatelor.util.CommonUtil;
import com.quatelor.util.ValidateUtil;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceMappingSnapshot
{
    private static final Logger LOG = LoggerFactory.getLogger(DeviceMappingSnapshot.class);
    /**
     * True until the first clear; while it is true, control mode and spline type changes are never
     * reported.
     */
    private boolean _firstMotion = true;
    private boolean _wasLastMappedMotionSplineMotion;
    private boolean _motionTypeChanged;
    private boolean _alwaysReset;

    private boolean _controlModeChanged;
    private boolean _performInitialCmd2Msr = true;
    private boolean _taskFrameChanged;
    private boolean _controlModeParametersChanged;
    private boolean _needImpedanceSpeedLimitDetection;
    private boolean _enforceMsr2Cmd;
    private boolean _validateInitialCmd2Msr;
    private boolean _wasLastMotionOverlayed;
    private boolean _wasLastMotionSync;

    private IMotionControlMode _lastControlMode;
    private Frame _taskFrame;
    /**
     * Reset by clear, like the task-frame and control mode parameter flags.
     */
    private boolean _shouldCmd2MsrBeSuppressed;

    // ElasticityCompensation
    private boolean _isElasticityCompensationSupported = true;
    private boolean _isElasticityCompensationRequested;
    private boolean _hasLastMotionElasticityCompensation;
    /**
     * Starts true, so before any setMotionIsCalculatingIK call the last motion counts as having
     * calculated IK.
     */
    private boolean _wasLastSplineMotionCalculatingIK = true;
    /**
     * The only field here updated atomically; incrementPauseGenerationID adds one and
     * getPauseGenerationID reads it.
     */
    private AtomicLong _pauseGenerationID = new AtomicLong();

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
        // Any single flag is enough: for example, a motion with an unchanged control mode but a
        // new task frame still returns true until clear drops the task-frame flag.
        final boolean controlModeChanges = _controlModeChanged || _controlModeParametersChanged;
        final boolean motionChanges = _firstMotion || _motionTypeChanged || _taskFrameChanged;

        if (_alwaysReset || controlModeChanges || motionChanges)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * The control mode and motion type change flags are not touched here; they are recomputed on
     * the next setMotionControlMode and setMotionIsSplineMotion calls.
     */
    public void clear()
    {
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
        _alwaysReset = alwaysReset;
    }

    private static Class<? extends IMotionControlMode> getControlModeType(IMotionControlMode controlMode)
    {
        // Null is treated as PositionControlMode, so switching between null and a
        // PositionControlMode instance is no change. Classes are compared exactly, so a subclass
        // of the previous mode's class counts as a change.
        return controlMode == null ? PositionControlMode.class : controlMode.getClass();
    }

    public void setMotionControlMode(IMotionControlMode controlMode)
    {
        if (_firstMotion)
        {
            _controlModeChanged = false;
        }
        else
        {
            _controlModeChanged = getControlModeType(controlMode) != getControlModeType(_lastControlMode);
        }
        // Stored even on the first motion, so the next call has a baseline to compare against.
        _lastControlMode = controlMode;
    }

    public void setMotionIsSplineMotion(boolean isSplineMotion)
    {
        // Example: a first spline motion stores true without reporting a change; a following
        // non-spline motion after clear sets the change flag.
        _motionTypeChanged = !_firstMotion && _wasLastMappedMotionSplineMotion != isSplineMotion;
        _wasLastMappedMotionSplineMotion = isSplineMotion;
    }

    public boolean wasLastMappedMotionSplineMotion()
    {
        return _wasLastMappedMotionSplineMotion;
    }

    public void setMotionIsCalculatingIK(final boolean isCalculatingIK)
    {
        _wasLastSplineMotionCalculatingIK = isCalculatingIK;
    }

    public boolean wasIkCalculatedOnLastMappedMotion()
    {
        return _wasLastSplineMotionCalculatingIK;
    }

    public boolean isPerformInitialCmd2Msr()
    {
        return _performInitialCmd2Msr;
    }

    public void setPerformInitialCmd2Msr(boolean performInitialCmd2Msr)
    {
        _performInitialCmd2Msr = performInitialCmd2Msr;
    }

    public void setControlModeParametersChanged(boolean controlModeParametersChanged)
    {
        _controlModeParametersChanged = controlModeParametersChanged;
    }

    public boolean isControlModeChanged()
    {
        return _controlModeChanged;
    }

    public void setNeedImpedanceSpeedLimitDetection(boolean needImpedanceSpeedLimitDetection)
    {
        _needImpedanceSpeedLimitDetection = needImpedanceSpeedLimitDetection;
    }

    public boolean isImpedanceSpeedLimitDetectionNeeded()
    {
        return _needImpedanceSpeedLimitDetection;
    }

    public void setEnforceMsr2Cmd(boolean needMsr2Cmd)
    {
        _enforceMsr2Cmd = needMsr2Cmd;
    }

    public boolean isEnforceMsr2Cmd()
    {
        return _enforceMsr2Cmd;
    }

    public void setMotionHasOverlay(boolean wasOverlayed)
    {
        _wasLastMotionOverlayed = wasOverlayed;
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
        _wasLastMotionSync = synchron;
    }

    public void setTaskFrame(Frame taskFrame)
    {
        // The new frame is compared with the stored one through CommonUtil.objectEquals. This
        // method only raises the flag and never lowers it, so two changes before clear still count
        // as one.
        if (!CommonUtil.objectEquals(taskFrame, _taskFrame))
        {
            _taskFrameChanged = true;
        }
        _taskFrame = taskFrame;
    }

    public void setSuppressCmd2MsrSPR(boolean shouldSuppress)
    {
        _shouldCmd2MsrBeSuppressed = shouldSuppress;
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
        _validateInitialCmd2Msr = validateInitialCmd2Msr;
    }

    public boolean isElasticityCompensationSupported()
    {
        return _isElasticityCompensationSupported;
    }

    public void setElasticityCompensationNotSupported(final String reason)
    {
        // The supported flag is cleared before the reason is checked with ValidateUtil.notBlank
        // and logged at debug level.
        _isElasticityCompensationSupported = false;
        ValidateUtil.notBlank(reason);
        LOG.debug(reason);
    }

    public boolean isElasticityCompensationRequested()
    {
        return _isElasticityCompensationRequested;
    }

    public void setElasticityCompensationRequest(boolean isRequested)
    {
        _isElasticityCompensationRequested = isRequested;
    }

    public void resetElasticityCompensationRequest(boolean hasLastMotionElasticityCompensation)
    {
        // Restores the defaults for the next motion: no request and supported again, while
        // recording whether the previous motion used compensation.
        _isElasticityCompensationRequested = false;
        _isElasticityCompensationSupported = true;
        _hasLastMotionElasticityCompensation = hasLastMotionElasticityCompensation;
    }

    public boolean hasLastMotionElasticityCompensation()
    {
        return _hasLastMotionElasticityCompensation;
    }

    public void incrementPauseGenerationID()
    {
        _pauseGenerationID.incrementAndGet();
    }

    public long getPauseGenerationID()
    {
        return _pauseGenerationID.get();
    }
}
