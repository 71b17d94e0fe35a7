package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import com.quatelor.roboticsAPI.controllerModel.sunrise.SPRUtilities;
import com.quatelor.util.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kuka Connection Library message container.
 * 
 */
public class Message
{
	private static final Logger LOG = LoggerFactory.getLogger(Message.class);

	/**
	 * Maximum length of a sunrise message is 10MB (including all overhead!).
	 */
	public final static int MAX_SUNRISE_LENGTH = 10 * 1024 * 1024;

	/**
	 * Length of the parameter header in current protocol version.
	 */
	final static int PARAMETER_HEADER_LENGTH = 8;
	public final static int PARAMETER_NAME_LENGTH = 48;
	/**
	 * A named parameter carries a fixed 48-byte name field after the 8-byte header, so its header
	 * is 56 bytes.
	 */
	final static int NAMED_PARAMETER_HEADER_LENGTH = PARAMETER_HEADER_LENGTH + PARAMETER_NAME_LENGTH;

	/**
	 * Length of the message header in current protocoll version
	 */
	private final static int MESSAGE_HEADER_LENGTH = 28;

	private final List<ISerializableType> _parameters;

	/**
	 * Unique (forever) ID number of this message.
	 */
	private long _id;

	/**
	 * Message type, see {@link MessageType}.
	 */
	private int _type;

	public Message()
	{
		this(0, MessageType.UNKNOWN.getId());
	}

	/**
	 * Create message container with the specified identifier.
	 * 
	 * @param id
	 *            message ID
	 */
	public Message(final long id)
	{
		this(id, MessageType.UNKNOWN.getId());
	}

	/**
	 * Create a message container with the specified identifier and type.
	 * 
	 * @param id
	 *            message ID
	 * @param type
	 *            message type
	 */
	public Message(final long id, final int type)
	{
		_parameters = new ArrayList<ISerializableType>();
		// Fields are reset before setId so the id setter, which is final, sees a fully initialised
		// object.
		_id = 0;
		_type = MessageType.UNKNOWN.getId();
		setId(id);
		_type = type;
	}

	//
	// Helper functions for adding parameters
	//
	public void addParam(final double param)
	{
		addParam(new SerializableDouble(param));
	}

	public void addParam(final int param)
	{
		addParam(new SerializableInteger(param));
	}

	public void addParamLong(final long param)
	{
		// A long has no own parameter type and travels as a BLOB; read it back with getParamLong.
		addParam(SerializableBLOB.createFromLongInteger(param));
	}

	public void addParam(final byte[] param)
	{
		addParam(new SerializableBLOB(param));
	}

	public void addParam(final double[] param)
	{
		addParam(new SerializableDoubleArray(param));
	}

	public void addParam(final int[] param)
	{
		addParam(new SerializableIntegerArray(param));
	}

	public void addParam(final String param)
	{
		addParam(new SerializableString(param));
	}

	public void addParam(final ISerializableType param)
	{
		// Null parameters are rejected so serialization and length calculation never meet a null
		// entry.
		ValidateUtil.notNull(param);
		_parameters.add(param);
	}

	public void clear()
	{
		clearParams();
		_id = 0;
		_type = MessageType.UNKNOWN.getId();
	}

	public void clearParams()
	{
		_parameters.clear();
	}

	public void setType(final MessageType messageType)
	{
		_type = messageType.getId();
	}

	public final void setId(final long messageId)
	{
		_id = messageId;

	}

	public long getId()
	{
		return _id;
	}

	public int getType()
	{
		return _type;
	}

	public int getMessageLength()
	{
		int paramsLength = 0;
		for (ISerializableType parameter : _parameters)
		{
			// Header size depends on whether the parameter has a name: 8 bytes unnamed, 56 bytes
			// named. Example: one unnamed int (4 bytes) gives 28 + 8 + 4 = 40.
			paramsLength += parameter.getParameterName() == null ? PARAMETER_HEADER_LENGTH
					: NAMED_PARAMETER_HEADER_LENGTH;
			paramsLength += parameter.getLength();
		}
		// Always at least 28, the header length, even with no parameters.
		return MESSAGE_HEADER_LENGTH + paramsLength;
	}

