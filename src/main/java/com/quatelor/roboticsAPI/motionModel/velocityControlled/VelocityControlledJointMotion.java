package com.quatelor.roboticsAPI.motionModel.velocityControlled;

import com.quatelor.roboticsAPI.motionModel.AbstractSunriseMotion;

/**
 * Motion whose joint velocities are commanded at any time through its {@link JointVelocityDataSource}. The data
 * source is linked to the robot (see {@link JointVelocityDataSource#setDevice}) when the motion starts, unless it is
 * linked to it already, and takes velocities from then on; the motion ends when the data source is cancelled.
 */
public final class VelocityControlledJointMotion extends AbstractSunriseMotion<VelocityControlledJointMotion>
{
    /**
     * Created with the motion; getDataSource always returns this same instance, so velocities set
     * on it reach this motion.
     */
    private final JointVelocityDataSource _dataSource = new JointVelocityDataSource();

    /**
     * @return the data source holding the commanded joint velocities
     */
    public JointVelocityDataSource getDataSource()
    {
        return _dataSource;
    }

    @Override
    public String toString()
    {
        return "VelocityControlledJointMotion";
    }
}
