package com.garvelia.util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers for control bytes, big-endian number conversion, hex text, fixed-width type X and
 * type 9 fields, and LRC and CRC16 checks.
 */
public class Util {
	/**stx*/
	public static final byte STX = 0x02;
	/**etx*/
	public static final byte ETX = 0x03;
	/**eot*/
	public static final byte EOT = 0x04;
	/**ack*/
	public static final byte ACK = 0x06;
	/**cr*/
	public static final byte CR  = 0x0D;
	/**nak*/
	public static final byte NAK = 0x15;
	/**esc*/
	public static final byte ESC = 0x1B;
	/**fs*/
	public static final byte FS  = 0x1C;
	/**script의 base encoding*/
	public static final String ENCODING = "ksc5601";
	/**ByteBuffer 길이*/
	public static final int SIZE_OF_BYTEBUFFER = 8 * 1024;
	
	
	
	/**
	 * Util::shortToByte
	 * short -> byte[2]로 변환한다.
	 * @param short s -> 변환할 short
	 * @return byte[2]
	 */
	public static byte[] shortToByte(short s) {
		byte[] sByte = new byte[2];

		// s is widened to int with its sign before shifting; the mask keeps only the high byte.
		// 0x1234 gives {0x12, 0x34}; (short)-2 gives {0xFF, 0xFE}.
		sByte[0] = (byte) ((s >>> 8) & 0xff);
		sByte[1] = (byte) (s >>> 0);

		return sByte;
	}

	/**
	 * Util::byteToShort
	 * byte[2] -> short로 변환한다.
	 * @param byte[] b -> 변환할 byte[2]
	 * @return short
	 */
	public static short byteToShort(byte[] b) {
		// null or a wrong length returns 0, the same as a real zero value.
		if(b == null || (b.length != 2)) {
			return 0;
		}
		
		short s = 0;

		// The & 0xff stops a negative byte from sign-extending over the high bits: {0x12, 0x80}
		// gives 0x1280.
		s = (short)(s | ((b[0] & 0xff) <<  8));
		s = (short)(s | ((b[1] & 0xff) <<  0));

		return s;
	}

	/**
	 * Util::intToByte
	 * int -> byte[4]로 변환한다.
	 * @param int n -> 변환할 integer
	 * @return byte[4]
	 */
	public static byte[] intToByte(int n) {
		byte[] nByte = new byte[4];
	
		// Big-endian order; each cast keeps just the low 8 bits. 0x12345678 gives {0x12, 0x34,
		// 0x56, 0x78}.
		nByte[0] = (byte) ((n & 0xff000000) >> 24);
		nByte[1] = (byte) ((n >>> 16) & 0xff);
		nByte[2] = (byte) ((n >>> 8) & 0xff);
		nByte[3] = (byte) (n >>> 0);
	
		return nByte;
	}

	/**
	 * Util::byteToInt
	 * byte[4] -> int로 변환한다.
	 * @param byte[] n -> 변환할 byte[4]
	 * @return integer
	 */
	public static int byteToInt(byte[] n) {
		// null or a wrong length returns 0, the same as a real zero value.
		if(n == null || (n.length != 4)) {
			return 0;
		}

		int r = 0;
	
		// Masking each byte before shifting keeps a negative byte from setting higher bits.
		r = r | ((n[0] & 0xff) << 24);
		r = r | ((n[1] & 0xff) << 16);
		r = r | ((n[2] & 0xff) << 8);
		r = r | ((n[3] & 0xff) << 0);
	
		return r;
	}
	
	
	/**
	 * Util::insertBytes
	 * byte[] -> byte[] 중간에 byte를 삽입한다.
	 * @param byte[] org -> 원본
	 * @param int index -> 삽입위치
	 * @param byte insertable -> 삽입할 byte
	 * @return byte[] result - 수정된 byte[] -> 원본이 null이면 insertable을 반환한다.
	 */
	public static byte[] insertBytes(byte[] org, int index, byte insertable) {
		// Wrapping the byte means a null org yields a one-element array.
		return insertBytes(org, index, new byte[] { insertable });
	}
	
