/*
 * Models a seven-joint lightweight robot on top of Robot. The constructor first has the subclass
 * fill the torque sensor limits, then builds four sensors bound to this device, and onInitialize
 * initializes those sensors after the superclass has initialized. Most read methods either return
 * a sensor's current data or build a request object, hand it to the controller's request service
 * and return the request's result. Reading the safety state retries the inherited query when it
 * throws IllegalStateException. Subclasses supply the sensor limits, the ESM state and the safety
 * workpiece.
 */
package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISafetyState;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.PhysicalObject;
import com.quatelor.roboticsAPI.geometricModel.redundancy.IRedundancyCollection;
import com.quatelor.roboticsAPI.requestModel.GetAlphaAngleRequest;
import com.quatelor.roboticsAPI.requestModel.GetAlphaInverseKinematicsFromReferenceRequest;
import com.quatelor.roboticsAPI.requestModel.GetInverseKinematicsFromFrameAndRedundancyRequest;
import com.quatelor.roboticsAPI.requestModel.GetTorqueStateRequest;
import com.quatelor.roboticsAPI.sensorModel.ForceSensorData;
import com.quatelor.roboticsAPI.sensorModel.LbrTemperatureSensorData;
import com.quatelor.roboticsAPI.sensorModel.SensorForExternalForce;
import com.quatelor.roboticsAPI.sensorModel.SensorForExternalTorque;
import com.quatelor.roboticsAPI.sensorModel.SensorForLbrTemperatures;
import com.quatelor.roboticsAPI.sensorModel.SensorForMeasuredTorque;
import com.quatelor.roboticsAPI.sensorModel.TorqueSensorData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class for the KUKA Lightweight Robot.
 * 
 */
public abstract class LBR extends Robot
{
    private static final Logger LOG = LoggerFactory.getLogger(LBR.class);

    private final SensorForMeasuredTorque _sensorForMeasuredTorque;
    private final SensorForExternalTorque _sensorForExternalTorque;
    private final SensorForExternalForce _sensorForExternalForce;
    private final SensorForLbrTemperatures _sensorForLbrTemperatures;
    /**
     * Filled by the subclass's initGmsSensorLimits during construction; getTorqueSensorLimits
     * hands out this array reference itself, so a caller that writes into it changes the stored
     * limits.
     */
    protected double[] _gmsSensorLimits;

    public LBR(Controller controller, String name)
    {
        super(controller, name);

        // Runs from this constructor before any subclass constructor body, so an override must not
        // rely on subclass instance fields, which are still at their default values here.
        initGmsSensorLimits();

        _sensorForMeasuredTorque = new SensorForMeasuredTorque(this);
        _sensorForExternalTorque = new SensorForExternalTorque(this);
        _sensorForExternalForce = new SensorForExternalForce(this);
        _sensorForLbrTemperatures = new SensorForLbrTemperatures(this);
    }

    @Override
    protected int initializeJointCount()
    {
        // Used as the joint count; getInitialHomePosition sizes its JointPosition from it.
        return 7;
    }

    @Override
    protected JointPosition getInitialHomePosition()
    {
        return new JointPosition(getJointCount());
    }

    /**
     * Initializes the measured torque, external torque, external force and temperature sensors
     * built in the constructor.
     */
    @Override
    protected void onInitialize()
    {
        // The superclass is initialized before the four sensors, and the sensors are initialized
        // in the same order they were built.
        super.onInitialize();
        _sensorForMeasuredTorque.initialize();
        _sensorForExternalTorque.initialize();
        _sensorForExternalForce.initialize();
        _sensorForLbrTemperatures.initialize();
    }

    public final SensorForMeasuredTorque getSensorForMeasuredTorque()
    {
        return _sensorForMeasuredTorque;
    }

    public final TorqueSensorData getMeasuredTorque()
    {
        return _sensorForMeasuredTorque.getSensorData();
    }

    public final SensorForExternalTorque getSensorForExternalTorque()
    {
        return _sensorForExternalTorque;
    }

    public final TorqueSensorData getExternalTorque()
    {
        return _sensorForExternalTorque.getSensorData();
    }

    public SensorForExternalForce getSensorForExternalForce()
    {
        return _sensorForExternalForce;
    }

    public ForceSensorData getExternalForceTorque(final AbstractFrame measureFrame)
    {
        // Passes a null orientation frame on to the two-argument overload, which applies the same
        // flange check.
        return getExternalForceTorque(measureFrame, null);
    }

