/*
 * Sends payment request telegrams to an approval server over a SocketComm connection and hands the
 * response back in the caller's buffer. It also builds encrypted PIN blocks and encrypted
 * signature data. Each public request method checks its parameters and connects. For some types it
 * first reads a channel byte. It then exchanges the telegram, either in plain form or wrapped with
 * a fresh random 16-byte session key and Seed CBC, sends an acknowledgement and expects an end
 * byte back. If that acknowledgement exchange fails and the response's reuse flag allows it,
 * buildRetryTelegram rebuilds the request from response fields and a second connection sends it.
 * Results are a length or a negative code, and request2 also writes masked telegrams to the Log
 * held in the only instance field.
 */
package com.garvelia.interfaces;

import com.garvelia.comm.SocketComm;
import com.garvelia.crypto.Common.BlockMode;
import com.garvelia.crypto.Common.Padding;
import com.garvelia.crypto.DES;
import com.garvelia.crypto.HIGHT;
import com.garvelia.crypto.RSA;
import com.garvelia.crypto.Seed;
import com.garvelia.util.Base64;
import com.garvelia.util.Log;
import com.garvelia.util.Util;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Codes shared by the request methods: -1 bad parameter, -2 no wrapped packet, -3 connect failure,
 * -4 send failure, -5 receive failure or a reply of the wrong size, -6 undecodable response frame,
 * -7 failure sending the acknowledgement, -9 no retry form for this request, -10 unexpected
 * channel byte, -11 NAK reply. -100 means the retry telegram succeeded, and retry failures are the
 * first-pass code minus 100.
 */
public class Approval {
	/**
	 * 로그 기록용 필드
	 */
	private Log log;
	
	/**
	 * 요청 데이터를 보내기 적당한 형태로 변환하는 함수
	 */
	private static byte[] wrapPacket(byte[] data, byte[] sk) {
		// keybuf is the session key as returned by RSA.encrypt; its length sets the first header
		// of the frame.
		byte[] keybuf = RSA.encrypt(sk);

		// The plaintext is the data with one 0x32 byte in front, so a 100-byte telegram becomes
		// 101 bytes before Seed.SeedEncryptCBC runs with the session key.
		byte[] buf = new byte[data.length + 1];
		buf[0] = 0x32;
		System.arraycopy(data, 0, buf, 1, data.length);
		byte[] cipherbuf = Seed.SeedEncryptCBC(buf, sk);
		// The plaintext copy is zeroed once encrypted; only the ciphertext goes into the frame.
		Arrays.fill(buf, (byte)0);

		// Frame layout: six-digit decimal length, 0x32, key block, six-digit decimal length,
		// cipher block. The first length counts the 0x32 byte, so a 256-byte key block gives
		// "000257". A frame larger than Util.SIZE_OF_BYTEBUFFER makes put throw
		// BufferOverflowException.
		ByteBuffer bb = ByteBuffer.allocateDirect(Util.SIZE_OF_BYTEBUFFER);
		bb.put( String.format("%06d", keybuf.length+1).getBytes() );		
		bb.put((byte)0x32);
		bb.put(keybuf);
		bb.put( String.format("%06d", cipherbuf.length).getBytes() );
		bb.put(cipherbuf);

		// clear only resets the buffer's position and limit; the returned array comes from
		// Util.getBytes.
		byte[] sendbuf = Util.getBytes(bb); 
		bb.clear(); 
		return sendbuf;
	}

	/**
	 * 응답 데이터를 해석하기 쉬운 형태로 변환하는 함수
	 */
	private static byte[] unwrapPacket(byte[] data, byte[] sk) {

		// A response frame is a six-digit ASCII decimal length followed by ciphertext, and the
		// length must equal the remaining byte count. For example, a 38-byte reply must start with
		// "000032".
		byte[] dataLenbuf = new byte[6];
		byte[] recvbuf = null;
		System.arraycopy(data, 0, dataLenbuf, 0, dataLenbuf.length);

		// A length mismatch returns null, which callers turn into -6. Header text that is not a
		// number makes Integer.parseInt throw NumberFormatException, which is not caught here.
		if(Integer.parseInt(new String(dataLenbuf, 0, dataLenbuf.length))!=data.length-6) {
			return recvbuf;
		}

		byte[] cipherbuf = new byte[data.length-6];
		System.arraycopy(data, 6, cipherbuf, 0, cipherbuf.length);
		// Whatever Seed.SeedDecryptCBC returns for this session key is passed back; a null also
		// becomes -6 in the callers.
		recvbuf = Seed.SeedDecryptCBC(cipherbuf, sk);
		return recvbuf;
	}	

	/**
	 * 가맹점서버와 승인서버와의 평문 통신 함수
	 */
	private static int sendAndReceive(SocketComm comm, byte[] sendbuf, byte[] recvbuf) {
		/* data send */
		try { comm.send(sendbuf); } catch (Exception e) { return -4; }
		/* data receive */
		byte[] tmprecvbuf;
		int recvbuf_len;
		// recv returns a new array of whatever arrived, and any exception from it maps to -5.
		try { tmprecvbuf = comm.recv(); } catch (Exception e) { return -5; }
		/* copy to recvbuf */
		Arrays.fill(recvbuf, (byte)0);
		// recvbuf was zeroed first, so a reply larger than the caller's buffer leaves it all zero
		// and yields -5 rather than truncated data.
		if(recvbuf.length < tmprecvbuf.length) {  //수신 버퍼의 크기가 부족한 경우 
			recvbuf_len = -5;
		}
		else {
			System.arraycopy(tmprecvbuf, 0, recvbuf, 0, tmprecvbuf.length);
			// On success the result is the exact reply length, and bytes past it in recvbuf stay
			// zero.
			recvbuf_len = tmprecvbuf.length;
		}
		return recvbuf_len;
	}
	
	/**
	 * 가맹점서버와 승인서버와의 채널 확인을 위한 평문 통신 함수
	 */
	private static int sendAndReceiveChecked(SocketComm comm, byte[] sendbuf, byte[] recvbuf) {
		int recvbuf_len;
		byte[] tmprecvbuf = null;
		/* data send */
		
		try { comm.send(sendbuf); } catch (Exception e) { return -4; }
		/* data receive */		
		try { tmprecvbuf = comm.recv(); } catch (Exception e) { return -5; }
		
		/* copy to recvbuf */
		Arrays.fill(recvbuf, (byte)0);
		// A reply of six bytes or less is never treated as data. The three-byte NAK text or the
		// single Util.NAK byte both mean the channel refused (-11); any other short reply is -5.
		if (tmprecvbuf.length<=6) {
			if(tmprecvbuf.length==3 && tmprecvbuf[0]==0x4e && tmprecvbuf[1]==0x41 && tmprecvbuf[2]==0x4b){
				recvbuf_len = -11; //"NAK" 응답: 채널 오류 
			}else if(tmprecvbuf.length==1 && tmprecvbuf[0]==Util.NAK){ 
				//NAK(0x15) 응답: 채널 오류
				recvbuf_len = -11;
			}else{
				recvbuf_len = -5;
			}
		}
		else if(recvbuf.length < tmprecvbuf.length) { //수신 버퍼의 크기가 부족한 경우 
			// Same size rule as sendAndReceive: a reply longer than recvbuf gives -5 with recvbuf
			// zeroed.
			recvbuf_len = -5;
		}
		else {
			System.arraycopy(tmprecvbuf, 0, recvbuf, 0, tmprecvbuf.length);
			recvbuf_len = tmprecvbuf.length;
		}
		return recvbuf_len;
	}

	/**
	 * 인증서를 이용하여 보안키 교환을 한 후 암호화 통신을 하는 함수
	 */
	private int sendSecure(SocketComm comm, byte[] sendbuf, byte[] recvbuf) {
		/* 세션키를 생성 */
		byte[] sk = Util.getRandomBytes(16);
		
		/* 요청 데이터를 변환 */
		byte[] sendbuf_ = wrapPacket(sendbuf, sk);

		// Each call draws its own 16-byte session key, so a retry never reuses the first key; the
		// same sk must decrypt this call's reply.
		if(sendbuf_==null) return -2; 
		/* data send */
		int iRcvLen = sendAndReceive(comm, sendbuf_, recvbuf);
		// The wrapped request is zeroed as soon as the exchange ends, whether or not it succeeded.
		Arrays.fill(sendbuf_, (byte)0); 
		// Transport codes -4 and -5 pass straight up.
		if(iRcvLen < 0) return iRcvLen;

		/* 응답 데이터를 변환 */
		byte[] recvbuf_ = new byte[iRcvLen];
		// Only the first iRcvLen bytes are unwrapped; the rest of recvbuf is zero from
		// sendAndReceive.
		System.arraycopy(recvbuf, 0, recvbuf_, 0, recvbuf_.length);
		recvbuf_ = unwrapPacket(recvbuf_, sk);
		
		// On -6, recvbuf still holds the raw received frame.
		if(recvbuf_==null) return -6;
		Arrays.fill(sk, (byte)0);
		// On success recvbuf is overwritten with the decrypted plaintext at offset 0, and the
		// plaintext length is returned.
		Arrays.fill(recvbuf, (byte)0); 
		System.arraycopy(recvbuf_, 0, recvbuf, 0, recvbuf_.length);

		return recvbuf_.length; 
	}
	
