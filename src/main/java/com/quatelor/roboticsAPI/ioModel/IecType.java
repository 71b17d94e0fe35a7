package com.quatelor.roboticsAPI.ioModel;

/**
 * IEC 61131-3 data representation<br>
 * <br>
 * Defines all necessary information to represent an IEC type bitSize, name of
 * bus, signed / unsigned, when appropriate<br>
 * <br>
 * <table summary="ANY"> <tr>
 * <th>IecType</th>
 * <th>Size</th>
 * <th>Signed</th>
 * <th>Range</th>
 * <th>Description</th>
 * <th>Java Type</th>
 * <th>I/O type</th>
 * </tr>
 * <tr>
 * <td>BOOL</td>
 * <td>1</td>
 * <td>unspecified</td>
 * <td>0...1</td>
 * <td>boolean value</td>
 * <td>Boolean</td>
 * <td>BOOLEAN</td>
 * </tr>
 * <tr>
 * <td>SINT</td>
 * <td>8</td>
 * <td>yes</td>
 * <td>-128...127</td>
 * <td>short (tiny) integer</td>
 * <td>Integer</td>
 * <td>INTEGER</td>
 * </tr>
 * <tr>
 * <td>INT</td>
 * <td>16</td>
 * <td>yes</td>
 * <td> 	-2**15...2**15-1</td>
 * <td>integer</td>
 * <td>Integer</td>
 * <td>INTEGER</td>
 * </tr>
 * <tr>
 * <td>DINT</td>
 * <td>32</td>
 * <td>yes</td>
 * <td>-2**31...2**31-1</td>
 * <td>double integer</td>
 * <td> Long</td>
 * <td>INTEGER</td>
 * </tr>
 * <tr>
 * <td>LINT</td>
 * <td>64</td>
 * <td>yes</td>
 * <td> -2**63...2**63-1</td>
 * <td>long integer</td>
 * <td> Long</td>
 * <td>INTEGER</td>
 * </tr>
 * <tr>
 * <td>USINT</td>
 * <td>8</td>
 * <td>no</td>
 * <td>0...2**8-1</td>
 * <td>unsigned short (tiny) integer</td>
 * <td>Integer</td>
 * <td>UNSIGNED_INTEGER</td>
 * </tr>
 * <tr>
 * <td>UINT</td>
 * <td>16</td>
 * <td>no</td>
 * <td>0...2**16-1</td>
 * <td>unsigned integer</td>
 * <td> Integer</td>
 * <td>UNSIGNED_INTEGER</td>
 * </tr>
 * <tr>
 * <td>UDINT</td>
 * <td>32</td>
 * <td>no</td>
 * <td>0...2**32-1</td>
 * <td>unsigned double integer</td>
 * <td> Long</td>
 * <td>UNSIGNED_INTEGER</td>
 * </tr>
 * <tr>
 * <td>ULINT</td>
 * <td>64</td>
 * <td>no</td>
 * <td>0...2**64-1</td>
 * <td>unsigned long integer</td>
 * <td>Long</td>
 * <td>UNSIGNED_INTEGER</td>
 * </tr> <tr>
 * <td>REAL</td>
 * <td>32</td>
 * <td>unspecified</td>
 * <td>1.18E-38...3.40E38</td>
 * <td>single length (precision) real (floating point)</td>
 * <td> Double</td>
 * <td>ANALOG</td>
 * </tr>
 * <tr>
 * <td>LREAL</td>
 * <td>64</td>
 * <td>unspecified</td>
 * <td>ca. 2.2E-308...1.8E308</td>
 * <td>long real (floating point)</td>
 * <td> Double</td>
 * <td>ANALOG</td>
 * </tr>
 * <tr>
 * <td>TIME</td>
 * <td>32</td>
 * <td>unspecified</td>
 * <td>-</td>
 * <td>time duration </td>
 * <td>-</td>
 * <td>-</td>
 * </tr>
 * <tr>
 * <td>TIME_OF_DAY</td>
 * <td>32</td>
 * <td>unspecified</td>
 * <td>-</td>
 * <td>daily time</td>
 * <td>-</td>
 * <td>-</td>
 * </tr>
 * <tr>
 * <td>DATE</td>
 * <td>32</td>
 * <td>unspecified</td>
 * <td>-</td>
 * <td>calendar date</td>
 * <td>-</td>
 * <td>-</td>
 * </tr>
 * <tr>
 * <td>DATE_AND_TIME</td>
 * <td>64</td>
 * <td>unspecified</td>
 * <td>-</td>
 * <td>date and time of day</td>
 * <td>-</td>
 * <td>-</td>
 * </tr>
 * <tr>
 * <td>STRING</td>
 * <td>-</td>
 * <td>unspecified</td>
 * <td>-</td>
 * <td>character string</td>
 * <td>String</td>
 * <td>-</td>
 * </tr>
 * <tr>
 * <td>BYTE</td>
 * <td>8</td>
 * <td>unspecified</td>
 * <td>-</td>
 * <td>8 bit long bit field</td>
 * <td>Integer</td>
 * <td>UNSIGNED_INTEGER</td>
 * </tr>
 * <tr>
 * <td>WORD</td>
 * <td>16</td>
 * <td>unspecified</td>
 * <td>-</td>
 * <td>16 bit long bit field</td>
 * <td> Integer</td>
 * <td>UNSIGNED_INTEGER</td>
 * </tr>
 * <tr>
 * <td>DWORD</td>
 * <td>32</td>
 * <td>unspecified</td>
 * <td>-</td>
 * <td>32 bit long bit field</td>
 * <td>Long</td>
 * <td>UNSIGNED_INTEGER</td>
 * </tr>
 * <tr>
 * <td>LWORD</td>
 * <td>64</td>
 * <td>unspecified</td>
 * <td>-</td>
 * <td>64 bit long bit field</td>
 * <td>Long</td>
 * <td>UNSIGNED_INTEGER</td>
 * </tr> </table>
 */
