// Stand-in for the product API server: sign-in, node list, heartbeat, goods, purchase verify, event report and ping, answered from stubs/api/data.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class ApiServer {
	static final SecretKeySpec KEY = new SecretKeySpec("MidevelApiV2Key!".getBytes(StandardCharsets.US_ASCII), "AES");
	static final SecureRandom RANDOM = new SecureRandom();
	static final Set<String> ENCRYPTED = Set.of("/vpn_account/openlogin", "/bridge/list", "/bridge/heartbeat",
			"/pay_in_app/product/list", "/pay_in_app/purchase/verify");
	static final Pattern FLAG = Pattern.compile("/flag/([A-Za-z0-9_-]+)\\.png");
	static final Map<String, String[]> sAccounts = new HashMap<>();
	static final Map<String, Long> sTraffic = new HashMap<>();
	static Map<String, Object> sNodes, sGoods, sAccountsData;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		String env = System.getenv("MIDEVEL_API_PORT");
		int port = Integer.parseInt(args.length > 0 ? args[0] : env != null && !env.isEmpty() ? env : "18765");
		Path dir = Path.of(System.getProperty("api.data", System.getenv().getOrDefault("MIDEVEL_API_DATA", "stubs/api/data")));
		sNodes = readJson(dir.resolve("nodes.json"));
		sGoods = readJson(dir.resolve("goods.json"));
		sAccountsData = readJson(dir.resolve("accounts.json"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ApiServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		log("ApiServer listening on http://localhost:" + server.getAddress().getPort());
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> readJson(Path file) throws IOException {
		return (Map<String, Object>) new Json(Files.readString(file)).parse();
	}

	static synchronized void log(String line) {
		System.out.println(line);
		System.out.flush();
	}

	@SuppressWarnings("unchecked")
	static void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
			String head = method + " " + ex.getRequestURI();
			String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			boolean post = method.equals("POST"), enc = post && ENCRYPTED.contains(path);
			String text;
			try {
				text = enc && !raw.isEmpty() ? decrypt(raw) : raw;
			} catch (Exception e) {
				log(head + " " + oneLine(raw));
				send(ex, 400, "text/plain", "bad body".getBytes(StandardCharsets.UTF_8));
				return;
			}
			log(text.isEmpty() ? head : head + " " + oneLine(text));
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) host = "localhost:" + ex.getLocalAddress().getPort();
			Map<String, Object> body = enc ? (Map<String, Object>) new Json(text.isEmpty() ? "{}" : text).parse() : null;
			Matcher flag = FLAG.matcher(path);
			Object answer;
			if (enc && path.equals("/vpn_account/openlogin")) {
				answer = openLogin(body, ex.getRemoteAddress().getAddress().getHostAddress());
			} else if (enc && path.equals("/bridge/list")) {
				answer = map("result", "ok", "vip_list", nodes("vip_list", host), "free_list", nodes("free_list", host));
			} else if (enc && path.equals("/bridge/heartbeat")) {
				answer = map("result", "ok", "total_traffic", heartbeat(body));
			} else if (enc && path.equals("/pay_in_app/product/list")) {
				answer = map("ret", 0, "data", map("items", sGoods.get("items")));
			} else if (enc && path.equals("/pay_in_app/purchase/verify")) {
				answer = map("ret", 0, "data", map("items", verify(body)));
			} else if (post && path.equals("/api/event_report/v1/vidhunter/event/report")) {
				send(ex, 200, "application/json", "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
				return;
			} else if (method.equals("GET") && path.equals("/ping")) {
				send(ex, 200, "application/octet-stream", new byte[1024]);
				return;
			} else if (method.equals("GET") && flag.matches()) {
				send(ex, 200, "image/png", flag(flag.group(1)));
				return;
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 200, "application/octet-stream", encrypt(Json.write(answer)).getBytes(StandardCharsets.US_ASCII));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static String oneLine(String s) {
		return s.replaceAll("[\\r\\n]+", " ");
	}

	static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		ex.getResponseBody().write(data);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> openLogin(Map<String, Object> body, String remoteIp) {
		String device = String.valueOf(body.get("device_id"));
		String[] account;
		synchronized (sAccounts) {
			account = sAccounts.computeIfAbsent(device, d -> new String[] {
					UUID.randomUUID().toString().replace("-", ""), String.valueOf(100001 + sAccounts.size())});
		}
		boolean forbidden = ((List<?>) sAccountsData.get("forbidden_ips")).contains(remoteIp);
		return map("result", forbidden ? "ip_forbidden" : "ok", "token", account[0], "uid", account[1],
				"account_info", map("nickname", "User " + account[1], "username", "user" + account[1], "pic", "", "gender", 0, "vip", 0));
	}

	@SuppressWarnings("unchecked")
	static List<Object> nodes(String list, String host) {
		List<Object> out = new ArrayList<>();
		for (Object o : (List<Object>) sNodes.get(list)) {
			Map<String, Object> node = new LinkedHashMap<>((Map<String, Object>) o);
			node.put("server", host);
			node.put("icon_url", "http://" + host + node.get("icon_url"));
			out.add(node);
		}
		return out;
	}

	static long heartbeat(Map<String, Object> body) {
		Object incre = body.get("incre_traffic");
		long add = incre instanceof Number ? ((Number) incre).longValue() : 0L;
		synchronized (sTraffic) {
			return sTraffic.merge(String.valueOf(body.get("device_id")), add, Long::sum);
		}
	}

	@SuppressWarnings("unchecked")
	static List<Object> verify(Map<String, Object> body) {
		List<Object> items = new ArrayList<>();
		Object purchases = body.get("purchases");
		if (purchases instanceof List) {
			for (Object p : (List<Object>) purchases) {
				Object signed = ((Map<String, Object>) p).get("signed_data");
				Object sku = signed instanceof String ? ((Map<String, Object>) new Json((String) signed).parse()).get("productId") : null;
				items.add(map("sku", sku == null ? "" : sku, "verify_status", "verify_failed"));
			}
		}
		return items;
	}

	static byte[] flag(String code) throws IOException {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		int h = code.toLowerCase().hashCode();
		Color color = Color.getHSBColor((Math.floorMod(h, 360)) / 360f, 0.55f + Math.floorMod(h >> 9, 4) * 0.1f, 0.85f);
		for (int y = 0; y < 30; y++) for (int x = 0; x < 40; x++) image.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static String encrypt(String json) throws Exception {
		byte[] iv = new byte[16];
		RANDOM.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
		byte[] enc = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
		byte[] all = new byte[16 + enc.length];
		System.arraycopy(iv, 0, all, 0, 16);
		System.arraycopy(enc, 0, all, 16, enc.length);
		return Base64.getEncoder().encodeToString(all);
	}

	static String decrypt(String text) throws Exception {
		byte[] all = Base64.getDecoder().decode(text);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(all, 0, 16));
		return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
	}

	static final class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		Object parse() {
			Object v = value();
			ws();
			if (i != s.length()) throw error();
			return v;
		}

		RuntimeException error() {
			return new IllegalArgumentException("bad JSON at " + i);
		}

		void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		boolean eat(char c) {
			ws();
			if (i < s.length() && s.charAt(i) == c) {
				i++;
				return true;
			}
			return false;
		}

		void expect(char c) {
			if (!eat(c)) throw error();
		}

		Object value() {
			ws();
			if (i >= s.length()) throw error();
			char c = s.charAt(i);
			if (c == '{') {
				i++;
				Map<String, Object> m = new LinkedHashMap<>();
				if (eat('}')) return m;
				do {
					ws();
					String k = string();
					expect(':');
					m.put(k, value());
				} while (eat(','));
				expect('}');
				return m;
			}
			if (c == '[') {
				i++;
				List<Object> l = new ArrayList<>();
				if (eat(']')) return l;
				do l.add(value()); while (eat(','));
				expect(']');
				return l;
			}
			if (c == '"') return string();
			for (Object w : new Object[] {true, false, null}) {
				if (s.startsWith(String.valueOf(w), i)) {
					i += String.valueOf(w).length();
					return w;
				}
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			String n = s.substring(start, i);
			if (n.isEmpty()) throw error();
			if (n.matches("-?\\d{1,18}")) return Long.parseLong(n);
			return Double.parseDouble(n);
		}

		String string() {
			if (i >= s.length() || s.charAt(i) != '"') throw error();
			StringBuilder b = new StringBuilder();
			for (i++; ; i++) {
				if (i >= s.length()) throw error();
				char c = s.charAt(i);
				if (c == '"') {
					i++;
					return b.toString();
				}
				if (c != '\\') {
					b.append(c);
					continue;
				}
				c = s.charAt(++i);
				switch (c) {
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'n': b.append('\n'); break;
					case 'r': b.append('\r'); break;
					case 't': b.append('\t'); break;
					case 'u': b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
					default: b.append(c);
				}
			}
		}

		static String write(Object v) {
			StringBuilder b = new StringBuilder();
			write(b, v);
			return b.toString();
		}

		static void write(StringBuilder b, Object v) {
			if (v instanceof Map) {
				b.append('{');
				String sep = "";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					b.append(sep);
					write(b, String.valueOf(e.getKey()));
					b.append(':');
					write(b, e.getValue());
					sep = ",";
				}
				b.append('}');
			} else if (v instanceof List) {
				b.append('[');
				String sep = "";
				for (Object o : (List<?>) v) {
					b.append(sep);
					write(b, o);
					sep = ",";
				}
				b.append(']');
			} else if (v instanceof String) {
				b.append('"');
				for (char c : ((String) v).toCharArray()) {
					if (c == '"' || c == '\\') b.append('\\').append(c);
					else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
					else b.append(c);
				}
				b.append('"');
			} else {
				b.append(v);
			}
		}
	}
}
