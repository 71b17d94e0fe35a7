package com.quatelor.roboticsAPI.applicationModel;

import com.quatelor.roboticsAPI.AbstractEngine;
import com.quatelor.roboticsAPI.IEngine;
import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.conditionModel.ObserverManager;

/**
 * Owns the application data, the observer manager and, if requested, the application control. All
 * are created in initialize, so the getters return null before it and after dispose.
 */
public class ApplicationEngine extends AbstractEngine
{
    private RoboticsAPIApplicationData _appData;
    private ObserverManager _observerManager;
    private RoboticsAPIApplicationControl _appControl;
    private final boolean _createControl;

    public ApplicationEngine(RoboticsAPIContext context, boolean createControl)
    {
        super(context);
        _createControl = createControl;
    }

    @Override
    public Class<? extends IEngine> getEngineType()
    {
        return ApplicationEngine.class;
    }

    @Override
    public void initialize()
    {
        _appData = new RoboticsAPIApplicationData(getContext());
        _observerManager = new ObserverManager();
        // Without createControl, getApplicationControl stays null.
        if (_createControl)
        {
            _appControl = new RoboticsAPIApplicationControl(getContext());
        }
    }

    /*
     * (non-Javadoc)
     * @see com.quatelor.roboticsAPI.AbstractEngine#dispose()
     */
    @Override
    public void dispose()
    {
        // Requires initialize to have run, since _appData is used without a null check.
        _appData.dispose();
        _appData = null;
        _observerManager = null;

        if (_appControl != null)
        {
            _appControl.dispose();
            _appControl = null;
        }
    }

    public IApplicationData getApplicationData()
    {
        return _appData;
    }

    public ObserverManager getObserverManager()
    {
        return _observerManager;
    }

    public IApplicationControl getApplicationControl()
    {
        return _appControl;
    }
}
