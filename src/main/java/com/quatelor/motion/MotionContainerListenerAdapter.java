/*
 * Each of the four listener methods has an empty body and returns at once, so an instance passed
 * to an IMotionExecutor ignores every container event.
 */
package com.quatelor.motion;

import com.quatelor.roboticsAPI.motionModel.IMotion;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;

/**
 * Empty implementation of {@link IMotionContainerListener}; subclasses override only the events
 * they need.
 */
public class MotionContainerListenerAdapter implements IMotionContainerListener {

    /**
     * State changes are ignored here, final states included.
     */
    @Override
    public void onContainerStateChanged(IMotionContainer container, MotionContainerState state) {
    }

    @Override
    public void motionStarted(IMotionContainer container, IMotion motion) {
    }

    @Override
    public void motionFinished(IMotionContainer container, IMotion motion) {
    }

    @Override
    public void containerFinished(IMotionContainer container) {
    }
}
