package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.math.AxisAngleRotation;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.MathUtils;
import com.quatelor.roboticsAPI.geometricModel.math.Point;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.redundancy.IRedundancyCollection;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is the abstract base class for the specialized Frame object.
 */
public abstract class AbstractFrame
{
    public static final String LEGACY_REDUNDANCE_KEY = "legacy";

    public static final String NAME_SEPARATOR = "/";

    public static final String COMMENT_PARAMETER = "Comment";

    public static final String TEACHINFO_PARAMETER = "TeachInformation";

    public static final String USE_AS_BASE = "UseAsBaseForJogging";

    public static final String LAST_MODIFICATION_TIME_PARAMETER = "LastModificationTime";

    public static final String MEASUREMENT_INFORMATION_PARAMETER = "MeasurementInformation";

    private String _name = "";
    /**
     * Guarded by _parentLock in getParent, setParent and findRoot; the other methods read it
     * without the lock.
     */
    private AbstractFrame _parent;
    private ITransformationProvider _transformationProvider;
    private final Map<String, Object> _additionalData = new LinkedHashMap<>();
    private final Map<String, IRedundancyCollection> _redundancyData = new LinkedHashMap<>();
    private final Object _parentLock = new Object();

    protected AbstractFrame(ITransformationProvider transformationProvider)
    {
        _transformationProvider = transformationProvider;
    }

    /**
     * Get the redundancy information markers for this frame. If you are setting however redundancy information, always
     * use the set.
     *
     * @return redundancy information
     * @see #setRedundancyInformation(Robot, IRedundancyCollection)
     */
    public Map<String, IRedundancyCollection> getRedundancyInformation()
    {
        // Returns the live map, not a copy; direct edits bypass the removal of the legacy entry
        // done in setRedundancyInformation.
        return _redundancyData;
    }

    /**
     * Get the additional data of this frame.
     *
     * @return The additional data map.
     */
    public Map<String, Object> getAdditionalFrameData()
    {
        return _additionalData;
    }

    /**
     * Get an element from the additional data.
     *
     * @param key
     *        the key
     * @return the additional data if available, else null
     */
    public Object getAdditionalParameter(String key)
    {
        return _additionalData.get(key);
    }

    /**
     * Indicates if the given parameter is set.
     *
     * @param key
     *        the key of the additional parameter
     * @return true if available, else false.
     */
    public boolean hasAdditionalParameter(String key)
    {
        return _additionalData.containsKey(key);
    }

    /**
     * Directly retrieve the {@link Transformation} of this frame relative to the frame {@link World#Current}.
     * 
     * @return The transformation corresponding to the frame relative to World
     */
    public Transformation transformationFromWorld()
    {
        return World.Current.getRootFrame().transformationTo(this);
    }

    /**
     * Returns the parent of this frame.
     *
     * @return The parent of the frame.
     */
    public AbstractFrame getParent()
    {
        synchronized (_parentLock)
        {
            return _parent;
        }
    }

    /**
     * Directly retrieve the {@link Transformation} of this frame relative to it's parent frame.
     * 
     * @return The transformation corresponding to the frame
     */
    public Transformation getTransformationFromParent()
    {
        // A root frame has no offset, so asking for one is an error rather than an identity
        // transformation.
        if (_parent == null)
        {
            throw new IllegalStateException("Can't get transformation from parent of the frame " + this
                + " because it has no parent");
        }
        return Transformation.of(_transformationProvider.getTransformation());
    }

    /**
     * Get the ITransformationProvider of this frame.
     *
     * @return the ITransformationProvider
     */
    public ITransformationProvider getTransformationProvider()
    {
        return _transformationProvider;
    }

    /**
     * Sets the transformation of this Frame relative to it's parent frame.
     * 
     * @param offsetFromParent
     *        The transformation of the frame to be set
     */
    protected void setTransformationFromParent(final ITransformation offsetFromParent)
    {
        if (_parent == null)
        {
            throw new IllegalStateException("It is not possible to set transformation from parent because the frame "
                + this
                + " does not have a parent");
        }

        setTransformationOnProvider(offsetFromParent);
    }

    /**
     * Set the parent and the transformation to a specific {@link ITransformationProvider}.
     * 
     * @param newParent the new parent of the frame
     * @param offsetFromParent a transformation relative to the new parent
     */
    protected void setParentAndTransformation(final AbstractFrame newParent, final ITransformation offsetFromParent)
    {
        setParent(newParent);
        // The parent is set first, so a provider failure below leaves the new parent in place with
        // the old transformation.
        setTransformationOnProvider(MathUtils.defensiveCopy(offsetFromParent));
    }

