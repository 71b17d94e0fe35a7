/*
 * Holds the Cartesian velocity limit reported by each source, together with an aggregated limit,
 * and works out which sources match that aggregated limit. The constructor checks the map and
 * stores it as given. It then fills a set, once, with every source whose limit equals the
 * aggregated value. The getters read either from the map or from that set.
 */
package com.quatelor.roboticsAPI.deviceModel;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Class providing information about the cartesian velocity limit source(s) and the maximum velocity limit
 * 
 */
public class CartesianVelocityLimitInfo
{
    /**
     * An aggregated limit with this value means no valid limit, and then no source is recorded.
     */
    public static final int INVALID_CARTESIAN_VELOCITYVALUE = -1;

    private final Map<CartVelocityLimitSourceType, Integer> _velocityLimitSourceMap;
    private final Set<CartVelocityLimitSourceType> _aggregatedVelocityLimitSources;
    private Integer _aggregatedVelocityLimit;

    public CartesianVelocityLimitInfo(final Map<CartVelocityLimitSourceType, Integer> velocitySourceMap, final int aggregatedVelocityLimit)
    {
        if (velocitySourceMap == null)
        {
            throw new IllegalArgumentException("The velocitySourceMap argument must not be null!");
        }

        // Only the key count is compared with the number of enum constants, which is three.
        if (velocitySourceMap.keySet().size() != CartVelocityLimitSourceType.values().length)
        {
            throw new IllegalArgumentException(String.format("The velocitySourceMap argument must contain all entries for %s enum values!", CartVelocityLimitSourceType.class.getSimpleName()));
        }

        // The map itself is kept, so later changes to it show in the getters and toString but not
        // in the source set, which is never recomputed.
        _velocityLimitSourceMap = velocitySourceMap;
        _aggregatedVelocityLimitSources = EnumSet.noneOf(CartVelocityLimitSourceType.class);
        _aggregatedVelocityLimit = aggregatedVelocityLimit;

        fillVelocityLimitSourcesSet();
    }

    /**
     * The set is returned directly, not copied.
     */
    public Set<CartVelocityLimitSourceType> getVelocityLimitSources()
    {
        return _aggregatedVelocityLimitSources;
    }

    public Integer getAggregatedVelocityLimit()
    {
        return _aggregatedVelocityLimit;
    }

    public Integer getDeviceVelocityLimit()
    {
        return _velocityLimitSourceMap.get(CartVelocityLimitSourceType.DEVICE);
    }

    public Integer getOperationModeVelocityLimit()
    {
        return _velocityLimitSourceMap.get(CartVelocityLimitSourceType.OPERATIONMODE);
    }

    public Integer getSafetyVelocityLimit()
    {
        return _velocityLimitSourceMap.get(CartVelocityLimitSourceType.SAFETY);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(256);
        // Entries come in the given map's own iteration order, each written as, for example,
        // "DEVICE: 250; ", and a separator follows the last one too.
        for (Map.Entry<CartVelocityLimitSourceType, Integer> currentVelocityLimitEntry : _velocityLimitSourceMap.entrySet())
        {
            sb.append(currentVelocityLimitEntry.getKey());
            sb.append(": ");
            sb.append(currentVelocityLimitEntry.getValue());
            sb.append("; ");
        }

        return sb.toString();
    }

    /**
     * Check which velocity limit sources correspond to the aggregated velocity limit.
     */
    private void fillVelocityLimitSourcesSet()
    {
        if (_aggregatedVelocityLimit != null && _aggregatedVelocityLimit == INVALID_CARTESIAN_VELOCITYVALUE)
        {
            return; // Invalid value
        }
        else
        {
            // Example: aggregated 250 with DEVICE 250, SAFETY 250 and OPERATIONMODE 1000 yields
            // {DEVICE, SAFETY}.
            for (Map.Entry<CartVelocityLimitSourceType, Integer> currentVelocityLimitEntry : _velocityLimitSourceMap.entrySet())
            {
                // Integer.equals compares numeric values, so sources match by number and not by
                // object identity; a source mapped to null never matches.
                if (_aggregatedVelocityLimit.equals(currentVelocityLimitEntry.getValue()))
                {
                    _aggregatedVelocityLimitSources.add(currentVelocityLimitEntry.getKey());
                }
            }
        }
    }
}
