package com.quatelor.roboticsAPI.params;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.conditionModel.ITriggerAction;
import com.quatelor.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameter for CP commands, which holds a list of PIT trigger conditions, which will be evaluated while reaching a
 * certain waypoint of the trajectory.
 */
public class BatchTriggerParameter extends AbstractParameter<List<Pair<ICondition, ITriggerAction>>>
{

    /**
     * Constructs the parameter with an empty list of triggers.
     */
    public BatchTriggerParameter()
    {
        // Each instance starts with its own empty mutable list, so triggers added to one parameter
        // never appear in another.
        super(new ArrayList<Pair<ICondition, ITriggerAction>>());
    }

}
