/*
 * Decides whether joint devices need a recovery motion after execution was paused, and builds the
 * strategy for that motion. Devices with joint capability are registered once in the constructor,
 * each starting without recovery information. setRecoveryInfo, unsetRecoveryInfo and
 * clearRecoveryInfo later change that entry. A device needs recovery only while the execution
 * service is PAUSED and its commanded joint position is not nearly equal to its stored recovery
 * position. Strategies come from a replaceable factory, which is PTP-based by default.
 */
package com.quatelor.roboticsAPI.controllerModel.recovery;

import com.quatelor.device.IJointDevice;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.IOverridableRecovery;
import com.quatelor.roboticsAPI.executionModel.IPausableExecutionService;
import com.quatelor.util.Pair;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecoveryManager implements IRecovery, IOverridableRecovery {
	private static final Logger LOG = LoggerFactory.getLogger(RecoveryManager.class);

	/** Distance to detect an axis being out of its recover position */
	private static final double ON_PATH_AXIS_TOLERANCE = 5e-5;

	/**
	 * The pause state of this service gates every recovery query. When it is not PAUSED, no device
	 * needs recovery.
	 */
	private final IPausableExecutionService _sesPausedInterface;

	/**
	 * The key set is fixed at construction. Values are null until recovery information is set, and
	 * go back to null on unset or clear.
	 */
	private final Map<Pair<String, IJointDevice>, RecoveryInformation> _recoveryInfos = new HashMap<Pair<String, IJointDevice>, RecoveryInformation>();

	private IRecoveryStrategyFactory _strategyFactory = new PtpRecoveryStrategyFactory();

	/**
	 * Resources without IJointDevice capability are skipped, so naming them later makes
	 * checkAndGetRegisteredDevice throw.
	 */
	public RecoveryManager(Collection<IResource> devices, IPausableExecutionService sesPausedInterface) {
		if (devices == null) {
			throw new IllegalArgumentException("devices is null.");
		}
		if (sesPausedInterface == null) {
			throw new IllegalArgumentException("Parameter 'sesPausedInterface' must no be null.");
		}

		for (IResource device : devices) {
			if (device.hasCapability(IJointDevice.class)) {
				_recoveryInfos.put(new Pair<String, IJointDevice>(device.getName(),
						device.getCapability(IJointDevice.class)), null);
			}
		}
		_sesPausedInterface = sesPausedInterface;
	}

	@Override
	public boolean isRecoveryRequired() {
		if (_sesPausedInterface.getState() != IPausableExecutionService.State.PAUSED) {
			LOG.debug("{} not paused", _sesPausedInterface);
			return false;
		}

		for (Pair<String, IJointDevice> device : _recoveryInfos.keySet()) {
			// Returns true at the first device that needs recovery. With no registered joint
			// devices the result is false.
			if (isRecoveryRequiredInternal(device, device.getB().getCommandedJointPosition())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isRecoveryRequired(String deviceName) {
		Pair<String, IJointDevice> registeredDevice = checkAndGetRegisteredDevice(deviceName);
		// The pause check happens inside isRecoveryRequiredInternal, so this returns false when
		// execution is not paused. An unknown name throws instead.
		return isRecoveryRequiredInternal(registeredDevice, registeredDevice.getB().getCommandedJointPosition());
	}

	@Override
	public IRecoveryStrategy getRecoveryStrategy(String deviceName) {
		if (_sesPausedInterface.getState() != IPausableExecutionService.State.PAUSED) {
			LOG.debug("Device {} not paused, no recovery required.", deviceName);
			return null;
		}
		Pair<String, IJointDevice> registeredDevice = checkAndGetRegisteredDevice(deviceName);
		JointPosition currentPosition = registeredDevice.getB().getCommandedJointPosition();

		// Null also results when the device has no recovery information or already stands at its
		// recovery position within tolerance.
		if (!isRecoveryRequiredInternal(registeredDevice, currentPosition)) {
			LOG.debug("No recovery for device {} at {} required", deviceName, currentPosition);
			return null;
		}

		// Reaching this point means the entry holds information with a non-null recovery position,
		// which the PTP strategy reads as its destination.
		RecoveryInformation recoveryInfo = _recoveryInfos.get(registeredDevice);
		IMotionRecoveryStrategy recoveryStrategy = _strategyFactory.create(currentPosition, recoveryInfo);
		LOG.debug("Created {} for {}", recoveryStrategy, deviceName);

		return recoveryStrategy;
	}

	/**
	 * Sets the recover information for the specified serial kinematic.
	 *
	 * @param deviceName
	 *            The id of the serial kinematic
	 * @param recoveryinfo
	 *            The recovery information
	 */
	public void setRecoveryInfo(String deviceName, RecoveryInformation recoveryinfo) {
		if (recoveryinfo == null) {
			throw new IllegalArgumentException("The parameter 'recoveryinfo' must not be null.");
		}

		Pair<String, IJointDevice> registeredDevice = checkAndGetRegisteredDevice(deviceName);
		synchronized (_recoveryInfos) {
			_recoveryInfos.put(registeredDevice, recoveryinfo);
		}
		LOG.debug("Stored recovery information ({}) for device '{}'.", recoveryinfo, deviceName);
	}

	/**
	 * Unsets the recovery info for the specified serial kinematic, if the currently set recovery information is the given one.
	 * 
	 * @param deviceName
	 *            The ID of the serial kinematic.
	 * @param recoveryinfo
	 *            The recovery information
	 */
	public void unsetRecoveryInfo(String deviceName, RecoveryInformation recoveryinfo) {
		if (recoveryinfo == null) {
			throw new IllegalArgumentException("The parameter 'recoveryinfo' must not be null.");
		}

		Pair<String, IJointDevice> registeredDevice = checkAndGetRegisteredDevice(deviceName);

		// compare by reference
		synchronized (_recoveryInfos) {
			// Compares by reference, so a caller can only remove the information it set itself. If
			// another caller has since replaced it, the newer entry is kept.
			if (_recoveryInfos.get(registeredDevice) == recoveryinfo) {
				_recoveryInfos.put(registeredDevice, null);
				LOG.debug("Unset recovery info {} for serial kinematic '{}'.", RecoveryInformation.class
						.getSimpleName(),
						deviceName);
			} else {
				LOG.debug("unable to unset recovery info {} for serial kinematic '{}' - {}.", RecoveryInformation.class
						.getSimpleName(), deviceName, recoveryinfo);
			}
		}
	}

	/**
	 * Clears the recovery info for the specified serial kinematic.
	 * 
	 * @param deviceName
	 *            The id of the serial kinematic.
	 */
	public void clearRecoveryInfo(String deviceName) {
		Pair<String, IJointDevice> registeredDevice = checkAndGetRegisteredDevice(deviceName);
		synchronized (_recoveryInfos) {
			_recoveryInfos.put(registeredDevice, null);
		}
		LOG.debug("Cleared recovery information for device '{}'.", deviceName);
	}

	/**
	 * Returns the {@code RecoveryStrategy}s for all the devices.
	 */
	@Override
	public Map<String, IRecoveryStrategy> getRecoveriesForAllDevices() {
		// Builds a fresh map keyed by device name that holds only the devices for which
		// getRecoveryStrategy returned a strategy. Each call creates new strategy objects through
		// the factory.
		Map<String, IRecoveryStrategy> retVal = new HashMap<>();
		for (Pair<String, IJointDevice> robot : _recoveryInfos.keySet()) {
			String robotname = robot.getA();
			IRecoveryStrategy strategy = getRecoveryStrategy(robotname);
			if (strategy != null) {
				retVal.put(robotname, strategy);
			}
		}
		return retVal;
	}

	private Pair<String, IJointDevice> checkAndGetRegisteredDevice(String deviceName) {
		if (deviceName == null) {
			throw new IllegalArgumentException("The parameter 'deviceName' must not be null.");
		}

		// Linear search over the registered keys by name, where the first match wins. An unknown
		// name ends in IllegalArgumentException.
		for (Pair<String, IJointDevice> dev : _recoveryInfos.keySet()) {
			if (deviceName.equals(dev.getA())) {
				return dev;
			}
		}
		throw new IllegalArgumentException(String.format("Serial kinematic %s wasn't registered for recovery",
				deviceName));
	}

	private boolean isRecoveryRequiredInternal(Pair<String, IJointDevice> device, JointPosition currentPosition) {
		if (_sesPausedInterface.getState() != IPausableExecutionService.State.PAUSED) {
			LOG.debug("No recovery required because serial kinematic '{}' is not paused or/and not stopped yet.",
					device.getA());
			return false;
		}

		RecoveryInformation recoveryInfo = _recoveryInfos.get(device);
		// A missing recovery position also counts as no recovery, because there is no destination
		// to move to.
		if (recoveryInfo == null || recoveryInfo.getRecoveryPosition() == null) {
			LOG.debug(
					"No recovery information or recovery position available for serial kinematic '{}' => no recovery required.",
					device.getA());
			return false;
		}

		// recovery is required if the current position differs from the recovery position
		boolean isRecoveryRequired = !currentPosition.isNearlyEqual(recoveryInfo.getRecoveryPosition(),
				ON_PATH_AXIS_TOLERANCE);
		// The degree-formatted positions are only built when debug logging is enabled, which
		// avoids that string work on every query.
		if (isRecoveryRequired && LOG.isDebugEnabled()) {
			LOG.debug("Recovery required for device {}, curr {}, recovery {}",
					device.getA(), currentPosition.toStringDeg(), recoveryInfo.getRecoveryPosition()
					.toStringDeg());
		}
		return isRecoveryRequired;
	}

	@Override
	public void setStrategy(IRecoveryStrategyFactory newStrategy) {
		LOG.debug("Setting recovery strategy factory {} for {} (was {})",
				newStrategy, _sesPausedInterface, _strategyFactory);
		// Only later getRecoveryStrategy calls use the new factory. Strategies created earlier
		// keep the settings they were built with.
		_strategyFactory = newStrategy;
	}
}
