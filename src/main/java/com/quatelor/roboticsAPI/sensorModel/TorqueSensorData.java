package com.quatelor.roboticsAPI.sensorModel;

import com.quatelor.roboticsAPI.deviceModel.JointEnum;

import java.util.Arrays;
import java.util.Locale;

/**
 * Class which consolidates data to represent torques in the current axis angles.
 * 
 */
public final class TorqueSensorData
extends AbstractSensorData<TorqueSensorData>
{   
    private final double[] _torqueValues;

    /**
     * Creates a {@link TorqueSensorData} object with the specified torque values.
     * 
     * @param torqueValues
     *          the axis specific torque values, not null
     *
     */
    public TorqueSensorData(double[] torqueValues)
    {
        // A null array throws NullPointerException. The copy keeps later writes to the caller's
        // array out of this object.
        _torqueValues = Arrays.copyOf(torqueValues, torqueValues.length);
    }

    /**
     * Gets the torque values of all joints.
     * 
     * @return - a <code>double[]</code> containing the values.
     */
    public double[] getTorqueValues()
    {
        return Arrays.copyOf(_torqueValues, _torqueValues.length);
    }

    /**
     * Gets a single torque value of a joint.
     * 
     * @param joint
     *         the joint id, not null
     * 
     * @return - a double value
     */
    public double getSingleTorqueValue(JointEnum joint)
    {
        // joint.toInt() is used directly as the index. An index beyond the stored values throws
        // ArrayIndexOutOfBoundsException, and a null joint throws NullPointerException.
        return _torqueValues[joint.toInt()];
    }

    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder(50);
        buffer.append("TorqueSensorData(");
        // Only the first value has no separator. Locale.ENGLISH forces a decimal point, so {1.234,
        // -0.5} gives "TorqueSensorData(1.23, -0.50)" and an empty array gives
        // "TorqueSensorData()".
        if (1 <= _torqueValues.length) 
        {
            buffer.append(String.format(Locale.ENGLISH, "%.2f", _torqueValues[0]));
        }
        for (int i = 1; i < _torqueValues.length; ++i) 
        {
            buffer.append(String.format(Locale.ENGLISH, ", %.2f", _torqueValues[i]));
        }
        buffer.append(")");
        return buffer.toString();
    }
}
