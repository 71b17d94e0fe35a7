package com.quatelor.roboticsAPI.persistenceModel.processDataModel;

import com.quatelor.roboticsAPI.persistenceModel.processDataModel.generated.ProcessDataContainer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.w3c.dom.Node;

/**
 * Converts the process data between their JAXB form and the <code>processDataContainer</code>
 * element of the data file.
 */
public class ProcessDataSerializer {

    /**
     * Writes the process data as the last child of the given node.
     * 
     * @return the given node
     */
    public Node serializeProcessDataContainer(ProcessDataContainer container, Node node) throws JAXBException {
        // Marshalling to a DOM node appends the processDataContainer element as a child, keeping
        // existing children; a new JAXB context is built on every call.
        JAXBContext.newInstance(ProcessDataContainer.class).createMarshaller().marshal(container, node);
        return node;
    }

    /**
     * Reads the process data from the given <code>processDataContainer</code> element.
     */
    public ProcessDataContainer deserializeProcessDataContainer(Node node) throws JAXBException {
        // The typed unmarshal reads any element as ProcessDataContainer without checking its name,
        // so the caller must pass the processDataContainer element.
        return JAXBContext.newInstance(ProcessDataContainer.class).createUnmarshaller()
            .unmarshal(node, ProcessDataContainer.class).getValue();
    }
}
