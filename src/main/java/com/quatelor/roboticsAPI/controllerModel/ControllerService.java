package com.quatelor.roboticsAPI.controllerModel;

import com.quatelor.roboticsAPI.RoboticsAPIContext;

/**
 * Base class of the services a controller offers. The controller sets itself and its context on the
 * service, then calls {@link #initialize()}; {@link #dispose()} is called when the controller is
 * deinitialized.
 */
public abstract class ControllerService {

    private Controller _controller;
    private RoboticsAPIContext _context;

    public Controller getController() {
        return _controller;
    }

    /**
     * Package-private, so only this package can assign the controller and context before
     * initialize runs.
     */
    void setController(Controller controller) {
        _controller = controller;
    }

    public RoboticsAPIContext getContext() {
        return _context;
    }

    void setContext(RoboticsAPIContext context) {
        _context = context;
    }

    /**
     * Empty by default; subclasses override only the hooks they need.
     */
    protected void initialize() {
    }

    protected void dispose() {
    }
}
