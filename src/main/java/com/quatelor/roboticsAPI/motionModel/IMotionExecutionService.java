/*
 * Contract for an execution service that runs a motion for a device relative to a frame, reporting
 * to a listener, in blocking or asynchronous form, with a replaceable motion error handler.
 */
package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.motion.IMotionContainerListener;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.executionModel.IExecutionService;

public interface IMotionExecutionService extends IExecutionService {
    
    IMotionErrorHandler getErrorHandler();
    
    void setErrorHandler(IMotionErrorHandler errorHandler);
    
    IMotionContainer executeMotion(IResource device, ObjectFrame motionFrame, IMotion motion,
            IMotionContainerListener motionContainerListener);
    
    IMotionContainer executeMotionAsync(IResource device, ObjectFrame motionFrame, IMotion motion,
            IMotionContainerListener motionContainerListener);
    
}
