package com.quatelor.roboticsAPI.params;

import com.quatelor.roboticsAPI.motionModel.CircAuxPointBehavior;

/**
 * Basic parameter for the circular motion-type. This parameter holds the behavior at the
 * auxiliary point of a segment.<br>
 * The behavior describes, for example, if the tool frame is constantly tangent to the circle
 * or remains constant in the whole 360.
 */
public class CircAuxPointBehaviorParameter extends AbstractParameter<CircAuxPointBehavior>
{

    /**
     * Constructs the parameter.
     * 
     * @param porientation
     *            a CircAuxPointBehavior definition
     */
    public CircAuxPointBehaviorParameter(CircAuxPointBehavior porientation)
    {
        // The behavior is stored as given, without a null check in this class.
        super(porientation);
    }
}
