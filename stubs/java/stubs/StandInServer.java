package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for every server the app calls: none of them can be reached here. It listens on
 * 127.0.0.1:80 (stubs/hosts sends the app's host names here) and answers from a data file (the
 * setting stub.data, stubs/data.txt by default) and from the state it keeps: uids, Weibo bindings
 * and shares, good counts, suggestions, registered users. The Weibo sign-in is not rebuilt: its
 * page binds the device at once. The eBook server's registration code is a licence check: this
 * stand-in refuses every code and makes none. Each request is printed and kept in log.
 */
public class StandInServer {
	/** "METHOD host path {params}" of each request, in order. */
	public final List<String> log = new CopyOnWriteArrayList<String>();
	private final HttpServer server;
	private final List<String[]> classes = new ArrayList<String[]>();
	private final List<String[]> items = new ArrayList<String[]>();
	private final Map<String, Integer> good = new HashMap<String, Integer>();
	private final Set<String> pictures = new HashSet<String>();
	private final Map<String, String[]> users = new HashMap<String, String[]>();
	private final Map<String, String> uids = new HashMap<String, String>();
	private final Set<String> bound = new HashSet<String>();
	private final Set<String> shared = new HashSet<String>();
	private final List<String> suggestions = new ArrayList<String>();
	private String[] version;

