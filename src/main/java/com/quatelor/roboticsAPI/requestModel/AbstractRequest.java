package com.quatelor.roboticsAPI.requestModel;

/**
 * Base class of the requests; holds the answer.
 * 
 * @param <T>
 *        type of the answer
 */
public abstract class AbstractRequest<T> implements IRequest
{
    /**
     * Null until setResult is called, so getResult returns null before the answer is set.
     */
    private T _result;

    /**
     * @param result
     *        the answer of the request
     */
    public void setResult(final T result)
    {
        _result = result;
    }

    @Override
    public T getResult()
    {
        return _result;
    }
}
