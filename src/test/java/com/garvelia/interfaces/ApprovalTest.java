package com.garvelia.interfaces;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.garvelia.crypto.RSA;
import com.garvelia.util.Util;

import stubs.ApprovalServer;

/** Each job of Approval, run against the stand-in approval server on a free loopback port. */
class ApprovalTest {
	private static final String HOST = "127.0.0.1";
	private static final int TIMEOUT = 3000;

	private final Approval approval = new Approval();
	private final byte[] recvbuf = new byte[2048];

	private static ApprovalServer server(String framing, String greeting, boolean noEot) throws IOException {
		return new ApprovalServer(0, framing, greeting, noEot).start();
	}

	/** A txType 1 "CA" telegram: FS at 39 and "O" at the Reuse offset 27, so that a missing EOT means a retry. */
	private static byte[] caTelegram() {
		byte[] telegram = new byte[180];
		for (int i = 0; i < telegram.length; i++) {
			telegram[i] = (byte) ('A' + i % 26);
		}
		telegram[0] = Util.STX;
		telegram[1] = 'C';
		telegram[2] = 'A';
		telegram[27] = 'O';
		telegram[39] = Util.FS;
		return telegram;
	}

	private static byte[] range(byte[] b, int from, int length) {
		return Arrays.copyOfRange(b, from, from + length);
	}

	@Test
	void requestEncryptedIsConfirmedByEot() throws IOException {
		byte[] telegram = caTelegram();
		try (ApprovalServer server = server("secure", null, false)) {
			assertEquals(telegram.length, approval.request(HOST, server.getPort(), 1, telegram, recvbuf, TIMEOUT));
			assertArrayEquals(telegram, range(recvbuf, 0, telegram.length));
			assertEquals(1, server.received.size());
		}
	}

	@Test
	void requestWithoutEotSendsTheRetryTelegram() throws IOException {
		byte[] telegram = caTelegram();
		try (ApprovalServer server = server("secure", null, true)) {
			assertEquals(-100, approval.request(HOST, server.getPort(), 1, telegram, recvbuf, TIMEOUT));
			assertEquals(2, server.received.size());
			byte[] retry = server.received.get(1);
			int pos = 39;
			assertEquals(pos + 81, retry.length);
			assertEquals("CC", new String(retry, 1, 2));
			assertArrayEquals(range(telegram, 3, pos + 36), range(retry, 3, pos + 36));
			// approval number and date from the (echoed) response, then the request's own fields
			assertArrayEquals(range(telegram, 70, 8), range(retry, pos + 39, 8));
			assertArrayEquals(range(telegram, 28, 6), range(retry, pos + 47, 6));
			assertArrayEquals(range(telegram, pos + 39, 20), range(retry, pos + 53, 20));
			assertArrayEquals(range(telegram, pos + 129, 4), range(retry, pos + 73, 4));
			assertEquals("  ", new String(retry, pos + 77, 2));
			assertArrayEquals(range(telegram, pos + 133, 2), range(retry, pos + 79, 2));
			// recvbuf holds the response to the retry
			assertArrayEquals(retry, range(recvbuf, 0, retry.length));
		}
	}

	@Test
	void requestChecksTheChannelAndAnswersInItsForm() throws IOException {
		byte[] telegram = "channel checked telegram".getBytes();
		try (ApprovalServer server = server("secure", "0x05", false)) {
			assertEquals(telegram.length, approval.request(HOST, server.getPort(), 6, telegram, recvbuf, TIMEOUT));
			assertArrayEquals(telegram, range(recvbuf, 0, telegram.length));
			assertEquals("\u0006", server.acks.get(0));
		}
		try (ApprovalServer server = server("plain", "ENQ", false)) {
			assertEquals(telegram.length, approval.request(HOST, server.getPort(), 7, telegram, recvbuf, TIMEOUT));
			assertArrayEquals(telegram, range(recvbuf, 0, telegram.length));
			assertEquals("ACK", server.acks.get(0));
		}
		// after ENQ the text ACK gets the text EOT: no retry for a telegram that would have one
		byte[] ca = caTelegram();
		try (ApprovalServer server = server("secure", "ENQ", false)) {
			assertEquals(ca.length, approval.request2(HOST, server.getPort(), 1, ca, recvbuf, TIMEOUT, 8));
			assertEquals(1, server.received.size());
		}
	}

