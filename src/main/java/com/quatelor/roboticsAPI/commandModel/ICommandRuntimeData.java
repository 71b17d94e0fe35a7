package com.quatelor.roboticsAPI.commandModel;

/**
 * Interface used to decouple command runtime data from its implementation.
 *
 */
public interface ICommandRuntimeData {

}
