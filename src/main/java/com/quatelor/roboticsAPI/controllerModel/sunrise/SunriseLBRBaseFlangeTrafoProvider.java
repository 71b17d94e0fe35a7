package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.geometricModel.ITransformationProvider;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.requestModel.GetBaseFlangeTransformationRequest;

/**
 * Provides the current transformation from the base to the flange of an LBR, read from its
 * controller on each request.
 */
public class SunriseLBRBaseFlangeTrafoProvider implements ITransformationProvider {

    private final SunriseLBR _lbr;

    public SunriseLBRBaseFlangeTrafoProvider(SunriseLBR lbr) {
        _lbr = lbr;
    }

    @Override
    public ITransformation getTransformation() {
        final GetBaseFlangeTransformationRequest request = new GetBaseFlangeTransformationRequest(_lbr);
        _lbr.getController().getRequestService().performRequest(request);
        return request.getResult();
    }

    @Override
    public boolean isStatic() {
        return false;
    }
}
