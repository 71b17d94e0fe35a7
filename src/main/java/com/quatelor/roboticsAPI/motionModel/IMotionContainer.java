package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.executionModel.ICommandContainer;

/**
 * {@link IMotionContainer} represents the execution of an {@link IMotion}
 * object at runtime. For gaining access to larger motions own their own,
 * multiple {@link IMotion} can be appended via {@link #append(IMotion)}
 */
public interface IMotionContainer extends ICommandContainer
{
    /**
     * Returns the current motion according to the most recently triggered
     * segment changed event of the current motion container. If there was no
     * such event yet, then it is the same motion as the current command.
     *
     * @return the currently executed motion or null if the sequence of motions
     *         is finished.
     */
    public IMotion getCurrentMotion();

    /**
     * Returns the last executed motion according to the most recently triggered
     * segment changed event of the current motion container. If there was no
     * such event yet, then it is the same as {@link #getCurrentMotion}.
     *
     * @return the last executed motion.
     */
    public IMotion getLastExecutedMotion();

    /**
     * Appends a motion to this container. It will be executed directly after
     * the current motion.
     *
     * @param motion
     *            the motion to append
     */
    public void append(IMotion motion);

    /**
     * Cancels this motion container
     */
    @Override
    public void cancel();
}
