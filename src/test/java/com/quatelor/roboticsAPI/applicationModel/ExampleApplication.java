package com.quatelor.roboticsAPI.applicationModel;

import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.motionModel.CartesianPTP;
import com.quatelor.roboticsAPI.motionModel.LIN;

import javax.inject.Inject;

/**
 * Moves the LBR with a PTP to the frame P1 and a LIN to the frame P2 of the application data and
 * logs its position before and after each motion.
 */
public class ExampleApplication extends RoboticsAPIApplication
{
    @Inject
    private LBR _lbr;

    @Override
    public void run()
    {
        logPosition("start");
        // Frame names are paths from the root of the application data. The PTP reaches P1 first,
        // so the LIN starts at P1.
        _lbr.move(new CartesianPTP(getApplicationData().getFrame("/P1")));
        logPosition("after PTP to P1");
        _lbr.move(new LIN(getApplicationData().getFrame("/P2")));
        logPosition("after LIN to P2");
    }

    private void logPosition(final String when)
    {
        getLogger().info(_lbr.getName() + " " + when + ": joints " + _lbr.getCurrentJointPosition() + ", flange "
                + _lbr.getCurrentCartesianPosition(_lbr.getFlange()));
    }
}
