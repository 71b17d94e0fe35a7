/*
 * Gives a motion module the ID of its execution container when it is handed an SPRRuntime, and
 * writes that ID into the module as a "MotionID" parameter. The container and module are fixed at
 * construction, so each call targets the same pair.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableBLOB;
import com.quatelor.roboticsAPI.motionModel.IMotionOverlay;

import java.util.function.Consumer;

public final class MotionIDSetter implements Consumer<SPRRuntime> {

    private SunriseMotionExecutionContainer _executionContainer;
    private Module _splineMotionModule;

    public MotionIDSetter(SunriseMotionExecutionContainer executionContainer, Module motionModule) {

        if (executionContainer == null) {
            throw new IllegalArgumentException("executionContainer is null");
        }
        if (motionModule == null) {
            throw new IllegalArgumentException("motionModule is null");
        }
        // Constructing with a module that does not also implement IMotionOverlay throws
        // IllegalArgumentException.
        if (!(motionModule instanceof IMotionOverlay)) {
            throw new IllegalArgumentException("Illegal type of module");
        }

        _executionContainer = executionContainer;
        _splineMotionModule = motionModule;
    }

    @Override
    public void accept(SPRRuntime sprRuntime) {

        // use the runtime's id if no motion ID has been assigned yet
        long motionID = _executionContainer.getMotionID();
        if (motionID == 0) {
            motionID = sprRuntime.getId();
            // Storing the ID on the container makes later calls reuse it. For example, a container
            // at 0 run with runtime id 42 gets 42, and a later runtime with id 7 still yields 42.
            _executionContainer.setMotionID(motionID);
        }

        // The ID is sent to the module as a long-integer blob.
        _splineMotionModule.addParameter("MotionID", SerializableBLOB.createFromLongInteger(motionID));
    }

}
