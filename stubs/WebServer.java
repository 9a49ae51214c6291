/*
 * Stand-in for the company's web server, which cannot be had here, on loopback only.
 * POST /ipservice: the IP lookup of com.su.downloadip.DownloadIP. The form field "cmd" holds
 * <sssh><ipservice><request><id>…</id></request></ipservice></sssh>; the answer is
 * sssh/ipservice/requestres with result, reason, ip and port from the ID table below
 * (an unknown ID: false / no-id).
 * GET /version.xml: the update check of com.su.updateapk.UpdateManager, naming the version given
 * and the apk below; GET /smarthouse.apk: that apk (a placeholder).
 *
 * Alone: java stubs/WebServer.java [version]   (port 8080, version 2)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class WebServer {
	/** The ID that the table maps to the home stand-in. */
	public static final String HOME_ID = "SH0001";
	public static final int PORT = 8080;

	private final Map<String, String> ids = new HashMap<>(); // id -> ip:port
	private final int version;
	private HttpServer server;

	public WebServer(int version) {
		this.version = version;
		ids.put(HOME_ID, "127.0.0.1:9999");
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 10);
		server.createContext("/ipservice", this::ipService);
		server.createContext("/version.xml", ex -> answer(ex, "text/xml", "<update><version>" + version
				+ "</version><url>http://localhost:" + PORT + "/smarthouse.apk</url></update>"));
		server.createContext("/smarthouse.apk", ex -> answer(ex, "application/vnd.android.package-archive",
				"placeholder apk"));
		server.start();
		log("listening on " + server.getAddress());
	}

	public void stop() {
		server.stop(0);
	}

	private void ipService(HttpExchange ex) throws IOException {
		String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String result = "false", reason = "no-id", ip = "", port = "";
		try {
			String cmd = URLDecoder.decode(form.substring(form.indexOf("cmd=") + 4), "UTF-8");
			String id = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(cmd.getBytes(StandardCharsets.UTF_8)))
					.getElementsByTagName("id").item(0).getTextContent().trim();
			log("ipservice id=" + id);
			if (ids.containsKey(id)) {
				String[] address = ids.get(id).split(":");
				result = "true";
				reason = "ok";
				ip = address[0];
				port = address[1];
			}
		} catch (Exception e) {
			log("bad request: " + e);
			reason = "bad-request";
		}
		answer(ex, "text/xml", "<sssh><ipservice><requestres><result>" + result + "</result><reason>" + reason
				+ "</reason><ip>" + ip + "</ip><port>" + port + "</port></requestres></ipservice></sssh>");
	}

	private void answer(HttpExchange ex, String type, String body) throws IOException {
		log(ex.getRequestMethod() + " " + ex.getRequestURI());
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void log(String line) {
		System.out.println("[web] " + line);
	}

	public static void main(String[] args) throws IOException {
		new WebServer(args.length > 0 ? Integer.parseInt(args[0]) : 2).start();
	}
}
