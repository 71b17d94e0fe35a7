package com.quatelor.roboticsAPI.params;

/**
 * Basic interface to communicate with the path motion control module.
 *
 * @param <T>
 *            type of the value of the parameter.
 */
public interface IParameter<T>
{
    /**
     * Returns the value of the parameter.
     *
     * @return the parameter's value.
     */
    T value();
}
