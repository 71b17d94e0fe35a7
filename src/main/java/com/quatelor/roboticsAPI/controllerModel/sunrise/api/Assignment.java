package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISegment;

/**
 * Represents a connection between two {@link InPort} and {@link OutPort}
 * objects, which is essential for the realization of the functionality of an
 * {@link SPR}.
 *
 */
public class Assignment implements ISegment
{
    private InPort _inport;
    private OutPort _outport;
    private boolean _isLoose;

    /**
     * Instantiates a new assignment. It represents a connection between an
     * input port and an output port. This is essential for the realisation of
     * the functionality of a runtime object.
     *
     * @param inport
     *            inport to be assigned.
     * @param outport
     *            outport to be assigned.
     */
    public Assignment(InPort inport, OutPort outport)
    {
        // Both ports must be non-null and already belong to a component, because toString and
        // isEqualTo rely on that.
        checkPortsValid(inport, outport);
        _inport = inport;
        _outport = outport;
        _isLoose = false;
    }

    /**
     * Instantiates a new assignment. It represents a connection between an
     * input port and an output port. This is essential for the realisation of
     * the functionality of a runtime object.
     * 
     * @param inport
     *            inport to be assigned
     * @param outport
     *            outport to be assigned
     * @param isloose
     *            true if the assignment is loose, false if not
     */
    public Assignment(InPort inport, OutPort outport, boolean isloose)
    {
        checkPortsValid(inport, outport);
        _inport = inport;
        _outport = outport;
        _isLoose = isloose;
    }

    /**
     * Instantiates a new assignment. It represents a connection between an
     * input port and an output port. This is essential for the realisation of
     * the functionality of a runtime object. <br/>
     * Please note that the ports may still be unconnected. Use {@link InPort#connectTo(OutPort)} to do that.
     * 
     * @param inportCompound
     *            the compound, the assigned port shall belong to. If not null
     *            and no port with given name could be found on compound
     *            (inportCompound), a new one will be added automatically.
     * @param inportName
     *            the name of the assigned inport.
     * @param outportCompound
     *            the compound, the assigned port shall belong to. If not null
     *            and no port with given name could be found on compound
     *            (outportCompound), a new one will be added automatically.
     * @param outportName
     *            the name of the assigned outport.
     */
    public Assignment(SPRComponent inportCompound, String inportName, SPRComponent outportCompound, String outportName)
    {
        _inport = inportCompound.addInPort(inportName);
        _outport = outportCompound.addOutPort(outportName);
        _isLoose = false;
    }

    /**
     * Instantiates a new assignment. It represents a connection between an
     * input port and an output port. This is essential for the realisation of
     * the functionality of a runtime object. <br/>
     * Please note that the ports may still be unconnected. Use {@link InPort#connectTo(OutPort)} to do that.
     * 
     * @param inportCompound
     *            the compound, the assigned port shall belong to. If not null
     *            and no port with given name could be found on compound
     *            (inportCompound), a new one will be added automatically.
     * @param inportName
     *            the name of the assigned inport.
     * @param outportCompound
     *            the compound, the assigned port shall belong to. If not null
     *            and no port with given name could be found on compound
     *            (outportCompound), a new one will be added automatically.
     * @param outportName
     *            the name of the assigned outport.
     * @param isLoose
     *            true if the assignment is loose, false if not
     */
    public Assignment(SPRComponent inportCompound, String inportName, SPRComponent outportCompound, String outportName, boolean isLoose)
    {
        _inport = inportCompound.addInPort(inportName);
        _outport = outportCompound.addOutPort(outportName);
        _isLoose = isLoose;
    }

    private static void checkPortsValid(InPort inport, OutPort outport)
    {
        if (inport == null)
        {
            throw new IllegalArgumentException("inport is null");
        }
        if (outport == null)
        {
            throw new IllegalArgumentException("outport is null");
        }
        if (inport.getSPRComponent() == null)
        {
            throw new IllegalArgumentException("inport is not added to a compound");
        }
        if (outport.getSPRComponent() == null)
        {
            throw new IllegalArgumentException("outport is not added to a compound");
        }
    }

    /**
     * Gets the inport of this assignment.
     *
     * @return inport of this assignment.
     */
    public InPort getInPort()
    {
        return _inport;
    }

    /**
     * Sets the inport of this assignment.
     *
     * @param port
     *            new inport of this assignment.
     */
    public void setInPort(InPort port)
    {
        if (port == null)
        {
            throw new IllegalArgumentException("port is null");
        }
        if (port.getSPRComponent() == null)
        {
            throw new IllegalArgumentException("inport is not added to a compound");
        }

        _inport = port;
    }

    /**
     * Gets the outport of this assignment.
     *
     * @return outport of this assignment.
     */
    public OutPort getOutPort()
    {
        return _outport;
    }

    /**
     * Sets the outport of this assignment.
     *
     * @param port
     *            new outport of this assignment.
     */
    public void setOutPort(OutPort port)
    {
        if (port == null)
        {
            throw new IllegalArgumentException("port is null");
        }
        if (port.getSPRComponent() == null)
        {
            throw new IllegalArgumentException("outport is not added to a compound");
        }

        _outport = port;
    }

    /**
     * The SPR type names are shown only when the outport's SPR is known and differs from the
     * inport's SPR.
     */
    @Override
    public String toString()
    {
        SPRComponent outModule = _outport.getSPRComponent();
        SPRComponent inModule = _inport.getSPRComponent();

        SPR outSPR = outModule.getSPR();
        SPR inSPR = inModule.getSPR();

        // An equal or null outport SPR takes the short "out => in" form.
        if ((outSPR != null) && !outSPR.equals(inSPR))
        {
            final String sprOutString = String.format(" (SPR[%s])", getTypeString(outSPR));
            final String sprInString = String.format(" (SPR[%s])", getTypeString(inSPR));
            return String.format("%s.%s => %s.%s", sprOutString, _outport.getFullName(), sprInString, _inport.getFullName());
        }
        else
        {
            return String.format("%s => %s", _outport.getFullName(), _inport.getFullName());
        }
    }

    private static String getTypeString(SPR spr)
    {
        return (spr != null) ? "TypeName=" + spr.getTypeName() : "?";
    }

    @Override
    public String getComponentType()
    {
        return "FINE_ASSIGNMENT";
    }

    @Override
    public String getComponentVersion()
    {
        return "1.0";
    }

    @Override
    public int getChecksum()
    {
        return 0;
    }

    public boolean isLoose()
    {
        return _isLoose;
    }

    /**
     * Returns true if other assignment is equal to this assignment. All
     * properties of the object has to be equal.
     * 
     * @param other
     *            the other assignment.
     * 
     * @return {@code true} if other assignment is equal, {@code false} if not.
     */
    public boolean isEqualTo(Assignment other)
    {
        if (this == other)
        {
            return true;
        }
        if (other == null)
        {
            return false;
        }
        if (getClass() != other.getClass())
        {
            return false;
        }
        // The XOR is true exactly when the two loose flags differ.
        if (isLoose() ^ other.isLoose())
        {
            return false;
        }
        if (_inport == null)
        {
            if (other._inport != null)
            {
                return false;
            }
        }
        else if (!_inport.isEqualTo(other._inport))
        {
            return false;
        }
        if (_outport == null)
        {
            if (other._outport != null)
            {
                return false;
            }
        }
        else if (!_outport.isEqualTo(other._outport))
        {
            return false;
        }
        return true;
    }
}