	/**
	 * Util::insertBytes
	 * byte[] -> byte[] 중간에 byte[]를 삽입한다.
	 * @param byte[] org -> 원본
	 * @param int index -> 삽입위치
	 * @param byte[] insertable -> 삽입할 byte[] -> 삽입할 byte[]이 null을 경우 원본을 반환한다.
	 * @return byte[] result - 수정된 byte[] -> 원본이 null이면 insertable을 반환한다.
	 */
	public static byte[] insertBytes(byte[] org, int index, byte[] insertable) {
		if(org == null) {
			// Hands back the insertable array itself; both null gives null.
			return insertable;
		}
		
		if(insertable == null) {
			return org;
		}
		
		byte[] result = new byte[org.length + insertable.length];
		
		// index must be within 0..org.length or arraycopy throws IndexOutOfBoundsException.
		// {A,B,C} with {X} at 1 gives {A,X,B,C}.
		System.arraycopy(org, 0, result, 0, index);
		System.arraycopy(insertable, 0, result, index, insertable.length);
		System.arraycopy(org, index, result, index + insertable.length, org.length - index);
		
		return result;
	}
	
	/**
	 * Util::deleteBytes
	 * 원본에서 인덱스 시작부터 length만큼 제거한다.
	 * @param byte[] org -> 원본 byte[]
	 * @param int index -> 시작 index
	 * @param int length -> 삭제 길이
	 * @return byte[] 제거된 byte[]
	 */
	public static byte[] deleteBytes(byte[] org, int index, int length) {
		byte[] result = new byte[org.length - length];
		
		System.arraycopy(org, 0, result, 0, index);
		System.arraycopy(org, index + length, result, index, org.length - index - length);
		
		return result;
	}
	
	/**
	 * Util::subBytes
	 * 원본에서 시작 인덱스부터 length만큼 복사한다.
	 * @param byte[] org -> 원본
	 * @param int index -> 시작 인덱스
	 * @param int length -> 복사할 길이
	 * @return byte[] -> 결과
	 */
	public static byte[] subBytes(byte[] org, int index, int length) {
		// A negative length throws NegativeArraySizeException; an out-of-range index or length
		// throws from arraycopy.
		byte[] result = new byte[length];
		
		System.arraycopy(org, index, result, 0, length);
		
		return result;
	}
	
	
	/**
	 * Util::hexStringToBytes
	 * String -> HEX -> byte[]로 변환한다.
	 * @param String hexString -> 변환할 String
	 * @return byte[]
	 */
	public static byte[] hexStringToBytes(String hexString) {
		if(hexString == null || hexString.length() == 0) {
			// Empty input returns null, not an empty array.
			return null;
		}
		
		// An odd-length string drops its last character; non-hex characters throw
		// NumberFormatException. "0aFF" gives {0x0A, (byte)0xFF}.
		byte[] result = new byte[hexString.length() / 2];
		
		for (int i = 0; i < result.length; i++) {
			int index = i * 2;
			result[i] = (byte) Integer.parseInt(hexString.substring(index, index + 2), 16);
		}
		
		return result;
	}
	
	/**
	 * Util::bytesToHexString
	 * byte[] -> String으로 hex로 변환한다.
	 * @param byte[] b -> 변환할 byte[]
	 * @return String
	 */
	public static String bytesToHexString(byte[] b) {
		if(b == null || b.length == 0) {
			// Empty input returns null, not "".
			return null;
		}
		
		StringBuffer sb = new StringBuffer(b.length << 1);
		
		for(int i = 0; i < b.length; i++) {
			// The leading "0" pads one-digit values: 0x05 becomes "05", 0xAB becomes "0ab" and
			// then "AB".
			String hex = "0" + Integer.toHexString(0xFF & b[i]);
			
			sb.append(hex.substring(hex.length() - 2).toUpperCase());
		}
		
		return sb.toString();
	}
	
	/**
	 * Util::getBytes
	 * ByteBuffer의 0부터 현재 position까지를 byte[]로 변환한다.
	 * @param ByteBuffer buffer -> 변환할 ByteBuffer
	 * @return byte[]
	 */
	public static byte[] getBytes(ByteBuffer buffer) {
		int size = buffer.position();
		byte[] result = new byte[size];
		
		// rewind also clears any mark. The position is put back afterwards so later puts keep
		// appending after the copied data.
		buffer.rewind();
		buffer.get(result, 0, result.length);
		buffer.position(size);
		
		return result;
	}
	
