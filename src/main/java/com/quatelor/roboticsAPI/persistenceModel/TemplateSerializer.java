package com.quatelor.roboticsAPI.persistenceModel;

import com.quatelor.roboticsAPI.persistenceModel.templateModel.ObjectTemplate;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.w3c.dom.Node;

/**
 * Converts the object templates between their JAXB form and the <code>objectTemplates</code>
 * element of the data file.
 */
public class TemplateSerializer
{
    /**
     * Writes the object templates as the last child of the given node.
     * 
     * @return the given node
     */
    public Node serializeObjectTemplate(ObjectTemplate objectTemplate, Node node) throws JAXBException
    {
        // Marshalling to a DOM node appends the objectTemplates element as a child, keeping
        // existing children; a new JAXB context is built on every call.
        JAXBContext.newInstance(ObjectTemplate.class).createMarshaller().marshal(objectTemplate, node);
        return node;
    }

    /**
     * Reads the object templates from the given <code>objectTemplates</code> element.
     */
    public ObjectTemplate deserializeObjectTemplate(Node node) throws JAXBException
    {
        // The typed unmarshal reads any element as ObjectTemplate without checking its name, so
        // the caller must pass the objectTemplates element.
        return JAXBContext.newInstance(ObjectTemplate.class).createUnmarshaller().unmarshal(node, ObjectTemplate.class)
            .getValue();
    }
}