	/**
	 * 채널 확인을 위해 인증서를 이용하여 보안키 교환을 한 후 암호화 통신을 하는 함수
	 */
	private int sendSecureChecked(SocketComm comm, byte[] sendbuf, byte[] recvbuf) {
		// Works like sendSecure, except the raw reply is judged before any decryption, so a short
		// refusal is reported instead of failing the frame check.
		int iRcvLen = 0;
		/* 세션키를 생성 */
		byte[] sk = Util.getRandomBytes(16);
		
		/* 요청 데이터를 변환 */
		byte[] sendbuf_ = wrapPacket(sendbuf, sk);
		
		if(sendbuf_==null){
			
			return -2;			
		}
		/* data send */
		iRcvLen = sendAndReceive(comm, sendbuf_, recvbuf);
		Arrays.fill(sendbuf_, (byte)0); 
		if(iRcvLen < 0) return iRcvLen;
		
		// Same short-reply rules as sendAndReceiveChecked: NAK text or a single Util.NAK gives
		// -11, and any other reply of up to six bytes gives -5. A six-byte frame could hold only
		// its length header and no ciphertext.
		if (iRcvLen<=6) {
			if(iRcvLen ==3 && recvbuf[0]==0x4e && recvbuf[1]==0x41 && recvbuf[2]==0x4b){
				iRcvLen = -11; //"NAK" 응답: 채널 오류
			}else if(iRcvLen==1 && recvbuf[0]==Util.NAK){
				//NAK(0x15) 응답: 채널 오류
				iRcvLen = -11;
			}else{
				iRcvLen = -5;
			}
			return iRcvLen;
		}
		else {
			/* 응답 데이터를 변환 */
			byte[] recvbuf_ = new byte[iRcvLen];
			System.arraycopy(recvbuf, 0, recvbuf_, 0, recvbuf_.length);
			// Longer replies are unwrapped as in sendSecure, with -6 when the length header or
			// decryption fails.
			recvbuf_ = unwrapPacket(recvbuf_, sk);
			if(recvbuf_==null) return -6;
			Arrays.fill(sk, (byte)0);
			Arrays.fill(recvbuf, (byte)0); 
			System.arraycopy(recvbuf_, 0, recvbuf, 0, recvbuf_.length);

			return recvbuf_.length; 
		}
	}

	/**
	 * 재거래 요청 전문을 구성하는 함수
	 */
	private byte[] buildRetryTelegram(int telegramType, byte[] sendbuf, byte[] recvbuf) {
		// Returns a new request built from the original request and the first response, or null
		// when the type or business code has no retry form; callers map null to -9. Neither input
		// array is modified.
		byte[] sendbuf_ = null;
		// Type 1 keeps its business code at bytes 1–2. Variable-position fields are anchored at
		// pos, the index of the first Util.FS in the request.
		if(telegramType == 1) {
			String BusinessType = new String(sendbuf, 1, 2);
			if(BusinessType.equals("CA") || BusinessType.equals("FA")) {
				int pos = Util.findValue(sendbuf, 0, Util.FS); 

				// A CA or FA retry is pos+81 bytes, built from these parts. First the request's
				// first pos+39 bytes, then 8 response bytes from offset 70 and 6 from offset 28.
				// Then 20 request bytes from pos+39, 4 from pos+129, two spaces and 2 from pos+133
				// (39+8+6+20+4+2+2 = 81). With pos 10 the result is 91 bytes, and its code becomes
				// "CC".
				sendbuf_ = new byte[pos+81]; 
				System.arraycopy(sendbuf, 0, sendbuf_, 0, pos+39);
				System.arraycopy(recvbuf, 70, sendbuf_, pos+39, 8);
				System.arraycopy(recvbuf, 28, sendbuf_, pos+47, 6);
				System.arraycopy(sendbuf, pos+39, sendbuf_, pos+53, 20);
				System.arraycopy(sendbuf, pos+129, sendbuf_, pos+73, 4);
				System.arraycopy("  ".getBytes(), 0, sendbuf_, pos+77, 2);
				System.arraycopy(sendbuf, pos+133, sendbuf_, pos+79, 2);
				System.arraycopy("CC".getBytes(), 0, sendbuf_, 1, 2);				
			}
			else if(BusinessType.equals("DA")) {
				int pos = Util.findValue(sendbuf, 0, Util.FS);

				// A DA retry is pos+83 bytes: pos+37 request bytes, 12 response bytes from 70, 6
				// from 28, then 28 request bytes from pos+37 (37+12+6+28 = 83). Its code becomes
				// "DB".
				sendbuf_ = new byte[pos+83]; 
				System.arraycopy(sendbuf, 0, sendbuf_, 0, pos+37); 
				System.arraycopy(recvbuf, 70, sendbuf_, pos+37, 12);
				System.arraycopy(recvbuf, 28, sendbuf_, pos+49, 6);
				System.arraycopy(sendbuf, pos+37, sendbuf_, pos+55, 28);
				System.arraycopy("DB".getBytes(), 0, sendbuf_, 1, 2);
			}
			else if(BusinessType.equals("bq")) {
				// Fixed bq layout: request bytes 0–103, 9 response bytes from 71, 12 from 147, 6
				// from 28, 138 request bytes from 104, "01", then 2 request bytes from 248. The
				// code becomes "bs", so the request needs at least 250 bytes and the response at
				// least 159.
				sendbuf_ = new byte[274];
				System.arraycopy(sendbuf, 0, sendbuf_, 0, 104); 
				System.arraycopy(recvbuf, 71, sendbuf_, 104, 9);
				System.arraycopy(recvbuf, 147, sendbuf_, 113, 12);
				System.arraycopy(recvbuf, 28, sendbuf_, 125, 6);
				System.arraycopy(sendbuf, 104, sendbuf_, 131, 138); 
				System.arraycopy("01".getBytes(), 0, sendbuf_, 269, 2);
				System.arraycopy(sendbuf, 248, sendbuf_, 271, 2);
				System.arraycopy("bs".getBytes(), 0, sendbuf_, 1, 2);
			}
			else {
				// Any other type-1 code goes to buildRetryTelegramAlt.
				sendbuf_ = buildRetryTelegramAlt(telegramType, sendbuf, recvbuf);
			}
		}
		else if(telegramType == 2 || telegramType == 3) {
			// Types 2 and 3 carry a four-digit length prefix, so the code sits at bytes 5–6 and
			// the response fields move from offsets 70/28 to 74/32.
			String BusinessType = new String(sendbuf, 5, 2);
			if(BusinessType.equals("NA") || BusinessType.equals("NE")) {
				// The length shrinks by 54. The 70 request bytes 128–197 are dropped, and 16 new
				// bytes are added: 8 from response offset 74, 6 from offset 32, and two spaces. A
				// 300-byte request therefore gives 246 bytes.
				sendbuf_ = new byte[sendbuf.length-40-20-10+8+6+2]; 
				System.arraycopy(sendbuf, 0, sendbuf_, 0, 108); 
				System.arraycopy(recvbuf, 74, sendbuf_, 108, 8); 
				System.arraycopy(recvbuf, 32, sendbuf_, 116, 6); 
				System.arraycopy(sendbuf, 108, sendbuf_, 122, 20); 
				System.arraycopy(sendbuf, 198, sendbuf_, 142, 4); 
				System.arraycopy("  ".getBytes(), 0, sendbuf_, 146, 2); 
				System.arraycopy(sendbuf, 202, sendbuf_, 148, sendbuf.length-202); 
				// The four-digit length prefix is rewritten for the new size, for example "0246",
				// and the code becomes "NC".
				System.arraycopy( String.format("%04d", sendbuf_.length).getBytes(), 0, sendbuf_, 0, 4); 
				System.arraycopy("NC".getBytes(), 0, sendbuf_, 5, 2); 
				
			}else if(BusinessType.equals("bq")){
				// The 277-byte bq retry is built from request bytes 0–107, 9 response bytes from
				// 75, 12 from 151, 6 from 32, 138 request bytes from 108, "01", and 2 request
				// bytes from 248 (108+9+12+6+138+2+2 = 277). Its code is "bs" at bytes 5–6.
				sendbuf_ = new byte[277];
				System.arraycopy(sendbuf, 0, sendbuf_, 0, 108); 
				System.arraycopy(recvbuf, 75, sendbuf_, 108, 9); 
				System.arraycopy(recvbuf, 151, sendbuf_, 117, 12); 
				System.arraycopy(recvbuf, 32, sendbuf_, 129, 6); 
				System.arraycopy(sendbuf, 108, sendbuf_, 135, 138); 
				System.arraycopy("01".getBytes(), 0, sendbuf_, 273, 2); 
				System.arraycopy(sendbuf, 248, sendbuf_, 275, 2); 
				System.arraycopy("bs".getBytes(), 0, sendbuf_, 5, 2); 
			}
			else {
				sendbuf_ = buildRetryTelegramAlt(telegramType, sendbuf, recvbuf);
			}
		}
		else if(telegramType == 4) {
			// Type 4 keeps the request length and only substitutes fields. The code at bytes 5–6
			// maps through the table below; an unlisted code leaves NewBusinessType empty, so null
			// is returned.
			String BusinessType = new String(sendbuf, 5, 2);
			String NewBusinessType = "";

			String RspMemberComCode = new String(sendbuf, 72, 2);

			if(BusinessType.equals("JA")) { 
				NewBusinessType = "JC";
			}
			else if(BusinessType.equals("JY")) { 
				NewBusinessType = "JC";
			}
			else if(BusinessType.equals("JG")) { 
				NewBusinessType = "JI";
			}
			else if(BusinessType.equals("JM")) { 
				NewBusinessType = "JO";
			}
			
			else if(BusinessType.equals("HA")) { 
				NewBusinessType = "HC";
			}
			
			else if(BusinessType.equals("BA")) { 
				NewBusinessType = "BC";
			}
			
			else if(BusinessType.equals("QA")) { 
				NewBusinessType = "QC";
			}
			else if(BusinessType.equals("BE")) { 
				NewBusinessType = "BG";
			}
			else if(BusinessType.equals("QE")) { 
				NewBusinessType = "QG";
			}
			else if(BusinessType.equals("BK")) { 
				NewBusinessType = "BM";
			}
			else if(BusinessType.equals("QK")) { 
				NewBusinessType = "QM";
			}
			else if(BusinessType.equals("BI")) {
				// BI has a retry form only when request bytes 72–73 are two spaces.
				if(RspMemberComCode.equals("  ")) {
					NewBusinessType = "BG";
				}
			}
			if(!NewBusinessType.equals("")) {
				// Response bytes 79–90 go to request offset 128 and bytes 34–39 to offset 140. The
				// read at 191 requires a request of at least 195 bytes.
				sendbuf_ = new byte[sendbuf.length];
				String RspCardCom = new String(sendbuf, 191, 4);
				System.arraycopy(sendbuf, 0, sendbuf_, 0, sendbuf.length);
				System.arraycopy(NewBusinessType.getBytes(), 0, sendbuf_, 5, 2);
				System.arraycopy(recvbuf, 79, sendbuf_, 128, 12);
				System.arraycopy(recvbuf, 34, sendbuf_, 140, 6);

				// When the result is BG (from BE, or from BI) and request bytes 191–194 read
				// "KKOM", byte 33 becomes 'T'.
				if(NewBusinessType.equals("BG")) {
					if(RspCardCom.equals("KKOM")) {
						sendbuf_[33] = 'T';
					}
				}
			}
		}
		else if(telegramType == 5) {

			// Type 5 fields: service code at 5–6, serial code at 7–8, trade number at 9–12, card
			// company at 335–338 and member code at 198–199. Only trade number "0200" can yield a
			// retry, and it is renumbered "0460".
			String BasicServiceCode = new String(sendbuf, 5, 2);
			String SerialServiceCode = new String(sendbuf, 7, 2);
			String TradeNum = new String(sendbuf, 9, 4);
			String RspCardCom = new String(sendbuf, 335, 4);
			String RspMemberComCode = new String(sendbuf, 198, 2);
			
			String NewTradeNum = "";

			// Two "0200" cases are excluded by leaving NewTradeNum empty: serial "11" with KKOM or
			// LPAY, and serial "10" with member code "ZP". Both return null.
			if(TradeNum.equals("0200") && SerialServiceCode.equals("11") &&
					(RspCardCom.equals("KKOM") || RspCardCom.equals("LPAY"))) { 
				NewTradeNum = "";
			}
			else if(TradeNum.equals("0200") && SerialServiceCode.equals("10") &&
					RspMemberComCode.equals("ZP")) { 
				NewTradeNum = "";
			}
			else if(TradeNum.equals("0200")) {
				NewTradeNum = "0460";
			}
			if(!NewTradeNum.equals("")) {
				sendbuf_ = new byte[sendbuf.length];
				System.arraycopy(sendbuf, 0, sendbuf_, 0, sendbuf_.length);
				// The AP/01 layout writes response bytes 123–142, 93–122 and 49–54 at request
				// offsets 41, 162 and 192.
				if(BasicServiceCode.equals("AP") && SerialServiceCode.equals("01") ) {
					System.arraycopy(NewTradeNum.getBytes(), 0, sendbuf_, 9, 4);
					System.arraycopy(recvbuf, 123, sendbuf_, 41, 20);
					System.arraycopy(recvbuf, 93, sendbuf_, 162, 30);
					System.arraycopy(recvbuf, 49, sendbuf_, 192, 6);
				}
				else {
					// Every other type-5 layout writes response bytes 94–105 at offset 272 and
					// bytes 49–54 at offset 284.
					System.arraycopy(NewTradeNum.getBytes(), 0, sendbuf_, 9, 4);	
					System.arraycopy(recvbuf, 94, sendbuf_, 272, 12);
					System.arraycopy(recvbuf, 49, sendbuf_, 284, 6);

					if(RspCardCom.equals("KKOM") && BasicServiceCode.equals("PC") && SerialServiceCode.equals("02")) {
						sendbuf_[40] = 'T';
					}
					else if(RspCardCom.equals("LPAY") && BasicServiceCode.equals("PC") && SerialServiceCode.equals("02")) {
						// For LPAY PC/02, the 37 bytes 154–190 are set to spaces, then 30 response
						// bytes from offset 336 land at 154, so bytes 184–190 stay blank.
						Arrays.fill(sendbuf_, 154, 191, (byte)0x20);
						System.arraycopy(recvbuf, 336, sendbuf_, 154, 30);
					}
				}
			}
		}
		else if(telegramType == 10) {
			// Type 10 is retried only when byte 12 is '1' and byte 13 is '=' or '>'; byte 13 then
			// becomes 'R'. If bytes 11–12 also read "B1", bytes 1–2 become "$$".
			String BasicServiceCode = new String(sendbuf, 12, 1);
			String NewBasicServiceCode = "";

			if(BasicServiceCode.equals("1")) {
				String type = new String(sendbuf, 13, 1);

				if(type.equals("=")) {
					NewBasicServiceCode = "R";
				}
				else if(type.equals(">")) {
					NewBasicServiceCode = "R";
				}

				if(!NewBasicServiceCode.equals("")) {
					sendbuf_ = new byte[sendbuf.length];
					System.arraycopy(sendbuf, 0, sendbuf_, 0, sendbuf_.length);
					System.arraycopy(NewBasicServiceCode.getBytes(), 0, sendbuf_, 13, 1);

					String RspMemberComCode = new String(sendbuf, 11, 2);
					if(RspMemberComCode.equals("B1")) {
						System.arraycopy("$$".getBytes(), 0, sendbuf_, 1, 2);
					}
				}
			}
		}

		// Null here covers types 6 and 7, every type not handled above, and unmatched codes.
		return sendbuf_;
	}