    private void setTransformationOnProvider(final ITransformation offsetFromParent)
    {
        // Only a static provider can store a transformation; computed providers reject any write
        // with an IllegalStateException.
        if (_transformationProvider instanceof StaticTransformationProvider)
        {
            final StaticTransformationProvider staticProvider =
                    (StaticTransformationProvider) _transformationProvider;
            staticProvider.setTransformation(offsetFromParent);
        }
        else
        {
            throw new IllegalStateException("It is not possible to set the transformation because the frame " + this
                + " is no StaticTransformationProvider");
        }
    }

    /**
     * If your datasource provides an alternative ITransformationProvider use this method to update the source. One
     * alternative source can be a mathematical model of the transformation.
     *
     * @param transformationProvider
     *        the alternative TransformationProvider
     */
    public void setTransformationProvider(final ITransformationProvider transformationProvider)
    {
        this._transformationProvider = transformationProvider;
    }

    /**
     * Returns true if there is a purely static chain that connects the two frames together.
     *
     * @param destination
     *        the destination frame
     * @return true if there is a chain only of static frames that connects the two frames, else false.
     * @throws IllegalArgumentException
     *         if destination is null
     */
    public boolean hasStaticPathTo(AbstractFrame destination)
    {
        if (destination == null)
            throw new IllegalArgumentException("destination is null");
        return TreeUtilities.haveStaticPath(this, destination);
    }

    /**
     * Returns true if there is a chain of frames that connects the two frames together.
     *
     * @param destination
     *        the destination frame
     * @return true if there is a chain of frames that connects the two frames, else false.
     * @throws IllegalArgumentException
     *         if destination is null
     */
    public boolean hasPathTo(AbstractFrame destination)
    {
        if (destination == null)
            throw new IllegalArgumentException("destination is null");
        return TreeUtilities.havePath(this, destination);
    }

    /**
     * Sets the parent (super-)frame of this frame.
     *
     * @param parent
     *        The parent frame to set
     */
    protected void setParent(final AbstractFrame parent)
    {
        synchronized (_parentLock)
        {
            this._parent = parent;
        }
    }

    /**
     * Get the String representation of the frame with it's transformation.
     *
     * @see #getTransformationFromParent()
     */
    @Override
    public String toString()
    {
        String name = this._name == null ? "Unnamed frame" : this._name;
        // Root frames print only their name, because getTransformationFromParent throws when there
        // is no parent.
        return String.format("%s %s", name, _parent != null ? getTransformationFromParent() : "");
    }

    /**
     * Return only the transformation of this frame relative to its parent (if no parent set, a empty string is
     * returned)
     *
     * @return the transformation as String
     */
    public String toStringTrafo()
    {
        return _parent != null ? getTransformationFromParent().toString() : "";
    }

    /**
     * Return the transformation of this frame to {@link World#Current} as String.
     * 
     * @return the transformation as String
     */
    public String toStringInWorld()
    {
        return transformationFromWorld().toString();
    }

    /**
     * Sets a name for this frame.
     *
     * @param name
     *        The name for this frame to be set
     */
    protected void setName(final String name)
    {
        this._name = name;
    }

    /**
     * Get the name of this frame
     *
     * @return The name of the frame
     */
    public String getName()
    {
        return this._name;
    }

    /**
     * Calculates the distance between the origin point of the two frames.
     *
     * @param other
     *        the destination frame
     * @return the distance between the two points
     */
    public double distanceTo(AbstractFrame other)
    {
        final Transformation transformation = this.transformationTo(other);
        return transformation.getTranslation().length();
    }

    /**
     * Calculates the rotational distance to another frame around any centre.
     *
     * @param other
     *        the destination frame
     * @return the angle of the rotational distance
     */
    public double rotationalDistanceTo(AbstractFrame other)
    {
        final Transformation trafo = transformationTo(other);
        final AxisAngleRotation rot = AxisAngleRotation.of(trafo.getRotation());
        return rot.getAngle();
    }

    /**
     * Determines if the origin of two frames is in a certain range of translation and orientation distance. The
     * following formulas will be computed:<br>
     * <br>
     * distanceTo(other)<b><=</b> maxCartDist <b> AND</b> <br>
     * rotationalDistanceTo(other) <b><=</b> maxRotDist
     *
     * @param other
     *        the frame to be compared
     * @param maxCartDist
     *        the radius
     * @param maxRotDist
     *        the angle
     * @return true if the distance between the origin points of the two frames is less than the defined radius
     */
    public boolean isCloseTo(AbstractFrame other, double maxCartDist, double maxRotDist)
    {
        if (other == null)
        {
            throw new IllegalArgumentException("other is null");
        }
        return distanceTo(other) <= maxCartDist && rotationalDistanceTo(other) <= maxRotDist;
    }

