package com.quatelor.roboticsAPI.persistenceModel.processDataModel;

import java.io.Serializable;

/**
 * A process data object of the application data: a typed value (Boolean, Integer, Double or String)
 * with default value, optional range, unit and comment.
 */
public interface IProcessData {

    String getId();

    String getDisplayName();

    /**
     * @return the value, converted to the data type
     */
    <T extends Serializable> T getValue();

    /**
     * Sets the value and informs the listeners.
     * 
     * @param value
     *            a value of the data type, or a string parsed to it
     * @throws IllegalArgumentException
     *             if the value has another type or lies outside the range
     */
    void setValue(Serializable value);

    <T extends Serializable> T getDefaultValue();

    /**
     * The default value is given as any Serializable, while the getters return the caller's chosen
     * T; choosing a T other than the data type fails where the result is assigned.
     */
    void setDefaultValue(Serializable value);

    /**
     * @return the class of the values
     */
    Class<?> getDataType();

    /**
     * @return the lower bound, or <code>null</code>
     */
    Number getMin();

    /**
     * @param min
     *            the lower bound of a numeric value, or <code>null</code> for none
     */
    void setMin(Number min);

    /**
     * @return the upper bound, or <code>null</code>
     */
    Number getMax();

    /**
     * @param max
     *            the upper bound of a numeric value, or <code>null</code> for none
     */
    void setMax(Number max);

    String getUnit();

    String getComment();

    void setComment(String comment);

    /**
     * No setters exist here for the HMI flags, the unit, the id or the display name.
     */
    boolean isEditableOnHmi();

    boolean isVisibleOnHmi();

    /**
     * Listeners added here are removed by removeApplicationProcessDataListeners unless they
     * implement ISystemProcessDataListener.
     */
    void addProcessDataListener(IProcessDataListener listener);

    void removeProcessDataListener(IProcessDataListener listener);

    /**
     * Removes all listeners but the {@link ISystemProcessDataListener system listeners}.
     */
    void removeApplicationProcessDataListeners();
}
