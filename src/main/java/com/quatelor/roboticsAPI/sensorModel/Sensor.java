package com.quatelor.roboticsAPI.sensorModel;

import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.deviceModel.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a sensor in the RoboticsAPI.
 * 
 * <p>
 * A {@link Sensor} gets sensor data from the controller using {@link #getSensorData()}. The
 * {@link ISensorDataProcessor} which are added to the object using {@link #addProcessor(ISensorDataProcessor)}
 * processes the sensor data.
 * 
 * @param <T>
 *     the kind of the data type the sensor delivers
 * 
 * 
 */
public abstract class Sensor<T extends ISensorData<T>>
    extends Device
{
    /**
     * Processors run in the order they were added. Duplicates are allowed, so a processor added
     * twice runs twice. The list has no locking, so changing it while getSensorData iterates on
     * another thread can throw ConcurrentModificationException.
     */
    private final List<ISensorDataProcessor<T>> _dataProcessors;

    /**
     * Constructor of {@link Sensor}.
     * 
     * @param controller
     *          to which the controller belongs, not null
     *
     * @param name
     *          the name of the sensor, not null
     */
    protected Sensor(Controller controller, String name)
    {
        super(controller, name);
        _dataProcessors = new ArrayList<ISensorDataProcessor<T>>();
    }

    /**
     * Gets the current sensor data from the controller and process them with all
     * added processor in the order they were added.
     * 
     * @return - the ({@link #processSensorData(ISensorData)})-processed sensor data
     */
    public T getSensorData()
    {
        // The raw data is fetched first, then passed through the processors. Subclasses change
        // what is fetched by overriding createRequest.
        T data = refreshSensorData();
        data = processSensorData(data);
        return data;
    }

    /**
     * Gets the current sensor data from the controller.
     * 
     * @return - the raw sensor data
     */
    protected T refreshSensorData()
    {
        // This goes through createRequest, so an override such as the flange request in
        // SensorForExternalForce takes effect here. The result is read from the request after
        // performRequest returns.
        GetSensorDataRequest<T> req = createRequest();
        getController().getRequestService().performRequest(req);
        return req.getResult();
    }

    /**
     * Creates a new {@link GetSensorDataRequest}.
     * 
     * @return
     *  a new {@link GetSensorDataRequest}
     */
    protected GetSensorDataRequest<T> createRequest()
    {
        return new GetSensorDataRequest<T>(this);
    }
   
    /**
     * Processes a sensor data object.
     * 
     * @param data
     *     the data to be processed
     * 
     * @return
     *     the data processed by all added processor in the order they were added
     *          
     */
    protected T processSensorData(T data)
    {
        // Each processor receives the previous one's output. With no processors, the raw data
        // object is returned unchanged.
        T procData = data;
        for(ISensorDataProcessor<T> processor : _dataProcessors)
        {
            procData = processor.process(procData);
        }
        return procData;
    }
    
    /**
     * Deletes all {@link ISensorDataProcessor} which are currently added to the sensor.
     */
    public void deleteProcessors()
    {
        _dataProcessors.clear();
    }

    /**
     * Adds an {@link ISensorDataProcessor} to the list of processors which processes the data
     * when {@link #getSensorData()} gets data.
     * 
     * @param processor
     *     the {@link ISensorDataProcessor} to add
     */
    public void addProcessor(ISensorDataProcessor<T> processor)
    {
        if (processor == null)
        {
            throw new IllegalArgumentException("processor is null");
        }
        _dataProcessors.add(processor);
    }

    /**
     * Deletes an {@link ISensorDataProcessor} from the list of processors which processes the data
     * when {@link #getSensorData()} gets data.
     * 
     * @param processor
     *     the {@link ISensorDataProcessor} to delete
     */
    public void deleteProcessor(ISensorDataProcessor<T> processor)
    {
        if (processor == null)
        {
            throw new IllegalArgumentException("processor is null");
        }
        // List.remove matches with equals and removes only the first match. A processor added
        // twice therefore still runs once, and removing one never added does nothing.
        _dataProcessors.remove(processor);
    }

}
