/*
 * Engine that lazily creates a console application UI on first request, and on dispose detaches
 * that UI and disposes it before the base engine's own disposal.
 */
package com.quatelor.roboticsAPI.uiModel;

import com.quatelor.roboticsAPI.AbstractEngine;
import com.quatelor.roboticsAPI.IEngine;
import com.quatelor.roboticsAPI.RoboticsAPIContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIEngine
    extends AbstractEngine
    implements IUIEngine
{
    private static final Logger LOG = LoggerFactory.getLogger(UIEngine.class);

    private IApplicationUI _applicationUI;

    public UIEngine(RoboticsAPIContext context)
    {
        super(context);
    }

    @Override
    public Class<? extends IEngine> getEngineType()
    {
        return IUIEngine.class;
    }

    @Override
    public synchronized IApplicationUI getApplicationUI()
    {
        // Creation runs under the object lock, so concurrent callers share one instance; a call
        // made after dispose builds a fresh one.
        if (_applicationUI == null)
        {
            _applicationUI = new ConsoleApplicationUI();
        }
        return _applicationUI;
    }

    @Override
    public void dispose()
    {
        IApplicationUI applicationUI;
        // The reference is swapped out under the lock, so the UI's own dispose runs without
        // holding it.
        synchronized (this)
        {
            applicationUI = _applicationUI;
            _applicationUI = null;
        }

        // This is false for null, so nothing is disposed if no UI was ever created; a failure is
        // only logged, and base disposal still runs.
        if (applicationUI instanceof AbstractApplicationUI)
        {
            try
            {
                ((AbstractApplicationUI) applicationUI).dispose();
            }
            catch (Exception e)
            {
                LOG.warn("Exception during disposing the application UI "
                        + applicationUI, e);
            }
        }

        super.dispose();
    }
}
