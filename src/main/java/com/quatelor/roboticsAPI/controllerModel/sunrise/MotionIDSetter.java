package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ISPRIdListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableBLOB;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.SplineMotionModule;

/**
 * This class listens to the SPR-ID, which the controller assigns to the submitted motion SPR.
 * <p>
 * The first SPR-ID received is stored as motion ID of the {@link SunriseMotionExecutionContainer} and passed
 * to the {@link SplineMotionModule} as parameter called <b>"MotionID"</b>, so that it is shared between
 * different SPRs.
 */
public final class MotionIDSetter implements ISPRIdListener {
    private SunriseMotionExecutionContainer _executionContainer;
    private SplineMotionModule _splineMotionModule;

    public MotionIDSetter(SunriseMotionExecutionContainer executionContainer, SplineMotionModule motionModule) {
	if (executionContainer == null) {
	    throw new IllegalArgumentException("executionContainer is null");
	}
	_executionContainer = executionContainer;

	if (motionModule == null) {
	    throw new IllegalArgumentException("motionModule is null");
	}
	_splineMotionModule = motionModule;
    }

    @Override
    public void onSPRIdCreated(SPR spr, long sprID) {
	// Zero means no ID has been set yet, so only the first SPR-ID received becomes the motion ID.
	// If the controller itself assigns 0, later IDs will replace it.
	if (_executionContainer.getMotionID() == 0) {
	    _executionContainer.setMotionID(sprID);
	}

	// Read back after the update, so every SPR gets the shared first ID and not its own sprID.
	long motionID = _executionContainer.getMotionID();

	// The ID goes into the module as a serialized long named "MotionID"; each callback adds this
	// parameter again.
	_splineMotionModule
	.addParameter("MotionID", SerializableBLOB.createFromLongInteger(motionID));
    }
}
