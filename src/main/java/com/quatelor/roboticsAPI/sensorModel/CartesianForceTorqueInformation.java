package com.quatelor.roboticsAPI.sensorModel;

import com.quatelor.roboticsAPI.geometricModel.Frame;

/**
 * Class that provides information about the storage of forces and torques in the measure frame
 * referenced to the orientation frame.
 * 
 */
public class CartesianForceTorqueInformation

{
    private Frame _measureFrame;
    private Frame _orientationFrame;

    /**
     * Initializes a {@link CartesianForceTorqueInformation} object.
     * 
     * @param measureFrame
     *            the frame to measure forces on. The measureFrame must never be <code>null</code>.
     * @param orientationFrame
     *            the frame to be used for force decomposition in cartesian linear directions.
     *            However, if the orientationFrame is <code>null</code>, then the orientationFrame
     *            has the same values as the measureFrame.
     * 
     * @throws IllegalArgumentException
     *             if the measureFrame argument is <code>null</code>
     * 
     */

    public CartesianForceTorqueInformation(Frame measureFrame, Frame orientationFrame)
            throws IllegalArgumentException
    {
        if (measureFrame == null)
        {
            throw new IllegalArgumentException(
                    "The measure frame  to record the forces must be known! Their values must be different from null.");
        }

        // A null orientation frame is replaced by the measure frame, so forces are then decomposed
        // along the measure frame's own axes.
        Frame tempOrientationFrame = orientationFrame;
        if (orientationFrame == null)
        {
            tempOrientationFrame = measureFrame;
        }

        this._measureFrame = measureFrame;
        this._orientationFrame = tempOrientationFrame;
    }

    public Frame getMeasureFrame()
    {
        return _measureFrame;
    }

    public Frame getOrientationFrame()
    {
        return _orientationFrame;
    }

    public boolean hasMeasureAndOrientFrame()
    {
        // Both fields are set by the constructor and the measure frame is rejected when null, so
        // this is true for every instance built here.
        return (this._measureFrame != null && this._orientationFrame != null);
    }

}
