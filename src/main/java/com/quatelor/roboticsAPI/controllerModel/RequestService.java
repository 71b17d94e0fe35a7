/*
 * Routes each request to the handler mapped to its exact class, falls back to an overridable
 * default, and returns the result stored on the request. initialize reads an optional "Element"
 * parameter and, when present, loads handler classes from it through RequestHandlerConfiguration,
 * which calls register on this service. performRequest requires initialized controller services,
 * runs the mapped handler, runs the default only if no result exists yet, and throws if there is
 * still none. Runtime exceptions from either stage are rethrown as IllegalStateException.
 */
package com.quatelor.roboticsAPI.controllerModel;

import com.quatelor.roboticsAPI.requestModel.IRequest;
import com.quatelor.roboticsAPI.requestModel.IRequestHandler;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Provides support for performing requests on the controller side.
 * 
 */
public abstract class RequestService extends ControllerService
{
    /**
     * Holds at most one handler per request class.
     */
    private final Map<Class<? extends IRequest>, IRequestHandler> _requests = new HashMap<>();

    @Override
    protected void initialize()
    {
        Element element = (Element) getController().getParameters().optionalParameter("Element", null);
        // Without the element no handlers are loaded, and requests reach only the default
        // handling.
        if (element != null) {
            RequestHandlerConfiguration config = new RequestHandlerConfiguration(this);
            config.loadFromElement(element);
        }
    }

    /**
     * Default request handling, called if no registered handler has produced a result.
     * Handlers registered using {@link #register(IRequestHandler)} take precedence.
     * 
     * @param request
     *        the request.
     */
    protected void onPerformRequest(final IRequest request)
    {
    }

    public void register(final IRequestHandler handler)
    {
        if (handler == null)
        {
            throw new IllegalArgumentException("handler is null");
        }

        // A later registration for the same request class replaces the earlier handler here.
        for (Class<? extends IRequest> clazz : handler.getMappingTypes())
        {
            this._requests.put(clazz, handler);
        }
    }

    public void unregister(final IRequestHandler handler)
    {
        if (handler == null)
        {
            throw new IllegalArgumentException("handler is null");
        }

        // Removes the mapping for each of the handler's types, whichever handler currently holds
        // it.
        for (Class<? extends IRequest> clazz : handler.getMappingTypes())
        {
            this._requests.remove(clazz);
        }
    }

    /**
     * Triggers execution of a request.
     * 
     * @param request
     *        the request.
     * @throws IllegalStateException
     *         if controller is not initialized.
     * @throws IllegalArgumentException
     *         if request is null.
     * @throws IllegalStateException
     *         if no result is present.
     */
    public Object performRequest(final IRequest request)
    {
        if (request == null)
        {
            throw new IllegalArgumentException("request is null");
        }

        if (!getController().areServicesInitialized())
        {
            throw new IllegalStateException(
                    "Controller '" + getController().getName() + "' is not initialized.");
        }

        performLoadedHandlerHandling(request);
        // Reached when no handler is mapped or the mapped handler set no result.
        if (!request.hasResult())
            performDefaultHandling(request);

        if (!request.hasResult()) {
            throw new IllegalStateException("Request '" + request + "' has no result");
        }
        return request.getResult();
    }

    private void performLoadedHandlerHandling(final IRequest request)
    {
        // The lookup uses the exact runtime class, so if A is mapped and B extends A, a B request
        // finds no handler.
        IRequestHandler handler = this._requests.get(request.getClass());
        if (handler != null)
        {
            try
            {
                handler.onPerformRequest(request, getController(), this);
            }
            catch (RuntimeException ex)
            {
                // The original exception is kept as the cause, and the message names the failing
                // request.
                throw new IllegalStateException(String.format("Error during request %s: %s", request, ex.getLocalizedMessage()), ex);
            }
        }
    }

    private void performDefaultHandling(final IRequest request)
    {
        try
        {
            onPerformRequest(request);
        }
        catch (RuntimeException ex)
        {
            throw new IllegalStateException(String.format("Error during request %s: %s", request, ex.getLocalizedMessage()), ex);
        }
    }
}
