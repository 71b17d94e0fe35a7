package com.quatelor.roboticsAPI.controllerModel.recovery;

import com.quatelor.roboticsAPI.controllerModel.ControllerParameterSet;
import com.quatelor.roboticsAPI.IEngine;
import com.quatelor.roboticsAPI.RoboticsAPIContext;

/**
 * Engine implementation that allows to declare a {@link IRecovery} instance as
 * a stand alone engine.
 * 
 * @see IRecovery
 * 
 */
public class RecoveryEngine implements IEngine {
    private final IRecovery _recovery;

    /**
     * Creates a new instance of the Engine that should be started for the given
     * recovery instance.
     * 
     * @param recovery
     *            the recovery instance that must be started as an engine.
     */
    public RecoveryEngine(IRecovery recovery) {
        // The recovery is stored without a null check.
        _recovery = recovery;
    }

    @Override
    public Class<? extends IEngine> getEngineType() {
        // Reports its own class as the engine type, so lookups by type find this wrapper and not
        // the recovery inside it.
        return RecoveryEngine.class;
    }

    public IRecovery getRecovery() {
        return _recovery;
    }

    @Override
    public void initialize() {
        // nothing to do
    }

    @Override
    public void dispose() {
        // nothing to do
    }

    @Override
    public RoboticsAPIContext getContext() {
		// Callers must not depend on a context from this engine; the call always throws.
		throw new UnsupportedOperationException("This engine has no RoboticsAPIContext");
    }

    @Override
    public void setParameters(ControllerParameterSet parameters) {
        // parameters are ignored
    }
}
