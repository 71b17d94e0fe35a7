package com.quatelor.roboticsAPI.params;

import com.quatelor.roboticsAPI.motionModel.CircEndPointBehavior;

/**
 * Basic parameter for the circular motion-type. This parameter holds the end point
 * behavior of a segment.<br>
 * The behavior describes, for example, if the tool frame changes its angles shortly or not at all
 * when the tool reaches the end point of the circle.
 */
public class CircEndPointBehaviorParameter extends AbstractParameter<CircEndPointBehavior>
{

    /**
     * Constructs the parameter.
     * 
     * @param porientation
     *            a CircEndPointBehavior definition
     */
    public CircEndPointBehaviorParameter(CircEndPointBehavior porientation)
    {
        // The behavior is stored as given, without a null check in this class.
        super(porientation);
    }
}
