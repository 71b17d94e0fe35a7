/*
 * Device safety-state provider that also takes a physical object as its safety workpiece.
 */
package com.quatelor.roboticsAPI.safetyModel;

import com.quatelor.roboticsAPI.geometricModel.PhysicalObject;

public interface IDeviceSafety extends ISafetyStateProvider<DeviceSafetyState> {
	public void setSafetyWorkpiece(PhysicalObject safetyCage);
}
