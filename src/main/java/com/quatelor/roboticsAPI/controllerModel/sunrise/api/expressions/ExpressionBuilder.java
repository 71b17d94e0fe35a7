package com.quatelor.roboticsAPI.controllerModel.sunrise.api.expressions;

/**
 * Helper class to build expressions. Instances of this class are mutable and
 * must not be used by multiple threads in parallel.
 */

public final class ExpressionBuilder
{
    public static final String FULL_NAME                  = "FullName";

    private Expression         _expression;

    /**
     * Private: instances come only from expr().
     */
    private ExpressionBuilder()
    {
        super();
        _expression = new Expression();
    }

    /**
     * Starts a new expression.
     */
    public static ExpressionBuilder expr()
    {
        return new ExpressionBuilder();
    }

    /**
     * Any non-null object is accepted; null throws IllegalArgumentException from addSegment.
     */
    public ExpressionBuilder append(Object segment)
    {
        _expression.addSegment(segment);
        return this;
    }

    /**
     * Add one part of the expression. The tag will be appended to generated
     * expression string.
     * 
     * @param provider
     *            the provider of the expression part
     * @param tag
     *            the desired part to the generated expression
     * @return this (needed for fluent syntax)
     */
    public ExpressionBuilder append(IExpressionSegment provider, String tag)
    {
        // Throws IllegalArgumentException for a null provider or a null or empty tag.
        ExpressionSegment op = new ExpressionSegment(provider, tag);
        return append(op);
    }

    /**
     * Builds the expression from the previously given individual expression
     * elements. The expression builder MUST NOT be modified after this call!
     * 
     * @return the expression
     */
    public Expression build()
    {
        // Returns the builder's own instance, not a copy; later appends would change an expression
        // already handed out.
        return _expression;
    }
}
