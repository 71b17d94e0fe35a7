package com.quatelor.roboticsAPI.requestModel;

/**
 * A request performed by a controller's {@link com.quatelor.roboticsAPI.controllerModel.RequestService}. The
 * handler stores the answer in the request.
 */
public interface IRequest
{
    /**
     * @return the answer of the request, null as long as there is none
     */
    Object getResult();

    /**
     * @return true if the request has been answered
     */
    default boolean hasResult()
    {
        // Because null means unanswered, an answer of null cannot be told apart from no answer
        // yet.
        return getResult() != null;
    }
}
