package com.quatelor.roboticsAPI.requestModel;

import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.RequestService;

import java.util.Collection;

/**
 * Handles requests of the types it maps, in place of the default handling of the
 * {@link RequestService} it is registered at.
 */
public interface IRequestHandler
{
    /**
     * @return the request classes this handler performs
     */
    Collection<Class<? extends IRequest>> getMappingTypes();

    /**
     * Performs a request and stores its answer in it.
     * 
     * @param request
     *        the request
     * @param controller
     *        the controller the request is performed on
     * @param service
     *        the request service performing the request
     */
    void onPerformRequest(IRequest request, Controller controller, RequestService service);
}
