package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.deviceModel.Device;

import java.util.List;

/**
 * An {@link IErrorHandler} is invoked when there is an error in a daisy chain
 * of {@link IMotionContainer} that are associated to a {@link Device}.
 */
public interface IErrorHandler
{
    /**
     * Handle an error.
     * 
     * @param device
     *            the device which is associated to the current daisy chain.
     * @param errorMotionContainer
     *            the {@link IMotionContainer} in which an error occurred
     * @param motionContainerSequence
     *            sequence of {@link IMotionContainer} which are executed. They
     *            are associated to the given device.
     * @return the {@link ErrorHandlingAction} to continue the execution
     */
    ErrorHandlingAction handleError(Device device, IMotionContainer errorMotionContainer,
            List<IMotionContainer> motionContainerSequence);
}
