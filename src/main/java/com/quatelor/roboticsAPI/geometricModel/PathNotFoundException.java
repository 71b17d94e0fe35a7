package com.quatelor.roboticsAPI.geometricModel;

/**
 * Thrown when two frames are not connected by a path of frames (or, if asked for, not by a
 * static one).
 */
public class PathNotFoundException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public PathNotFoundException(final AbstractFrame source, final AbstractFrame destination,
            final boolean staticPathOnly)
    {
        // For example, "No static path found from A to B", with both frames given by their
        // toString.
        super("No " + (staticPathOnly ? "static " : "") + "path found from " + source + " to " + destination);
    }
}
