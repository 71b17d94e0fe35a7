package com.quatelor.roboticsAPI.sensorModel;

/**
* A {@link IDataRecorder} allows to record data during motion.
* 
*/
public interface IDataRecorder
{
    /**
     * Queries if the data recorder is enabled on the motion pipeline.
     * 
     * @return <code>true</code> if the data recorder is enabled;
     *         <code>false</code> otherwise
     */
    public boolean isEnabled();

    /**
     * Queries if the data recorder is currently recording.
     * 
     * @return <code>true</code> if the data recorder is recording;
     *         <code>false</code> otherwise
     */
    public boolean isRecording();

    /**
     * Enables the data recorder with a given configuration for cyclic recording.<br>
     * If another configuration is still enabled in the motion pipeline, this sequence will be
     * merged with it
     * or throw an {@link RuntimeException} if this is not possible.
     * 
     * @param configuration
     *            the configuration to be applied
     * 
     * @throws IllegalArgumentException
     *             if the configuration argument is <code>null</code>
     */
    public void enable(RecorderConfiguration configuration);

    /**
     * Enables the data recorder with a given configuration to record for a single time period.<br>
     * If another configuration is still enabled in the motion pipeline, this sequence will be
     * merged with it
     * or throw an {@link RuntimeException} if this is not possible.
     * 
     * @param conf
     *            the configuration to be applied
     * 
     * @throws IllegalArgumentException
     *             if the conf argument is <code>null</code>
     */
    public void startRecording(RecorderConfiguration conf);

    /**
     * Stops a recording that was started; it takes no configuration.
     */
    public void stopRecording();

    /**
     * Returns the recorder configuration that is currently running.
     * 
     * @return the current configuration, <code>null</code> if the data recorder is not enabled.
     */
    public RecorderConfiguration getConfiguration();

    /**
     * Returns a configurator for building a RecorderConfiguration, which is then passed to enable
     * or startRecording.
     */
    public RecorderConfigurator getConfigurator();
}
