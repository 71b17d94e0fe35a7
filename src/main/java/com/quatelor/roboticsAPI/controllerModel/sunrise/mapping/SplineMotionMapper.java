/*
 * Abstract mapper that turns a spline motion into a SplineMotionSprPrimitive on the mapping token.
 * Subclasses supply the spline through createAndCheckSpline and the SPR through createMotionSpr.
 * mapSpline runs between the two: it requires serial-kinematics geometry, merges the parameters,
 * reads the control mode and runs the checks before the SPR is built. Before mapping, beforeMap
 * resets the device snapshot's elasticity compensation request according to hasEKO.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.geometricModel.SerialKinematics;
import com.quatelor.roboticsAPI.geometricModel.SpatialObject;
import com.quatelor.roboticsAPI.commandModel.DefaultCommandRuntimeData;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.DeviceMappingSnapshot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SplineMotionSprPrimitive;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.motionModel.ISunriseMotion;
import com.quatelor.roboticsAPI.motionModel.SplineMotion;
import com.quatelor.roboticsAPI.motionModel.SplineRuntimeData;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.AbstractImpedanceControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;
import com.quatelor.roboticsAPI.params.ElasticityCompensationParameter;
import com.quatelor.roboticsAPI.params.IParameterSet;
import com.quatelor.roboticsAPI.params.ParameterSet;
import com.quatelor.roboticsAPI.params.RobotParameterSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SplineMotionMapper extends CommandMapper {
  public static final String SPLINE_MOTION_SPR_NAME = "Spline Motion SPR";
  private static final Logger LOG = LoggerFactory.getLogger(SplineMotionMapper.class);

  @Override
  protected void map(SunriseMappingToken info) {
    SplineMotion<?> spline = createAndCheckSpline(info);
    mapSpline(info, spline);
  }

  @Override
  protected void beforeMap(SunriseMappingToken info) {
    super.beforeMap(info);
    // Objects that are not ISunriseMotion, and tokens without a snapshot, leave the request
    // untouched.
    if(info.getObjectToMap() instanceof ISunriseMotion) {
      ISunriseMotion motion = (ISunriseMotion) info.getObjectToMap();
      DeviceMappingSnapshot snapshot = info.getDeviceMappingSnapshot();
      if (snapshot != null) {
        IParameterSet params =
            info.getCurrentDevice().getCapability(IParameterSet.class);
        boolean motionHasECO = hasEKO(motion, params);
        snapshot.resetElasticityCompensationRequest(motionHasECO);
      }
    }
  }

  /**
   * Returns true only when the device parameters contain an ElasticityCompensationParameter, the
   * mode is not an impedance mode and the motion is a SplineMotion. A SplineMotion in an
   * AbstractImpedanceControlMode yields false even with the parameter present, while a null mode
   * does not block a true result.
   */
  protected boolean hasEKO(ISunriseMotion motion, IParameterSet params) {
    if (!params.contains(ElasticityCompensationParameter.class)) {
      return false;
    } else if (motion.getMode() != null
        && motion.getMode() instanceof AbstractImpedanceControlMode) {
      return false;
    }
    return motion instanceof SplineMotion;
  }

  /**
   * Hook called after the control mode check and before the SPR is created. Throwing here stops
   * mapping before any primitive is added.
   */
  protected void checkCommandParams(ParameterSet commandParams) {
    // Default behavior is no checks, override for any checks.
  }

  protected abstract SplineMotion<?> createAndCheckSpline(SunriseMappingToken info);

  private void mapSpline(SunriseMappingToken info, SplineMotion<?> spline) {
    LOG.debug("About to map motion {}", spline);

    SpatialObject currentDevice = info.getCurrentDeviceGeometry();
    // Any geometry that is not SerialKinematics, null included, makes mapping fail with
    // IllegalStateException before any parameters are read.
    if (!((Object) currentDevice instanceof SerialKinematics)) {
      throw new IllegalStateException("Can't map motion " + spline
          + " without geometric information for " + currentDevice);
    }
    Robot robot = (Robot) currentDevice.getCapability(Robot.class);

    // The motion's parameters are combined with those on the token. A missing control mode
    // parameter yields null, which is passed unchanged to checkControlModeValid and
    // createMotionSpr.
    ParameterSet commandParams = info.getCombinedParameters(spline.getParams());
    IMotionControlMode mode =
        (IMotionControlMode) commandParams.optionalValue(
            RobotParameterSet.CONTROL_MODE_PARAM, null);
    checkControlModeValid(mode, robot, spline);
    checkCommandParams(commandParams);

    SPR splineMotionSPR =
        createMotionSpr(info, spline, currentDevice, commandParams, mode);
    SplineMotionSprPrimitive sprPrimitive =
        new SplineMotionSprPrimitive(info.getContainer(), splineMotionSPR);

    // Only the tag's presence matters: any non-null value turns off the motion segment end signal
    // for this primitive.
    if (info.getTag("DEACTIVATE_MOTION_STOP_COMMAND") != null) {
      sprPrimitive.setIgnoreMotionSegmentEndSignal(true);
    }

    // Runtime data of any type other than DefaultCommandRuntimeData is cast to SplineRuntimeData.
    // Null also takes this branch and is passed on as null.
    if (!(info.getContainer().getRuntimeData() instanceof DefaultCommandRuntimeData)) {
      sprPrimitive.addRuntimeData((SplineRuntimeData) info.getContainer().getRuntimeData());
    }
    info.addPrimitive(sprPrimitive);
    LOG.debug("Mapping finished for motion {}", spline);
  }

  protected abstract SPR createMotionSpr(SunriseMappingToken info, SplineMotion<?> spline,
      SpatialObject currentDevice, ParameterSet commandParams, IMotionControlMode mode);
}
