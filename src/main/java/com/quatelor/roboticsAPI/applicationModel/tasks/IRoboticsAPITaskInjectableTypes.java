/*
 * An empty interface with no members, so implementing it adds nothing.
 */
package com.quatelor.roboticsAPI.applicationModel.tasks;

public interface IRoboticsAPITaskInjectableTypes
{

}
