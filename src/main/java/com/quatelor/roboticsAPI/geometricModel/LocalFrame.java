package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;

/**
 * A frame given by its transformation relative to a reference frame, such as a position read
 * from a robot.
 */
public class LocalFrame extends Frame
{
    /**
     * Creates a frame.
     *
     * @param reference
     *        the reference (parent) frame
     * @param transformation
     *        the transformation relative to the reference frame
     */
    public LocalFrame(final AbstractFrame reference, final ITransformation transformation)
    {
        // Both arguments go on to Frame unchanged; the reference frame becomes the parent.
        super(reference, transformation);
    }
}
