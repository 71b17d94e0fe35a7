/*
 * Declares a module of type Msr2Cmd that always carries the instance name Ist2Soll and exposes its
 * ports through getters. The constructor adds six outports and three inports. The name
 * StopMotionRequest is used both for an inport and for an outport, so getStopMotionRequestIn and
 * getStopMotionRequestOut return two different ports.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;

/**
 * This module represents the Msr2Cmd module.
 *
 *
 */
public class MeasureToCommandModule extends Module
{
    public final static String MODULE_NAME = "Msr2Cmd";

    /**
     * setInstanceName applies this value, so every instance carries the same instance name.
     */
    public final static String MODULE_INSTANCE_NAME = "Ist2Soll";

    /**
     * Public so the constructor and any caller can refer to the timeInActive outport by one shared
     * name.
     */
    public final static String TIME_IN_ACTIVE_PORT_NAME = "timeInActive";

    private final OutPort _isCmdSet;

    private final OutPort _axisQCmd;

    private final InPort _axisQMsr;

    /**
     * This inport is named axisQCmdT1m and is separate from the axisQCmd outport held in
     * _axisQCmd.
     */
    private final InPort _axisQCmdT1m;

    private final InPort _stopMotionRequestIn;

    private final OutPort _timeInActive;

    private final OutPort _ipoStopped;

    private final OutPort _tool;

    private final OutPort _stopMotionRequestOut;

    public MeasureToCommandModule()
    {
        super(MODULE_NAME);
        // The instance name is set right after the module type is passed to super, before any port
        // is added.
        setInstanceName(MODULE_INSTANCE_NAME);

        _isCmdSet = addOutPort("isCmdSet");
        _axisQCmd = addOutPort("axisQCmd");
        _timeInActive = addOutPort(TIME_IN_ACTIVE_PORT_NAME);
        _ipoStopped = addOutPort("IpoStopped");
        _tool = addOutPort("Tool");
        _axisQMsr = addInPort("axisQMsr");
        _axisQCmdT1m = addInPort("axisQCmdT1m");
        _stopMotionRequestIn = addInPort("StopMotionRequest");
        // The same name as the inport above, added here as an outport.
        _stopMotionRequestOut = addOutPort("StopMotionRequest");
    }

    @SuppressWarnings("javadoc")
    public OutPort getIsCmdSet()
    {
        return _isCmdSet;
    }

    @SuppressWarnings("javadoc")
    public OutPort getAxisQCmd()
    {
        return _axisQCmd;
    }

    @SuppressWarnings("javadoc")
    public OutPort getTimeInActive()
    {
        return _timeInActive;
    }

    @SuppressWarnings("javadoc")
    public OutPort getIpoStopped()
    {
        return _ipoStopped;
    }

    @SuppressWarnings("javadoc")
    public OutPort getTool()
    {
        return _tool;
    }

    @SuppressWarnings("javadoc")
    public InPort getAxisQMsr()
    {
        return _axisQMsr;
    }

    @SuppressWarnings("javadoc")
    public InPort getAxisQCmdT1m()
    {
        return _axisQCmdT1m;
    }

    @SuppressWarnings("javadoc")
    public InPort getStopMotionRequestIn()
    {
        return _stopMotionRequestIn;
    }

    @SuppressWarnings("javadoc")
    public OutPort getStopMotionRequestOut()
    {
        return _stopMotionRequestOut;
    }
}