	/**
	 * 응답의 처리구분이 "O"일 때 업무구분에 맞는 재거래 전문을 구성하는 함수
	 */
	private static byte[] buildRetryTelegramAlt(int telegramType, byte[] sendbuf, byte[] recvbuf) {
		// Used for types 1, 2 and 3. offset is 4 for the length-prefixed types 2 and 3, shifting
		// both the code position and the response flag.
		byte[] sendbuf_ = null;
		
		int offset = 0;
		if(telegramType == 2 || telegramType == 3) {
			offset = 4;
		}
		String BusinessType = new String(sendbuf, 1+offset, 2);
		// The flag at response byte 27+offset is the same byte the callers read as Reuse for types
		// 1–3, so it is already "O" when reached through them.
		String RspDebitMethod = new String(recvbuf, 27+offset, 1);
		// Code pairs: ba→bc, bi→bk, bg→bm, la→lc, li→lk, MA→MC, pa→pc, ya→yc, YA→YC, ha→hc, gg→go,
		// gw→gy, po→pq, pu→pw, pg→pi. Each branch keeps the request length and swaps the code at
		// 1+offset. It writes response bytes 70–81 at pos+12 and 28–33 at pos+24, where pos is the
		// first Util.FS in the request; unlisted codes return null.
		if(BusinessType.equals("ba") && RspDebitMethod.equals("O")) {
			sendbuf_ = new byte[sendbuf.length];
			int pos = Util.findValue(sendbuf, 0, Util.FS); 
			System.arraycopy(sendbuf, 0, sendbuf_, 0, sendbuf_.length); //데이터 복사
			System.arraycopy("bc".getBytes(), 0, sendbuf_, 1+offset, 2);
			System.arraycopy(recvbuf, 70, sendbuf_, pos+12, 12);
			System.arraycopy(recvbuf, 28, sendbuf_, pos+24, 6);
		}
		else if(BusinessType.equals("bi") && RspDebitMethod.equals("O")) {
			sendbuf_ = new byte[sendbuf.length];
			int pos = Util.findValue(sendbuf, 0, Util.FS);
			System.arraycopy(sendbuf, 0, sendbuf_, 0, sendbuf_.length); //데이터 복사
			System.arraycopy("bk".getBytes(), 0, sendbuf_, 1+offset, 2);
			System.arraycopy(recvbuf, 70, sendbuf_, pos+12, 12);
			System.arraycopy(recvbuf, 28, sendbuf_, pos+24, 6);
		}
		else if(BusinessType.equals("bg") && RspDebitMethod.equals("O")) {
			sendbuf_ = new byte[sendbuf.length];
			int pos = Util.findValue(sendbuf, 0, Util.FS);
			System.arraycopy(sendbuf, 0, sendbuf_, 0, sendbuf_.length); //데이터 복사 
			System.arraycopy("bm".getBytes(), 0, sendbuf_, 1+offset, 2);
			System.arraycopy(recvbuf, 70, sendbuf_, pos+12, 12);
			System.arraycopy(recvbuf, 28, sendbuf_, pos+24, 6);
		}
		else if(BusinessType.equals("la") && RspDebitMethod.equals("O")) {
			sendbuf_ = new byte[sendbuf.length];
			int pos = Util.findValue(sendbuf, 0, Util.FS);
			System.arraycopy(sendbuf, 0, sendbuf_, 0, sendbuf_.length);
			System.arraycopy("lc".getBytes(), 0, sendbuf_, 1+offset, 2);
			System.arraycopy(recvbuf, 70, sendbuf_, pos+12, 12);
			System.arraycopy(recvbuf, 28, sendbuf_, pos+24, 6);
		}
		else if(BusinessType.equals("li") && RspDebitMethod.equals("O")) {
			sendbuf_ = new byte[sendbuf.length];
			int pos = Util.findValue(sendbuf, 0, Util.FS);
			System.arraycopy(sendbuf, 0, sendbuf_, 0, sendbuf_.length); //데이터 복사
			System.arraycopy("lk".getBytes(), 0, sendbuf_, 1+offset, 2);
			System.arraycopy(recvbuf, 70, sendbuf_, pos+12, 12);
			System.arraycopy(recvbuf, 28, sendbuf_, pos+24, 6);
		}
		else if(BusinessType.equals("MA") && RspDebitMethod.equals("O")) {
			sendbuf_ = new byte[sendbuf.length];
			int pos = Util.findValue(sendbuf, 0, Util.FS);
			System.arraycopy(sendbuf, 0, sendbuf_, 0, sendbuf_.length);
			System.arraycopy("MC".getBytes(), 0, sendbuf_, 1+offset, 2);
			System.arraycopy(recvbuf, 70, sendbuf_, pos+12, 12);
			System.arraycopy(recvbuf, 28, sendbuf_, pos+24, 6);
		}
		else if(BusinessType.equals("pa") && RspDebitMethod.equals("O")) {
			sendbuf_ = new byte[sendbuf.length];
			int pos = Util.findValue(sendbuf, 0, Util.FS);
			System.arraycopy(sendbuf, 0, sendbuf_, 0, sendbuf_.length);
			System.arraycopy("pc".getBytes(), 0, sendbuf_, 1+offset, 2);
			System.arraycopy(recvbuf, 70, sendbuf_, pos+12, 12);
			System.arraycopy(recvbuf, 28, sendbuf_, pos+24, 6);
		}
		else if(BusinessType.equals("ya") && RspDebitMethod.equals("O")) {
			sendbuf_ = new byte[sendbuf.length];
			int pos = Util.findValue(sendbuf, 0, Util.FS);
			System.arraycopy(sendbuf, 0, sendbuf_, 0, sendbuf_.length);
			System.arraycopy("yc".getBytes(), 0, sendbuf_, 1+offset, 2);
			System.arraycopy(recvbuf, 70, sendbuf_, pos+12, 12);
			System.arraycopy(recvbuf, 28, sendbuf_, pos+24, 6);
		}
		else if(BusinessType.equals("YA") && RspDebitMethod.equals("O")) {
			sendbuf_ = new byte[sendbuf.length];
			
			int pos = Util.findValue(sendbuf, 0, Util.FS);
			System.arraycopy(sendbuf, 0, sendbuf_, 0, sendbuf_.length);
			System.arraycopy("YC".getBytes(), 0, sendbuf_, 1+offset, 2);
			System.arraycopy(recvbuf, 70, sendbuf_, pos+12, 12);
			System.arraycopy(recvbuf, 28, sendbuf_, pos+24, 6);
		}
		else if(BusinessType.equals("ha") && RspDebitMethod.equals("O")) {
			sendbuf_ = new byte[sendbuf.length];
			int pos = Util.findValue(sendbuf, 0, Util.FS);
			System.arraycopy(sendbuf, 0, sendbuf_, 0, sendbuf_.length);
			System.arraycopy("hc".getBytes(), 0, sendbuf_, 1+offset, 2);
			System.arraycopy(recvbuf, 70, sendbuf_, pos+12, 12);
			System.arraycopy(recvbuf, 28, sendbuf_, pos+24, 6);
		}
		else if(BusinessType.equals("gg") && RspDebitMethod.equals("O")) {
			sendbuf_ = new byte[sendbuf.length];
			int pos = Util.findValue(sendbuf, 0, Util.FS);
			System.arraycopy(sendbuf, 0, sendbuf_, 0, sendbuf_.length);
			System.arraycopy("go".getBytes(), 0, sendbuf_, 1+offset, 2);
			System.arraycopy(recvbuf, 70, sendbuf_, pos+12, 12);
			System.arraycopy(recvbuf, 28, sendbuf_, pos+24, 6);
		}
		else if(BusinessType.equals("gw") && RspDebitMethod.equals("O")) {
			sendbuf_ = new byte[sendbuf.length];
			int pos = Util.findValue(sendbuf, 0, Util.FS);
			System.arraycopy(sendbuf, 0, sendbuf_, 0, sendbuf_.length);
			System.arraycopy("gy".getBytes(), 0, sendbuf_, 1+offset, 2);
			System.arraycopy(recvbuf, 70, sendbuf_, pos+12, 12);
			System.arraycopy(recvbuf, 28, sendbuf_, pos+24, 6);
		}
		else if(BusinessType.equals("po") && RspDebitMethod.equals("O")) {
			sendbuf_ = new byte[sendbuf.length];
			int pos = Util.findValue(sendbuf, 0, Util.FS);
			System.arraycopy(sendbuf, 0, sendbuf_, 0, sendbuf_.length);
			System.arraycopy("pq".getBytes(), 0, sendbuf_, 1+offset, 2);
			System.arraycopy(recvbuf, 70, sendbuf_, pos+12, 12);
			System.arraycopy(recvbuf, 28, sendbuf_, pos+24, 6);
		}
		else if(BusinessType.equals("pu") && RspDebitMethod.equals("O")) {
			sendbuf_ = new byte[sendbuf.length];
			int pos = Util.findValue(sendbuf, 0, Util.FS);
			System.arraycopy(sendbuf, 0, sendbuf_, 0, sendbuf_.length);
			System.arraycopy("pw".getBytes(), 0, sendbuf_, 1+offset, 2);
			System.arraycopy(recvbuf, 70, sendbuf_, pos+12, 12);
			System.arraycopy(recvbuf, 28, sendbuf_, pos+24, 6);
		}
		else if(BusinessType.equals("pg") && RspDebitMethod.equals("O")) {
			sendbuf_ = new byte[sendbuf.length];
			int pos = Util.findValue(sendbuf, 0, Util.FS);
			System.arraycopy(sendbuf, 0, sendbuf_, 0, sendbuf_.length);
			System.arraycopy("pi".getBytes(), 0, sendbuf_, 1+offset, 2);
			System.arraycopy(recvbuf, 70, sendbuf_, pos+12, 12);
			System.arraycopy(recvbuf, 28, sendbuf_, pos+24, 6);
		}
		
		return sendbuf_;
	}
	
