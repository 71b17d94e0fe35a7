/*
 * Supplies the base module's cyclic sender with seven Cartesian velocity values, read from the
 * motion's data source each time a command is built.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.motionModel.velocityControlled.CartesianVelocityDataSource;
import com.quatelor.roboticsAPI.motionModel.velocityControlled.VelocityControlledCartesianMotion;

/**
 * Module which provides the Cartesian velocities (x, y, z, a, b, c, ellbow) of a
 * {@link VelocityControlledCartesianMotion}.
 */
public class CartesianVelocityModule extends VelocityCommandModule
{
    private final CartesianVelocityDataSource _dataSource;

    public CartesianVelocityModule(SPR spr, Controller controller, VelocityControlledCartesianMotion motion)
    {
        // The same data source also goes to the base class, which checks it for cancellation
        // before each send.
        super("CartesianVelocity", spr, controller, motion.getDataSource());
        _dataSource = motion.getDataSource();
    }

    @Override
    protected double[] getCommandedVelocities()
    {
        // A fresh array per call, which the data source fills in place in the order of the class
        // description.
        final double[] velocities = new double[7];
        _dataSource.getCommandedVelocities(velocities);
        return velocities;
    }
}
