package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.motionModel.IMotion;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.roboticsAPI.motionModel.IMotionContainerListener;

/**
 * A {@link PhysicalObject} is a {@link SpatialObject} which is able to move in space. All move
 * actions are starting relative to the default motion frame.
 */
public class PhysicalObject extends SpatialObject
{
    /**
     * The field initializer runs after the superclass constructor, so getRootFrame() already
     * returns the object's root. The root is the default until it is replaced.
     */
    private ObjectFrame _defaultMotionFrame = getRootFrame();
    /**
     * This is a single LoadData instance that lives as long as the object. The constructor fills
     * it instead of replacing it, so references handed out by getLoadData stay valid.
     */
    private final LoadData _objectLoadProperties = new LoadData();

    /**
     * Instantiates a new physical object.
     * 
     * @param name
     *            the name of this physical object.
     */
    public PhysicalObject(final String name)
    {
        super(name);
    }

    /**
     * Instantiates a new physical object.
     * 
     * @param name
     *            the name of this physical object.
     * @param loadData
     *            the loadData of this physical object.
     */
    public PhysicalObject(final String name, final LoadData loadData)
    {
        this(name);
        // The given data is copied in, so later changes to the caller's LoadData do not affect
        // this object. fill rejects null.
        _objectLoadProperties.fill(loadData);
    }

    /**
     * Gets the load data of the object.
     * 
     * @return the load data of the object
     */
    public LoadData getLoadData()
    {
        return _objectLoadProperties;
    }

    /**
     * Sets the load data of the object by copying the values of the given load data.
     * 
     * @param loadData
     *            the load data to copy
     */
    public void setLoadData(final LoadData loadData)
    {
        _objectLoadProperties.fill(loadData);
    }

    /**
     * Sets the default motion frame.
     * <p>
     * All motions move this physical object relative to this frame.
     * 
     * @param defaultMotionFrame
     *            the new default motion frame.
     */
    public void setDefaultMotionFrame(final ObjectFrame defaultMotionFrame)
    {
        if (defaultMotionFrame == null)
        {
            throw new IllegalArgumentException("defaultMotionFrame is null");
        }

        // The frame can move away from the root only once. Setting it again to the root passes
        // this check, while a second non-root frame is rejected.
        if ((_defaultMotionFrame != null) && !_defaultMotionFrame.equals(getRootFrame()))
        {
            throw new IllegalStateException("The defaultMotionFrame of " + this
                    + " was already set. It is possible to set the defaultMotionFrame "
                    + "of an object only once.");

        }

        // The frame must be owned by this object by reference, so frames of attached objects
        // cannot be chosen.
        if (defaultMotionFrame.getOwner() != this)
        {
            throw new IllegalArgumentException(
                    "only a frame belonging to this object can be it's defaultMotionFrame");
        }
        _defaultMotionFrame = defaultMotionFrame;
    }

    /**
     * Gets the default motion frame.
     * <p>
     * All motions move this physical object relative to this frame.
     * 
     * @return the default motion frame.
     */
    public ObjectFrame getDefaultMotionFrame()
    {
        return _defaultMotionFrame;
    }

    /**
     * Adds a default motion frame to this physical object.
     * <p>
     * All motions move this physical object relative to this frame.
     * 
     * @param name
     *            of the new new default motion frame. Especially, use an unique name, which is not
     *            used within this frame.
     * @param offset
     *            of the new default motion frame relative to the root frame.
     * @return the default motion frame object.
     */
    public ObjectFrame addDefaultMotionFrame(final String name, final ITransformation offset)
    {
        // If a default motion frame other than the root is already set, the child frame is still
        // added before setDefaultMotionFrame throws.
        final ObjectFrame mc = addChildFrame(name, offset);
        setDefaultMotionFrame(mc);
        return mc;
    }

    /**
     * Moves this object asynchronously.
     * 
     * @param motion
     *            the motion to execute
     * @return the motion container
     * @see ObjectFrame#moveAsync(IMotion, IMotionContainerListener)
     */
    public IMotionContainer moveAsync(final IMotion motion)
    {
        return moveAsync(motion, (IMotionContainerListener) null);
    }

    /**
     * Moves this object asynchronously.
     * 
     * @param motion
     *            the motion to execute
     * @param listener
     *            the listener to be notified of certain events.
     * @return the motion container
     * @see ObjectFrame#moveAsync(IMotion, IMotionContainerListener)
     */
    public IMotionContainer moveAsync(final IMotion motion, final IMotionContainerListener listener)
    {
        // Motions are always issued through the default motion frame, never through the root
        // directly, unless the two are the same frame.
        return getDefaultMotionFrame().moveAsync(motion, listener);
    }

    /**
     * Moves this object synchronously.
     * 
     * @param motion
     *            the motion to execute
     * @return the motion container
     * @see ObjectFrame#move(IMotion, IMotionContainerListener)
     */
    public IMotionContainer move(final IMotion motion)
    {
        return move(motion, (IMotionContainerListener) null);
    }

    /**
     * Moves this object synchronously.
     * 
     * @param motion
     *            the motion to execute
     * @param listener
     *            the listener to be notified of certain events.
     * @return the motion container
     * @see ObjectFrame#move(IMotion, IMotionContainerListener)
     */
    public IMotionContainer move(final IMotion motion, final IMotionContainerListener listener)
    {
        return getDefaultMotionFrame().move(motion, listener);
    }
}
