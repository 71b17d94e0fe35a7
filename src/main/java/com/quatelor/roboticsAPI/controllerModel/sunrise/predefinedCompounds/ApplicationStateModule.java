/*
 * Builds the ApplicationState compound configuration with override, stop-request and state out
 * ports, a safety stop in port, and a NoPausing parameter derived from whether pausing is allowed.
 * Its static helpers inspect messages: one recognizes a pausing event for a given instance, and
 * the check methods validate answers to pausing, paused, resuming and resume requests by the
 * answer name in parameter 0 and the StateChangeResult code. The resume check additionally
 * requires that a reported CurrentApplicationState, if present, matches the Running label.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Module used to configure the ApplicationState compound.
 */
public class ApplicationStateModule extends Module {

    private static final Logger LOG = LoggerFactory.getLogger(ApplicationStateModule.class);
    
    public static final String APPLICATION_STATE_COMPOUND_INSTANCE_NAME = "ApplicationState";

    public static final String PARAMETER_EXTRA_STOP_REQ_PORTS = "ExtraStopReqPorts";

    public static final String ADDITIONAL_STOP_REQUEST_INPORT_NAME = "additionalStopRequest";

    private static final String PARAMETER_NOPAUSING = "NoPausing";

    private static final String MOTION_PAUSING_ANSWER = "MotionPausingReceived";

    private static final String MOTION_PAUSED_ANSWER = "MotionPausedReceived";

    private static final String MOTION_RESUMING_ANSWER = "MotionResumingReceived";

    private static final String MOTION_RESUME_ANSWER = "MotionResumeReceived";

    private static final String MOTION_PAUSING_EVENT = "APPLICATION_STATE_CHANGED_TO_PAUSING";

    private static final String STATE_CHANGE_RESULT = "StateChangeResult";

    private final OutPort _effectiveOverrideOut;

    private final OutPort _stopMotionRequestOut;

    private final OutPort _applicationStateOut;

    private final InPort _safetyStopStateIn;

    private final boolean _isPausable;

    public ApplicationStateModule(boolean pausable) {
        super(APPLICATION_STATE_COMPOUND_INSTANCE_NAME);

        _effectiveOverrideOut = addOutPort("EffectiveOverrideOut");
        // Initial values are override 1.0, no stop request and application state 0, which is the
        // UNKNOWN code.
        _effectiveOverrideOut.setValue(1.0);

        _stopMotionRequestOut = addOutPort("StopMotionRequest");
        _stopMotionRequestOut.setValue(0);

        _applicationStateOut = addOutPort("ApplicationState");
        _applicationStateOut.setValue(0);

        _safetyStopStateIn = addInPort("SafetyStopState");

        _isPausable = pausable;

        // The parameter inverts the flag: pausable true gives NoPausing 0, false gives 1.
        addParameter(PARAMETER_NOPAUSING, pausable ? 0 : 1);
    }

    /**
     * Adds an in port for an additional stop request.
     * 
     * @param index
     *            The index of the additional stop channel.
     * @return The configured inPort.
     */
    public InPort addAdditionalStopRequestIn(int index) {
        // The port name is the prefix plus the index, e.g. index 2 gives additionalStopRequest2;
        // getAdditionalStopRequestIn looks up the same name, so it finds a port only after this
        // has been called with that index.
        return addInPort(ADDITIONAL_STOP_REQUEST_INPORT_NAME + index);
    }

    /**
     * @return An additional stop request in port.
     * @see ApplicationStateModule#addAdditionalStopRequestIn(int)
     */
    public InPort getAdditionalStopRequestIn(int index) {
        return getInPort(ADDITIONAL_STOP_REQUEST_INPORT_NAME + index);
    }

    public boolean isPausable() {
        return _isPausable;
    }

    public OutPort getEffectiveOverrideOut() {
        return _effectiveOverrideOut;
    }

    public OutPort getStopMotionRequestOut() {
        return _stopMotionRequestOut;
    }

    public OutPort getApplicationStateOut() {
        return _applicationStateOut;
    }

    public InPort getSafetyStopStateIn() {
        return _safetyStopStateIn;
    }

    public static boolean isMotionPausingEvent(Message message, String instance) {
        // Both the instance name at parameter 0 and the event name at parameter 1 are needed, so a
        // message with fewer than two parameters is never a pausing event.
        if (message.getParamCount() <= 1) {
            return false;
        }

        String instanceName = message.getParamString(0);
        if (!instance.equals(instanceName)) {
            return false;
        }

        String pathState = message.getParamString(1);
        return (MOTION_PAUSING_EVENT.equals(pathState));
    }

    public static boolean checkPausingAnswer(Message answer) {
        return checkAnswerInternal(answer, MOTION_PAUSING_ANSWER);
    }

    public static boolean checkPausedAnswer(Message answer) {
        return checkAnswerInternal(answer, MOTION_PAUSED_ANSWER);
    }

    public static boolean checkResumingAnswer(Message answer) {
        return checkAnswerInternal(answer, MOTION_RESUMING_ANSWER);
    }

    public static boolean checkResumeAnswer(Message answer) {
        // Only the resume answer also checks the reported state; pausing, paused and resuming
        // answers are judged by name and result code alone.
        if (checkAnswerInternal(answer, MOTION_RESUME_ANSWER)
                && expectedApplicationStateWasReturned(answer, ApplicationState.RUNNING.toString())) {
            return true;
        }
        return false;
    }

    private static boolean expectedApplicationStateWasReturned(Message answer, String expectedState) {
        ISerializableType stateResult = null;

        // The reported state is compared by its string form against the enum label, so only an
        // explicit mismatch makes the resume check fail.
        stateResult = answer.getParam("CurrentApplicationState");
        if (stateResult == null) {
            // an answer without state information is accepted
            return true;
        }
        if (expectedState.equals(stateResult.toString())) {
            LOG.trace("new state {} confirmed by realtime", stateResult);
            return true;
        } else {
            LOG.trace("new state {} from realtime does not match requested pause state {}", stateResult, expectedState);
            return false;
        }
    }

    private static boolean checkAnswerInternal(final Message answer, String answerName) {
        // An answer with no parameters, or with a different name in parameter 0, returns false
        // with a warning instead of throwing.
        if (answer.getParamCount() == 0) {
            LOG.warn("Answer to request didn't contain parameters, expected: {}", answerName);

            return false;
        }

        String receivedAnswerName = answer.getParamString(0);
        if (!receivedAnswerName.equals(answerName)) {
            LOG.warn("Unexpected answer to request: {} (expected: {})", receivedAnswerName, answerName);

            return false;
        }

        // Result code 0 returns true, code 1 throws IllegalStateException, and any other code,
        // e.g. 2, is logged at info level and yields false.
        int stateChangeResult = answer.getParamInt(STATE_CHANGE_RESULT);
        switch (stateChangeResult) {
        case 0:
            LOG.debug("Request for state change accepted ({})", answerName);
            return true;
        // a non-existing transition is treated as an error
        case 1:
            throw new IllegalStateException("TRANSITION_DOES_NOT_EXIST_ERROR");
        default:
            LOG.info("{}: state change not possible, reason: {}", answerName, Integer.valueOf(stateChangeResult));
        }

        return false;
    }
}
