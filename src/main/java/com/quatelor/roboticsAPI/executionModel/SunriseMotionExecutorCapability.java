/*
 * Runs motions for one device by passing each motion to the motion execution service of the
 * current task. executeAsync and execute differ only in whether they call the service's
 * asynchronous or blocking method. Both reject a null motion before touching the task context.
 */
package com.quatelor.roboticsAPI.executionModel;

import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.motionModel.IMotion;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.motion.IMotionContainerListener;
import com.quatelor.motion.IMotionExecutor;
import com.quatelor.resource.IResource;
import com.quatelor.motion.execution.IMotionExecutionService;
import com.quatelor.threading.TaskContext;

import javax.inject.Inject;

/**
 * @see IMotionExecutor
 */
public class SunriseMotionExecutorCapability implements IMotionExecutor {
    /**
     * Device that is handed to the service with every motion. It is fixed at construction through
     * injection.
     */
    private final IResource _device;
    
    @Inject
    public SunriseMotionExecutorCapability(IResource device) {
        _device = device;
    }
    
    @Override
    public IMotionContainer executeAsync(ObjectFrame motionFrame, IMotion motion,
            IMotionContainerListener listener) {
        if (motion == null) {
            throw new IllegalArgumentException("motion is null");
        }
        // The service is looked up on every call instead of being kept in a field, so each call
        // reaches the service of the task it runs in.
        IMotionExecutionService executionService = TaskContext.require().getTaskSpecific(
                IMotionExecutionService.class);
        return executionService.executeMotionAsync(_device, motionFrame, motion, listener);
    }
    
    @Override
    public IMotionContainer execute(ObjectFrame motionFrame, IMotion motion,
            IMotionContainerListener listener) {
        if (motion == null) {
            throw new IllegalArgumentException("motion is null");
        }
        IMotionExecutionService executionService = TaskContext.require().getTaskSpecific(
                IMotionExecutionService.class);
        return executionService.executeMotion(_device, motionFrame, motion, listener);
    }
    
}
