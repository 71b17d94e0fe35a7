/*
 * Supplies the base module's cyclic sender with one velocity per joint, read from the motion's
 * data source each time a command is built.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.motionModel.velocityControlled.JointVelocityDataSource;
import com.quatelor.roboticsAPI.motionModel.velocityControlled.VelocityControlledJointMotion;

/**
 * Module which provides the joint velocities of a {@link VelocityControlledJointMotion}.
 */
public class JointVelocityModule extends VelocityCommandModule
{
    private final JointVelocityDataSource _dataSource;

    public JointVelocityModule(SPR spr, Controller controller, VelocityControlledJointMotion motion)
    {
        // The data source also goes to the base class, which checks it for cancellation before
        // each send.
        super("JointVelocity", spr, controller, motion.getDataSource());
        _dataSource = motion.getDataSource();
    }

    @Override
    protected double[] getCommandedVelocities()
    {
        // The array length follows the device's joint count, e.g. 7 for a seven-joint robot; a
        // device that is not a Robot throws ClassCastException.
        final double[] velocities = new double[((Robot) _dataSource.getDevice()).getJointCount()];
        _dataSource.getCommandedVelocities(velocities);
        return velocities;
    }
}
