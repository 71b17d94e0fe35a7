package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.deviceModel.JointEnum;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.deviceModel.ILbrTemperatureSensor;
import com.quatelor.roboticsAPI.deviceModel.LbrTemperatureData;

/**
 * Provides the temperature data of a KUKA LBR.
 */
public class SensorForLbrTemperatures implements ILbrTemperatureSensor
{
    /**
     * Used as the count of PDS modules queried on every call; each gets a bus address of its index
     * plus one, so modules 1 to 4 are addressed.
     */
    private final static int NUMBER_OF_PDS_LBR		= 4;
    /**
     * Integer offset, so the result drops the fractional part of 273.15; a reading of 313 K is
     * reported as 40 °C.
     */
    private final static int KELVIN_CELSIUS_CONVERSION = 273;
    private final int _jointCount;
    private final ISSRExecutor _ssrExecutor;
   
    /**
     * Creates a data provider for the temperature values of an LBR
     * @param ssrExecutor       The {@link ISSRExecutor}
     * @param jointCount        The number of joints
     */
    public SensorForLbrTemperatures(ISSRExecutor ssrExecutor, int jointCount)
    {
        _ssrExecutor = ssrExecutor;
        _jointCount = jointCount;
    }

    /**
     * Returns the temperatures of all PDS and joint sensors in the LBR.
     * 
     * @return the requested temperature information.
     */
    @Override
    public LbrTemperatureData getTemperatures()
    {
        // send an SSR to each sensor on each PDS module, and ...
        ISSRFuture[][] ssrArrayPds = sendSsrPdsSensorData(NUMBER_OF_PDS_LBR);
        // send an SSR to each sensor on each joint, and ...
        ISSRFuture[][] ssrArrayJoint = sendSsrJointSensorData(_jointCount);
        
        // ... wait for the results in sequence
        int[][] pdsTemperatures = waitForPdsSensorData(ssrArrayPds, NUMBER_OF_PDS_LBR);
        int [][] jointTemperatures = waitForJointSensorData(ssrArrayJoint, _jointCount);
        return new LbrTemperatureData(pdsTemperatures, jointTemperatures);
    }
    

    /**
     * Sends the SSRs for all PDS sensors.
     * These are all sent before any results are retrieved so we don't send them singly in sequence.
     * 
     * @param nPds the number of PDS to use.
     * @return a 2D array of futures to receive SSRs.
     */
    private ISSRFuture[][] sendSsrPdsSensorData(int nPds)
    {
        LbrTemperatureBusData.PdsTemperatureSensor[] pdsSensors =
            LbrTemperatureBusData.PdsTemperatureSensor.values();
        // Indexed [sensor ordinal][PDS index], the same layout the wait step reads back and the
        // one passed to LbrTemperatureData.
        ISSRFuture[][] ssrArray = new ISSRFuture[pdsSensors.length][nPds];
        for (int iPds=0; iPds < nPds; iPds++)
        {
            for (LbrTemperatureBusData.PdsTemperatureSensor pdsSensor : pdsSensors)
            {
                // The PDS bus address is one-based while the loop index is zero-based, hence
                // iPds+1.
                SSR ssr = SSRFactory.createSSR("GetHardwareInfo", 1,
                        "ECAT-CTRLBUS", iPds+1, pdsSensor.getChannelIdx(), pdsSensor.getSubIndex(),
                        pdsSensor.getDataType(), pdsSensor.getBitLength());
                ssrArray[pdsSensor.ordinal()][iPds] = _ssrExecutor.sendAsynchronousSSR(ssr);
            }
        }
        return ssrArray;
    }
    