	/**
	 * 서명 데이터를 암호화하는 함수
	 */
	public String encryptSign(byte[] FssIn) {
			
			// Only a non-null 1086-byte input is accepted; otherwise, or on any exception, null is
			// returned.
			String str = null;
			if (FssIn == null) {
				return str;
			}
			if (FssIn.length != 1086) {
				return str;
			}
			byte[] Sign = new byte[1024];
			// The 1024 signature bytes are the tail of the input, offsets 62–1085.
			System.arraycopy(FssIn, 62, Sign, 0, 1024);
			try {
			// The key is DES.decrypt of DES.getKey(0x53) under DES.getKey(0x00) in ECB with no
			// padding. The signature is then encrypted in ECB with PKCS5, which adds a full 8-byte
			// block to 1024 bytes, giving 1032 cipher bytes.
			byte[] cipher = DES.encrypt(
					Sign, 
					DES.decrypt(
						DES.getKey(0x53), 
						DES.getKey(0x00), 
						BlockMode.ECB, Padding.NONE), 
					BlockMode.ECB, Padding.PKCS5);
			char[] c = Base64.encode(cipher); 
			str = "LOTE" + new String(c, 0, c.length);
			}
			catch(Exception ex) { }
			return str;
	}
	
	/**
	 * 계좌번호와 비밀번호로 PIN 블록을 만들어 암호화한 Hex 문자열을 반환 
	 */
	public String encryptPIN(String AcctNo, String PinNo) {
		
		// Returns null for any invalid argument; the account number needs at least 12 characters
		// and the PIN at least one.
		if (AcctNo == null) {
			return null;
		}
		if (PinNo == null) {
			return null;
		}
		if (AcctNo.length() < 12) {
			return null;
		}
		if (PinNo.length() <= 0) {
			return null;
		}
		// 체크 디지트를 뺀 오른쪽 12자리 (12자리 계좌는 앞에 0을 채운다)
		String s = ("0" + AcctNo).substring(AcctNo.length()-12, AcctNo.length());
		// Because of the "0" prefix, substring(len-12, len) takes the 12 characters before the
		// last one. So "1234567890123" gives "123456789012", and a 12-character "123456789012"
		// gives "012345678901". Four zeros in front make 16 hex digits, or 8 bytes.
		String PAN1 = "0000" + s;
		String PIN1 = "14";

		String PIN = "";
		// A PIN of up to 13 digits becomes a two-digit length, the digits, then 'F' fill to 16
		// characters: "1234" gives "041234FFFFFFFFFF". A longer PIN gives "14" plus its first 14
		// digits.
		if ((PIN1 + PinNo).length() < 16) {
			String pinLen = String.format("%02d", PinNo.length());
			PIN = pinLen + PinNo;
			int cnt = 16-PIN.length();
			for (int i = 0; i < cnt; i++) {
				PIN += "F";
			}
		}
		else {
			PIN1 += PinNo;
			PIN = PIN1.substring(0, 16);
		}		
		byte[] pin = Util.hexStringToBytes(PIN);
		byte[] pan = Util.hexStringToBytes(PAN1);
		byte[] tmp = new byte[8];
		// The PIN block is the byte-wise XOR of the two 8-byte values; it is then encrypted as one
		// ECB block with no padding and returned as hex.
		for (int i = 0; i < 8; i++) {
			tmp[i] = (byte)(pin[i]^pan[i]);
		}
		byte[] key = null, cipher = null;
		try {
			// The key is derived as in encryptSign. An exception from either DES call is
			// swallowed, and the null key or cipher is passed on.
			key = DES.decrypt(DES.getKey(0x53), DES.getKey(0x00), BlockMode.ECB, Padding.NONE);
		}
		catch(Exception e) {
		}
		try {
			cipher = DES.encrypt(tmp, key, BlockMode.ECB, Padding.NONE);
		}
		catch(Exception e) {
		}
				
		return Util.bytesToHexString(cipher);
	}
	
	/**
	 * 세션키로 암호화된 계좌번호를 복호화한 뒤 비밀번호와 함께 PIN 블록을 만들어 암호화한 Hex 문자열을 반환 
	 */
	public String encryptPIN2(String encAcctNo, String PinNo, String sessionKey) {
		
		// Failures return strings starting with "ERROR:" rather than null, so callers must check
		// that prefix before treating the value as hex.
		if (encAcctNo == null) 
			return "ERROR:Parameter Null";
		if (PinNo == null)  
			return "ERROR:Parameter Null";
		if (sessionKey == null)
			return "ERROR:Parameter Null";
		if (encAcctNo.length() <= 0) 
			return "ERROR:Parameter Error!";
		// encAcctNo is hex text whose byte count (length/2) must be a multiple of 8; for example,
		// 32 characters is 16 bytes, two blocks.
		if (((encAcctNo.length() / 2) % 8) != 0)
			 return "ERROR:Parameter Error!";
		if (PinNo.length() <= 0) 
			return "ERROR:Parameter Error!";
		if (sessionKey.length() <= 0) 
			return "ERROR:Parameter Error!";
		// sessionKey must be exactly 256 hex characters, which is 128 bytes.
		if (sessionKey.length() != 256) 
			return "ERROR:Parameter Error!";
			
		byte[] wrappedKey = Util.hexStringToBytes(sessionKey);
		byte[] iv = new byte[8];
		// The 128 bytes go through RSA.decrypt to give the HIGHT key, which decrypts the account
		// bytes in CBC with the fresh 8-byte iv array.
		byte[] hightKey = RSA.decrypt(wrappedKey);
		byte[] encPan = Util.hexStringToBytes(encAcctNo);
		byte[] pan = HIGHT.HIGHT_CBC_Decrypt(hightKey, iv, encPan, 0, encPan.length);
		
		// The wrapped key and the encrypted account bytes are wiped once decryption has been
		// tried.
		Arrays.fill(wrappedKey, (byte) 0x0);
		Arrays.fill(encPan, (byte) 0x0);
		
		if( pan != null ) {
			// From here the steps repeat encryptPIN on the decrypted text: 12 characters before
			// the last, four zeros in front, XOR with the formatted PIN block, then DES. Decrypted
			// text shorter than 12 characters makes substring throw.
			String panStr = new String(pan, 0, pan.length); 
			// 체크 디지트를 뺀 오른쪽 12자리 (12자리 계좌는 앞에 0을 채운다)
			String s = ("0" + panStr).substring(panStr.length()-12, panStr.length());
			String PAN = "0000" + s;
			String PIN1 = "14";
			String PIN = "";
			
			if ((PIN1 + PinNo).length() < 16) {
				String pinLen = String.format("%02d", PinNo.length());
				PIN = pinLen + PinNo;
				int cnt = 16-PIN.length();
				for (int i = 0; i < cnt; i++) {
					PIN += "F";
				}
			}
			else {
				PIN1 += PinNo;
				PIN = PIN1.substring(0, 16);
			}
			byte[] pin2 = Util.hexStringToBytes(PIN);
			byte[] pan2 = Util.hexStringToBytes(PAN);
			byte[] tmp = new byte[8];
			for (int i = 0; i < 8; i++) {
				tmp[i] = (byte)(pin2[i]^pan2[i]);
			}
			
			Arrays.fill(pan2, (byte) 0x0);
			
			byte[] key = null, cipher = null;
			try {
				key = DES.decrypt(DES.getKey(0x53), DES.getKey(0x00), BlockMode.ECB, Padding.NONE);
			}
			catch(Exception e) {
			}
			try {
				cipher = DES.encrypt(tmp, key, BlockMode.ECB, Padding.NONE);
			}
			catch(Exception e) {
			}
					
			return Util.bytesToHexString(cipher);
		}
		else
			return "ERROR:Crypt Error!";
	}
	
