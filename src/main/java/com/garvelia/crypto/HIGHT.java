package com.garvelia.crypto;

/**
 * HIGHT 블록 암호 (KISA, 64비트 블록, 128비트 키)의 CBC 복호화.
 * 배열의 i번째 바이트가 명세의 MK_i, P_i, C_i 이다.
 */
public class HIGHT {
	private static int F0(int x) {
		return (rotl(x, 1) ^ rotl(x, 2) ^ rotl(x, 7)) & 0xff;
	}

	private static int F1(int x) {
		return (rotl(x, 3) ^ rotl(x, 4) ^ rotl(x, 6)) & 0xff;
	}

	private static int rotl(int x, int n) {
		return ((x << n) | (x >>> (8 - n))) & 0xff;
	}

	/**
	 * 키 스케줄: 화이트닝 키 WK_0..7 뒤에 서브키 SK_0..127 (모두 0..255)
	 */
	private static int[] keySchedule(byte[] mk) {
		int[] keys = new int[136];
		for (int i = 0; i < 4; i++) {
			keys[i] = mk[i + 12] & 0xff;
			keys[i + 4] = mk[i] & 0xff;
		}
		// 상수 delta: delta_0 = 1011010(2), s_(i+7) = s_(i+3) ^ s_i 인 7비트 LFSR
		int delta = 0x5a;
		for (int n = 0; n < 128; n++) {
			int i = n / 16, j = n % 8;
			// SK_(16i+j) = MK_((j-i) mod 8) + delta, SK_(16i+j+8) = MK_((j-i) mod 8 + 8) + delta
			int k = (j - i + 8) % 8 + (n % 16 < 8 ? 0 : 8);
			keys[8 + n] = ((mk[k] & 0xff) + delta) & 0xff;
			delta = (delta >> 1) | ((((delta >> 3) ^ delta) & 1) << 6);
		}
		return keys;
	}

	/**
	 * 한 블록(8바이트)을 복호화해 out[outOff..]에 쓴다.
	 */
	private static void decryptBlock(int[] keys, byte[] in, int inOff, byte[] out, int outOff) {
		int[] x = new int[8];
		for (int i = 0; i < 8; i++) {
			x[i] = in[inOff + i] & 0xff;
		}
		// 최종 변환의 역
		x[0] = (x[0] - keys[4]) & 0xff;
		x[2] = x[2] ^ keys[5];
		x[4] = (x[4] - keys[6]) & 0xff;
		x[6] = x[6] ^ keys[7];
		// 마지막 라운드(회전 없음)의 역
		x[1] = (x[1] - (F1(x[0]) ^ keys[8 + 124])) & 0xff;
		x[3] = x[3] ^ ((F0(x[2]) + keys[8 + 125]) & 0xff);
		x[5] = (x[5] - (F1(x[4]) ^ keys[8 + 126])) & 0xff;
		x[7] = x[7] ^ ((F0(x[6]) + keys[8 + 127]) & 0xff);
		// 라운드 31..1의 역
		for (int r = 30; r >= 0; r--) {
			int[] y = new int[8];
			y[0] = x[1];
			y[2] = x[3];
			y[4] = x[5];
			y[6] = x[7];
			y[7] = x[0] ^ ((F0(y[6]) + keys[8 + 4 * r + 3]) & 0xff);
			y[1] = (x[2] - (F1(y[0]) ^ keys[8 + 4 * r])) & 0xff;
			y[3] = x[4] ^ ((F0(y[2]) + keys[8 + 4 * r + 1]) & 0xff);
			y[5] = (x[6] - (F1(y[4]) ^ keys[8 + 4 * r + 2])) & 0xff;
			x = y;
		}
		// 초기 변환의 역
		x[0] = (x[0] - keys[0]) & 0xff;
		x[2] = x[2] ^ keys[1];
		x[4] = (x[4] - keys[2]) & 0xff;
		x[6] = x[6] ^ keys[3];
		for (int i = 0; i < 8; i++) {
			out[outOff + i] = (byte) x[i];
		}
	}

	/**
	 * HIGHT-CBC 복호화 후 PKCS#7 패딩을 제거한다.
	 * @return 평문, 키가 16바이트가 아니거나 길이가 8의 양의 배수가 아니거나 패딩이 틀리면 null
	 */
	public static byte[] HIGHT_CBC_Decrypt(byte[] key, byte[] iv, byte[] data, int offset, int length) {
		if (key == null || key.length != 16 || length <= 0 || length % 8 != 0) {
			return null;
		}
		int[] keys = keySchedule(key);
		byte[] plain = new byte[length];
		for (int b = 0; b < length; b += 8) {
			decryptBlock(keys, data, offset + b, plain, b);
			for (int i = 0; i < 8; i++) {
				plain[b + i] ^= (b == 0) ? iv[i] : data[offset + b - 8 + i];
			}
		}
		int pad = plain[length - 1] & 0xff;
		if (pad < 1 || pad > 8) {
			return null;
		}
		for (int i = length - pad; i < length; i++) {
			if ((plain[i] & 0xff) != pad) {
				return null;
			}
		}
		byte[] result = new byte[length - pad];
		System.arraycopy(plain, 0, result, 0, result.length);
		return result;
	}
}
