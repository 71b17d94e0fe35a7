/*
 * Reads a device's motion limits from the controller's machine data the first time each one is
 * asked for, and caches them. Each getter checks its field; while it is null, it sends a
 * machine-data request through sendSingleSsrRequest and stores the reply. That helper checks the
 * reply's first dimension against the joint count for joint limits, or against 1 for Cartesian
 * limits. A failed request throws IllegalStateException and leaves the field null, so the next
 * call asks the controller again.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.device.IMotionConstraints;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SsrExecutionException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MotionConstraints implements IMotionConstraints {
  private static final Logger LOG = LoggerFactory.getLogger(MotionConstraints.class);

  /**
   * Cartesian limits are single scalars, so their replies must have a first dimension of 1.
   */
  private static final int EXPECTED_CART_SIZE = 1;

  private final String _deviceName;
  private final int _jointCount;
  private final ISSRExecutor _ssrExecutor;

  /**
   * These arrays stay null until their first fetch, so null means "not loaded yet".
   */
  private double[] _maxJointSpeed;
  private double[] _maxJointAcc;
  private double[] _maxJointJerk;

  /**
   * These are boxed Double so that null can mark a value that has not been fetched; the getters
   * unbox them on return.
   */
  private Double _maxCartTranslSpeed;
  private Double _maxCartRotSpeed;
  private Double _maxCartTranslAcc;
  private Double _maxCartRotAcc;
  private Double _maxCartTranslJerk;
  private Double _maxCartRotJerk;

  public MotionConstraints(final String name, final int jointCount, final ISSRExecutor ssrExecutor) {
    // jointCount later sets the reply length required for the joint arrays, so it must be
    // positive.
    if (name == null || jointCount <= 0 || ssrExecutor == null) {
      throw new IllegalArgumentException("Could not create MotionConstraints capability, invalid parameters!");
    }

    _deviceName = name;
    _ssrExecutor = ssrExecutor;
    _jointCount = jointCount;
  }

  @Override
  public double[] getMaxJointSpeed() {
    // With jointCount 7, the reply for this limit must have first dimension 7, or the call throws.
    if (_maxJointSpeed == null) {
      _maxJointSpeed = (double[]) sendSingleSsrRequest("maxJointSpeed", _jointCount).getValue();
    }
    // The clone means a caller who edits the returned array cannot change the cached limits.
    return _maxJointSpeed.clone();
  }

  @Override
  public double[] getMaxJointAcceleration() {
    if (_maxJointAcc == null) {
      _maxJointAcc = (double[]) sendSingleSsrRequest("maxJointAcc", _jointCount).getValue();
    }
    return _maxJointAcc.clone();
  }

  @Override
  public double[] getMaxJointJerk() {
    if (_maxJointJerk == null) {
      _maxJointJerk = (double[]) sendSingleSsrRequest("maxJointJerk", _jointCount).getValue();
    }
    return _maxJointJerk.clone();
  }

  @Override
  public double getMaxCartesianTranslationSpeed() {
    if (_maxCartTranslSpeed == null) {
      _maxCartTranslSpeed = (Double) sendSingleSsrRequest("maxCartTranslSpeed", EXPECTED_CART_SIZE).getValue();
    }
    return _maxCartTranslSpeed;
  }

  @Override
  public double getMaxCartesianRotationSpeed() {
    if (_maxCartRotSpeed == null) {
      _maxCartRotSpeed = (Double) sendSingleSsrRequest("maxCartRotSpeed", EXPECTED_CART_SIZE).getValue();
    }
    return _maxCartRotSpeed;
  }

  @Override
  public double getMaxCartesianTranslationAcceleration() {
    if (_maxCartTranslAcc == null) {
      _maxCartTranslAcc = (Double) sendSingleSsrRequest("maxCartTranslAcc", EXPECTED_CART_SIZE).getValue();
    }
    return _maxCartTranslAcc;
  }

  @Override
  public double getMaxCartesianRotationAcceleration() {
    if (_maxCartRotAcc == null) {
      _maxCartRotAcc = (Double) sendSingleSsrRequest("maxCartRotAcc", EXPECTED_CART_SIZE).getValue();
    }
    return _maxCartRotAcc;
  }

  @Override
  public double getMaxCartesianTranslationJerk() {
    if (_maxCartTranslJerk == null) {
      _maxCartTranslJerk = (Double) sendSingleSsrRequest("maxCartTranslJerk", EXPECTED_CART_SIZE).getValue();
    }
    return _maxCartTranslJerk;
  }

  @Override
  public double getMaxCartesianRotationJerk() {
    if (_maxCartRotJerk == null) {
      _maxCartRotJerk = (Double) sendSingleSsrRequest("maxCartRotJerk", EXPECTED_CART_SIZE).getValue();
    }
    return _maxCartRotJerk;
  }

  /**
   * Builds a machine-data request for paramName on this device and sends it synchronously. It
   * returns the named parameter only when it is present and its first dimension equals
   * expectedSize; any other outcome throws.
   */
  private ISerializableType sendSingleSsrRequest(final String paramName, final int expectedSize) {
    // The executor's monitor is held for the whole send-and-read exchange, so other code
    // synchronizing on the same executor cannot interleave a request.
    synchronized (_ssrExecutor) {
      try {
        final SSR ssr = SSRFactory.createMachineDataRequest(_deviceName, paramName);

        final Message msg = _ssrExecutor.sendSynchronousSSR(ssr);
        final ISerializableType reply = msg.getParam(paramName);

        // If the reply is missing or its size differs (say dimensions {6} when 7 are expected),
        // execution falls through to the exception below.
        if (reply != null && expectedSize == reply.getDimensions()[0]) {
          return reply;
        }
      }
      catch (final SsrExecutionException e) {
        LOG.error("MotionConstraints encountered the following SSR exception: {0}", e);
      }

      // Reached after a size mismatch, a missing parameter, or a logged SsrExecutionException.
      throw new IllegalStateException(String.format("MotionConstraints capability could not retrieve the requested '%s'!",
                                                    paramName));
    }
  }

}
