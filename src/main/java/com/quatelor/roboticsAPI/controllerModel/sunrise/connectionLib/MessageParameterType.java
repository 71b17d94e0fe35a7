package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

/**
 * Enumeration of message parameter types.
 * 
 */
public enum MessageParameterType
{
	/**
	 * String parameter (string-type UTC-16, char = 2 bytes).
	 */
	STRING(0x00000000),

	/**
	 * Integer parameter (signed 32-bit).
	 */
	INTEGER(0x00000001),

	/**
	 * Double floating point parameter.
	 */
	DOUBLE(0x00000002),

	/**
	 * Binary data parameter (string-type blob).
	 */
	BLOB(0x00000003),

	/**
	 * Array of integers.
	 */
	INTEGER_ARRAY(0x00000004),

	/**
	 * Array of doubles, e.g. Matrix or TransMat
	 */
	DOUBLE_ARRAY(0x00000005),

	/**
	 * String parameter (string-type UTC-16, char = 2 bytes).
	 */
	STRING_NAMED(0x00008000, true),

	/**
	 * Integer parameter (signed 32-bit).
	 */
	INTEGER_NAMED(0x00008001, true),

	/**
	 * Double floating point parameter.
	 */
	DOUBLE_NAMED(0x00008002, true),

	/**
	 * Binary data parameter (string-type blob).
	 */
	BLOB_NAMED(0x00008003, true),

	/**
	 * Array of integers.
	 */
	INTEGER_ARRAY_NAMED(0x00008004, true),

	/**
	 * Array of doubles, e.g. Matrix or TransMat
	 */
	DOUBLE_ARRAY_NAMED(0x00008005, true),

	/**
	 * Unknown parameter type.
	 */
	UNKNOWN(999);

	/**
	 * The values array is cached once so fromId does not allocate a new copy on each call.
	 */
	private static MessageParameterType[] _types = MessageParameterType.values();

	private int _id;
	private boolean _named;

	/**
	 * Unnamed types leave the named flag at its default false.
	 */
	MessageParameterType(int id)
	{
		_id = id;
	}

	/**
	 * Named variants use the unnamed id plus 0x8000, e.g. INTEGER 0x1 and INTEGER_NAMED 0x8001.
	 */
	MessageParameterType(int id, boolean named)
	{
		_id = id;
		_named = named;
	}

	/**
	 * Get the id of the parameter type. Used when serializing/deserializing the
	 * parameter.
	 * 
	 * @return Parameter type's identifier, which is used for serialization formats.
	 */
	public int getId()
	{
		return _id;
	}

	/**
	 * Given an id, finds parameter type.
	 * 
	 * @param id
	 *            id to find parameter type for
	 * @return First parameter type found or {@code UNKNOWN},
	 *         if no parameter with the given id is known.
	 */
	public static MessageParameterType fromId(int id)
	{
		// Linear search; if two constants shared an id, the one declared first would win.
		for (final MessageParameterType type : _types)
		{
			if (type._id == id)
			{
				return type;
			}
		}
		return UNKNOWN;
	}

	/**
	 * @return {@code true} if parameter type is named.
	 */
	public boolean isNamed()
	{
		return _named;
	}

}
