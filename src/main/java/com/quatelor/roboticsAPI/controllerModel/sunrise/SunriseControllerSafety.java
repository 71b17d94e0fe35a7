/*
 * Tracks a Sunrise controller's safety state, made up of operation mode, operator safety and the
 * internal and external emergency stops, and sends safety commands as SSRs. requestSafetyState
 * builds a complete state from a single safety response message. createNewSafetyState derives the
 * next state from the previous one by replacing the one field named by a change event. The
 * remaining methods read safety I/O in the SAMSunriseGroup group through the synchronous SSR
 * executor, or run setESMState and resumeSafety commands through SSRUtilities.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRUtilities;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseIoType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.deviceModel.OperationMode;
import com.quatelor.roboticsAPI.ioModel.IODirection;
import com.quatelor.roboticsAPI.safetyModel.ControllerSafetyState;
import com.quatelor.roboticsAPI.safetyModel.EmergencyStop;
import com.quatelor.roboticsAPI.safetyModel.IControllerSafety;
import com.quatelor.roboticsAPI.safetyModel.OperatorSafety;

import java.util.EnumSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Safety model specific for Sunrise controllers
 */
public class SunriseControllerSafety extends SunriseSafetyStateProvider<ControllerSafetyState> implements
        IControllerSafety {
    private static final Logger LOG = LoggerFactory.getLogger(SunriseControllerSafety.class);

    private static final String VO_SMARTPAD_UNPLUGGED = "VO_SMARTPAD_UNPLUGGED";
    private static final String VO_OPMODES_PERMITTED = "VO_OPMODES_PERMITTED";
    private static final String SAM_SUNRISE_GROUP = "SAMSunriseGroup";
    /**
     * Compared with the first byte of the VO_OPMODES_PERMITTED bit array; only these two exact
     * values are accepted.
     */
    private static final int VO_OPMODES_PERMITTED_WITHOUT_KRF = 7;
    private static final int VO_OPMODES_PERMITTED_WITH_KRF = 23;
    private final ISSRExecutor _ssrExecutor;

    public SunriseControllerSafety(ISunriseConnection connection, ISSRExecutor ssrExecutor) {
        super(connection, ssrExecutor);
        _ssrExecutor = ssrExecutor;
        // The executor field is assigned before initSafetyState runs, so it is already set for any
        // method of this class that the call reaches.
        initSafetyState();
    }

    @Override
    protected ControllerSafetyState requestSafetyState() {
        LOG.debug("Sending request for getting safety state of controller");
        return getControllerSafetySignals();
    }

    @Override
    protected ControllerSafetyState createNewSafetyState(String eventName, int value,
            ControllerSafetyState oldSafetyState) {
        ControllerSafetyState newSafetyState;
        // Event names match case-insensitively, so "operationmodechanged" also matches; an unknown
        // event returns the old state object unchanged.
        if ("OperationModeChanged".equalsIgnoreCase(eventName)) {
            OperationMode operationMode = OperationMode.fromInt(value);
            newSafetyState = ControllerSafetyState.withOperationMode(oldSafetyState, operationMode);
        }
        else if ("OperatorSafetyChanged".equalsIgnoreCase(eventName)) {
            OperatorSafety operatorSafety = OperatorSafety.fromInt(value);
            newSafetyState = ControllerSafetyState.withOperatorSafety(oldSafetyState, operatorSafety);
        }
        else if ("EmStopPanelChanged".equalsIgnoreCase(eventName)) {
            EmergencyStop emergencyStopInt = EmergencyStop.fromInt(value);
            newSafetyState = ControllerSafetyState.withEmergencyStopInternal(oldSafetyState, emergencyStopInt);
        }
        else if ("EmStopExternalChanged".equalsIgnoreCase(eventName)) {
            EmergencyStop emergencyStopEx = EmergencyStop.fromInt(value);
            newSafetyState = ControllerSafetyState.withEmergencyStopExternal(oldSafetyState, emergencyStopEx);
        }
        else {
            newSafetyState = oldSafetyState;
        }
        return newSafetyState;
    }

    @Override
    public void setEsmState(String name) {
        // Validation happens before any SSR is built, so a bad name sends nothing to the
        // controller.
        int stateInt = getESMStateNumber(name);
        SSRUtilities.execSafetyCommandSSR(SSRFactory.createSetESMStateSSR(stateInt), getSsrExecutor());
    }

    /**
     * Accepts decimal text from 1 to 10. "5" gives 5, while "0", "11", "abc" and null all throw
     * IllegalArgumentException.
     */
    private static int getESMStateNumber(String name) {
        if (name == null)
            throw new IllegalArgumentException("Argument 'name' must not be null.");
        int stateInt = -1;
        String exceptionMessage = "Argument 'name' must contain a number between '1' and '10'.";
        try {
            stateInt = Integer.parseInt(name);
        }
        catch (NumberFormatException e) {
            throw new IllegalArgumentException(exceptionMessage);
        }
        if (stateInt < 1 || stateInt > 10)
            throw new IllegalArgumentException(exceptionMessage);
        return stateInt;
    }

    private ControllerSafetyState getControllerSafetySignals() {
        // Parameters 1 to 4 of the response hold mode, operator safety, internal stop and external
        // stop, in that order. Note that the ControllerSafetyState constructor takes the two
        // emergency stops before operator safety.
        Message responseSafety = getSunriseSafetyState("");
        OperationMode operationMode = OperationMode.fromInt(responseSafety.getParamInt(1));
        OperatorSafety operatorSafety = OperatorSafety.fromInt(responseSafety.getParamInt(2));
        EmergencyStop emergencyStopInternal = EmergencyStop.fromInt(responseSafety.getParamInt(3));
        EmergencyStop emergencyStopExternal = EmergencyStop.fromInt(responseSafety.getParamInt(4));
        return new ControllerSafetyState(operationMode, emergencyStopInternal, emergencyStopExternal,
                operatorSafety);
    }

    @Override
    public Set<OperationMode> getAvailableOperationModes() {
        SSR ssr = SSRFactory.createGenericReadIOSSR(SAM_SUNRISE_GROUP, VO_OPMODES_PERMITTED, SunriseIoType.BITARRAY,
                IODirection.INPUT);
        Message response = _ssrExecutor.sendSynchronousSSR(ssr);
        byte[] blob = response.getParamBlob(0);
        // AUT, T1 and T2 are always present. A first byte of 23 adds KRF, a byte of 7 keeps the
        // three modes, and any other value throws instead of guessing.
        Set<OperationMode> result = EnumSet.of(OperationMode.AUT, OperationMode.T1, OperationMode.T2);
        if (blob[0] == VO_OPMODES_PERMITTED_WITH_KRF)
            result.add(OperationMode.KRF);
        else if (blob[0] != VO_OPMODES_PERMITTED_WITHOUT_KRF)
            throw new IllegalStateException(new StringBuilder("Unexpected value ").append(blob[0]).append(
                    " in I/O ").append(VO_OPMODES_PERMITTED).toString());
        return result;
    }

    @Override
    public boolean isSmartPadConnected() {
        SSR ssr = SSRFactory.createGenericReadIOSSR(SAM_SUNRISE_GROUP, VO_SMARTPAD_UNPLUGGED, SunriseIoType.BINARYDIGIT, IODirection.INPUT);
        Message response = _ssrExecutor.sendSynchronousSSR(ssr);
        byte[] blob = response.getParamBlob(0);
        // The signal reports that the pad is unplugged, so a zero byte means connected and any
        // nonzero byte means not connected.
        if (blob[0] == 0) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void resumeSafety() {
        SSRUtilities.execSafetyCommandSSR(SSRFactory.createResumeSafetySSR(), getSsrExecutor());

    }
}
