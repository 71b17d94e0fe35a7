package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.capabilities.CapabilityContainer;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.MatrixTransformation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * An object of the scene graph with a position in space: its root frame is attached to a frame
 * of another object, its child frames and the objects attached to them move with it.
 * <p>
 * A spatial object is a resource with capabilities, which are looked up by their type.
 */
public class SpatialObject extends SceneGraphObject implements IResource
{
    /**
     * Capabilities are keyed by type; getCapability and hasCapability only delegate to this
     * container.
     */
    private final CapabilityContainer _capabilities = new CapabilityContainer();

    /**
     * Creates an object without root frame, which the subclass sets.
     */
    protected SpatialObject()
    {
    }

    /**
     * Creates an object with a root frame of the given name.
     *
     * @param name
     *        the name of the object and its root frame
     */
    public SpatialObject(final String name)
    {
        super(name);
    }

    @Override
    public <T> T getCapability(final Class<T> type)
    {
        return _capabilities.getCapability(type);
    }

    @Override
    public boolean hasCapability(final Class<?> type)
    {
        return _capabilities.hasCapability(type);
    }

    @Override
    public SpatialObject getParent()
    {
        return (SpatialObject) super.getParent();
    }

    @Override
    protected void changeParent(final ObjectFrame newParent)
    {
        // Only the root frame is moved; the other frames of the object hang below it and move with
        // it.
        getRootFrame().changeParent(newParent);
    }

    /**
     * Attaches the root frame of this object to a frame of another object.
     *
     * @param parent
     *        the new parent frame
     */
    public void attachTo(final ObjectFrame parent)
    {
        attachTo(parent, MatrixTransformation.IDENTITY);
    }

    /**
     * Attaches the root frame of this object to a frame of another object.
     *
     * @param parent
     *        the new parent frame
     * @param offset
     *        the transformation of the root frame relative to the parent frame
     * @throws IllegalArgumentException
     *         if the parent frame belongs to this object or to an object attached to it
     */
    public void attachTo(final ObjectFrame parent, final ITransformation offset)
    {
        // The arguments are checked before anything changes, so a rejected call leaves the
        // attachment as it was.
        if (parent == null)
        {
            throw new IllegalArgumentException("parent is null");
        }
        if (offset == null)
        {
            throw new IllegalArgumentException("offset is null");
        }
        // Attaching to a frame of this object or of one attached to it would create a cycle, and
        // findRootObject would never end.
        if (parent.getOwner().isDescendantOf(this))
        {
            throw new IllegalArgumentException("Can not attach " + this + " to its own frame " + parent);
        }
        // The new parent and the offset are set under the child frame lock, so other code holding
        // that lock sees both changes or neither.
        synchronized (getChildFrameLock())
        {
            changeParent(parent);
            // The offset is set after the parent change, so it applies relative to the new parent
            // frame.
            getRootFrame().setTransformationFromParent(offset);
        }
    }

    /**
     * Attaches this object so that one of its frames lies on a frame of another object.
     *
     * @param frame
     *        the frame of this object
     * @param parent
     *        the frame of the other object
     */
    public void attach(final ObjectFrame frame, final ObjectFrame parent)
    {
        frame.attachTo(parent);
    }

    /**
     * Detaches this object from its parent frame.
     */
    public void detach()
    {
        // Taken under the same lock as attachTo; afterwards the root frame has no parent and
        // findWorld gives null.
        synchronized (getChildFrameLock())
        {
            changeParent(null);
        }
    }

    /**
     * Detaches all objects attached to a frame.
     *
     * @param frame
     *        the frame
     */
    public void detachChildren(final ObjectFrame frame)
    {
        // The loop runs over a snapshot because detaching removes children from the frame while it
        // runs. Children owned by the frame's own owner are its own frames and stay.
        for (final ObjectFrame child : frame.getChildrenSnapshot())
        {
            if (child.getOwner() != frame.getOwner())
            {
                child.getOwner().detach();
            }
        }
    }

    /**
     * Adds a new frame, see {@link #addChildFrame(String, ObjectFrame, ITransformation)}.
     *
     * @return the new frame
     */
    public ObjectFrame createFrame(final String name, final ObjectFrame parent, final ITransformation offset)
    {
        return addChildFrame(name, parent, offset);
    }

    /**
     * Finds a frame of this object by its path below the root frame, as given by
     * {@link ObjectFrame#getFramePath()}.
     *
     * @param path
     *        the path; the empty path is the root frame
     * @return the frame, or null if there is none
     */
    public ObjectFrame findFrame(final String path)
    {
        // The empty path stands for the root frame; a null path throws a NullPointerException.
        return path.isEmpty() ? getRootFrame() : getFrame(path);
    }

    /**
     * @return the connection of this object to its parent object
     */
    public ObjectConnection getParentObjectConnection()
    {
        // A new object is made on each call; its parent frame is null when this object is not
        // attached.
        return new ObjectConnection(getRootFrame(), getRootFrame().getParent());
    }

    /**
     * Finds the objects above this object that fulfil a predicate.
     *
     * @param predicate
     *        the predicate
     * @return the matching ancestors, nearest first
     */
    public List<SpatialObject> findObjectsAscending(final Predicate<SpatialObject> predicate)
    {
        final List<SpatialObject> result = new ArrayList<SpatialObject>();
        // The walk starts at the parent, so this object is never in the result; the order runs
        // from the nearest ancestor upwards.
        for (SpatialObject object = getParent(); object != null; object = object.getParent())
        {
            if (predicate.test(object))
            {
                result.add(object);
            }
        }
        return result;
    }

    /**
     * @return the object at the top of the scene graph this object belongs to
     */
    public SpatialObject findRootObject()
    {
        SpatialObject root = this;
        // This ends because attachTo refuses cycles.
        while (root.getParent() != null)
        {
            root = root.getParent();
        }
        return root;
    }

    /**
     * @return the world this object is attached to, or null if its root object is not the world
     */
    public World findWorld()
    {
        final SpatialObject root = findRootObject();
        // Null also when the object is attached to something whose top object is not the world.
        return root instanceof World ? (World) root : null;
    }

    /**
     * The frames by which an object is attached to its parent object.
     */
    public static final class ObjectConnection
    {
        private final ObjectFrame _childObjectFrame;
        private final ObjectFrame _parentObjectFrame;

        /**
         * Private, so only getParentObjectConnection creates instances.
         */
        private ObjectConnection(final ObjectFrame childObjectFrame, final ObjectFrame parentObjectFrame)
        {
            _childObjectFrame = childObjectFrame;
            _parentObjectFrame = parentObjectFrame;
        }

        /**
         * @return the frame of the child object, its root frame
         */
        public ObjectFrame getChildObjectFrame()
        {
            return _childObjectFrame;
        }

        /**
         * @return the frame of the parent object, or null if the object is not attached
         */
        public ObjectFrame getParentObjectFrame()
        {
            return _parentObjectFrame;
        }
    }
}
