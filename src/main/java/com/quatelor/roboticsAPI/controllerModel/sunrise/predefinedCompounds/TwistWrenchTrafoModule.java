/*
 * Declares a controller module named "twistWrenchTrafo" with one offset-frame inport and two
 * wrench inport/outport pairs. The ports are registered through the Module base class's addInPort
 * and addOutPort. The getters hand out these same port objects so callers can wire them.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;

/**
 * Twist-Wrench transformation module
 */
public class TwistWrenchTrafoModule extends Module {
    /**
     * Constructor
     */
    public TwistWrenchTrafoModule() {
        super("twistWrenchTrafo");
    }

    /**
     * Instance field initializers run after super("twistWrenchTrafo") returns, so ports are added
     * to the already-named module in this declaration order.
     */
    private final InPort _offsetFrameInPort = addInPort("cartPoseFrmOffset");
    /**
     * Wrench 1 has its own inport and outport; wrench 2 below follows the same pattern with
     * separate port names.
     */
    private final InPort _wrench1InPort     = addInPort("wrench1");
    private final OutPort _wrench1OutPort   = addOutPort("wrenchOut1");
    private final InPort _wrench2InPort     = addInPort("wrench2");
    private final OutPort _wrench2OutPort   = addOutPort("wrenchOut2");

    /**
     * 
     * @return The offset frame inport
     */
    public InPort getOffsetFrameInPort() {
        return _offsetFrameInPort;
    }

    /**
     * 
     * @return The wrench 1 inport
     */
    public InPort getWrench1InPort() {
        return _wrench1InPort;
    }

    /**
     * 
     * @return The wrench 1 outport
     */
    public OutPort getWrench1OutPort() {
        return _wrench1OutPort;
    }

    /**
     * 
     * @return The wrench 2 inport
     */
    public InPort getWrench2InPort() {
        return _wrench2InPort;
    }

    /**
     * 
     * @return The wrench 2 outport
     */
    public OutPort getWrench2OutPort() {
        return _wrench2OutPort;
    }
}
