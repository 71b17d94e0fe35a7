package com.quatelor.roboticsAPI.sensorModel;

import com.quatelor.roboticsAPI.geometricModel.Frame;

/**
 * Class that provides information about the cartesian position of given measureFrame
 * with respect to given {@link Frame}.
 * 
 */
public class CartesianPositionInformation
{
    private Frame _measureFrame;
    private Frame _referenceFrame;

    /**
     * Initializes a {@link CartesianPositionInformation} object
     * 
     * @param measureFrame
     *            The Frame whose cartesian position should be recorded.
     *            It must belong to a robot.
     * @param referenceFrame
     *            The {@link Frame} which defines the reference coordination system for the
     *            cartesian position recording with respect to the
     *            measuringFrame. The robot base and the referenceFrame must be statically
     *            connected.
     * 
     */

    public CartesianPositionInformation(Frame measureFrame, Frame referenceFrame)
    {
        // No null or static-connection check is made here; the checks run in the configurator
        // before it builds the object.
        this._measureFrame = measureFrame;
        this._referenceFrame = referenceFrame;
    }

    public Frame getMeasureFrame()
    {
        return _measureFrame;
    }

    public Frame getReferenceFrame()
    {
        return _referenceFrame;
    }
}
