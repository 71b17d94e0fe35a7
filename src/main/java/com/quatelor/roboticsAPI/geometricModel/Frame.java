package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.redundancy.IRedundancyCollection;

/**
 * A frame: a coordinate system given by its transformation relative to its parent frame.
 * <p>
 * A frame created with one of the public constructors is a free frame, which belongs to no
 * object, such as a copy of another frame or a position read from a robot. The frames of the
 * objects in the scene graph are {@link ObjectFrame}s.
 */
public class Frame extends AbstractFrame
{
    /**
     * Subclasses may pass any provider; the public constructors all use a static one.
     */
    protected Frame(final ITransformationProvider transformationProvider)
    {
        super(transformationProvider);
    }

    /**
     * Creates a frame without parent.
     *
     * @param transformation
     *        the transformation relative to a parent set later
     */
    public Frame(final ITransformation transformation)
    {
        // Every public constructor ends here, so free frames always use a
        // StaticTransformationProvider.
        this(new StaticTransformationProvider(transformation));
    }

    /**
     * Creates a frame at the origin of its parent.
     *
     * @param parent
     *        the parent frame
     */
    public Frame(final AbstractFrame parent)
    {
        // The identity places the frame exactly at the parent's origin.
        this(parent, Transformation.IDENTITY);
    }

    /**
     * Creates a frame.
     *
     * @param parent
     *        the parent frame
     * @param transformation
     *        the transformation relative to the parent frame
     */
    public Frame(final AbstractFrame parent, final ITransformation transformation)
    {
        // The provider is created first, and the parent is attached afterwards through setParent.
        this(transformation);
        setParent(parent);
    }

    @Override
    public Frame getParent()
    {
        // The cast requires the parent to be a Frame; any other AbstractFrame parent makes it
        // throw ClassCastException.
        return (Frame) super.getParent();
    }

    /**
     * Calculates the transformation from this frame to another frame.
     *
     * @param destination
     *        the destination frame
     * @return the transformation
     * @throws PathNotFoundException
     *         if the frames are not connected
     */
    public Transformation calculateTransformationTo(final Frame destination)
    {
        return transformationTo(destination);
    }

    /**
     * Finds the chain of frames from this frame to another frame.
     *
     * @param destination
     *        the destination frame
     * @return the chain, or null if the frames are not connected
     */
    public FrameChain findFrameChainTo(final Frame destination)
    {
        // The result is null when the frames lie in different trees.
        return FrameChain.create(this, destination);
    }

    /**
     * Determines whether this frame moves with another frame, i.e. is that frame or lies below it.
     *
     * @param frame
     *        the other frame
     * @return true if this frame is the frame or one of its descendants
     */
    public boolean isDependentOn(final Frame frame)
    {
        // A frame counts as dependent on itself.
        return this == frame || isChildOf(frame);
    }

    /**
     * Finds the object at the top of the scene graph that this frame belongs to.
     *
     * @return the root object, or null if the root frame of this frame belongs to no object
     */
    public SpatialObject findRootObject()
    {
        final AbstractFrame root = findRoot();
        // Free frames have no owner, so a tree whose root is not an ObjectFrame gives null.
        return root instanceof ObjectFrame ? ((ObjectFrame) root).getOwner() : null;
    }

    /**
     * Gets the redundancy information of this frame for a robot.
     *
     * @param robotId
     *        the name of the robot
     * @return the redundancy information, or null if there is none
     */
    public IRedundancyCollection getRedundancyInformation(final String robotId)
    {
        return getRedundancyInformation().get(robotId);
    }
}
