package com.quatelor.roboticsAPI.deviceModel;

/**
 * Basic datatype holding
 * <ul>
 * <li>Joint positions
 * <li>Controller name
 * <li>device name
 * </ul>
 *
 * @see JointPosition
 *
 */
public final class JointConfigurationInformation
{
    private JointPosition _joints;
    private String _controllerName;
    private String _deviceName;

    /**
     *
     * @param joints
     *            the joint configuration
     * @param controllerName
     *            the controller name for which the joint configuration is stored
     * @param deviceName
     *            the device name for which the joint configuration is stored
     */
    public JointConfigurationInformation(final JointPosition joints,
            final String controllerName,
            final String deviceName)
    {
        if (joints == null)
        {
            throw new IllegalArgumentException("joints are null");
        }
        // Only the joints are checked for null. The controller and device names may be null and
        // then print as "null" in toString.
        _controllerName = controllerName;
        _joints = joints;
        _deviceName = deviceName;
    }

    /**
     * Create a joint configuration
     * <ul>
     * <li>joints are set with the current joint position of a given device {@code robot}
     * <li>controller name is set to {@code robot#getController().getName()}
     * <li>device name is set to {@code robot#getName()}
     * </ul>
     *
     * @param robot
     *            the device with which the configuration is stored
     */
    public JointConfigurationInformation(final Robot robot)
    {
        // The current position is read once. The object does not follow later motion of the robot.
        this(robot.getCurrentJointPosition(), robot.getController().getName(), robot.getName());
    }

    /**
     * Set/Get joints of a {@link JointConfigurationInformation}
     * {@link JointConfigurationInformation#_joints}
     *
     * @return the joint position for the joint configuration
     */
    public JointPosition getJointPosition()
    {
        return _joints;
    }


    public void setJointPosition(final JointPosition joints)
    {
        // Keeps the same non-null rule for joints that the constructor enforces.
        if (joints == null)
        {
            throw new IllegalArgumentException("joints are null");
        }
        _joints = joints;
    }

    /**
     * Set/Get controller name of a {@link JointConfigurationInformation}
     * {@link JointConfigurationInformation#_controllerName}
     *
     * @return the controller name
     */
    public String getControllerName()
    {
        return _controllerName;
    }


    public void setControllerName(final String controllerName)
    {
        _controllerName = controllerName;
    }

    /**
     * Set/Get device name of a {@link JointConfigurationInformation}
     * {@link JointConfigurationInformation#_deviceName}
     *
     * @return the device name
     */
    public String getDeviceName()
    {
        return _deviceName;
    }


    public void setDeviceName(final String deviceName)
    {
        _deviceName = deviceName;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Controller: ");
        sb.append(_controllerName);
        sb.append("; Device: ");
        sb.append(_deviceName);
        sb.append("; Joints: ");
        sb.append(_joints);
        return sb.toString();
    }


}
