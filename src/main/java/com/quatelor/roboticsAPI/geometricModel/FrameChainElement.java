package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.roboticsAPI.geometricModel.connections.IFrameConnection;

/**
 * A frame on a {@link FrameChain}, with the connection to the next frame of the chain.
 */
public final class FrameChainElement
{
    private final AbstractFrame _frame;
    private final FrameChainElement _next;
    private final ITransformationProvider _connectionToNextFrame;

    /**
     * True if the next frame is the parent of this frame, false if it is a child.
     */
    private final boolean _nextIsParent;

    FrameChainElement(final AbstractFrame frame, final FrameChainElement next)
    {
        _frame = frame;
        _next = next;
        // Compared by identity with the parent of this frame; at the end of the chain it is false,
        // and otherwise a next frame that is not the parent is taken as a child.
        _nextIsParent = next != null && next._frame == frame.getParent();
        // A provider connects its own frame to that frame's parent, so the connection is the
        // provider of whichever of the two frames is the child.
        _connectionToNextFrame = next == null ? null
                : (_nextIsParent ? frame : next._frame).getTransformationProvider();
    }

    AbstractFrame getFrame()
    {
        return _frame;
    }

    boolean isNextParent()
    {
        return _nextIsParent;
    }

    public boolean hasNext()
    {
        return _next != null;
    }

    /**
     * @return the next element, or null at the end of the chain
     */
    public FrameChainElement getNext()
    {
        return _next;
    }

    /**
     * Gets the connection between this frame and the next one, which is the transformation
     * provider of the one of both that is the child of the other.
     *
     * @return the connection, or null at the end of the chain
     */
    public IFrameConnection getConnectionToNextFrame()
    {
        return _connectionToNextFrame;
    }
}
