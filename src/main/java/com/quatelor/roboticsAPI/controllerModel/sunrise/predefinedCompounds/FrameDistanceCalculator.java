/*
 * Declares a module named FrameDistanceCalculator with two input ports and two output ports. The
 * constructor registers all of them once under fixed names, and the getters hand out those same
 * port objects so callers can wire them into the data flow.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;

/**
 * This is the virtual counter part of the real HFM extension plugin "FrameDistanceCalculator"
 * 
 */
public class FrameDistanceCalculator extends Module
{
    private final InPort _currentDistanceTrafo;
    private final InPort _currentOrientationTrafo;

    private final OutPort _isNear;
    private final OutPort _currentDistance;

    /**
     * Constructor
     */
    public FrameDistanceCalculator()
    {
        super("FrameDistanceCalculator");
        // Ports are added only here, so each instance owns exactly one of each, and no getter
        // creates a new port.
        _currentDistanceTrafo = addInPort("currentDistanceTrafo");
        _currentOrientationTrafo = addInPort("currentOrientationTrafo");

        _isNear = addOutPort("isNear");
        _currentDistance = addOutPort("currentDistance");
    }

    /**
     * Returns the port registered under the name currentDistanceTrafo.
     */
    public InPort getCurrentFrameTrafo()
    {
        return _currentDistanceTrafo;
    }

    public InPort getCurrentOrientationTrafo()
    {
        return _currentOrientationTrafo;
    }

    /**
     * True if point-to-point distance is below threshold
     */
    public OutPort getIsNear()
    {
        return _isNear;
    }

    /**
     * values {0, 1, 2}
     */
    public OutPort getCurrentDistance()
    {
        return _currentDistance;
    }
}
