package com.quatelor.motion;

import com.quatelor.roboticsAPI.motionModel.IMotion;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;

/**
 * Notified about a motion container: its state changes, each motion it starts and finishes, and
 * the end of the whole container.
 */
public interface IMotionContainerListener {

    /**
     * Receives the new state; FINISHED, CANCELED and ERROR are final.
     */
    void onContainerStateChanged(IMotionContainer container, MotionContainerState state);

    void motionStarted(IMotionContainer container, IMotion motion);

    void motionFinished(IMotionContainer container, IMotion motion);

    void containerFinished(IMotionContainer container);
}