	public Iterable<ISerializableType> getParameters()
	{
		return _parameters;
	}

	public int getParamCount()
	{
		return _parameters.size();
	}

	public ISerializableType getParam(int index)
	{
		return _parameters.get(index);
	}

	/**
	 * Returns the first parameter whose name matches, or null if none does; duplicate names shadow
	 * later entries.
	 */
	public ISerializableType getParam(String paramName)
	{
		if (paramName == null)
		{
			throw new IllegalArgumentException("paramName is null");
		}
		for (ISerializableType param : _parameters)
		{
			if (paramName.equals(param.getParameterName()))
			{
				return param;
			}
		}
		return null;
	}

	public byte[] getParamBlob(int index)
	{
		return (byte[]) _parameters.get(index).getValue();
	}

	public byte[] getParamBlob(String paramName)
	{
		// Throws NullPointerException when no parameter has this name, unlike getParamDoubleArray
		// which returns null.
		return (byte[]) getParam(paramName).getValue();
	}

	public int[] getParamIntArray(int index)
	{
		return (int[]) _parameters.get(index).getValue();
	}

	public int[] getParamIntArray(String paramName)
	{
		return (int[]) getParam(paramName).getValue();
	}

	public double[] getParamDoubleArray(int index)
	{
		return (double[]) _parameters.get(index).getValue();
	}

	public double[] getParamDoubleArray(String paramName)
	{
		ISerializableType param = getParam(paramName);
		return param != null ? (double[]) param.getValue() : null;
	}

	public int getParamInt(int index)
	{
		return (Integer) _parameters.get(index).getValue();
	}

	public int getParamInt(String paramName)
	{
		return (Integer) getParam(paramName).getValue();
	}

	public long getParamLong(int index)
	{
		// Only valid for BLOB parameters; any other type fails with ClassCastException.
		return ((SerializableBLOB) _parameters.get(index)).longValue();
	}

	public long getParamLong(String paramName)
	{
		return ((SerializableBLOB) getParam(paramName)).longValue();
	}

	public double getParamDouble(int index)
	{
		return (Double) _parameters.get(index).getValue();
	}

	public double getParamDouble(String paramName)
	{
		return (Double) getParam(paramName).getValue();
	}

	public String getParamString(int index)
	{
		return (String) _parameters.get(index).getValue();
	}

	public String getParamString(String paramName)
	{
		return (String) getParam(paramName).getValue();
	}

	private static String getParamString(ISerializableType serializableType)
	{
		String paramString = null;
		if (serializableType instanceof SerializableInteger)
		{
			final SerializableInteger integer = (SerializableInteger) serializableType;
			// Integers are shown both in decimal and as eight hex digits, e.g. 255 prints as "255
			// (0x000000FF)".
			paramString = String.format("%d (0x%08X)", integer.getValue(), integer.getValue());
		}
		else
		{
			paramString = serializableType.toString();
		}
		if (serializableType.getParameterName() != null)
		{
			paramString = serializableType.getParameterName() + ": " + paramString;
		}
		return paramString;
	}

	public Class<? extends Object> getParamType(int index)
	{
		return _parameters.get(index).getClass();
	}

	public String getParamName(int index)
	{
		return _parameters.get(index).getParameterName();
	}

	@Override
	public String toString()
	{
		final StringBuilder b = new StringBuilder();

		b.append(String.format("Message(Id: %s, Type: 0x%X)", SPRUtilities.sprIdToString(_id, "."), _type));

		for (int i = 0; i < _parameters.size(); i++)
		{
			final String paramString = getParamString(_parameters.get(i));
			b.append(String.format("\r\n\t[%d] %s", i, paramString));
		}
		return b.toString();
	}

	public void markAsError(String errorMessage, int errorCode, String kxrModule, String kxrId)
	{
		setType(MessageType.ERROR);
		// Existing parameters are dropped so the error layout is always code, module, id, text in
		// that order.
		_parameters.clear();
		addParam(errorCode);
		addParam(kxrModule);
		addParam(kxrId);
		addParam(errorMessage);
	}

