package com.quatelor.roboticsAPI.applicationModel;

import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.SpatialObject;
import com.quatelor.roboticsAPI.persistenceModel.processDataModel.IProcessData;

/**
 * {@link IApplicationData} defines the interface for access to the model data loaded for the current application.
 * <p>
 * The {@link IApplicationData} covers the retrieval of external models like
 * <li>{@link SpatialObject}s created from templates
 * <li>{@link ObjectFrame}s
 * <li>{@link IProcessData}s
 */
public interface IApplicationData
{
    /**
     * Create a new Instance from a Template defined in the project
     * 
     * @param name
     *        Name of the template
     */
    public abstract <T extends SpatialObject> T createFromTemplate(String name);

    /**
     * Loads a frame by name.
     * 
     * @param framePath
     *        frame path
     * @return {@link ObjectFrame}
     */
    public abstract ObjectFrame getFrame(String framePath);

    /**
     * Tries to load a frame by name. If the frame is not found, null will be returned instead.
     * 
     * @param framePath
     *        frame path
     * @return the found {@link ObjectFrame} or <code>null</code>
     */
    public abstract ObjectFrame tryGetFrame(String framePath);

    /**
     * Loads the process data with the given name.
     * 
     * @param id
     *        name of the process data
     * @return the related {@link IProcessData} instance
     */
    public abstract IProcessData getProcessData(String id);

    /**
     * Tries to load the process data with the given name.
     * 
     * @param id
     *        name of the process data
     * @return the related {@link IProcessData} instance or <code>null</code> if no such instance could be loaded
     */
    public abstract IProcessData tryGetProcessData(String id);

    /**
     * Persist the current modifications of the data in an application project.
     */
    public abstract void save();
}
