package com.quatelor.roboticsAPI.params;

import com.quatelor.roboticsAPI.motionModel.IMotionOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds motion overlays that are part of a motion parameter set.
 */
public final class MotionOverlayParameter extends AbstractParameter<List<IMotionOverlay>>
{
    /**
     * Constructs the parameter with an empty list of overlays.
     */
    public MotionOverlayParameter()
    {
        // A fresh list per instance keeps overlays added to one parameter set separate from all
        // others.
        super(new ArrayList<IMotionOverlay>());
    }
}
