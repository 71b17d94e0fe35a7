/*
 * Input port of an SPR component. Besides plain named ports, it offers factories for parameterized
 * ports that carry a data type and optional auxiliary text and add themselves to their owner.
 * Values are written through setValue.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableType;

public class InPort extends Port
{
  public InPort(String name)
  {
    super(name);
  }

  private InPort(String name, SerializableType value, boolean isParameterized)
  {
    super(name, value, isParameterized);
  }

  @Override
  public String toString()
  {
    return String.format("InPort(%s)", getName());
  }

  public final void setValue(Object value)
  {
    this.setInternalValue(value);
  }

  /**
   * Same as the four-argument factory, with no auxiliary data.
   */
  public static InPort createParameterizedPort(SPRComponent owner, String portName, SerializableType dataType)
  {
    return createParameterizedPort(owner, portName, dataType, null);
  }
  
  public static InPort createParameterizedPort(SPRComponent owner, String portName, SerializableType dataType, String auxData)
  {
    // The owner is set on the port before the port is added to the owner's input list.
    InPort port = new InPort(portName, dataType, true);
    port.setAuxData(auxData);
    port.setSPRComponent(owner);

    owner.addInPort(port);

    return port;
  }
}
