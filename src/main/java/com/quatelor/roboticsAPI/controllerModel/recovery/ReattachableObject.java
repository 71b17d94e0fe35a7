package com.quatelor.roboticsAPI.controllerModel.recovery;

import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.PhysicalObject;
import com.quatelor.roboticsAPI.geometricModel.SceneGraphObject;
import com.quatelor.roboticsAPI.geometricModel.SceneGraphUtilities;
import com.quatelor.roboticsAPI.geometricModel.SpatialObject;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the information required to reattach a {@link SpatialObject} to an {@link ObjectFrame} with the same
 * transformation.
 *
 * For example:
 *
 * This stores the current attachment of aTool:
 *
 * ReattachableObject reObj = new ReattachableObject(aTool);
 *
 * This detaches the object:
 *
 * reObj.detach();
 *
 * This attaches aTool to its former parent again:
 *
 * reObj.reAttach();
 *
 * See {@link SceneGraphObject} for more information on attaching SceneGraphObjects together.
 */
public class ReattachableObject {
    /**
     * Kept as the wrapped object, or as its physical snapshot when one was requested; reAttach
     * always uses this reference.
     */
    private final SpatialObject _object;
    /**
     * Root-frame-to-parent transformation taken at construction, so reAttach restores the old
     * placement and not wherever the object has moved since.
     */
    private final ITransformation _transformation;
    /**
     * Not final, because attachTo swaps in a new parent frame and keeps the stored transformation.
     */
    private ObjectFrame _parent;
  
    /**
     * @param parent
     *            object frame to which objects should be attached/listed
     *
     * @return list of {@link ReattachableObject}s that can be reattached based on the current state of the scene
     *          graph (no snapshots).
     */
    public static List<ReattachableObject> getAllAttachedObjects(ObjectFrame parent) {
        return getAllAttachedObjects(parent, false);
    }
  
    /**
     * @param parent
     *            object frame to which objects should be attached/listed
     *
     * @return list of {@link ReattachableObject}s that can be reattached (based on snapshots of all attached objects).
     */
    public static List<ReattachableObject> getAllAttachedObjectsAsSnapshot(ObjectFrame parent) {
        return getAllAttachedObjects(parent, true);
    }
  
    /**
     * Checks all {@link ObjectFrame}s attached to "parent" and search for {@link ObjectFrame}s which are attached to
     * other {@link SpatialObject}s.
     * In this case, the other {@link SpatialObject} will be put to the return list of this run.
     *
     * NOTE: this does ONLY check all root {@link ObjectFrame}s of the first level {@link SpatialObject}s
     *
     * @param parent
     *            object frame to which objects should be attached/listed
     * @param snapshot
     *            define if the {@link PhysicalObject}s of the object frames should only be used as snapshot
     */
    private static List<ReattachableObject> getAllAttachedObjects(ObjectFrame parent, boolean snapshot) {
      // Null is rejected here before the public overloads reach parent.getChildrenSnapshot().
      if (parent == null) {
        throw new IllegalArgumentException("parent is null");
      }
  
      List<ReattachableObject> result = new ArrayList<ReattachableObject>();
  
      // copy list in order to prevent problems with change notifications while 
      // iterating over the list
      List<ObjectFrame> children = new ArrayList<ObjectFrame>(parent.getChildrenSnapshot());
      for (ObjectFrame objFrame : children) {
        // Child frames owned by the parent's own owner are that object's own frames and are
        // skipped; only frames owned by another object mean something is attached.
        if (objFrame.getOwner() != parent.getOwner()) {
          // The parent is taken from the owner's root frame and not from objFrame, so the
          // constructor's attachment check passes even when objFrame is some other frame of that
          // owner.
          ReattachableObject temp = new ReattachableObject(objFrame.getOwner(), objFrame.getOwner().getRootFrame().getParent(), snapshot);
          result.add(temp);
        }
      }
  
      return result;
    }
  
    /**
     * Creates a new instance for the object and its current parent frame.
     *
     * @param object
     *            must not be <code>null</code>
     * @throws IllegalArgumentException
     *             if the object does not inherit from {@link PhysicalObject}
     */
    public ReattachableObject(SceneGraphObject object) {
      // Throws NullPointerException, not IllegalArgumentException, on a null object, because
      // getRootFrame is called before the null check runs.
      this(object, object.getRootFrame().getParent(), false);
    }
  
    /**
     * Creates a new instance
     *
     * @param object
     *            must not be <code>null</code>
     * @param parent
     *            must not be <code>null</code>
     * @param snapshot
     *            defines if the object should only be wrapped as a snapshot object
     *
     * @throws IllegalArgumentException
     *             if wrapped object is not a {@link PhysicalObject} or if parent is not attached to the object
     */
    private ReattachableObject(SceneGraphObject object, ObjectFrame parent, boolean snapshot) {
      if (object == null) {
        throw new IllegalArgumentException("object is null");
      }
      if (parent == null) {
        throw new IllegalArgumentException("parent is null");
      }
      if (!(object instanceof PhysicalObject)) {
        throw new IllegalArgumentException(object.getName() + " is not a " + PhysicalObject.class.getSimpleName());
      }
      // The parent frame must belong to the object's current scene-graph parent, so the stored
      // transformation is relative to that frame.
      if (parent.getOwner() != object.getParent()) {
        throw new IllegalArgumentException(object.getName() + " is not attached to " + parent.getName());
      }
  
      // Wrap a snapshot object instead of the actual physical object if requested
      PhysicalObject physObject = (PhysicalObject) object;
      // The snapshot is made at the default motion frame; later detach and reAttach act on the
      // snapshot and leave the live object as it was.
      _object = snapshot ? SceneGraphUtilities.createPhysicalSnapshot(physObject, physObject.getDefaultMotionFrame())
          : physObject;
      _parent = parent;
      // The transformation is read from the original object even when a snapshot is wrapped.
      _transformation = object.getRootFrame().getTransformationFromParent();
    }
  
    /**
     * @return the encapsulated object
     */
    public SpatialObject getObject() {
      return _object;
    }
  
    /**
     * detaches the object from its current parent
     */
    public void detach() {
      getObject().detach();
    }

    /**
     * Reattaches the object to the parent by the stored transformation,
     * unless it is already attached to the parent's owner.
     */
    public void reAttach() {
      // An object already hanging on the parent's owner is left alone, so calling this twice does
      // not attach it a second time.
      if (getObject().getParent() != _parent.getOwner()) {
        getObject().attachTo(_parent, _transformation);
      }
    }

    /**
     * Attaches the object to the given object frame
     *
     * @param newParent object frame to which the encapsulated object should be attached
     */
    public void attachTo(ObjectFrame newParent) {
      // The parent is replaced before reAttach, so an object already under the new parent's owner
      // keeps its current frame and transformation.
      _parent = newParent;
      reAttach();
    }
  
  
    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder("[");
  
      sb.append("Spatial object: " + getObject().toString() + ", ");
      sb.append("Name of parent object frame: " + _parent.getName() + ", ");
      sb.append("Transformation parent to object root frame: " + _transformation.toString());
      sb.append("]");
  
      return sb.toString();
    }
  }
