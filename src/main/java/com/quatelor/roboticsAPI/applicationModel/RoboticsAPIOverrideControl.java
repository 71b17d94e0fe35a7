/*
 * Keeps a local copy of the manual, application and effective override, each starting at 1 and
 * each guarded by its own lock. Each setter and clip method validates the value, then builds a
 * request through OverrideSsrFactory for every Sunrise controller execution service that the
 * provider lists. It sends each request synchronously, and the values echoed in each reply, not
 * the requested value, are stored and passed to the registered listeners. The getters return only
 * these stored values and never query a controller. If the provider lists no Sunrise services,
 * nothing is sent, nothing is stored and no listener is called.
 */
package com.quatelor.roboticsAPI.applicationModel;

import com.quatelor.event.HybridEventProvider;
import com.quatelor.motion.execution.IMotionExecutionServiceProvider;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OverrideSsrFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableInteger;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SunriseControllerExecutionService;
import com.quatelor.threading.IDisposable;

import java.util.Collection;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoboticsAPIOverrideControl implements IApplicationOverrideControl, IDisposable
{

    private final static Logger LOG = LoggerFactory.getLogger(RoboticsAPIOverrideControl.class);

    private static final String ILLEGAL_OVERRIDE_MESSAGE = "override must be: 0 <= override <= 1";

    /**
     * Delivers override changes to the listeners added through addOverrideListener.
     */
    private final HybridEventProvider<IApplicationOverrideListener> _applicationOverrideProvider = new HybridEventProvider<IApplicationOverrideListener>(
            "RoboticsAPIOverrideControlProvider");

    /**
     * Each value has its own lock, so the three are not updated as one set. A reader may briefly
     * see one value from a new reply next to others from the previous reply.
     */
    private final Object _manualOverrideLock = new Object();
    private double _manualOverride;

    private final Object _applicationOverrideLock = new Object();
    private double _applicationOverride;

    private final Object _effectiveOverrideLock = new Object();
    private double _effectiveOverride;

    private final IMotionExecutionServiceProvider _executionService;

    @Inject
    public RoboticsAPIOverrideControl(IMotionExecutionServiceProvider executionService)
    {
        _executionService = executionService;
        _manualOverride = 1d;
        _applicationOverride = 1d;
        _effectiveOverride = 1d;
    }

    @Override
    public void dispose()
    {
        // empty implementation
    }

    @Override
    public double getEffectiveOverride()
    {
        double value = 0;
        synchronized (_effectiveOverrideLock)
        {
            value = _effectiveOverride;
        }
        return value;
    }

    @Override
    public double getManualOverride()
    {
        double value = 0;
        synchronized (_manualOverrideLock)
        {
            value = _manualOverride;
        }
        return value;
    }

    @Override
    public double getApplicationOverride()
    {
        double value = 0;
        synchronized (_applicationOverrideLock)
        {
            value = _applicationOverride;
        }
        return value;
    }

    @Override
    public void setApplicationOverride(double override)
    {
        sendOverrideRequest(override,
                (serv, ov) -> OverrideSsrFactory.createSetApplicationOverrideRequest(getModuleSprId(serv), ov));
    }

    @Override
    public void clipApplicationOverride(double override)
    {
        sendOverrideRequest(override,
                (serv, ov) -> OverrideSsrFactory.createSetApplicationOverrideClipRequest(getModuleSprId(serv), ov));
    }

    @Override
    public void clipManualOverride(double override)
    {
        sendOverrideRequest(override,
                (serv, ov) -> OverrideSsrFactory.createSetManualOverrideClipRequest(getModuleSprId(serv), ov));
    }

    /**
     * Public but not part of IApplicationOverrideControl. It sets the manual override through the
     * same request path as the other setters.
     */
    public void setManualOverride(double override)
    {
        sendOverrideRequest(override,
                (serv, ov) -> OverrideSsrFactory.createSetManualOverrideRequest(getModuleSprId(serv), ov));
    }

    private void sendOverrideRequest(double override,
            BiFunction<SunriseControllerExecutionService, Double, SSR> request)
    {
        // Validation comes first, so an out-of-range value sends no request to any service.
        checkOverrideParam(override);

        // Services are handled in order. If one reply fails its check, the exception stops the
        // loop and later services receive no request, while earlier ones have already applied the
        // value.
        for (SunriseControllerExecutionService execService : sunriseExecutionServices())
        {
            SSR compoundRequest = request.apply(execService, override);

            Message response = execService.getSSRExecutor().sendSynchronousSSR(compoundRequest);
            // With several services, the stored values end up matching the last reply, and
            // listeners are notified once per service.
            parseSetOverrideAnswer(response);
        }
    }

    private Collection<SunriseControllerExecutionService> sunriseExecutionServices()
    {
        // Services of any other type are dropped, because requests are built from Sunrise-specific
        // data.
        return _executionService.getAllExecutionServices().stream()
                .filter(t -> (t instanceof SunriseControllerExecutionService))
                .map(s -> ((SunriseControllerExecutionService) s)).collect(Collectors.toList());
    }

    @Override
    public void addOverrideListener(IApplicationOverrideListener listener)
    {
        _applicationOverrideProvider.getListenerProvider().addListener(listener);
    }

    @Override
    public void removeOverrideListener(IApplicationOverrideListener listener)
    {
        _applicationOverrideProvider.getListenerProvider().removeListener(listener);
    }

    private void parseSetOverrideAnswer(Message answer)
    {
        checkSetParameterAnswer(answer);

        double manualOverride = answer.getParamDouble("ManualOverride");
        double appOverride = answer.getParamDouble("ApplicationOverride");
        double effectiveOverride = answer.getParamDouble("EffectiveOverride");

        setManualOverrideInternal(manualOverride);
        setApplicationOverrideInternal(appOverride);
        setEffectiveOverrideInternal(effectiveOverride);

        // The arguments are passed in the listener's own order: effective, manual, then
        // application override.
        Consumer<IApplicationOverrideListener> overrideEventCaller = listener -> listener.onOverrideChanged(
                effectiveOverride,
                manualOverride, appOverride);
        _applicationOverrideProvider.callListenersHybrid(overrideEventCaller);
    }

    private static void checkSetParameterAnswer(Message answer)
    {
        // An ERROR-typed reply is rejected at once. Any other reply must carry an "Accepted"
        // parameter that is a SerializableInteger equal to 1. A missing parameter, another type or
        // another value also throws.
        if (answer.getType() == MessageType.ERROR.getId())
        {
            throw new IllegalStateException(new StringBuilder("Setting override failed. Received answer ")
                    .append(answer).toString());
        }

        ISerializableType param = answer.getParam("Accepted");
        if (param instanceof SerializableInteger && ((SerializableInteger) param).getValue() == 1)
        {
            return;
        }
        throw new IllegalStateException(new StringBuilder("Setting override failed. Received answer ")
                .append(answer).toString());
    }

    private void setManualOverrideInternal(double override)
    {
        synchronized (_manualOverrideLock)
        {
            _manualOverride = override;
        }
        LOG.debug("received _manualOverride {}", override);
    }

    private void setApplicationOverrideInternal(double override)
    {
        synchronized (_applicationOverrideLock)
        {
            _applicationOverride = override;
        }
        LOG.debug("received _applicationOverride {}", override);
    }

    private void setEffectiveOverrideInternal(double override)
    {
        synchronized (_effectiveOverrideLock)
        {
            _effectiveOverride = override;
        }
        LOG.debug("received _effectiveOverride {}", override);
    }

    private static void checkOverrideParam(double override)
    {
        // The negated form also rejects NaN, because every comparison with NaN is false. For
        // example, NaN or 1.5 throws, while 0 and 1 pass.
        if (!(override >= 0 && override <= 1))
        {
            throw new IllegalArgumentException(ILLEGAL_OVERRIDE_MESSAGE);
        }
    }

    private static long getModuleSprId(SunriseControllerExecutionService sevice)
    {
        // This id identifies the service's application-state SPR runtime, and every request built
        // for that service targets it.
        return sevice.getApplicationStateSPRRuntime().getId();
    }
}
