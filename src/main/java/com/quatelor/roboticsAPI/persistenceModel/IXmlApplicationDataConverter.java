package com.quatelor.roboticsAPI.persistenceModel;

import com.quatelor.roboticsAPI.geometricModel.ToolData;
import com.quatelor.roboticsAPI.persistenceModel.processDataModel.generated.ProcessDataContainer;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.ObjectTemplate;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.TemplateElement;

import java.util.Map;

/**
 * Converts the data read in one format version to the next version.
 */
interface IXmlApplicationDataConverter
{
    /**
     * @param majorVersion
     *            the version of the read data
     * @return <code>true</code> if this converter takes data of that version
     */
    boolean canConvert(int majorVersion);

    /**
     * @return the version of the converted data
     */
    int targetVersion();

    /**
     * Each convert method takes one section as read in a version accepted by canConvert and
     * returns that section in the form of targetVersion.
     */
    Map<String, PersistentFrame> convertFrames(Map<String, PersistentFrame> frames);

    Map<String, ToolData> convertTools(Map<String, ToolData> tools);

    Map<String, UserData> convertUserData(Map<String, UserData> userDatas);

    Map<String, TemplateElement> convertTemplateElements(Map<String, TemplateElement> templateElements);

    /**
     * Object templates are passed as one container, not as a map keyed by name like the other
     * sections.
     */
    ObjectTemplate convertObjectTemplates(ObjectTemplate objectTemplate);

    ProcessDataContainer convertProcessDataContainer(ProcessDataContainer processDataContainer);
}
