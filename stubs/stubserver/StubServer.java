/*
 * Stand-in for the servers the app talks to over HTTP, in one small server on 127.0.0.1 for runs
 * and tests: the push/DDNS server (push server address lookup, device add/remove, phone
 * registration) and the DVR's own web endpoint for its alarm notification host. It keeps what was
 * registered so that a run or test can read it back.
 *
 * The app calls the DDNS server by host name on port 80 (http://ddns.example/...): a run maps that
 * name to 127.0.0.1 (-Djdk.net.hosts.file) and starts this server on port 80, or routes the app's
 * HTTP through it as a proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>). The lookup
 * answers this server's own address and port as the push server, and the DVR stand-in's HTTP port
 * setting can point the device endpoint here.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StubServer {
	private HttpServer mServer;
	/** DDNS: user id -> serials of the devices added for alarm push. */
	private final Map<String, Set<String>> mDdnsDevices = new TreeMap<String, Set<String>>();
	/** Push server: registered token -> app version it gave. */
	private final Map<String, String> mPushRegistrations = new TreeMap<String, String>();
	/** Device endpoint: "host:port" the device was called at -> "hostName:portNo" it now notifies. */
	private final Map<String, String> mNotificationHosts = new TreeMap<String, String>();

	/** Starts on 127.0.0.1 at port (0: any free port); returns the port. */
	public synchronized int start(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		mServer.createContext("/mobileService/queryServerInfo.do", new Handler() {
			@Override
			String answer(HttpExchange ex, String body) throws Exception {
				return queryServerInfo(ex, body);
			}
		});
		mServer.createContext("/mobileService/modifyUserDevice.do", new Handler() {
			@Override
			String answer(HttpExchange ex, String body) throws Exception {
				return modifyUserDevice(body);
			}
		});
		mServer.createContext("/client_api.do", new Handler() {
			@Override
			String answer(HttpExchange ex, String body) throws Exception {
				return clientApi(body);
			}
		});
		mServer.createContext("/PSIA/Custom/Event/notification/httpHost/1", new Handler() {
			@Override
			String answer(HttpExchange ex, String body) throws Exception {
				return notificationHost(ex, body);
			}
		});
		mServer.start();
		return getPort();
	}

	public synchronized void stop() {
		if (null != mServer) {
			mServer.stop(0);
			mServer = null;
		}
	}

	public synchronized int getPort() {
		return mServer.getAddress().getPort();
	}

	/** A copy: user id -> serials added for alarm push. */
	public Map<String, Set<String>> getDdnsDevices() {
		synchronized (mDdnsDevices) {
			Map<String, Set<String>> copy = new TreeMap<String, Set<String>>();
			for (Map.Entry<String, Set<String>> e : mDdnsDevices.entrySet()) {
				copy.put(e.getKey(), new TreeSet<String>(e.getValue()));
			}
			return copy;
		}
	}

	/** A copy: registered push token -> version. */
	public Map<String, String> getPushRegistrations() {
		synchronized (mPushRegistrations) {
			return new TreeMap<String, String>(mPushRegistrations);
		}
	}

	/** A copy: device "host:port" -> alarm host "hostName:portNo" set on it (absent when turned off). */
	public Map<String, String> getNotificationHosts() {
		synchronized (mNotificationHosts) {
			return new TreeMap<String, String>(mNotificationHosts);
		}
	}

	/** POST <request servertype="6" .../>: answers this server as the push server (ret 0). */
	private String queryServerInfo(HttpExchange ex, String body) throws Exception {
		Element request = parse(body);
		if (!"6".equals(request.getAttribute("servertype"))) {
			return response("<ret>1</ret>");
		}
		InetSocketAddress local = ex.getLocalAddress();
		return response("<ret>0</ret><ip>" + local.getAddress().getHostAddress() + "</ip><port>"
				+ local.getPort() + "</port>");
	}

	/** POST <request type="1|2" userid=".." serial=".." .../>: 1 adds, 2 removes (ret 0). */
	private String modifyUserDevice(String body) throws Exception {
		Element request = parse(body);
		String type = request.getAttribute("type");
		String user = request.getAttribute("userid");
		String serial = request.getAttribute("serial");
		if (user.length() == 0 || serial.length() == 0 || !("1".equals(type) || "2".equals(type))) {
			return response("<ret>1</ret>");
		}
		synchronized (mDdnsDevices) {
			Set<String> serials = mDdnsDevices.get(user);
			if ("1".equals(type)) {
				if (null == serials) {
					serials = new TreeSet<String>();
					mDdnsDevices.put(user, serials);
				}
				serials.add(serial);
			} else if (null != serials) {
				serials.remove(serial);
				if (serials.isEmpty()) {
					mDdnsDevices.remove(user);
				}
			}
		}
		return response("<ret>0</ret>");
	}

	/** POST action=register&username=..&token=..&ver=..: "1" when registered, "100" otherwise. */
	private String clientApi(String body) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String token = form.get("token");
		if (!"register".equals(form.get("action")) || null == token || token.length() == 0) {
			return "100";
		}
		synchronized (mPushRegistrations) {
			mPushRegistrations.put(token, String.valueOf(form.get("ver")));
		}
		return "1";
	}

	/** PUT HttpHostNotificationList with Basic auth: keeps hostName:portNo (statusCode 1). */
	private String notificationHost(HttpExchange ex, String body) throws Exception {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		// Any Basic user:password passes this check. A real device checks the credentials against
		// its accounts and refuses wrong ones.
		if (!"PUT".equals(ex.getRequestMethod()) || null == auth || !auth.startsWith("Basic ")
				|| new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8)
						.indexOf(':') < 0) {
			return status(4, "Invalid Operation");
		}
		Element list;
		try {
			list = parse(body);
		} catch (Exception e) {
			return status(5, "Invalid XML Format");
		}
		String hostName = text(list, "hostName");
		String portNo = text(list, "portNo");
		String device = ex.getRequestHeaders().getFirst("Host");
		synchronized (mNotificationHosts) {
			if (hostName.length() == 0 || "0".equals(portNo)) {
				mNotificationHosts.remove(device);
			} else {
				mNotificationHosts.put(device, hostName + ":" + portNo);
			}
		}
		return status(1, "OK");
	}

	private static String response(String content) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + content + "</response>";
	}

	private static String status(int code, String text) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ResponseStatus version=\"1.0\">"
				+ "<requestURL>/PSIA/Custom/Event/notification/httpHost/1</requestURL><statusCode>" + code
				+ "</statusCode><statusString>" + text + "</statusString></ResponseStatus>";
	}

	private static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	private static String text(Element parent, String tag) {
		NodeList list = parent.getElementsByTagName(tag);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}

	/** Reads the body, answers what answer() gives (400 when it throws). */
	private abstract static class Handler implements HttpHandler {
		abstract String answer(HttpExchange ex, String body) throws Exception;

		@Override
		public void handle(HttpExchange ex) throws IOException {
			ByteArrayOutputStream in = new ByteArrayOutputStream();
			InputStream is = ex.getRequestBody();
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) > 0;) {
				in.write(buf, 0, n);
			}
			int code = 200;
			String text;
			try {
				text = answer(ex, in.toString("UTF-8"));
			} catch (Exception e) {
				code = 400;
				text = String.valueOf(e);
			}
			byte[] out = text.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			ex.sendResponseHeaders(code, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		}
	}
}
