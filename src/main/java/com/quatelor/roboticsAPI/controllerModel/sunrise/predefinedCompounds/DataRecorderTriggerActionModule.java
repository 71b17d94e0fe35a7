/*
 * Declares a module of type DataRecorderTriggerAction with no ports or parameters of its own.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;

/**
 * Represents a DataRecorderTriggerAction module instance.
 */
public class DataRecorderTriggerActionModule extends Module {
    
    public DataRecorderTriggerActionModule() {
        super("DataRecorderTriggerAction");
    }
}