	/**
	 * Util::getBytes
	 * ByteBuffer의 index부터 (length - index)만큼을 byte[]로 변환한다.
	 * @param ByteBuffer buffer -> 변환할 ByteBuffer
	 * @param int index -> 시작 인덱스
	 * @param int length -> 길이
	 * @return byte[]
	 */
	public static byte[] getBytes(ByteBuffer buffer, int index, int length) {
		// Out of capacity returns null rather than throwing.
		if(index + length > buffer.capacity()) {
			return null;
		}
		
		int position = buffer.position();
		byte[] result = new byte[length - index];
		
		buffer.position(index);
		buffer.get(result, 0, result.length);
		// The caller's position is restored; only the bytes are read.
		buffer.position(position);
		
		return result;
	}
	
	/**
	 * Util::getLRC
	 * byte[]의 LRC를 계산한다.
	 * @param byte[] b -> LRC를 구할 byte[]
	 * @return byte LRC값
	 */
	public static byte getLRC(byte[] b) {
		if(b == null) {
			// -1 (0xFF) is also a possible real LRC, so the value alone does not reveal null
			// input. An empty array gives 0.
			return -1;
		}
		
		byte result = 0x0;
		
		for(int i = 0; i < b.length; i++) {
			// {0x02, 0x31, 0x03} gives 0x30.
			result ^= b[i];
		}
		
		return result;
	}
	
	/**
	 * Util::getRandomBytes
	 * 길이 length만큼 랜덤 byte[]를 가져온다.
	 * @param int length -> 길이
	 * @return byte[] 결과
	 */
	public static byte[] getRandomBytes(int length) {
		char[] hex = { 
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
		};
		
		Random random = new Random();

		random.setSeed(System.currentTimeMillis());

		StringBuilder sb = new StringBuilder();

		// Two hex digits per byte let each parsed byte cover 0x00..0xFF. length 0 yields null
		// through hexStringToBytes.
		for(int i = 0; i < (length << 1); i++) { // → "<< 1" 왼쪽 1비트식 이동(*2)
			sb.append(hex[random.nextInt(hex.length)]);
		}
		
		return Util.hexStringToBytes(sb.toString());
	}
	
	/**
	 * Util::getCurrentTime
	 * 현재 시간을 pattern형식으로 가져온다.
	 * @param String pattern -> 시간 포맷
	 * @param Locale locale -> 로캘
	 * @return String -> 현재 시간
	 */
	public static String getCurrentTime(String pattern, Locale locale) {
		// 기본 형식이 지정안될 경우 기본
		if(pattern == null) {
			pattern = "yyyy.MM.dd HH:mm:ss:SS";
		}
		
		// 한국 형식이 지정 안될 경우 한국
		if(locale == null) {
			locale = Locale.KOREA;
		}
		
		// java.sql.Date still carries the full millisecond time, so time fields in pattern print.
		// A new SimpleDateFormat per call means no instance is shared between threads. "SS" prints
		// milliseconds with at least two digits: 7 ms gives "07", 123 gives "123".
		return new SimpleDateFormat(pattern, locale).format(new Date(System.currentTimeMillis()));
	}
	
	
	/**
	 * Util::convertToTypeX
	 * char를 type X로 변환한다.
	 * @param char c -> 변환할 char
	 * @return byte[] result
	 */
	public static byte[] convertToTypeX(char c) {
		// A char that encodes to more than one byte keeps only its first byte here.
		return convertToTypeX(String.valueOf(c), 1);
	}
	
	/**
	 * Util::convertToTypeX
	 * 문자열을 길이 length에 맞게 type X로 변환한다.
	 * @param String string -> 변환할 String
	 * @param int length -> type X 길이
	 * @return byte[] result
	 */
	public static byte[] convertToTypeX(String string, int length) {
		// Encoded with ENCODING, as restoreTypeX decodes.
		return convertToTypeX(string.getBytes(Charset.forName(ENCODING)), length);
	}