    /**
     * Calculates the point in the frame <i>other</i> that is located in the origin of the frame <i>this</i>
     * 
     * @param other
     *        the destination frame
     * @return the calculated point
     */
    public Point getOriginOf(AbstractFrame other)
    {
        final ITransformation trafo = transformationTo(other);
        return Point.of(trafo.getTranslation());
    }

    /**
     * Calculates the transformation between this frame and the frame <i>destination</i>
     *
     * @param destination
     *        the target frame
     * @return the calculated transformation
     */
    public Transformation transformationTo(AbstractFrame destination)
    {
        return transformationTo(destination, false);
    }

    /**
     * Calculates the static transformation between this frame and the frame <i>destination</i>
     *
     * @param destination
     *        the target frame
     * @return the static transformation
     */
    public Transformation staticTransformationTo(AbstractFrame destination)
    {
        return transformationTo(destination, true);
    }

    private Transformation transformationTo(AbstractFrame destination, boolean staticOnly)
    {
        if (destination == null)
            throw new IllegalArgumentException("destination is null");
        return Transformation.of(TreeUtilities.calculateTransformation(this, destination, staticOnly));
    }

    /**
     * Create a copy of the frame with the same parent.
     *
     * @return the new frame
     */
    public Frame copy()
    {
        // Takes a snapshot of the current transformation, so the copy stays fixed even if this
        // frame's provider is dynamic.
        Frame frame = new Frame(_transformationProvider.getTransformation());
        frame.setParent(getParent());
        return frame;
    }

    /**
     * Create a copy of this frame to a new parent. The kinematic is hereby preserved.
     *
     * @param newParent
     *        the new parent
     * @return the new frame
     */
    public Frame copy(AbstractFrame newParent)
    {
        if (newParent == null)
        {
            throw new IllegalArgumentException("newParent is null");
        }
        // The offset is taken relative to the new parent, so the copy keeps the same world pose
        // under a different parent.
        Transformation trafo = newParent.transformationTo(this);
        return new Frame(newParent, trafo);
    }

    /**
     * Create a copy of the frame with the same parent, with the redundancy information too.
     *
     * @return the new frame
     */
    public Frame copyWithRedundancy()
    {
        final Frame copiedframe = copy();
        deepCopyRedundancyInformation(this, copiedframe);

        return copiedframe;
    }

    /**
     * Create a copy of this frame to a new parent. The kinematic is hereby preserved. with the redundancy information
     * too
     *
     * @param newParent
     *        the new parent
     * @return the new frame
     */
    public Frame copyWithRedundancy(AbstractFrame newParent)
    {
        if (newParent == null)
        {
            throw new IllegalArgumentException("newParent is null");
        }
        final Frame copiedframe = copy(newParent);
        deepCopyRedundancyInformation(this, copiedframe);

        return copiedframe;
    }

    private void deepCopyRedundancyInformation(AbstractFrame sourceFrame, AbstractFrame destinationFrame)
    {
        final Map<String, IRedundancyCollection> sourceRedundancy = sourceFrame.getRedundancyInformation();
        final Map<String, IRedundancyCollection> destinationRedundancy =
                destinationFrame.getRedundancyInformation();
        for (Map.Entry<String, IRedundancyCollection> entry : sourceRedundancy.entrySet())
        {
            // Each collection is copied, so changing the copy's redundancy leaves the source frame
            // unaffected.
            destinationRedundancy.put(entry.getKey(), entry.getValue().copy());
        }
    }

    /**
     * Find the root of the spatial tree to which the current object belongs.
     * 
     * @return frame which has no parent
     */
    protected AbstractFrame findRoot()
    {
        // Each level takes its own lock on the way up, so a deep chain holds one lock per ancestor
        // until the root is found.
        synchronized (_parentLock)
        {
            if (_parent != null)
            {
                return _parent.findRoot();
            }
            else
            {
                return this;
            }
        }
    }

    /**
     * Internal method used for the calculation of the full name of the frame
     *
     * @param frame
     *        the destination
     * @return the full name of the frame
     */
    private String getFullName(AbstractFrame frame)
    {
        // The self-parent check stops the recursion for a frame that is its own parent. The
        // argument is not used, so the name always runs up to the root.
        if (getParent() != null && !getParent().equals(this))
        {
            return getParent().getFullName(frame) + NAME_SEPARATOR + getName();
        }
        else
        {
            return getName();
        }
    }

    /**
     * Get all parameters of the given data type.
     *
     * @param paramType
     *        the data type
     * @return map of data
     */
    public <T> Map<String, T> getAllParametersOfType(Class<T> paramType)
    {
        Map<String, T> returnVals = new HashMap<String, T>();
        for (Map.Entry<String, Object> param : getAdditionalFrameData().entrySet())
        {
            if (paramType.isInstance(param.getValue()))
            {
                // Unchecked cast; isInstance above guarantees the value has the requested type.
                returnVals.put(param.getKey(), (T) param.getValue());
            }
        }
        return returnVals;
    }

