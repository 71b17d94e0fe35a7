/*
 * Holds one key/value entry of additional or user information. JAXB maps the three fields to
 * optional attributes of the info element, so any of them may be null. The value is kept as text,
 * and type names the type that this text stands for.
 */
package com.quatelor.roboticsAPI.persistenceModel.templateModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * One <code>info</code> entry: a key, a value and the name of the value's type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class InfoTemplate {

    @XmlAttribute
    protected String key;
    @XmlAttribute
    protected String value;
    @XmlAttribute
    protected String type;

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        key = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        type = value;
    }
}
