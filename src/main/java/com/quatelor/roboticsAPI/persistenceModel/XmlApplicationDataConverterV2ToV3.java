/*
 * Converts version-2 application data to version 3, but only frames actually change: convertFrames
 * re-keys the frame map by each frame's path and then stamps every frame with a
 * LastModificationTime entry. Tools, user data, template elements, object templates and process
 * data are returned as the same objects that were passed in. canConvert accepts only major version
 * 2 and targetVersion reports 3. The two frame steps run in a fixed order: the new map is built
 * first, and then the timestamps are added to the frames it holds.
 */
package com.quatelor.roboticsAPI.persistenceModel;

import com.quatelor.roboticsAPI.geometricModel.ToolData;
import com.quatelor.roboticsAPI.persistenceModel.processDataModel.generated.ProcessDataContainer;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.ObjectTemplate;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.TemplateElement;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts the persisted application data from version 2 to version 3.
 * 
 */
class XmlApplicationDataConverterV2ToV3 implements IXmlApplicationDataConverter
{

    @Override
    public Map<String, PersistentFrame> convertFrames(Map<String, PersistentFrame> inputframes)
    {
        // A null map is rejected with an IllegalArgumentException instead of being passed through
        // like the other inputs.
        if (inputframes == null)
        {
            throw new IllegalArgumentException("frames is null");
        }
        // The incoming keys are dropped and only the values are used, so the returned map is a new
        // HashMap and not the caller's map.
        Map<String, PersistentFrame> frames = makeFrameMapKeysAbsolute(inputframes);
        convertAdditionalFrameInformation(frames);

        return frames;
    }

    /**
     * Makes all keys absolute frame names
     * 
     * @param frames
     *            frame map with relative frame paths as keys
     * @return frame map with absolute frame paths as keys
     */
    private Map<String, PersistentFrame> makeFrameMapKeysAbsolute(Map<String, PersistentFrame> frames)
    {
        Map<String, PersistentFrame> absoluteFrameMap = new HashMap<String, PersistentFrame>();

        for (PersistentFrame frame : frames.values())
        {
            // Two frames with the same path collapse into one entry, and whichever the HashMap
            // iteration reaches last wins.
            absoluteFrameMap.put(frame.getPath(), frame);
        }
        return absoluteFrameMap;
    }

    private void convertAdditionalFrameInformation(Map<String, PersistentFrame> frames)
    {
        for (PersistentFrame frame : frames.values())
        {
            // The map is created empty for each frame, so the key check always passes and every
            // frame receives a fresh timestamp.
            Map<String, Object> addInfos = new HashMap<String, Object>();
            if (!addInfos.containsKey("LastModificationTime"))
            {
                // The time is read once per frame, so frames converted in the same call can carry
                // slightly different values.
                addInfos.put("LastModificationTime", System.currentTimeMillis()); // current system millis
            }
            for (Map.Entry<String, Object> entry : addInfos.entrySet())
            {
                frame.getAdditionalFrameData().put(entry.getKey(), entry.getValue());
            }
        }

    }

    @Override
    public Map<String, ToolData> convertTools(Map<String, ToolData> tools)
    {
        return tools;
    }

    @Override
    public boolean canConvert(int majorVersion)
    {
        // Only data whose major version is exactly 2 is handled here.
        if (2 == majorVersion)
        {
            return true;
        }
        return false;
    }

    @Override
    public int targetVersion()
    {
        return 3;
    }

    @Override
    public Map<String, UserData> convertUserData(Map<String, UserData> userDatas)
    {
        return userDatas;
    }

    @Override
    public Map<String, TemplateElement> convertTemplateElements(Map<String, TemplateElement> templateElements)
    {
        return templateElements;
    }

    @Override
    public ObjectTemplate convertObjectTemplates(ObjectTemplate objectTemplateDatas)
    {
        return objectTemplateDatas;
    }

    @Override
    public ProcessDataContainer convertProcessDataContainer(ProcessDataContainer processDataContainer)
    {
        return processDataContainer;
    }

}
