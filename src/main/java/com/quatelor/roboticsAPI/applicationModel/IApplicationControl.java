package com.quatelor.roboticsAPI.applicationModel;

import com.quatelor.roboticsAPI.motionModel.IMotionErrorHandler;

/**
 * This interface offers the ability to halt and pause the application. For details about the
 * so-called <b>pause and resume control concept</b> please read the <i>SmartPad - User's Guide</i>.
 *
 */
public interface IApplicationControl
{
    /**
     * Forces the application manager to pause the application's execution. Any user motion that is
     * still executed is stopped regardless of the override value (!) and will be resumed after a {@link #halt() halt}.
     *
     * @see #halt()
     */
    void pause();

    /**
     * Pauses the application, as described in {@link #pause() pause()}. The halt-call returns only
     * after the application has been resumed (e.g. in JogMode), which could take a long time.<br>
     * You must not call halt() directly from your user thread. Use halt() only in error or exception
     * handling for safe user thread termination, which is done simply by letting the run()
     * method finish. The best place for this is {@link RuntimeException} handling within the run() method.
     *
     * @see #pause()
     */
    void halt();

    /**
     * Sets the error handler that is notified if a motion error occurs.
     *
     * @param handler
     *            the error handler
     */
    void registerMotionErrorHandler(IMotionErrorHandler handler);
}
