/*
 * Pairs an expression provider with a non-empty tag. Expression renders the segment by passing the
 * stored tag back into getExpressionSegmentString, which forwards it to the provider. Expression's
 * replaceProvider swaps the provider in place through setProvider.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api.expressions;

import com.quatelor.util.CommonUtil;

class ExpressionSegment implements IExpressionSegment
{
    private IExpressionSegment _provider;
    private String             _tag;

    ExpressionSegment(IExpressionSegment provider, String tag)
    {
        if (provider == null)
        {
            throw new IllegalArgumentException("provider is null");
        }
        if (CommonUtil.isNullOrEmpty(tag))
        {
            throw new IllegalArgumentException("tag is null or empty");
        }

        _provider = provider;
        _tag = tag;
    }

    public IExpressionSegment getProvider()
    {
        return _provider;
    }

    void setProvider(IExpressionSegment provider)
    {
        // Keeps the constructor's rule that the provider is never null.
        if (provider == null)
        {
            throw new IllegalArgumentException("provider is null");
        }

        _provider = provider;
    }


    public String getTag()
    {
        return _tag;
    }

    /**
     * The provider receives the tag argument, not the stored tag; callers that want the stored tag
     * pass getTag().
     */
    @Override
    public String getExpressionSegmentString(String tag)
    {
        // delegate output to the provider
        return _provider.getExpressionSegmentString(tag);
    }

}