    /**
     * Removes the parameter
     *
     * @param key
     *        the key
     */
    public void removeAdditionalParameter(String key)
    {
        // The map is final and always created, so this check never fails.
        if (_additionalData != null)
        {
            getAdditionalFrameData().remove(key);
        }
    }

    public boolean isChildOf(AbstractFrame frame)
    {
        AbstractFrame parent = getParent();
        if (parent == null)
            return false;
        // Identity comparison; the search walks up until the parent is null, and a frame is never
        // its own child.
        if (parent == frame)
            return true;
        return parent.isChildOf(frame);
    }

    /**
     * Get the path of the current frame which uses the RootFrame as origin.
     * 
     * @return the path
     */
    public String getPath()
    {
        return getPathFrom(World.Current.getRootFrame());
    }

    /**
     * Get the path of the current frame which uses the reference frame as origin.
     * 
     * @param referenceFrame
     *         the reference frame
     * @return the path
     */
    public String getPathFrom(AbstractFrame referenceFrame)
    {
        // The world root is always allowed as reference, even when the frame is not below it.
        if (!isChildOf(referenceFrame) && !referenceFrame.equals(World.Current.getRootFrame()))
        {
            throw new IllegalArgumentException("The frame is not part of the the same SceneGraph branch or is not an ancestor.");
        }

        return getFullName(referenceFrame);
    }

    /**
     * Transform the frame by an offset given in an arbitrary reference frame.
     * 
     * @param other
     *            the reference frame in which the offset is given
     * @param offset
     *            the offset transformation
     */
    protected void transformInternal(AbstractFrame other, ITransformation offset)
    {
        //calculate the internalTransformation in the reference coordinate system
        ITransformation this2Other = transformationTo(other);
        // Conjugation by this2Other re-expresses the offset from the other frame's axes in this
        // frame's axes before it is applied.
        ITransformation other2This = this2Other.invert();

        // offset expressed in the coordinate system of this frame
        ITransformation w_offset_w = this2Other.compose(offset).compose(other2This);

        Transformation t_offset_this = getTransformationFromParent();
        // Right-composing applies the offset in this frame's local axes, on top of its current
        // offset from the parent.
        Transformation w_new = t_offset_this.compose(w_offset_w);

        setTransformationFromParent(w_new);
    }

    /**
     * Orientate the frame like another specific frame is oriented.
     * 
     * @param other
     *            the frame relatively to which the frame must be oriented
     */
    protected void orientateLikeInternal(AbstractFrame other)
    {
        // get the parent frame to other frame transformation
        ITransformation trafo = getParent().transformationTo(other);

        // Only the rotation is replaced, so the frame keeps its position relative to its parent
        // and takes the other frame's orientation.
        Transformation offsetFromParent = this.getTransformationFromParent().withRotation(trafo.getRotation());
        setTransformationFromParent(offsetFromParent);
    }

    /**
     * Configure the Redundancy Information of the frame for a given Robot.
     * 
     * @param robot
     *            The actual robot.
     * @param redundancyInformation
     *            The Redundancy Information {@link RedundancyCollection}
     */
    public void setRedundancyInformation(final Robot robot, final IRedundancyCollection redundancyInformation)
    {
        setRedundancyInformation(robot.getUniqueName(), redundancyInformation);
    }

    /**
     * Setter for redundancy information which uses a Robot ID instead of a reference to the Robot.
     * 
     * @param robotId
     *            ID of the Robot
     * @param redundancyInformation
     *            The Redundancy Information {@link RedundancyCollection}
     */
    public void setRedundancyInformation(final String robotId, final IRedundancyCollection redundancyInformation)
    {
        // Any robot-specific entry makes the legacy entry obsolete, so it is dropped before the
        // new one is stored.
        _redundancyData.remove(LEGACY_REDUNDANCE_KEY);
        _redundancyData.put(robotId, redundancyInformation);
    }

    /**
     * Get the Redundancy Information for the frame. Falls back to the legacy entry if there is none for the given
     * robot.
     * 
     * @param robot
     *            To identify which robot is using the redundancy information
     * @return Redundancy information {@link RedundancyCollection}
     */
    public IRedundancyCollection getRedundancyInformationForDevice(final Robot robot)
    {
        if (robot == null)
            throw new IllegalArgumentException("robot is null");

        final String robotId = robot.getUniqueName();

        if (_redundancyData.containsKey(robotId))
        {
            return _redundancyData.get(robotId);
        }

        // Returns null when there is neither a robot entry nor a legacy entry.
        return _redundancyData.get(LEGACY_REDUNDANCE_KEY);
    }
}
