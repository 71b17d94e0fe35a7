package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.deviceModel.LBR;

/**
 * Module which takes axis velocities and torques and reports which axis
 * torque limits are exceeded.
 */
public class TorqueCharLineModule extends Module {
   /**
    * These port names are the identifiers the controller module uses, so renaming them breaks the
    * connection.
    */
   private final InPort _axisVelArr;
   private final InPort _axisTorqueArr;
   private final OutPort _torqueLimitExceededMask;
   private final OutPort _axisGmsTorqueLimitsArr;

   /**
    * Constructor
    * 
    * @param robbi
    *           the robot whose name, joint count and torque sensor limits are
    *           passed to the module.
    */
   public TorqueCharLineModule(final LBR robbi) {
      super("TorqueCharLine");
      _axisVelArr = addInPort("axisVelocityArr");
      _axisTorqueArr = addInPort("axisTorqueArr");
      _torqueLimitExceededMask = addOutPort("torqueLimitExceededMask");
      _axisGmsTorqueLimitsArr = addOutPort("axisGmsTorqueLimits");

      // init parameters:
      addParameter("DeviceName", robbi.getName());
      addParameter("NumDof", robbi.getJointCount());
      addParameter("SensorTorqueLimits", robbi.getTorqueSensorLimits());
   }

   /**
    * @return inport for the axis velocities.
    */
   public InPort getAxisVelArr() {
      return this._axisVelArr;
   }

   /**
    * @return inport for the axis torques.
    */
   public InPort getAxisTorqueArr() {
      return this._axisTorqueArr;
   }

   /**
    * @return outport for the mask of axes whose torque limit is exceeded.
    */
   public OutPort getTorqueLimitExceededMask() {
      return this._torqueLimitExceededMask;
   }

   /**
    * @return outport for the axis torque limits.
    */
   public OutPort getAxisGmsTorqueLimitsArr() {
      return this._axisGmsTorqueLimitsArr;
   }

}
