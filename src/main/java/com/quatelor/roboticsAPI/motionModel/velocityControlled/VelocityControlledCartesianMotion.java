package com.quatelor.roboticsAPI.motionModel.velocityControlled;

import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.motionModel.AbstractSunriseMotion;

/**
 * Motion whose Cartesian velocities are commanded at any time through its {@link CartesianVelocityDataSource}. The
 * velocities are given in the reference frame; the motion ends when the data source is cancelled.
 */
public final class VelocityControlledCartesianMotion extends AbstractSunriseMotion<VelocityControlledCartesianMotion>
{
    /**
     * Created with the motion; getDataSource always returns this same instance, so velocities set
     * on it reach this motion.
     */
    private final CartesianVelocityDataSource _dataSource = new CartesianVelocityDataSource();
    private final AbstractFrame _referenceFrame;

    /**
     * @param referenceFrame
     *            the frame in which the velocities are given
     */
    public VelocityControlledCartesianMotion(final AbstractFrame referenceFrame)
    {
        // Rejected here so getReferenceFrame and toString never see a null frame.
        if (referenceFrame == null)
        {
            throw new IllegalArgumentException("referenceFrame is null");
        }
        _referenceFrame = referenceFrame;
    }

    public AbstractFrame getReferenceFrame()
    {
        return _referenceFrame;
    }

    /**
     * @return the data source holding the commanded Cartesian velocities
     */
    public CartesianVelocityDataSource getDataSource()
    {
        return _dataSource;
    }

    @Override
    public String toString()
    {
        // The frame's own toString is quoted, e.g. "VelocityControlledCartesianMotion in 'base'".
        return "VelocityControlledCartesianMotion in '" + _referenceFrame + "'";
    }
}
