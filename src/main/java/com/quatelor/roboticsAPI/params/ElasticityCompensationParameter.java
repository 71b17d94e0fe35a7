package com.quatelor.roboticsAPI.params;

/**
 * Boolean parameter to de-/activate the elasticity compensation.
 * 
 */
public final class ElasticityCompensationParameter extends AbstractBooleanParameter {
    /**
     * 
     * @param value
     *            to set
     * 
     */
    public ElasticityCompensationParameter(final boolean value) {
        // The stored boolean is handed to the base parameter class unchanged.
        super(value);
    }
}
