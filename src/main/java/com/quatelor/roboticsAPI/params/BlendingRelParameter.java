package com.quatelor.roboticsAPI.params;

/**
 * Parameter for motions to include relative blending.
 */
public final class BlendingRelParameter extends AbstractDoubleParameter
{
    /**
     * Constructs the parameter.
     * 
     * @param relativeBlending
     *            blending distance relative to minimum segment length (0 <= blendingDistance <= 1)
     * 
     * @throws IllegalArgumentException
     *             in case <code>relativeBlending < 0 or > 1</code>
     */
    public BlendingRelParameter(double relativeBlending)
    {
        // Zero and one are both allowed; anything outside the closed interval [0, 1] throws, for
        // example 1.01 or -0.1.
        super(relativeBlending);
        if (relativeBlending < 0 || relativeBlending > 1)
        {
            throw new IllegalArgumentException("blending distance must be: 0 <= blendingDistance <= 1");
        }
    }

}
