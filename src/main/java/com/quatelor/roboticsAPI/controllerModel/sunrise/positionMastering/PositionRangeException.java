package com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering;

/**
 * General position range exception for problems while getting position range states of a controller
 */
public class PositionRangeException extends Exception
{
    /**
     * Fixed serial version so serialized instances stay compatible while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 8099058859108169650L;

    /**
     * Creates a new PositionRangeException.
     */
    public PositionRangeException()
    {
        // Checked exception, so every call declaring it forces handling at the caller, including
        // IPositionMastering.getPositionRangeState.
        super();
    }

    /**
     * @param message
     *            error message
     */
    public PositionRangeException(String message)
    {
        super(message);
    }

    /**
     * @param cause
     *            the cause of this Exception
     */
    public PositionRangeException(Throwable cause)
    {
        super(cause);
    }

}
