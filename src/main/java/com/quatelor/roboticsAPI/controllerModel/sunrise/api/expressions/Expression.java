package com.quatelor.roboticsAPI.controllerModel.sunrise.api.expressions;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates a sequence of atomic expression elements (integers, parameters,
 * I/O, ...). Instances of the class may be passed to the runtime system where
 * they will be evaluated.
 */
public class Expression
{
    /**
     * Holds nested Expressions, ExpressionSegments, other IExpressionSegments or plain objects;
     * never null, since addSegment rejects null.
     */
    private final List<Object> _segments = new ArrayList<Object>();

    /**
     * ExpressionBuilder adds segments through this method.
     */
    void addSegment(Object segment)
    {
        if (segment == null)
        {
            throw new IllegalArgumentException("segment is null");
        }

        _segments.add(segment);
    }

    /**
     * Recursively looks for all instances of ExpressionSegment in this
     * expression.
     * When oldProvider is found within the ExpressionSegment objects, it is
     * replaced by newProvider.
     * 
     * @param oldProvider
     *            The object to replace in this expression
     * @param newProvider
     *            The new object with which oldProvider is to be replaced
     */
    public void replaceProvider(IExpressionSegment oldProvider, IExpressionSegment newProvider)
    {
        if (oldProvider == null)
        {
            throw new IllegalArgumentException("oldSegment is null");
        }
        if (newProvider == null)
        {
            throw new IllegalArgumentException("newSegment is null");
        }

        for (int i = 0; i < _segments.size(); i++)
        {
            Object seg = _segments.get(i);
            if (seg instanceof Expression)
            {
                Expression exp = (Expression) seg;
                exp.replaceProvider(oldProvider, newProvider);
            }
            else if (seg instanceof ExpressionSegment)
            {
                ExpressionSegment eop = (ExpressionSegment) seg;
                // The ExpressionSegment is changed in place, so every expression sharing it sees
                // the new provider; its provider is never null here.
                if (eop.getProvider().equals(oldProvider))
                {
                    eop.setProvider(newProvider);
                }
            }
            else
            {
                // Only plain segments are swapped in the list; tagged segments keep their tag and
                // only change their provider.
                if (seg.equals(oldProvider))
                {
                    _segments.set(i, newProvider);
                }
            }
        }
    }

    /**
     * Returns a string representation of the complete expression.
     * 
     * @return the expression string
     */
    public String getExpressionString()
    {
        StringBuilder sb = new StringBuilder();

        // Segments are joined without separators: appending "x", ">" and 5 gives "x>5", and a
        // nested expression of "a" and "b" renders as "(ab)".
        for (int i = 0; i < _segments.size(); i++)
        {
            sb.append(getStringForSegment(_segments.get(i)));
        }

        return sb.toString();
    }

    private static String getStringForSegment(Object segment)
    {
        // get the right string for the current expression segment

        if (segment instanceof Expression)
        {
            return "(".concat(((Expression) segment).getExpressionString()).concat(")");
        }
        else if (segment instanceof ExpressionSegment)
        {
            ExpressionSegment seg = (ExpressionSegment) segment;
            return seg.getExpressionSegmentString(seg.getTag());
        }
        else if (segment instanceof IExpressionSegment)
        {
            return ((IExpressionSegment) segment).getExpressionSegmentString(null);
        }
        else
        {
            return segment.toString();
        }
    }
}
