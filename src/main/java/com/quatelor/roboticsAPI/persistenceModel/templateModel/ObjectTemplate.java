/*
 * Root of the object templates section. JAXB reads and writes it as one mixed list of templates.
 */
package com.quatelor.roboticsAPI.persistenceModel.templateModel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The <code>objectTemplates</code> element of the application data: all object templates.
 */
@XmlRootElement(name = "objectTemplates")
@XmlAccessorType(XmlAccessType.FIELD)
public class ObjectTemplate {

    /**
     * Maps each element name to a class, so a toolTemplate element becomes a ToolTemplate. When
     * writing, JAXB chooses the element name from the class of each object.
     */
    @XmlElements({
        @XmlElement(name = "toolTemplate", type = ToolTemplate.class),
        @XmlElement(name = "workpieceTemplate", type = WorkpieceTemplate.class),
        @XmlElement(name = "geometricObjectTemplate", type = GeometricObjectTemplate.class) })
    protected List<TemplateElement> objectTemplateGroup = new ArrayList<TemplateElement>();

    /**
     * @return the live list of templates
     */
    public List<TemplateElement> getObjectTemplateGroup() {
        // The caller gets the list itself, not a copy, so adding to it changes what is marshalled.
        return objectTemplateGroup;
    }
}
