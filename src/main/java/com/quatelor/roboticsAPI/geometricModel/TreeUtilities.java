package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.PoseInformation;
import com.quatelor.roboticsAPI.deviceModel.PositionInformation;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.MatrixTransformation;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Static helper class which helps to find way's to/from FrameTransformations and frames.
 * 
 */
public final class TreeUtilities
{
	private TreeUtilities()
	{
	}

	/**
	 * Returns the slash-separated name of the frame including it's parent frames.
	 * 
	 * @param frame
	 *            the frame to get the path from.
	 * @param strip
	 *            the ancestor frame where to stop the construction of the path.
	 * @return a string containing the absolute name.
	 */
	public static String getFramePath(ObjectFrame frame, ObjectFrame strip)
	{
		StringBuilder sb = new StringBuilder();

		buildFramePath(frame, strip, sb);

		return sb.toString();
	}

	/**
	 * Builds the slash-separated name of the frame including it's parent frames starting from the
	 * frame up to the given ancestor.
	 * 
	 * @param frame
	 *            the frame to get the path from.
	 * @param strip
	 *            the ancestor frame where to stop the construction of the path.
	 * @param sb
	 *            a StringBuilder
	 * @return the path in the 'sb' parameter.
	 */
	public static void buildFramePath(ObjectFrame frame, ObjectFrame strip, StringBuilder sb)
	{
		// A null strip builds the path up to the tree root. Reaching null or strip itself adds
		// nothing, so frame equal to strip gives an empty string.
		if (frame == null || frame.equals(strip))
		{
			return;
		}

		ObjectFrame parent = frame.getParent();
		// The child directly below strip is written without a leading slash. Frames higher up put
		// a "/" in front of each name, for example "A/B/C".
		if (strip != null && strip.equals(parent))
		{
			sb.append(frame.getName());
			return;
		}

		buildFramePath(parent, strip, sb);

		sb.append("/");
		sb.append(frame.getName());
	}

	/**
	 * Gets the path from the given frame to the root frame of the whole tree.
	 * 
	 * @param startFrame
	 *            the frame to start from.
	 * @param onlyStatic
	 *            {@code true} if the returned path should only contain static transformations (i.e
	 *            {@link ITransformationProvider#isStatic()}
	 *            ){@code false} otherwise.
	 * 
	 */
	public static List<AbstractFrame> getPathToRoot(AbstractFrame startFrame, boolean onlyStatic)
	{
		List<AbstractFrame> path = new ArrayList<AbstractFrame>();
		getPathToRoot(path, startFrame, onlyStatic);
		return path;
	}

	private static void getPathToRoot(List<AbstractFrame> path, AbstractFrame frame,
			boolean onlyStatic)
	{
		if (frame == null)
		{
			return;
		}

		path.add(frame);

		// The non-static frame is added to the path before the walk stops, so it can still be the
		// common root.
		if (onlyStatic && !frame.getTransformationProvider().isStatic())
		{
			// stop at the first frame with a non-static transformation
			return;
		}

		getPathToRoot(path, frame.getParent(), onlyStatic);
	}

	/**
	 * Returns the first common root frame of the given two frames. If onlyStatic is true, the root
	 * frame object will only been returned if the whole path from both frames to the common root is
	 * static.
	 * 
	 * @param frame1
	 *            One of the two frames to find the root of.
	 * @param frame2
	 *            The other of the two frames to find the root of.
	 * @param onlyStatic
	 *            Specifies if only static paths to the root should be evaluated.
	 * @return The common root frame object of the two given frames or {@code null}, if there is
	 *         none or there is only a non-static path to the common root.
	 */
	public static AbstractFrame findCommonRoot(AbstractFrame frame1, AbstractFrame frame2,
			boolean onlyStatic)
	{
		// A null frame1 throws here. Identical frames are returned even when onlyStatic is true.
		if (frame1.equals(frame2))
		{
			return frame1;
		}

		List<AbstractFrame> path1 = getPathToRoot(frame1, onlyStatic);
		List<AbstractFrame> path2 = getPathToRoot(frame2, onlyStatic);

		// Both paths are walked from their root ends, so the last matching frame before the paths
		// split is the deepest common ancestor.
		ListIterator<AbstractFrame> iter1 = path1.listIterator(path1.size());
		ListIterator<AbstractFrame> iter2 = path2.listIterator(path2.size());

		AbstractFrame common = null;
		// When the static-only paths end at different frames, the first comparison already fails
		// and the result is null.
		while (iter1.hasPrevious() && iter2.hasPrevious())
		{
			AbstractFrame parent1 = iter1.previous();
			AbstractFrame parent2 = iter2.previous();
			if (!parent1.equals(parent2))
			{
				// paths diverge, the last common frame is the common ancestor
				break;
			}

			common = parent1;
		}

		return common;
	}

