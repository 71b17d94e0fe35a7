package com.quatelor.roboticsAPI;

import com.quatelor.roboticsAPI.controllerModel.ControllerParameterSet;

/**
 * {@link IEngine} defines the interface for components of the RoboticsAPI application framework.
 * 
 */
public interface IEngine
{
    /**
     * Reports the IEngine type this instance implements.
     */
    public abstract Class<? extends IEngine> getEngineType();

    /**
     * Returns the context instance associated with this {@link IEngine}.
     * 
     * @return the {@link RoboticsAPIContext} instance associated with this {@link IEngine} instance.
     */
    public abstract RoboticsAPIContext getContext();

    /**
     * AbstractEngine implements setParameters, initialize and dispose as no-ops, so engines
     * override only the steps they need.
     */
    public abstract void setParameters(ControllerParameterSet parameters);

    public abstract void dispose();

    public abstract void initialize();
}
