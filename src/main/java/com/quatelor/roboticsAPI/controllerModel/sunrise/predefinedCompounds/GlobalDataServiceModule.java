/*
 * Exposes five output ports of an observer module named GLOBAL_DATA_SERVICE: override, system
 * time, safety stop request, operation mode and enable state. It adds no input ports or
 * parameters, and the class is final, so it cannot be extended.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ObserverModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;

public final class GlobalDataServiceModule extends ObserverModule
{
    private final OutPort _overrideCmdOutport;
    private final OutPort _srSystemTime;
    private final OutPort _operationModeOutPort;
    private final OutPort _safetyStopRequest;
    private final OutPort _voEnableState;

    public GlobalDataServiceModule()
    {
        super("GLOBAL_DATA_SERVICE", null);

        // Each out port is added once in this constructor and held in a final field, so every
        // getter always returns the same instance.
        _overrideCmdOutport = addOutPort("SROverride");
        _srSystemTime = addOutPort("SRSystemTime");
        _safetyStopRequest = addOutPort("SafetyStopRequest");
        _operationModeOutPort = addOutPort("OperationMode");
        _voEnableState = addOutPort("VoEnableState");
    }

    public OutPort getSRSystemTime()
    {
        return _srSystemTime;
    }

    public OutPort getOverrideCmdOutport()
    {
        return _overrideCmdOutport;
    }

    public OutPort getSafetyStopRequest() 
    {
        return _safetyStopRequest;
    }

    public OutPort getOperationMode()
    {
        return _operationModeOutPort;
    }

    public OutPort getVoEnableState()
    {
        return _voEnableState;
    }
}
