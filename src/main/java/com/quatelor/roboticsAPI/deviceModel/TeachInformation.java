package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.RoboticsAPIUtilities;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;

/**
 * Containing the names tcpName, baseName, toolName, deviceName and the controllerName which are proposed for teaching the point.
 */
public class TeachInformation
{
    private String _controllerName;
    private String _deviceName;
    private String _toolName;
    private String _baseName;
    private String _tcpName;
    private ITransformation _tcpTransformation;

    /**
     * All fields stay null until their setters are called.
     */
    public TeachInformation()
    {
        // empty default constructor
    }

    public String getTcpName()
    {
        return _tcpName;
    }

    /**
     * TCP name.
     *
     * @param tcpName
     *         tcp name
     */
    public void setTcpName(String tcpName)
    {
        _tcpName = tcpName;
    }

    public ITransformation getTcpTransformation()
    {
        return _tcpTransformation;
    }

    public void setTcpTransformation(ITransformation tcpTrafo)
    {
        _tcpTransformation = tcpTrafo;
    }

    /**
     * Controller, device and tool names come from the robot. Base name, TCP name and TCP
     * transformation stay null until set.
     */
    public TeachInformation(Robot robot)
    {
        _controllerName = robot.getController().getName();
        _deviceName = robot.getName();
        _toolName = RoboticsAPIUtilities.determineToolName(robot);
    }

    /**
     * Name of the tool taught with the point.
     *
     * @return name of the tool
     */
    public String getToolName()
    {
        return _toolName;
    }

    /**
     * Name of the tool taught with the point.
     *
     * @param toolName name of the tool
     */
    public void setToolName(String toolName)
    {
        _toolName = toolName;
    }

    /**
     * Name the controller for the device.
     *
     * @return the name of the controller for the device
     */
    public String getControllerName()
    {
        return _controllerName;
    }

    /**
     * Name the controller for the device.
     *
     * @param controllerName controller name for the device
     */
    public void setControllerName(String controllerName)
    {
        _controllerName = controllerName;
    }

    /**
     * Returns the names of the base-frame, under which the use point was taught.
     *
     * @return the names of the base-frame, under which the use point was taught
     */
    public String getBaseName()
    {
        return _baseName;
    }

    /**
     * Name the base-frame, under which the use point was taught.
     *
     * @param baseName base-frame name, under which the use point was taught
     */
    public void setBaseName(String baseName)
    {
        _baseName = baseName;
    }

    /**
     * Name of the device for which the tool is taught.
     *
     * @return name of the device for which the tool is taught
     */
    public String getDeviceName()
    {
        return _deviceName;
    }

    /**
     * Name of the device for which the tool is taught.
     *
     * @param deviceName name of the device for which the tool is taught
     */
    public void setDeviceName(String deviceName)
    {
        _deviceName = deviceName;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("Controller: ");
        builder.append(_controllerName);
        builder.append("; Device: ");
        builder.append(_deviceName);
        builder.append("; Tool: ");
        builder.append(_toolName);
        builder.append("; Base: ");
        builder.append(_baseName);
        builder.append("; TCP: ");
        builder.append(_tcpName);
        builder.append("; Trafo: ");
        // Fields that were never set print as "null".
        builder.append(_tcpTransformation);
        return builder.toString();
    }

    /**
     * Checks if the frame, represented by this TeachInformation is located at the same position as another transformation. The check consider a maximum allowed translational distance of 1 mm and a maximum
     * allowed angular rotation of 1 degree.
     *
     * @param transformationToCheck
     *         the transformation to compare the frame with.
     *
     * @return {@code true} if the frame is located at the same position, {@code false} otherwise.
     */
    public boolean isTcpCloseTo(ITransformation transformationToCheck)
    {
        // A missing transformation on either side gives false, not an exception. Two unset
        // transformations are therefore never "close".
        if ((transformationToCheck == null) || (_tcpTransformation == null))
        {
            return false;
        }

        // Assumes distanceTo reports millimetres, the unit stated in the method contract.
        final double allowedDistance = 1.0; // maximum translational dislocation in mm
        // 1 degree is about 0.01745 rad, matching the radian result of rotationalDistanceTo.
        final double allowedRotation = Math.toRadians(1.0); // maximum rotation in degrees, converted to radians
        ITransformation trafoIntern = _tcpTransformation;

        // Both limits are inclusive and both must hold. For example, 0.8 mm with 0.5 degrees gives
        // true, while 0.8 mm with 1.2 degrees gives false.
        if ((trafoIntern.distanceTo(transformationToCheck) <= allowedDistance) &&
                (trafoIntern.rotationalDistanceTo(transformationToCheck) <= allowedRotation))
        {
            return true;
        }
        return false;
    }
}
