package com.quatelor.roboticsAPI.persistenceModel.templateModel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The child frames of a template or of a template frame.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FramesTemplate {

    /**
     * Each entry is written as an element named frame, after this field; an empty list writes
     * nothing.
     */
    protected List<FrameTemplate> frame = new ArrayList<FrameTemplate>();

    /**
     * @return the live list of frames
     */
    public List<FrameTemplate> getFrame() {
        return frame;
    }
}
