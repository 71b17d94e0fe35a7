package com.quatelor.roboticsAPI.conditionModel;

public abstract class AbstractCondition implements ICondition
{

    /**
     * This condition is always the first operand, and the super constructor rejects null
     * arguments.
     */
    public ICondition and(ICondition condition, ICondition ... others)
    {
        return new AndCondition(this, condition, others);
    }

    public ICondition or(ICondition condition, ICondition ... others)
    {
        return new OrCondition(this, condition, others);
    }

    public ICondition invert()
    {
        return new NotCondition(this);
    }

    /**
     * XOR takes exactly two operands.
     */
    public ICondition xor(ICondition condition)
    {
        return new XorCondition(this, condition);
    }

    /**
     * Get the name of the controller for which the conditions needs to be valid and on which motion/io should be executed if the condition
     * becomes true.
     *
     * @return the controller name the stop-condition is defined for; {@code null} if the condition is not
     * defined for a specific controller but is valid for all.
     */
    public abstract String getControllerName();
}
