/*
 * Parameter holding a list of condition/action pairs; each instance is given its own new empty
 * ArrayList to start from.
 */
package com.quatelor.roboticsAPI.params;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.conditionModel.ITriggerAction;
import com.quatelor.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class TriggerParameter extends AbstractParameter<List<Pair<ICondition, ITriggerAction>>> {
	
	public TriggerParameter() {
		super(new ArrayList<Pair<ICondition, ITriggerAction>>());
	}
}
