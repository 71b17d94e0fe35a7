package com.quatelor.roboticsAPI.controllerModel;

/**
 * Interface for FieldBusEvent listeners.
 */
public interface IFieldBusEventListener {

    /**
     * Event method called when an event reaches a FieldBus input port.
     *
     * @param componentName
     *         the name of the group where the point is defined
     * @param eventData
     *         detail information about the FieldBus event
     */
    void onFieldBusEvent(String componentName, DispatchedEventData eventData);
}
