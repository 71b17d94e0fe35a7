/*
 * Checks the value rules of IO objects built directly, with a null controller and group G. Bit
 * size and type decide which Java types an output reports, and which values integer and analog
 * outputs accept. SetIoAction.addIo applies the same range checks and refuses inputs.
 */
package com.quatelor.roboticsAPI.ioModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.roboticsAPI.conditionModel.SetIoAction;

import org.junit.jupiter.api.Test;

/**
 * The bit size and type of an IO decide which values it takes and as which Java type it reads.
 */
class OutputTest {

	private static MockedOutput output(String name, IOTypes type, int bitSize) {
		return new MockedOutput(null, "G", name, type, bitSize);
	}

	@Test
	void bitSizeDecidesTheJavaTypeOfAnIO() {
		final MockedOutput u8 = output("U8", IOTypes.UNSIGNED_INTEGER, 8);
		// An unsigned 8-bit value (0 to 255) fits byte, int and long.
		assertTrue(u8.isByte() && u8.isInteger() && u8.isLong());
		final MockedOutput u32 = output("U32", IOTypes.UNSIGNED_INTEGER, 32);
		// Unsigned 32 bits reach 4294967295, past the int range, but still fit a long; 64 unsigned
		// bits exceed a long.
		assertFalse(u32.isInteger());
		assertTrue(u32.isLong());
		assertTrue(output("S32", IOTypes.INTEGER, 32).isInteger());
		assertFalse(output("U64", IOTypes.UNSIGNED_INTEGER, 64).isLong());
		// A boolean IO accepts only a bit size of 1.
		assertThrows(IllegalArgumentException.class, () -> output("B", IOTypes.BOOLEAN, 2));
	}

	@Test
	void outputsTakeOnlyTheValuesOfTheirBitSize() {
		final MockedOutput s8 = output("S8", IOTypes.INTEGER, 8);
		s8.setIOValue(-128L);
		s8.setIOValue(127L);
		// Signed 8 bits span -128 to 127, and a refused value leaves the previous 127 in place.
		assertThrows(IllegalArgumentException.class, () -> s8.setIOValue(128L));
		assertEquals(127L, s8.getIOValue());

		final MockedOutput u8 = output("U8", IOTypes.UNSIGNED_INTEGER, 8);
		// The byte -1 has all eight bits set, so it reads back as unsigned 255.
		u8.setByteValue((byte) -1);
		assertEquals(255L, u8.getIOValue());
		assertThrows(IllegalArgumentException.class, () -> u8.setIOValue(-1L));
		assertThrows(IllegalArgumentException.class, () -> output("U64", IOTypes.UNSIGNED_INTEGER, 64).setIOValue(0L));

		final MockedAnalogOutput analog = new MockedAnalogOutput(null, "G", "A", IOTypes.ANALOG, 16, 0, 10);
		analog.setIOValue(10.0);
		// The analog range of 0 to 10 includes its upper bound, and a refused 10.5 keeps 10.0.
		assertThrows(IllegalArgumentException.class, () -> analog.setIOValue(10.5));
		assertEquals(10.0, analog.getIOValue());
	}

	@Test
	void ioActionsCheckTheGroupsIOsByTheSameRules() {
		final MockedOutput u8 = output("U8", IOTypes.UNSIGNED_INTEGER, 8);
		// The id joins the group name and the IO name with a dot.
		assertEquals("G.U8", u8.getId());
		new SetIoAction().addIo(u8, 255);
		// 255 is the largest U8 value, so 256 is refused.
		assertThrows(IllegalArgumentException.class, () -> new SetIoAction().addIo(u8, 256));
		final Input input = new MockedInput(null, "G", "I", IOTypes.BOOLEAN, 1, false);
		// An input cannot be the target of a set action.
		assertThrows(IllegalArgumentException.class, () -> new SetIoAction().addIo(input, true));
	}
}
