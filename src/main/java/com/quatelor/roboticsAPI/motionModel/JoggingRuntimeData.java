package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.commandModel.ICommandRuntimeData;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRExecutor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SPRUtilities;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDoubleArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableInteger;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRRuntime;

import java.util.Arrays;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runtime data used by jogging related actions.
 */
public class JoggingRuntimeData implements ICommandRuntimeData, Consumer<SPRRuntime> {

  protected static final Logger LOG = LoggerFactory.getLogger(JoggingRuntimeData.class);

  protected SPR _joggingSPR;
  protected ISSRExecutor _ssrExecutor;
  protected long _runtimeId;

  protected double _override;

  /**
   * Holds its own copy, so later changes to the caller's array do not alter the velocities being
   * sent.
   */
  private double[] _velocities;

  private Module _joggingModule;

  /**
   * Either null or exactly 6 values; the setter enforces this.
   */
  private double[] _baseTransformation;

  private CartesianJoggingMode _cartJoggingMode = CartesianJoggingMode.BASE;

  /**
   * -1 means no timeout; the setter turns zero and negative inputs into -1.
   */
  private long _timeoutJoggingMs = -1;

  private boolean _noMotionStopCondition;

  private SerializableInteger _firedStopCondition = new SerializableInteger();

  private boolean _isJoggingFromApplication;

  private boolean _ignoreKcpKeys;

  public double[] getVelocities() {
    return _velocities;
  }

  public double[] getBaseFrameTransformation() {
    return _baseTransformation;
  }

  public CartesianJoggingMode getCartesianJoggingMode() {
    return _cartJoggingMode;
  }

  protected void setVelocitiesInternal(double... velocities) {
    // A null input clears the velocities; sendSetVelocitiesRequest would then send a null array.
    _velocities = velocities == null ? null : Arrays.copyOf(velocities, velocities.length);
  }

  protected void setBaseFrameTransformationInternal(final double[] transformationValues) {
    // Only the length is checked; null is allowed and clears the transformation.
    if (transformationValues != null && transformationValues.length != 6) {
      throw new IllegalArgumentException("Expecting transformation vector with 6 values.");
    }

    _baseTransformation = transformationValues == null ? null : Arrays.copyOf(transformationValues,
            transformationValues.length);
  }

  protected void setJoggingModeInternal(CartesianJoggingMode joggingMode) {
    _cartJoggingMode = joggingMode;
  }

  /**
   * jogModule must be non-null. The hook is registered so that accept() records the runtime id
   * once the SPR runtime exists; requests sent before that use a runtime id of 0.
   */
  public void initialize(Module jogModule, ISSRExecutor ssrExecutor) {
    _joggingModule = jogModule;
    _joggingSPR = jogModule.getSPR();
    _joggingSPR.addRuntimeCreatedHook(this);
    _ssrExecutor = ssrExecutor;
  }

  public SPR getJoggingSPR() {
    return _joggingSPR;
  }

  protected Module getJoggingModule() {
    return _joggingModule;
  }

  public void sendSetVelocitiesRequest() {
    // Does nothing before initialize(); _joggingSPR and _ssrExecutor are only set there.
    if ((_joggingSPR != null) && (_ssrExecutor != null)) {
      LOG.trace("sendSetVelocitiesRequest to SPR {}; velocities: {}",
              SPRUtilities.sprIdToString(_runtimeId), _velocities);
      final SSR request = getUpdateVelocitiesSSR();
      // Blocks until the controller responds; the response is only logged.
      final Message response = _ssrExecutor.sendSynchronousSSR(request);
      LOG.trace("sendSetVelocitiesRequest(): ssr response {}", response);
    }
  }

  public void stop() {
    // The same guard as for velocities applies, so a stop before initialize() is silently skipped.
    if ((_joggingSPR != null) && (_ssrExecutor != null)) {
      LOG.trace("Send stop request to joggingSPR!");
      SSR request = SSRFactory.createCompoundRequest(_runtimeId, _joggingModule.getInstanceName(),
              "StopRequest");
      Message response = _ssrExecutor.sendSynchronousSSR(request);
      LOG.trace("stopRequest: ssr response {}", response);
    }
  }

  protected SSR getUpdateVelocitiesSSR() {
    return SSRFactory.createCompoundRequest(_runtimeId, _joggingModule.getInstanceName(), "JogCommand",
            new SerializableDoubleArray(_velocities));
  }

  protected ISSRExecutor getController() {
    return _ssrExecutor;
  }

  /**
   * Defines a timeout for the jogging motion. The motion will be aborted, when the timeout has expired.
   * 
   * @param timeoutJoggingMs
   *          The time in milliseconds, after which the jogging motion is automatically terminated. Zero or a negative
   *          value will deactivate the timeout monitoring.
   */
  public void setTimeoutJogging(long timeoutJoggingMs) {
    // Normalizes every non-positive value to -1, so callers only need to test for a negative
    // value. For example, 0 and -500 both become -1.
    if (0 >= timeoutJoggingMs) {
      _timeoutJoggingMs = -1;
    } else {
      _timeoutJoggingMs = timeoutJoggingMs;
    }
  }

  /**
   * Access to the timeout value for the jogging motion. The motion will be aborted, when the timeout has expired.
   * 
   * @return The time in milliseconds, after which the jogging motion is automatically terminated. A
   *         negative value indicates that no timeout will be used.
   */
  public long getTimeoutJogging() {
    return _timeoutJoggingMs;
  }

  /**
   * If true a monitoring will stop jogging when no new messages have been received for {@link #getTimeoutJogging()}
   * milliseconds.
   * 
   * @param activate
   *          If true a monitoring will stop jogging when no new messages have been received for
   *          {@link #getTimeoutJogging()} milliseconds.
   */
  public void setNoMotionStopCondition(boolean activate) {
    _noMotionStopCondition = activate;
  }

  /**
   * Returns if jogging will be stopped when no new messages have been received for {@link #getTimeoutJogging()}
   * milliseconds.
   * 
   * @return If true a monitoring will stop jogging when no new messages have been received for
   *         {@link #getTimeoutJogging()} milliseconds.
   */
  public boolean hasNoMotionStopCondition() {
    return _noMotionStopCondition;
  }

  /**
   * Returns the {@link SerializableInteger} that defines the fired stop condition
   * 
   * @return the {@link SerializableInteger} that defines the fired stop condition
   */
  public SerializableInteger getFiredStopCondition() {
    // The same instance is returned each time, so a caller sees updates to it in place.
    return _firedStopCondition;
  }

  /**
   * Stores whether the jogging is started from an application or not.
   * 
   * @param started
   *          True if the jogging is started from an Application
   */
  public void setJoggingIsFromApplication(boolean started) {
    _isJoggingFromApplication = started;
  }

  /**
   * 
   * @return True if the jogging is started from an application
   */
  public boolean isJoggingFromApplication() {
    return _isJoggingFromApplication;
  }

  /**
   * Stores the id of the created SPR runtime.
   */
  @Override
  public void accept(SPRRuntime sprRuntime) {
    // Called by the SPR when the runtime is created. A new runtime replaces the earlier id.
    _runtimeId = sprRuntime.getId();
  }
  
  /**
   * Nothing shown here assigns _override, so it reads 0.0 unless a subclass sets it.
   */
  public double getOverride() {
    return _override;
  }

  public void setIgnoreKcpKeys(boolean ignoreKcpButtons) {
    _ignoreKcpKeys = ignoreKcpButtons;
  }

  public boolean hasIgnoreKcpKeys() {
    return _ignoreKcpKeys;
  }
}