	/**
	 * Util::convertToTypeX
	 * 원본배열을 길이 length에 맞게 type X로 변환한다.
	 * @param byte[] org -> 변환할 byte[]
	 * @param int length -> type X 길이
	 * @return byte[] result
	 */
	public static byte[] convertToTypeX(byte[] org, int length) {
		byte[] result = new byte[length];
		
		// 기본값 0x20
		Arrays.fill(result, (byte) 0x20);
		
		// 원본이 길이보다 작을 경우
		if(org.length < length) {
			// Left-aligns with space fill: "AB" at length 4 gives "AB  ". A longer source is cut
			// on the right.
			System.arraycopy(org, 0, result, 0, org.length);
		}else { // 원본이 길이와 같거나 큰 경우
			System.arraycopy(org, 0, result, 0, length);
		}
		
		return result;
	}
	/**
	 * Util::restoreTypeX
	 * byte[]에서 type X로 변환된 위치부터 길이까지의 byte[]를 문자열로 변환한다.
	 * @param byte[] org -> 원본 데이터 
	 * @param int index -> 시작 인덱스
	 * @param int length -> 길이
	 * @return String result
	 */
	public static String restoreTypeX(byte[] org, int index, int length) {
		try {
			// Padding spaces written by convertToTypeX stay in the returned string. A bad range or
			// unknown charset name gives null.
			return new String(org, index, length, ENCODING);
		} catch (Exception e) {
			return null;
		}
	}
	
	
	/**
	 * Util::convertToType9
	 * 정수를 길이 length에 맞게 type 9로 변환한다.
	 * @param int n -> 변환할 int
	 * @param int length -> type 9 길이
	 * @return byte[] result
	 */
	public static byte[] convertToType9(int n, int length) {
		// %d gives plain digits with no padding; the byte[] overload adds the zeros.
		return convertToType9(String.format("%d", n), length);
	}

	/**
	 * Util::convertToType9
	 * 문자열을 길이 length에 맞게 type 9로 변환한다.
	 * @param String string -> 변환할 String
	 * @param int length -> type 9 길이
	 * @return byte[] result
	 */
	public static byte[] convertToType9(String string, int length) {
		// Encoded with ENCODING, as restoreFromType9 decodes.
		return convertToType9(string.getBytes(Charset.forName(ENCODING)), length);
	}
	
	/**
	 * Util::convertToType9
	 * 원본배열을 길이 length에 맞게 type 9로 변환한다.
	 * @param byte[] org -> 변환할 byte[]
	 * @param int length -> type 9 길이
	 * @return byte[] result
	 */
	public static byte[] convertToType9(byte[] org, int length) {
		byte[] result = new byte[length];
		
		// 기본값 0x30
		Arrays.fill(result, (byte) 0x30);
		
		// 원본이 길이보다 작을 경우
		if(org.length < length) {
			// Right-aligns with '0' fill: 42 at length 5 gives "00042".
			System.arraycopy(org, 0, result, length - org.length, org.length);
		}else { // 원본이 길이와 같거나 큰 경우
			// An over-long source keeps its leftmost bytes: 123456 at length 3 gives "123".
			System.arraycopy(org, 0, result, 0, length);
		}
		
		return result;
	}
	
	/**
	 * Util::restoreFromType9
	 * byte[]에서 type 9로 변환된 위치부터 길이까지의 byte[]를 정수로 변환한다.
	 * @param byte[] org -> 원본 데이터 
	 * @param int index -> 시작 인덱스
	 * @param int length -> 길이
	 * @return int result -> 변환 실패 시 Integer.MIN_VALUE
	 */
	public static int restoreFromType9(byte[] org, int index, int length) {
		int result = 0;
		
		try {
			String s = new String(org, index, length, ENCODING);
			// Leading zeros parse, so "00042" gives 42. Spaces, an empty field or a bad range all
			// reach the catch and give Integer.MIN_VALUE.
			result = Integer.parseInt(s);
		} catch (Exception e) {
			return Integer.MIN_VALUE;
		}
		
		return result;
	}
	
