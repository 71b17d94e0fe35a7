package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.device.IJointDevice;
import com.quatelor.device.JointLimits;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;

/**
 * Defines a joint device complying to the Sunrise system.
 */
public class JointDevice implements IJointDevice {

  private final String _deviceName;
  private final int _jointCount;
  private JointLimits _jointLimits;
  private final JointPosition _defaultHomePosition;
  private final ISSRExecutor _ssrExecutor;
  private boolean _isJointLimitsKnown;

  private final SSR _cmdSSR;
  private final SSR _msrSSR;

  /**
   * Constructor for a JointDevice complying to the Sunrise system.
   *
   * @param deviceName
   *          the device name.
   * @param jointCount
   *          the number of joints of the device.
   * @param jointLimits
   *          the joint limits of the device.
   * @param initialHomePosition
   *          the initial home position.
   * @param ssrExecutor
   *          to run synchronous service requests.
   */
  public JointDevice(final String deviceName, final int jointCount, final JointLimits jointLimits,
      final JointPosition initialHomePosition, final ISSRExecutor ssrExecutor) {
    // Limits passed in count as known, so getJointLimits never asks the controller.
    this(deviceName, ssrExecutor, jointCount, initialHomePosition);

    _jointLimits = jointLimits;
    _isJointLimitsKnown = true;
  }

  /**
   * Constructor for a JointDevice complying to the Sunrise system.
   *
   * @param deviceName
   *          the device name.
   * @param ssrExecutor
   *          to run synchronous service requests.
   */
  public JointDevice(final String deviceName, final ISSRExecutor ssrExecutor, final int jointCount,
      final JointPosition initialHomePosition) {
    _deviceName = deviceName;
    _ssrExecutor = ssrExecutor;
    _jointCount = jointCount;
    _defaultHomePosition = initialHomePosition;

    // Both requests are built once and reused for every position query.
    _cmdSSR = SSRFactory.createDFEDataRequest(_deviceName, "", "axisQCmdT1m");
    _msrSSR = SSRFactory.createDFEDataRequest(_deviceName, "", "axisQMsr");
  }

  @Override
  public final int getJointCount() {
    return _jointCount;
  }

  @Override
  public JointPosition getDefaultJointPosition() {
    return _defaultHomePosition;
  }

  @Override
  public final JointLimits getJointLimits() {
    // lazy get the values --> if not already done, get them
    synchronized (_ssrExecutor) {
      // The lock is the executor itself, so this also serializes with any other code synchronizing
      // on that executor. The request is sent while the lock is held.
      if (!_isJointLimitsKnown) {
        final SSR ssr = SSRFactory.createMachineDataRequest(_deviceName, "minJointLimit",
            "maxJointLimit");
        final Message msg = _ssrExecutor.sendSynchronousSSR(ssr);

        final JointPosition maxJointLimit = new JointPosition(msg.getParamDoubleArray("maxJointLimit"));
        final JointPosition minJointLimit = new JointPosition(msg.getParamDoubleArray("minJointLimit"));

        // JointLimits takes the maximum first, then the minimum.
        _jointLimits = new JointLimits(maxJointLimit, minJointLimit);

        _isJointLimitsKnown = true;
      }
    }
    return _jointLimits;
  }

  @Override
  public final JointPosition getCurrentJointPosition() {
    // Each call sends a synchronous request, and nothing is cached.
    return requestJointPositionInformation(_msrSSR);
  }

  @Override
  public final JointPosition getCommandedJointPosition() {
    return requestJointPositionInformation(_cmdSSR);
  }

  private JointPosition requestJointPositionInformation(final SSR ssr) {
    final Message response = _ssrExecutor.sendSynchronousSSR(ssr);

    // Positions arrive as a double array in parameter 0. Its length is taken as sent and not
    // checked against the joint count.
    return new JointPosition(response.getParamDoubleArray(0));
  }
}
