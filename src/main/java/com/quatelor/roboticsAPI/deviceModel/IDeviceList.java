package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.resource.IResource;

import java.util.List;

/**
 * The interface {@link IDeviceList} gives access to the devices defined within a resource.
 */
public interface IDeviceList {
	/**
	 * Returns a list of all devices defined within the resource.
	 *
	 * @return list of device resources
	 */
	List<IResource> getDevices();

	/**
	 * Returns the resource interface of the given device name.
	 *
	 * @param deviceName
	 *            name of the device to receive
	 * @return resource to the given device
	 */
	IResource getDevice(String deviceName);

}