	/**
	 * 16진 문자열 전문을 바이트로 변환해 암호화 통신을 하는 함수
	 */
	public int requestDiff(String ip, int port, int txType, byte[] sendbuf, byte[] recvbuf, int timeout) {
		/* check parameters */
		if(ip==null || ip.equals("")) 			return -1;
		if(port <= 0) 					return -1;
		if(sendbuf==null) 				return -1;
		if(sendbuf.length <= 0) 		return -1;
		if(recvbuf==null) 				return -1;
		if(recvbuf.length < 2048) 		return -1;
		if(timeout < 0) 				return -1;
		if(txType != 10)				return -1;
		if(txType == 10 && sendbuf.length%2 != 0) 
										return -1;	

		byte[] sendbuf_ = null;
		byte[] retrysendbuf_ = null;

		/* 16진 문자열 전문을 바이트로 변환 */
		if(txType == 10) { 
			// The telegram arrives as hex text and is sent as bytes of half that length, so 600
			// characters become 300 bytes. Only txType 10 passes the checks above.
			sendbuf_ = Util.hexStringToBytes(new String(sendbuf, 0, sendbuf.length));
		}
		else { 
			sendbuf_ = new byte[sendbuf.length];
			System.arraycopy(sendbuf, 0, sendbuf_, 0, sendbuf.length);
		}

		/* Prepare data */
		byte[] sendbuf_ack = new byte[]{Util.ACK};
		// tmprecvbuf takes at most 8 bytes. A longer answer to the ACK makes sendAndReceive return
		// -5, which is handled as an ACK receive failure.
		byte[] tmprecvbuf = new byte[8];
		int recvbuf_len = 0;
		String Reuse = "";
		SocketComm comm = new SocketComm();
		/* connect to server */
		try { comm.connect(ip, port, timeout, timeout); }
		catch (Exception e) {
			/* Clear sendbuf */
			Arrays.fill(sendbuf_, (byte)0);
			// The decoded request is wiped on every return path from here on.
			return -3;
		}

		/* data send and receive */
		recvbuf_len = sendSecure(comm, sendbuf_, recvbuf);
		if(recvbuf_len < 0) { 
			/* Clear sendbuf */
			Arrays.fill(sendbuf_, (byte)0);
			try { comm.disConnect(); } catch (Exception e) { e.printStackTrace(); }
			return recvbuf_len;
		}

		/* data receive(ack) */
		int tmplen = sendAndReceive(comm, sendbuf_ack, tmprecvbuf);
		// -4 while sending the ACK is reported as -7. -5 becomes -8 and, like any reply other than
		// Util.EOT, leads to the reuse check.
		if(tmplen == -4) {
			try { comm.disConnect(); } catch (Exception e) { e.printStackTrace(); }
			return -7; //send ack error
		}
		if(tmplen == -5) tmplen = -8; //receive ack error

		/* check recvbuf data */
		if(tmplen==-8 || tmprecvbuf[0]!=Util.EOT) {
			/* disconnect socket */
			try { comm.disConnect(); } catch (Exception e) { e.printStackTrace(); }

			if(txType == 10) { 
				// For type 10 the reuse field is four characters at response offset 33; only
				// "0000" leads to a retry, and anything else returns the first response length.
				Reuse = new String(recvbuf, 33, 4);
			}
			else if(txType == 11) {
				Reuse = "O";
			}

			if(txType != 10 || !Reuse.equals("0000")) {
				Arrays.fill(sendbuf_, (byte)0);
				return recvbuf_len;
			}

			/* 재거래 요청전문 생성 */
			retrysendbuf_ = buildRetryTelegram(txType, sendbuf_, recvbuf);
			Arrays.fill(sendbuf_, (byte)0);
			if(retrysendbuf_==null) return -9; //offline

			/* connect to server */
			comm = new SocketComm();
			try { comm.connect(ip, port, timeout, timeout); }
			catch (Exception e) {
				/* Clear retry buffer */
				Arrays.fill(retrysendbuf_, (byte)0);
				return -103; //offline connection error
			}

			/* data send and receive */
			byte[] retryrecvbuf = new byte[2048];
			int retryrecvbuf_len = sendSecure(comm, retrysendbuf_, retryrecvbuf);
			if(retryrecvbuf_len < 0) {
				/* Clear buffers */
				Arrays.fill(retrysendbuf_, (byte)0);
				Arrays.fill(retryrecvbuf, (byte)0);
				try { comm.disConnect(); } catch (Exception e) { e.printStackTrace(); }
				// Retry failures are shifted by 100, so a receive failure of -5 becomes -105,
				// keeping them apart from first-pass codes.
				return retryrecvbuf_len-100; //offline send&receive error
			}

			/* data send(ack) */
			sendAndReceive(comm, sendbuf_ack, tmprecvbuf);

			/* set recv data */
			Arrays.fill(recvbuf, (byte)0);
			// The result of the retry's own ACK exchange is not checked; the retry response
			// replaces the first one in recvbuf.
			System.arraycopy(retryrecvbuf, 0, recvbuf, 0, retryrecvbuf_len);
			// -100 tells the caller that recvbuf now holds the retry response, not a length.
			recvbuf_len = -100; //ok - offline transaction
			/* Clear buffers */
			Arrays.fill(retrysendbuf_, (byte)0);
			Arrays.fill(retryrecvbuf, (byte)0);
		}
		else {
			Arrays.fill(sendbuf_, (byte)0);
		}

		/* disconnect socket */
		try { comm.disConnect(); } catch (Exception e) { e.printStackTrace(); }
		/* release java memory */
		System.gc();
		return recvbuf_len;
	}
	/**
	 * 가맹점서버와 승인서버와의 통신을 하는 함수
	 */
	public int request(String ip, int port, int txType, byte[] sendbuf, byte[] recvbuf, int timeout) {
		/* check parameters */
		if(ip==null || ip.equals("")) 	{
			// Unlike requestDiff, type 10 is accepted here without hex decoding; only its even
			// length is checked.
			return -1;
		}
		if(port <= 0) 	{
			return -1;
		}
		if(sendbuf==null) {
			return -1;
		}
		if(sendbuf.length <= 0) {
			return -1;
		}
		if(recvbuf==null) 	{
			return -1;
		}
		if(recvbuf.length < 2048) {
			return -1;
		}
		if(timeout < 0) {
			return -1;
		}
		if(txType == 10 && sendbuf.length%2 != 0)
		 {
			return -1;
		}
		byte[] sendbuf_ = null;
		/* Prepare data */
		byte[] sendbuf_ack = new byte[]{Util.ACK};
		// Two ACK forms exist: the single Util.ACK byte or a three-byte text. The form used
		// depends on the channel byte read for types 6 and 7, and tmprecvbuf takes replies of up
		// to 9 bytes.
		byte[] sendbuf_ack_text = new byte[]{0x41, 0x43, 0x4b}; //ACK
		byte[] tmprecvbuf = new byte[9];
		int retType = 0, recvbuf_len = 0;
		String Reuse = "";
		SocketComm comm = new SocketComm();
		/* connect to server */
		try { comm.connect(ip, port, timeout, timeout); }
		catch (Exception e) {
			e.printStackTrace();
			return -3;
		}
		/* data send and receive */
		if(txType == 6 || txType == 7) { //채널 확인이 필요한 전문
			/* receive recvbuf_data for checking chanel info */
			byte[] chkrecvbuf;
			// Types 6 and 7 first read one server message before sending. A first byte of 0x05
			// selects the one-byte ACK, the bytes 0x45 0x4e 0x51 select the text ACK, and anything
			// else closes with -10. Other types skip this, so retType stays 0.
			try { chkrecvbuf = comm.recv(); }
			catch (Exception e) {
				try { comm.disConnect(); } catch (Exception e2) { e2.printStackTrace(); }
				return -5;
			}
			/* 수신 데이터에 따라 응답(ACK) 형식 결정 */
			if(chkrecvbuf[0]==0x05) retType = 0;
			else if(chkrecvbuf[0]==0x45&&chkrecvbuf[1]==0x4e&&chkrecvbuf[2]==0x51) retType = 1;
			else {/* Clear buffer */
				Arrays.fill(chkrecvbuf, (byte)0);
				try { comm.disConnect(); } catch (Exception e) { e.printStackTrace(); }
				return -10;
			}
			// Type 6 uses the encrypted checked exchange and type 7 the plain checked one; every
			// other type uses sendSecure.
			if(txType == 6) recvbuf_len = sendSecureChecked(comm, sendbuf, recvbuf);
			else if(txType == 7) recvbuf_len = sendAndReceiveChecked(comm, sendbuf, recvbuf);
			Arrays.fill(chkrecvbuf, (byte)0);
		}
		else {
			recvbuf_len = sendSecure(comm, sendbuf, recvbuf);
		}
		if(recvbuf_len < 0) {
			try { comm.disConnect(); } catch (Exception e) { e.printStackTrace(); }
			return recvbuf_len;
		}
		/* data receive(ack) */
		int tmplen=0;
		// After a good response one ACK is sent and one reply is expected: Util.EOT for retType 0,
		// or the bytes 0x45 0x4f 0x54 for retType 1.
		if(retType == 0) tmplen = sendAndReceive(comm, sendbuf_ack, tmprecvbuf);
		else if(retType != 0) tmplen = sendAndReceive(comm, sendbuf_ack_text, tmprecvbuf);
		if(tmplen == -4) {
			try { comm.disConnect(); } catch (Exception e) { e.printStackTrace(); }
			return -7; // send ack error
		}
		if(tmplen == -5) tmplen = -8; // receive ack error
		/* check recvbuf data */
		if(tmplen==-8 || (retType==0&&tmprecvbuf[0]!=Util.EOT) || (retType!=0&&(tmprecvbuf[0]!=0x45||tmprecvbuf[1]!=0x4f||tmprecvbuf[2]!=0x54))) {
			/* disconnect socket */
			try { comm.disConnect(); } catch (Exception e) { e.printStackTrace(); }
			/* Reuse 확인 */
			if(txType == 1) Reuse = new String(recvbuf, 27, 1);
			else if(txType == 2) Reuse = new String(recvbuf, 31, 1);
			else if(txType == 3) Reuse = new String(recvbuf, 31, 1);
			else if(txType == 4) Reuse = new String(recvbuf, 33, 1);
			else if(txType == 5) Reuse = new String(recvbuf, 40, 1);
			// Reuse is a one-character flag whose offset depends on type: 27 for type 1, 31 for
			// types 2 and 3, 33 for type 4, 40 for type 5. Only "O" triggers the retry. Other
			// types leave Reuse empty and return the first response length even though the ACK
			// failed.
			if(!Reuse.equals("O")) {
				return recvbuf_len;
			}
			/* offline authorization */
			sendbuf_ = buildRetryTelegram(txType, sendbuf, recvbuf);
			if(sendbuf_ == null) {
				// -9 means buildRetryTelegram has no retry form for this request.
				return -9; //offline
			}
			/* connect to server */
			comm = new SocketComm();
			try { comm.connect(ip, port, timeout, timeout); }
			catch (Exception e) {
				e.printStackTrace();
				// A failed retry connection is -103, separate from the first-pass -3.
				return -103; //offline connection error
			}
			/* data send and receive */
			byte[] retryrecvbuf = new byte[2048];
			int retryrecvbuf_len = sendSecure(comm, sendbuf_, retryrecvbuf);
			if(retryrecvbuf_len < 0) {
				try { comm.disConnect(); } catch (Exception e) { e.printStackTrace(); }
				return retryrecvbuf_len-100; //offline send&receive error
			}
			/* data send(ack) */
			sendAndReceive(comm, sendbuf_ack, tmprecvbuf);
			/* set recv data */
			Arrays.fill(recvbuf, (byte)0);
			System.arraycopy(retryrecvbuf, 0, recvbuf, 0, retryrecvbuf_len);
			// As in requestDiff, -100 signals that recvbuf holds the retry response.
			recvbuf_len = -100; //ok - offline transaction
			/* Clear buffers */
			Arrays.fill(sendbuf_, (byte)0);
			Arrays.fill(retryrecvbuf, (byte)0);
		}
		/* disconnect socket */
		try { comm.disConnect(); }
		catch (Exception e) { e.printStackTrace(); }
		/* release java memory */
		System.gc();
		return recvbuf_len;
	}

