package com.quatelor.roboticsAPI.persistenceModel.templateModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * An object template of the application data: a named description of an object with its frames,
 * from which instances are created.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class TemplateElement {

    /**
     * userInformation and additionalInformation share the same list form but are written as
     * separate elements.
     */
    protected AdditionalInformation additionalInformation;
    protected UserInformation userInformation;
    protected FramesTemplate frames;
    /**
     * The name is required; class is optional.
     */
    @XmlAttribute(required = true)
    protected String name;
    /**
     * The XML attribute is named class, a Java keyword, hence the field name clazz.
     */
    @XmlAttribute(name = "class")
    protected String clazz;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    /**
     * @return the name of the class to create instead of the template's own type, or
     *         <code>null</code>
     */
    public String getClazz() {
        return clazz;
    }

    public FramesTemplate getFrames() {
        return frames;
    }

    public void setFrames(FramesTemplate value) {
        frames = value;
    }

    public AdditionalInformation getAdditionalInformation() {
        return additionalInformation;
    }

    public void setAdditionalInformation(AdditionalInformation value) {
        additionalInformation = value;
    }

    /**
     * @return the typed parameters copied to each created instance, or <code>null</code>
     */
    public UserInformation getUserInformation() {
        return userInformation;
    }
}
