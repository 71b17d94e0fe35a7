/*
 * Builds the SPR that runs a brake test on one joint of a device. A BrakeTestPipe named after the
 * device becomes the active device, configured with the joint index, an optional holding torque
 * and the motion's control mode. A robot observer, a measure-to-command module and a stop
 * evaluator are added and wired to each other. Two stop conditions end the SPR: a normal one when
 * the pipe's brake condition port reaches a brake state, and an error one when the module's active
 * time passes the motion's timeout.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseRobot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.DefaultAssignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ExpressionStopCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.expressions.ExpressionBuilder;
import com.quatelor.roboticsAPI.controllerModel.sunrise.brakeTest.BrakeState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ApplicationStateModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.BrakeTestPipe;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.MeasureToCommandModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.StopEvaluatorModule;
import com.quatelor.device.IJointDevice;
import com.quatelor.roboticsAPI.deviceModel.ITorqueSensitiveRobot;
import com.quatelor.roboticsAPI.motionModel.BrakeTest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory that creates the SPR used to perform a brake test.
 */
public final class BrakeTestSprFactory {

  private static final Logger LOG = LoggerFactory.getLogger(BrakeTestSprFactory.class);
  /**
   * Public name given to every SPR created here.
   */
  public static final String SPR_NAME = "BrakeTestSPR";

  /** Private constructor to avoid instantiation. */
  private BrakeTestSprFactory() {
    // Do nothing.
  }

  /**
   * Creates a brake test spr. This is a 'short' spr configured with a brake test motion.
   * 
   * @param objToMap
   *          motion to map
   * @param device
   *          device that holds the joints to perform the brake test
   * @param applicationStateModule
   *          application state module used for the stop evaluation
   * 
   * @return SPR with brake test configuration
   */
  public static SPR createBrakeTestSpr(BrakeTest objToMap, IResource device,
      ApplicationStateModule applicationStateModule) {
    SPR spr = new SPR(SPR_NAME);

    // Both capabilities come from the same resource: the joint device supplies the joint count
    // used by the modules, and the Sunrise capability supplies the observer name.
    IJointDevice robot = device.getCapability(IJointDevice.class);
    ISunriseRobot sunriseRobotCapability = device.getCapability(ISunriseRobot.class);

    BrakeTestPipe pipe = new BrakeTestPipe(device.getName());

    pipe.addParameter(pipe.getDriveIndexName(), objToMap.getJoint());
    // The torque check comes before the parameter is added, so a device without
    // ITorqueSensitiveRobot fails with IllegalArgumentException and no torque reaches the pipe.
    // When no torque is set, the parameter is left out altogether.
    if (objToMap.isRequiredHoldingTorqueSet()) {
      if (!device.hasCapability(ITorqueSensitiveRobot.class)) {
        throw new IllegalArgumentException(
            "No application specific torques are allowed. The brake test will use the internal reference torques!");
      }
      pipe.addParameter(pipe.getRequiredHoldingTorqueName(), objToMap.getRequiredHoldingTorque());

      LOG.debug("CreateBrakeTestSpr for axis {}: required holding torque is {}",
          objToMap.getJoint(), objToMap.getRequiredHoldingTorque());
    }
    pipe.setMaintainTimeout(0d);

    pipe.setControlMode(objToMap.getMode());
    spr.setActiveDevice(pipe);

    RobotObserver obs = new RobotObserver(sunriseRobotCapability.getObserverName(),
        device.getName(), spr);
    spr.addModule(obs);

    MeasureToCommandModule msr2cmd = new MeasureToCommandModule();
    msr2cmd.addParameter("NumDOF", robot.getJointCount());
    msr2cmd.addParameter("CmdT1m2Cmd", 1);
    spr.addModule(msr2cmd);

    // The observer is fed from the measure-to-command module through a default assignment.
    spr.addAssignment(new DefaultAssignment(msr2cmd, obs));

    StopEvaluatorModule stopEvaluatorModule =
        new StopEvaluatorModule(robot.getJointCount(), false, 1, 0);
    spr.addModule(stopEvaluatorModule);
    // The stop evaluator is sized to the joint count. It gets the module's commanded axis
    // positions and its IpoStopped signal, plus the application state module, through the shared
    // helper.
    StopMotionMappingHelper.addStopEvaluatorAssignments(stopEvaluatorModule, spr, msr2cmd.getAxisQCmd(),
        msr2cmd.getIpoStopped(), robot.getJointCount(), applicationStateModule);

    // Normal end: the expression reads the brake condition port's full name, then " >= ", then the
    // integer of BrakeState.UNKNOWN. The SPR therefore stops once the port reaches that value or
    // any value above it.
    spr.addStopCondition(new ExpressionStopCondition(ExpressionBuilder.expr()
        .append(pipe.getBrakeConditionOutPort().getFullName())
        .append(" >= ")
        .append(BrakeState.UNKNOWN.toInt())
        .build()));

    // Stop with an error once the brake test's time out is exceeded
    ExpressionStopCondition timeoutStopCondition = new ExpressionStopCondition(ExpressionBuilder
        .expr()
        .append(msr2cmd.getTimeInActive().getFullName())
        .append(" > ")
        .append(objToMap.getTimeOut())
        .build());
    // The error text embeds the same configured timeout that the expression above compares against
    // the module's active time.
    timeoutStopCondition.markAsErrorStopCondition(
        objToMap.getTimeOut() + " seconds timeout for performing brake test is exceeded.");
    spr.addStopCondition(timeoutStopCondition);

    return spr;
  }
}
