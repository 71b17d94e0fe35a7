package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDouble;

/**
 * Creates override specific {@link SSR} for application controller state. <br>
 *
 */
public final class OverrideSsrFactory {

    // ====> some static constants
    private static final String SET_PARAMETER_REQUEST = "SetParameter";

    /**
     * These parameter names are public so callers can refer to them. The clip parameter names stay
     * private to this factory.
     */
    public static final String PARAMETER_MANUAL_OVERRIDE = "ManualOverride";
    public static final String PARAMETER_APPLICATION_OVERRIDE = "ApplicationOverride";
    public static final String PARAMETER_EFFECTIVE_OVERRIDE = "EffectiveOverride";
    private static final String PARAMETER_MANUAL_OVERRIDE_CLIP = "ManualOverrideClip";
    private static final String PARAMETER_APPLICATION_OVERRIDE_CLIP = "ApplicationOverrideClip";

    /**
     * These sub-request names cover the motion pause and resume steps. Their requests carry no
     * parameters.
     */
    private static final String MOTION_PAUSING_REQUEST = "MotionPausing";

    private static final String MOTION_PAUSED_REQUEST = "MotionPaused";

    private static final String MOTION_RESUMING_REQUEST = "MotionResuming";

    private static final String MOTION_RESUME_REQUEST = "MotionResume";

    //==========================================================================
    //
    // CONSTRUCTORS
    //
    //==========================================================================

    private OverrideSsrFactory() {
        // restrict access
    }

    //==========================================================================
    //
    // PUBLIC STATIC METHODS
    //
    //==========================================================================

    //
    // MANUAL OVERRIDE
    //

    /**
     * Creates a request that sets the manual override.
     *
     * @param compoundCommandId
     *            the id of the SPR.
     * @param value
     *            the value of set parameter.
     *
     * @return a {@link SSR}.
     *
     * @see #PARAMETER_MANUAL_OVERRIDE
     */
    public static SSR createSetManualOverrideRequest(
            final long compoundCommandId,
            final double value) {
        // The resulting request holds two parameters in this order: the parameter name, then the
        // value as a SerializableDouble. No range check is made on value here.
        return createRequest(compoundCommandId, SET_PARAMETER_REQUEST, PARAMETER_MANUAL_OVERRIDE,
                value);
    }

    //==========================================================================
    //
    // PUBLIC STATIC METHODS
    //
    //==========================================================================
    //
    // APPLICATION OVERRIDE
    //

    /**
     * Creates a request that sets the application override.
     *
     * @param compoundCommandId
     *            the id of the SPR.
     * @param value
     *            the value of set parameter.
     *
     * @return a {@link SSR}.
     *
     * @see #PARAMETER_APPLICATION_OVERRIDE
     */
    public static SSR createSetApplicationOverrideRequest(
            final long compoundCommandId,
            final double value) {
        // This is built the same way as the manual override request, only with the application
        // override parameter name.
        return createRequest(compoundCommandId, SET_PARAMETER_REQUEST, PARAMETER_APPLICATION_OVERRIDE,
                value);
    }

    //==========================================================================
    //
    // PUBLIC STATIC METHODS
    //
    //==========================================================================
    //
    // MANUAL OVERRIDE CLIP
    //

    /**
     * Creates a request that sets the manual override clip.
     *
     * @param compoundCommandId
     *            the id of the SPR.
     * @param value
     *            the value of set parameter.
     *
     * @return a {@link SSR}.
     *
     * @see #PARAMETER_MANUAL_OVERRIDE_CLIP
     */
    public static SSR createSetManualOverrideClipRequest(
            final long compoundCommandId,
            final double value) {
        // The clip value goes out as a double after the clip parameter name. The value is not
        // bounded here.
        return createRequest(compoundCommandId, SET_PARAMETER_REQUEST, PARAMETER_MANUAL_OVERRIDE_CLIP,
                value);
    }

    //==========================================================================
    //
    // PUBLIC STATIC METHODS
    //
    //==========================================================================
    //
    // APPLICATION OVERRIDE CLIP
    //

    /**
     * Creates a request that sets the application override clip.
     *
     * @param compoundCommandId
     *            the id of the SPR.
     * @param value
     *            the value of set parameter.
     *
     * @return a {@link SSR}.
     *
     * @see #PARAMETER_APPLICATION_OVERRIDE_CLIP
     */
    public static SSR createSetApplicationOverrideClipRequest(
            final long compoundCommandId,
            final double value) {
        // The application clip request follows the same layout: parameter name first, then the
        // double value.
        return createRequest(compoundCommandId, SET_PARAMETER_REQUEST, PARAMETER_APPLICATION_OVERRIDE_CLIP,
                value);
    }

