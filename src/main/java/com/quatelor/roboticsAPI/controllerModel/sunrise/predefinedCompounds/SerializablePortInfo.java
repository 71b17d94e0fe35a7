/*
 * Packs a port's description into a fixed 72-byte block for sending, and supports writing only.
 * The constructor takes the port's name and direction and keeps the data type. toByteBuffer then
 * writes a 48-byte name field followed by six integers: the type id, four dimensions and the
 * direction. Reading back, parsing from a string, setValue and clone all throw
 * IllegalStateException, and getValue returns null.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Port;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.FastByteBuffer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageParameterType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableBLOB;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableInteger;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.TypeIdentifier;

/**
 * This class serializes all information about ports
 */
public final class SerializablePortInfo extends SerializableType
{
    private final String _name;
    /**
     * Set to 0 when the port is an InPort and to 1 for any other Port.
     */
    private final int _direction;
    private final ISerializableType _type;

    /**
     * The public constructor of this class
     * 
     * @param port
     *            A port to be serialized
     * @param type
     *            The type of the data transported by the port
     */
    public SerializablePortInfo(final Port port, final ISerializableType type)
    {
        super();
        if (port == null)
        {
            throw new IllegalArgumentException("port is null");
        }
        if (type == null)
        {
            throw new IllegalArgumentException("type is null");
        }

        _type = type;
        _name = port.getName();
        _direction = (port instanceof InPort) ? 0 : 1;
    }

    @Override
    public int[] getDimensions()
    {
        // The first dimension carries the byte length (72), and the remaining three are fixed at
        // 1.
        return new int[] { getLength(), 1, 1, 1 };
    }

    @Override
    public int getLength()
    {
        // 48 bytes of name plus six integers advancing the offset by 4 each gives 48 + 24 = 72, so
        // this must change along with the layout in toByteBuffer.
        return 72;
    }

    @Override
    public MessageParameterType getParameterType()
    {
        // The named BLOB variant is reported once a parameter name has been set on this instance.
        return hasParameterNameSet() ? MessageParameterType.BLOBNamed : MessageParameterType.BLOB;
    }

    @Override
    public TypeIdentifier getTypeIdentifier()
    {
        return TypeIdentifier.Unknown;
    }

    @Override
    public Object getValue()
    {
        return null;
    }

    @Override
    public void fromString(final String str)
    {
        throw new IllegalStateException("Deserializing a PortInfo out of a string is not supported");
    }

    @Override
    public void setValue(final Object value)
    {
        throw new IllegalStateException("not supported");
    }

    @Override
    public void fromByteBuffer(final FastByteBuffer buffer, final int offset)
    {
        throw new IllegalStateException("not supported");
    }

    @Override
    public int toByteBuffer(final FastByteBuffer buffer, final int offset)
    {
        int tmpOffset = offset;
        // The name is turned into bytes with the platform's default charset and written into a
        // BLOB sized to 48, which reserves the first 48 bytes of the block.
        new SerializableBLOB(_name.getBytes(), 48).toByteBuffer(buffer, tmpOffset);
        tmpOffset += 48;
        // The type id and dimensions are read from the wrapped type at write time, not at
        // construction.
        new SerializableInteger(_type.getTypeIdentifier().getId()).toByteBuffer(buffer, tmpOffset);
        tmpOffset += 4;
        // This requires the wrapped type's getDimensions() to return at least four entries, or an
        // ArrayIndexOutOfBoundsException is thrown.
        new SerializableInteger(_type.getDimensions()[0]).toByteBuffer(buffer, tmpOffset);
        tmpOffset += 4;
        new SerializableInteger(_type.getDimensions()[1]).toByteBuffer(buffer, tmpOffset);
        tmpOffset += 4;
        new SerializableInteger(_type.getDimensions()[2]).toByteBuffer(buffer, tmpOffset);
        tmpOffset += 4;
        new SerializableInteger(_type.getDimensions()[3]).toByteBuffer(buffer, tmpOffset);
        tmpOffset += 4;
        // The direction flag is the last field, starting 68 bytes after offset.
        new SerializableInteger(_direction).toByteBuffer(buffer, tmpOffset);

        // The fixed length is returned instead of the advanced offset, and callers use it to step
        // past this block.
        return getLength();
    }
    
    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        // Only the name and direction flag appear here; the wrapped type is left out.
        return _name + " Dir: " + _direction;
    }
    
    @Override
    public ISerializableType clone()
    {
        throw new IllegalStateException("unsupported operation!");
    }

    @Override
    public boolean hasSameDataAs(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // An exact class match is required, which the final class makes equivalent to an
        // instanceof check.
        if (getClass() != obj.getClass())
        {
            return false;
        }

        SerializablePortInfo other = (SerializablePortInfo) obj;
        if (_direction != other._direction)
        {
            return false;
        }

        if (_name == null)
        {
            if (other._name != null)
            {
                return false;
            }
        }
        else if (!_name.equals(other._name))
        {
            return false;
        }

        // The constructor rejects a null type, so for instances it builds, comparison goes to the
        // wrapped type's own hasSameDataAs.
        if (_type == null)
        {
            if (other._type != null)
            {
                return false;
            }
        }
        else if (!_type.hasSameDataAs(other._type))
        {
            return false;
        }
        return true;
    }
}
