package com.quatelor.roboticsAPI.commandModel;

import com.quatelor.roboticsAPI.conditionModel.ICondition;

/**
 * @deprecated Use {@link ICondition} instead.
 */
@Deprecated
public interface IStopCondition extends ICondition
{

}