	/**
	 * Gets a transformation between from the given parent frame (root frame) to the given
	 * destination frame. With the returned transformation any point P having coordinates in the
	 * 'dest' coordinate system can be used to calculate the coordinates of P in the 'parent'
	 * coordinate system.
	 * 
	 * @param root
	 *            the parent frame the resulting transformation refers to
	 * @param dest
	 *            the frame from where the resulting transformation goes
	 * @return a transformation from a given parent to the 'dest'
	 */
	private static ITransformation getTransformation(AbstractFrame root, AbstractFrame dest)
	{
		if (dest == null)
		{
			// This is reached when root is not an ancestor of the original dest.
			throw new IllegalArgumentException("dest is null");
		}

		if (dest.equals(root))
		{
			// found the root frame, return identity
			return MatrixTransformation.IDENTITY;
		}

		// recurse up to the top and build the transformation from the origin to root
		return getTransformation(root, dest.getParent()).compose(dest.getTransformationFromParent());
	}

	private static PositionInformation getTransformationWithRedundancy(AbstractFrame root,
			AbstractFrame dest)
	{
		if (dest == null)
			throw new IllegalArgumentException("dest is null");

		// Both frames are created with root as parent, so their transformation is relative to
		// root.
		Frame resultCurrentPosition = new Frame(root);
		Frame resultCommandedPosition = new Frame(root);

		ITransformationProvider destTrafoProvider = dest.getTransformationProvider();
		PoseInformation destPoseInfo = destTrafoProvider.getPoseInformation();

		JointPosition resultCurrentJointPosition = destPoseInfo.getCurrentJointPosition();
		JointPosition resultCommandedJointPosition = destPoseInfo.getCommandedJointPosition();

		// we need jont positions which are different from null, if so try getting them from the
		// root
		if (resultCurrentJointPosition == null)
		{
			ITransformationProvider rootTrafoProvider = root.getTransformationProvider();
			PoseInformation rootPoseInfo = rootTrafoProvider.getPoseInformation();

			resultCurrentJointPosition = rootPoseInfo.getCurrentJointPosition();
			resultCommandedJointPosition = rootPoseInfo.getCommandedJointPosition();
		}

		if (dest.equals(root))
		{
			// found the root frame
			resultCurrentPosition.setTransformationFromParent(MatrixTransformation.IDENTITY);
			resultCommandedPosition.setTransformationFromParent(MatrixTransformation.IDENTITY);
		}
		else
		{
			// get parent position
			PositionInformation parentPoseInfo = getTransformationWithRedundancy(root,
					dest.getParent());

			// Redundancy entries from the parent chain come first, so for the same key the entries
			// of dest take priority over them.
			resultCurrentPosition.getRedundancyInformation().putAll(
					parentPoseInfo.getCurrentCartesianPosition().getRedundancyInformation());
			resultCurrentPosition.getRedundancyInformation().putAll(dest.getRedundancyInformation());

			resultCommandedPosition.getRedundancyInformation().putAll(
					parentPoseInfo.getCommandedCartesianPosition().getRedundancyInformation());
			resultCommandedPosition.getRedundancyInformation()
					.putAll(dest.getRedundancyInformation());

			// set the position of the current object (TRAFO(parent)*TRAFO(modelobject))
			resultCurrentPosition.setTransformationFromParent(parentPoseInfo
					.getCurrentCartesianPosition().getTransformationFromParent()
					.compose(destPoseInfo.getCurrentTransformation()));

			// add redundancy information of current object
			if (destPoseInfo.getCurrentRedundancy() != null)
			{
				// Redundancy is stored under the provider's unique name, so providers along the
				// chain do not overwrite each other's entries.
				resultCurrentPosition.setRedundancyInformation(destTrafoProvider.getUniqueName(),
						destPoseInfo.getCurrentRedundancy());
			}

			// set the position of the current object (TRAFO(parent)*TRAFO(modelobject))
			resultCommandedPosition.setTransformationFromParent(parentPoseInfo
					.getCommandedCartesianPosition().getTransformationFromParent()
					.compose(destPoseInfo.getCommandedTransformation()));

			// add redundancy information of commanded object
			if (destPoseInfo.getCommandedRedundancy() != null)
			{
				resultCommandedPosition.setRedundancyInformation(destTrafoProvider.getUniqueName(),
						destPoseInfo.getCommandedRedundancy());
			}

		}

		return new PositionInformation(resultCurrentPosition, resultCommandedPosition,
				resultCurrentJointPosition, resultCommandedJointPosition);
	}

