package com.quatelor.roboticsAPI.conditionModel;

/**
 * Logical AND combination of two or more basic conditions.
 */
public final class AndCondition extends AbstractComplexCondition
{

    /**
     * Constructor
     *
     * @param condition1
     *            - ICondition
     * @param condition2
     *            - ICondition
     * @param conditions
     *            - variable number of additional ICondition elements
     *
     * @throws IllegalArgumentException
     *             if any of the arguments is NULL
     */
    AndCondition(ICondition condition1, ICondition condition2, ICondition... conditions)
    {
        // The constructor is package-private, so instances come from BasicConditions or
        // AbstractCondition.
        super(condition1, condition2, conditions);
        // super ensures non-nullability of the arguments
    }


    @Override
    public String toString()
    {
        return toString("AND");
    }

}
