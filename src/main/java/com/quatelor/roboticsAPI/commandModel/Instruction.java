package com.quatelor.roboticsAPI.commandModel;

import com.quatelor.roboticsAPI.geometricModel.SpatialObject;
import com.quatelor.resource.IResource;

/**
 * Instruction which can be executed on the controller and which is linked to a
 * particular device / resource / part.
 */
public abstract class Instruction implements IControllerCommand
{

    /**
     * Non-null after construction; the constructor throws otherwise.
     */
    private final IResource _device;

	private ICommandRuntimeData _runtimeData;

	private final SpatialObject _deviceGeometry;

	/**
	 * Create a command with a particular device. This device may be linked to
	 * an coordinate system.
	 *
	 * @throws IllegalArgumentException
	 *             if device is {@code null}
	 */
	protected Instruction(IResource device, SpatialObject deviceGeometry)
	{
	    super();
		// Every instruction starts with empty default runtime data, so getRuntimeData never
		// returns null unless a subclass sets null.
		_runtimeData = new DefaultCommandRuntimeData();
		// The geometry may be null; only the device is checked.
		_deviceGeometry = deviceGeometry;

		if (device == null)
		{
			throw new IllegalArgumentException("device is null");
		}
		_device = device;
	}

	/**
	 * Set the runtime data
	 * 
	 * @param runtimeData
	 *            which is associated with the instruction and decriptive for an execution unit.
	 */
	protected void setRuntimeData(ICommandRuntimeData runtimeData)
	{
		// No null check, so a subclass can set null here.
		_runtimeData = runtimeData;
	}

	public final IResource getDevice()
	{
		return _device;
	}

	/**
	 * Return the runtime data
	 * 
	 * @return runtime data
	 */
	@Override
	public ICommandRuntimeData getRuntimeData()
	{
		return _runtimeData;
	}

	public SpatialObject getDeviceGeometry()
	{
		return _deviceGeometry;
	}
}
