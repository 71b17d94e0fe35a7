/*
 * Immutable holder for the pipe with its control mode, the command inport and the robot observer
 * produced by a device mapping. CommandMapper.startDeviceMapping reads it back from the token's
 * DeviceMappingPorts tag.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.PipeWithControlMode;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;

public class DeviceMappingResult
{
    private final InPort _inPort;
    private final RobotObserver _observer;
    private final PipeWithControlMode _pipe;

    public DeviceMappingResult(PipeWithControlMode pipe, InPort inport, RobotObserver observer)
    {
        _pipe = pipe;
        _inPort = inport;
        _observer = observer;
    }

    public PipeWithControlMode getPipe()
    {
        return _pipe;
    }

    public InPort getCommandInPort()
    {
        return _inPort;
    }

    public RobotObserver getObserver()
    {
        return _observer;
    }
}
