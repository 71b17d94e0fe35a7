package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.roboticsAPI.deviceModel.PoseInformation;
import com.quatelor.roboticsAPI.geometricModel.connections.IFrameConnection;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;

/**
 * Provides the transformation of a frame relative to its parent frame, and so connects the frame
 * to its parent.
 */
public interface ITransformationProvider extends IFrameConnection
{
    /**
     * @return the current transformation of the frame relative to its parent frame
     */
    ITransformation getTransformation();

    /**
     * @return true if the transformation never changes by itself
     */
    boolean isStatic();

    /**
     * Gets the measured and the commanded transformation with their joint positions and
     * redundancy. A provider without joints gives its current transformation for both, without
     * joint positions and redundancy.
     *
     * @return the pose information
     */
    default PoseInformation getPoseInformation()
    {
        // The transformation is read once, so the measured and commanded parts are the same value
        // even if the provider changes between reads.
        final ITransformation transformation = getTransformation();
        return new PoseInformation(transformation, null, null, transformation, null, null);
    }

    /**
     * @return the name under which the redundancy of this provider is stored in a frame
     */
    default String getUniqueName()
    {
        // The runtime class name is used, so all providers of one class share a unique name unless
        // they override this.
        return getClass().getName();
    }
}
