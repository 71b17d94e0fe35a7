package com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering;

import com.quatelor.roboticsAPI.geometricModel.LoadData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Groups per-joint mastering settings under one configuration ID together with the load data they
 * were taught with.
 */
public class MasteringConfig
{
    /** Mastering configuration of all joints. */
    private Map<Integer, MasteringJointConfig> _jointMasteringConfigs = new HashMap<Integer, MasteringJointConfig>();

    /** The ID of the mastering configuration. */
    private String _masteringConfigId;

    /** The {@link LoadData} of the mastering configuration. */
    private LoadData _loadData;

    /**
     * Creates a new instance of {@link MasteringConfig}.
     * 
     * @param masteringConfigId
     *            the configuration ID
     * @param loadData
     *            the {@link LoadData} of the configuration
     */
    public MasteringConfig(final String masteringConfigId, final LoadData loadData)
    {
        // Neither argument is checked, so the ID and load data may be null.
        _masteringConfigId = masteringConfigId;
        _loadData = loadData;
    }

    /**
     * Adds the MasteringJointConfig for a joint
     * 
     * @param jointIndex
     *            index of the joint
     * @param jointConfig
     *            the MasteringJointConfig
     */
    public void put(final int jointIndex, final MasteringJointConfig jointConfig)
    {
        // One entry per joint index; putting the same index again replaces the earlier config.
        _jointMasteringConfigs.put(jointIndex, jointConfig);
    }

    /**
     * Returns the ID of this mastering configuration.
     * 
     * @return the mastering configuration ID
     */
    public String getMasteringConfigId()
    {
        return _masteringConfigId;
    }

    /**
     * Returns all {@link MasteringJointConfig} s
     * 
     * @return the {@link MasteringJointConfig} s
     */
    public Map<Integer, MasteringJointConfig> getJointMasteringConfigs()
    {
        // Read-only view of the live map, so later put calls show through it.
        return Collections.unmodifiableMap(_jointMasteringConfigs);
    }

    /**
     * Returns the {@link LoadData} of this configuration.
     * 
     * @return the loadData
     */
    public LoadData getLoadData()
    {
        return _loadData;
    }

}
