package com.quatelor.roboticsAPI.params;

import com.quatelor.roboticsAPI.motionModel.IMotionOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameter of a motion batch, which holds the motion overlays that apply to every motion of the batch.
 */
public final class BatchMotionOverlayParameter extends AbstractParameter<List<IMotionOverlay>>
{
    /**
     * Constructs the parameter with an empty list of overlays.
     */
    public BatchMotionOverlayParameter()
    {
        // Each instance gets its own mutable list; overlays added to value() change equals and
        // hashCode.
        super(new ArrayList<IMotionOverlay>());
    }
}
