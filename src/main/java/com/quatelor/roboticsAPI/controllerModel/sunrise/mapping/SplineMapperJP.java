/*
 * Maps joint-space motions (SplineJP, PTP, PTPHome, CartesianPTP) into a motion SPR. A lone
 * PTP-type motion is wrapped into a new SplineJP that carries its parameters. A SplineJP passed in
 * directly has every segment validated instead. The spline, command parameters and control mode
 * then go to SplineMotionSPRBuilder. Segment validation is split into one method per rule, chained
 * in a fixed order by checkSplineMotion.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.SpatialObject;
import com.quatelor.roboticsAPI.motionModel.CartesianPTP;
import com.quatelor.roboticsAPI.motionModel.PTP;
import com.quatelor.roboticsAPI.motionModel.PTPHome;
import com.quatelor.roboticsAPI.motionModel.SplineJP;
import com.quatelor.roboticsAPI.motionModel.SplineMotion;
import com.quatelor.roboticsAPI.motionModel.SplineMotionJP;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;
import com.quatelor.roboticsAPI.params.IParameterSet;
import com.quatelor.roboticsAPI.params.ParameterSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Maps {@link SplineMotionJP} and {@link SplineJP} into configured SPRs.
 * <p>
 * For more information have a look at the parent classes {@link SplineMotionMapper} and {@link SunriseMapper}.
 */
public final class SplineMapperJP extends SplineMotionMapper {
    /**
     * Accepted motion classes, kept unmodifiable so getMappingTypes callers cannot change them.
     */
    private static final Collection<Class<?>> MAPPING_TYPES = Collections.unmodifiableCollection(Arrays.asList(SplineJP.class, PTPHome.class, PTP.class, CartesianPTP.class));

    @Override
    public Collection<Class<?>> getMappingTypes() {
        return MAPPING_TYPES;
    }

    @Override
    protected SplineMotion<?> createAndCheckSpline(SunriseMappingToken info) {
        // The cast requires a SplineMotionJP; any other object fails with ClassCastException.
        SplineMotionJP<?> objToMap = (SplineMotionJP<?>) info.getObjectToMap();
        SplineJP spline = null;
        // For example, a single PTP becomes a one-segment SplineJP, so the builder always receives
        // a SplineJP from this mapper.
        if (!(objToMap instanceof SplineJP)) {
            // convert
            spline = new SplineJP(objToMap);
            // Copies the motion's parameters onto the wrapper so they still apply.
            spline.addParams(objToMap.getParams());
        } else {
            spline = (SplineJP) objToMap;
            // Only a caller-supplied SplineJP is checked; a freshly built wrapper is not.
            checkParametersOfSegments(spline);
        }
        return spline;
    }

    @Override
    protected SPR createMotionSpr(SunriseMappingToken info, SplineMotion<?> spline, SpatialObject currentDevice,
            ParameterSet commandParams, IMotionControlMode mode) {
        // The EKO flag comes from hasEKO applied to the spline and the device's IParameterSet
        // capability.
        return SplineMotionSPRBuilder.builder().withName(SPLINE_MOTION_SPR_NAME).withRobot((Robot) currentDevice)
                .withInfo(info).withMapper(this).withCommandParams(commandParams).withMode(mode).withMotion(spline)
                .withEKO(hasEKO(spline, currentDevice.getCapability(IParameterSet.class))).build();
    }

    private void checkParametersOfSegments(SplineJP spline) {
        List<SplineMotion<?>> motions = spline.getMotions();
        // A null segment list is treated like an empty one and passes without checks.
        if (motions != null) {
            for (SplineMotion<?> m : motions) {
                checkSplineMotion(m);
            }
        }
    }

    /**
     * Rule order decides which error is reported when a segment breaks several rules. A nested
     * SplineJP is caught first with IllegalStateException. Mode, blending, stop conditions and
     * trigger follow with IllegalArgumentException.
     */
    private void checkSplineMotion(SplineMotion<?> m) {
        checkSplineJP(m);
        checkMode(m);
        checkBlending(m);
        checkStopConditions(m);
        checkTrigger(m);
    }

    private void checkTrigger(SplineMotion<?> m) {
        if (m.hasTrigger()) {
            throw new IllegalArgumentException("Trigger for Spline-Segments are not allowed!");
        }
    }

    private void checkStopConditions(SplineMotion<?> m) {
        if (m.hasConditions()) {
            throw new IllegalArgumentException("StopConditions for Spline-Segments are not allowed!");
        }
    }

    private void checkBlending(SplineMotion<?> m) {
        // Any one of relative, Cartesian or orientation blending on a segment is enough to reject
        // it.
        if (m.hasBlendingRel() || m.hasBlendingCart() || m.hasBlendingOri()) {
            throw new IllegalArgumentException("Blending for SplineJP-Segments is not allowed!");
        }
    }

    private void checkMode(SplineMotion<?> m) {
        if (m.getMode() != null) {
            throw new IllegalArgumentException("ControlMode for SplineJP-Segments is not allowed!");
        }
    }

    private void checkSplineJP(SplineMotion<?> m) {
        // Nesting is rejected before the other checks, so a nested SplineJP that also has a
        // trigger still reports nesting.
        if (m instanceof SplineJP) {
            throw new IllegalStateException("A Spline is not allowed to be a segment of another Spline. Only PTP is allowed!");
        }
    }
}
