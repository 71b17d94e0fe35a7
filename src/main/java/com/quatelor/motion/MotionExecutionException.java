/*
 * Carries, besides message and cause, the motion container whose execution failed; the container
 * is stored as given, without a null check.
 */
package com.quatelor.motion;

import com.quatelor.roboticsAPI.motionModel.IMotionContainer;

/**
 * Thrown when the execution of a motion container fails; carries the container.
 */
public class MotionExecutionException extends MotionException {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so serialization skips it and a deserialized exception returns null from
     * getMotionContainer.
     */
    private final transient IMotionContainer _motionContainer;

    public MotionExecutionException(IMotionContainer motionContainer, String message) {
        this(motionContainer, message, null);
    }

    public MotionExecutionException(IMotionContainer motionContainer, String message, Throwable cause) {
        super(message, cause);
        _motionContainer = motionContainer;
    }

    public IMotionContainer getMotionContainer() {
        return _motionContainer;
    }
}
