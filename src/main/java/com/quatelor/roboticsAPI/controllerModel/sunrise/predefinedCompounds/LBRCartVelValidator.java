package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;

/**
 * Cartesian velocity validator module with inports for the jacobian, the
 * commanded and measured joint values, the operation mode and the override.
 *
 */
public final class LBRCartVelValidator extends Module
{

    private InPort _jacobian;
    private InPort _axisQCmd;
    private InPort _axisQMsr;
    private InPort _operationMode;
    private InPort _overrideCmd;

    public LBRCartVelValidator()
    {
        // The module name starts with lowercase "LBR" and differs from the class name; it is
        // passed exactly as written.
        super("LBRcartVelValidator");
        _jacobian = addInPort("jacobian");
        _axisQCmd = addInPort("axisQCmd");
        _axisQMsr = addInPort("axisQMsr");
        // The port names "OperationMode" and "OverrideCmd" start with uppercase letters, unlike
        // the other three ports.
        _operationMode = addInPort("OperationMode");
        _overrideCmd = addInPort("OverrideCmd");
    }

    /**
     * Returns the jacobian inport
     *
     * @return the jacobian inport
     */
    public InPort getJacobian()
    {
        return _jacobian;
    }

    /**
     * Returns the joint commanded values inport
     *
     * @return the joint commanded values inport
     */
    public InPort getAxisQCmd()
    {
        return _axisQCmd;
    }

    /**
     * Returns the joint measured values inport
     *
     * @return the joint measured values inport
     */
    public InPort getAxisQMsr()
    {
        return _axisQMsr;
    }

    /**
     * Returns the operation mode inport
     *
     * @return the operation mode inport
     */
    public InPort getOperationMode()
    {
        return _operationMode;
    }

    /**
     * Returns the override commanded inport
     *
     * @return the override commanded inport
     */
    public InPort getOverrideCmd()
    {
        return _overrideCmd;
    }

    /**
     * Sets the override commanded inport
     */
    public void setOverrideCmd(InPort _overrideCmd)
    {
        // Replaces only the reference held here; the port that was registered by addInPort in the
        // constructor is not removed. After this call the getter may return a port that was not
        // created by this module.
        this._overrideCmd = _overrideCmd;
    }
}
