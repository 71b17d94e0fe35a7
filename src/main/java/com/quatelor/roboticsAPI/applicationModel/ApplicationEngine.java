/*
 * Builds and tears down the per-application services held by this engine. These are the
 * application data over the context, a condition service over the current task's motion execution
 * services, and an observer manager over that condition service. When the constructor flag is set,
 * it also builds an application control over the task's pausable execution service. initialize
 * must run before dispose, and on the task whose services should be used, because
 * TaskContext.get() picks them.
 */
package com.quatelor.roboticsAPI.applicationModel;

import com.quatelor.motion.execution.IMotionExecutionServiceProvider;
import com.quatelor.roboticsAPI.AbstractEngine;
import com.quatelor.roboticsAPI.IEngine;
import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.conditionModel.ObserverManager;
import com.quatelor.roboticsAPI.controllerModel.sunrise.conditions.ObserverManagerImpl;
import com.quatelor.roboticsAPI.controllerModel.sunrise.conditions.SunriseConditionService;
import com.quatelor.roboticsAPI.executionModel.IPausableExecutionService;
import com.quatelor.threading.ITaskContext;
import com.quatelor.threading.TaskContext;

/**
 * Owns the application data, the observer manager and, if requested, the application control. All
 * are created in initialize, over the execution services of the current task, so the getters return
 * null before it and after dispose.
 */
public class ApplicationEngine extends AbstractEngine
{
    private RoboticsAPIApplicationData _appData;
    private SunriseConditionService _conditionService;
    private ObserverManagerImpl _observerManager;
    private RoboticsAPIApplicationControl _appControl;
    /**
     * Fixed at construction; when false, initialize never creates the application control, so
     * getApplicationControl keeps returning null.
     */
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
        // The task context is read once so the condition service and the optional control both
        // take their services from the same current task.
        final ITaskContext task = TaskContext.get();
        _conditionService = new SunriseConditionService(task.getTaskSpecific(IMotionExecutionServiceProvider.class),
                getContext());
        _observerManager = new ObserverManagerImpl(_conditionService);
        if (_createControl)
        {
            _appControl = new RoboticsAPIApplicationControl(task.getTaskSpecific(IPausableExecutionService.class));
        }
    }

    /*
     * (non-Javadoc)
     * @see com.quatelor.roboticsAPI.AbstractEngine#dispose()
     */
    @Override
    public void dispose()
    {
        // Releases the observer manager before the condition service it was built over; only the
        // control is null-checked because it is the one optional member.
        _appData.dispose();
        _appData = null;
        _observerManager.dispose();
        _observerManager = null;
        _conditionService.dispose();
        _conditionService = null;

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
