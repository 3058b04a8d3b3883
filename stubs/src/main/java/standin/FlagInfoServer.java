/* Stand-in for the FlagInfo HTTP SMS gateway (an outside service): records what it is asked to send. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * FlagInfoServer [-p port(8899)]. Forms come GBK-encoded. Send.do (SpCode, LoginName, Password,
 * MessageContent, UserNumber: phones each followed by ',', SerialNumber) answers
 * "result=0&description=..." (1: no phone). report.do answers the reports not fetched yet, each
 * "SerialNumber,phone,code;", code 0 delivered, 1 undeliverable (no mobile number). Listens on
 * 127.0.0.1.
 */
public class FlagInfoServer implements HttpHandler {
	private final HttpServer server;
	private final StringBuilder reports = new StringBuilder();

	public FlagInfoServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/sms/Api/", this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 && args[0].equals("-p") ? Integer.parseInt(args[1]) : 8899;
		System.out.println("FlagInfo stand-in on 127.0.0.1:" + new FlagInfoServer(port).getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void close() {
		server.stop(0);
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			body.write(buf, 0, n);
		for (String kv : body.toString("ISO-8859-1").split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				form.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "GBK"));
		}
		String answer;
		if (ex.getRequestURI().getPath().endsWith("/Send.do")) {
			String text = form.get("MessageContent"), serial = form.get("SerialNumber");
			int count = 0;
			for (String phone : String.valueOf(form.get("UserNumber")).split(",")) {
				if (phone.length() == 0 || phone.equals("null"))
					continue;
				count++;
				SmsRecord.add("FlagInfo " + form.get("LoginName"), phone, text);
				reports.append(serial).append(',').append(phone).append(',');
				reports.append(SmsRecord.deliverable(phone) ? "0;" : "1;");
			}
			answer = count == 0 ? "result=1&description=no phone" : "result=0&description=" + count + " sent";
		} else if (ex.getRequestURI().getPath().endsWith("/report.do")) {
			answer = reports.toString();
			reports.setLength(0);
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] out = answer.getBytes("GBK");
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=GBK");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}
}
