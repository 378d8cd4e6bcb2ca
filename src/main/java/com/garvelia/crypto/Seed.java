/*
 * Encrypts or decrypts a whole byte array with SEED in CBC mode, using PKCS#7 padding and an
 * all-zero 16-byte IV; both public methods hand off to crypt, which builds a fresh cipher on each
 * call, so calls share no state.
 */
package com.garvelia.crypto;

import java.util.Arrays;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED-CBC (PKCS#7 패딩, 16바이트 0 IV). 블록 암호는 BouncyCastle의 SEEDEngine이 한다.
 */
public class Seed {
	public static byte[] SeedEncryptCBC(byte[] data, byte[] key) {
		return crypt(true, data, key);
	}

	/**
	 * @return 평문, 길이나 패딩이 맞지 않아 복호화할 수 없으면 null
	 */
	public static byte[] SeedDecryptCBC(byte[] data, byte[] key) {
		return crypt(false, data, key);
	}

	private static byte[] crypt(boolean encrypt, byte[] data, byte[] key) {
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()), new PKCS7Padding());
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), new byte[16]));
		// getOutputSize is only an upper bound (on decryption the padding is still counted), so
		// the result is trimmed to the length actually produced.
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		try {
			int length = cipher.processBytes(data, 0, data.length, out, 0);
			length += cipher.doFinal(out, length);
			return Arrays.copyOf(out, length);
		} catch (InvalidCipherTextException | DataLengthException e) {
			return null;
		}
	}
}