    //==========================================================================
    //
    // PUBLIC STATIC METHODS
    //
    //==========================================================================
    //
    // PAUSING REQUEST
    //

    /**
     * Creates a motion pausing request.
     *
     * @param compoundCommandID
     *            the id of the SPR.
     *
     * @return a {@link SSR}.
     *
     * @see #MOTION_PAUSING_REQUEST
     */
    public static SSR createPausingRequest(final long compoundCommandID) {
        // Pause and resume requests carry only the sub-request name and no parameters.
        return createRequest(compoundCommandID, MOTION_PAUSING_REQUEST);
    }

    //==========================================================================
    //
    // PUBLIC STATIC METHODS
    //
    //==========================================================================
    //
    // PAUSED REQUEST
    //

    /**
     * Creates a motion paused request.
     *
     * @param compoundCommandID
     *            the id of the SPR.
     *
     * @return a {@link SSR}.
     *
     * @see #MOTION_PAUSED_REQUEST
     */
    public static SSR createPausedRequest(final long compoundCommandID) {
        return createRequest(compoundCommandID, MOTION_PAUSED_REQUEST);
    }

    //==========================================================================
    //
    // PUBLIC STATIC METHODS
    //
    //==========================================================================
    //
    // RESUMING REQUEST
    //

    /**
     * Creates a motion resuming request.
     *
     * @param compoundCommandID
     *            the id of the SPR.
     *
     * @return a {@link SSR}.
     *
     * @see #MOTION_RESUMING_REQUEST
     */
    public static SSR createResumingRequest(final long compoundCommandID) {
        return createRequest(compoundCommandID, MOTION_RESUMING_REQUEST);
    }

    //==========================================================================
    //
    // PUBLIC STATIC METHODS
    //
    //==========================================================================
    //
    // RESUME REQUEST
    //

    /**
     * Creates a motion resume request.
     *
     * @param compoundCommandID
     *            the id of the SPR.
     *
     * @return a {@link SSR}.
     *
     * @see #MOTION_RESUME_REQUEST
     */
    public static SSR createResumeRequest(final long compoundCommandID) {
        return createRequest(compoundCommandID, MOTION_RESUME_REQUEST);
    }

    //==========================================================================
    //
    // PRIVATE STATIC METHODS
    //
    //==========================================================================

    /**
     * Creates a compound ssr request for compound state {@code ApplicationState}.
     *
     * @param cmpdCmdID
     *            the id of the SPR.
     * @param requestName
     *            the sub request name.
     *
     * @return a {@link SSR}.
     */
    private static SSR createRequest(final long cmpdCmdID, final String requestName) {
        // Every request from this factory targets the compound state "ApplicationState". cmpdCmdID
        // selects the SPR it is meant for.
        return SSRFactory.createCompoundRequest(cmpdCmdID, "ApplicationState",
                requestName);
    }

    //==========================================================================
    //
    // PRIVATE STATIC METHODS
    //
    //==========================================================================

    /**
     * Creates a compound ssr request for compound state {@code ApplicationState} with a parameter name.
     *
     * @param cmpdCmdID
     *            the id of the SPR.
     * @param requestName
     *            the sub request name.
     * @param paramName
     *            the parameter for the request.
     *
     * @return a {@link SSR}.
     */
    private static SSR createRequest(final long cmpdCmdID, final String requestName, final String paramName) {
        // This builds on the two-argument overload, so the parameter name is always the first
        // added parameter.
        final SSR ssr = createRequest(cmpdCmdID, requestName);
        ssr.addParam(paramName);
        return ssr;
    }

    //==========================================================================
    //
    // PRIVATE STATIC METHODS
    //
    //==========================================================================

    /**
     * Creates a compound ssr request for compound state {@code ApplicationState} with a parameter name and a
     * double value.
     *
     * @param cmpdCmdID
     *            the id of the SPR.
     * @param requestName
     *            the sub request name.
     * @param paramName
     *            the parameter for the request.
     * @param paramValue
     *            the parameter value.
     *
     * @return a {@link SSR}.
     */
    private static SSR createRequest(final long cmpdCmdID, final String requestName, final String paramName,
            final double paramValue) {
        // The name is added before the value, so the receiver sees the name and then the number.
        // Swapping these calls changes the message layout.
        final SSR ssr = createRequest(cmpdCmdID, requestName, paramName);
        ssr.addParam(new SerializableDouble(paramValue));
        return ssr;
    }
}