	@Test
	void request2AppendsCrc16OrSendsPlain() throws IOException {
		byte[] telegram = "\u0002CRC telegram".getBytes();
		try (ApprovalServer server = server("secure", null, false)) {
			assertEquals(telegram.length + 2, approval.request2(HOST, server.getPort(), 1, telegram, recvbuf, TIMEOUT, 0x10));
			byte[] sent = server.received.get(0);
			assertArrayEquals(telegram, range(sent, 0, telegram.length));
			assertArrayEquals(Util.getCRC16(range(telegram, 1, telegram.length - 1)), range(sent, telegram.length, 2));
		}
		try (ApprovalServer server = server("plain", null, false)) {
			assertEquals(telegram.length, approval.request2(HOST, server.getPort(), 1, telegram, recvbuf, TIMEOUT, 1));
			assertArrayEquals(telegram, server.received.get(0));
		}
	}

	@Test
	void request2WithoutAckNeedsNoEot() throws IOException {
		byte[] telegram = caTelegram();
		try (ApprovalServer server = server("secure", null, true)) {
			assertEquals(telegram.length, approval.request2(HOST, server.getPort(), 1, telegram, recvbuf, TIMEOUT, 2));
			assertEquals(1, server.received.size());
		}
	}

	@Test
	void request2LogsTheMaskedTelegram() throws IOException {
		byte[] telegram = "secret telegram".getBytes();
		try (ApprovalServer server = server("secure", null, false)) {
			assertEquals(telegram.length, approval.request2(HOST, server.getPort(), 9, telegram, recvbuf, TIMEOUT, 0x40000000));
		}
		// the folder named in Approval.java, under the working directory
		File[] folders = new File(".").listFiles((dir, name) -> name.startsWith("C:") && name.endsWith("_Log"));
		assertEquals(1, folders.length);
		String log = new String(Files.readAllBytes(new File(folders[0], Util.getCurrentTime("yyyyMMdd", null) + ".log").toPath()));
		assertTrue(log.contains("[SEND] ReqTelegram[" + repeat('*', telegram.length) + "]\n"), log);
		assertTrue(log.contains("[SEND] telegramType[9]\n"), log);
		assertTrue(log.contains("[RECV] RecvTelegram[*"), log);
		assertFalse(log.contains("secret"));
	}

	@Test
	void requestDiffSendsHexTextAsBytesAndRetries() throws IOException {
		byte[] telegram = "\u0002xxxxxxxxxxB1=xxxxxxxxxxxxxxxxxxx0000xxxxx".getBytes();
		byte[] hex = Util.bytesToHexString(telegram).getBytes();
		try (ApprovalServer server = server("secure", null, true)) {
			assertEquals(-100, approval.requestDiff(HOST, server.getPort(), 10, hex, recvbuf, TIMEOUT));
			assertArrayEquals(telegram, server.received.get(0));
			byte[] retry = server.received.get(1);
			assertEquals("$$", new String(retry, 1, 2));
			assertEquals('R', retry[13]);
			assertArrayEquals(range(telegram, 14, telegram.length - 14), range(retry, 14, telegram.length - 14));
		}
	}

	@Test
	void requestPGEncryptedAndPlain() throws IOException {
		byte[] telegram = "PG telegram 0001".getBytes();
		try (ApprovalServer server = server("pg", null, false)) {
			assertEquals(telegram.length, approval.requestPG(HOST, server.getPort(), telegram, recvbuf, TIMEOUT, 0));
			assertArrayEquals(telegram, range(recvbuf, 0, telegram.length));
			assertArrayEquals(telegram, server.received.get(0));
		}
		try (ApprovalServer server = server("plain", null, false)) {
			assertEquals(telegram.length, approval.requestPG(HOST, server.getPort(), telegram, recvbuf, TIMEOUT, 1));
			assertArrayEquals(telegram, server.received.get(0));
		}
	}

	@Test
	void requestTestSimulatesAckFailureAndRetryErrors() throws IOException {
		try (ApprovalServer server = server("secure", null, false)) {
			assertEquals(-100, approval.requestTest(HOST, server.getPort(), 1, caTelegram(), recvbuf, TIMEOUT, 9995));
			assertEquals(2, server.received.size());
			assertEquals(-103, approval.requestTest(HOST, server.getPort(), 1, caTelegram(), recvbuf, TIMEOUT, 9996));
			assertEquals(3, server.received.size());
		}
	}

