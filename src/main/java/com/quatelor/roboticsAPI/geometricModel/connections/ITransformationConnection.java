package com.quatelor.roboticsAPI.geometricModel.connections;

/**
 * A static connection: the frames are connected by a fixed transformation.
 */
public interface ITransformationConnection extends IFrameConnection
{
}
