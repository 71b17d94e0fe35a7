package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;

import java.util.Iterator;
import java.util.List;

public final class MessageParameterSerializer
{

	private MessageParameterSerializer()
	{
	}

	/**
	 * Converts a given Object into an ISerializableType.
	 * 
	 * @param value
	 *            non-null, non-ISerializableType instance which can be converted to some of the
	 *            other instances implementing ISerializableType:
	 *            <ul>
	 *            <li>{@link String}</li>
	 *            <li>{@link Integer}</li>
	 *            <li>{@link Double}</li>
	 *            <li>{@link Boolean}</li>
	 *            <li>{@code double[]}</li>
	 *            <li>{@code int[]}</li>
	 *            <li>{@link ITransformation}</li>
	 *            </ul>
	 * @return a non null ISerializableType instance
	 * @throws IllegalArgumentException
	 *             if no type mapping can be performed
	 */
	public static ISerializableType convert(final Object value)
	{
		if (null == value)
		{
			throw new IllegalArgumentException("value is null");
		}
		// Values already serializable are returned as they are, without copying.
		if (value instanceof ISerializableType)
		{
			return (ISerializableType) value;
		}
		else if (value instanceof String)
		{
			return new SerializableString((String) value);
		}
		else if (value instanceof Integer)
		{
			return new SerializableInteger(((Integer) value).intValue());
		}
		else if (value instanceof Double)
		{
			return new SerializableDouble(((Double) value).doubleValue());
		}
		else if (value instanceof Boolean)
		{
			return new SerializableBoolean(((Boolean) value).booleanValue());
		}
		else if (value instanceof double[])
		{
			return new SerializableDoubleArray((double[]) value);
		}
		else if (value instanceof int[])
		{
			return new SerializableIntegerArray((int[]) value);
		}
		else if (value instanceof ITransformation)
		{
			return new SerializableTransformationMatrix((ITransformation) value);
		}
		else if (value instanceof List)
		{
			@SuppressWarnings("unchecked")
			SerializableList<ISerializableType> sList = new SerializableList<ISerializableType>();
			List<?> list = (List<?>) value;
			Iterator<?> it = list.iterator();
			while (it.hasNext())
			{
				Object obj = it.next();
				sList.add(MessageParameterSerializer.convert(obj));
			}

			return sList;
		}
		else if (value instanceof JointPosition)
		{
			// Joint positions are sent as plain double arrays and come back as such, not as
			// JointPosition.
			return new SerializableDoubleArray(((JointPosition) value).toArray());
		}
		// Long and other unlisted types end here; longs need
		// SerializableBLOB.createFromLongInteger.
		throw new IllegalArgumentException("data type "
				+ value.getClass().getName()
				+ " is not a valid Sunrise type.\n"
				+ "See implementations of ISerializableType. Maybe you'd like to use SerializableBLOB ?\n"
				+ "Especially Long must be serialized as a BLOB. See SerializableBLOB.createFromLongInteger().");
	}

	/**
	 * De-serializes a parameter from protocol byte array format.
	 * 
	 * @see Message#PARAMETER_NAME_LENGTH
	 * 
	 * @param paramOffset
	 *            offset to start de-serializing from
	 * @param buffer
	 *            buffer to read parameter from
	 * @return de-serialized parameter (never {@code null})
	 */
	public static ISerializableType deserializeParameter(int paramOffset, FastByteBuffer buffer)
	{
		MessageParameterType type = MessageParameterType.fromId(buffer.getInt(paramOffset));
		int bytesCount = buffer.getInt(paramOffset + 4);
		// Rejects negative or oversized lengths before they are used to size arrays.
		if (bytesCount < 0 || bytesCount > Message.MAX_SUNRISE_LENGTH)
		{
			throw new IllegalArgumentException("invalid parameter length " + bytesCount + " at index " + paramOffset);
		}
		return deserializeParameter(type, bytesCount, paramOffset + Message.PARAMETER_HEADER_LENGTH, buffer);
	}

	/**
	 * Serializes a parameter to a byte buffer.
	 * 
	 * @return Number of bytes written (header and parameter data).
	 */
	public static int serializeParameter(final int paramOffset, final FastByteBuffer buffer,
			final ISerializableType parameter)
	{
		int headerOffset = paramOffset;
		int headerLength = Message.PARAMETER_HEADER_LENGTH;
		// The length field at offset 4 is written after the data, because the data length is only
		// known once serialized.
		buffer.putInt(parameter.getParameterType().getId(), paramOffset);

		final String paramName = parameter.getParameterName();
		if (null != paramName)
		{
			// The name is written into a fixed 48-byte block, so the name field always occupies
			// exactly 48 bytes.
			FastByteBuffer nameBuff = FastByteBuffer.allocate(Message.PARAMETER_NAME_LENGTH);
			nameBuff.putString(paramName, 0);
			buffer.put(nameBuff.getBackingArray(), headerOffset + Message.PARAMETER_HEADER_LENGTH);
			headerLength = Message.NAMED_PARAMETER_HEADER_LENGTH;
		}
		final int paramLength = parameter.toByteBuffer(buffer, paramOffset + headerLength);
		buffer.putInt(paramLength, headerOffset + 4);
		return (headerLength + paramLength);
	}

	/**
	 * De-serializes and extracts a parameter starting at the given offset from
	 * the given ByteBuffer.
	 * 
	 * @param type
	 *            type of parameter (1st parameter of this) to de-serialize and extract
	 * @param bytesLength
	 *            bytes length of parameter to de-serialize and extract
	 * @param indexIn
	 *            index to start de-serialize from
	 * @param buffer
	 *            buffer to de-serialize parameter from
	 * @return de-serialized parameter
	 */
	private static ISerializableType deserializeParameter(MessageParameterType type, int bytesLength,
			int indexIn,
			FastByteBuffer buffer)
	{
		int index = indexIn;
		String name = null;
		ISerializableType param;

		if (type.isNamed())
		{
			name = buffer.getString(index);
			index += Message.PARAMETER_NAME_LENGTH;
		}

		switch (type)
		{
			case STRING:
			case STRING_NAMED:
				// Trimmed because the string is read from a fixed-size field that may carry
				// padding.
				param = new SerializableString(buffer.getString(index).trim());
				break;
			case INTEGER:
			case INTEGER_NAMED:
				param = new SerializableInteger(buffer.getInt(index));
				break;
			case DOUBLE:
			case DOUBLE_NAMED:
				param = new SerializableDouble(buffer.getDouble(index));
				break;
			case BLOB:
			case BLOB_NAMED:
				final byte[] tmp = new byte[bytesLength];
				buffer.get(tmp, index);
				param = new SerializableBLOB(tmp);
				break;
			case INTEGER_ARRAY:
			case INTEGER_ARRAY_NAMED:
				// Element count comes from the byte length: 4 bytes per int, so 20 bytes gives 5
				// elements.
				param = new SerializableIntegerArray(bytesLength / 4);
				param.fromByteBuffer(buffer, index);
				break;
			case DOUBLE_ARRAY:
			case DOUBLE_ARRAY_NAMED:
				// 8 bytes per double, so 48 bytes gives 6 elements.
				param = new SerializableDoubleArray(bytesLength / 8);
				param.fromByteBuffer(buffer, index);
				break;
			// UNKNOWN and any other type id end here with an exception.
			default:
				throw new IllegalArgumentException("unsupported type for deserializing a parameter: '"
						+ type
						+ "' with length "
						+ bytesLength
						+ " at index "
						+ index);
		}
		if (null != name)
		{
			param.setParameterName(name);
		}
		return param;
	}
}
