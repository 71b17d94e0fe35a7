package com.quatelor.roboticsAPI.motionModel;

import java.util.List;

/**
 * This interface allows to be informed about errors during motions that can be handled gracefully by a callback.
 * Supported error types are execution errors and errors while maintaining a target position.
 */
public interface IMotionErrorHandler {
  /**
   * Called when an error occurred during the execution of the command, allowing for an error handling routine. If a
   * motion has entered its maintaining state, a different callback will be used.
   * 
   * @param motionContainer
   *          The motion of which this callback is done, not null
   * @param previousMotions
   *          A history of previous motion containers, at least containing the current motion, but maybe also motions
   *          before it if they influenced the motion at hand, not null
   * 
   * @return A decision for the motion how to react on the error, not null
   */
  ErrorHandlingAction handleExecutionError(IMotionContainer motionContainer,
          List<IMotionContainer> previousMotions);

  /**
   * Called when an error occurred while the motion has reached its end position and is maintaining this position.
   * 
   * @param motionContainer
   *          The motion of which this callback is done, not null
   * @param previousMotions
   *          A history of previous motion containers, at least containing the current motion, but maybe also motions
   *          before it if they influenced the motion at hand
   * @param errorDescription
   *          A textual description of the error
   * 
   * @return A decision for the motion how to react on the error, not null
   */
  ErrorHandlingAction handleMaintainingError(IMotionContainer motionContainer,
          List<IMotionContainer> previousMotions, String errorDescription);
}
