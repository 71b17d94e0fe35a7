/*
 * Returns a new PtpRecoveryStrategy for each call to create. dispose holds no resources and does
 * nothing.
 */
package com.quatelor.roboticsAPI.controllerModel.recovery;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;

public class PtpRecoveryStrategyFactory implements IRecoveryStrategyFactory {

	@Override
	public IMotionRecoveryStrategy create(JointPosition startPosition, RecoveryInformation recoveryInfo) {
		return new PtpRecoveryStrategy(startPosition, recoveryInfo);
	}

	@Override
	public void dispose() {
		// do nothing yet
	}

}
