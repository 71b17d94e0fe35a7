/*
 * Creates motion recovery strategies from a start joint position and recovery information, and can
 * be disposed.
 */
package com.quatelor.roboticsAPI.controllerModel.recovery;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.threading.IDisposable;

public interface IRecoveryStrategyFactory extends IDisposable {

	IMotionRecoveryStrategy create(JointPosition startPosition, RecoveryInformation recoveryInfo);

}
