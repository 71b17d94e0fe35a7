/*
 * Maps action and motion instructions. It sets the instruction's device on the shared mapping
 * token, then hands the inner action or motion back to the mapper table. Motion instructions first
 * pass a blending check over the enclosing motion batch and get the default motion frame set. When
 * the motion is an ISunriseMotion, its triggers, stop conditions, observer return values and
 * motion overlay are then mapped after the motion itself. The token is changed throughout, so its
 * object to map and device reflect the last step taken.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.motionModel.IMotion;
import com.quatelor.roboticsAPI.commandModel.ActionInstruction;
import com.quatelor.roboticsAPI.commandModel.Instruction;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SunriseExecutionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SunriseMotionExecutionContainer;
import com.quatelor.roboticsAPI.motionModel.ISunriseMotion;
import com.quatelor.roboticsAPI.motionModel.MotionBatch;
import com.quatelor.roboticsAPI.motionModel.MotionInstruction;
import com.quatelor.roboticsAPI.motionModel.RobotMotion;
import com.quatelor.roboticsAPI.motionModel.SplineMotion;
import com.quatelor.roboticsAPI.params.BlendingCartParameter;
import com.quatelor.roboticsAPI.params.BlendingOriParameter;
import com.quatelor.roboticsAPI.params.BlendingRelParameter;
import com.quatelor.roboticsAPI.params.IParameterSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InstructionMapper extends CommandMapper
{

    @Override
    public Collection<Class<?>> getMappingTypes()
    {
        // A new list is built on every call, so callers may change it without affecting the
        // mapper.
        Collection<Class<?>> c = new ArrayList<Class<?>>();
        c.add(ActionInstruction.class);
        c.add(MotionInstruction.class);
        return c;
    }

    @Override
    protected void map(SunriseMappingToken info)
    {
        Instruction instruction = (Instruction) info.getObjectToMap();
        info.setCurrentDevice(instruction.getDevice(), instruction.getDeviceGeometry());	// set device/geometry before mapping an instruction
        // An instruction of neither type is left unmapped, with no error.
        if(instruction instanceof MotionInstruction) {
            mapMotionInstruction(info, (MotionInstruction)instruction);
        }else if(instruction instanceof ActionInstruction) {
            mapActionInstruction(info, (ActionInstruction)instruction);
        }        
    }

    private void mapActionInstruction(SunriseMappingToken info, ActionInstruction instruction)
    {
        // Replaces the object on the shared token with the action, so the table dispatches to the
        // mapper registered for that action's class.
        info.setObjectToMap(instruction.getAction());
        getMapperTable().startMapping(info);
    }

    private void mapMotionInstruction(SunriseMappingToken info, MotionInstruction instruction)
    {
        checkBlendingWithOldAndTraverseRange(info);
        
        //these data have to be set, before IMotion is mapped
        info.setDefaultMotionFrame(instruction.getMotionFrame());
        IMotion motion = instruction.getMotion();
        info.setObjectToMap(motion);
        // The motion is mapped before triggers and stop conditions, which are then added onto the
        // same token in this fixed order.
        getMapperTable().startMapping(info);
        
        // Other motion types get only the plain motion mapping.
        if(motion instanceof ISunriseMotion)
        {            
            mapTrigger(info, (ISunriseMotion) motion);
            mapStopConditions(info, (ISunriseMotion) motion);
            registerForRobotObserverReturnValues(info);
            mapMotionOverlay(info, (ISunriseMotion) motion);
        }
    }
    
    private void checkBlendingWithOldAndTraverseRange(SunriseMappingToken info)
    {
    	SunriseExecutionContainer seContainer = info.getContainer();
    	// Only containers that execute a motion batch are checked. Any other container, or a
    	// missing batch, returns without checking.
    	if (!(seContainer instanceof SunriseMotionExecutionContainer)) {
    		return;
    	}
    	MotionBatch batch = ((SunriseMotionExecutionContainer)info.getContainer()).getBatch();
    	if (batch == null)
    	{
    		return;
    	}
    	IParameterSet defaultParams = batch.getParams();
    	List<RobotMotion<?>> batchMotions = batch.getMotions();
    	boolean oldMotionDetected = false;
    	boolean blendingInMotionBefore = false;
    	boolean isDefaultBlendingSet = false;
    	
    	// Blending counts as set by default if the batch parameters hold any of the cartesian,
    	// relative or orientation blending parameters.
    	if (defaultParams != null)
    	{
    		if (defaultParams.contains(BlendingCartParameter.class) || 
    				defaultParams.contains(BlendingRelParameter.class) || 
    					defaultParams.contains(BlendingOriParameter.class))
    		{
    			isDefaultBlendingSet = true;
    		}
    	}
    	
    	for(IMotion motion:batchMotions)
    	{
    		// Only spline motions update the flag; other motions leave blendingInMotionBefore as
    		// the last spline set it.
    		if(motion instanceof SplineMotion)
    		{
    			if (oldMotionDetected)
    			{
    				if (blendingInMotionBefore || isDefaultBlendingSet)
    				{
    					throw new UnsupportedOperationException("A change of the traverse range in combination with blending in a Motion Batch is not supported!");
    				}
    			}
    			// The list holds RobotMotion entries, so this cast matches the element type.
    			if (((RobotMotion<?>) motion).hasBlendingRel() || ((RobotMotion<?>) motion).hasBlendingCart() || ((RobotMotion<?>) motion).hasBlendingOri())
    			{
    				blendingInMotionBefore = true;
    			}
    			else
    			{
    				blendingInMotionBefore = false;
    			}
    		}
    	}
    }

}
