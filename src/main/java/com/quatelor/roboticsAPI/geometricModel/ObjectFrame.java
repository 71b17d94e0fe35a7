package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.motion.MotionContainerState;
import com.quatelor.motion.execution.IMotionExecutionService;
import com.quatelor.roboticsAPI.RoboticsAPIUtilities;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.executionModel.ExecutionState;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.MatrixTransformation;
import com.quatelor.roboticsAPI.motionModel.IMotion;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.roboticsAPI.motionModel.IMotionContainerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A frame which is associated with a {@link SceneGraphObject}.
 * <p>
 * Object frames are derived from the {@link AbstractFrame}. The main difference is an object frame
 * can be part of a {@link SceneGraphObject} sub tree and is therefore referred to an attached
 * parent frame instead of reference frames.
 * <p>
 * The root frame of a {@link SpatialObject} can be seen as the "connector" of the object in the
 * scene graph.
 * <p>
 * This class is also the entry point for defining the motion behavior of movable objects by
 * applying motions to individual object frames.
 * <p>
 * Various relations between object frames and spatial objects are possible:
 * <ul>
 * <li>An {@link ObjectFrame} can be the root frame of a {@link SpatialObject} which belongs to
 * exactly one {@link SpatialObject}.
 * <li>An {@link ObjectFrame} can be the child frame of a {@link SpatialObject}. Any number of child
 * frames may be attached to an object.
 * <li>An {@link ObjectFrame} can be a reference frame of a {@link SpatialObject}. The number of
 * reference frames is unbound. Every object frame may be a reference frame for other frames. Only a
 * SpatialObject is able to specify reference frames. This means: If a {@link SpatialObject} X has a
 * SubTree and the object frame A is allowed to be a reference frame for all other objects including
 * sub tree frames. But the object frames of the sub tree are not allowed to be reference frames for
 * the object frame A because the sub tree is manipulated by the {@link SpatialObject} X.
 * </ul>
 */
public class ObjectFrame extends Frame
{
    /**
     * One logger is shared by all frames. It reports a remove request for a frame that is not a
     * child.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ObjectFrame.class);

    private final static String DELIMITER = "_";
    private final List<ObjectFrame> _children = new ArrayList<ObjectFrame>();
    /**
     * This is a read-only view over the live list, not a copy, so readers see changes made by
     * other threads while they use it.
     */
    private final List<ObjectFrame> _childrenUnmodifiable = Collections.unmodifiableList(_children);
    private SceneGraphObject _owner;

    /**
     * This id is meant to store the instance association within the world.
     */
    private final String _id;

    public ObjectFrame(final String name, final ObjectFrame parent, final SceneGraphObject owner,
            final ITransformationProvider transformationProvider)
    {
        // The provider is passed to the superclass before the null check below, so the superclass
        // receives it even when it is null. The IllegalArgumentException is thrown only
        // afterwards.
        super(transformationProvider);
        if (owner == null)
        {
            throw new IllegalArgumentException("owner is null");
        }
        if (name == null)
        {
            throw new IllegalArgumentException("name is null");
        }
        if (transformationProvider == null)
        {
            throw new IllegalArgumentException("transformationProvider is null");
        }
        // Each frame gets a fresh random id with "_" in front, so two frames with the same name
        // still have different ids.
        _id = DELIMITER + UUID.randomUUID();
        setName(name);
        _owner = owner;
        // Registration with the parent happens last, after name and owner are set. The parent's
        // child list therefore never holds a frame whose owner is unset.
        changeParent(parent);
    }

    protected void unregisterFromParent()
    {
        // The parent is read into a local for the null check, but getParent() is called again for
        // the removal.
        final ObjectFrame parent = getParent();
        if (parent != null)
        {
            getParent().removeChild(this);
        }
    }

