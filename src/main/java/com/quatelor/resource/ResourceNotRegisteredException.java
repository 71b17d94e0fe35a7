package com.quatelor.resource;

/**
 * Thrown when a resource is requested by a name that no resource is registered under.
 */
public class ResourceNotRegisteredException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, so callers of getResource must handle an unknown name.
     */
    public ResourceNotRegisteredException(final String name) {
        super("No resource registered with name " + name);
    }
}