	/**
	 * Calculates a transformation from the coordinate system of the source frame to the destination
	 * frame.
	 * <p>
	 * With the returned transformation any point P having coordinates in the 'source' coordinate
	 * system can be used to calculate the coordinates of P in the 'destination' coordinate system.
	 * 
	 * @param source
	 *            the frame from where the resulting transformation starts
	 * @param destination
	 *            final frame of the transformation.
	 * @return The calculated transformation which has the source frame as origin and the
	 *         destination frame as final coordinate system. If source and destination are
	 *         identical, identity matrix will be returned.
	 */
	public static ITransformation calculateTransformation(AbstractFrame source,
			AbstractFrame destination, boolean staticPathOnly)
	{
		if (source == null)
		{
			throw new IllegalArgumentException("source is null");
		}
		if (destination == null)
		{
			throw new IllegalArgumentException("destination is null");
		}

		// The common root is searched before the transformations are built, because
		// getTransformation only ends when it reaches that ancestor.
		AbstractFrame common = findCommonRoot(source, destination, staticPathOnly);
		if (common == null)
		{
			throw new PathNotFoundException(source, destination, staticPathOnly);
		}

		// we build the transformation from each
		// object point in the source frame to the
		// origin of the common root frame.
		ITransformation common2source = getTransformation(common, source);

		// .. and from each object point in the dest
		// frame to the origin of the common root
		// frame.
		ITransformation common2destination = getTransformation(common, destination);

		// Now we can concatenate the
		// transformations to receive the
		// transformation from the source frame to
		// the destination frame.
		// RT from vectors in ACS is the inverse of the
		// transformation from ACS to RT
		ITransformation toDestination = common2source.invert().compose(common2destination);

		return toDestination;
	}

