package com.quatelor.roboticsAPI.controllerModel;

import com.quatelor.roboticsAPI.TagBasedConfiguration;
import com.quatelor.roboticsAPI.requestModel.IRequestHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads all request handlers which are defined in the configuration into an {@link RequestService}.
 * 
 */
public final class RequestHandlerConfiguration extends TagBasedConfiguration
{
    private final static Logger    LOG = LoggerFactory
            .getLogger(RequestHandlerConfiguration.class);
    private final RequestService _service;

    /**
     * Constructs a new {@link RequestHandlerConfiguration}.
     * 
     * @param service
     *        the service the loaded handlers are registered at.
     */
    public RequestHandlerConfiguration(final RequestService service)
    {
        // The tag name selects which configuration items are handed to afterLoad.
        super("RequestHandler");
        this._service = service;
    }

    @Override
    protected void afterLoad()
    {
        // Each item is loaded on its own, so one bad class name is logged and skipped while the
        // remaining handlers still register.
        for (ControllerParameterSet descr : getConfigurationItems())
        {
            try
            {
                Class<?> requestHandlerClass = Class.forName((String)descr.requiredParameter("Class"));
                IRequestHandler handler = (IRequestHandler) requestHandlerClass.newInstance();
                this._service.register(handler);
            }
            catch (Exception e)
            {
                // A missing "Class" parameter throws again here, outside the try, and aborts the
                // rest of the loop.
                LOG.warn("Could not load handler: " + descr.requiredParameter("Class"), e);
            }
        }
    }
}
