package com.quatelor.roboticsAPI.persistenceModel.processDataModel.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The <code>processDataContainer</code> element of the application data: all process data.
 */
@XmlRootElement(name = "processDataContainer")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProcessDataContainer {

    /**
     * Each entry is written as a repeated processData element directly inside the container,
     * without a wrapper element; an empty list writes no child.
     */
    @XmlElement(name = "processData")
    protected List<ProcessData> processDataGroup = new ArrayList<ProcessData>();

    /**
     * @return the live list of process data
     */
    public List<ProcessData> getProcessDataGroup() {
        return processDataGroup;
    }
}
