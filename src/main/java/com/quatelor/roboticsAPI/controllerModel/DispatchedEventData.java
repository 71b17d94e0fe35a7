package com.quatelor.roboticsAPI.controllerModel;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class containing dispatched event (FieldBus) information.
 */
public class DispatchedEventData implements Serializable {

    /**
     * Changing this id breaks deserialization of instances serialized with the current value.
     */
    private static final long serialVersionUID = 2776937795525430256L;

    /**
     * Joins names or values in getPropertyNames and getPropertyValues; a name or value that
     * contains it cannot be split back apart.
     */
    private static final String SEPARATOR = ";";

    private String _componentName;
    private String _eventName;
    private DispatchedEventState _eventState;
    private Date _timestamp;
    private String _kxrTranslationModuleName;
    /**
     * LinkedHashMap keeps insertion order, so the i-th entry of getPropertyNames matches the i-th
     * entry of getPropertyValues.
     */
    private Map<String, String> _eventValues;
    private String _robotName;

    /**
     * Creates a new {@link DispatchedEventData} instance.
     *
     * @param componentName
     *         the name of the component which caused the event
     * @param eventName
     *         the name of the event
     * @param eventState
     *         the state of the event
     * @param timeStamp
     *         point in time of the event's origin
     * @param kxrTranslationModuleName
     *         name of the KxrTranslationModule
     */
    public DispatchedEventData(final String componentName, final String eventName, final DispatchedEventState eventState, final Date timeStamp,
                               final String kxrTranslationModuleName) {
        super();

        this._componentName = componentName;
        this._eventName = eventName;
        this._eventState = eventState;
        this._timestamp = timeStamp;
        this._kxrTranslationModuleName = kxrTranslationModuleName;
        this._eventValues = new LinkedHashMap<>();
        // Empty rather than null until setRobotName is called.
        this._robotName = "";
    }

    /**
     * Creates a new {@link DispatchedEventData} instance with the current time.
     *
     * @param componentName
     *         the name of the component which caused the event
     * @param eventName
     *         the name of the event
     * @param eventState
     *         the state of the event
     * @param kxrTranslationModuleName
     *         name of the KxrTranslationModule
     */
    public DispatchedEventData(final String componentName, final String eventName, final DispatchedEventState eventState,
                               final String kxrTranslationModuleName) {
        this(componentName, eventName, eventState, Calendar.getInstance().getTime(), kxrTranslationModuleName);
    }

    /**
     * Add a {@link DispatchedEventData} parameter.
     *
     * @param key
     *         key of the new parameter
     * @param value
     *         value of the new parameter
     */
    public void addParam(final String key, final String value) {
        this._eventValues.put(key, value);
    }

    /**
     * Removes a parameter.
     *
     * @param key
     *         element with this key will be removed
     */
    public void removeParam(final String key) {
        this._eventValues.remove(key);
    }

    private static String extractParametersThroughIterator(final Iterator<String> it) {
        // 300 is only an initial capacity; the builder grows as needed.
        StringBuilder sb = new StringBuilder(300);
        while (it.hasNext()) {
            sb.append(it.next());
            // Separator only between elements: a, b, c gives "a;b;c" and an empty map gives "".
            if (it.hasNext()) {
                sb.append(SEPARATOR);
            }
        }
        return sb.toString();
    }

    /**
     * Getter for the component name.
     *
     * @return the name of the component which caused the event.
     */
    public String getComponentName() {
        return _componentName;
    }

    /**
     * Getter for the event name.
     *
     * @return the name of the event
     */
    public String getEventName() {
        return _eventName;
    }

    /**
     * Getter for the current event state.
     *
     * @return the event state
     */
    public DispatchedEventState getEventState() {
        return _eventState;
    }

    /**
     * Getter for all event parameters.
     *
     * @return all event parameters
     */
    public Map<String, String> getEventValues() {
        // Returns the live map, so callers can change the parameters without going through
        // addParam.
        return _eventValues;
    }

    /**
     * Getter for all property names.
     *
     * @return names separated by {@value #SEPARATOR}.
     */
    public String getPropertyNames() {
        return extractParametersThroughIterator(_eventValues.keySet().iterator());
    }

    /**
     * Getter for all property values.
     *
     * @return values separated by {@value #SEPARATOR}
     */
    public String getPropertyValues() {
        return extractParametersThroughIterator(_eventValues.values().iterator());
    }

    /**
     * Getter for the point of time when the event occurred.
     *
     * @return timestamp of the event
     */
    public Date getTimestamp() {
        // Defensive copy so callers cannot change the stored timestamp; throws if the timestamp
        // was null.
        return new Date(_timestamp.getTime());
    }

    /**
     * Getter for the name of the KxrTranslationModule module.
     *
     * @return name of the module
     */
    public String getKXRTranslationModuleName() {
        return _kxrTranslationModuleName;
    }

    /**
     * Provides the name of the robot which provided this information.
     *
     * @return name of the robot.
     */
    public String getRobotName() {
        return _robotName;
    }

    /**
     * Internal use.
     *
     * @param robotName
     */
    public void setRobotName(final String robotName) {
        this._robotName = robotName;
    }

    @Override
    public String toString() {
        // The label _portName prints the event name.
        return "DispatchedEventData [_componentName=" + _componentName + ", _portName=" + _eventName + ", _eventState=" + _eventState + ", _timestamp="
                + _timestamp + ", _kxrTranslationModuleName=" + _kxrTranslationModuleName + ", _propertyNames=" + getPropertyNames()
                + ", _propertyValues="
                + getPropertyValues() + "]";
    }

}