    /**
     * Create a new <code>ObjectFrame</code> as child of a parent frame with an offset transformation
     * relative to the parent. This type is permanently associated to a static transformation
     * relative to the parent frame.
     * 
     * @param name
     *            the name of this new frame.
     * @param parent
     *            the parent frame (which owns the owner of this frame, too).
     * @param offset
     *            the static transformation of this frame relative to the parent frame.
     */
    protected ObjectFrame(final String name, final ObjectFrame parent,
            final ITransformation offset)
    {
        // The owner is taken from the parent, so a null parent fails here with a
        // NullPointerException rather than an IllegalArgumentException.
        this(name, parent, parent.getOwner(), new StaticTransformationProvider(offset));
    }

    protected ObjectFrame(final String id, final String name, final ObjectFrame parent,
            final ITransformation offset)
    {
        // The delegated constructor installs an identity provider; here it is replaced by the
        // offset provider once the frame is registered with its parent.
        this(id, name, parent.getOwner(), parent);
        setTransformationProvider(new StaticTransformationProvider(offset));
    }

    /**
     * Create a new <code>ObjectFrame</code> as child of a parent frame and belonging to an owner.
     * 
     * @param name
     *            the name of this new frame
     * @param owner
     *            the owner of this new frame
     * @param parent
     *            the parent frame, must belong to the same owning
     */
    protected ObjectFrame(final String name, final SceneGraphObject owner,
            final ObjectFrame parent)
    {
        this(name, parent, owner, new StaticTransformationProvider(
                MatrixTransformation.IDENTITY));
    }

    /**
     * Create a new <code>ObjectFrame</code> with an ID, a name, owner and a parent frame.
     * 
     * @param id
     *            the ID of this new frame.
     * @param name
     *            the name of this new frame.
     * @param owner
     *            the owner of this new frame.
     * @param parent
     *            the parent frame of this new frame, must belong to the same owner.
     */
    protected ObjectFrame(final String id, final String name, final SceneGraphObject owner,
            final ObjectFrame parent)
    {
        super(new StaticTransformationProvider(MatrixTransformation.IDENTITY));
        if (id == null)
        {
            throw new IllegalArgumentException("id is null");
        }
        if (owner == null)
        {
            throw new IllegalArgumentException("owner is null");
        }
        if (name == null)
        {
            throw new IllegalArgumentException("name is null");
        }
        _id = id;
        setName(name);
        _owner = owner;
        changeParent(parent);
    }

    protected void addChild(final ObjectFrame frame)
    {
        // The child list is guarded by its own monitor. Every add, remove and snapshot must lock
        // it so that concurrent changes to the tree stay consistent.
        synchronized (_children)
        {
            // Adding the same frame twice fails here, because a child list with duplicates would
            // need more than one remove to take the frame out.
            if (_children.contains(frame))
            {
                throw new IllegalArgumentException("Frame " + frame
                        + " is already child of the frame " + this);
            }
            _children.add(frame);
        }
    }

    /**
     * This function searches the entire sub-tree of an object frame matching the children to the
     * specified owner. The call of this function is only valid if all the decedents of the sub-tree
     * are moved to the new owner.
     * 
     * @param newOwner
     */
    protected void internalSetOwner(final SceneGraphObject newOwner)
    {
        // Only children that have the same owner as this frame move to the new owner. Children
        // owned by an attached object keep their own owner, and the recursion stops at them.
        for (final ObjectFrame f : getChildrenSnapshot())
        {
            if (_owner.equals(f.getOwner()))
            {
                f.internalSetOwner(newOwner);
            }
        }
        // The owner changes only after the loop, because the loop compares each child against the
        // old owner.
        _owner = newOwner;
    }

    protected void setOwner(final SceneGraphObject owner)
    {
        if (owner == null)
        {
            throw new IllegalArgumentException("owner is null");
        }
        _owner = owner;
    }

    /**
     * Unique ID which is associated to this instance and can be used to find the frame instance in
     * a world object model.
     * 
     * @return the unique ID of this frame instance.
     */
    public String getId()
    {
        return _id;
    }

