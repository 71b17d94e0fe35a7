package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.CartesianSineImpedanceControlMode;

/**
 * Module to generate 3D wrench forces (6D) to be added to the Cartesian command force/torque of a Cartesian Controller module in order to
 * generate an oscillating behavior in Cartesian Space.
 */
public class ForceFunctionGeneratorModule extends Module {

    private final OutPort _wrenchCmd;

    /**
     * Creates a new ForceFunctionGeneratorModule instance.
     */
    public ForceFunctionGeneratorModule() {
        // "forceFunctionGenerator" is the module type name; "wrenchCmd" is the port name other
        // modules connect to.
        super("forceFunctionGenerator");

        _wrenchCmd = addOutPort("wrenchCmd");
    }

    /**
     * @return out port to output the 3D wrench force (6D)
     */
    public OutPort getWrenchCmdOutPort() {
        return _wrenchCmd;
    }

    /**
     * Configures the Module instance with a given CartesianSineImpedanceControlMode.
     * 
     * @param controlMode
     *            the CartesianSineImpedanceControlMode to read the values from
     */
    public void configure(final CartesianSineImpedanceControlMode controlMode) {
        // The names given to addParameter, including their case, are the keys the generator module
        // reads, so renaming one breaks the link to its value.
        addParameter("Amplitude", controlMode.getAmplitude());
        addParameter("Bias", controlMode.getBias());
        addParameter("Frequency", controlMode.getFrequency());
        addParameter("Phase", controlMode.getPhase());

        // The fall, hold and rise times are copied from the control mode the same way as the sine
        // values. Calling configure twice adds every parameter a second time.
        addParameter("fallTime", controlMode.getFallTime());
        addParameter("holdTime", controlMode.getHoldTime());
        addParameter("riseTime", controlMode.getRiseTime());
    }

}