	/**
	 * Util::findValue
	 * start부터 지정요소값의 인덱스를 가져온다. 없으면 원본 길이를 반환한다.
	 * @param byte[] org -> 원본
	 * @param int start -> 시작인덱스
	 * @param byte value -> 찾을 요소값
	 * @return int -> 요소값의 인덱스
	 */
	public static int findValue(byte[] org, int start, byte value) {
		int i = start;
		
		for(; i < org.length; i++) {
			if(org[i] == value) {
				break;
			}
		}
		
		// Not found returns org.length. A start at or past the end returns start unchanged: start
		// 5 on a 3-byte array returns 5.
		return i;
	}
	
	
	/**
	 * Util::CRCTable
	 * CRC16 (다항식 0x1021) 테이블을 생성한다.
	 * @return int[] result
	 */
	public static int[] CRCTable() {
		// Each call returns a new array, so a caller may change it without affecting later calls.
		int[] result = new int[256];
		
		result[0] = 0;
		result[1] = 4129;
		result[2] = 8258;
		result[3] = 12387;
		result[4] = 16516;
		result[5] = 20645;
		result[6] = 24774;
		result[7] = 28903;
		result[8] = 33032;
		result[9] = 37161;
		result[10] = 41290;
		result[11] = 45419;
		result[12] = 49548;
		result[13] = 53677;
		result[14] = 57806;
		result[15] = 61935;
		result[16] = 4657;
		result[17] = 528;
		result[18] = 12915;
		result[19] = 8786;
		result[20] = 21173;
		result[21] = 17044;
		result[22] = 29431;
		result[23] = 25302;
		result[24] = 37689;
		result[25] = 33560;
		result[26] = 45947;
		result[27] = 41818;
		result[28] = 54205;
		result[29] = 50076;
		result[30] = 62463;
		result[31] = 58334;
		result[32] = 9314;
		result[33] = 13379;
		result[34] = 1056;
		result[35] = 5121;
		result[36] = 25830;
		result[37] = 29895;
		result[38] = 17572;
		result[39] = 21637;
		result[40] = 42346;
		result[41] = 46411;
		result[42] = 34088;
		result[43] = 38153;
		result[44] = 58862;
		result[45] = 62927;
		result[46] = 50604;
		result[47] = 54669;
		result[48] = 13907;
		result[49] = 9842;
		result[50] = 5649;
		result[51] = 1584;
		result[52] = 30423;
		result[53] = 26358;
		result[54] = 22165;
		result[55] = 18100;
		result[56] = 46939;
		result[57] = 42874;
		result[58] = 38681;
		result[59] = 34616;
		result[60] = 63455;
		result[61] = 59390;
		result[62] = 55197;
		result[63] = 51132;
		result[64] = 18628;
		result[65] = 22757;
		result[66] = 26758;
		result[67] = 30887;
		result[68] = 2112;
		result[69] = 6241;
		result[70] = 10242;
		result[71] = 14371;
		result[72] = 51660;
		result[73] = 55789;
		result[74] = 59790;
		result[75] = 63919;
		result[76] = 35144;
		result[77] = 39273;
		result[78] = 43274;
		result[79] = 47403;
		result[80] = 23285;
		result[81] = 19156;
		result[82] = 31415;
		result[83] = 27286;
		result[84] = 6769;
		result[85] = 2640;
		result[86] = 14899;
		result[87] = 10770;
		result[88] = 56317;
		result[89] = 52188;
		result[90] = 64447;
		result[91] = 60318;
		result[92] = 39801;
		result[93] = 35672;
		result[94] = 47931;
		result[95] = 43802;
		result[96] = 27814;
		result[97] = 31879;
		result[98] = 19684;
		result[99] = 23749;
		result[100] = 11298;
		result[101] = 15363;
		result[102] = 3168;
		result[103] = 7233;
		result[104] = 60846;
		result[105] = 64911;
		result[106] = 52716;
		result[107] = 56781;
		result[108] = 44330;
		result[109] = 48395;
		result[110] = 36200;
		result[111] = 40265;
		result[112] = 32407;
		result[113] = 28342;
		result[114] = 24277;
		result[115] = 20212;
		result[116] = 15891;
		result[117] = 11826;
		result[118] = 7761;
		result[119] = 3696;
		result[120] = 65439;
		result[121] = 61374;
		result[122] = 57309;
		result[123] = 53244;
		result[124] = 48923;
		result[125] = 44858;
		result[126] = 40793;
		result[127] = 36728;
		result[128] = 37256;
		result[129] = 33193;
		result[130] = 45514;
		result[131] = 41451;
		result[132] = 53516;
		result[133] = 49453;
		result[134] = 61774;
		result[135] = 57711;
		result[136] = 4224;
		result[137] = 161;
		result[138] = 12482;
		result[139] = 8419;
		result[140] = 20484;
		result[141] = 16421;
		result[142] = 28742;
		result[143] = 24679;
		result[144] = 33721;
		result[145] = 37784;
		result[146] = 41979;
		result[147] = 46042;
		result[148] = 49981;
		result[149] = 54044;
		result[150] = 58239;
		result[151] = 62302;
		result[152] = 689;
		result[153] = 4752;
		result[154] = 8947;
		result[155] = 13010;
		result[156] = 16949;
		result[157] = 21012;
		result[158] = 25207;
		result[159] = 29270;
		result[160] = 46570;
		result[161] = 42443;
		result[162] = 38312;
		result[163] = 34185;
		result[164] = 62830;
		result[165] = 58703;
		result[166] = 54572;
		result[167] = 50445;
		result[168] = 13538;
		result[169] = 9411;
		result[170] = 5280;
		result[171] = 1153;
		result[172] = 29798;
		result[173] = 25671;
		result[174] = 21540;
		result[175] = 17413;
		result[176] = 42971;
		result[177] = 47098;
		result[178] = 34713;
		result[179] = 38840;
		result[180] = 59231;
		result[181] = 63358;
		result[182] = 50973;
		result[183] = 55100;
		result[184] = 9939;
		result[185] = 14066;
		result[186] = 1681;
		result[187] = 5808;
		result[188] = 26199;
		result[189] = 30326;
		result[190] = 17941;
		result[191] = 22068;
		result[192] = 55628;
		result[193] = 51565;
		result[194] = 63758;
		result[195] = 59695;
		result[196] = 39368;
		result[197] = 35305;
		result[198] = 47498;
		result[199] = 43435;
		result[200] = 22596;
		result[201] = 18533;
		result[202] = 30726;
		result[203] = 26663;
		result[204] = 6336;
		result[205] = 2273;
		result[206] = 14466;
		result[207] = 10403;
		result[208] = 52093;
		result[209] = 56156;
		result[210] = 60223;
		result[211] = 64286;
		result[212] = 35833;
		result[213] = 39896;
		result[214] = 43963;
		result[215] = 48026;
		result[216] = 19061;
		result[217] = 23124;
		result[218] = 27191;
		result[219] = 31254;
		result[220] = 2801;
		result[221] = 6864;
		result[222] = 10931;
		result[223] = 14994;
		result[224] = 64814;
		result[225] = 60687;
		result[226] = 56684;
		result[227] = 52557;
		result[228] = 48554;
		result[229] = 44427;
		result[230] = 40424;
		result[231] = 36297;
		result[232] = 31782;
		result[233] = 27655;
		result[234] = 23652;
		result[235] = 19525;
		result[236] = 15522;
		result[237] = 11395;
		result[238] = 7392;
		result[239] = 3265;
		result[240] = 61215;
		result[241] = 65342;
		result[242] = 53085;
		result[243] = 57212;
		result[244] = 44955;
		result[245] = 49082;
		result[246] = 36825;
		result[247] = 40952;
		result[248] = 28183;
		result[249] = 32310;
		result[250] = 20053;
		result[251] = 24180;
		result[252] = 11923;
		result[253] = 16050;
		result[254] = 3793;
		result[255] = 7920;
		
		return result;
	}
	
	/**
	 * Util::getCRC16
	 * CRC16 (다항식 0x1021, 초기값 0)을 구해온다.
	 * @param byte[] src -> CRC16을 구할 원본 데이터
	 * @return byte[] result
	 */
	public static byte[] getCRC16(byte[] src) {
		// A new 256-entry table is built on every call.
		int[] CRCTable = CRCTable();
		
		int crc = 0x00;
		
		for(byte b : src){
			// Only bits 8 to 15 of crc pick the table entry and only the low 16 bits are output,
			// so bits that pile up above bit 15 from the left shift never matter. The & 0xFF also
			// cancels sign extension of a negative byte b.
			crc = (crc << 8) ^ CRCTable[((crc >> 8 ) ^ b ) & 0xFF];
		}
		
		byte[] result = new byte[2];
		
		// High byte first. An empty src gives {0x00, 0x00}; a null src throws NullPointerException
		// in the loop.
		result[0] = (byte) (crc >> 8);
		result[1] = (byte) crc;
		
		return result;
	}
}
