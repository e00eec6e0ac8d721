/*
 * Stand-in for the app's order server, for trying and testing the app on this machine.
 * A small HTTP server on 127.0.0.1 (port 8091 unless told otherwise):
 *   POST (or GET) /WebServices/<Service>.svc/<op>  JSON in, JSON out, by the operations the areas
 *                                                 in AREAS register under "<Service>.svc/<op>";
 *   GET /images/<name>      a plain solid-colour placeholder for an image named in the data;
 *   GET /uploads/<id>.jpg   an uploaded image or portrait, kept in memory;
 *   GET /news/<id>.html     the page of a news item;
 *   GET /download/<file>    the update download (a placeholder file).
 * Every start loads a fresh State from the data file (see State.load).
 * Run alone: java -cp <classes>:<android-all jar>:stubs/server orderserver.OrderServer [port]
 */
package orderserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.json.JSONTokener;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class OrderServer {
	static {
		// 图片占位在无显示的机器上生成
		System.setProperty("java.awt.headless", "true");
	}

	public static final int DEFAULT_PORT = 8091;
	/** System property for the port of start() and main (a first argument to main wins). */
	public static final String PORT_PROPERTY = "orderserver.port";

	/**
	 * Area classes (in package orderserver, implementing Area, with a no-argument constructor)
	 * whose operations are registered. Names not yet written are skipped, so an area is added by
	 * writing its file under one of these names.
	 */
	static final String[] AREAS = { "AdvertOps", "UserOps", "VersionOps", "StoreOps",
			"MenuOps", "AccountOps", "OrderOps", "UploadOps", "MoreOps" };

	/** Generated placeholder images by name (the same name always gives the same picture). */
	private static final Map<String, byte[]> IMAGE_CACHE = new ConcurrentHashMap<String, byte[]>();

	/** The data of this run. Operations run holding its lock; tests may read or change it likewise. */
	public final State state;
	private final Map<String, Op> ops = new TreeMap<String, Op>();
	private final HttpServer server;
	private final ExecutorService pool;

	private OrderServer(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		state = State.load(server.getAddress().getPort());
		for (String name : AREAS) {
			Class<?> c;
			try {
				c = Class.forName("orderserver." + name);
			} catch (ClassNotFoundException e) {
				continue;
			}
			((Area) c.getDeclaredConstructor().newInstance()).register(ops);
		}
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "orderserver");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(pool);
		server.createContext("/", new Handler());
	}

	/** Starts on 127.0.0.1:port (0 picks a free port) with fresh state from the data file. */
	public static OrderServer start(int port) throws Exception {
		OrderServer s = new OrderServer(port);
		s.server.start();
		return s;
	}

	/** Starts on the port of -Dorderserver.port, else 8091. */
	public static OrderServer start() throws Exception {
		return start(Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** The port listened on. */
	public int port() {
		return server.getAddress().getPort();
	}

	/** The registered operations by "<Service>.svc/<op>" (read-only). */
	public Map<String, Op> ops() {
		return Collections.unmodifiableMap(ops);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0])
				: Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
		final OrderServer s = start(port);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				s.stop();
			}
		});
		System.out.println("[orderserver] listening on 127.0.0.1:" + s.port() + ", URLs as "
				+ s.state.base() + "; operations: " + s.ops.keySet());
		System.out.println("[orderserver] merchant side, typed here: order <number> <status>"
				+ " | cancel <order number> <line id> <reason> | upload <id> <status> | point <record id> <status>");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			System.out.println("[orderserver] " + (command(s.state, line.trim().split("\\s+", 4)) ? "set: " : "not set: ") + line);
		}
		new CountDownLatch(1).await();
	}

	/** One command of the merchant side (or the back office) typed on the console, as words; false when it sets nothing. */
	private static boolean command(State state, String[] w) {
		if (w.length == 4 && w[0].equals("cancel") && w[2].matches("\\d+")) {
			return state.cancelOrderLine(w[1], Integer.parseInt(w[2]), w[3]);
		}
		if (w.length != 3 || !w[2].matches("\\d+")) {
			return false;
		}
		int status = Integer.parseInt(w[2]);
		if (w[0].equals("order")) {
			return state.setOrderStatus(w[1], status);
		}
		int id = w[1].matches("\\d+") ? Integer.parseInt(w[1]) : -1;
		return w[0].equals("upload") ? state.setUploadStatus(id, status)
				: w[0].equals("point") && state.setPointStatus(id, status);
	}

	// ---------------------------------------------------------------- handling

	private class Handler implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			try {
				String path = ex.getRequestURI().getPath();
				if (path.startsWith("/WebServices/")) {
					operation(ex, path.substring("/WebServices/".length()));
				} else if (path.startsWith("/images/")) {
					image(ex, path.substring("/images/".length()));
				} else if (path.startsWith("/uploads/")) {
					upload(ex, path.substring("/uploads/".length()));
				} else if (path.startsWith("/news/")) {
					news(ex, path.substring("/news/".length()));
				} else if (path.startsWith("/download/")) {
					download(ex, path.substring("/download/".length()));
				} else {
					notFound(ex);
				}
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		}
	}

	private void operation(HttpExchange ex, String key) throws Exception {
		String body = new String(readAll(ex.getRequestBody()), charsetOf(ex));
		log(ex.getRequestMethod() + " " + key + " " + shorten(body));
		Op op = ops.get(key);
		if (op == null) {
			sendJson(ex, 404, new JSONObject().put("Message", "unknown operation " + key));
			return;
		}
		JSONObject request;
		if (body.trim().length() == 0) {
			request = new JSONObject();
		} else {
			Object v = new JSONTokener(body).nextValue();
			if (!(v instanceof JSONObject)) {
				sendJson(ex, 400, new JSONObject().put("Message", "the body is not a JSON object"));
				return;
			}
			request = (JSONObject) v;
		}
		JSONObject reply;
		synchronized (state) {
			reply = op.handle(state, request);
		}
		if (reply == null) {
			reply = new JSONObject();
		}
		log("  -> " + shorten(reply.toString()));
		sendJson(ex, 200, reply);
	}

	private void image(HttpExchange ex, String name) throws Exception {
		boolean known;
		synchronized (state) {
			known = state.imageNames.contains(name);
		}
		String format = name.endsWith(".png") ? "png"
				: (name.endsWith(".jpg") || name.endsWith(".jpeg")) ? "jpg" : null;
		if (!known || format == null) {
			notFound(ex);
			return;
		}
		byte[] bytes = IMAGE_CACHE.get(name);
		if (bytes == null) {
			bytes = placeholder(name, format);
			IMAGE_CACHE.put(name, bytes);
		}
		send(ex, 200, format.equals("png") ? "image/png" : "image/jpeg", bytes);
	}

	/** A solid-colour picture, its colour made from the name; wide for ads and backgrounds. */
	static byte[] placeholder(String name, String format) throws IOException {
		int w = 160, h = 160;
		if (name.startsWith("roll_") || name.startsWith("store_bg_")) {
			w = 640;
			h = 260;
		} else if (name.startsWith("column_")) {
			w = 320;
			h = 160;
		}
		float hue = (name.hashCode() & 0x7fffffff) % 360 / 360f;
		int rgb = Color.HSBtoRGB(hue, 0.45f, 0.9f) & 0xffffff;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	private void upload(HttpExchange ex, String file) throws Exception {
		byte[] bytes = null;
		if (file.matches("\\d{1,9}\\.jpg")) {
			synchronized (state) {
				int id = Integer.parseInt(file.substring(0, file.length() - 4));
				State.Upload u = state.findUpload(id) != null ? state.findUpload(id) : state.findPortrait(id);
				if (u != null) {
					bytes = u.bytes;
				}
			}
		}
		if (bytes == null) {
			notFound(ex);
			return;
		}
		send(ex, 200, "image/jpeg", bytes);
	}

	private void news(HttpExchange ex, String file) throws Exception {
		State.News n = null;
		if (file.matches("\\d{1,9}\\.html")) {
			synchronized (state) {
				n = state.findNews(Integer.parseInt(file.substring(0, file.length() - 5)));
			}
		}
		if (n == null) {
			notFound(ex);
			return;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setTimeZone(State.ZONE);
		String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<title>" + escape(n.title) + "</title></head>\n<body>\n<h3>" + escape(n.title)
				+ "</h3>\n<p style=\"color:#888\">" + f.format(new java.util.Date(n.time))
				+ "</p>\n" + n.content + "\n</body></html>\n";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private void download(HttpExchange ex, String file) throws Exception {
		byte[] bytes = null;
		synchronized (state) {
			if (file.equals(state.version.file)) {
				bytes = state.downloadBytes;
			}
		}
		if (bytes == null) {
			notFound(ex);
			return;
		}
		send(ex, 200, "application/vnd.android.package-archive", bytes);
	}

	// ---------------------------------------------------------------- helpers

	private static void notFound(HttpExchange ex) throws IOException {
		log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> 404");
		send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private static void sendJson(HttpExchange ex, int code, JSONObject o) throws IOException {
		send(ex, code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head || bytes.length == 0 ? -1 : bytes.length);
		if (!head && bytes.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	/** The charset named in the request's Content-Type, else UTF-8. */
	private static Charset charsetOf(HttpExchange ex) {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null) {
			for (String part : type.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					try {
						return Charset.forName(part.substring(8).trim().replace("\"", ""));
					} catch (Exception e) {
						break;
					}
				}
			}
		}
		return StandardCharsets.UTF_8;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String shorten(String s) {
		return s.length() > 300 ? s.substring(0, 300) + "...(" + s.length() + " chars)" : s;
	}

	private static void log(String line) {
		System.out.println("[orderserver] " + line);
	}
}
