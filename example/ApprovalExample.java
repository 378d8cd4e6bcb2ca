/*
 * Example: what a merchant's server does with the library. Sends one telegram with
 * Approval.request and prints the return code and the response.
 *
 * java -cp "target/approval-1.0.0.jar:target/lib/*" example/ApprovalExample.java HOST PORT TXTYPE TELEGRAM
 */
import com.garvelia.interfaces.Approval;

public class ApprovalExample {
	public static void main(String[] args) {
		if (args.length != 4) {
			System.err.println("usage: ApprovalExample HOST PORT TXTYPE TELEGRAM");
			System.exit(2);
		}
		byte[] recvbuf = new byte[2048];
		int rc = new Approval().request(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]), args[3].getBytes(), recvbuf, 5000);
		System.out.println("return code: " + rc);

		// -100: the response to the offline retry telegram, whose length is not returned
		int length = rc;
		if (rc == -100) {
			for (length = recvbuf.length; length > 0 && recvbuf[length - 1] == 0; length--);
		}
		if (length > 0) System.out.println("response: " + new String(recvbuf, 0, length));
	}
}
