/*
 * Extends ITransformationProvider with an activity flag, an identifier string, and the target and
 * reference frames.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.ITransformationProvider;

public interface IDynamicTransformationProvider extends ITransformationProvider {

    boolean isActive();

    String getIdentifier();

    AbstractFrame getTargetFrame();

    AbstractFrame getReferenceFrame();
}
