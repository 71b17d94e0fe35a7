package com.quatelor.roboticsAPI;

import com.quatelor.common.events.IEventListener;

/**
 * {@link IContextListener} defines the interface for {@link com.quatelor.roboticsAPI.RoboticsAPIContext} related event
 * notifications.
 * 
 */
public interface IContextListener extends IEventListener
{
    /**
     * Signals the creation of a {@link RoboticsAPIContext}. The instance is <b>already initialized</b>.
     * 
     * @param context
     *        the instantiated context
     */
    void contextCreated(RoboticsAPIContext context);

    /**
     * Signals the deletion (disposal) of a {@link RoboticsAPIContext}. The instance is <b>still valid</b>.
     * 
     * @param context
     *        the disposed context
     */
    void contextDisposed(RoboticsAPIContext context);
}
