package com.quatelor.roboticsAPI.controllerModel;

/**
 * Why a controller did not boot into a plain ready state.
 */
public enum ControllerBootErrorReason {
    /**
     * None is the reason when the boot produced no error.
     */
    None,
    SunriseConnectionTimeout,
    UnexpectedExceptionWhileInitialization,
    SystemModulesFailed,
    SystemStateQueryFailed,
    SunriseCompoundsFailed,
    SunriseStateQueryFailed
}
