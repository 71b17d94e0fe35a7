/*
 * Builds an SPR that drives a joint-space pipe in position control from a measure-to-command
 * module, and stops as soon as that module reports that a command has been set. Callers obtain an
 * instance from builder() and supply the robot, load data and application state module through the
 * with-methods, in any order. They then call build, which throws IllegalStateException if any of
 * the five fields is still null. The built SPR registers the module's commanded axis positions as
 * return values, one double per joint.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseRobot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.DefaultAssignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.DeviceObserverModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ExpressionStopCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.expressions.ExpressionBuilder;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ApplicationStateModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.JointSpacePipe;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.MeasureToCommandModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.PipeWithControlMode;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.StopEvaluatorModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.VelAccEstimatorModule;
import com.quatelor.device.IControllerDevice;
import com.quatelor.device.IJointDevice;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.PositionControlMode;

public class MeasureToCommandSPRBuilder {

  /**
   * Name shared by every SPR this builder produces.
   */
  public static final String CMD2MSR_SPR_NAME = "Cmd2MsrSPR";

  /**
   * The three capability fields are set together by withRobot from one resource.
   */
  private IControllerDevice _controllerDevice;
  private ISunriseRobot _sunriseRobot;
  private IJointDevice _jointDevice;
  private LoadData _loadData;
  private ApplicationStateModule _appStateModule;

  public static MeasureToCommandSPRBuilder builder() {
    return new MeasureToCommandSPRBuilder();
  }

  public SPR build() {
    checkNotNull();

    // The SPR is bound to the controller device by name, and the observer below is created with
    // the same device name.
    SPR cmd2msrSPR = new SPR(CMD2MSR_SPR_NAME, _controllerDevice.getName());

    // branch out Robot observer from ControlDevice
    DeviceObserverModule obs = new DeviceObserverModule(_sunriseRobot.getObserverName(),
        _controllerDevice.getName(), cmd2msrSPR);

    MeasureToCommandModule cmd2msrModule = new MeasureToCommandModule();
    cmd2msrModule.addParameter("NumDOF", _jointDevice.getJointCount());
    cmd2msrModule.addParameter("CmdT1m2Cmd", 0);
    cmd2msrSPR.addModule(cmd2msrModule);

    // Position control is fixed here. The pipe name is looked up for that mode, and both are set
    // before configure is called with the pipe and the load data.
    PipeWithControlMode activeDevice = new JointSpacePipe();
    IMotionControlMode controlMode = new PositionControlMode();
    activeDevice.setControlMode(controlMode);
    activeDevice.setPipeName(_sunriseRobot.getPipeName(controlMode));
    activeDevice.setMaintainTimeout(1.5d);
    cmd2msrSPR.setActiveDevice(activeDevice);

    _sunriseRobot.configure(activeDevice, _loadData);

    activeDevice.addParameter("zeroVelAcc4Torq", 1);

    StopEvaluatorModule stopEvaluatorModule =
        new StopEvaluatorModule(_jointDevice.getJointCount(), false, 1, 0);
    cmd2msrSPR.addModule(stopEvaluatorModule);
    // When the SPR holds a VelAccEstimatorModule, that module is put in zero-vel-acc mode and fed
    // the commanded positions. Otherwise the pipe is assigned directly from the measure-to-command
    // module. Only one of the two paths is wired.
    VelAccEstimatorModule velAccEstModule = cmd2msrSPR.getModule(VelAccEstimatorModule.class);
    if (velAccEstModule != null) {
      velAccEstModule.setZeroVelAccMode();

      // send commanded trajectory position from Measure2Cmd module to VelAcc
      // estimator
      cmd2msrSPR.addAssignment(velAccEstModule.getPositionIn(), cmd2msrModule.getAxisQCmd());
    } else {
      cmd2msrSPR.addAssignment(new DefaultAssignment(activeDevice, cmd2msrModule));
    }
    // The observer is assigned from both the measure-to-command module and the pipe.
    cmd2msrSPR.addAssignment(new DefaultAssignment(cmd2msrModule, obs));
    cmd2msrSPR.addAssignment(new DefaultAssignment(activeDevice, obs));

    StopMotionMappingHelper.addStopEvaluatorAssignments(stopEvaluatorModule, cmd2msrSPR,
        cmd2msrModule.getAxisQCmd(), cmd2msrModule.getIpoStopped(), _jointDevice.getJointCount(),
        _appStateModule);

    // The module's stop motion request input is linked to the application state module.
    StopMotionMappingHelper.assignStopMotionRequestTo(cmd2msrModule.getStopMotionRequestIn(),
        _appStateModule);

    // stop as soon as a command has been set
    ExpressionBuilder expr =
        ExpressionBuilder.expr().append(cmd2msrModule.getIsCmdSet(), "FullName").append(" == ")
            .append(1);
    // The condition compares the full name of the IsCmdSet port with 1, so the SPR ends once that
    // port equals 1.
    ExpressionStopCondition pauseStopCond = new ExpressionStopCondition(expr.build());
    cmd2msrSPR.addStopCondition(pauseStopCond);

    // The array length equals the joint count; for example, seven joints give a double[7] slot for
    // the commanded positions.
    cmd2msrSPR.registerForReturnValues(cmd2msrModule.getAxisQCmd(), new double[_jointDevice.getJointCount()]);

    return cmd2msrSPR;
  }

  /**
   * The message is the label plus " is null", for example "_loadData is null".
   */
  private static void checkNotNull(Object o, String name) {
    if (o == null) {
      throw new IllegalStateException(name + " is null");
    }
  }

  /**
   * Checks run in this order, so only the first null field is reported.
   */
  private void checkNotNull() {
    checkNotNull(_controllerDevice, "_controllerDevice");
    checkNotNull(_sunriseRobot, "_sunriseRobot");
    checkNotNull(_jointDevice, "_serialKinematicFunctionality");
    checkNotNull(_loadData, "_loadData");
    checkNotNull(_appStateModule, "_appStateModule");
  }

  /**
   * Repeated calls overwrite all three fields, so the last resource passed is the one used.
   */
  public MeasureToCommandSPRBuilder withRobot(IResource robot) {
    _controllerDevice = robot.getCapability(IControllerDevice.class);
    _sunriseRobot = robot.getCapability(ISunriseRobot.class);
    _jointDevice = robot.getCapability(IJointDevice.class);
    return this;
  }

  public MeasureToCommandSPRBuilder withLoadData(LoadData loadData) {
    _loadData = loadData;
    return this;
  }

  public MeasureToCommandSPRBuilder withApplicationStateModule(ApplicationStateModule appStateModule) {
    _appStateModule = appStateModule;
    return this;
  }
}
