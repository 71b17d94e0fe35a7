package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.params.IParameterSet;

/**
 * Interface for parameterizable instances.
 *
 */
public interface IParameterizable
{
    /**
     * @return the parameter set which is assigned to this object.
     */
    public IParameterSet getParams();
}
