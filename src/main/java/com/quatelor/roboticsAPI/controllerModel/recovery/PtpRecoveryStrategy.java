/*
 * Recovers a joint device by moving it point-to-point to the stored recovery position. The PTP
 * motion is built once in the constructor with a relative joint velocity of 0.2, and with the
 * recovery control mode if one is given. startRecovery then submits that motion asynchronously to
 * the given execution service.
 */
package com.quatelor.roboticsAPI.controllerModel.recovery;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.PhysicalObjectUtils;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.motion.IMotionContainerListener;
import com.quatelor.motion.execution.IMotionExecutionService;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.motionModel.PTP;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PtpRecoveryStrategy implements IMotionRecoveryStrategy {
	private static final Logger LOG = LoggerFactory.getLogger(PtpRecoveryStrategy.class);

	private static final double VELOCITY_MULTIPLICATOR = 0.2;

	private final JointPosition _startPosition;
	private final IMotionControlMode _mode;
	private final PTP _ptp;

	/**
	 * recoveryInfo must not be null, since its position and mode are read directly. The start
	 * position is only kept for getStartPosition and toString.
	 */
	public PtpRecoveryStrategy(JointPosition startPosition, RecoveryInformation recoveryInfo) {
		_startPosition = startPosition;
		JointPosition destination = recoveryInfo.getRecoveryPosition();
		_mode = recoveryInfo.getRecoveryMode();
		_ptp = new PTP(destination);
		_ptp.setJointVelocityRel(VELOCITY_MULTIPLICATOR);
		if (_mode != null) {
			_ptp.setMode(_mode);
		}
	}

	public JointPosition getStartPosition() {
		return _startPosition;
	}

	public PTP getMotion() {
		return _ptp;
	}

	@Override
	public IMotionContainer startRecovery(IMotionExecutionService sunriseExecutionService, IResource drive,
			ObjectFrame flange, IMotionContainerListener listener) {
		// Re-applies the stored mode before each run, so a mode changed through the PTP returned
		// by getMotion is overwritten. A null mode leaves the motion's mode as it is.
		if (_mode != null) {
			_ptp.setMode(_mode);
		}

		LOG.debug("Robot starts asynchronous recovery with motion '{}'; control mode '{}'; load data '{}'", _ptp,
				_mode, PhysicalObjectUtils.calculateLoadDataOnFrame(flange));

		// execute recovery motion
		return sunriseExecutionService.executeMotionAsync(drive, flange, _ptp, listener);
	}

	@Override
	public String toString() {
		return "PtpRecoveryStrategy [startPosition=" + (_startPosition != null ? _startPosition.toStringDeg() : "null")
				+ ", ptp=" + _ptp + ", mode=" + _mode + "]";
	}

}
