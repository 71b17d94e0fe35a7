package com.quatelor.roboticsAPI.controllerModel.sunrise.api.expressions;

/**
 * Common interface for atomic expression elements, which can be used to build
 * expressions.
 */
public interface IExpressionSegment
{
    /**
     * Returns the string to be embedded into an expression string. The tag may
     * be used to customize the generated expression string for the given
     * purpose.
     * 
     * @param tag
     *            the tag to be used to generate the string.
     * 
     * @return the expression string representing this element.
     * 
     */
    public String getExpressionSegmentString(String tag);

}
