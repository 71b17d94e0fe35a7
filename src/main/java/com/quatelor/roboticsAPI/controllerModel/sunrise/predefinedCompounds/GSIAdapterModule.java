package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;

/**
 * Abstraction of the module GSIAdapter. One instance of this module will be loaded for a specific
 * axis of a device.
 * 
 */
public class GSIAdapterModule extends Module
{

    /**
     * Adds no ports or parameters; it only names the module "GSIAdapter".
     */
    public GSIAdapterModule()
    {
        super("GSIAdapter");
    }
}
