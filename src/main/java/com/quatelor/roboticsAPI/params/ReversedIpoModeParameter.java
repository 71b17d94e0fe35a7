package com.quatelor.roboticsAPI.params;

/**
 * Parameter, which allows to enable the IPO mode for robot joints.
 * By selecting this mode, the IPO behavior is changing from mixed joint / orientation interpolation
 * to a two stage interpolation in joint space.<br>
 * The velocity and acceleration data will be respected, but the IPO mode should to be tested carefully.
 */
public final class ReversedIpoModeParameter extends AbstractBooleanParameter
{
    public ReversedIpoModeParameter(final boolean value)
    {
        super(value);
    }
}
