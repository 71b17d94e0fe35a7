/*
 * Adds a double alpha value to a status/turn redundancy and stores it as one more parameter in the
 * same parameter set that the base class builds. The constructors, setAlpha and copy write to that
 * set, while getAlpha and isComplete read from it.
 */
package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.params.AbstractDoubleParameter;
import com.quatelor.roboticsAPI.params.IParameterSet;

import java.util.NoSuchElementException;

/**
 * Redundancy class which uses an additional alpha parameter to the JT L/W redundancy coordinate of
 * type {@link StatusTurnRedundancy}.
 * 
 */
public class LBRAlphaRedundancy extends StatusTurnRedundancy
{
    public static class AlphaParameter extends AbstractDoubleParameter
    {
        public AlphaParameter(double value)
        {
            super(value);
        }
    }


    /**
     * Constructor. Creates an uninitialized redundancy information.
     */
    public LBRAlphaRedundancy()
    {
    }


    public LBRAlphaRedundancy(double alpha, int status, int turn)
    {
        super(status, turn);
        addParameter(new AlphaParameter(alpha));
    }


    public LBRAlphaRedundancy(IParameterSet params)
    {
        super(params);
    }


    public double getAlpha()
    {
        try
        {
            // When no alpha has been stored, the lookup fails with NoSuchElementException, which
            // is rethrown as IllegalStateException.
            return getAllParameters().requiredValue(AlphaParameter.class);
        }
        catch (NoSuchElementException ex)
        {
            throw new IllegalStateException("Alpha is not set", ex);
        }
    }


    @Override
    public boolean isComplete()
    {
        if (super.isComplete())
        {
            // Alpha is required on top of whatever the base class requires.
            if (getAllParameters().contains(AlphaParameter.class))
            {
                return true;
            }
        }
        return false;
    }


    public LBRAlphaRedundancy setAlpha(double alpha)
    {
        addParameter(new AlphaParameter(alpha));
        // Cast so that fluent call chains keep this class's type.
        return (LBRAlphaRedundancy) self();
    }


    @Override
    public LBRAlphaRedundancy copy()
    {
        // The copy is built from the current parameter set, so it carries alpha as well.
        return new LBRAlphaRedundancy(getAllParameters());
    }
}
