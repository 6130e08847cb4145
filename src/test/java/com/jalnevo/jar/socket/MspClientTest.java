/*
 * Tests the subscription client against a scripted loopback peer that collects each request, a
 * block of lines ended by an empty line, and answers them in turn from a list of canned replies.
 * One case runs main end to end, authentication then subscription; one checks that a refused
 * authentication stops the client before it subscribes; one checks how the number of fields in a
 * reply decides the parsed result.
 */
package com.jalnevo.jar.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class MspClientTest {

	private static final String CRLF = "\r\n";

	/**
	 * A scripted peer on a loopback port: reads requests (lines up to an empty line, blank lines
	 * before one skipped), answers the n-th with replies[n], and returns the requests once the
	 * client closes.
	 */
	private static Future<List<List<String>>> peer(ServerSocket server, String... replies) {
		return Executors.newSingleThreadExecutor().submit(() -> {
			List<List<String>> requests = new ArrayList<List<String>>();
			try (Socket socket = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				OutputStream out = socket.getOutputStream();
				List<String> request = new ArrayList<String>();
				String line;
				// Reading ends only when the client closes its side, so the future completes after
				// the client is done; a request beyond the reply list gets no answer.
				while ((line = in.readLine()) != null) {
					if (!line.isEmpty()) {
						request.add(line);
					} else if (!request.isEmpty()) {
						requests.add(request);
						request = new ArrayList<String>();
						if (requests.size() <= replies.length) {
							out.write(replies[requests.size() - 1].getBytes());
							out.flush();
						}
					}
				}
			}
			return requests;
		});
	}

	@Test(timeout = 10000)
	public void mainAuthenticatesThenSubscribes() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		List<List<String>> received;
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Both replies carry result 0 in the sixth field: the first, seven fields long,
			// accepts authentication, and the second adds an eighth field, subscription id 1.
			Future<List<List<String>>> requests = peer(server, "1\r\n7\r\n0\r\n11\r\n2\r\n0\r\n0\r\n\r\n",
					"1\r\n8\r\n0\r\n12\r\n3\r\n0\r\n0\r\n1\r\n\r\n");
			// System.out is redirected to capture what main prints and is restored in finally even
			// if main throws.
			System.setOut(new PrintStream(printed, true, "UTF-8"));

			MspClient.main(new String[] { "127.0.0.1", String.valueOf(server.getLocalPort()) });

			received = requests.get();
		} finally {
			System.setOut(stdout);
		}
		// subscriptionMsp returned true: 订阅成功
		assertTrue(printed.toString("UTF-8").contains("\u8ba2\u9605\u6210\u529f"));
		assertEquals(2, received.size());
		// Fields from index 3 on are the message type and its content: type 11 with uid, gid and
		// password.
		assertEquals(Arrays.asList("11", "uid", "gid", "password"), received.get(0).subList(3, 7));
		// Type 12 carries eleven subscription fields; the filter is a single space, so its line is
		// not empty and does not end the request early.
		assertEquals(Arrays.asList("12", "2", "1", "2,3,4,5,6", " ", "300", "400", "192.168.1.150", "7888",
				"uid", "pwd", "aaa"), received.get(1).subList(3, received.get(1).size()));
	}

	@Test(timeout = 10000)
	public void refusedAuthenticationSendsNoSubscription() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Future<List<List<String>>> requests = peer(server, "1\r\n7\r\n0\r\n11\r\n2\r\n1\r\ndenied\r\n\r\n");

			Map<String, String> map = new HashMap<String, String>();
			map.put("serverip", "127.0.0.1");
			map.put("serverport", String.valueOf(server.getLocalPort()));

			// The reply's result 1 makes subscriptionMsp return false, and the peer then sees only
			// the authentication request.
			assertFalse(new MspClient().subscriptionMsp(map));

			assertEquals(1, requests.get().size());
		}
	}

	@Test
	public void ackMessageCountsSevenOrEightFields() {
		MspClient client = new MspClient();
		// Seven and eight fields both take the result from the sixth field, here 0 and 2; a reply
		// of only six fields gives 1 even though its sixth field is 0.
		assertEquals(0, client.getAckMessage("1\r\n7\r\n0\r\n11\r\n2\r\n0\r\n0\r\n", CRLF).getResult());
		assertEquals(2, client.getAckMessage("1\r\n7\r\n0\r\n12\r\n2\r\n2\r\nx\r\n5\r\n", CRLF).getResult());
		assertEquals(1, client.getAckMessage("1\r\n7\r\n0\r\n11\r\n2\r\n0\r\n", CRLF).getResult());
	}
}
