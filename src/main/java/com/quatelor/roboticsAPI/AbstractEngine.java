package com.quatelor.roboticsAPI;

import com.quatelor.roboticsAPI.controllerModel.ControllerParameterSet;

/**
 * {@link AbstractEngine} provides default implementation for the minimal requirements of an {@link IEngine} for the
 * {@link RoboticsAPIContext}.
 * 
 */
public abstract class AbstractEngine implements IEngine
{
    /**
     * Set once in the constructor and never null, because a null context is rejected there.
     * getContext is final, so subclasses always see this same instance.
     */
    private final RoboticsAPIContext _context;

    /**
     * Throws IllegalArgumentException for a null context, so every engine is bound to exactly one
     * context for its whole life.
     */
    protected AbstractEngine(RoboticsAPIContext context)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("context is null");
        }
        _context = context;
    }

    /**
     * @return the {@link Class} of the {@link IEngine} interface this instance implements
     */
    @Override
    public abstract Class<? extends IEngine> getEngineType();

    /*
     * (non-Javadoc)
     * @see com.quatelor.roboticsAPI.IEngine#getContext()
     */
    @Override
    public final RoboticsAPIContext getContext()
    {
        return _context;
    }

    /*
     * (non-Javadoc)
     * @see com.quatelor.roboticsAPI.IEngine#setParameters(ControllerParameterSet)
     */
    @Override
    public void setParameters(ControllerParameterSet parameters)
    {
        // do nothing by default
    }

    /*
     * (non-Javadoc)
     * @see com.quatelor.roboticsAPI.IEngine#dispose()
     */
    @Override
    public void dispose()
    {
        // do nothing by default
    }

    /*
     * (non-Javadoc)
     * @see com.quatelor.roboticsAPI.IEngine#initialize()
     */
    @Override
    public void initialize()
    {
        // do nothing by default
    }
}
