package com.quatelor.roboticsAPI.commandModel;

import com.quatelor.condition.ICondition;

/**
 * @deprecated Use {@link ICondition} instead.
 */
@Deprecated
public interface IStopCondition extends ICondition
{

}
