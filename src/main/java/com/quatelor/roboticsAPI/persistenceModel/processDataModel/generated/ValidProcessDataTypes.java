/*
 * Lists the four value types that a process data entry may declare. JAXB reads and writes each
 * constant as the class name in its XmlEnumValue, and value() returns the same text.
 */
package com.quatelor.roboticsAPI.persistenceModel.processDataModel.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * The data types of process data, stored by class name.
 */
@XmlEnum
public enum ValidProcessDataTypes {

    @XmlEnumValue("java.lang.Boolean")
    JAVA_LANG_BOOLEAN("java.lang.Boolean"),
    @XmlEnumValue("java.lang.Integer")
    JAVA_LANG_INTEGER("java.lang.Integer"),
    @XmlEnumValue("java.lang.Double")
    JAVA_LANG_DOUBLE("java.lang.Double"),
    @XmlEnumValue("java.lang.String")
    JAVA_LANG_STRING("java.lang.String");

    private final String value;

    ValidProcessDataTypes(String v) {
        value = v;
    }

    /**
     * @return the class name
     */
    public String value() {
        return value;
    }
}
