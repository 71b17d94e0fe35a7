package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.robotics.redundancy.IRedundancyStrategy;
import com.quatelor.roboticsAPI.geometricModel.ITransformationProvider;
import com.quatelor.roboticsAPI.geometricModel.connections.IQueryConnection;
import com.quatelor.roboticsAPI.geometricModel.connections.ITrafoQueryProcessor;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.requestModel.GetBaseFlangeTransformationRequest;

/**
 * Provides the current transformation from the base to the flange of an LBR, read from its
 * controller on each request. Queried as a connection, it answers with the measured and commanded
 * pose of one sample, and the redundancy that goes with it.
 */
public class SunriseLBRBaseFlangeTrafoProvider implements ITransformationProvider, IQueryConnection {

    private final SunriseLBR _lbr;
    private SunriseRobotQueryProcessor _queryProcessor;

    public SunriseLBRBaseFlangeTrafoProvider(SunriseLBR lbr) {
        _lbr = lbr;
    }

    @Override
    public ITransformation getTransformation() {
        // Each call sends a new request to the controller, which is why isStatic returns false.
        final GetBaseFlangeTransformationRequest request = new GetBaseFlangeTransformationRequest(_lbr);
        _lbr.getController().getRequestService().performRequest(request);
        return request.getResult();
    }

    @Override
    public boolean isStatic() {
        return false;
    }

    /**
     * Created on the first query, when the robot and its controller are initialized.
     */
    @Override
    public synchronized ITrafoQueryProcessor getQueryProcessor() {
        // Creating the processor lazily under the lock yields only one processor, even when first
        // queries arrive concurrently.
        if (_queryProcessor == null) {
            _queryProcessor = new SunriseRobotQueryProcessor(_lbr.getName(), new PoseInformationProvider(
                    _lbr.getName(), _lbr.getCapability(IRedundancyStrategy.class),
                    _lbr.getController().getCapability(ISSRExecutor.class)));
        }
        return _queryProcessor;
    }

    /**
     * Disposes and clears the processor, so a later query creates a new one.
     */
    synchronized void dispose() {
        if (_queryProcessor != null) {
            _queryProcessor.dispose();
            _queryProcessor = null;
        }
    }
}
