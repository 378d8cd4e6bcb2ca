/*
 * Stand-in approval server, for trying and testing the library here. It is not the real
 * approval server: it answers every request with the telegram it received (an echo), framed
 * the way Approval reads a response, using the library's own RSA key pair and SEED helper.
 *
 * java -cp "target/approval-1.0.0.jar:target/lib/*" stubs/ApprovalServer.java PORT [secure|pg|plain] [0x05|ENQ] [no-eot]
 *   secure  6-digit length headers, 0x32 before the telegram (the default)
 *   pg      4-digit length headers, as requestPG sends
 *   plain   the telegram as it comes, answered as it is
 *   0x05, ENQ  the channel-check greeting sent on connecting (txType 6 and 7, request2 bit 8)
 *   no-eot  answer no ACK with EOT, so that the client's offline retry runs
 */
package stubs;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.garvelia.crypto.RSA;
import com.garvelia.crypto.Seed;

public class ApprovalServer implements Closeable {
	private final ServerSocket listener;
	private final String framing;
	private final byte[] greeting;
	private final boolean noEot;
	/** The telegrams received, in order */
	public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
	/** The client's answers to the responses (ACK), in order */
	public final List<String> acks = Collections.synchronizedList(new ArrayList<String>());

	public ApprovalServer(int port, String framing, String greeting, boolean noEot) throws IOException {
		this.framing = framing;
		this.greeting = greeting == null ? null : greeting.equals("0x05") ? new byte[] { 0x05 } : greeting.getBytes();
		this.noEot = noEot;
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return listener.getLocalPort();
	}

	/** Serves one connection after another until closed. */
	public void serve() {
		while (!listener.isClosed()) {
			try (Socket socket = listener.accept()) {
				socket.setSoTimeout(10000);
				handle(socket);
			} catch (Exception e) {
				if (!listener.isClosed()) System.err.println("connection failed: " + e);
			}
		}
	}

	public ApprovalServer start() {
		Thread thread = new Thread(this::serve);
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	@Override
	public void close() throws IOException {
		listener.close();
	}

	private void handle(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		if (greeting != null) out.write(greeting);

		byte[] telegram, response;
		if (framing.equals("plain")) {
			byte[] buf = new byte[8192];
			int n = in.read(buf);
			if (n <= 0) return;
			telegram = response = Arrays.copyOf(buf, n);
		} else {
			int digits = framing.equals("pg") ? 4 : 6;
			byte[] keyBlock = readBlock(in, digits); // 0x32, then the RSA-wrapped session key
			byte[] sk = RSA.decrypt(Arrays.copyOfRange(keyBlock, 1, keyBlock.length));
			byte[] plain = Seed.SeedDecryptCBC(readBlock(in, digits), sk);
			telegram = digits == 6 ? Arrays.copyOfRange(plain, 1, plain.length) : plain;
			byte[] cipher = Seed.SeedEncryptCBC(telegram, sk);
			byte[] header = String.format("%0" + digits + "d", cipher.length).getBytes();
			response = Arrays.copyOf(header, header.length + cipher.length);
			System.arraycopy(cipher, 0, response, header.length, cipher.length);
		}
		System.out.println(new String(telegram));
		received.add(telegram);
		out.write(response);

		byte[] ack = new byte[3];
		int n = in.read(ack);
		if (n <= 0) return;
		acks.add(new String(ack, 0, n));
		if (noEot) return;
		if (n == 1 && ack[0] == 0x06) out.write(0x04);
		else if (n == 3 && new String(ack).equals("ACK")) out.write("EOT".getBytes());
	}

	private static byte[] readBlock(DataInputStream in, int digits) throws IOException {
		byte[] length = new byte[digits];
		in.readFully(length);
		byte[] block = new byte[Integer.parseInt(new String(length))];
		in.readFully(block);
		return block;
	}

	public static void main(String[] args) throws IOException {
		String framing = "secure", greeting = null;
		boolean noEot = false;
		for (int i = 1; i < args.length; i++) {
			if (args[i].equals("no-eot")) noEot = true;
			else if (args[i].equals("0x05") || args[i].equals("ENQ")) greeting = args[i];
			else if (Arrays.asList("secure", "pg", "plain").contains(args[i])) framing = args[i];
			else args = new String[0];
		}
		if (args.length == 0) {
			System.err.println("usage: ApprovalServer PORT [secure|pg|plain] [0x05|ENQ] [no-eot]");
			System.exit(2);
		}
		ApprovalServer server = new ApprovalServer(Integer.parseInt(args[0]), framing, greeting, noEot);
		System.out.println("stand-in approval server on 127.0.0.1:" + server.getPort() + " (" + framing + ")");
		server.serve();
	}
}
