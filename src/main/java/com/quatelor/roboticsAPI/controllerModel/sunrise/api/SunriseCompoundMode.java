/*
 * Two compound modes, each holding the name returned by getModeName: USERMODE gives RTP,
 * KERNELMODE gives KERNEL.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

public enum SunriseCompoundMode
{
    USERMODE("RTP"),
    KERNELMODE("KERNEL");

    private String _name;

    private SunriseCompoundMode(String modeName)
    {
        _name = modeName;
    }
    
    public String getModeName()
    {
        return _name;
    }
}
