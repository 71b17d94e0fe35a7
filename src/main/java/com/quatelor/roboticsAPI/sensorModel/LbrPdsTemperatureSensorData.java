package com.quatelor.roboticsAPI.sensorModel;

import java.util.Arrays;

/**
 * Power distribution unit (PDS) temperature data.
 * 
 */
public final class LbrPdsTemperatureSensorData
{   
    /**
     * The four arrays always have the same length of at least 1, and index i in each belongs to
     * the same PDS id. They are private copies, so no caller array is shared.
     */
    private final int[] _temperaturesRcu1;
    private final int[] _temperaturesRcu2;
    private final int[] _temperaturesFcuMotor;
    private final int[] _temperaturesFcuBrake;

    /**
     * Creates a <code>LbrPdsTemperatureSensorData</code> with given int array.
     * 
     * @param pdsTemperatures
     *         the temperature values of all PDS
     */
    public LbrPdsTemperatureSensorData(int[][] pdsTemperatures)
    {
        // Only rows 0 to 3 are read. Fewer than four rows throws ArrayIndexOutOfBoundsException, a
        // null row throws NullPointerException, and extra rows are ignored.
        int lengthArray = pdsTemperatures[0].length;
        if (pdsTemperatures[1].length != lengthArray 
                || pdsTemperatures[2].length != lengthArray
                || pdsTemperatures[3].length != lengthArray)
        {
            throw new IllegalArgumentException("Input arrays must be of same length.");
        }
        // This runs after the length comparison, so four empty rows pass that check and are
        // rejected here.
        if (lengthArray < 1)
        {
            throw new IllegalArgumentException("Input arrays must not be empty.");
        }
        // Copies are taken so that later writes to the caller's arrays cannot change this object.
        _temperaturesRcu1 = Arrays.copyOf(pdsTemperatures[0], lengthArray);
        _temperaturesRcu2 = Arrays.copyOf(pdsTemperatures[1], lengthArray);
        _temperaturesFcuMotor = Arrays.copyOf(pdsTemperatures[2], lengthArray);
        _temperaturesFcuBrake = Arrays.copyOf(pdsTemperatures[3], lengthArray);
    }

    /**
     * Gets the temperature values of all RCU1.
     * 
     * @return - a <code>int[]</code> containing the values.
     */
    public int[] getTemperaturesRcu1()
    {
        // Returns a copy, so writing into the result leaves this object unchanged.
        return Arrays.copyOf(_temperaturesRcu1, _temperaturesRcu1.length);
    }
    
    /**
     * Gets a single temperature value of RCU1.
     * 
     * @param pdsId
     *         the PDS id
     *         
     * @return - a value
     */
    public int getSingleTemperatureRcu1(int pdsId)
    {
        // Valid ids are 0 to length-1. For example, with 7 entries, id 7 or -1 throws
        // IllegalArgumentException rather than ArrayIndexOutOfBoundsException.
        if (pdsId < 0 || pdsId >= _temperaturesRcu1.length)
        {
            throw new IllegalArgumentException("Input value is out of range.");
        }
        return _temperaturesRcu1[pdsId];
    }
    
    /**
     * Gets the temperature values of all RCU2.
     * 
     * @return - a <code>int[]</code> containing the values.
     */
    public int[] getTemperaturesRcu2()
    {
        return Arrays.copyOf(_temperaturesRcu2, _temperaturesRcu2.length);
    }
    
    /**
     * Gets a single temperature value of RCU2.
     * 
     * @param pdsId
     *         the PDS id
     * 
     * @return - a value
     */
    public int getSingleTemperatureRcu2(int pdsId)
    {
        if (pdsId < 0 || pdsId >= _temperaturesRcu2.length)
        {
            throw new IllegalArgumentException("Input value is out of range.");
        }
        return _temperaturesRcu2[pdsId];
    }

    /**
     * Gets the temperature values of all FCU of motor.
     * 
     * @return - a <code>int[]</code> containing the values.
     */
    public int[] getTemperaturesFcuMotor()
    {
        return Arrays.copyOf(_temperaturesFcuMotor, _temperaturesFcuMotor.length);
    }
    
    /**
     * Gets a single temperature value of FCU of motor.
     * 
     * @param pdsId
     *         the PDS id
     * 
     * @return - a value
     */
    public int getSingleTemperatureFcuMotor(int pdsId)
    {
        if (pdsId < 0 || pdsId >= _temperaturesFcuMotor.length)
        {
            throw new IllegalArgumentException("Input value is out of range.");
        }
        return _temperaturesFcuMotor[pdsId];
    }

    /**
     * Gets the temperature values of all FCU of brake.
     * 
     * @return - a <code>int[]</code> containing the values.
     */
    public int[] getTemperaturesFcuBrake()
    {
        return Arrays.copyOf(_temperaturesFcuBrake, _temperaturesFcuBrake.length);
    }
    
    /**
     * Gets a single temperature value of FCU of brake.
     * 
     * @param pdsId
     *         the PDS id
     * 
     * @return - a value
     */
    public int getSingleTemperatureFcuBrake(int pdsId)
    {
        if (pdsId < 0 || pdsId >= _temperaturesFcuBrake.length)
        {
            throw new IllegalArgumentException("Input value is out of range.");
        }
        return _temperaturesFcuBrake[pdsId];
    }

    @Override
    public String toString()
    {
        return String.format("(RCU1: %s; RCU2: %s; FCU-Motor: %s; FCU-Brake: %s)", 
                             Arrays.toString(_temperaturesRcu1), 
                             Arrays.toString(_temperaturesRcu2), 
                             Arrays.toString(_temperaturesFcuMotor), 
                             Arrays.toString(_temperaturesFcuBrake));
    }
}
