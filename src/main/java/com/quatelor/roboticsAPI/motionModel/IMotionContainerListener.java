package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.executionModel.IContainerStateListener;

/**
 * Interface definition for a callback to be invoked when an
 * {@link IMotionContainer} switches between different states and finishes an
 * {@link IMotion}.
 */
public interface IMotionContainerListener extends IContainerStateListener
{
    /**
     * Event that is fired when the {@link IMotionContainer} starts one of its
     * {@link IMotion}s from the sequence.
     *
     * @param motion
     *            the motion which has been started
     */
    public void motionStarted(IMotion motion);

    /**
     * Event that is fired when the {@link IMotionContainer} finished one of its
     * {@link IMotion}s from the sequence.
     *
     * @param motion
     *            the motion which finished
     */
    public void motionFinished(IMotion motion);

    /**
     * Event that is fired when the {@link IMotionContainer} finished the
     * complete sequence.
     *
     * @param motionContainer
     *            the motion container which has finished the whole sequence
     */
    public void containerFinished(IMotionContainer motionContainer);
}