	/**
	 * Calculates a transformation from the coordinate system of the source frame to the destination
	 * frame (including redundancy information).
	 * <p>
	 * With the returned transformation any point P having coordinates in the 'source' coordinate
	 * system can be used to calculate the coordinates of P in the 'destination' coordinate system.
	 * 
	 * @param source
	 *            the frame from where the resulting transformation starts
	 * @param destination
	 *            final frame of the transformation.
	 * @return The calculated transformation which has the source frame as origin and the
	 *         destination frame as final coordinate system. If source and destination are
	 *         identical, identity matrix will be returned.
	 */
	public static PositionInformation calculateTransformationFrameWithRedundancy(
			AbstractFrame source, AbstractFrame destination)
	{
		if (source == null)
			throw new IllegalArgumentException("source is null");
		if (destination == null)
			throw new IllegalArgumentException("destination is null");

		// Non-static paths are always allowed here; there is no static-only option.
		AbstractFrame common = findCommonRoot(source, destination, false);
		if (common == null)
		{
			throw new PathNotFoundException(source, destination, false);
		}

		// we build the transformation from each
		// object point in the source frame to the
		// origin of the common root frame.
		// => common2source
		PositionInformation common2source = getTransformationWithRedundancy(common, source);

		// .. and from each object point in the dest
		// frame to the origin of the common root
		// frame.
		// => common2destination
		PositionInformation common2destination = getTransformationWithRedundancy(common,
				destination);

		// The joint positions come from the destination side only; those of the source are
		// dropped.
		JointPosition resultCurrentJointPosition = common2destination.getCurrentJointPosition();
		JointPosition resultCommandedJointPosition = common2destination.getCommandedJointPosition();

		// Now we can concatenate the transformations to receive the transformation from the source
		// frame to the destination frame.

		// TRAFO(current):
		// RT from vectors in ACS is the inverse of the
		// transformation from ACS to RT
		ITransformation currentTrafo = common2source.getCurrentCartesianPosition()
				.getTransformationFromParent()
				.invert()
				.compose(
						common2destination.getCurrentCartesianPosition()
								.getTransformationFromParent());

		// TRAFO(commanded): RT from vectors in ACS is the inverse of
		// the transformation from ACS to RT
		ITransformation commandedTrafo = common2source.getCommandedCartesianPosition()
				.getTransformationFromParent()
				.invert()
				.compose(
						common2destination.getCommandedCartesianPosition()
								.getTransformationFromParent());

		Frame resultCurrentPosition = new Frame(source);
		resultCurrentPosition.setTransformationFromParent(currentTrafo);
		resultCurrentPosition.getRedundancyInformation().putAll(
				common2source.getCurrentCartesianPosition().getRedundancyInformation());
		// On key clashes, destination-side redundancy entries take priority over source-side ones
		// because they are added later.
		resultCurrentPosition.getRedundancyInformation().putAll(
				common2destination.getCurrentCartesianPosition().getRedundancyInformation());

		Frame resultCommandedPosition = new Frame(source);
		resultCommandedPosition.setTransformationFromParent(commandedTrafo);
		resultCommandedPosition.getRedundancyInformation().putAll(
				common2source.getCommandedCartesianPosition().getRedundancyInformation());
		resultCommandedPosition.getRedundancyInformation().putAll(
				common2destination.getCommandedCartesianPosition().getRedundancyInformation());

		return new PositionInformation(resultCurrentPosition, resultCommandedPosition,
				resultCurrentJointPosition, resultCommandedJointPosition);
	}

	/**
	 * Returns true, if the given frame can reach the other frame via any path in the tree
	 * structure.
	 * 
	 * @param source
	 *            The frame to reach the other frame from.
	 * @param destination
	 *            The frame to be reached (by the first frame).
	 */
	public static boolean havePath(AbstractFrame source, AbstractFrame destination)
	{
		if (findCommonRoot(source, destination, false) != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns true, if the given frame can reach the other frame via a path of static frames in the
	 * geometry tree structure.
	 * 
	 * @param source
	 *            The frame to reach the other frame from.
	 * @param destination
	 *            The frame to be reached (by the first frame).
	 */
	public static boolean haveStaticPath(AbstractFrame source, AbstractFrame destination)
	{
		if (findCommonRoot(source, destination, true) != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Dumps the given frame tree to the given PrintStream to have a simple debugging feature.
	 */
	public static void dumpTree(PrintStream out, ObjectFrame start)
	{
		if (start == null)
		{
			throw new IllegalArgumentException("start is null");
		}

		dumpTree(out, start, 0);
	}

	private static void dumpTree(PrintStream out, ObjectFrame frame, int currentDepth)
	{
		out.println(getTabbedFrameName(currentDepth, frame));
		// Children are read through getChildrenSnapshot, and every child is printed indented one
		// tab deeper than its parent.
		for (ObjectFrame childFrame : frame.getChildrenSnapshot())
		{
			dumpTree(out, childFrame, currentDepth + 1);
		}
	}

	private static String getTabbedFrameName(int currentDepth, AbstractFrame frame)
	{
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < currentDepth; ++i)
		{
			builder.append('\t');
		}
		builder.append(frame.toString());
		return builder.toString();
	}
}
