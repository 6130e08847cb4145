/*
 * Tests the control-port commands against a one-shot loopback server on its own thread, which
 * sends a welcome line, answers the login and then answers the command with text ending in the
 * "command:" prompt. The server returns the exact lines the client sent, line ends included, so
 * the test checks both what goes over the wire and the StatusReturn built from the answer.
 */
package com.jalnevo.jar.plugin.mspcommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class MspLoadUtilTest {

	/** One line as sent, its line end included. */
	private static String readLine(InputStream in) throws Exception {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0) {
			line.write(b);
			if (b == '\n') {
				break;
			}
		}
		// ISO-8859-1 maps each byte to one char, so CR, LF and any other byte come back unchanged.
		return line.toString("ISO-8859-1");
	}

	@Test(timeout = 10000)
	public void loadSpecProcessLogsInAndSendsThePattern() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Future<List<String>> received = Executors.newSingleThreadExecutor().submit(() -> {
				try (Socket socket = server.accept()) {
					InputStream in = socket.getInputStream();
					OutputStream out = socket.getOutputStream();
					out.write("welcome\r\n".getBytes("ISO-8859-1"));
					out.flush();
					String login = readLine(in);
					out.write("ok\r\n".getBytes("ISO-8859-1"));
					out.flush();
					String command = readLine(in);
					out.write("abc* loaded\r\ncommand:".getBytes("ISO-8859-1"));
					out.flush();
					return Arrays.asList(login, command);
				}
			});

			// The pattern "abc" goes out as "load -p abc* " with a trailing space, and the reply
			// to the command, prompt included, becomes tipInfo.
			StatusReturn sr = MspLoadUtil.loadSpecProcess("127.0.0.1", server.getLocalPort(), "abc");

			assertEquals(Arrays.asList("msp/control\r\n", "load -p abc* \r\n"), received.get());
			assertTrue(sr.success);
			assertEquals("abc* loaded\r\ncommand:", sr.tipInfo);
		}
	}

	@Test(timeout = 10000)
	public void nothingListeningFails() throws Exception {
		// Binding a free port and closing it again gives a port with no listener, so the
		// connection is refused.
		int port;
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = server.getLocalPort();
		}

		StatusReturn sr = MspLoadUtil.loadLocal("127.0.0.1", port);

		assertFalse(sr.success);
		// The refusal text ends up in tipInfo, which is also shown if this assertion fails.
		assertTrue(sr.tipInfo, sr.tipInfo.contains("refused"));
	}
}
