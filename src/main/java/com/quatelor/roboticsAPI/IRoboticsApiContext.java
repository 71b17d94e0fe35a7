package com.quatelor.roboticsAPI;

import com.quatelor.roboticsAPI.controllerModel.ControllerParameterSet;

/**
 * Represents the context that is used while initializing or working with the RoboticsApi.
 * 
 */
public interface IRoboticsApiContext {

    /**
     * Explicitly loads the parameter for a given controller.
     * 
     * 
     * @param controllerName
     *            the name of the controller that parameter shall be loaded for.
     * 
     * @return the parameter set.
     * 
     * @throws IllegalArgumentException
     *             if no parameters are found for the given controller.
     */
    ControllerParameterSet getControllerParameters(String controllerName);
}
