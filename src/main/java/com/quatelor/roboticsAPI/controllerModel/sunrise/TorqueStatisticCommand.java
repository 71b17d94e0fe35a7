/*
 * Command object that pairs a non-null Robot with a torque-measured flag and carries state filled
 * in later: an SPRRuntime set through its setter and a per-joint SerializableDoubleArray. The
 * array stays null until createStatisticData is called, so callers must invoke that before reading
 * getStatisticData.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.commandModel.ICommandRuntimeData;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.commandModel.IControllerCommand;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDoubleArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRRuntime;

public class TorqueStatisticCommand implements IControllerCommand
{
    private SPRRuntime _sprRuntime;

    private Robot _robot;
    private boolean _isTorqueMeasured;
    private SerializableDoubleArray _maxAbsTorqueStatisticData;

    public TorqueStatisticCommand(Robot robot, boolean isTorqueMeasured)
    {
        // Only the robot is validated; the SPRRuntime may stay null, which toString handles.
        if (robot == null)
        {
            throw new IllegalArgumentException("LBR object cannot be null!");
        }

        _robot = robot;
        _isTorqueMeasured = isTorqueMeasured;

    }

    public final Robot getRobot()
    {
        return _robot;
    }

    public boolean isTorqueMeasured()
    {
        return _isTorqueMeasured;
    }

    // $JL-VIS$
    public void setStatisticSPRRuntime(SPRRuntime sprRuntime)
    {
        this._sprRuntime = sprRuntime;
    }

    // $JL-VIS$
    public SPRRuntime getStatisticSPRRuntime()
    {
        return _sprRuntime;
    }

    public void createStatisticData()
    {
        // The null guard makes repeated calls keep the first array, which is sized once from the
        // robot's joint count at that moment.
        if (_maxAbsTorqueStatisticData == null)
        {
            _maxAbsTorqueStatisticData = new SerializableDoubleArray(getRobot().getJointCount());
        }
    }

    public SerializableDoubleArray getStatisticData()
    {
        return _maxAbsTorqueStatisticData;
    }

    @Override
    public ICommandRuntimeData getRuntimeData()
    {
        // No runtime data is offered, so every caller receives null.
        return null;
    }

    @Override
    public String toString()
    {
        // Produces the simple class name plus the hex identity hash, e.g.
        // TorqueStatisticCommand-1b6d3586, with the SPR id string appended only when a runtime is
        // set.
        String description = getClass().getSimpleName() + "-" + Integer.toHexString(hashCode());

        if (_sprRuntime != null)
        {
            description += "for SPR " + _sprRuntime.getSPRIdString();
        }
        return description;
    }
}
