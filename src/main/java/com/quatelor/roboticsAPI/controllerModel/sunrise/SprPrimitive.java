/*
 * Drives a Primitive from exactly one SPR. The constructor registers the primitive as that SPR's
 * state and compound-event listener. Each non-transition state change is then mapped through
 * stateFromSpr and applied with setState. cancel forwards to the SPR runtime.
 * unregisterAllSprListener removes the registration again, after which that SPR no longer updates
 * the state.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.util.Pair;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.roboticsAPI.executionModel.ExecutionState;

import java.util.Collection;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link Primitive}, that encapsulates exactly one {@link SPR}.
 * 
 */
public class SprPrimitive extends Primitive {
    private static final Logger LOG = LoggerFactory.getLogger(SprPrimitive.class);

    private final SPR _spr;
    private final boolean _canResumeAfterPause;

    public SprPrimitive(final SunriseExecutionContainer container, SPR spr) {
        this(container, spr, true);
    }

    public SprPrimitive(final SunriseExecutionContainer container, SPR spr, boolean canResumeAfterPause) {
        super(container);
        super.registerAsSprListener(spr);
        _spr = spr;
        _canResumeAfterPause = canResumeAfterPause;
    }

    public SPR getSPR() {
        return _spr;
    }

    @Override
    public Collection<SPR> getAllSprs() {
        return Collections.singleton(_spr);
    }

    @Override
    public String toString() {
        return new StringBuilder("SprPrimitive(SPR ").append(_spr.getRuntime().getSPRIdString()).append(")").toString();
    }

    @Override
    protected synchronized void handleSprStateChanged(final SPR eventSpr, final SPRState newState) {
        // For example, a finished SPR that was cancelled with no stop condition and no stack stop
        // maps to Cancelled with the user-cancel message. setState notifies listeners and the
        // container only when that state differs from the current one.
        Pair<ExecutionState, String> result = stateFromSpr(eventSpr, newState);
        setState(result.getA(), result.getB());
    }

    public boolean canResumeAfterPause() {
        return _canResumeAfterPause;
    }

    @Override
    public void cancel() {
        LOG.trace("Cancelling SprPrimitive '{}'.", this);
        _spr.getRuntime().cancel();
    }

    @Override
    protected void unregisterAllSprListener() {
        super.unregisterAsSprListener(_spr);
    }

}