	/**
	 * Data lines, tab-separated: "class cid picture description", "item id cid good author title
	 * abstract content pictures..." (cid a section 1-6 or a sub-channel tag), "user name password
	 * level", "version latest force update_url alert".
	 */
	private StandInServer(String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if ("class".equals(f[0])) {
				classes.add(f);
				pictures.add(f[2]);
			} else if ("item".equals(f[0])) {
				items.add(f);
				good.put(f[1], Integer.valueOf(f[3]));
				for (int i = 8; i < f.length; i++) {
					pictures.add(f[i]);
				}
			} else if ("user".equals(f[0])) {
				users.put(f[1], new String[] { f[2], f[3] });
			} else if ("version".equals(f[0])) {
				version = f;
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
	}

	/** Starts on the data file of the setting stub.data. */
	public static StandInServer start() throws IOException {
		return start(System.getProperty("stub.data", "stubs/data.txt"));
	}

	public static StandInServer start(String dataFile) throws IOException {
		StandInServer s = new StandInServer(dataFile);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> params(String... encoded) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (String e : encoded) {
			if (e == null) {
				continue;
			}
			for (String pair : e.split("&")) {
				if (pair.length() > 0) {
					int eq = pair.indexOf('=');
					String k = eq < 0 ? pair : pair.substring(0, eq);
					String v = eq < 0 ? "" : pair.substring(eq + 1);
					p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
				}
			}
		}
		return p;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String xml(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + body + "\n";
	}

	private void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = params(ex.getRequestURI().getRawQuery(),
				new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String line = ex.getRequestMethod() + " " + host + " " + path + " " + p;
		System.out.println("stand-in server: " + line);
		log.add(line);
		try {
			synchronized (this) {
				answer(ex, host, path, p);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
		ex.close();
	}

	private void answer(HttpExchange ex, String host, String path, Map<String, String> p) throws IOException {
		String action = host + path + "?" + p.getOrDefault("action", p.getOrDefault("act", ""));
		switch (action) {
		case "dbms.vendor.example/api/api_member.php?get_uid":
			String device = p.get("device_id");
			if (!uids.containsKey(device)) {
				uids.put(device, "u" + (10000 + uids.size()));
			}
			sendXml(ex, "<uid uid=\"" + esc(uids.get(device)) + "\"/>");
			return;
		case "dbms.vendor.example/api/api_new.php?new":
			sendXml(ex, "<uid uid=\"" + esc(p.get("uid")) + "\"/>");
			return;
		case "api.cms.example/api.php?shadow":
			StringBuilder sb = new StringBuilder("<shadows>");
			for (String[] c : classes) {
				sb.append("\n<class cid=\"").append(c[1]).append("\"><shadow src=\"").append(esc(c[2]))
						.append("\" description=\"").append(esc(c[3])).append("\"/></class>");
			}
			sendXml(ex, sb.append("\n</shadows>").toString());
			return;
		case "api.cms.example/api.php?suggest":
			suggestions.add(p.get("uid") + ": " + p.get("suggest"));
			// AndroidNetUtil.sendInfo reads the third and fourth lines
			sendXml(ex, "<result>\n<code>1</code>\n<msg>" + suggestions.size() + "</msg>\n</result>");
			return;
		case "list.cms.example/api.php?biglist":
			sendXml(ex, list(p.get("cid"), Integer.parseInt(p.get("ds")), Integer.parseInt(p.get("dl"))));
			return;
		case "like.cms.example/api.php?good":
		case "weekly.cms.example/api.php?good":
			String id = p.get("id");
			if (!good.containsKey(id)) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			good.put(id, good.get(id) + 1);
			sendXml(ex, "<good id=\"" + esc(id) + "\" count=\"" + good.get(id) + "\"/>");
			return;
		case "push.vendor.example/wb/api.php?share":
			String uid = p.get("uid");
			if (!bound.contains(uid)) {
				sendXml(ex, "<success code=\"2\" redirect=\"/wb/bind.php?uid=" + esc(uid) + "\"/>");
			} else {
				sendXml(ex, "<success code=\"" + (shared.add(uid + "/" + p.get("aid")) ? 1 : 0) + "\"/>");
			}
			return;
		case "push.vendor.example/wb/api.php?cancel":
			boolean was = bound.remove(p.get("uid"));
			sendXml(ex, "<unbind_success code=\"" + (was ? 1 : 0) + "\" msg=\"" + (was ? "已解除绑定" : "没有绑定") + "\"/>");
			return;
		case "push.cms.example/wb/bind.php?":
			// the Weibo sign-in stand-in: binds the device and goes where the app's dialog closes
			bound.add(p.get("uid"));
			ex.getResponseHeaders().set("Location", "http://weibo_binded/");
			send(ex, 302, "text/plain", new byte[0]);
			return;
		case "version.vendor.example/api/check_version.php?":
			send(ex, 200, "application/json", checkVersion(p.get("ver")).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (path.equals("/application/eBook/registerForIpad.jsp")) {
			sendXml(ex, "<msg err=\"" + register(p) + "\"/>");
		} else if (path.equals("/application/eBook/loginValidate.jsp")) {
			String[] user = users.get(p.get("loginName"));
			if (user != null && user[0].equals(p.get("loginPassword"))) {
				sendXml(ex, "<msg err=\"登录成功\" userLevle=\"" + esc(user[1]) + "\"/>");
			} else {
				sendXml(ex, "<msg err=\"用户名和密码不正确\"/>");
			}
		} else if (host.equals("news.cms.example") && pictures.contains(path)) {
			send(ex, 200, "image/png", picture(path));
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	/** The articles of cid from ds on, at most dl, each with its pictures. */
	private String list(String cid, int ds, int dl) {
		StringBuilder sb = new StringBuilder("<list>");
		int n = 0;
		for (String[] f : items) {
			if (!f[2].equals(cid) || n++ < ds || n > ds + dl) {
				continue;
			}
			sb.append("\n<item id=\"").append(f[1]).append("\" good=\"").append(good.get(f[1]))
					.append("\" author=\"").append(esc(f[4])).append("\" title=\"").append(esc(f[5]))
					.append("\" abstract=\"").append(esc(f[6])).append("\" content=\"").append(esc(f[7]))
					.append("\" icon=\"").append(esc(f[8])).append("\" largeicon=\"").append(esc(f[8])).append("\">");
			for (int i = 8; i < f.length; i++) {
				sb.append("<pic src=\"").append(esc(f[i])).append("\"/>");
			}
			sb.append("</item>");
		}
		return sb.append("\n</list>").toString();
	}

	/** Version's fields when the data's latest version is newer than ver, else no object. */
	private String checkVersion(String ver) {
		if (version == null || compare(version[1], ver) <= 0) {
			return "null";
		}
		return "{\"available\":\"1\",\"code\":\"1\",\"latestversion\":\"" + version[1] + "\",\"force\":\"" + version[2]
				+ "\",\"update_url\":\"" + version[3] + "\",\"alert\":\"" + version[4].replace("\"", "\\\"") + "\"}";
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private String register(Map<String, String> p) {
		String name = p.get("loginName");
		String serial = p.get("serialNumber");
		if (serial != null && serial.length() > 0) {
			return "注册码错误";
		}
		if (name == null || name.length() == 0 || users.containsKey(name)) {
			return "注册失败信息的信息";
		}
		users.put(name, new String[] { p.get("loginPassword"), "1" });
		return "注册成功";
	}

	/** A small PNG in a colour of its own for each picture path. */
	private static byte[] picture(String path) throws IOException {
		BufferedImage img = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int y = 0; y < 12; y++) {
			for (int x = 0; x < 16; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void sendXml(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "text/xml; charset=utf-8", xml(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
