package com.quatelor.roboticsAPI.deviceModel;

public final class DeviceUtil
{
    private static final String SPLITTING_TOKEN = "/";

    private DeviceUtil()
    {
    }

    /**
     * This method provides the creation of a unique device name.<br>
     * The returned unique device name is composed by
     *
     * <code>controllerName</code> + <code>SPLITTING_TOKEN</code> + <code>deviceName</code>
     * <br><br>
     * @param controllerName
     *      the controller name must be be unique name
     * @param deviceName
     *      the device name must be be unique name
     *
     * @return the unique device name
     */
    public static String createUniqueDeviceName(final String controllerName, final String deviceName)
    {
        // Neither name may contain "/", or splitUniqueDeviceName rejects the result. For example,
        // "C1" and "LBR" give "C1/LBR".
        return controllerName + SPLITTING_TOKEN + deviceName;
    }

    /**
     * This method splits the given unique device name into <code>controllerName</code> and <code>deviceName</code>
     *
     * @return              the controller name and the device name
     * @see                 DeviceUtil#createUniqueDeviceName(String, String)
     * @exception IllegalArgumentException
     *                      if the device name is not formated as {@code uniqueDeviceName = controllerName / deviceName}
     */
    public static String[] splitUniqueDeviceName(String uniqueDeviceName)
    {
        // split takes a regex; "/" has no special meaning there. Trailing empty parts are dropped,
        // so "C1/" yields one part and is rejected.
        String[] splittedName = uniqueDeviceName.split(SPLITTING_TOKEN);
        if (splittedName.length != 2)
        {
           throw new IllegalArgumentException("Invalid unique device name '" + uniqueDeviceName + "'");
        }
        return splittedName;
    }
}
