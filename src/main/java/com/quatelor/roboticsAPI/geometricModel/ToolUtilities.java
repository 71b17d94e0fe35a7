package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.commandModel.IControllerCommand;
import com.quatelor.roboticsAPI.commandModel.Instruction;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.motionModel.MotionInstruction;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class with static methods related to tools.
 *
 * You can compare two application tools with {@link #compare(Tool, Tool)} and create application
 * tools from a controller command using {@link #createApplicationTool(IControllerCommand)}.
 *
 */
public final class ToolUtilities
{
	private static final Logger LOG = LoggerFactory.getLogger(ToolUtilities.class);
	public static final String ATTACHED_TOOL_OBJECT_NAME = "ApplicationTool";

	private ToolUtilities()
	{

	}

	/**
	 * Compares the given tools describing two ApplicationTools (generated with
	 * {@link #createApplicationTool(IControllerCommand)}.
	 *
	 * Tools are attached to the same object but at the same time it is not sufficient to compare
	 * their names in one iteration. The load data needs also to be regarded.
	 *
	 * @param tool1
	 *            the first of the two tools to compare
	 * @param tool2
	 *            the second of the two tools to compare
	 * @return true if the two tool objects describe the same object (name, load and position), else
	 *         false
	 */
	public static boolean compare(Tool tool1, Tool tool2)
	{
		if (tool2 == null)
			return false;

		// tool1 must not be null, because only tool2 is checked before its name is read.
		if (!tool1.getName().equals(tool2.getName()))
			return false;

		if (tool1.getLoadData() == null)
		{
			if (tool2.getLoadData() != null)
				return false;
		}
		else if (!tool1.getLoadData().equals(tool2.getLoadData()))
		{
			return false;
		}

		// Frames are matched by index, so two tools with the same frames in a different order
		// compare as unequal.
		if (tool1.getAllFrames().size() != tool2.getAllFrames().size())
			return false;

		for (int i = 0; i < tool1.getAllFrames().size(); i++)
		{
			ObjectFrame thisFrame = tool1.getAllFrames().get(i);
			ObjectFrame otherFrame = tool2.getAllFrames().get(i);

			// if corresponding frames have the same path
			if (!thisFrame.getPath().equals(otherFrame.getPath()))
				return false;

			// if corresponding frames have the same transformation to their parents
			if (!thisFrame.equals(tool1.getRootFrame())
					&& !thisFrame.getTransformationFromParent().equals(
							otherFrame.getTransformationFromParent()))
				return false;
		}
		// the tools are the same!
		return true;
	}

	/**
	 * The copy is recursive and keeps each frame's name and its transformation from its parent.
	 * Children are read through getChildrenSnapshot.
	 */
	public static void addChildFramesRec(PhysicalObject obj, ObjectFrame parent,
			List<ObjectFrame> children)
	{
		for (ObjectFrame child : children)
		{
			ObjectFrame newParent = obj.addChildFrame(child.getName(), parent,
					child.getTransformationFromParent());
			addChildFramesRec(obj, newParent, child.getChildrenSnapshot());
		}
	}

	/**
	 * Create the default application tool, i.e. a dummy tool.
	 *
	 * @see #createApplicationTool(IControllerCommand)
	 */
	public static Tool createDefaultApplicationTool()
	{
		// A null command is not an Instruction, so the result is a tool with an empty load and no
		// child frames.
		return createApplicationTool(null);
	}

	/**
	 * Creates an application tool. If the given controller command is an instruction for a robot,
	 * the tool gets the load on the robot's flange and a copy of all frames attached to the
	 * flange as children of the tool's root frame with the same names. For a motion instruction
	 * the default motion frame is set accordingly.
	 *
	 * @param controllerCommand
	 *            a controller command, where information is taken in order to generate the tool
	 * @return an object describing the robot's (plus the controller command) application
	 */
	public static Tool createApplicationTool(IControllerCommand controllerCommand)
	{
		// The tool always carries the fixed name, so its frame paths start with
		// ATTACHED_TOOL_OBJECT_NAME.
		Tool tool = new Tool(ATTACHED_TOOL_OBJECT_NAME, new LoadData());
		if (!(controllerCommand instanceof Instruction))
		{
			return tool;
		}

		IResource device = ((Instruction) controllerCommand).getDevice();
		if (!(device instanceof Robot))
		{
			return tool;
		}

		Robot robot = ((Robot) device);

		// calculate the load
		tool.getLoadData().fill(robot.calculateLoadOnFlange());

		addChildFramesRec(tool, tool.getRootFrame(), robot.getFlange().getChildrenSnapshot());

		// set the defaultMotionFrame
		if (controllerCommand instanceof MotionInstruction)
		{
			setDefaultMotionFrame(tool, robot,
					((MotionInstruction) controllerCommand).getMotionFrame());
		}

		return tool;
	}

	private static void setDefaultMotionFrame(Tool tool, Robot robot, ObjectFrame defaultMotionFrame)
	{
		if (defaultMotionFrame == null)
		{
			LOG.warn("got null for defaultMotionFrame");
			return;
		}

		// if the robot's flange is used as default then we set the tool's root frame
		if (defaultMotionFrame.equals(robot.getFlange()))
		{
			tool.setDefaultMotionFrame(tool.getRootFrame());
		}
		else
		{
			// get the path from the robot's flange to the defaultMotionFrame
			String path = TreeUtilities.getFramePath(defaultMotionFrame, robot.getFlange());

			// find the corresponding frame on the tool as new TCP
			ObjectFrame tcp = tool.getFrame(path);
			if (tcp == null)
				throw new IllegalStateException("Could not find TCP " + path
						+ " in snapshot tool " + tool);

			tool.setDefaultMotionFrame(tcp);
		}

	}

	/**
	 * Returns the attached frame name which defines the default motion frame, if it is not the
	 * attached tool's root frame. If the default motion frame is the attached tool's root frame,
	 * then the attached tool's name is returned.
	 *
	 * To always determine the full name of the default motion frame, you could use
	 * "attachedToolName/attachedToolObjectMotionTCP".
	 *
	 * @param tool
	 *            is the tool which is used
	 * @return the attached frame name, or an empty string if there is no tool or no default motion
	 *         frame
	 */
	public static String getAttachedToolObjectMotionTcp(Tool tool)
	{
		if (tool != null && tool.getDefaultMotionFrame() != null)
		{
			if (tool.getRootFrame().equals(tool.getDefaultMotionFrame()))
				return tool.getName();

			String fullpath = tool.getDefaultMotionFrame().getPathFrom(tool.getRootFrame());
			// The path starts with the tool's name and a separator, so both are cut off. Example:
			// tool "ApplicationTool" and path "ApplicationTool/TCP" give "TCP".
			return fullpath.substring(tool.getName().length() + 1);
		}

		return "";
	}

}
