/*
 * Holds a settable motion instruction and reports the controller name of that instruction's
 * device, or null while none has been set.
 */
package com.quatelor.roboticsAPI.conditionModel;

import com.quatelor.device.IControllerDevice;
import com.quatelor.roboticsAPI.motionModel.MotionInstruction;

/**
 * Base class for conditions that refer to a motion instruction.
 *
 */
public abstract class MotionCondition extends AbstractCondition {

	private MotionInstruction _motionInstruction;

	public MotionInstruction getMotionInstruction() {
		return _motionInstruction;
	}

	public void setMotionInstruction(MotionInstruction motionInstruction) {
		this._motionInstruction = motionInstruction;
	}

	@Override
	public String getControllerName() {
		if (_motionInstruction != null) {
			// Reads the name through the device's IControllerDevice capability, so it follows
			// whichever instruction was set last.
			return _motionInstruction.getDevice().getCapability(IControllerDevice.class).getControllerName();
		}
		return null;
	}
}
