/*
 * Builds one observer SPR around an ApplicationStateModule, runs it through a Context, and then
 * uses the resulting runtime to send pausing, paused, resuming and resume requests as synchronous
 * SSRs whose answers the module checks. The Context supplies pausability, SPR execution and SSR
 * transport, and it receives motion-pausing compound events. Construction only prepares the SPR.
 * start must run before any request method or dispose, because all of them use the runtime field
 * that start sets. That field is also overwritten from the runtime's state listener.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.robotics.sunrise.pause.IApplicationStateStopRequestMapper;
import com.quatelor.robotics.sunrise.pause.IApplicationStateStopRequestMappers;
import com.quatelor.roboticsAPI.RoboticsAPIDefaults;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OverrideSsrFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ApplicationStateModule;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AppStateSprHandler
{
    /**
     * Callbacks the handler needs from its owner; isPausable is read only once, in the
     * constructor, to configure the module.
     */
    interface Context
    {

        boolean isPausable();

        void onMotionPausingEventReceived();

        SPRRuntime executeSPR(SPR spr);

        Message sendSynchronousSSR(SSR ssr);
    }

    private static final Logger LOG = LoggerFactory.getLogger(AppStateSprHandler.class);
    /**
     * Read once per instance from the defaults; it bounds how long start waits for the SPR to
     * become active.
     */
    private final int _appStateSprTimeoutSec = (Integer) RoboticsAPIDefaults
            .getRequiredParameter("APP_STATE_ACTIVE_TIMEOUT_SECS");

    private final Context _context;
    private final SPR _applicationStateSPR;
    private final ApplicationStateModule _appStateModule;
    /**
     * Null until a runtime exists; start sets it, and so does every state change of a runtime
     * created from this SPR.
     */
    private SPRRuntime _sprRuntime;

    AppStateSprHandler(Context context, IApplicationStateStopRequestMappers stopRequestMappers)
    {
        _context = context;
        _appStateModule = new ApplicationStateModule(context.isPausable());
        _applicationStateSPR = createApplicationStateSPR(_appStateModule);
        configureAdditionalStopRequestDFEs(_applicationStateSPR, _appStateModule, stopRequestMappers.getMappers());
        // Each time a runtime is created, its state changes replace the cached runtime with it and
        // its compound events are watched; only motion-pausing events from this module's instance
        // name reach the context.
        _applicationStateSPR.addRuntimeCreatedHook(
                runtime -> runtime.addStateListener((sprRuntime, newState) -> _sprRuntime = sprRuntime));
        _applicationStateSPR.addRuntimeCreatedHook(runtime -> runtime.addCompoundEventListener((spr, msg) -> {
            if (!ApplicationStateModule.isMotionPausingEvent(msg, _appStateModule.getInstanceName()))
            {
                return;
            }
            _context.onMotionPausingEventReceived();
        }));
    }

    private static void configureAdditionalStopRequestDFEs(SPR spr, ApplicationStateModule appStateModule,
            Collection<IApplicationStateStopRequestMapper> mappers)
    {
        // With no mappers, neither extra ports nor the ExtraStopReqPorts parameter are added.
        if (mappers.isEmpty())
        {
            return;
        }

        int portIndex = 0;
        StringBuilder extraStopReqPortsParamBuilder = new StringBuilder();
        for (IApplicationStateStopRequestMapper mapper : mappers)
        {
            // Character i of the parameter describes port additionalStopRequest i; for example,
            // mappers that are pausing, stopping, pausing give ports additionalStopRequest0 to
            // additionalStopRequest2 and the value PSP.
            extraStopReqPortsParamBuilder.append(mapper.isPausing() ? 'P' : 'S');
            InPort inPort = appStateModule.addInPort("additionalStopRequest" + portIndex);
            mapper.mapAdditionalStopRequest(spr, inPort);
            ++portIndex;
        }
        appStateModule.addParameter("ExtraStopReqPorts", extraStopReqPortsParamBuilder.toString());
    }

    public void start()
    {
        LOG.debug("Executing ApplicationStateSPR");
        _sprRuntime = _context.executeSPR(_applicationStateSPR);
        // Blocks until the runtime reports active or the timeout passes; on timeout an
        // SPRExecutionException is thrown.
        awaitActive();
    }

    ApplicationStateModule getApplicationStateModule()
    {
        // Once a runtime exists, the module is looked up by class from the runtime's SPR; before
        // that, the locally built instance is returned.
        if (_sprRuntime != null)
        {
            LOG.info("use AppStateModule from runtime {}", _sprRuntime);
            return _sprRuntime.getSPR().getModule(ApplicationStateModule.class);
        }
        else
        {
            return _appStateModule;
        }
    }

    SPRRuntime getApplicationStateSPRRuntime()
    {
        return _sprRuntime;
    }

    private static SPR createApplicationStateSPR(ApplicationStateModule appStateModule)
    {
        SPR result = new SPR("ApplicationState", 1, null);
        result.setObserverSPR(true);
        // The module is added before its three output ports are published, and its safety stop
        // input is fed from the global data service's safety stop request.
        result.addModule(appStateModule);
        result.publishPort(appStateModule.getEffectiveOverrideOut());
        result.publishPort(appStateModule.getStopMotionRequestOut());
        result.publishPort(appStateModule.getApplicationStateOut());
        result.addAssignment(appStateModule.getSafetyStopStateIn(),
                result.getGlobalDataServiceModule().getSafetyStopRequest());
        return result;
    }

    private void awaitActive()
    {
        // waitForActive returns false on timeout, which becomes an exception naming the configured
        // number of seconds.
        if (!_sprRuntime.waitForActive(_appStateSprTimeoutSec, TimeUnit.SECONDS))
        {
            throw new SPRExecutionException("Waiting for active ApplicationStateSPR timed out after "
                    + _appStateSprTimeoutSec + " seconds.");
        }
        LOG.debug("ApplicationStateSPR active: {}", _sprRuntime);
    }

    /**
     * Requires start to have run; the SSR is addressed by the runtime id, and checkPausingAnswer
     * judges the reply to give the result.
     */
    boolean sendPausingRequest()
    {
        LOG.debug("Sending \"Pausing\" request... ({})", this);
        SSR ssr = OverrideSsrFactory.createPausingRequest(_sprRuntime.getId());
        return ApplicationStateModule.checkPausingAnswer(_context.sendSynchronousSSR(ssr));
    }

    /**
     * Follows the same pattern as sendPausingRequest, using the paused request and
     * checkPausedAnswer.
     */
    boolean sendPausedRequest()
    {
        LOG.debug("Sending \"Paused\" request... ({})", this);
        SSR ssr = OverrideSsrFactory.createPausedRequest(_sprRuntime.getId());
        return ApplicationStateModule.checkPausedAnswer(_context.sendSynchronousSSR(ssr));
    }

    boolean sendResumingRequest()
    {
        LOG.debug("Sending \"Resuming\" request... ({})", this);
        SSR ssr = OverrideSsrFactory.createResumingRequest(_sprRuntime.getId());
        return ApplicationStateModule.checkResumingAnswer(_context.sendSynchronousSSR(ssr));
    }

    boolean sendResumedRequest()
    {
        LOG.debug("Sending \"Resume\" request... ({})", this);
        SSR ssr = OverrideSsrFactory.createResumeRequest(_sprRuntime.getId());
        return ApplicationStateModule.checkResumeAnswer(_context.sendSynchronousSSR(ssr));
    }

    /**
     * Cancels the current runtime, so start must have run first.
     */
    public void dispose()
    {
        LOG.debug("Canceling ApplicationStateSPR: {}", _applicationStateSPR);
        _sprRuntime.cancel();
        LOG.debug("ApplicationStateSPR canceled");
    }

    @Override
    public String toString()
    {
        // Shows not running only while no runtime has been assigned; after dispose the id is still
        // shown.
        return "AppStateSPR " + (_sprRuntime != null ? _sprRuntime.getSPRIdString() : "not running");
    }

}
