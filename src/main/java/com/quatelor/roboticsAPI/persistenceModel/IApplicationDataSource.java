package com.quatelor.roboticsAPI.persistenceModel;

import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.ToolData;
import com.quatelor.roboticsAPI.persistenceModel.processDataModel.IProcessData;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.TemplateElement;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.ToolTemplate;

import java.util.Collection;

/**
 * The specialized ApplicationDataSource can load some specific application-data.
 */
public interface IApplicationDataSource extends IDataSource {

    /**
     * Loads a frame with the specified name.
     * 
     * @param name
     *            of the frame to load. This frame is either a TCP or a Base.
     * @return the requested Framenode.
     * @throws IllegalArgumentException
     *             if <code>name</code> is null
     * @throws NullPointerException
     *             if frame with <code>name</code> doesn't exist
     * @see #loadFrameById(String)
     */
    ObjectFrame loadFrame(String name);

    /**
     * Loads a frame with the specified id.
     * 
     * @param id
     *            of the frame to load. This frame is either a TCP or a Base.
     * @return the requested frame.
     * @throws IllegalArgumentException
     *             if <code>name</code> is null
     * @throws NullPointerException
     *             if frame with <code>id</code> doesn't exist
     * @see #loadFrame(String)
     */
    ObjectFrame loadFrameById(String id);

    /**
     * Loads a frame with the specified name. In case the frame is not found, <code>null</code> will
     * be returned instead of throwing a {@link NullPointerException}.
     * 
     * @param name
     *            of the frame to load. This frame is either a TCP or a Base.
     * @return the requested frame if exists; <code>null</code> otherwise
     * @throws IllegalArgumentException
     *             if <code>name</code> is null
     */
    ObjectFrame tryLoadFrame(String name);

    /**
     * Adds a frame to the application data source.
     * 
     * @param frame
     *            the frame to add.
     * @return the added frame. That frame could have been modified. Avoid continuing to use the
     *         originally given frame.
     */
    ObjectFrame addFrame(ObjectFrame frame);

    /**
     * Loads a template with the specified name.
     * 
     * @param name
     *            of the template to load.
     * @return the requested TemplateNode.
     */
    TemplateElement loadTemplate(String name);

    /**
     * Loads a ToolData with the specified name.
     * 
     * @param name
     *            of the ToolData to load.
     * @return the requested ToolData.
     * @deprecated use <code>loadFrame(name)</code> instead. If a permanent change of the
     *             tcp-frame-data at runtime is not intended, use the return value for instantiating
     *             a {@link ObjectFrame}.
     */
    @Deprecated
    ToolData loadToolData(String name);

    /**
     * Loads a UserData with the specified name.
     * 
     * @param name
     *            of the UserData to load.
     * @return the requested UserData.
     * @deprecated use <code>loadFrame(name)</code> instead. If a permanent change of the
     *             userframe-data at runtime is not intended, use the return value for instantiating
     *             a {@link ObjectFrame}.
     */
    @Deprecated
    UserData loadUserData(String name);

    /**
     * 
     * @return all frames in {@link IApplicationDataSource}.
     */
    Collection<? extends ObjectFrame> loadAllFrames();

    /**
     * Loads all templates of this data source.
     * 
     * @return the requested TemplateNodes.
     */
    Collection<? extends TemplateElement> loadAllTemplates();

    /**
     * Loads all ToolDatas of this data source.
     * 
     * @return the requested ToolDatas.
     * @deprecated use <code>loadAllFrames()</code>
     */
    @Deprecated
    Collection<ToolData> loadAllToolDatas();

    /**
     * Loads all UserDatas of this data source.
     * 
     * @return the requested UserDatas
     * 
     * @deprecated use <code>loadAllFrames()</code>
     */
    @Deprecated
    Collection<UserData> loadAllUserData();

    /**
     * Loads a tool template.
     * 
     * @return all tool templates
     */
    Collection<ToolTemplate> getToolTemplates();

    /**
     * Adds the {@link IApplicationDataChanged} as listener. {@link IApplicationDataSource} fires an
     * {@link IApplicationDataChanged} in case some application data was changed.
     * 
     * @param listener
     *            - the listener
     */
    void addApplicationDataChangedListener(IApplicationDataChanged listener);

    /**
     * Removes registered listener.
     * 
     * @param listener
     *            - the listener
     */
    void removeApplicationDataChangedListener(IApplicationDataChanged listener);

    /**
     * Loads a ProcessData with the specified name; tryLoadProcessData is the variant documented to
     * return null when none is found.
     */
    IProcessData loadProcessData(String name);

    /**
     * Loads a ProcessData with the specified name.
     * 
     * @param name
     *            of the ProcessData to load.
     * @return the requested ProcessData. <code>null</code>, if no such process data is found.
     */
    IProcessData tryLoadProcessData(String name);

    /**
     * Returns all process data held by this data source.
     */
    Collection<IProcessData> loadAllProcessData();

}
