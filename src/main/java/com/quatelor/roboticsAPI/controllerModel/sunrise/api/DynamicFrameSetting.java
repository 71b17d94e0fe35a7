package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

/**
 * Represents a dynamic mapping between an actual frame and a reference frame. A
 * particular port will deliver the goal frame. It will be used in the
 * destination compound to define a goal frame in dependency from a frame phase.
 * The mapping does not motivate the destination compound to change the goal
 * frame, if the actual reference state is changed.
 *
 *
 */
public class DynamicFrameSetting extends FrameSetting
{
    private OutPort _outport;

    /**
     * Constructor to define a dynamic frame setting.
     * 
     * @param referenceName
     *            The alias of actual frame, from which the mapping is done.
     *            (Source frame)
     * @param outport
     *            OutPort used to send the goal frame
     * @param targetName
     *            The alias of actual frame, to which the mapping is done.
     *            (Destination frame)
     */
    public DynamicFrameSetting(String referenceName, OutPort outport, String targetName)
    {
        super(referenceName, targetName);
        // The constructor requires an outport that already belongs to a component.
        if (outport == null)
        {
            throw new IllegalArgumentException("outport is null");
        }
        if (outport.getSPRComponent() == null)
        {
            throw new IllegalArgumentException("outport '" + outport + "' is not added to a compound");
        }
        _outport = outport;
    }

    /**
     * Returns the outport of this dynamic frame setting
     * 
     * @return {@link OutPort}
     */
    public final OutPort getOutPort()
    {
        return _outport;
    }

    /**
     * Sets the {@link OutPort} of this dynamic frame setting
     * 
     * @param port
     *            the out port
     */
    public final void setOutPort(OutPort port)
    {
        if (port == null)
        {
            throw new IllegalArgumentException("port is null");
        }
        _outport = port;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getChecksum()
    {
        return 0;
    }

    @Override
    public String getComponentType()
    {
        return "DYNAMIC_COORDINATE";
    }

    @Override
    public String getComponentVersion()
    {
        return "1.1";
    }
}
