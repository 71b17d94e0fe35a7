package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;

/**
 * Represents a DFEStatistic module. It holds one input port named "in" for
 * the data stream and can get output ports for statistic values of the
 * stream.
 */
public class DFEStatisticModule extends Module {

    /**
     * Specifies the available output port types. The respective output port
     * is created by {@link DFEStatisticModule#addStatisticPort(OutPortType)}.
     */
    public enum OutPortType {
        MIN, MAX, MAX_ABS
    }

    /**
     * Specifies the value types of the incoming data.
     */
    public enum ValueType {
        DOUBLE, INTEGER, REAL
    }

    private static final String MODULE_NAME = "DFEStatistic";

    private final InPort _inPort;

    /**
     * Instantiates a new DFEStatisticModule.
     * 
     * @param instanceName
     *            The instance name of the module.
     * @param valueType
     *            Defines the value type of incoming data (Integer, Real or
     *            Double)
     * @param dim
     *            Specifies how many values of the given type are compared.
     */
    public DFEStatisticModule(String instanceName, ValueType valueType,
            int dim) {
        super(MODULE_NAME);

        setInstanceName(instanceName);

        // The value type is sent as its lowercase name in the type parameter; dim is passed
        // unchecked.
        String valueName = "";
        switch (valueType) {
        case DOUBLE:
            valueName = "double";
            break;

        case INTEGER:
            valueName = "integer";
            break;

        case REAL:
            valueName = "real";
            break;

        default:
            throw new IllegalArgumentException(
                    "The provided value type is undefined!");

        }

        addParameter("type", valueName);
        addParameter("dim", dim);

        this._inPort = this.addInPort("in");
    }

    /**
     * Adds the {@link OutPort} specified by the given {@link OutPortType} to
     * the current DFEStatisticModule.
     * 
     * @param type
     *            Defines the type of the added {@link OutPort}
     * @return Returns the registered output port of the DFEStatistic module.
     */
    public OutPort addStatisticPort(OutPortType type) {
        String portName = "";
        switch (type) {
        case MIN:
            portName = "min";
            break;
        case MAX:
            portName = "max";
            break;
        case MAX_ABS:
            portName = "maxAbs";
            break;
        default:
            throw new IllegalArgumentException(
                    "The provided type is undefined!");
        }

        // The parameter registers the corresponding output port to the module
        // as supported by the
        // DFEStatistic (e.g. min)
        addParameter(portName, 0);
        return this.addOutPort(portName);
    }

    /**
     * Returns the {@link InPort} of this DFEStatisticModule instance.
     * 
     * @return The {@link InPort} of this DFEStatisticModule instance.
     */
    public InPort getInPort() {
        return this._inPort;
    }
}
