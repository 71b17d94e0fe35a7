/*
 * Turns a joint-space or Cartesian PTP-style request into a motion SPR, here for the Cartesian
 * path types: a Spline or a single LIN, CIRC, SPL or relative variant. A single motion is wrapped
 * into a new Spline that carries its parameters. A Spline passed in directly has each of its
 * segments validated instead. The resulting spline, together with the command parameters and
 * control mode, is handed to SplineMotionSPRBuilder to build the SPR.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.SpatialObject;
import com.quatelor.roboticsAPI.motionModel.CIRC;
import com.quatelor.roboticsAPI.motionModel.LIN;
import com.quatelor.roboticsAPI.motionModel.RelativeCIRC;
import com.quatelor.roboticsAPI.motionModel.RelativeLIN;
import com.quatelor.roboticsAPI.motionModel.RelativeSPL;
import com.quatelor.roboticsAPI.motionModel.SPL;
import com.quatelor.roboticsAPI.motionModel.Spline;
import com.quatelor.roboticsAPI.motionModel.SplineMotion;
import com.quatelor.roboticsAPI.motionModel.SplineMotionCP;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;
import com.quatelor.roboticsAPI.params.IParameterSet;
import com.quatelor.roboticsAPI.params.ParameterSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Maps {@link SplineMotionCP} and {@link Spline} into configured SPRs.
 * <p>
 * For more information have a look at the parent classes {@link SplineMotionMapper} and {@link SunriseMapper}.
 */
public final class SplineMapperCP extends SplineMotionMapper {
    /**
     * Fixed set of motion classes this mapper accepts; wrapped as unmodifiable so callers of
     * getMappingTypes cannot change it.
     */
    private static final Collection<Class<?>> MAPPING_TYPES = Collections.unmodifiableCollection(Arrays.asList(Spline.class, LIN.class, CIRC.class, SPL.class, RelativeCIRC.class, RelativeLIN.class, RelativeSPL.class));

    @Override
    public Collection<Class<?>> getMappingTypes() {
        return MAPPING_TYPES;
    }

    @Override
    protected SplineMotion<?> createAndCheckSpline(SunriseMappingToken info) {
        // The cast requires the object to be a SplineMotionCP; anything else fails here with
        // ClassCastException.
        SplineMotionCP<?> objToMap = (SplineMotionCP<?>) info.getObjectToMap();
        Spline spline = null;
        // A lone segment such as a LIN becomes a one-segment Spline, so the SPR builder only ever
        // sees Spline instances from this mapper.
        if (!(objToMap instanceof Spline)) {
            // convert
            spline = new Spline(objToMap);
            // Parameters are copied so that settings made on the single motion are not lost on the
            // wrapper.
            spline.addParams(objToMap.getParams());
        } else {
            spline = (Spline) objToMap;
            // Only a Spline passed in by the caller is checked; a wrapper built just above holds
            // one segment and skips these checks.
            checkParametersOfSegments(spline);
        }
        return spline;
    }

    @Override
    protected SPR createMotionSpr(SunriseMappingToken info, SplineMotion<?> spline, SpatialObject currentDevice,
            ParameterSet commandParams, IMotionControlMode mode) {
        // The EKO flag is derived from the spline and the device's IParameterSet capability before
        // the SPR is built.
        return SplineMotionSPRBuilder.builder().withName(SPLINE_MOTION_SPR_NAME).withRobot((Robot) currentDevice)
                .withInfo(info).withMapper(this).withCommandParams(commandParams).withMode(mode).withMotion(spline)
                .withEKO(hasEKO(spline, currentDevice.getCapability(IParameterSet.class))).build();
    }

    /**
     * Fails on the first bad segment, and the checks run in a fixed order. For example, a segment
     * with both a control mode and a trigger reports the control mode. A nested Spline raises
     * IllegalStateException; every other violation raises IllegalArgumentException.
     */
    private void checkParametersOfSegments(Spline spline) {
        for (SplineMotion<?> m : spline.getMotions()) {
            if (m instanceof Spline) {
                throw new IllegalStateException("A Spline is not allowed to be a segment of another Spline. " + "Only LIN, SPL and CIRC are allowed!");
            }
            if (m.getMode() != null) {
                throw new IllegalArgumentException("ControlMode for Spline-Segments is not allowed!");
            }
            if (m.hasBlendingRel() || m.hasBlendingCart() || m.hasBlendingOri()) {
                throw new IllegalArgumentException("Blending for Spline-Segments is not allowed!");
            }
            if (m.hasConditions()) {
                throw new IllegalArgumentException("StopConditions for Spline-Segments are not allowed!");
            }
            if (m.hasTrigger()) {
                throw new IllegalArgumentException("Trigger for Spline-Segments are not allowed!");
            }
        }
    }
}
