/*
 * Abstract Controller base that only forwards its context and name to Controller and requires
 * subclasses to supply an SPR for the application state.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;

/**
 * Sunrise specific controller abstract class.
 */
public abstract class AbstractSunriseController extends Controller {
    public AbstractSunriseController(RoboticsAPIContext context, String name) {
	super(context, name);
    }

    public abstract SPR getApplicationStateSPR();
}