	@Test
	void maskingByTelegramType() {
		byte[] request = new byte[480];
		Arrays.fill(request, (byte) 'x');
		System.arraycopy("IC".getBytes(), 0, request, 5, 2);
		System.arraycopy("0010".getBytes(), 0, request, 453, 4);
		byte[] masked = new byte[request.length];
		approval.maskRequestTelegram(masked, 5, request);
		String s = new String(masked);
		assertEquals("xxxxxIC", s.substring(0, 7));
		assertEquals(s.substring(0, 67) + repeat('*', 14) + s.substring(81, 114) + repeat('*', 77) + s.substring(191, 457)
				+ repeat('*', 10) + repeat('x', 13), s);
		approval.maskRequestTelegram(masked, 1, request);
		assertArrayEquals(request, masked);
		approval.maskRequestTelegram(masked, 6, request);
		assertEquals(repeat('*', request.length), new String(masked));

		byte[] response = new byte[504];
		Arrays.fill(response, (byte) 'y');
		System.arraycopy("0500".getBytes(), 0, response, 0, 4);
		approval.maskResponseTelegram(masked = new byte[response.length], 5, response);
		assertEquals(new String(response, 0, 456) + repeat('*', 46) + "yy", new String(masked));
		approval.maskResponseTelegram(masked, 4, response);
		assertArrayEquals(response, masked);
		approval.maskResponseTelegram(masked, 8, response);
		assertEquals(repeat('*', response.length), new String(masked));
	}

	private static String repeat(char c, int n) {
		char[] chars = new char[n];
		Arrays.fill(chars, c);
		return new String(chars);
	}

	@Test
	void badArgumentsAndNoServer() throws IOException {
		byte[] telegram = "telegram".getBytes();
		String emptyHost = new String("");
		assertEquals(-1, approval.request(emptyHost, 9, 1, telegram, recvbuf, TIMEOUT));
		assertEquals(-1, approval.request2(emptyHost, 9, 1, telegram, recvbuf, TIMEOUT, 0));
		assertEquals(-1, approval.request(HOST, 9, 1, telegram, new byte[2047], TIMEOUT));
		assertEquals(-1, approval.request(HOST, 9, 10, "ABC".getBytes(), recvbuf, TIMEOUT));
		assertEquals(-1, approval.requestDiff(HOST, 9, 10, "ABC".getBytes(), recvbuf, TIMEOUT));
		int port;
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		assertEquals(-3, approval.request(HOST, port, 1, telegram, recvbuf, TIMEOUT));
		assertEquals(-3, approval.requestPG(HOST, port, telegram, recvbuf, TIMEOUT, 1));
	}

	@Test
	void encryptionCallsCheckTheirParameters() {
		assertNull(approval.encryptSign(new byte[1085]));
		assertNull(approval.encryptPIN("12345678901", "1234"));
		assertEquals("ERROR:Parameter Null", approval.encryptPIN2("00", "1234", null));
		assertEquals("ERROR:Parameter Error!", approval.encryptPIN2(repeat('0', 16), "1234", "ABCD"));
		// a session key that unwraps to 15 bytes is no HIGHT key
		String sessionKey = Util.bytesToHexString(RSA.encrypt(new byte[15]));
		assertEquals(256, sessionKey.length());
		assertEquals("ERROR:Crypt Error!", approval.encryptPIN2(repeat('0', 16), "1234", sessionKey));
	}

	@Test
	void pinBlockTakesATwelveDigitAccount() {
		// DES's key table is empty, so the PIN blocks end as null, but not at the PAN field
		assertNull(approval.encryptPIN("123456789012", "1234"));
		// "123456789012" in HIGHT-CBC under the key 00 01 .. 0F and a zero IV
		String sessionKey = Util.bytesToHexString(RSA.encrypt(Util.hexStringToBytes("000102030405060708090A0B0C0D0E0F")));
		assertNull(approval.encryptPIN2("20FEA882B9AAB40AB7F465ACD7C94660", "1234", sessionKey));
	}
}
