package com.quatelor.roboticsAPI.params;

import com.quatelor.roboticsAPI.motionModel.OrientationReferenceSystem;

/**
 * Defines the orientation reference system for the orientation, if used together with a base/tool or user frame.
 * Allows the definition of the orientation relatively to different reference systems.
 */
public final class OriRefSystemTypeParameter extends AbstractParameter<OrientationReferenceSystem>
{
    /**
     * The reference system is stored unchecked, like the other enum-style parameters.
     */
    public OriRefSystemTypeParameter(OrientationReferenceSystem refSystem)
    {
        super(refSystem);
    }
}
