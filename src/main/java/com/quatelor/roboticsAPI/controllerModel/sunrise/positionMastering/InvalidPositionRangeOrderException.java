package com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering;

/**
 * The order of a range is not valide, e.g. MAXIMUM position lower than MINIMUM of the range
 *
 */
public class InvalidPositionRangeOrderException extends PositionRangeException
{
    /**
     * Fixed serial version so serialized instances stay compatible while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 2833505331049381316L;

    /**
     * Creates a new InvalidPositionRangeOrder
     */
    public InvalidPositionRangeOrderException()
    {
        // Subtype of PositionRangeException, so callers catching the general type also catch range
        // order errors.
        super();
    }

    /**
     * @param message
     *            error message
     */
    public InvalidPositionRangeOrderException(String message)
    {
        super(message);
    }
}
