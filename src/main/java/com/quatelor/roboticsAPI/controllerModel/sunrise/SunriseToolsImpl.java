/*
 * Issues controller requests through the ISSRExecutor passed to the constructor. Each method
 * builds an SSR, either directly or with SSRFactory.createSSR, and hands it to the executor. Only
 * acknowledgeError sends asynchronously; every other method waits on sendSynchronousSSR.
 * getProcessorLoad chains two such round trips and combines the first integer parameter of each
 * response.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;

public class SunriseToolsImpl implements ISunriseTools
{
    private final ISSRExecutor _ssrExecutor;

    public SunriseToolsImpl(ISSRExecutor ssrExecutor)
    {
        _ssrExecutor = ssrExecutor;
    }

    @Override
    public void startTrace(double hertz)
    {
        final SSR ssr = new SSR();
        ssr.setRequestType("ControlCycleTimeTrace");
        // stopTrace sends the same request type with 0 as its only parameter, so this leading
        // value is what tells the two calls apart; the frequency follows as the second parameter.
        ssr.addParam(1);
        ssr.addParam(hertz);
        _ssrExecutor.sendSynchronousSSR(ssr);
    }

    @Override
    public void stopTrace()
    {
        final SSR ssr = new SSR();
        ssr.setRequestType("ControlCycleTimeTrace");
        ssr.addParam(0);
        _ssrExecutor.sendSynchronousSSR(ssr);
    }

    @Override
    public void acknowledgeError()
    {
        final SSR ssr = SSRFactory.createSSR("AcknowledgeError", new ISerializableType[0]);
        _ssrExecutor.sendAsynchronousSSR(ssr);
    }

    @Override
    public void killAllSPRsOnRealtimeSystems()
    {
        final SSR cancelAll = SSRFactory.createSSR("CancelSPR", new ISerializableType[0]);
        int[] val = new int[] { 0, 0 };
        cancelAll.addParam(val);
        _ssrExecutor.sendSynchronousSSR(cancelAll);
    }

    @Override
    public double getProcessorLoad()
    {
        SSR ssr = SSRFactory.createSSR("RealTimeStatDataRequest", new ISerializableType[0]);
        Message responseMessage = _ssrExecutor.sendSynchronousSSR(ssr);
        // Example: a first parameter of 250 gives 250 * 1e3 = 250000.0; if the second response
        // then carries 1000000, the method returns 0.25.
        double nanoCycleSeconds = responseMessage.getParamInt(0) * 1e3;

        ssr = SSRFactory.createSSR("GetSystemNanoCycleRate", new ISerializableType[0]);
        responseMessage = _ssrExecutor.sendSynchronousSSR(ssr);
        int systemCycleNanos = responseMessage.getParamInt(0);
        // Dividing a double by an int is floating-point division, so a zero second response yields
        // Infinity or NaN rather than throwing.
        return nanoCycleSeconds / systemCycleNanos;
    }
}
