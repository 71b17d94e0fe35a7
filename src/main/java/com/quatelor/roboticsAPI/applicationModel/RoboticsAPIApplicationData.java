/*
 * Gives an application access to templates, frames and process data through the application data
 * source of the context's persistence engine, which is looked up afresh on each call. Every
 * process data handed out is remembered in a weak set so that dispose, also reached through
 * finalizeObject, can strip its application listeners.
 */
package com.quatelor.roboticsAPI.applicationModel;

import com.quatelor.roboticsAPI.IFinalizableObject;
import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.SceneGraphObjectFactory;
import com.quatelor.roboticsAPI.geometricModel.SpatialObject;
import com.quatelor.roboticsAPI.persistenceModel.IApplicationDataSource;
import com.quatelor.roboticsAPI.persistenceModel.IPersistenceEngine;
import com.quatelor.roboticsAPI.persistenceModel.XmlApplicationDataSource;
import com.quatelor.roboticsAPI.persistenceModel.processDataModel.IProcessData;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.TemplateElement;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * {@link RoboticsAPIApplicationData} implements {@link IApplicationData} to access the model data for the current
 * application explicitly.
 * 
 * 
 */
public class RoboticsAPIApplicationData implements IApplicationData, IFinalizableObject
{
    private RoboticsAPIContext _context;
    /**
     * Backed by a WeakHashMap, so an entry drops out once the process data is unreachable
     * elsewhere and tracking does not keep it alive; adding the same instance twice keeps one
     * entry.
     */
    private Set<IProcessData> _processDataSet;

    public RoboticsAPIApplicationData(RoboticsAPIContext context)
    {
        super();
        if (context == null)
        {
            throw new IllegalArgumentException("context is null");
        }
        _processDataSet = Collections.newSetFromMap(new WeakHashMap<IProcessData, Boolean>());
        _context = context;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.quatelor.roboticsAPI.applicationModel.IApplicationData#createFromTemplate(java.lang.String)
     */
    @Override
    public <T extends SpatialObject> T createFromTemplate(String name)
    {
        if (name == null)
        {
            throw new IllegalArgumentException("name is null");
        }

        // The data source yields the template element and the factory builds a scene object bound
        // to this context; the cast to T is unchecked, so a wrong T shows up only as a
        // ClassCastException where the caller assigns the result.
        TemplateElement template = getDataSource().loadTemplate(name);
        return (T) SceneGraphObjectFactory.createInstancefromTemplate(template, _context);
    }

    /*
     * (non-Javadoc)
     * @see com.quatelor.roboticsAPI.applicationModel.IApplicationData#getFrame(java.lang.String)
     */
    @Override
    public final ObjectFrame getFrame(String framePath)
    {
        return getDataSource().loadFrame(framePath);
    }

    /*
     * (non-Javadoc)
     * @see com.quatelor.roboticsAPI.applicationModel.IApplicationData#tryGetFrame(java.lang.String)
     */
    @Override
    public final ObjectFrame tryGetFrame(String framePath)
    {
        return getDataSource().tryLoadFrame(framePath);
    }

    /*
     * (non-Javadoc)
     * @see com.quatelor.roboticsAPI.applicationModel.IApplicationData#getProcessData(java.lang.String)
     */
    @Override
    public final IProcessData getProcessData(String id)
    {
        IProcessData processData = getDataSource().loadProcessData(id);
        _processDataSet.add(processData);
        return processData;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.quatelor.roboticsAPI.applicationModel.IApplicationData#tryGetProcessData(java.lang.String)
     */
    @Override
    public final IProcessData tryGetProcessData(String id)
    {
        // The result may be null when nothing is found; a WeakHashMap accepts a null key, so null
        // can land in the set, which is why dispose skips null entries.
        IProcessData processData = getDataSource().tryLoadProcessData(id);
        _processDataSet.add(processData);
        return processData;
    }

    /*
     * (non-Javadoc)
     * @see com.quatelor.roboticsAPI.applicationModel.IApplicationData#save()
     */
    @Override
    public final void save()
    {
        // Only works when the data source is an XmlApplicationDataSource; any other implementation
        // makes the cast throw ClassCastException.
        IApplicationDataSource source = getDataSource();
        ((XmlApplicationDataSource) source).saveFile(true);
    }

    /*
     * (non-Javadoc)
     * @see com.quatelor.roboticsAPI.IFinalizableObject#finalizeObject()
     */
    @Override
    public void finalizeObject()
    {
        dispose();
    }

    public void dispose()
    {
        for (IProcessData processData : _processDataSet)
        {
            if (processData != null)
            {
                processData.removeApplicationProcessDataListeners();
            }
        }
        // Clearing after the loop means a later dispose does not visit the same process data
        // again, while data fetched afterwards is tracked anew.
        _processDataSet.clear();
    }

    private IApplicationDataSource getDataSource()
    {
        // Resolved on every call instead of cached, so each operation uses whatever persistence
        // engine the context holds at that moment.
        return _context.getEngine(IPersistenceEngine.class).getDataSource(IApplicationDataSource.class);
    }
}
