/*
 * Maps a BrakeTest command into two primitives on the mapping token: a measure-to-command SPR
 * placed first and a brake-test SPR appended after it. map casts the object to map and tags the
 * token with NO_DEFAULT_STOP_STRATEGY. It then prepends the measure-to-command primitive, builds
 * the brake-test SPR through BrakeTestSprFactory and makes that SPR the token's current SPR. When
 * cyclic monitoring is active, a monitor module is wired to the pipe's brake condition output.
 * Finally the brake-test primitive is added, carrying the container's runtime data if there is
 * any.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.capabilities.ICapabilityContainer;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.brakeTest.BrakeTestSprPrimitive;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.MotionSprPrimitive;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SunriseMotionExecutionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.BrakeTestPipe;
import com.quatelor.device.IJointDevice;
import com.quatelor.roboticsAPI.motionModel.BrakeTest;
import com.quatelor.roboticsAPI.motionModel.BrakeTestRuntimeData;

import java.util.Collection;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrakeTestMapper extends CommandMapper {
  private static final Logger LOG = LoggerFactory.getLogger(BrakeTestMapper.class);
  /**
   * Only BrakeTest objects are routed to this mapper, and the collection is unmodifiable, so
   * callers of getMappingTypes cannot change it.
   */
  private static final Collection<Class<?>> MAPPING_TYPES =
      Collections.unmodifiableCollection(Collections.<Class<?>>singletonList(BrakeTest.class));

  @Override
  protected void map(SunriseMappingToken info) {
    BrakeTest brakeTestMotion = checkObjectToMap(info);
    IResource device = info.getCurrentDevice();
    LOG.debug("About to map brake test {}", brakeTestMotion);

    info.setTag("NO_DEFAULT_STOP_STRATEGY", new Object());
    // This primitive goes in through addAsFirstPrimitive, so it comes before the brake-test
    // primitive that is appended at the end of map.
    addMeasureToCommandSpr(info, device);

    SPR brakeTestSpr = BrakeTestSprFactory.createBrakeTestSpr(brakeTestMotion, device,
        info.getApplicationStateModule());
    // The brake-test SPR becomes the current SPR before the inherited observer return-value
    // registration runs on the same token.
    info.setCurrentSPR(brakeTestSpr);

    if (brakeTestMotion.isCyclicBrakeTestMonitoringActive()) {
      extendWithCyclicBrakeTestMonitoring(brakeTestSpr, brakeTestMotion, device);
    }
    registerForRobotObserverReturnValues(info);

    addBrakeTestSpr(info, brakeTestSpr);
    LOG.debug("Mapping finished for brake test {}", brakeTestMotion);
  }

  private void addMeasureToCommandSpr(SunriseMappingToken info, IResource robot) {
    SPR msr2Cmd =
        MeasureToCommandSPRBuilder.builder().withRobot(robot)
            .withApplicationStateModule(info.getApplicationStateModule())
            .withLoadData(info.getLoadData()).build();

    info.addAsFirstPrimitive(new MotionSprPrimitive(info.getContainer(), msr2Cmd, true));
  }

  private void extendWithCyclicBrakeTestMonitoring(SPR brakeTestSpr, BrakeTest brakeTestMotion,
      ICapabilityContainer device) {
    Module brakeTestMonitor = new Module("CyclicBrakeTestMonitor");
    // The joint index is passed shifted by one: joint 0 gives monitorMode 1, and joint 6 gives 7.
    brakeTestMonitor.addParameter("monitorMode", brakeTestMotion.getJoint() + 1);
    brakeTestMonitor.addParameter("numberOfBrakes",
        device.getCapability(IJointDevice.class).getJointCount());
    brakeTestSpr.addModule(brakeTestMonitor);

    // The factory sets a BrakeTestPipe as the active device, so this cast holds for SPRs it
    // created. The monitor's brakeTestResult input is then fed from the pipe's brake condition
    // output port.
    BrakeTestPipe pipe = (BrakeTestPipe) brakeTestSpr.getActiveDevice();
    brakeTestSpr.addAssignment(brakeTestMonitor, "brakeTestResult", pipe,
        pipe.getBrakeConditionOutPort().getName());
  }

  private void addBrakeTestSpr(SunriseMappingToken info, SPR brakeTestSpr) {
    BrakeTestSprPrimitive primitive =
        new BrakeTestSprPrimitive((SunriseMotionExecutionContainer) info.getContainer(),
            brakeTestSpr);

    // Runtime data is optional. When it is present it must be a BrakeTestRuntimeData, or the cast
    // throws ClassCastException.
    if (info.getContainer().getRuntimeData() != null) {
      primitive.setRuntimeData((BrakeTestRuntimeData) info.getContainer().getRuntimeData());
    }

    info.addPrimitive(primitive);
  }

  private BrakeTest checkObjectToMap(SunriseMappingToken info) {
    // A mismatch is only logged. The cast below still throws ClassCastException for any non-null
    // object that is not a BrakeTest, while null passes through.
    if (!(info.getObjectToMap() instanceof BrakeTest)) {
      LOG.warn("Object to map is not an instance of BrakeTestMotion.");
    }
    return (BrakeTest) info.getObjectToMap();
  }

  @Override
  public Collection<Class<?>> getMappingTypes() {
    return MAPPING_TYPES;
  }
}