	/**
	 * Inserts the message represented by this instance into the given
	 * bytebuffer.
	 * 
	 * @param buffer
	 *            bytebuffer to write message to (should be little-endian)
	 * @return number of bytes written
	 */
	public int toByteBuffer(FastByteBuffer buffer)
	{
		if (null == buffer)
		{
			throw new IllegalArgumentException("buffer is null");
		}

		// Parameters start right after the 28-byte message header.
		int paramOffset = 28;
		final int paramCount = _parameters.size();
		// Header layout: total length at 0, count at 4, parameter offset at 8, zero at 12, type at
		// 16, id as a long at 20.
		buffer.putInt(paramCount, 4);
		buffer.putInt(paramOffset, 8);
		buffer.putInt(0, 12);
		buffer.putInt(_type, 16);
		buffer.putLong(_id, 20);
		for (ISerializableType param : _parameters)
		{
			try
			{
				paramOffset += MessageParameterSerializer.serializeParameter(paramOffset, buffer, param);
			}
			catch (ArrayIndexOutOfBoundsException ae)
			{
				throw new UnsupportedOperationException("The maximal length for a sunrise message has been exceeded.",
						ae);
			}
		}
		// The total length is only known after all parameters are written, so it is filled in last
		// at offset 0.
		buffer.putInt(paramOffset, 0);
		return paramOffset;
	}

	public Message getParamMessageFromBlob(int index)
	{
		FastByteBuffer buffer = FastByteBuffer.wrap(getParamBlob(index));
		return fromByteBuffer(buffer);
	}

	/**
	 * Extracts a Message from a Bytebuffer. Returns null if an exception occurs in deserialization
	 * 
	 * @param buffer
	 *            Bytebuffer to extract message from (should be little-endian)
	 * @return Message
	 */
	public static Message fromByteBuffer(FastByteBuffer buffer)
	{
		try
		{
			return fromByteBufferChecked(buffer);
		}
		catch (final MessageDeserializationException e)
		{
			LOG.warn("Error deserializing message", e);
			return null;
		}
	}

	/**
	 * Extracts a Message from a Bytebuffer.
	 * 
	 * @param buffer
	 *            Bytebuffer to extract message from (should be little-endian)
	 * @return Message
	 * @throws MessageDeserializationException
	 *             if an exception occurs in deserialization
	 */
	public static Message fromByteBufferChecked(FastByteBuffer buffer) throws MessageDeserializationException
	{
		if (null == buffer)
		{
			throw new IllegalArgumentException("buffer is null");
		}
		Message message = null;
		try
		{
			final int paramCount = buffer.getInt(4);

			int paramOffset = 28;
			final int type = buffer.getInt(16);
			final long id = buffer.getLong(20);
			message = new Message(id, type);

			for (int i = 0; i < paramCount; i++)
			{
				message.addParam(MessageParameterSerializer.deserializeParameter(paramOffset, buffer));
				// Each parameter starts where the previous read stopped, so the reader's position
				// must advance exactly past the parameter data.
				paramOffset = buffer.getCurrentReadOffset();
			}
			LOG.trace("Received Message: {}", message);
			return message;
		}
		catch (final RuntimeException ex)
		{
			throw new MessageDeserializationException(ex, message);
		}
	}

	/**
	 * Calls the {@code visit..Message} method of the visitor
	 * representing this message type (determined by {@link #getType() message type}.
	 * 
	 * @param visitor
	 *            visitor to dispatch this message to.
	 * @return result (information on whether message was handled or not)
	 */
	public IMessageVisitor.Result accept(final IMessageVisitor visitor)
	{
		// The visitor marks the message handled through this context; the flag starts false.
		final IMessageVisitor.Context context = new IMessageVisitor.Context()
		{
			private boolean _handled = false;

			@Override
			public Message getMessage()
			{
				return Message.this;
			}

			@Override
			public boolean isMessageHandled()
			{
				return _handled;
			}

			@Override
			public void setMessageHandled(final boolean handled)
			{
				_handled = handled;
			}

		};
		final MessageType type = MessageType.fromId(getType());
		type.dispatchToVisitor(visitor, context);
		return new IMessageVisitor.Result(context.isMessageHandled());
	}

}
