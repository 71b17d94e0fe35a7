/*
 * Lets listeners register for and unregister from field bus events.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.IFieldBusEventListener;

public interface IFieldBusEventProvider {

    void addListener(IFieldBusEventListener listener);

    void removeListener(IFieldBusEventListener listener);
}
