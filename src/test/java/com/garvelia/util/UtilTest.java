/*
 * Checks Util's fixed-width field conversion, hex text, LRC/CRC-16 checksums and byte deletion
 * against hand-worked values.
 */
package com.garvelia.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class UtilTest {
	@Test
	void typeXIsLeftAlignedAndType9RightAligned() {
		assertEquals("AB  ", new String(Util.convertToTypeX("AB", 4)));
		assertEquals("ABC", new String(Util.convertToTypeX("ABCDE", 3)));
		// Korean text takes two bytes a character in ENCODING, whatever the platform's charset
		assertEquals("\uD55C\uAE00", Util.restoreTypeX(Util.convertToTypeX("\uD55C\uAE00", 4), 0, 4));
		assertEquals("00042", new String(Util.convertToType9(42, 5)));
		// Too many digits keep the leading ones: 123456 in width 3 gives "123".
		assertEquals("123", new String(Util.convertToType9(123456, 3)));

		byte[] telegram = "xxAB  00042".getBytes();
		assertEquals("AB  ", Util.restoreTypeX(telegram, 2, 4));
		assertEquals(42, Util.restoreFromType9(telegram, 6, 5));
		// "AB  " holds non-digits, which restoreFromType9 reports as Integer.MIN_VALUE.
		assertEquals(Integer.MIN_VALUE, Util.restoreFromType9(telegram, 2, 4));
	}

	@Test
	void hexTextRoundTrips() {
		assertArrayEquals(new byte[] { 0x0A, (byte) 0xFF }, Util.hexStringToBytes("0aFF"));
		assertEquals("0AFF", Util.bytesToHexString(new byte[] { 0x0A, (byte) 0xFF }));
		assertNull(Util.hexStringToBytes(""));
		assertNull(Util.bytesToHexString(new byte[0]));
	}

	@Test
	void lrcAndCrc16() {
		// The LRC xors every byte, STX and ETX included: 0x02 ^ 0x31 = 0x33, ^ 0x03 = 0x30.
		assertEquals(0x30, Util.getLRC(new byte[] { 0x02, 0x31, 0x03 }));
		// "123456789" is the usual CRC check input, and 0x31C3 comes back high byte first.
		assertArrayEquals(new byte[] { 0x31, (byte) 0xC3 }, Util.getCRC16("123456789".getBytes()));
		assertArrayEquals(new byte[] { 0, 0 }, Util.getCRC16(new byte[0]));
	}

	@Test
	void deleteBytesRemovesLengthBytesAtIndex() {
		byte[] org = { 1, 2, 3, 4, 5 };
		// The same org is passed to each call, so deleteBytes must leave its input unchanged.
		assertArrayEquals(new byte[] { 3, 4, 5 }, Util.deleteBytes(org, 0, 2));
		assertArrayEquals(new byte[] { 1, 4, 5 }, Util.deleteBytes(org, 1, 2));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Util.deleteBytes(org, 3, 2));
	}
}
