package com.quatelor.roboticsAPI.controllerModel.recovery;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.geometricModel.PhysicalObject;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;

import java.util.List;

/**
 * The {@link RecoveryInformation} class provides storage for information about the robot's recovery behavior after a
 * movement stop.
 */
public class RecoveryInformation {

	/**
	 * The joint position to plan a recovery motion to.
	 */
	private final JointPosition _recoveryPosition;
	private final IMotionControlMode _recoveryControlMode;
	/**
	 * The list is stored as given and not copied, so later changes by the caller show through.
	 */
	private final List<PhysicalObject> _attachedPhysicalObjects;

	public RecoveryInformation(JointPosition recoveryPosition, IMotionControlMode recoveryControlMode,
			List<PhysicalObject> attachedPhysicalObjects) {
		this._recoveryPosition = recoveryPosition;
		this._recoveryControlMode = recoveryControlMode;
		this._attachedPhysicalObjects = attachedPhysicalObjects;
	}

	public JointPosition getRecoveryPosition() {
		return _recoveryPosition;
	}

	/**
	 * Gets the currently attached physical objects.
	 * 
	 * @return the list of physical objects
	 */
	public List<PhysicalObject> getAttachedPhysicalObjects() {
		return _attachedPhysicalObjects;
	}

	public IMotionControlMode getRecoveryMode() {
		return _recoveryControlMode;
	}

	@Override
	public String toString() {
		// Attached objects are left out of the string.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("recovery position = ");
		stringBuilder.append(_recoveryPosition != null ? _recoveryPosition.toStringDeg() : "null");
		stringBuilder.append(", recovery mode = ");
		stringBuilder.append(_recoveryControlMode != null ? _recoveryControlMode.toString() : "null");
		return stringBuilder.toString();
	}

}
