/*
 * Unchecked exception for UI failures, such as a second dialog while one is open or a cancelled
 * dialog; its constructors mirror RuntimeException's.
 */
package com.quatelor.roboticsAPI.uiModel;

public class UIEngineException
    extends RuntimeException
{

    private static final long serialVersionUID = -582230860838392275L;

    public UIEngineException()
    {
        super();
    }

    public UIEngineException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public UIEngineException(String message)
    {
        super(message);
    }

    public UIEngineException(Throwable cause)
    {
        super(cause);
    }

}
