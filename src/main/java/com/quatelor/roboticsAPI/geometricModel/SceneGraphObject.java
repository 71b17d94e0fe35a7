package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.common.TaggableObject;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.MatrixTransformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The <code>SceneGraphObject</code> class is the base of the scene graph hierarchy of the robotics api. It provides
 * a tree of objects, containing its name, its frames and children.<br>
 * <br>
 * A <code>SceneGraphObject</code> consists of one or more {@link ObjectFrame frames}.<br>
 * <br>
 * Every <code>SceneGraphObject</code> can have a list of {@link #getChildren children}.
 */
public abstract class SceneGraphObject extends TaggableObject {

	/**
	 * Kept apart from the root frame's name, but setName updates both so they stay equal.
	 */
	private String _name;

	/**
	 * Volatile because groupToParent, ungroupFromParent and isGroupedToParent read and write it
	 * without taking _childFrameLock.
	 */
	private volatile boolean _isGroupedToParent = false;

	private ObjectFrame _rootFrame;

	/**
	 * Guards every walk and edit of this object's frame tree. Subclasses reach it through
	 * getChildFrameLock so they can lock the same monitor.
	 */
	private final Object _childFrameLock = new Object();
	private Map<String, Object> _userInformation = new HashMap<String, Object>();

	private static final String ILLEGALARGUMENT_NULLFRAME_MSG = "frame is null";


	/**
	 * Creates a new instance with a {@link #getRootFrame() root frame} of the given name.
	 *
	 * @param name
	 *            Name of this object and of its root frame.
	 */
	protected SceneGraphObject(String name) {
		// The root frame starts with no parent frame, so getParent returns null until the object
		// is attached somewhere.
		_rootFrame = new ObjectFrame(name, this, null);
		_name = name;
	}

	/**
	 * Leaves the root frame null. A subclass must call setRootFrame before getRootFrame, setName,
	 * getFrame or getChildren are used, or these calls fail.
	 */
	protected SceneGraphObject() {
		_name = "";
	}

	/**
	 * Returns the name of this <code>SceneGraphObject</code>
	 *
	 * @return The name
	 */
	public String getName() {
		return _name;
	}

	/**
	 * Renames the root frame too, so the root frame must already be set.
	 */
	protected void setName(String name) {
		_name = name;
		getRootFrame().setName(name);
	}

	/**
	 * Sets the root frame of this <code>SceneGraphObject</code>
	 *
	 * @param frame
	 *            Root frame
	 *
	 * @throws IllegalArgumentException
	 *             If <code>frame == null</code>
	 * @throws IllegalStateException
	 *             If root frame was already set
	 */
	protected void setRootFrame(ObjectFrame frame) {
		if (frame == null) {
			throw new IllegalArgumentException(ILLEGALARGUMENT_NULLFRAME_MSG);
		}
		// The root can be assigned only once. A second call throws even if it passes the same
		// frame.
		if (_rootFrame == null) {
			_rootFrame = frame;
		} else {
			throw new IllegalStateException("Root of object can only be set once.");
		}
	}

	/**
	 * Returns the root frame of this <code>SceneGraphObject</code>
	 *
	 * @return The root frame
	 */
	public ObjectFrame getRootFrame() {
		return _rootFrame;
	}
	/**
	 * Returns a single frame from a path. The path starts at the root frame; a leading "/" is optional.
	 *
	 * @param path The path to get
	 * @return The object frame or <code>null</code> if no frame could be found
	 */
	public ObjectFrame getFrame(String path) {
		// Matches a frame's path from the root against the root's path joined with the argument,
		// after adding a leading "/" if it is missing. The root frame itself is never returned, so
		// an empty path gives null.
		synchronized(_childFrameLock) {

			for (ObjectFrame frame: getAllFrames()) {
				if (frame != getRootFrame()) {
					if(!path.startsWith("/")) {
						// add path seperator at the beginning, if necessary.
						path = "/" + path;
					}
					if (frame.getPathFrom(getRootFrame()).equals(getRootFrame().getPath() + path)) {
						return frame;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Returns a list containing all members of the group from this object. If this object isn't part of a group,
	 * <code>null</code> is returned.
	 *
	 * @return The list of members of the group
	 */
	public List<SceneGraphObject> findMembersOfGroup() {
		// Lists the group root first, then its grouped descendants in depth-first order.
		synchronized (_childFrameLock) {
			if (isMemberOfGroup()) {
				SceneGraphObject rootMember = getRootOfGroup();
				List<SceneGraphObject> membersOfGroup = new ArrayList<SceneGraphObject>();
				membersOfGroup.add(rootMember);
				findGroupMember(rootMember, membersOfGroup);
				return membersOfGroup;
			}
			return null;
		}
	}

	// recursive function to go through the hierarchy
	private void findGroupMember(SceneGraphObject parent, List<SceneGraphObject> groupMembers) {

		// Descends only into children that are grouped to their parent. A child that is not
		// grouped ends its branch, even if objects below it are grouped.
		for (SceneGraphObject child : parent.getChildren()) {
			if (child.isGroupedToParent()) {
				groupMembers.add(child);
				findGroupMember(child, groupMembers);
			}
		}
	}

	/**
	 * Gets the parent {@link SceneGraphObject} of this <code>SceneGraphObject</code>.
	 *
	 * @return The parent {@link SceneGraphObject} or <code>null</code> if this object has no parent
	 */
	public SceneGraphObject getParent() {
		synchronized (_childFrameLock) {
			// The parent object is the owner of the frame that this object's root frame hangs
			// from.
			if (_rootFrame.getParent() != null) {
				return _rootFrame.getParent().getOwner();
			}
			return null;
		}
	}

	/**
	 * Returns a child of this <code>SceneGraphObject</code> with the specified name.
	 *
	 * @param name The name of the child
	 *
	 * @return The child, or <code>null</code> if no child could be found with the specified name.
	 */
	public SceneGraphObject getChild(String name) {
		synchronized (_childFrameLock) {
			for (SceneGraphObject child : getChildren()) {
				if (child.getName().equals(name)) {
					return child;
				}
			}
			return null;
		}
	}

	/**
	 * DO NOT USE!
	 *
	 * @return All objects below this object, which includes the object itself
	 */
	public List<SceneGraphObject> allObjects() {
		// Pre-order list of this object and all objects below it, with this object first.
		synchronized (_childFrameLock) {
			List<SceneGraphObject> objects = new LinkedList<SceneGraphObject>();
			objects.add(this);
			for (SceneGraphObject obj : getChildren()) {
				objects.addAll(obj.allObjects());
			}
			return objects;
		}
	}

	/**
	 * Returns a list containing the children of this <code>SceneGraphObject</code>, i.e. the owners of frames
	 * attached to frames of this object.
	 *
	 * @return The children
	 */
	public List<SpatialObject> getChildren() {
		// Builds a new list on every call, so changing the list does not change the tree.
		List<SpatialObject> objects;
		synchronized (_childFrameLock) {
			objects = new LinkedList<SpatialObject>();
			findChildren(getRootFrame(), objects);
		}
		return objects;
	}

	// recursive function to go through the hierarchy
	private void findChildren(ObjectFrame parent, List<SpatialObject> objects) {

		// Walks through frames owned by this object. The first frame owned by another object ends
		// that branch, and that owner becomes a child. The contains check stops an object that is
		// attached at several frames from being listed twice.
		for (ObjectFrame child : parent.getChildrenSnapshot()) {
			if (child.getOwner() == this) {
				findChildren(child, objects);
			} else if (!objects.contains(child.getOwner())) {
				objects.add(child.getOwner());
			}
		}
	}

	/**
	 * Adds a new frame to the given <code>parent</code>.
	 *
	 * @param name
	 *            Name of new frame. Must be non-null and unique among the children of <code>parent</code>
	 *
	 * @param parent
	 *            Parent frame. Must be non-null and owned by this <code>SceneGraphObject</code>
	 *
	 * @param offset
	 *            Transformation from parent frame to the new object frame.
	 *
	 * @return New frame
	 *
	 * @throws IllegalArgumentException
	 *             If <code>parent == null</code> or <code>name == null</code>
	 * @throws IllegalArgumentException
	 *             If <code>parent.getOwner() != this</code>
	 * @throws IllegalArgumentException
	 *             If a frame with the given <code>name</code> already exists below <code>parent</code>.
	 */
	public ObjectFrame addChildFrame(String name, ObjectFrame parent, ITransformation offset) {
		// Null checks run before the lock. The owner check, the name check and the creation run
		// under one lock, so no other thread can add a sibling with the same name in between.
		if (name == null) {
			throw new IllegalArgumentException("name is null");
		}
		if (parent == null) {
			throw new IllegalArgumentException("parent is null");
		}
		ObjectFrame frame;
		synchronized (_childFrameLock) {
			if (parent.getOwner() != this) {
				throw new IllegalArgumentException("Parent frame does not belong to the same object");
			}

			checkName(name, parent);
			frame = new ObjectFrame(name, parent, offset);
		}
		return frame;
	}

	/**
	 * Adds a new frame with a specified id to the given <code>parent</code>.
	 *
	 * @param id The unique id of the new frame.
	 *
	 * @param name
	 *            Name of new frame. Must be non-null and unique among the children of <code>parent</code>
	 *
	 * @param parent
	 *            Parent frame. Must be non-null and owned by this <code>SceneGraphObject</code>
	 *
	 * @param offset
	 *            Transformation from parent frame to the new object frame.
	 *
	 * @return New frame
	 *
	 * @throws IllegalArgumentException
	 *             If <code>id == null</code>, <code>parent == null</code> or <code>name == null</code>
	 * @throws IllegalArgumentException
	 *             If <code>parent.getOwner() != this</code>
	 * @throws IllegalArgumentException
	 *             If a frame with the given <code>name</code> already exists below <code>parent</code>.
	 */
	public ObjectFrame addChildFrame(String id, String name, ObjectFrame parent, ITransformation offset) {
		if(id == null) {
			throw new IllegalArgumentException("id is null");
		}
		if (name == null) {
			throw new IllegalArgumentException("name is null");
		}
		if (parent == null) {
			throw new IllegalArgumentException("parent is null");
		}
		ObjectFrame frame;
		synchronized (_childFrameLock) {
			if (parent.getOwner() != this) {
				throw new IllegalArgumentException("Parent frame does not belong to the same object");
			}

			checkName(name, parent);
			frame = new ObjectFrame(id, name, parent, offset);
		}
		return frame;
	}

	/**
	 * Adds a new frame to the {@link #getRootFrame() root frame} of this <code>SceneGraphObject</code>.
	 *
	 * @param name
	 *            Name of new frame. Must be non-null and unique among all child frames of the {@link #getRootFrame() root}.
	 *
	 * @param offset
	 *            Transformation from {@link #getRootFrame() root frame} to the new object frame.
	 *
	 * @return New frame
	 *
	 * @throws IllegalArgumentException
	 *             If <code>name == null</code>
	 * @throws IllegalArgumentException
	 *             If a frame with the given <code>name</code> already exists below the root frame.
	 */
	public ObjectFrame addChildFrame(String name, ITransformation offset) {
		return addChildFrame(name, getRootFrame(), offset);
	}

	/**
	 * Adds a new frame whose position is updated by an {@link ITransformationProvider}.
	 *
	 * @param name
	 *            Name of new frame. Must be non-null and unique among the children of <code>parent</code>
	 *
	 * @param parent
	 *            Parent frame. Must be non-null and owned by this <code>SceneGraphObject</code>
	 *
	 * @param provider
	 *            {@link ITransformationProvider} which computes the transformation from parent frame to the new object
	 *            frame.
	 *
	 * @return New frame
	 *
	 * @throws IllegalArgumentException
	 *             If <code>parent == null</code>, <code>name == null</code> or <code>provider == null</code>
	 * @throws IllegalArgumentException
	 *             If <code>parent.getOwner() != this</code>
	 * @throws IllegalArgumentException
	 *             If a frame with the given <code>name</code> already exists below <code>parent</code>.
	 */
	public ObjectFrame addChildFrame(String name, ObjectFrame parent, ITransformationProvider provider) {
		if (name == null) {
			throw new IllegalArgumentException("name is null");
		}
		if (provider == null) {
			throw new IllegalArgumentException("provider is null");
		}
		if (parent == null) {
			throw new IllegalArgumentException("parent is null");
		}

		ObjectFrame frame;

		synchronized (_childFrameLock) {
			if (parent.getOwner() != this) {
				throw new IllegalArgumentException("Parent frame does not belong to the same object");
			}
			checkName(name, parent);
			// The owner passed here is always this object, because of the check just above.
			frame = new ObjectFrame(name, parent, parent.getOwner(), provider);
		}
		return frame;
	}

	/**
	 * Adds a new frame that has the same position as the root frame
	 *
	 * @param name
	 *            Name of new frame. Must be non-null and unique among all child frames of the {@link #getRootFrame() root}.
	 *
	 * @return New frame
	 *
	 * @throws IllegalArgumentException
	 *             If <code>name == null</code>.
	 * @throws IllegalArgumentException
	 *             If a frame with the given <code>name</code> already exists below the root frame.
	 */
	public ObjectFrame addChildFrame(String name) {
		return addChildFrame(name, getRootFrame(), MatrixTransformation.IDENTITY);
	}

	/**
	 * Adds a new frame that has the same position as its parent frame
	 *
	 * @param name
	 *            Name of new frame. Must be non-null and unique among the children of <code>parent</code>
	 *
	 * @param parent
	 *            Parent frame. Must be non-null and owned by this <code>SceneGraphObject</code>
	 *
	 * @return New frame
	 *
	 * @throws IllegalArgumentException
	 *             If <code>parent == null</code> or <code>name == null</code>
	 * @throws IllegalArgumentException
	 *             If <code>parent.getOwner() != this</code>
	 * @throws IllegalArgumentException
	 *             If a frame with the given <code>name</code> already exists below <code>parent</code>.
	 */
	public ObjectFrame addChildFrame(String name, ObjectFrame parent) {
		return addChildFrame(name, parent, MatrixTransformation.IDENTITY);
	}

	/**
	 * Removes the given <code>frame</code> from this object.
	 *
	 * @param frame
	 *            The frame to remove
	 *
	 * @throws IllegalArgumentException
	 *             If <code>frame == null</code>
	 * @throws IllegalArgumentException
	 *             If <code>frame</code> is the root frame of this object
	 */
	public void removeFrame(ObjectFrame frame) {
		if(frame == null){
			throw new IllegalArgumentException(ILLEGALARGUMENT_NULLFRAME_MSG);
		}
		if (frame == getRootFrame()) {
			throw new IllegalArgumentException("rootFrame cannot be removed");
		}

		synchronized (_childFrameLock) {
			// Detaches the frame from its parent before clearing its owner. Frames below it stay
			// attached to it.
			frame.changeParent(null);
			frame.internalSetOwner(null);
		}
	}

	/**
	 * Groups this object to its parent. By grouping objects to their parents, a group hierarchy can be formed. Use
	 * {@link #ungroupFromParent()} to undo this grouping. By default, an object is not grouped to its parent.<br>
	 * <br>
	 * The parent objects can be grouped to their parent as well.
	 */
	public void groupToParent() {
		// Only sets a flag. The frame tree is unchanged, and the grouping is read by
		// isMemberOfGroup and getRootOfGroup.
		_isGroupedToParent = true;
	}
	/**
	 * Ungroups this object from its parent. For more information see {@link #groupToParent}.
	 */
	public void ungroupFromParent() {
		_isGroupedToParent = false;
	}

	// walks up the parents until a robot or the world is reached
	public Robot findRobot() {
		// Returns the nearest Robot among the ancestors. This object itself is not tested. The
		// walk stops with null when it reaches World.Current or the top of the tree.
		SceneGraphObject obj = this;
		synchronized (_childFrameLock) {
			while (obj.getParent() != null) {
				if (obj.getParent() instanceof Robot) {
					return (Robot) obj.getParent();
				}
				if (obj.getParent().equals(World.Current)){
					return null;
				}
				obj = obj.getParent();
			}
			return null;
		}
	}

	/**
	 * @return <code>true</code> if this object is grouped to its parent, <code>false</code> otherwise.
	 */
	public boolean isGroupedToParent() {
		return _isGroupedToParent;
	}

	/**
	 * @return <code>true</code> if this object is part of a group, <code>false</code> otherwise.
	 */
	public boolean isMemberOfGroup() {
		// An object counts as a member if it is grouped to its parent, or if any direct child is
		// grouped to it.
		if (_isGroupedToParent) {
			return true;
		} else {
			synchronized (_childFrameLock) {
				for (SceneGraphObject child : getChildren()) {
					if (child.isGroupedToParent()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Determines which sceneGraphObject is the root of the group.
	 *
	 * @return the root sceneGraphObject of the group, or <code>null</code> if this object has no group
	 */
	public SceneGraphObject getRootOfGroup() {
		// Climbs while each object is grouped to its parent. The first ancestor that is not
		// grouped is the root. A grouped object therefore needs a parent.
		if (_isGroupedToParent) {
			SceneGraphObject root = this;
			do {
				root = root.getParent();
			} while (root.isGroupedToParent());
			return root;
		} else {
			// An ungrouped object is the root exactly when at least one direct child is grouped to
			// it.
			for (SceneGraphObject child : getChildren()) {
				if (child.isGroupedToParent()) {
					return this;
				}
			}
		}
		return null;
	}

	/**
	 * @return <code>true</code> if this object is the root of a group, <code>false</code> otherwise. If this object is
	 *         not part of a group, <code>false</code> is returned as well.
	 */
	public boolean isRootOfGroup() {
		SceneGraphObject root = getRootOfGroup();
		if (root != null && root.equals(this)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns a list of all frames belonging to this <code>SceneGraphObject</code>.
	 *
	 * @return A list of all frames belonging to this <code>SceneGraphObject</code>
	 */
	public List<ObjectFrame> getAllFrames() {
		synchronized(_childFrameLock) {
			return getAllFramesStartingFrom(getRootFrame());
		}
	}

	// recursive function to go through the hierarchy
	private List<ObjectFrame> getAllFramesStartingFrom(ObjectFrame parent) {

		// Pre-order list of the frames owned by the starting frame's owner. The descent stops at
		// frames owned by another object.
		List<ObjectFrame> listOfFrames = new LinkedList<ObjectFrame>();

		listOfFrames.add(parent);

		for (ObjectFrame child : parent.getChildrenSnapshot()) {
			if (child.getOwner() == parent.getOwner()) {
				listOfFrames.addAll(getAllFramesStartingFrom(child));
			}

		}

		return listOfFrames;
	}

	/**
	 * Changes the parent of this <code>SceneGraphObject</code>.
	 *
	 * @param newParent
	 *            New parent for this object
	 */
	protected abstract void changeParent(ObjectFrame newParent);

	/**
	 * Changes the {@link ObjectFrame#getTransformationFromParent() transformation} from {@link ObjectFrame#getParent()
	 * parent} to the given <code>frame</code> to a specified <code>newOffset</code>.
	 *
	 * @param frame
	 *            Frame whose position shall be changed. Must belong to <b>this</b> <code>SceneGraphObject</code>
	 * @param newOffset
	 *            New transformation between the parent frame of <code>frame</code> and <code>frame</code> itself
	 *
	 * @throws IllegalArgumentException
	 *             If <code>frame == null</code>
	 * @throws IllegalArgumentException
	 *             If <code>newOffset == null</code>
	 * @throws IllegalStateException
	 *             If <code>frame.getOwner() != this</code>.
	 */
	public void changeFramePosition(ObjectFrame frame, ITransformation newOffset) {
		if (frame == null) {
			throw new IllegalArgumentException(ILLEGALARGUMENT_NULLFRAME_MSG);
		}
		if (newOffset == null) {
			throw new IllegalArgumentException("newOffset is null");
		}

		synchronized (_childFrameLock) {
			if (frame.getOwner() != this) {
				throw new IllegalStateException("Frame does not belong to object "+this);
			}
			frame.setTransformationFromParent(newOffset);
		}
	}

	/**
	 * Renames a {@link ObjectFrame frame} of this <code>SceneGraphObject</code>.
	 *
	 * @param frame
	 *            The frame to rename
	 * @param newName
	 *            New name of this frame. Must be non-null and must be unique among the children of the {@link ObjectFrame#getParent
	 *            parent} of <code>frame</code>
	 *
	 * @throws IllegalArgumentException
	 *             If <code>frame == null</code>
	 * @throws IllegalArgumentException
	 *             If <code>newName == null</code>.
	 * @throws IllegalArgumentException
	 *             If a frame with the given <code>newName</code> already exists (below the same parent).
	 */
	public void renameFrame(ObjectFrame frame, String newName) {
		if (frame == null) {
			throw new IllegalArgumentException(ILLEGALARGUMENT_NULLFRAME_MSG);
		}
		if (newName == null) {
			throw new IllegalArgumentException("newName is null");
		}
		synchronized (_childFrameLock) {
			// The new name must be unique only among the siblings under the frame's current
			// parent.
			checkName(newName, frame.getParent());
			frame.setName(newName);
		}
	}

	private void checkName(String newName, ObjectFrame parent) {

		// Uses a case-sensitive equals on sibling names only. A frame with the same name deeper in
		// the tree is allowed.
		for (ObjectFrame child : parent.getChildrenSnapshot()) {
			if (child.getName().equals(newName)) {
				throw new IllegalArgumentException("Frame with name " + newName + " already exists in current node "
						+ this);
			}
		}
	}

	/**
	 * Changes the parent {@link ObjectFrame frame} of the given <code>frame</code>.
	 *
	 * @param frame
	 *            Frame whose parent shall be changed. Must be owned by this <code>SceneGraphObject</code>
	 * @param newParent
	 *            New parent {@link ObjectFrame frame}. Must be <code>null</code> or owned by this
	 *            <code>SceneGraphObject</code>
	 *
	 * @throws IllegalArgumentException
	 *             If <code>frame == null</code>
	 * @throws IllegalStateException
	 *             If <code>frame.getOwner() != this</code>.
	 * @throws IllegalStateException
	 *             If <code>newParent != null</code> and <code>newParent.getOwner() != this</code>.
	 */
	protected void changeFrameParent(ObjectFrame frame, ObjectFrame newParent) {
		if (frame == null) {
			throw new IllegalArgumentException(ILLEGALARGUMENT_NULLFRAME_MSG);
		}

		synchronized (_childFrameLock) {
			if (frame.getOwner() != this) {
				throw new IllegalStateException("Frame does not belong to object "+this);
			}
			if (newParent != null && newParent.getOwner() != this) {
				throw new IllegalStateException("New parent does not belong to object "+this);
			}

			frame.changeParent(newParent);
		}
	}

	@Override
	public String toString() {
		// Falls back to the default form when the name is null.
		return _name == null ? super.toString() : _name;
	}

	protected Object getChildFrameLock() {
		return _childFrameLock;
	}

	/**
	 * Determines whether the root frame of <code>other</code> is the root frame of this object or one of its
	 * {@link ObjectFrame#getParent ancestors}.
	 *
	 * @param other
	 *            The other object to query
	 * @return <code>true</code> if this object is <code>other</code> or lies below it.
	 * @throws IllegalArgumentException
	 *             If <code>other == null</code>
	 */
	public boolean isDescendantOf(SceneGraphObject other) {
		if (other == null) {
			throw new IllegalArgumentException("other is null");
		}
		synchronized (_childFrameLock) {
			// Starts at this object's own root frame, so an object counts as a descendant of
			// itself.
			ObjectFrame current = getRootFrame();
			while (current != null) {
				if (current == other.getRootFrame()) {
					return true;
				}
				current = current.getParent();
			}
			return false;
		}
	}

	public Object getUserParameter(String key) {
		if(key == null) {
			throw new IllegalArgumentException("key is null");
		}
		// A key that was never set and a key set to null both return null.
		return _userInformation.get(key);
	}

	public void setUserParameter(String key, Object value) {
		if(key == null) {
			throw new IllegalArgumentException("key is null");
		}
		// Null values are accepted and stored.
		_userInformation.put(key, value);
	}

	public Map<String, Object> getAllUserParameters() {
		// A read-only view backed by the live map, so later setUserParameter calls show up through
		// it.
		return Collections.unmodifiableMap(_userInformation);
	}
}
