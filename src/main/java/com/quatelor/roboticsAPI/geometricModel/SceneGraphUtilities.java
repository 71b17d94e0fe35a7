package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.roboticsAPI.geometricModel.physics.PhysicsUtils;

import java.util.List;

/**
 * Utility class with static methods for managing {@link SceneGraphObject}s.
 *
 * Can be used in conjunction with the proxy/snapshot pattern to separate the application's
 * GeometricModel objects from the GeometricModel objects used internally in motion control.
 *
 */
public final class SceneGraphUtilities
{
	private SceneGraphUtilities()
	{

	}

	/**
	 * Creates a new {@link PhysicalObject} with the name and the load of the given object and a
	 * default motion frame corresponding to the given frame.
	 *
	 * @param original
	 *            is the object the snapshot is taken from.
	 * @param newRootFrame
	 *            is the frame which becomes the default motion frame of the snapshot object.
	 * @return a new {@link PhysicalObject} as snapshot
	 */
	public static PhysicalObject createPhysicalSnapshot(PhysicalObject original,
			AbstractFrame newRootFrame)
	{
		if (original == null)
		{
			return null;
		}

		boolean detach = false;
		// The load is computed on the parent frame, so the original must hang below some frame
		// while the snapshot is built.
		ObjectFrame oldParent = original.getRootFrame().getParent();

		if (oldParent == null)
		{
			// An unattached original gets a throwaway parent so that calculateLoadData has a frame
			// to work from; the temporary parent is removed again below.
			oldParent = new PhysicalObject("Temp").getRootFrame();
			original.attachTo(oldParent);
			detach = true;
		}

		PhysicalObject snapshot = new PhysicalObject(original.getName(),
				PhysicsUtils.calculateLoadData(oldParent));

		// The new child frame takes the name of newRootFrame and sits at the pose that frame has
		// relative to the original's root frame.
		snapshot.setDefaultMotionFrame(snapshot.addChildFrame(newRootFrame.getName(), original
				.getRootFrame().transformationTo(newRootFrame)));

		// Only a parent attached by this method is removed, so an original that was already
		// attached stays where it was.
		if (detach)
			original.detach();

		return snapshot;
	}

	/**
	 * Creates a new {@link SceneGraphObject} with the same name as the given object and for each
	 * child of the object the according child for the returned object. The new children are
	 * attached to the root frame of the new object with the same transformation the original
	 * children have relative to the root frame of their parent object.
	 *
	 * Note, that only {@link SceneGraphObject#getChildren()} are regarded for cloning.
	 *
	 * @param original
	 *            is the {@link SceneGraphObject} from which the new snapshot is cloned.
	 * @return the new object.
	 */
	public static <T extends SceneGraphObject> T createTreeSnapshot(T original)
	{
		if (original == null)
		{
			return null;
		}

		T clone = clone(original);

		if (clone != null)
		{
			cloneChildren(original.getChildren(), clone);
		}

		return clone;
	}

	private static void cloneChildren(List<? extends SceneGraphObject> children, SceneGraphObject newParent)
	{
		// for each child clone the child and attach it to the root frame of newParent
		for (SceneGraphObject aChild : children)
		{
			// A child with no parent frame is still cloned and its own children are recursed into,
			// but the clone stays unattached.
			SceneGraphObject childClone = clone(aChild);

			ObjectFrame child_oldFrame = aChild.getRootFrame().getParent();
			if (child_oldFrame != null)
			{
				// The offset is taken from the old parent object's root frame, not from the exact
				// frame the child hung on, so every clone hangs directly on the new parent's root
				// frame.
				childClone.getRootFrame().attachTo(
						newParent.getRootFrame(),
						child_oldFrame.getOwner().getRootFrame()
								.transformationTo(aChild.getRootFrame()));
			}
			cloneChildren(aChild.getChildren(), childClone);
		}
	}

	/**
	 * Clones the given {@link SceneGraphObject}.
	 *
	 * The clone does not have any children nor is it attached.
	 *
	 * Children are only cloned by {@link #createTreeSnapshot(SceneGraphObject)}.
	 *
	 * @param original
	 *            is the original object to clone.
	 * @return the created clone
	 */
	@SuppressWarnings("unchecked")
	private static <T extends SceneGraphObject> T clone(T original)
	{
		if (original == null)
		{
			return null;
		}

		// The load is copied into a separate LoadData first, so the clone gets its own values and
		// does not share the original's instance.
		LoadData ld = new LoadData();
		if (original instanceof PhysicalObject)
		{
			ld.fill(((PhysicalObject) original).getLoadData());
		}

		// Clone using constructor that accepts a String name (first choice),
		// or the default constructor (as a fall back)
		Exception error1 = null;
		T clone;
		try
		{
			// the constructor as default set the root frames name to the given name
			clone = (T) original.getClass().getConstructor(String.class).newInstance(original.getName());
		}
		catch (Exception e)
		{
			error1 = e;
			try
			{
				clone = (T) original.getClass().newInstance();
				// In the second case we need to set the name explicitly
				clone.setName(original.getName());
			}
			catch (Exception e2)
			{
				// The cause reported is the failure of the String constructor; the failure of the
				// no-argument fallback is dropped.
				throw new IllegalStateException("Could not create new instance of "
						+ original.getClass().getName(), error1);
			}
		}

		if (clone instanceof PhysicalObject)
		{
			((PhysicalObject) clone).getLoadData().fill(ld);
		}

		return clone;
	}
}
