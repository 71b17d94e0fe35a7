package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;

/**
 * The {@link JointSpacePipe} offers an interface to set joint commands to the lower level system. It
 * works with position, velocity, acceleration and torque commands in joint space. The simulation
 * model is only available for position and speed control.
 * <p>
 * The state space control displays a joint impedance controller that calculates a joint command
 * according to the equation:
 * 
 * <pre>
 * {@code qCmd = pCmd + kv*dpCmd + kp*(pCtl - pCmd) + ka*ddpCmd + signalTau }
 * </pre>
 * 
 * <p>
 * This controller may only be configured in ports.
 * 
 */
public class JointSpacePipe extends PipeWithControlMode
{
    /**
     * These names are public so other code can refer to the in ports by name; each is passed
     * unchanged to addInPort.
     */
    public static final String AXIS_QCMD = "axisQCmd";
    public static final String AXIS_Q_SPEED_CMD = "axisQSpeedCmd";
    public static final String AXIS_Q_ACC_CMD = "axisQAccCmd";
    public static final String AXIS_TAUCTLCMD = "axisTauCtrlCmd";

    private final InPort _positionInport;
    private final InPort _velocityInport;
    private final InPort _accelerationInport;
    private final InPort _tauCtrlInport;

    public JointSpacePipe()
    {
        super("JntStateSpaceCtrl");

        // All four command in ports are always created: position, velocity, acceleration
        // pre-command and controller torque.
        _positionInport = addInPort(AXIS_QCMD);
        _velocityInport = addInPort(AXIS_Q_SPEED_CMD);
        _accelerationInport = addInPort(AXIS_Q_ACC_CMD);
        _tauCtrlInport = addInPort(AXIS_TAUCTLCMD);

        // Every instance gets STOPONOVERRUN set to 1, and the class offers no setter for it.
        addParameter("STOPONOVERRUN", 1);
    }

    /**
     * Gets the inport for position commands.
     * 
     * @return InPort
     */
    public InPort getAxisQCmdInPort()
    {
        return _positionInport;
    }

    /**
     * Gets the inport for velocity commands.
     * 
     * @return InPort
     */
    public InPort getAxisQSpeedCmdInPort()
    {
        return _velocityInport;
    }

    /**
     * Gets the inport for acceleration pre commands.
     * 
     * @return InPort
     */
    public InPort getAxisQAccCmdInPort()
    {
        return _accelerationInport;
    }

    /**
     * Gets the inport for tauCtrlCmd.
     * 
     * @return InPort
     */
    public InPort getTauControlInPort()
    {
        return _tauCtrlInport;
    }
}
