/*
 * Base for executable steps that use an executor service; setExecutionService must be called with
 * a non-null service before execute, because getExecutionService otherwise returns null.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.xml;

import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.ISPRExecutorService;

abstract class RuntimeItem {
    private ISPRExecutorService _service;

    void setExecutionService(final ISPRExecutorService service) {
        if (service == null) {
            throw new IllegalArgumentException("service is null");
        }

        _service = service;
    }

    protected ISPRExecutorService getExecutionService() {
        return _service;
    }

    public abstract void execute();
}
