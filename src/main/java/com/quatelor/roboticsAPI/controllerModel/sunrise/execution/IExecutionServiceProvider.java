/*
 * Lookup contract for controller execution services, either by controller name or as the whole
 * collection.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import java.util.Collection;

public interface IExecutionServiceProvider
{

    SunriseControllerExecutionService getControllerExecutionService(final String controllerName);


    Collection<SunriseControllerExecutionService> getAllExecutionServices();

}
