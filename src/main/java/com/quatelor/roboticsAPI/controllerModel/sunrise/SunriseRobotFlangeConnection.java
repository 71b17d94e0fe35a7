/*
 * Marks the base-to-flange transformation of one named robot as something to be queried, carrying
 * the processor that answers such queries. Each instance owns a fresh, initially empty attribute
 * container.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.geometricModel.connections.IQueryConnection;
import com.quatelor.roboticsAPI.geometricModel.connections.ITrafoQueryProcessor;
import com.quatelor.parameters.Attributes;
import com.quatelor.parameters.IAttributeContainer;

public class SunriseRobotFlangeConnection implements IQueryConnection
{
    private final ITrafoQueryProcessor _queryProcessor;
    private final String _robotName;
    private final IAttributeContainer _attributes;

    public SunriseRobotFlangeConnection(
        final ITrafoQueryProcessor trafoQueryProcessor, final String robotName)
    {
        super();
        // Created per instance, so attributes added through getAttributes stay on this connection
        // only.
        _attributes = new Attributes();
        _queryProcessor = trafoQueryProcessor;
        _robotName = robotName;
    }

    public ITrafoQueryProcessor getQueryProcessor()
    {
        return _queryProcessor;
    }

    @Override
    public String toString()
    {
        return "base-flange of " + _robotName;
    }

    public IAttributeContainer getAttributes()
    {
        return _attributes;
    }
}
