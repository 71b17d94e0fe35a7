package com.quatelor.roboticsAPI.commandModel;

import com.quatelor.common.command.ICommandRuntimeData;

/**
 * Default implementation which provides nothing
 */
public class DefaultCommandRuntimeData extends AbstractCommandRuntimeData implements ICommandRuntimeData
{

}
