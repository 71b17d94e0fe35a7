package com.quatelor.roboticsAPI.sensorModel;

import com.quatelor.roboticsAPI.deviceModel.JointEnum;

import java.util.Arrays;

/**
 * Holds joint sensor temperature data.<br>
 * Two motor sensors and two GMS are considered.
 */
public final class LbrJointTemperatureSensorData
{
    /**
     * The temperatures of the motor of the sensor 1. The unit is degree
     * Celsius.
     */
    private final int[] _temperaturesMotor1;

    /**
     * The temperatures of the motor of the sensor 2. The unit is degree
     * Celsius.
     */
    private final int[] _temperaturesMotor2;

    /**
     * The temperatures reported by GMS1. The unit is degree Celsius.
     */
    private final int[] _temperaturesGms1;

    /**
     * The temperatures reported by GMS2. The unit is degree Celsius.
     */
    private final int[] _temperaturesGms2;

    /**
     * Creates a new instance of this class.
     * 
     * @param jointTemperatures
     *            the 2-dimensional input array which contains the temperatures
     *            read from the 4 different sensors: two for the motor and two
     *            for the GMS. Every inner array contains the temperatures for
     *            the associated robot axis. The unit for the values contained
     *            in the input array is degree Celsius.
     * 
     * @see JointEnum
     */
    public LbrJointTemperatureSensorData(final int[][] jointTemperatures)
    {
        // Exactly four inner arrays are expected, in the order motor 1, motor 2, GMS 1, GMS 2;
        // extra rows are ignored. Fewer rows or a null array cause a runtime exception rather than
        // an IllegalArgumentException.
        final int lengthArray = jointTemperatures[0].length;
        if (jointTemperatures[1].length != lengthArray || jointTemperatures[2].length != lengthArray
                || jointTemperatures[3].length != lengthArray)
        {
            throw new IllegalArgumentException("Input arrays must be of same length.");
        }
        // Checked after the equal-length test; with equal lengths, one empty row means all rows
        // are empty.
        if (lengthArray < 1)
        {
            throw new IllegalArgumentException("Input arrays must not be empty.");
        }

        // Copies are kept so later changes to the caller's arrays do not change this object.
        this._temperaturesMotor1 = Arrays.copyOf(jointTemperatures[0], lengthArray);
        this._temperaturesMotor2 = Arrays.copyOf(jointTemperatures[1], lengthArray);
        this._temperaturesGms1 = Arrays.copyOf(jointTemperatures[2], lengthArray);
        this._temperaturesGms2 = Arrays.copyOf(jointTemperatures[3], lengthArray);
    }

    /**
     * The temperatures of the motor of sensor 1.
     * 
     * @return the temperatures of the motor of sensor 1, as an array for each
     *         robot axis.<br>
     *         The unit is degree Celsius.
     */
    public int[] getTemperaturesMotor1()
    {
        // A copy is returned so callers cannot change the stored values.
        return Arrays.copyOf(this._temperaturesMotor1, this._temperaturesMotor1.length);
    }

    /**
     * Returns the single temperature of the motor of sensor 1 for a specified
     * joint.
     * 
     * @param joint
     *            the joint for which the motor temperature must be returned.
     * @return the single temperature of the motor of sensor 1 for a specified
     *         joint. The unit is degree Celsius.
     */
    public int getSingleTemperatureMotor1(final JointEnum joint)
    {
        // The joint's ordinal is used as array index, so joint order must match the order of the
        // input rows. A null joint causes a NullPointerException.
        final int jointId = joint.ordinal();
        // Ordinals past the array length are rejected, e.g. a 7-entry array allows ordinals 0 to
        // 6.
        if (jointId >= this._temperaturesMotor1.length)
        {
            throw new IllegalArgumentException("Input value is out of range.");
        }
        return this._temperaturesMotor1[jointId];
    }

    /**
     * The temperatures of the motor of sensor 2.
     * 
     * @return the temperatures of the motor of sensor 2, as an array for each
     *         robot axis.<br>
     *         The unit is degree Celsius.
     */
    public int[] getTemperaturesMotor2()
    {
        return Arrays.copyOf(this._temperaturesMotor2, this._temperaturesMotor2.length);
    }

    /**
     * Returns the single temperature of the motor of sensor 2 for a specified
     * joint.
     * 
     * @param joint
     *            the joint for which the motor temperature must be returned.
     * @return the single temperature of the motor of sensor 2 for a specified
     *         joint. The unit is degree Celsius.
     */
    public int getSingleTemperatureMotor2(final JointEnum joint)
    {
        final int jointId = joint.ordinal();
        // Ordinals past the array length are rejected.
        if (jointId >= this._temperaturesMotor2.length)
        {
            throw new IllegalArgumentException("Input value is out of range.");
        }
        return this._temperaturesMotor2[jointId];
    }

    /**
     * The temperature values reported by the GMS sensor 1.
     * 
     * @return the temperature values reported by the GMS sensor 1, as an array
     *         for each robot axis.<br>
     *         The unit is degree Celsius.
     */
    public int[] getTemperaturesGms1()
    {
        return Arrays.copyOf(this._temperaturesGms1, this._temperaturesGms1.length);
    }

    /**
     * Returns the single temperature value reported by GMS sensor 1 for a
     * specified joint.
     * 
     * @param joint
     *            the joint for which the temperature value reported by GMS
     *            sensor 1 must be returned.
     * @return the single temperature value reported by GMS sensor 1 for a
     *         specified joint. The unit is degree Celsius.
     */
    public int getSingleTemperatureGms1(final JointEnum joint)
    {
        final int jointId = joint.ordinal();
        // Ordinals past the array length are rejected.
        if (jointId >= this._temperaturesGms1.length)
        {
            throw new IllegalArgumentException("Input value is out of range.");
        }
        return this._temperaturesGms1[jointId];
    }

    /**
     * The temperature values reported by the GMS sensor 2.
     * 
     * @return the temperature values reported by the GMS sensor 2, as an array
     *         for each robot axis.<br>
     *         The unit is degree Celsius.
     */
    public int[] getTemperaturesGms2()
    {
        return Arrays.copyOf(this._temperaturesGms2, this._temperaturesGms2.length);
    }

    /**
     * Returns the single temperature value reported by GMS sensor 2 for a
     * specified joint.
     * 
     * @param joint
     *            the joint for which the temperature value reported by GMS
     *            sensor 2 must be returned.
     * @return the single temperature value reported by GMS sensor 2 for a
     *         specified joint. The unit is degree Celsius.
     */
    public int getSingleTemperatureGms2(final JointEnum joint)
    {
        final int jointId = joint.ordinal();
        // Ordinals past the array length are rejected.
        if (jointId >= this._temperaturesGms2.length)
        {
            throw new IllegalArgumentException("Input value is out of range.");
        }
        return this._temperaturesGms2[jointId];
    }

    @Override
    public String toString()
    {
        return String.format("(Motor Sensor 1: %s; Motor Sensor 2: %s; GMS 1: %s; GMS 2: %s)",
                Arrays.toString(this._temperaturesMotor1), Arrays.toString(this._temperaturesMotor2),
                Arrays.toString(this._temperaturesGms1), Arrays.toString(this._temperaturesGms2));
    }
}
