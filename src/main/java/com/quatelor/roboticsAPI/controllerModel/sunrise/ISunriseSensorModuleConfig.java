/*
 * Extends the geometricModel IDynamicTransformationProvider, not the interface of the same name in
 * this package, and adds output ports for current and expected sensor values.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.geometricModel.IDynamicTransformationProvider;

public interface ISunriseSensorModuleConfig extends IDynamicTransformationProvider {
    OutPort getCurrentSensorValues();

    OutPort getExpectedSensorValues();
}
