/*
 * Holds one process data entry in the form JAXB binds it. With field access, each annotated field
 * maps to an attribute of the processData element, and the getters and setters only read and write
 * those fields. The value and default value are kept as text, and the bounds as Double, whatever
 * the declared data type, so callers convert them.
 */
package com.quatelor.roboticsAPI.persistenceModel.processDataModel.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * One <code>processData</code> element; values are stored as text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ProcessData {

    /**
     * Marked required only for the schema. A document read without schema validation can still
     * leave it null.
     */
    @XmlAttribute(required = true)
    protected String id;
    @XmlAttribute
    protected String displayName;
    @XmlAttribute(required = true)
    protected ValidProcessDataTypes dataType;
    /**
     * Text form of the value. How it is read depends on dataType, for example "3" for an Integer
     * entry.
     */
    @XmlAttribute
    protected String value;
    @XmlAttribute
    protected String defaultValue;
    /**
     * A wrapper type, so an absent attribute stays null and means no bound. An Integer entry still
     * stores its bound as a Double.
     */
    @XmlAttribute
    protected Double min;
    @XmlAttribute
    protected Double max;
    @XmlAttribute
    protected String unit;
    @XmlAttribute
    protected String comment;
    /**
     * Both HMI flags are Boolean, so an absent attribute stays null and can be told apart from
     * false.
     */
    @XmlAttribute
    protected Boolean editableOnHmi;
    @XmlAttribute
    protected Boolean visibleOnHmi;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ValidProcessDataTypes getDataType() {
        return dataType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String value) {
        defaultValue = value;
    }

    public Double getMin() {
        return min;
    }

    public void setMin(Double value) {
        min = value;
    }

    public Double getMax() {
        return max;
    }

    public void setMax(Double value) {
        max = value;
    }

    public String getUnit() {
        return unit;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String value) {
        comment = value;
    }

    /**
     * @return whether the value may be changed on the hand-held panel, or <code>null</code> if unset
     */
    public Boolean isEditableOnHmi() {
        return editableOnHmi;
    }

    /**
     * @return whether the value is shown on the hand-held panel, or <code>null</code> if unset
     */
    public Boolean isVisibleOnHmi() {
        return visibleOnHmi;
    }
}
