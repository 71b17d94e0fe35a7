package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;

/**
 * Helper to map override signals from custom modules.
 *
 */
public interface OverrideMappingHelper
{

    /**
     * Outport that carries the axis command of the implementing module.
     */
    public OutPort getAxCmdOut();

    public OutPort getOverrideActOut();

    /**
     * Inport that receives the commanded override.
     */
    public InPort getOverrideCmdIn();

}
