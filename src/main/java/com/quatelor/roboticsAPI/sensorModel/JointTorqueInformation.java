package com.quatelor.roboticsAPI.sensorModel;

import com.quatelor.roboticsAPI.deviceModel.Robot;

/**
 * Class that provides joint torque information of a given {@link Robot}.
 * Joint torque information includes the internal model of torques just like the external
 * ones.
 * 
 */
public class JointTorqueInformation
{

    /**
     * Must not be null; the constructor throws IllegalArgumentException for a null robot.
     */
    private Robot _lbr;

    private boolean _flagIntExt;

    /**
     * Initializes a {@link JointTorqueInformation} object.
     * 
     * @param lbr
     *            The LBR whose joint torques should be recorded.
     *            The robot must never be <code>null</code>.
     * @param flagIntExt
     *            flag distinguishing internal and external joint torques.
     * 
     * @throws IllegalArgumentException
     *             if the lbr argument is <code>null</code>
     */

    public JointTorqueInformation(Robot lbr, boolean flagIntExt)
    {
        if (lbr == null)
        {
            throw new IllegalArgumentException(
                    "The robot to record joint torques must be known! It has be different from null.");
        }

        this._lbr = lbr;
        this._flagIntExt = flagIntExt;
    }

    public Robot getRobot()
    {
        return _lbr;
    }

    /**
     * Returns the flag exactly as it was passed; this class gives the true and false values no
     * other meaning.
     */
    public boolean getFlag()
    {
        return _flagIntExt;
    }

}
