/*
 * Stand-in for the MSP server, which these machines lack: a plain replacement that lets
 * MspLoadUtil and MspClient run. It is not the real server. JDK classes only, started by hand:
 *
 *   java stubs/MspServer.java CONTROL_PORT SUBSCRIBE_PORT UID GID PASSWORD
 *
 * Both ports listen on 127.0.0.1 only.
 * Control port: a greeting line, the "msp/control" login, one command ("load -local",
 * "load -p PATTERN", "list -p"), its answer ended by the "command:" prompt, then close.
 * Subscription port: requests of CR LF lines up to an empty line (version, msgId, timestamp,
 * msgType, content). Type 11 authenticates with UID GID PASSWORD, type 12 then subscribes.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class MspServer {

	private static final String CRLF = "\r\n";

	/** StatisMessage's fields, in the order they are sent. */
	private static final String[] STATIS_FIELDS = { "orderType", "paramID", "dimId", "filter", "granu",
			"validtime", "ftp_ip", "ftp_port", "ftp_uid", "ftp_pwd", "ftp_path" };

	/** Positions of StatisMessage's int fields and of its long field, validtime. */
	private static final int[] INT_FIELDS = { 0, 1, 7 };

	private static final int VALIDTIME_FIELD = 5;

	/** Processes loaded by "load -p", kept across connections. */
	private static final List<String> processes = new CopyOnWriteArrayList<String>();

	private static final AtomicInteger msgIds = new AtomicInteger();

	private static final AtomicInteger subscriptionIds = new AtomicInteger();

	private static List<String> account;

	public static void main(String[] args) throws IOException {
		if (args.length != 5) {
			System.err.println("usage: java stubs/MspServer.java CONTROL_PORT SUBSCRIBE_PORT UID GID PASSWORD");
			System.exit(2);
		}
		account = Arrays.asList(args[2], args[3], args[4]);
		ServerSocket control = listen(Integer.parseInt(args[0]));
		ServerSocket subscribe = listen(Integer.parseInt(args[1]));
		System.out.println("MSP stand-in on 127.0.0.1: control port " + control.getLocalPort()
				+ ", subscription port " + subscribe.getLocalPort());
		new Thread(() -> accept(control, true)).start();
		accept(subscribe, false);
	}

	private static ServerSocket listen(int port) throws IOException {
		return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	private static void accept(ServerSocket server, boolean control) {
		while (true) {
			Socket socket;
			try {
				socket = server.accept();
			} catch (IOException e) {
				System.out.println("accept failed: " + e);
				return;
			}
			new Thread(() -> {
				try (Socket s = socket) {
					if (control) {
						control(s);
					} else {
						subscribe(s);
					}
				} catch (IOException e) {
					System.out.println("connection failed: " + e);
				}
			}).start();
		}
	}

	private static void control(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
		Writer out = new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1");
		send(out, "MSP control port (stand-in)" + CRLF);
		if (!"msp/control".equals(in.readLine())) {
			send(out, "login refused" + CRLF);
			return;
		}
		send(out, "login ok" + CRLF);
		String command = in.readLine();
		if (command == null) {
			return;
		}
		command = command.trim();
		String answer;
		if (command.equals("load -local")) {
			answer = "local configuration loaded";
		} else if (command.startsWith("load -p ")) {
			String pattern = command.substring("load -p ".length()).trim();
			processes.add(pattern);
			answer = "process " + pattern + " loaded";
		} else if (command.equals("list -p")) {
			answer = processes.isEmpty() ? "no process loaded" : String.join(CRLF, processes);
		} else {
			answer = "unknown command: " + command;
		}
		send(out, answer + CRLF + "command:");
	}

	private static void subscribe(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		Writer out = new OutputStreamWriter(socket.getOutputStream());
		boolean authenticated = false;
		List<String> request;
		while ((request = readRequest(in)) != null) {
			String msgId = request.size() > 1 ? request.get(1) : "0";
			String msgType = request.size() > 3 ? request.get(3) : "0";
			List<String> content = request.subList(Math.min(4, request.size()), request.size());
			String errCode = "0";
			String subscriptionId = null;
			if (msgType.equals("11")) {
				authenticated = content.equals(account);
				if (!authenticated) {
					errCode = "denied";
				}
			} else if (!msgType.equals("12")) {
				errCode = "type";
			} else if (!authenticated) {
				errCode = "unauthorised";
			} else if (!isStatis(content)) {
				errCode = "format";
			} else {
				subscriptionId = String.valueOf(subscriptionIds.incrementAndGet());
				StringBuilder line = new StringBuilder("subscription " + subscriptionId + ":");
				for (int i = 0; i < STATIS_FIELDS.length; i++) {
					line.append(' ').append(STATIS_FIELDS[i]).append("=[").append(content.get(i)).append(']');
				}
				System.out.println(line);
			}
			String reply = "1" + CRLF + msgIds.incrementAndGet() + CRLF + System.currentTimeMillis() / 1000 + CRLF
					+ msgType + CRLF + msgId + CRLF + (errCode.equals("0") ? "0" : "1") + CRLF + errCode + CRLF
					+ (subscriptionId == null ? "" : subscriptionId + CRLF);
			send(out, reply + CRLF);
		}
	}

	/**
	 * Lines up to the first empty one; empty lines before a request are skipped. Null once the
	 * peer closes.
	 */
	private static List<String> readRequest(BufferedReader in) throws IOException {
		List<String> lines = new ArrayList<String>();
		String line;
		while ((line = in.readLine()) != null) {
			if (!line.isEmpty()) {
				lines.add(line);
			} else if (!lines.isEmpty()) {
				return lines;
			}
		}
		return null;
	}

	private static boolean isStatis(List<String> content) {
		if (content.size() != STATIS_FIELDS.length) {
			return false;
		}
		try {
			for (int i : INT_FIELDS) {
				Integer.parseInt(content.get(i));
			}
			Long.parseLong(content.get(VALIDTIME_FIELD));
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	private static void send(Writer out, String text) throws IOException {
		out.write(text);
		out.flush();
	}
}
