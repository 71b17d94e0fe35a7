package com.quatelor.roboticsAPI.persistenceModel.templateModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * The record of a measurement applied to a template frame.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MeasurementTemplate {

    /**
     * method and timestamp are required; calculationError is a Double object so an unknown error
     * stays null.
     */
    @XmlAttribute(required = true)
    protected String method;
    @XmlAttribute(required = true)
    protected long timestamp;
    @XmlAttribute
    protected Double calculationError;

    /**
     * @param value
     *            the name of the measurement method
     */
    public void setMethod(String value) {
        // The method is kept as text, so a MeasurementMethod would be given by its constant name.
        method = value;
    }

    /**
     * @param value
     *            the time of the measurement in ms since the epoch
     */
    public void setTimestamp(long value) {
        timestamp = value;
    }

    /**
     * @param value
     *            the error of the measurement, or <code>null</code> if unknown
     */
    public void setCalculationError(Double value) {
        calculationError = value;
    }
}
