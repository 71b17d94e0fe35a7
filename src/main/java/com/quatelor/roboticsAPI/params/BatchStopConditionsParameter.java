package com.quatelor.roboticsAPI.params;

import com.quatelor.roboticsAPI.conditionModel.ICondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameter of a motion batch, which holds the stop conditions that apply to every motion of the batch.
 */
public class BatchStopConditionsParameter extends AbstractParameter<List<ICondition>>
{
    /**
     * Constructs the parameter with an empty list of stop conditions.
     */
    public BatchStopConditionsParameter()
    {
        // Each instance gets its own mutable list; conditions added to value() change equals and
        // hashCode.
        super(new ArrayList<ICondition>());
    }
}
