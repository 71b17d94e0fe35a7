package com.quatelor.motion;

import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.motionModel.IMotion;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;

/**
 * Executes motions of one device, moving the given frame.
 */
public interface IMotionExecutor {

    /**
     * Executes the motion and returns once it has finished.
     */
    IMotionContainer execute(ObjectFrame motionFrame, IMotion motion, IMotionContainerListener listener);

    /**
     * Starts the motion and returns at once.
     */
    IMotionContainer executeAsync(ObjectFrame motionFrame, IMotion motion, IMotionContainerListener listener);
}
