package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.roboticsAPI.geometricModel.physics.PhysicsUtils;

/**
 * Static helpers for {@link PhysicalObject}s.
 */
public final class PhysicalObjectUtils
{
    /**
     * The private constructor keeps this class from being instantiated; it only holds static
     * helpers.
     */
    private PhysicalObjectUtils()
    {
    }

    /**
     * Calculates the total load of the objects attached to the owner of a frame, relative to
     * that frame.
     *
     * @param frame
     *        the frame, such as a robot flange
     * @return the load data
     */
    public static LoadData calculateLoadDataOnFrame(final ObjectFrame frame)
    {
        return PhysicsUtils.calculateLoadData(frame);
    }
}