    protected void removeChild(final ObjectFrame frame)
    {
        synchronized (_children)
        {
            // Removing a frame that is not a child only logs a warning. It does not throw, so
            // repeated detaches are tolerated.
            if (!_children.remove(frame))
            {
                LOG.warn("Could not remove child frame: '{}' not found in children list.", frame);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelor.roboticsAPI.geometricModel.AbstractFrame#getParent()
     */
    @Override
    public ObjectFrame getParent()
    {
        return (ObjectFrame) super.getParent();
    }

    /**
     * Get an unmodifiable list of this frames children.
     * 
     * @deprecated Use getChildrenSnapshot() which will return a snapshot of the children at the
     *             time of the call. Further modifications to the children will be concurrent
     *             access, which can be a nightmare.
     * @return an unmodifiable list of this frames children.
     */
    @Deprecated
    public List<ObjectFrame> getChildren()
    {
        synchronized (_children)
        {
            // The lock covers only returning the reference, not the caller's later reads of the
            // list.
            return _childrenUnmodifiable;
        }
    }

    /**
     * Get a snapshot of children at this time.
     * 
     * @return A modifiable list with the children, which has nothing to do with the children list
     *         of the frame. This makes it easier consume concurrent changes and modify the children
     *         list while iterating over the snapshot.
     */
    public List<ObjectFrame> getChildrenSnapshot()
    {
        synchronized (_children)
        {
            // The copy is made while holding the lock, so callers can iterate over it while other
            // threads change the tree.
            return new ArrayList<ObjectFrame>(_children);
        }
    }

    /**
     * Get a child frame of this frame by its name.
     * 
     * @param childName
     *            name of the child frame
     * @return the frame with the specified parent and name or <code>null</code> if no such frame
     *         can be found
     */
    public ObjectFrame getChild(final String childName)
    {
        for (final ObjectFrame objectFrame : getChildrenSnapshot())
        {
            // This is a linear search, and the first match in insertion order wins when two
            // children share a name. A null childName never matches.
            if (objectFrame.getName().equals(childName))
            {
                return objectFrame;
            }
        }
        return null;
    }

    /**
     * The owner of the object frame is the {@link SceneGraphObject} instance that allows the user
     * to manipulate the frame.
     * <p>
     * The following relations between the owner and the frame exists:
     * <ul>
     * <li>The root frame of a {@link SpatialObject} object sub tree belongs to the object</li>
     * <li>An individual object frame defined by the user belongs to its spatial object</li>
     * </ul>
     * 
     * @return the object which owns this frame.
     */
    public SpatialObject getOwner()
    {
        return (SpatialObject) _owner;
    }

    /**
     * The path of this frame below the root frame of its owner, which
     * {@link SpatialObject#findFrame(String)} finds.
     * 
     * @return the path, empty for the root frame
     */
    public String getFramePath()
    {
        return TreeUtilities.getFramePath(this, _owner.getRootFrame());
    }

    /**
     * Attaches the owner of this {@link ObjectFrame} to the specified object frame. The source
     * reference of the attachment specifies the referenced frame.<br>
     * <ul>
     * <li>If this {@link ObjectFrame} is the root frame, the whole object is moved relative to the
     * destination.</li>
     * <li>If this {@link ObjectFrame} is a child frame, the owner is placed so that this child frame
     * lies on the destination.</li>
     * </ul>
     * 
     * After successful creating the attachment relationship this {@link ObjectFrame} moves with the
     * destination frame.
     * 
     * @param frame
     *            the destination frame.
     */
    public void attachTo(final ObjectFrame frame)
    {
        if (frame == null)
        {
            throw new IllegalArgumentException("frame is null");
        }
        attachTo(frame, MatrixTransformation.IDENTITY);
    }

    /**
     * Attaches this {@link ObjectFrame} to the specified frame using the specified
     * {@link ITransformation}.
     * 
     * @param frame
     *            the future parent frame, must not be null.
     * @param trans
     *            the offset transformation of this frame to the specified parent frame, must not be
     *            null
     */
    public void attachTo(final ObjectFrame frame, final ITransformation trans)
    {
        if (trans == null)
        {
            throw new IllegalArgumentException("trans is null");
        }
        if (frame == null)
        {
            throw new IllegalArgumentException("frame is null");
        }
        if (getOwner() == null)
        {
            throw new IllegalStateException("Can not attach a frame which has no owner.");
        }
        // Comparing by reference stops an object from being attached to one of its own frames,
        // which would make a cycle.
        if (getOwner() == frame.getOwner())
        {
            throw new IllegalStateException("Can not attach to a frame of the same object.");
        }

        if (getOwner() instanceof SpatialObject)
        {
            // The offset is given for this frame, but the owner is attached by its root frame. The
            // frame-to-root transformation is therefore composed after the offset, so this frame
            // ends up at trans from the target frame.
            final ITransformation toOwnerBase = transformationTo(getOwner().getRootFrame());
            ((SpatialObject) getOwner()).attachTo(frame, trans.compose(toOwnerBase));
        }
        else
        {
            throw new IllegalStateException("Cannot attach this object " + getOwner());
        }

    }

    protected void changeParent(final ObjectFrame parent)
    {
        // The frame is removed from its old parent before the new parent is set. Otherwise it
        // would be listed as a child by both parents.
        if (getParent() != null)
        {
            getParent().removeChild(this);
        }
        // super.setParent is used directly, because this class's own setParent override calls back
        // into changeParent and would recurse.
        super.setParent(parent);
        if (getParent() != null)
        {
            getParent().addChild(this);
        }
    }

    @Override
    protected void setParent(final AbstractFrame parent)
    {
        // A null parent is not an ObjectFrame, so this path rejects null even though changeParent
        // itself accepts it.
        if (parent instanceof ObjectFrame)
        {
            changeParent((ObjectFrame) parent);
        }
        else
        {
            throw new IllegalArgumentException(
                    "Only an object frame can be parent of the object frame.");
        }
    }

    /**
     * Check if the given frame is part of this frames object hierarchy.
     * 
     * @param frame
     *            frame to check for parentship
     * @return <code>true</code> if the hierarchy containes the given frame
     */
    protected boolean isPartOfSubTree(final ObjectFrame frame)
    {
        boolean retVal = false;
        for (final ObjectFrame child : getChildrenSnapshot())
        {
            // The search is depth-first and stops at the first match. The frame itself is not
            // counted, only its descendants.
            if (child.equals(frame))
            {
                return true;
            }
            retVal = child.isPartOfSubTree(frame);
            if (retVal)
            {
                return retVal;
            }
        }
        return retVal;
    }

    /**
     * Execute the specified motion in an asynchronous or synchronous fashion.
     * 
     * @see ObjectFrame#move(IMotion, IMotionContainerListener)
     */
    private IMotionContainer exec(final IMotion motion, final boolean synchron,
            final IMotionContainerListener listener)
    {
        if (motion == null)
        {
            throw new IllegalArgumentException("motion is null");
        }

        // The device that owns this frame executes the motion; this frame is the one that is
        // moved.
        final Device device = RoboticsAPIUtilities.searchDevice(Device.class, this);
        final IMotionExecutionService service = device.getController().getExecutionService();
        if (synchron)
        {
            // The synchronous path blocks until the motion has finished. The asynchronous one
            // returns as soon as the motion has been issued.
            return service.executeMotion(device, this, motion, adapt(listener));
        }
        return service.executeMotionAsync(device, this, motion, adapt(listener));
    }

    private static com.quatelor.motion.IMotionContainerListener adapt(final IMotionContainerListener listener)
    {
        if (listener == null)
        {
            return null;
        }
        return new com.quatelor.motion.IMotionContainerListener()
        {
            @Override
            public void onContainerStateChanged(final IMotionContainer container, final MotionContainerState state)
            {
                listener.onStateChanged(container, state == MotionContainerState.ERROR ? ExecutionState.INVALID
                        : ExecutionState.valueOf(state.name()));
            }

            @Override
            public void motionStarted(final IMotionContainer container, final IMotion motion)
            {
                listener.motionStarted(motion);
            }

            @Override
            public void motionFinished(final IMotionContainer container, final IMotion motion)
            {
                listener.motionFinished(motion);
            }

            @Override
            public void containerFinished(final IMotionContainer container)
            {
                listener.containerFinished(container);
            }
        };
    }

    /**
     * Executes the specified motion in an asynchronous fashion.
     * <p>
     * This means the control flow will return immediately after issuing the motion.
     * 
     * @param motion
     *            the motion to execute, must not be null.
     * @return a motion container, see the individual motions for a more detailed description
     *         regarding the return value.
     */
    public IMotionContainer moveAsync(final IMotion motion)
    {
        // The listener is cast to pick this overload; null means no listener is used.
        return moveAsync(motion, (IMotionContainerListener)null);
    }

    /**
     * Executes the specified motion in an asynchronous fashion.
     * <p>
     * This means the control flow will return immediately after issuing the motion.
     * 
     * @param motion
     *            the motion to execute, must not be null.
     * @param listener
     *            the event listener object to be called on various motion events or null if no
     *            listener should be used
     * @return a motion container, see the individual motions for a more detailed description
     *         regarding the return value.
     */
    public IMotionContainer moveAsync(final IMotion motion, final IMotionContainerListener listener)
    {
        return exec(motion, false, listener);
    }

    /**
     * Executes the specified motion in a synchronous fashion.
     * 
     * @param motion
     *            the motion to execute, must not be null.
     * @return a motion container, see the individual motions for a more detailed description
     *         regarding the return value.
     */
    public IMotionContainer move(final IMotion motion)
    {
        return move(motion, (IMotionContainerListener)null);
    }

    /**
     * Executes a motion in a synchronous fashion. This means within the application the control
     * flow will return only if the motion execution finished.
     * 
     * @param motion
     *            the motion to execute, must not be null.
     * @param listener
     *            the event listener object to be called on various motion events or null if no
     *            listener should be used
     * @return a motion container, see the individual motions for a more detailed description
     *         regarding the return value
     */
    public IMotionContainer move(final IMotion motion, final IMotionContainerListener listener)
    {
        return exec(motion, true, listener);
    }

    /**
     * Convenience call to get alpha rotation angle from relative transformation to parent frame.
     * 
     * @return the alpha angle [RAD]
     */
    public double getAlphaRad()
    {
        // All these convenience getters are relative to the parent frame, not to world
        // coordinates.
        return getTransformationFromParent().getAlphaRad();
    }

    /**
     * Convenience call to get beta rotation angle from relative transformation to parent frame.
     * 
     * @return the beta angle [RAD]
     */
    public double getBetaRad()
    {
        return getTransformationFromParent().getBetaRad();
    }

    /**
     * Convenience call to get gamma rotation angle from relative transformation to parent frame.
     * 
     * @return the gamma angle [RAD]
     */
    public double getGammaRad()
    {
        return getTransformationFromParent().getGammaRad();
    }

    /**
     * Convenience call to get the X coordinate of this frame relative to the parent frame.
     * 
     * @return the X coordinate [MM]
     */
    public double getX()
    {
        return getTransformationFromParent().getX();
    }

    /**
     * Convenience call to get the Y coordinate of this frame relative to the parent frame.
     * 
     * @return the Y coordinate [MM]
     */
    public double getY()
    {
        return getTransformationFromParent().getY();
    }

    /**
     * Convenience call to get the Z coordinate of this frame relative to the parent frame.
     * 
     * @return the Z coordinate [MM]
     */
    public double getZ()
    {
        return getTransformationFromParent().getZ();
    }
    
    /**
     * Sets or overwrites an additional parameter in the getAdditionalFrameData() table.
     * 
     * @param key
     *            the key of the additional parameter
     * @param value
     *            the value associated with the given key
     */
    public void setAdditionalParameter(final String key, final Object value)
    {
        // A second call with the same key overwrites the earlier value.
        getAdditionalFrameData().put(key, value);
    }
}
