/*
 * Holds a controller's descriptive values in mutable fields that start as null and are filled one
 * setter at a time. toString joins them into a single line for logging.
 */
package com.quatelor.roboticsAPI.controllerModel;

/**
 * Describes a controller: its name, type id, version, description and parameters.
 */
public class ControllerInformation {

    private String _name;
    private String _id;
    private String _version;
    private String _description;
    /**
     * The set is printed through its own toString, so its output depends on that class.
     */
    private ControllerParameterSet _parameters;

    /**
     * Returns a new information object with no values set.
     */
    public static ControllerInformation getDefault() {
        // Each call builds a new object, so setting values on one default never changes another.
        return new ControllerInformation();
    }

    public void setName(String name) {
        _name = name;
    }

    public void setId(String id) {
        _id = id;
    }

    public void setVersion(String version) {
        _version = version;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public void setParameters(ControllerParameterSet parameters) {
        _parameters = parameters;
    }

    @Override
    public String toString() {
        // Fields never set print as "null": after only setName("A") the result begins "Name=A,
        // Id=null".
        return String.format("Name=%s, Id=%s, Version=%s, Description=%s, Parameters=%s", _name, _id, _version,
                _description, _parameters);
    }
}
