package com.quatelor.roboticsAPI.persistenceModel.templateModel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A list of <code>info</code> entries.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AdditionalInformation {

    /**
     * With field access and no annotation, each entry is written as an element named info, after
     * this field.
     */
    protected List<InfoTemplate> info = new ArrayList<InfoTemplate>();

    /**
     * @return the live list of entries
     */
    public List<InfoTemplate> getInfo() {
        return info;
    }
}