    /**
     * Sends the SSRs for all joint sensors. These are all sent before any results are retrieved so
     * we don't send them singly in sequence.
     * 
     * @param nJoint the number of joints to use.
     *          
     * @return a 2D array of futures to receive SSRs.
     */
    private ISSRFuture[][] sendSsrJointSensorData(int nJoint)
    {
        LbrTemperatureBusData.JointTemperatureSensor[] jointSensors = 
            LbrTemperatureBusData.JointTemperatureSensor.values();
        // Indexed [sensor ordinal][joint ordinal]; joint ordinals at or above nJoint are never
        // filled, so nJoint must not exceed the number of JointEnum values or the trailing columns
        // stay null.
        ISSRFuture[][] ssrArray = new ISSRFuture[jointSensors.length][nJoint];
        for (JointEnum joint : JointEnum.values())
        {
            // Relies on JointEnum ordinals running from zero in joint order, so the first nJoint
            // constants are exactly the joints present.
            if (joint.ordinal() >= nJoint)
            {
                continue;   // don't try and use joints that don't exist!
            }
            for (LbrTemperatureBusData.JointTemperatureSensor jointSensor : jointSensors)
            {
                // Unlike the PDS case, the bus address and channel come from the sensor for the
                // given joint, since each joint's sensors sit on a particular PDS.
                SSR ssr =
                        SSRFactory.createSSR("GetHardwareInfo", 1, "ECAT-CTRLBUS",
                                jointSensor.getPdsId(joint), jointSensor.getChannelIdx(joint),
                                jointSensor.getSubIndex(), jointSensor.getDataType(),
                                jointSensor.getBitLength());
                ssrArray[jointSensor.ordinal()][joint.ordinal()] = _ssrExecutor.sendAsynchronousSSR(ssr);
            }
        }
        
        return ssrArray;
    }

    /**
     * Waits for each of the PDS temperatures.
     * 
     * @param ssrArrayPds   The SSRs to wait for
     * @param nPds          The number of PDS to use
     */
    private static int[][] waitForPdsSensorData(ISSRFuture[][] ssrArrayPds, int nPds)
    {
        LbrTemperatureBusData.PdsTemperatureSensor[] pdsSensors =
            LbrTemperatureBusData.PdsTemperatureSensor.values();
        int[][] pdsTemperatures = new int[pdsSensors.length][nPds];
        for (int iPds=0; iPds < nPds; iPds++)
        {
            for (LbrTemperatureBusData.PdsTemperatureSensor pdsSensor : pdsSensors)
            {
                // Blocks until this answer arrives; because every request was already sent,
                // waiting in sequence costs about the slowest reply, not the sum of all of them.
                Message response = ssrArrayPds[pdsSensor.ordinal()][iPds].get();
                // A missing or non-numeric "Value" makes parseInt throw, and the whole read fails
                // with no partial result.
                pdsTemperatures[pdsSensor.ordinal()][iPds] =
                        kelvin2celsius(Integer.parseInt(response.getParamString("Value")));
            }
        }
        return pdsTemperatures;
    }

    /**
     * Waits for each of the joint temperatures.
     * 
     * @param ssrArrayJoint   The SSRs to wait for
     * @param nJoint          The number of joints
     */
    private static int[][] waitForJointSensorData(ISSRFuture[][] ssrArrayJoint, int nJoint)
    {
        LbrTemperatureBusData.JointTemperatureSensor[] jointSensors =
                LbrTemperatureBusData.JointTemperatureSensor.values();
        int[][] jointTemperatures = new int[jointSensors.length][nJoint];
        for (JointEnum joint : JointEnum.values())
        {
            if (joint.ordinal() >= nJoint)
            {
                continue;   // don't try and use joints that don't exist!
            }
            for (LbrTemperatureBusData.JointTemperatureSensor jointSensor : jointSensors)
            {
                // Must follow the same skip rule as the send step; reading a column that was
                // skipped there would dereference a null future.
                Message response = ssrArrayJoint[jointSensor.ordinal()][joint.ordinal()].get();
                jointTemperatures[jointSensor.ordinal()][joint.ordinal()] =
                        kelvin2celsius(Integer.parseInt(response.getParamString("Value")));
            }
        }
        return jointTemperatures;
    }

    private static int kelvin2celsius(int degreesKelvin)
    {
        return degreesKelvin - KELVIN_CELSIUS_CONVERSION;
    }
}
