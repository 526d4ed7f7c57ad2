/*
 * Stand-in for the app's web backend: the message board MenuScreen posts to
 * (https://gcm.backend.example/irctcticketbooking/messageBoard) and the push registration GcmUtility
 * posts to (https://gcm.service.example/ticketbooking/updateGCM). One HttpsServer on 127.0.0.1:443
 * serves both, over https only, as the app calls them. The JVM finds those names in the file given by
 * -Djdk.net.hosts.file; the board answer is messageboard.json next to that file; the HTTPS key is
 * the keystore given by -Djavax.net.ssl.trustStore. Robolectric loads this class again in each
 * sandbox, so every copy hands its calls to the one the system class loader holds: one server, one
 * state per JVM.
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

	private static final Class<?> HOME = home();
	private static HttpsServer https;
	private static volatile String board;
	// Handlers take no lock: stop() holds one while it waits for the handler thread to end.
	private static final List<Map<String, String>> registrations = new CopyOnWriteArrayList<Map<String, String>>();

	/** Starts the server, or leaves it running if it already is. */
	public static synchronized void start() throws Exception {
		if (HOME != Backend.class) {
			call("start");
			return;
		}
		if (https != null) {
			return;
		}
		SSLContext ssl = sslContext();
		// The JDK opens server sockets with SO_REUSEADDR on Linux, so a restart binds again at once.
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/irctcticketbooking/messageBoard", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				ex.getRequestBody().readAllBytes();
				answer(ex, boardText());
			}
		});
		https.createContext("/ticketbooking/updateGCM", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> fields = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
				registrations.add(fields);
				answer(ex, "{\"errorCode\":\"0000\"}");
			}
		});
		https.start();
	}

	/** Stops the server, forgets the registrations and goes back to the board file. */
	public static synchronized void stop() throws Exception {
		if (HOME != Backend.class) {
			call("stop");
			return;
		}
		if (https != null) {
			https.stop(0);
			https = null;
		}
		board = null;
		registrations.clear();
	}

	/** The whole answer of the message board until stop(); null goes back to the board file. */
	public static void setBoard(String json) throws Exception {
		if (HOME != Backend.class) {
			call("setBoard", json);
			return;
		}
		board = json;
	}

	/** The form fields of each registration received since start, oldest first. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> registrations() throws Exception {
		if (HOME != Backend.class) {
			return (List<Map<String, String>>) call("registrations");
		}
		return new ArrayList<Map<String, String>>(registrations);
	}

	private static String boardText() throws IOException {
		if (board != null) {
			return board;
		}
		return new String(Files.readAllBytes(Paths.get(System.getProperty("jdk.net.hosts.file"))
				.resolveSibling("messageboard.json")), StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "ISO-8859-1"),
						URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
			}
		}
		return fields;
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore store = KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, password);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static Class<?> home() {
		try {
			return Class.forName(Backend.class.getName(), true, ClassLoader.getSystemClassLoader());
		} catch (ClassNotFoundException e) {
			return Backend.class;
		}
	}

	private static Object call(String name, Object... args) throws Exception {
		for (Method m : HOME.getMethods()) {
			if (m.getName().equals(name)) {
				try {
					return m.invoke(null, args);
				} catch (InvocationTargetException e) {
					throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
				}
			}
		}
		throw new NoSuchMethodException(name);
	}
}
