package com.quatelor.roboticsAPI.commandModel;

/**
 * Default implementation which provides nothing
 */
public class DefaultCommandRuntimeData extends AbstractCommandRuntimeData implements ICommandRuntimeData
{

}