	/**
	 * 옵션 플래그에 따라 로그, CRC, 채널 확인, ACK 생략 등을 적용해 통신하는 함수
	 */
	public int request2(String ip, int port, int txType, byte[] sendbuf, byte[] recvbuf, int timeout, int optFlag) {
		/* check parameters */
		if(ip == null || ip.equals("")) return -1;
		// optFlag bits: 0x1 plain instead of encrypted, 0x2 skip the ACK exchange, 0x4 never
		// retry, 0x8 channel check for any type, 0x10 append CRC16. 0x20000000 treats the ACK as
		// failed, and 0x40000000 logs masked telegrams. For example, 0x40000011 sends a plain
		// telegram with a CRC and logs it.
		if(port <= 0) return -1;
		if(sendbuf == null) return -1;
		if(sendbuf.length <= 0) return -1;
		if(recvbuf == null) return -1;
		if(recvbuf.length < 2048) return -1;
		if(timeout < 0) return -1;
		if(txType == 10 && sendbuf.length%2 != 0) return -1;

		// A new Log is created on every call and stored in the instance field, so calls on one
		// Approval object replace each other's log.
		log = new Log("C:\\KSNet_Log");
		if((optFlag & 0x40000000) == 0x40000000) {
			// Only a masked copy reaches the log; maskRequestTelegram copies the telegram and then
			// overwrites the sensitive ranges.
			byte[] new_sendbuf = new byte[sendbuf.length];
			maskRequestTelegram(new_sendbuf, txType, sendbuf);
			log.writeToLogFile("ReqTelegram[", 0);
			log.writeToLogFile(new_sendbuf, 0);
			log.writeToLogFile("]", 0);
			log.writeToLogFile("telegramType[" + Integer.toString(txType)+ "]", 0);
			log.writeToLogFile("option[" + Integer.toString(optFlag) + "]", 0);
			Arrays.fill(new_sendbuf, (byte)0);
		}
		/* Prepare data */
		byte[] sendbuf_ack = new byte[]{Util.ACK};
		byte[] sendbuf_ack_text = new byte[]{0x41, 0x43, 0x4b};
		byte[] tmprecvbuf = new byte[9];
		int retType = 0, recvbuf_len = 0;
		String Reuse = "";
		SocketComm comm = new SocketComm();
		/* connect to server */
		try { comm.connect(ip, port, timeout, timeout); }
		catch (Exception e) {
			e.printStackTrace();
			return -3;
		}

		/* Security Option Set */
		byte[] tmp_sendbuf = null;
		if((optFlag & 0x10) == 0x10) {
			// With 0x10 the outgoing copy is two bytes longer, to hold the CRC.
			tmp_sendbuf = new byte[sendbuf.length + 2];
		}
		else {
			tmp_sendbuf = new byte[sendbuf.length];
		}
		Arrays.fill(tmp_sendbuf, (byte)0);
		System.arraycopy(sendbuf, 0, tmp_sendbuf, 0, sendbuf.length);

		/* 첫 바이트를 제외한 전문의 CRC16을 뒤에 덧붙임 */
		if((optFlag & 0x10) == 0x10) { 
			// The CRC16 covers every byte but the first. For a 200-byte telegram, bytes 1–199 are
			// covered and the two result bytes land at 200 and 201.
			byte[] tmp = new byte[sendbuf.length - 1];
			System.arraycopy(sendbuf, 1, tmp, 0, sendbuf.length-1);
			tmp = Util.getCRC16(tmp);
			tmp_sendbuf[sendbuf.length] = tmp[0];
			tmp_sendbuf[sendbuf.length+1] = tmp[1];

			if((optFlag & 0x40000000) == 0x40000000) {
				byte[] new_sendbuf = new byte[tmp_sendbuf.length];
				maskRequestTelegram(new_sendbuf, txType, tmp_sendbuf);
				log.writeToLogFile("sendData[", 0);
				log.writeToLogFile(new_sendbuf, 0);
				log.writeToLogFile("]", 0);
				Arrays.fill(new_sendbuf, (byte)0);
			}
		}

		// The channel byte is read for types 6 and 7, or for any type when bit 0x8 is set, using
		// the same 0x05 and three-byte rules as request.
		if(txType == 6 || txType == 7 || (optFlag & 8) == 8) {
			/* receive recvbuf_data for checking chanel info */
			byte[] chkrecvbuf;
			try { chkrecvbuf = comm.recv(); }
			catch (Exception e) {
				try { comm.disConnect(); } catch (Exception e2) { e2.printStackTrace(); }
				return -5;
			}
			/* 수신 데이터에 따라 응답(ACK) 형식 결정 */
			if(chkrecvbuf[0]==0x05) retType = 0;
			else if(chkrecvbuf[0]==0x45&&chkrecvbuf[1]==0x4e&&chkrecvbuf[2]==0x51) retType = 1;
			else {/* Clear buffer */
				Arrays.fill(chkrecvbuf, (byte)0);
				try { comm.disConnect(); } catch (Exception e) { e.printStackTrace(); }
				return -10;
			}
			Arrays.fill(chkrecvbuf, (byte)0);
		}

		// sendByOption chooses plain or encrypted and checked or unchecked. The request copy is
		// then overwritten with zeros, 0xff and zeros again, whatever the result.
		recvbuf_len = sendByOption(comm, tmp_sendbuf, recvbuf, txType, optFlag);
		Arrays.fill(tmp_sendbuf, (byte)0);
		Arrays.fill(tmp_sendbuf, (byte)0xff);
		Arrays.fill(tmp_sendbuf, (byte)0);

		if(recvbuf_len < 0) {
			try { comm.disConnect(); } catch (Exception e) { e.printStackTrace(); }
			return recvbuf_len;
		}

		// The response is logged before the ACK, so it is recorded even when the ACK later fails.
		if ((optFlag & 0x40000000) == 0x40000000) {
			byte[] new_recvbuf = new byte[recvbuf.length];
			maskResponseTelegram(new_recvbuf, txType, recvbuf);

			log.writeToLogFile("RecvTelegram[", 1);
			log.writeToLogFile(new_recvbuf, 1);
			log.writeToLogFile("]", 1);
			Arrays.fill(new_recvbuf, (byte)0);
		}

		/* data receive(ack) */
		int tmplen = 0;
		// With 0x2 no ACK is sent, tmplen stays 0, and the end-byte comparisons below are skipped.
		if((optFlag & 2) != 2) {
			if(retType == 0) {
				tmplen = sendAndReceive(comm, sendbuf_ack, tmprecvbuf);
			}
			else if(retType != 0) {
				tmplen = sendAndReceive(comm, sendbuf_ack_text, tmprecvbuf);
			}
		}
		if(tmplen == -4) {
			try { comm.disConnect(); } catch (Exception e) { e.printStackTrace(); }
			return -7;
		}
		
		// Bit 0x20000000 forces the failed-ACK path even after a real ACK exchange; with 0x2 also
		// set, it is the only way into the retry.
		if(tmplen == -5) tmplen = -8; //receive ack error
		/* Security Option Set */
		if((optFlag & 0x20000000) == 0x20000000) tmplen = -8;
		
		/* check recvbuf data */
		if((tmplen==-8 || ((optFlag & 2) != 2 && retType==0 &&
				tmprecvbuf[0]!=Util.EOT) || ((optFlag & 2) != 2 && retType!=0&&
				(tmprecvbuf[0]!=0x45||tmprecvbuf[1]!=0x4f||tmprecvbuf[2]!=0x54))) && (optFlag & 4) != 4) {
			/* disconnect socket */
			try { comm.disConnect(); } catch (Exception e) { e.printStackTrace(); }

			// Bit 0x4 skips this whole block, so the first response is returned whatever happened
			// to the ACK. Reuse offsets are the same as in request.
			if(txType == 1) Reuse = new String(recvbuf, 27, 1);
			else if(txType == 2) Reuse = new String(recvbuf, 31, 1);
			else if(txType == 3) Reuse = new String(recvbuf, 31, 1);
			else if(txType == 4) Reuse = new String(recvbuf, 33, 1);
			else if(txType == 5) Reuse = new String(recvbuf, 40, 1);
			if(!Reuse.equals("O")) /* 재거래 대상이 아니면 그대로 반환 */
				return recvbuf_len;
			// The retry telegram is built from the caller's sendbuf without the CRC, and a fresh
			// CRC is computed for it below when 0x10 is set.
			byte[] sendbuf_ = buildRetryTelegram(txType, sendbuf, recvbuf);
			if(sendbuf_ == null) {
				return -9; //offline
			}

			byte[] retryrecvbuf = new byte[2048];

			/* Security Option Set */
			if ((optFlag & 0x10) == 0x10) {
				tmp_sendbuf = new byte[sendbuf_.length + 2];
				Arrays.fill(tmp_sendbuf, (byte)0);
				System.arraycopy(sendbuf_, 0, tmp_sendbuf, 0, sendbuf_.length);
				byte[] tmp = new byte[sendbuf_.length - 1];
				System.arraycopy(sendbuf_, 1, tmp, 0, sendbuf_.length-1);
				tmp = Util.getCRC16(tmp);
				tmp_sendbuf[sendbuf_.length] = tmp[0];
				tmp_sendbuf[sendbuf_.length+1] = tmp[1];
			}
			else {
				tmp_sendbuf = new byte[sendbuf_.length];
				Arrays.fill(tmp_sendbuf, (byte)0);
				System.arraycopy(sendbuf_, 0, tmp_sendbuf, 0, sendbuf_.length);
			}
			// The built retry telegram is overwritten three times once copied into tmp_sendbuf.
			Arrays.fill(sendbuf_, (byte)0);
			Arrays.fill(sendbuf_, (byte)0xff);
			Arrays.fill(sendbuf_, (byte)0);
			if((optFlag & 0x40000000) == 0x40000000) {
				byte[] new_sendbuf = new byte[tmp_sendbuf.length];
				maskRequestTelegram(new_sendbuf, txType, tmp_sendbuf);
				log.writeToLogFile("NCReqTelegram[", 0);
				log.writeToLogFile(new_sendbuf, 0);
				log.writeToLogFile("]", 0);
				Arrays.fill(new_sendbuf, (byte)0);
			}

			/* connect to server */
			comm = new SocketComm();
			try { comm.connect(ip, port, timeout, timeout); }
			catch (Exception e) {
				e.printStackTrace();
				return -103;
			}

			// The new connection repeats the channel check, so retType can differ for the retry's
			// ACK.
			if(txType == 6 || txType == 7 || (optFlag & 8) == 8) {
				/* receive recvbuf_data for checking chanel info */
				byte[] chkrecvbuf;
				try { chkrecvbuf = comm.recv(); }
				catch (Exception e) {
					try { comm.disConnect(); } catch (Exception e2) { e2.printStackTrace(); }
					return -5;
				}
				/* 수신 데이터에 따라 응답(ACK) 형식 결정 */
				if(chkrecvbuf[0]==0x05) retType = 0;
				else if(chkrecvbuf[0]==0x45&&chkrecvbuf[1]==0x4e&&chkrecvbuf[2]==0x51) retType = 1;
				else {/* Clear buffer */
					Arrays.fill(chkrecvbuf, (byte)0);
					try { comm.disConnect(); } catch (Exception e) { e.printStackTrace(); }
					return -10;
				}
				Arrays.fill(chkrecvbuf, (byte)0);
			}

			// The retry is sent with the same options; its failures are shifted by 100, as in
			// request.
			int retryrecvbuf_len = sendByOption(comm, tmp_sendbuf, retryrecvbuf, txType, optFlag);
			Arrays.fill(tmp_sendbuf, (byte)0);
			Arrays.fill(tmp_sendbuf, (byte)0xff);
			Arrays.fill(tmp_sendbuf, (byte)0);
			if(retryrecvbuf_len < 0) {
				try { comm.disConnect(); } catch (Exception e) { e.printStackTrace(); }
				return retryrecvbuf_len-100; //offline send&receive error
			}
			/* data send(ack) */
			if((optFlag & 2) != 2) {
				// The retry's ACK reply is not checked.
				if(retType == 0) {
					sendAndReceive(comm, sendbuf_ack, tmprecvbuf);
				}
				else if(retType != 0) {
					sendAndReceive(comm, sendbuf_ack_text, tmprecvbuf);
				}
			}
			/* set recv data */
			Arrays.fill(recvbuf, (byte)0);
			System.arraycopy(retryrecvbuf, 0, recvbuf, 0, retryrecvbuf_len);
			// -100 means recvbuf now holds the retry response.
			recvbuf_len = -100; //ok - offline transaction

			/* Clear buffer */
			Arrays.fill(retryrecvbuf, (byte)0);

			// The retry response is logged under its own label, masked the same way.
			if((optFlag & 0x40000000) == 0x40000000) {
				byte[] new_recvbuf = new byte[recvbuf.length];
				maskResponseTelegram(new_recvbuf, txType, recvbuf);
				log.writeToLogFile("NCRecvTelegram[", 1);
				log.writeToLogFile(new_recvbuf, 1);
				log.writeToLogFile("]", 1);
				Arrays.fill(new_recvbuf, (byte)0);
			}
		}
		try { comm.disConnect(); } catch (Exception e) { e.printStackTrace(); }
		/* release java memory */
		System.gc();
		return recvbuf_len;
	}
	/**
	 * 옵션과 전문 종류에 따라 평문/암호화, 채널 확인 여부를 골라 통신하는 함수
	 */
	private int sendByOption(SocketComm comm, byte[] sendbuf, byte[] recvbuf, int txType, int optFlag) {
		// Choice: with bit 0x1 the exchange is plain, and checked when txType is 7 or bit 0x8 is
		// set. Otherwise it is encrypted, and checked when txType is 6 or bit 0x8 is set. So
		// txType 6 with bit 0x1 goes plain and unchecked.
		int recvbuf_len = 0;
		if((optFlag & 1) == 1) { //평문 통신
			if(txType == 7 || (optFlag & 8) == 8) {
				recvbuf_len = sendAndReceiveChecked(comm, sendbuf, recvbuf);
			}
			else {
				recvbuf_len = sendAndReceive(comm, sendbuf, recvbuf);
			}
		}
		else { //암호화 통신
			if(txType == 6 || (optFlag & 8) == 8) {
				recvbuf_len = sendSecureChecked(comm, sendbuf, recvbuf);
			}
			else {
				recvbuf_len = sendSecure(comm, sendbuf, recvbuf);
			}
		}
		return recvbuf_len;
	}
	/**
	 * 승인서버와의 평문 또는 4자리 길이 헤더 방식 암호화 통신 함수 
	 */
	public int requestPG(String ip, int port, byte[] sendbuf, byte[] recvbuf, int timeout, int optFlag) {
		/* check parameters */
		if(ip == null || ip.equals("")) return -1;
		// No channel check, ACK exchange or retry; the connection closes after one reply.
		if(port <= 0) return -1;
		if(sendbuf == null) return -1;
		if(sendbuf.length <= 0) return -1;
		if(recvbuf == null) return -1;
		if(recvbuf.length < 2048) return -1;
		if(timeout < 0) return -1;
		int recvbuf_len = 0;
		SocketComm comm = new SocketComm();

		/* connect to server */
		try { comm.connect(ip, port, timeout, timeout); }
		catch (Exception e) {
			e.printStackTrace();
			return -3;
		}

		/* 평문 전송/수신 */
		if((optFlag & 1) == 1) {
			recvbuf_len = sendAndReceive(comm, sendbuf, recvbuf);
		}
		else {
			// Unlike wrapPacket, the plaintext gets no 0x32 prefix, and both lengths below are
			// four-digit decimals. A 256-byte key block gives "0257", and a 48-byte cipher gives
			// "0048".
			byte[] tmpsendbuf_ = null;

			/* 세션키를 생성 */
			byte[] sk = Util.getRandomBytes(16);

			/* 요청 데이터를 변환 */
			byte[] keybuf = RSA.encrypt(sk);
			byte[] cipherbuf = Seed.SeedEncryptCBC(sendbuf, sk);

			// The frame must fit Util.SIZE_OF_BYTEBUFFER, or put throws BufferOverflowException.
			ByteBuffer bb = ByteBuffer.allocateDirect(Util.SIZE_OF_BYTEBUFFER);
			bb.put( String.format("%04d", keybuf.length+1).getBytes() );		
			bb.put((byte)0x32);
			bb.put(keybuf);
			bb.put( String.format("%04d", cipherbuf.length).getBytes() );
			bb.put(cipherbuf);

			tmpsendbuf_ = Util.getBytes(bb); 
			bb.clear(); 

			if(tmpsendbuf_==null) {
				recvbuf_len = -2;
			}
			else {
				/* data send */
				recvbuf_len = sendAndReceive(comm, tmpsendbuf_, recvbuf);
				Arrays.fill(tmpsendbuf_, (byte)0); 
				if(recvbuf_len >= 0) {
					/* 응답 데이터를 변환 */
					byte[] recvbuf_ = new byte[recvbuf_len];
					System.arraycopy(recvbuf, 0, recvbuf_, 0, recvbuf_.length);

					byte[] dataLenbuf = new byte[4];
					byte[] dataPackbuf = null;
					System.arraycopy(recvbuf_, 0, dataLenbuf, 0, dataLenbuf.length);

					// The response is a four-digit length followed by ciphertext, and the length
					// must equal the remaining byte count. Otherwise dataPackbuf stays null and -6
					// results; a header that is not a number throws NumberFormatException.
					if(Integer.parseInt(new String(dataLenbuf, 0, dataLenbuf.length))==recvbuf_.length-4) {
						byte[] cipherbuf_ = new byte[recvbuf_.length-4];
						System.arraycopy(recvbuf_, 4, cipherbuf_, 0, cipherbuf_.length);
						dataPackbuf = Seed.SeedDecryptCBC(cipherbuf_, sk);
					}

					if(dataPackbuf==null) {
						recvbuf_len = -6;
					}
					else {
						Arrays.fill(sk, (byte)0);
						Arrays.fill(recvbuf, (byte)0); 
						System.arraycopy(dataPackbuf, 0, recvbuf, 0, dataPackbuf.length);

						recvbuf_len = dataPackbuf.length;
					}
				}
			}
		}
		// The connection is closed on both the error path and the success path.
		if(recvbuf_len < 0) {
			try { comm.disConnect(); }
			catch (Exception e) { e.printStackTrace(); }
			return recvbuf_len;
		}
		/* disconnect socket */
		try { comm.disConnect(); }
		catch (Exception e) { e.printStackTrace(); }
		/* release java memory */
		System.gc();
		return recvbuf_len;
	}
	/**
	 * 전문을 로그로 남기기 전에 민감한 데이터를 감추기 위한 함수
	 */
	public int maskRequestTelegram(byte[] newsendbuf, int txType, byte[] sendbuf) {
		/* 원본 전문을 복사 */
		System.arraycopy(sendbuf, 0, newsendbuf, 0, sendbuf.length);
		/* 전문종류별 마스킹 처리 */
		if(txType==1 || txType==2 || txType==3 || txType==4){
			// 마스킹하지 않음
		}else if(txType==5){
			// Type 5 fills bytes 67–80, 114–153 and 154–190 with 0x2A. Types 1–4 are logged
			// unchanged, and every other type is masked entirely. newsendbuf must be at least as
			// long as sendbuf.
			Arrays.fill(newsendbuf, 67, 81, (byte)0x2A);
			Arrays.fill(newsendbuf, 114, 154, (byte)0x2A);
			Arrays.fill(newsendbuf, 154, 191, (byte)0x2A);
			String serviceCode = new String(newsendbuf, 5, 2);
			// For IC and IP, the four-digit length at 453–456 gives how many bytes from 457 to
			// mask; "0100" masks bytes 457–556.
			if(serviceCode.equals("IC") || serviceCode.equals("IP")){
				byte[] byteLen = new byte[5];
				Arrays.fill(byteLen, (byte)0);
				System.arraycopy(newsendbuf, 453, byteLen,0, 4);
				String strLen = new String(byteLen, 0, 4);
				int intLen = Integer.parseInt(strLen);
				if(intLen > 0){
					Arrays.fill(newsendbuf,457, intLen+457 , (byte)0x2A);
				}
			}
		}else{
			//그 외 전문은 모두 마스킹처리
			Arrays.fill(newsendbuf, 0, newsendbuf.length , (byte)0x2A);
		}
		
		return 0;
	}
	/**
	 * 응답 전문을 로그로 남기기 전에 민감한 데이터를 감추기 위한 함수
	 */
	public int maskResponseTelegram(byte[] newrecvbuf, int txType, byte[] recvbuf){
		/* 원본 전문을 복사 */
		System.arraycopy(recvbuf, 0, newrecvbuf, 0, recvbuf.length);

		if(txType==1 || txType==2 || txType==3 || txType==4){
			// 마스킹하지 않음
		}else if(txType==5){
			//전문 길이가 458바이트를 넘으면 초과분을 456번째부터 마스킹
			String nSize = new String(newrecvbuf, 0, 4);
			// A type-5 response starts with a four-digit body length. When 4+nLen exceeds 458,
			// that excess count of bytes is masked from offset 456; for example, nLen 500 masks 46
			// bytes, 456–501.
			int nLen = Integer.parseInt(nSize);
			if( (4+nLen) > 458){
				int nMaxSize =456;
				Arrays.fill(newrecvbuf, nMaxSize, nMaxSize+(4+nLen-458) , (byte)0x2A);
			}
		}else{
			//그 외 전문은 모두 마스킹처리
			Arrays.fill(newrecvbuf, 0, newrecvbuf.length , (byte)0x2A);
		}
		
		return 0;
	}
	/**
	 * 테스트 코드에 따라 ACK 실패와 재거래 접속 오류를 흉내 내는 암호화 통신 함수
	 */
	public int requestTest(String ip, int port, int txType, byte[] sendbuf, byte[] recvbuf, int timeout, int testCode) {
		/* check parameters */
		if(ip==null || ip.equals("")) 			return -1;
		// Follows request's unchecked encrypted path, with testCode injecting outcomes. 9995 and
		// above force the failed-ACK path. In the retry, 9996, 9997 and 9998 return -103, -102 and
		// -104 without connecting; -102 and -104 are the wrap (-2) and send (-4) failures shifted
		// by 100.
		if(port <= 0) 					return -1;
		if(sendbuf==null) 				return -1;
		if(sendbuf.length <= 0) 		return -1;
		if(recvbuf==null) 				return -1;
		if(recvbuf.length < 2048) 		return -1;
		if(timeout < 0) 				return -1;
		if(txType == 10 && sendbuf.length%2 != 0) 
			return -1;

		/* Prepare data */
		byte[] sendbuf_ack = new byte[]{Util.ACK};
		byte[] tmprecvbuf = new byte[8];
		int recvbuf_len = 0;
		String Reuse = "";
		SocketComm comm = new SocketComm();
		/* connect to server */
		try { comm.connect(ip, port, timeout, timeout); }
		catch (Exception e) {
			e.printStackTrace();
			return -3;
		}
		/* data send and receive */
		recvbuf_len = sendSecure(comm, sendbuf, recvbuf);
		if(recvbuf_len < 0) { 
			try { comm.disConnect(); } catch (Exception e) { e.printStackTrace(); }
			return recvbuf_len;
		}
		/* data receive(ack) */
		int tmplen = sendAndReceive(comm, sendbuf_ack, tmprecvbuf);
		if(tmplen == -4) {
			try { comm.disConnect(); } catch (Exception e) { e.printStackTrace(); }
			return -7; //send ack error
		}
		if(tmplen == -5) tmplen = -8; //receive ack error
		/* 테스트 코드가 9995 이상이면 ACK 확인 실패로 처리 */
		if(testCode >= 9995) {
			// The ACK reply is overwritten with Util.ACK so that the comparison with Util.EOT
			// below treats it as unconfirmed and the reuse check runs.
			tmprecvbuf[0] = Util.ACK;
		}
		/* check recvbuf data */
		if(tmplen==-8 || tmprecvbuf[0]!=Util.EOT) {
			/* disconnect socket */
			try { comm.disConnect(); } catch (Exception e) { e.printStackTrace(); }
			/* Reuse 확인 */
			if(txType == 1) Reuse = new String(recvbuf, 27, 1);
			else if(txType == 2) Reuse = new String(recvbuf, 31, 1);
			else if(txType == 3) Reuse = new String(recvbuf, 31, 1);
			else if(txType == 4) Reuse = new String(recvbuf, 33, 1);
			else if(txType == 5) Reuse = new String(recvbuf, 40, 1);
			if(!Reuse.equals("O")) return recvbuf_len;
			/* offline authorization */
			/* 재거래 요청전문 생성 */
			byte[] retrysendbuf_ = buildRetryTelegram(txType, sendbuf, recvbuf);
			if(retrysendbuf_==null) return -9; //offline
			/* connect to server */
			comm = new SocketComm();
			// Test codes other than 9996–9998 connect normally for the retry.
			if(testCode == 9996) {return -103;}
			else if(testCode == 9997) {return -102;}
			else if(testCode == 9998) {return -104;}
			else { try { comm.connect(ip, port, timeout, timeout); } catch (Exception e) {e.printStackTrace();return -103;/* offline connection error */}}

			/* data send and receive */
			byte[] retryrecvbuf = new byte[2048];
			int retryrecvbuf_len = sendSecure(comm, retrysendbuf_, retryrecvbuf);
			if(retryrecvbuf_len < 0) {
				try { comm.disConnect(); } catch (Exception e) { e.printStackTrace(); }
				return retryrecvbuf_len-100; //offline send&receive error
			}
			/* data send(ack) */
			sendAndReceive(comm, sendbuf_ack, tmprecvbuf);
			/* set recv data */
			Arrays.fill(recvbuf, (byte)0);
			System.arraycopy(retryrecvbuf, 0, recvbuf, 0, retryrecvbuf_len);
			// -100 again means recvbuf holds the retry response.
			recvbuf_len = -100; //ok - offline transaction
			/* Clear buffers */
			Arrays.fill(retrysendbuf_, (byte)0);
			Arrays.fill(retryrecvbuf, (byte)0);
		}
		/* disconnect socket */
		try { comm.disConnect(); }
		catch (Exception e) { e.printStackTrace(); }
		/* release java memory */
		System.gc();
		return recvbuf_len;
	}
}
