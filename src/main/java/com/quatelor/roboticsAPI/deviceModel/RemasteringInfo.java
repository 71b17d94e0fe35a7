/*
 * Holds six values that a mastering check found for one joint, in three pairs: joint position,
 * motor position and encoder reference. Each pair is a newly found value beside the value now in
 * use. All are set once in the constructor and only read afterwards.
 */
package com.quatelor.roboticsAPI.deviceModel;

/**
 * The values a mastering check found for a joint, each beside the value in use: joint position,
 * motor position and encoder reference.
 */
public class RemasteringInfo
{
    private final double _jointPositionNew;
    private final double _jointPositionCurrent;
    private final double _motorPositionNew;
    private final double _motorPositionCurrent;
    private final double _encoderReferenceNew;
    private final double _encoderReferenceCurrent;

    /**
     * Each pair is passed new value first, then current value. All six are plain doubles, so
     * arguments given in a different order still compile but land in the wrong fields.
     */
    public RemasteringInfo(final double jointPositionNew, final double jointPositionCurrent,
            final double motorPositionNew, final double motorPositionCurrent, final double encoderReferenceNew,
            final double encoderReferenceCurrent)
    {
        _jointPositionNew = jointPositionNew;
        _jointPositionCurrent = jointPositionCurrent;
        _motorPositionNew = motorPositionNew;
        _motorPositionCurrent = motorPositionCurrent;
        _encoderReferenceNew = encoderReferenceNew;
        _encoderReferenceCurrent = encoderReferenceCurrent;
    }

    public double getJointPositionNew()
    {
        return _jointPositionNew;
    }

    public double getJointPositionCurrent()
    {
        return _jointPositionCurrent;
    }

    public double getMotorPositionNew()
    {
        return _motorPositionNew;
    }

    public double getMotorPositionCurrent()
    {
        return _motorPositionCurrent;
    }

    public double getEncoderReferenceNew()
    {
        return _encoderReferenceNew;
    }

    public double getEncoderReferenceCurrent()
    {
        return _encoderReferenceCurrent;
    }
}
