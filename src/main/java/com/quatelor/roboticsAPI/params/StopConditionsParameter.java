/*
 * Parameter holding a list of stop conditions; each instance starts with its own new empty
 * ArrayList.
 */
package com.quatelor.roboticsAPI.params;

import com.quatelor.roboticsAPI.conditionModel.ICondition;

import java.util.ArrayList;
import java.util.List;

public class StopConditionsParameter extends AbstractParameter<List<ICondition>> {

	public StopConditionsParameter() {
		super(new ArrayList<ICondition>());
	}
}
