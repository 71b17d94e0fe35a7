package com.quatelor.roboticsAPI.persistenceModel;

import com.quatelor.roboticsAPI.geometricModel.ToolData;
import com.quatelor.roboticsAPI.persistenceModel.processDataModel.generated.ProcessDataContainer;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.ObjectTemplate;

import java.util.Map;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads the sections of an application data document of one format version.
 */
interface IXmlApplicationDataReader
{
    /**
     * @return the frames below the world, keyed by their path
     */
    Map<String, PersistentFrame> loadFrames(Document doc);

    /**
     * @return the tools, keyed by name
     */
    Map<String, ToolData> loadTools(Document doc);

    /**
     * @return the user data, keyed by name
     */
    Map<String, UserData> loadUserDatas(Document doc);

    /**
     * @return the object templates, or <code>null</code> if the format has none
     */
    ObjectTemplate loadTemplateElements(Document doc);

    /**
     * @return the process data, or <code>null</code> if the format has none
     */
    ProcessDataContainer loadProcessDataContainer(Document doc);

    /**
     * Checks the document against the format.
     * 
     * @throws SAXException
     *             if the document does not match the format
     */
    void validate(Document doc) throws SAXException;
}
