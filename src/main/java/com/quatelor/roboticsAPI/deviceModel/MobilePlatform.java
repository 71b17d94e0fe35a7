package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.commandModel.IAction;
import com.quatelor.roboticsAPI.commandModel.ActionInstruction;
import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.StatePortState;
import com.quatelor.roboticsAPI.controllerModel.VersionInfoData;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRExecutor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseController;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseEcatCtrlBus;
import com.quatelor.roboticsAPI.executionModel.ICommandContainer;
import com.quatelor.roboticsAPI.executionModel.IContainerStateListener;

/**
 * Abstract class for an external mobile platform.
 */
public abstract class MobilePlatform extends MovableDevice {
	protected MobilePlatform(Controller controller, String name) {
		super(controller, name);
	}

	public ICommandContainer move(IAction aMotion) {
		// Blocks until the motion has run; no state listener is attached.
		return getController().getExecutionService().execute(
				new ActionInstruction(aMotion,this,this), null);
	}

	public ICommandContainer moveAsync(IAction aMotion) {
		return getController().getExecutionService().beginExecution(
				new ActionInstruction(aMotion,this,this), null);
	}

	public ICommandContainer moveAsync(IAction aMotion,
			IContainerStateListener listener) {
		return getController().getExecutionService().beginExecution(
				new ActionInstruction(aMotion,this,this), listener);
	}

	/**
	 * reads hardware version info of the object
	 */
	@Override
	public StatePortState refreshHardwareVersion() {
		Controller sc = getController();
		// Sunrise controllers read the version over their EtherCAT control bus by device name;
		// every other controller uses the inherited lookup.
		if (sc instanceof SunriseController) {
			// special treatment for Sunrise devices
			SunriseEcatCtrlBus ctrlBus = new SunriseEcatCtrlBus(
					sc.getCapability(ISSRExecutor.class));
			VersionInfoData result = ctrlBus.readHardwareVersionInfo(getName());
			// Stores the version items read from the bus before returning only the result state.
			_hardwareVersion = result.getItems();
			return result.getResultState();
		} else {
			return super.refreshHardwareVersion();
		}
	}
	
	/**
	 * Checks if the device provides joint position information or not. 
	 * @return true if the device provides joint position information, false otherwise
	 */
	public boolean isJointPositionInfoCapable() {
		// Defaults to false; a subclass that overrides getCurrentJointPosition should also
		// override this to return true.
		return false;
	}
	
	/**
	 * Returns the current joint position information as an array of doubles.
	 * @return the current joint position information
	 * @throws UnsupportedOperationException if the device does not support joint position information
	 */
	public double[] getCurrentJointPosition() {
		throw new UnsupportedOperationException("Joint position info is not supported for current device");
	}
	
	
}