public enum IecType {
	/**
	 * Entries with bit size -1 and a null IO type have no fixed width and cannot be range-checked
	 * through IOUtil.
	 */
	UNKNWOWN(-1, null, null, false),
	BOOL(1, Boolean.class, IOTypes.BOOLEAN, false),
	/**
	 * The bit size and signed flag of each entry are what IOUtil uses to derive the allowed range,
	 * e.g. SINT gives -128...127.
	 */
	SINT(8, Integer.class, IOTypes.INTEGER, true),
	INT(16, Integer.class, IOTypes.INTEGER, true),
	DINT(32, Long.class, IOTypes.INTEGER, true),
	LINT(64, Long.class, IOTypes.INTEGER, true),
	USINT(8, Integer.class, IOTypes.UNSIGNED_INTEGER, false),
	UINT(16, Integer.class, IOTypes.UNSIGNED_INTEGER, false),
	UDINT(32, Long.class, IOTypes.UNSIGNED_INTEGER, false),
	/**
	 * ULINT and LWORD declare 64 unsigned bits, which IOUtil.getDigitalMaxValue rejects, so
	 * validating an unsigned 64-bit IO always throws.
	 */
	ULINT(64, Long.class, IOTypes.UNSIGNED_INTEGER, false),
	/**
	 * REAL and LREAL are marked signed, yet ANALOG values skip range validation, so the flag has
	 * no effect on them.
	 */
	REAL(32, Double.class, IOTypes.ANALOG, true),
	LREAL(64, Double.class, IOTypes.ANALOG, true),
	@Deprecated
	TIME(-1, null, null, false),
	@Deprecated
	DATE(-1, null, null, false),
	@Deprecated
	TIME_OF_DAY(-1, null, null, false),
	@Deprecated
	DATE_OF_TIME(-1, null, null, false),
	/**
	 * STRING keeps a Java type but no IO type, so it cannot be mapped to an I/O signal.
	 */
	@Deprecated
	STRING(-1, String.class, null, false),
	// in IEC 61131-3 is BYTE 8 bit long
	BYTE(8, Integer.class, IOTypes.UNSIGNED_INTEGER, false),
	// in IEC 61131-3 is WORD 16 bit long
	WORD(16, Integer.class, IOTypes.UNSIGNED_INTEGER, false),
	// in IEC 61131-3 is DWORD 32 bit long
	DWORD(32, Long.class, IOTypes.UNSIGNED_INTEGER, false),
	// in IEC 61131-3 is LWORD 64 bit long
	LWORD(64, Long.class, IOTypes.UNSIGNED_INTEGER, false);

	/**
	 * Holds -1 for types with no fixed width; callers must check for this before using it as a
	 * range bit count.
	 */
	private final int _bitSize;

	private final Class<?> _javaType;

	/**
	 * Null for the deprecated types and UNKNWOWN; a switch on this value would fail with a
	 * NullPointerException.
	 */
	private final IOTypes _ioType;

	// if true, the values of that IEC type are encoded in the two's-complement
	// method, if applicable
	private final boolean _isSigned;

	/**
	 * @param correspondingJavaType
	 *            The Java primitive type to represent the IEC type (see
	 *            documentation of {@link IecType})
	 * @param correspondingIOType
	 *            Type of I/O signal (see documentation of {@link IecType})
	 * @param bitSize
	 *            Number of bits used by an item of type iecType.
	 */
	private IecType(int bitSize, Class<?> correspondingJavaType,
			IOTypes correspondingIOType, boolean isSigned) {
		_bitSize = bitSize;
		_javaType = correspondingJavaType;
		_ioType = correspondingIOType;
		_isSigned = isSigned;
	}

	/**
	 * @return The bitSize of the type. -1, if no fixed bitSize exists, e.g.
	 *         STRING.
	 */
	public int getBitSize() {
		return _bitSize;
	}

	/**
	 * @return The Java type which can be used to represent the value of the
	 *         type. null, if no Java type exist.
	 */
	public Class<?> getJavaType() {
		return _javaType;
	}

	/**
	 * @return The IOTypes for the type, e.g. INTEGER;<br>
	 *         null, if no IOTypes exists, e.g. STRING
	 */
	public IOTypes getIOType() {
		return _ioType;
	}

	/**
	 * @return true, the values of that IEC type are encoded in the
	 *         two's-complement method, if applicable (e.g. for SINT); false, if
	 *         all bits are used to represent a positive number (e.g. byte,
	 *         word), if unspecified or if not applicable (e.g. time);
	 * 
	 */
	public boolean isSigned() {
		return _isSigned;
	}
}
