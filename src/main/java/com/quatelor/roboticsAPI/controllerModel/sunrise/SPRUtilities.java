package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.IRobotFlange;
import com.quatelor.roboticsAPI.geometricModel.SpatialObject;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ActiveDevice;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Assignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ISprComponent;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SelectiveAssignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.SunriseMappingToken;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.FreezeModule;

import java.util.Iterator;
import java.util.Locale;

public final class SPRUtilities
{
	private SPRUtilities()
	{
		
	}
	
	/**
	 * Adds a two-in-one assignment: the translation and the rotation of the destination port are taken from different source ports.
	 */
	public static void twoInOneAssignment(SPR spr, InPort destinationPort, OutPort translationSourcePort, OutPort rotationSourcePort)
	{
		// Both assignments use the same destination port; the parameters below tell which source
		// supplies the rotation (A,B,C) and which the translation (X,Y,Z).
		final SelectiveAssignment rotAss = spr.addSelectiveAssignment(1, destinationPort, rotationSourcePort);
		final SelectiveAssignment transAss = spr.addSelectiveAssignment(1, destinationPort, translationSourcePort);
		
		// TODO: do not specify semantic values here
		rotAss.addParameter("PRE_CONVERTER_TYPE", 2);
		transAss.addParameter("PRE_CONVERTER_TYPE", 2);
		
		// TODO: do not specify semantic values here
		rotAss.getSelection().addParameter("POST_CONVERTER_TYPE", 1);
		rotAss.addParameter("COMPONENT_DESCRIPTION", "A,B,C");
		transAss.addParameter("COMPONENT_DESCRIPTION", "X,Y,Z");
	}
	
	/**
	 * Returns the assignment having <code>inport</code> as destination port (if any) or null.
	 */
	public static Assignment findAssignment(SPR spr, InPort inport)
	{
		Iterable<Assignment> assignments = spr.getAssignments();
		for (Assignment ass : assignments)
		{
			// Ports are compared by identity, and only the first matching assignment is returned.
			if (ass.getInPort() == inport)
			{
				return ass;
			}
		}
		return null;
	}
	
	/**
	 * Get freezer compound (add if not existing).
	 * 
	 * @param info
	 *            mapping token holding the current SPR
	 * @return the freezer compound
	 */
	public static FreezeModule getFreezer(SunriseMappingToken info)
	{
		FreezeModule poseFreezer;
		// The tag caches the module per mapping token, so one SPR gets at most one FreezeModule
		// even if this is called several times.
		final Object freeze = info.getTag("FreezeModule");
		if (freeze == null)
		{
			poseFreezer = new FreezeModule();
			
			info.getCurrentSPR().addModule(poseFreezer);
			info.setTag("FreezeModule", poseFreezer);
		}
		else
		{
			poseFreezer = (FreezeModule) freeze;
		}
		return poseFreezer;
	}
	
	/**
	 * Returns the offset from flange that corresponds to the parent frame.
	 * 
	 * @param robot
	 *            the robot that defines the flange
	 * @param defaultMotionFrame
	 *            the parent frame of the desired frame
	 * @return a transformation from flange to parent if possible otherwise Transformation.IDENTITY
	 */
	public static Transformation getToolOffset(SpatialObject robot, Frame defaultMotionFrame)
	{
		// A null frame, a null robot, or a robot without a flange all give IDENTITY instead of an
		// exception.
		if (defaultMotionFrame!=null && robot!=null && robot.hasCapability(IRobotFlange.class))
		{
			final IRobotFlange deviceFlange = robot.getCapability(IRobotFlange.class);
			final Frame k = deviceFlange.getFlange();
			return k.calculateTransformationTo(defaultMotionFrame);
		}
		else
		{
			return Transformation.IDENTITY;
		}
	}
	
	/**
	 * Returns the offset from flange that corresponds to the parent frame.
	 * 
	 * @param robot
	 *            the robot that defines the flange
	 * @param defaultMotionFrame
	 *            the parent frame of the desired frame
	 * @return a transformation from flange to parent if possible otherwise Transformation.IDENTITY
	 */
	public static Transformation getToolOffset(Robot robot, Frame defaultMotionFrame)
	{
		// Unlike the SpatialObject overload, a null robot is not checked here and causes a
		// NullPointerException when the frame is not null.
		if (defaultMotionFrame==null)
		{
			return Transformation.IDENTITY;
		}
		else
		{
			final Frame k = robot.getFlange();
			return k.calculateTransformationTo(defaultMotionFrame);
		}
	}
	
	/**
	 * Looks for a compound of type <cl> in the main SPR's modules or the active pipe. Returns the first compound found or null.
	 * 
	 * @return the compound found or null
	 */
	@SuppressWarnings("unchecked")
	public static <T extends ISprComponent> T findCompound(SPR spr, Class<T> cl)
	{
		for (ISprComponent module : spr.getModules())
		{
			// Class equality is exact, so subclasses of cl are not matched; modules are searched
			// before the active device.
			if (module.getClass() == cl)
			{
				return (T) module;
			}
		}
		
		final ActiveDevice pipe = spr.getActiveDevice();
		
		if (pipe!=null && (pipe.getClass() == cl))
		{
			return (T) pipe;
		}
		 
		return null;
	}
	
	/*
	 * Message ID string conversion
	 */

	/**
	 * Converts the long id to an (intermediate) string representation using '.' as (hex) value delimiter.
	 * <p>
	 * For example: {@code 0x0001000000020004L} → {@code "0001.0000.00020004"}
	 * </p>
	 */
	public static String sprIdToString(long sprId){
		return sprIdToString(sprId, ".");
	}
	
	/**
	 * Converts the long id to an (intermediate) string representation using the given string as (hex) value delimiter.
	 * <p>
	 * For example: {@code 0x0001000000020004L} → {@code "0001:0000:00020004"} when delimiter ":" is used.
	 * </p>
	 */
	public static String sprIdToString(long sprId, String delimiter){
		// Bits 63-48 are the api id, 47-32 the type id and 31-0 the command id; for example
		// 0x0001000000020004L gives 1, 0 and 0x20004.
		int apiId 	= (int) ((sprId & 0xFFFF000000000000L) >> 48);
        int typeId 	= (int) ((sprId & 0x0000FFFF00000000L) >> 32);
        int cmdId 	= (int) (sprId & 0x00000000FFFFFFFFL);
		
		// Widths 4, 4 and 8 hex digits keep the parts zero-padded, and the English locale keeps
		// the output the same everywhere.
		return String.format(Locale.ENGLISH, "%04X%s%04X%s%08X", apiId, delimiter, typeId, delimiter, cmdId);
	}
	
	/**
	 * Converts the given (intermediate) string representation of an id to its long value. Expects the format as given in {@link SPRUtilities#sprIdToString(long)} 
	 * <p>
	 * For example: {@code "0001.0000.00020004"} → {@code 0x0001000000020004L}
	 * </p>
	 */
	public static long sprIdFromString(String messageId){
		// Only '.' is accepted as a delimiter, so strings built with any other delimiter cannot be
		// parsed back.
		String[] idParts = messageId.split("\\.");
		assert idParts.length == 3;
		
		long apiId = Long.parseLong(idParts[0], 16) << 48;
		long typeId = Long.parseLong(idParts[1], 16) << 32;
		long cmdId = Long.parseLong(idParts[2], 16);
		
		// The shifted parts do not overlap, so adding them is the same as OR-ing them together.
		return apiId + typeId + cmdId;
	}
	
}
