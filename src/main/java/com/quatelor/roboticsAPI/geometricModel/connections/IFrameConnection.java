package com.quatelor.roboticsAPI.geometricModel.connections;

/**
 * The connection of a frame to the next frame of a path, such as its parent.
 */
public interface IFrameConnection
{
}
