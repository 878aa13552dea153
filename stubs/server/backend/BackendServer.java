package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's backend server: the same API (Backend) over http on 127.0.0.1:80 and https on
 * 127.0.0.1:443, whatever the Host; stubs/hosts points every host name the app uses here. Run from the project
 * root (it reads stubs/server/seed.json and stubs/backend.p12). Started by StartBackend before the tests, or
 * alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.BackendServer
 */
public final class BackendServer {

	/** The TLS key and certificate (its SANs: every host in stubs/hosts); keystore password "bocheke". */
	private static final String KEYSTORE = "stubs/backend.p12";
	private static final char[] PASSWORD = "bocheke".toCharArray();
	private static final String SEED = "stubs/server/seed.json";
	/**
	 * The running backend's hooks, kept in the system properties: Robolectric loads a test's own copy of this
	 * class, so the hooks reach the server through a JDK type rather than through this class's statics.
	 */
	private static final String HOOKS = "backend.hooks";

	private BackendServer() {
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("[backend] listening on http://127.0.0.1:80 and https://127.0.0.1:443");
		Thread.currentThread().join();
	}

	/** Starts the server once per JVM; throws (BindException) when the ports are taken, e.g. by a server running alone. */
	public static synchronized void start() throws IOException, GeneralSecurityException {
		if (System.getProperties().get(HOOKS) != null) {
			return;
		}
		Backend backend = new Backend(JSON.parseObject(Files.readString(Path.of(SEED)), Feature.OrderedField));
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Path.of(KEYSTORE))) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		// Robolectric later puts Conscrypt first among the security providers, and the JDK's TLS tables,
		// set up on first use, then fail (ECFieldF2m): set them up now, while the JDK's providers lead.
		tls.createSSLEngine();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		HttpsServer https;
		try {
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		} catch (IOException e) {
			http.stop(0);
			throw e;
		}
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		for (HttpServer server : List.of(http, https)) {
			server.createContext("/", exchange -> serve(backend, exchange));
			server.setExecutor(Executors.newCachedThreadPool(task -> {
				Thread thread = new Thread(task, "backend");
				thread.setDaemon(true);
				return thread;
			}));
			server.start();
		}
		System.getProperties().put(HOOKS, (BiFunction<String, String, String>) (name, arg) -> {
			synchronized (backend) {
				return backend.hook(name, arg);
			}
		});
	}

	/** Test hook: the last captcha sent to this mobile number (also printed when sent), or null. */
	public static String captcha(String mobile) {
		return hook("captcha", mobile);
	}

	/** Test hook: completes the payment of an unpaid order (nothing else does); false when there is none. */
	public static boolean pay(long orderId) {
		return Boolean.parseBoolean(hook("pay", String.valueOf(orderId)));
	}

	/** Test hook: a NEW reservation becomes VERIFIED (the driver arrived); false when there is none. */
	public static boolean verifyReservation(long reservationId) {
		return Boolean.parseBoolean(hook("verify", String.valueOf(reservationId)));
	}

	/** Test hook: the next request to this path answers a server error (HTTP 500, a text page). */
	public static void fail(String path) {
		hook("fail", path);
	}

	/** Test hook: the newest version of the app that /updates/android offers. */
	public static void setNewestVersion(int code, String name, String url, String description) {
		hook("version", JSON.toJSONString(Backend.data("code", code, "name", name, "url", url, "description", description)));
	}

	@SuppressWarnings("unchecked")
	private static String hook(String name, String arg) {
		try {
			start();
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("backend not running in this JVM", e);
		}
		return ((BiFunction<String, String, String>) System.getProperties().get(HOOKS)).apply(name, arg);
	}

	/** Reads params (query and form body, POST's _method override) and the token cookies, then answers. */
	private static void serve(Backend backend, HttpExchange exchange) throws IOException {
		try {
			Map<String, String> params = new HashMap<>();
			form(exchange.getRequestURI().getRawQuery(), params);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
				form(new String(body, StandardCharsets.UTF_8), params);
			}
			String method = exchange.getRequestMethod().toUpperCase();
			if ("POST".equals(method) && params.containsKey("_method")) {
				method = params.remove("_method").toUpperCase();
			}
			// token="v", token=v or $Version=1; token="v": every non-empty token value
			List<String> tokens = new ArrayList<>();
			for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
				for (String cookie : header.split("[;,]")) {
					String[] pair = cookie.trim().split("=", 2);
					if (pair.length == 2 && "token".equals(pair[0].trim()) && !pair[1].replace("\"", "").isEmpty()) {
						tokens.add(pair[1].replace("\"", "").trim());
					}
				}
			}
			String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
			path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
			Backend.Reply reply;
			synchronized (backend) {
				reply = backend.handle(method, path, params, tokens);
			}
			exchange.getResponseHeaders().set("Content-Type", reply.type());
			exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
			exchange.getResponseBody().write(reply.body());
		} catch (RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private static void form(String encoded, Map<String, String> params) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}
}
