package com.quatelor.roboticsAPI.conditionModel;

import com.quatelor.device.IControllerDevice;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.SpatialObject;

/**
 * This class is the base class for conditions that can only be setup on robot devices.
 *
 */
public abstract class RobotCondition extends AbstractCondition {

	/**
	 * Remains null until a subclass sets it. getControllerName then returns null.
	 */
	private SpatialObject _sceneGraphObject;

	public SpatialObject getSceneGraphObject() {
		return _sceneGraphObject;
	}

	protected final void setSceneGraphObject(SpatialObject sceneGraphObject) {
		this._sceneGraphObject = sceneGraphObject;
	}

	protected final void setRobot(Robot robot) {
		setSceneGraphObject(robot);
	}

	@Override
	public String getControllerName() {
		return _sceneGraphObject != null ? _sceneGraphObject.getCapability(IControllerDevice.class).getControllerName()
				: null;
	}
}
