/*
 * Base command whose resource acquire and release steps do nothing, so subclasses override only
 * the ones they need.
 */
package com.quatelor.roboticsAPI.commandModel;

import com.quatelor.roboticsAPI.executionModel.ICommandContainer;

public abstract class AbstractControllerCommand implements IControllerCommand {

    public void acquireResources(final ICommandContainer theContainer) throws InterruptedException {
        // empty implementation
    }

    public void releaseResources(final ICommandContainer theContainer) {
        // empty implementation
    }
}
