package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;

public class IpoFilter extends Module
{
    private final InPort _axMsr;
    private final OutPort _axCmd;

    /**
     * Constructor
     * 
     * @param deviceName
     *            the name of the device to filter
     */
    public IpoFilter(final String deviceName)
    {
        super("Filter");

        // The instance name is fixed, so every IpoFilter has the instance name "IpoFilter"
        // regardless of deviceName.
        setInstanceName("IpoFilter");

        addParameter("DeviceName", deviceName);
        _axMsr = addInPort("AxIn");
        _axCmd = addOutPort("AxOut");
    }

    /**
     * Disable filter in the run, tune or wait state.
     */
    public void disableInTuning()
    {
        // 1 disables the filter and 0 enables it; both methods write the same "DisableInTuning"
        // key.
        addParameter("DisableInTuning", 1);
    }

    /**
     * Enable filter in the run, tune or wait state.
     */
    public void enableInTuning()
    {
        addParameter("DisableInTuning", 0);
    }

    public InPort getAxMsr()
    {
        return _axMsr;
    }

    public OutPort getAxCmd()
    {
        return _axCmd;
    }
}
