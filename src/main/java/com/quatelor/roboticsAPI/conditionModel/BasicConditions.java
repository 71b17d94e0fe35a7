package com.quatelor.roboticsAPI.conditionModel;

/**
 * Fabric for easier management of conditions.
 */
public final class BasicConditions
{

    /**
     * Default force tolerance
     */
    public static final double DEFAULT_FORCE_TOLERANCE = 10.;

    /**
     * Default torque tolerance
     */
    public static final double DEFAULT_TORQUE_TOLERANCE = 10.;


    /**
     * Static factory only, so it cannot be instantiated.
     */
    private BasicConditions()
    {
    }


    /**
     * Logical AND combination of two or more basic conditions.
     *
     * @param condition1
     *            - first operand
     * @param condition2
     *            - second operand
     * @param conditions
     *            - variable number of additional operands
     * @return ICondition
     */
    public static ICondition and(ICondition condition1, ICondition condition2, ICondition ... conditions)
    {
        // A null operand throws IllegalArgumentException naming its 1-based position.
        return new AndCondition(condition1, condition2, conditions);
    }

    /**
     * Logical OR combination of two or more basic conditions.
     *
     * @param condition1
     *            - first operand
     * @param condition2
     *            - second operand
     * @param conditions
     *            - variable number of additional operands
     * @return ICondition
     */
    public static ICondition or(ICondition condition1, ICondition condition2, ICondition ... conditions)
    {
        return new OrCondition(condition1, condition2, conditions);
    }

    /**
     * Logical XOR combination of two basic conditions.
     *
     * @param condition1
     *            - first operand
     * @param condition2
     *            - second operand
     * @return ICondition
     */
    public static ICondition xor(ICondition condition1, ICondition condition2)
    {
        // Exactly two operands; XOR has no varargs form.
        return new XorCondition(condition1, condition2);
    }

    /**
     * Logical NOT wrapper of a basic condition.
     *
     * @param condition
     *            - the condition to negate
     * @return ICondition
     */
    public static ICondition not(ICondition condition)
    {
        // Single-operand form; a null condition throws IllegalArgumentException.
        return new NotCondition(condition);
    }
}
