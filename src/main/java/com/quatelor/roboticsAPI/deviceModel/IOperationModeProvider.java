/*
 * Exposes an OperationMode through a single getter for implementers.
 */
package com.quatelor.roboticsAPI.deviceModel;

public interface IOperationModeProvider
{
    OperationMode getOperationMode();
}