    public ForceSensorData getExternalForceTorque(final AbstractFrame measureFrame,
        final AbstractFrame orientationFrame)
    {
        // Accepts the flange itself or any frame below it and rejects other frames before the
        // sensor is read. A null measureFrame gets past the identity test and raises
        // NullPointerException at isChildOf rather than IllegalArgumentException.
        if (measureFrame != getFlange() && !measureFrame.isChildOf(getFlange()))
        {
            throw new IllegalArgumentException(
                    "The given measure frame is not connected to this robot's flange");
        }
        return _sensorForExternalForce.getSensorData(measureFrame, orientationFrame);
    }

    public final SensorForLbrTemperatures getSensorForTemperatures()
    {
        return _sensorForLbrTemperatures;
    }

    public final LbrTemperatureSensorData getTemperatures() {
    	return _sensorForLbrTemperatures.getSensorData();
    }
    /**
     * Returns an object representing the current safety state of the given robot.
     * Retries up to 15 times on an IllegalStateException before a final attempt.
     */
    @Override
    public ISafetyState getSafetyState()
    {
        int retries = 0;
        // The loop makes up to 15 attempts, and one more call follows it, so there are at most 16
        // calls. Each failure inside the loop is logged at warn level with no pause before the
        // next attempt. An exception from the final call propagates to the caller.
        while (retries < 15)
        {
            try
            {
                return super.getSafetyState();
            }
            catch (IllegalStateException ex)
            {
                LOG.warn(ex.getMessage(),ex);
                retries++;
            }
        }
        return super.getSafetyState();
    }

    /**
     * Returns the torque sensor limits for each joint.
     */
    public double[] getTorqueSensorLimits()
    {
        return _gmsSensorLimits;
    }

    /**
     * Checks the torque sensor for the given axis.
     * 
     * @param joint
     *            joint to check
     * 
     * @return <code>true</code> if the torque sensor state is OK, <code>false</code> otherwise.
     */
    public boolean checkTorqueSensor(JointEnum joint)
    {
        GetTorqueStateRequest request = new GetTorqueStateRequest(this, joint);

        // The request object is filled in place by the request service, so getResult is only read
        // after performRequest returns.
        getController().getRequestService().performRequest(request);

        GetTorqueStateRequest.ETorqueState stateTorqueSensor = request.getResult();

        // Any state other than OK, including a null result, yields false.
        if (stateTorqueSensor == GetTorqueStateRequest.ETorqueState.OK )
        {
            return true;
        }
        else 
        {
            return false;
        }
    }

    protected abstract void initGmsSensorLimits();

    public abstract void setESMState(String esmState);

    public abstract void setSafetyWorkpiece(PhysicalObject workpiece);

    public final double getAlphaAngle(final JointPosition joints)
    {
        // The controller computes the angle for the given joint values and returns it through the
        // request.
        GetAlphaAngleRequest aRequest = new GetAlphaAngleRequest(this, joints);
        getController().getRequestService().performRequest(aRequest);
        return aRequest.getResult();

    }

    public JointPosition getAlphaInverseKinematicFromReference(AbstractFrame frame,
        JointPosition correspondingJoints, double alphaAngle)
    {
        // The frame, the reference joint values and the target alpha angle all go to the
        // controller in one request, and the joint solution comes back as the result.
        GetAlphaInverseKinematicsFromReferenceRequest aRequest = new GetAlphaInverseKinematicsFromReferenceRequest(this, frame, correspondingJoints, alphaAngle);
        getController().getRequestService().performRequest(aRequest);
        return aRequest.getResult();
        
    }
    
    public JointPosition getInverseKinematicFromFrameAndRedundancy(AbstractFrame frame)
    {
    	// Checking null here means a null frame fails before getRedundancyInformationForDevice is
    	// called on it.
    	if (frame == null)
    	{
    		throw new IllegalArgumentException("Frame is null.");
    	}
    	
    	IRedundancyCollection redundancy = frame.getRedundancyInformationForDevice(this);
    	
    	if (redundancy == null)
    	{
    		throw new IllegalArgumentException("Redundancy information is null.");
    	}
    	
    	// Status, turn and E1 parameters must all be present. If any one is missing, the method
    	// throws before a request is sent to the controller.
    	if (!redundancy.getAllParameters().contains(StatusTurnRedundancy.StatusParameter.class)
			|| !redundancy.getAllParameters().contains(StatusTurnRedundancy.TurnParameter.class)
			|| !redundancy.getAllParameters().contains(LBRE1Redundancy.E1Parameter.class))
    	{
    		throw new IllegalArgumentException("Redundancy information is incomplete.");
    	}
    	
    	GetInverseKinematicsFromFrameAndRedundancyRequest request
    		= new GetInverseKinematicsFromFrameAndRedundancyRequest(this, frame);
    	
        getController().getRequestService().performRequest(request);
        
        return request.getResult();
    }
}
