package com.quatelor.roboticsAPI.geometricModel.connections;

/**
 * A connection whose transformation is not known locally, but queried from a processor, for
 * example the measured or commanded position of a robot flange relative to the robot base.
 */
public interface IQueryConnection extends IFrameConnection
{
    /**
     * @return the processor which answers the queries of this connection
     */
    ITrafoQueryProcessor getQueryProcessor();
}
