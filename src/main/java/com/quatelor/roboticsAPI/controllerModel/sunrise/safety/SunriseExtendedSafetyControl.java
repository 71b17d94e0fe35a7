package com.quatelor.roboticsAPI.controllerModel.sunrise.safety;

import com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRExecutor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.sunrise.safety.IExtendedSafetyControl;
import com.quatelor.sunrise.safety.SafetyControlException;

/**
 * Activates, deactivates and identifies the safety configuration of a controller through its
 * safety commands. The first value of an answer is 1 on success, else the safety error code.
 */
public class SunriseExtendedSafetyControl implements IExtendedSafetyControl {

    /**
     * The first answer value equals this on success. Any other value becomes the error code of the
     * SafetyControlException.
     */
    private static final int SUCCESSFUL = 1;
    /**
     * These command codes go into the safety command SSR. execute also puts them into the error
     * message.
     */
    private static final int ACTIVATE_CONFIGURATION = 5;
    private static final int DEACTIVATE_CONFIGURATION = 6;
    private static final int GET_CONFIGURATION_ID = 7;

    private final ISSRExecutor _ssrExecutor;

    public SunriseExtendedSafetyControl(final ISSRExecutor ssrExecutor) {
        _ssrExecutor = ssrExecutor;
    }

    @Override
    public void activateConfiguration() throws SafetyControlException {
        execute(ACTIVATE_CONFIGURATION);
    }

    @Override
    public void deactivate() throws SafetyControlException {
        execute(DEACTIVATE_CONFIGURATION);
    }

    /**
     * The id is the second value of the answer.
     */
    @Override
    public int getSafetyConfigurationId() throws SafetyControlException {
        // This is read only after execute has accepted value 0 as success.
        return execute(GET_CONFIGURATION_ID).getParamInt(1);
    }

    private Message execute(final int command) throws SafetyControlException {
        // This call is synchronous, so it blocks until the controller answers.
        final Message answer = _ssrExecutor.sendSynchronousSSR(SSRFactory.createSafetyCommandSSR(command));
        final int result = answer.getParamInt(0);
        // Any result other than 1, including 0, throws. Callers therefore only ever receive a
        // successful answer.
        if (result != SUCCESSFUL) {
            throw new SafetyControlException("Safety command " + command + " failed", result);
        }
        return answer;
    }
}
