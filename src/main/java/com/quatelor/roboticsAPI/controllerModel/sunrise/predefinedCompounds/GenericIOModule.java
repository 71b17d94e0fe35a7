package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.io.IIoDefinition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableBoolean;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDouble;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableInteger;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableType;
import com.quatelor.roboticsAPI.ioModel.IODirection;
import com.quatelor.roboticsAPI.ioModel.IOTypes;

/**
 * Abstraction of the module GenericIOModule.
 * 
 */
public class GenericIOModule extends Module
{

    public GenericIOModule()
    {
        super("GenericIOModule");
    }

    /**
     * Configures and returns the output port based on the provided IO definition. Instances of
     * inputs and outputs as well as analog, binary and integer signals are supported.
     * 
     * @param io
     *            the definition of the IO
     *            
     * @return an <code>OutPort</code> to get and set the value for this signal
     */
    @SuppressWarnings("incomplete-switch")
    public OutPort configureIoValue(IIoDefinition io)
    {
        final IOTypes ioType = io.getType();
        final SerializableType dataType;
        // INTEGER and UNSIGNED_INTEGER share SerializableInteger; ANALOG maps to double and
        // BOOLEAN to boolean. Any other type throws IllegalArgumentException.
        switch (ioType)
        {
        case ANALOG:
            dataType = new SerializableDouble();
            break;
        case INTEGER:
        case UNSIGNED_INTEGER:
            dataType = new SerializableInteger();
            break;
        case BOOLEAN:
            dataType = new SerializableBoolean();
            break;
        default:
            throw new IllegalArgumentException("Unhandled IO type '" + ioType + "'.");
        }

        // Every direction other than OUTPUT is configured as an input.
        final boolean isOutput = io.getDirection() == IODirection.OUTPUT;
        return configureIoValue(io.getId(), dataType, isOutput);
    }

    /**
     * Creates a parameterized out port named by the IO id, with aux data "output" or "input"
     * depending on isOutput.
     */
    public OutPort configureIoValue(String fullyQualifiedIoName, SerializableType dataType,
            boolean isOutput)
    {
        String auxData = (isOutput ? "output" : "input");
        return OutPort.createParameterizedPort(this, fullyQualifiedIoName, dataType, auxData);
    }
}
