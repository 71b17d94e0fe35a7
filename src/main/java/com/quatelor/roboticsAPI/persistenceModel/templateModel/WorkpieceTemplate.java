package com.quatelor.roboticsAPI.persistenceModel.templateModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Template of a workpiece: frames, load data and the default motion frame.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class WorkpieceTemplate extends GeometricObjectTemplate {

    /**
     * Load data is required for workpieces and, through inheritance, for tools; geometric object
     * templates have none.
     */
    @XmlElement(required = true)
    protected LoadDataTemplate loadData;
    @XmlAttribute
    protected String defaultMotionFrameRef;

    public LoadDataTemplate getLoadData() {
        return loadData;
    }

    /**
     * @return the path of the default motion frame below the root frame, or <code>null</code>
     */
    public String getDefaultMotionFrameRef() {
        return defaultMotionFrameRef;
    }
}
