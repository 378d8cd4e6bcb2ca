package com.garvelia.crypto;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.garvelia.util.Util;

class HIGHTTest {
	/*
	 * Published test vector: key ffeeddccbbaa99887766554433221100, plaintext 0011223344556677,
	 * ciphertext 23ce9f72e543e6d8, each written from its highest byte (MK15, P7, C7) down.
	 * Here index i holds MK_i, P_i, C_i.
	 */
	private static final byte[] KEY = Util.hexStringToBytes("00112233445566778899aabbccddeeff");
	private static final byte[] PLAIN = Util.hexStringToBytes("7766554433221100");
	private static final byte[] CIPHER = Util.hexStringToBytes("d8e643e5729fce23");

	private static byte[] xor(byte[] a, String b) {
		byte[] r = new byte[8];
		for (int i = 0; i < 8; i++) {
			r[i] = (byte) (a[i] ^ b.charAt(i));
		}
		return r;
	}

	@Test
	void decryptsTheSpecificationVectorInCbc() {
		// The IV turns the vector's plaintext into "ABCDE" with three bytes of padding.
		byte[] iv = xor(PLAIN, "ABCDE\3\3\3");
		assertEquals("ABCDE", new String(HIGHT.HIGHT_CBC_Decrypt(KEY, iv, CIPHER, 0, 8)));

		// Chained: the second block is xored with the first ciphertext block, not the IV.
		byte[] first = xor(PLAIN, "fghij\3\3\3");
		byte[] data = new byte[20];
		System.arraycopy(first, 0, data, 2, 8);
		System.arraycopy(CIPHER, 0, data, 10, 8);
		byte[] plain = HIGHT.HIGHT_CBC_Decrypt(KEY, iv, data, 2, 16);
		assertEquals("fghij", new String(plain, 8, 5));
		assertEquals(13, plain.length);
	}

	@Test
	void rejectsBadKeyLengthAndPadding() {
		byte[] iv = new byte[8];
		assertNull(HIGHT.HIGHT_CBC_Decrypt(null, iv, CIPHER, 0, 8));
		assertNull(HIGHT.HIGHT_CBC_Decrypt(new byte[15], iv, CIPHER, 0, 8));
		assertNull(HIGHT.HIGHT_CBC_Decrypt(KEY, iv, CIPHER, 0, 0));
		assertNull(HIGHT.HIGHT_CBC_Decrypt(KEY, iv, new byte[12], 0, 12));
		// 0x77 is no padding length, and "\3\2\3" is no run of threes
		assertNull(HIGHT.HIGHT_CBC_Decrypt(KEY, iv, CIPHER, 0, 8));
		assertNull(HIGHT.HIGHT_CBC_Decrypt(KEY, xor(PLAIN, "ABCDE\3\2\3"), CIPHER, 0, 8));
	}
}
