package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Twitter API, for tests and the start: the OAuth 1.0a sign-in (request token,
 * an authorize page that approves at once by redirecting to the callback, access token) and the
 * status update with a picture, as twitter4j 4.0.7 calls them. OAuth signatures are not checked.
 * twitter4j reads its URLs once per JVM, so the first start fixes the port for the whole JVM.
 */
public class TwitterServer {

	/** The user that the authorize page signs in. */
	public static final String SCREEN_NAME = "pellevel_tester";
	public static final long USER_ID = 1001L;
	/** System property that keeps the port fixed for this JVM (shared across class loaders). */
	private static final String PORT_PROPERTY = "stubserver.twitter.port";

	/** A status that was posted. */
	public static class Post {
		public final String text;
		public final byte[] media;

		Post(String text, byte[] media) {
			this.text = text;
			this.media = media;
		}
	}

	/** What was posted, oldest first. */
	public final List<Post> posts = new CopyOnWriteArrayList<Post>();
	/** When set, status updates answer 403. */
	public volatile boolean refusePosts;

	private HttpServer server;
	/** request token -> {secret, callback, verifier} */
	private final Map<String, String[]> requestTokens = new ConcurrentHashMap<String, String[]>();
	/** access token -> secret */
	private final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
	private long nextId = 1;

	/**
	 * Starts on 127.0.0.1 and points twitter4j at it. The first start in a JVM binds the given
	 * port (0 = a free one); later starts reuse that port, whatever is given.
	 */
	public static TwitterServer start(int port) throws IOException {
		String fixed = System.getProperty(PORT_PROPERTY);
		if (fixed != null)
			port = Integer.parseInt(fixed);
		TwitterServer s = new TwitterServer();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s::handle);
		s.server.start();
		if (fixed == null)
			configureTwitter4j(s.port());
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/**
	 * Sets the twitter4j URLs to this server on the port. It counts only before twitter4j first
	 * loads its configuration, and it fixes the port that later starts use.
	 */
	public static void configureTwitter4j(int port) {
		String base = "http://127.0.0.1:" + port + "/";
		System.setProperty(PORT_PROPERTY, String.valueOf(port));
		System.setProperty("twitter4j.restBaseURL", base + "1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
		System.setProperty("twitter4j.oauth.authenticationURL", base + "oauth/authenticate");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			// OAuth parameters come in the Authorization header; twitter4j sends oauth_callback and
			// oauth_verifier in the form body.
			Map<String, String> oauth = oauthParams(ex.getRequestHeaders().getFirst("Authorization"));
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				ApiServer.parseForm(new String(body, StandardCharsets.UTF_8), oauth);
			if (path.equals("/oauth/request_token"))
				requestToken(ex, oauth);
			else if (path.equals("/oauth/authorize") || path.equals("/oauth/authenticate"))
				authorize(ex);
			else if (path.equals("/oauth/access_token"))
				accessToken(ex, oauth);
			else if (path.startsWith("/1.1/")) {
				if (!accessTokens.containsKey(String.valueOf(oauth.get("oauth_token"))))
					send(ex, 401, "application/json", error(89, "Invalid or expired token."));
				else if (path.equals("/1.1/statuses/update_with_media.json"))
					updateWithMedia(ex, multipart(type, body));
				else
					send(ex, 404, "application/json", error(34, "Sorry, that page does not exist."));
			} else
				send(ex, 404, "text/plain", "not found");
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private void requestToken(HttpExchange ex, Map<String, String> oauth) throws IOException {
		String token = UUID.randomUUID().toString();
		String secret = UUID.randomUUID().toString();
		requestTokens.put(token, new String[] { secret, oauth.get("oauth_callback"), null });
		send(ex, 200, "application/x-www-form-urlencoded", "oauth_token=" + token
				+ "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
	}

	/** Approves at once: redirects to the callback with the token and a fresh verifier. */
	private void authorize(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		ApiServer.parseForm(ex.getRequestURI().getRawQuery(), q);
		String token = q.get("oauth_token");
		String[] rt = token == null ? null : requestTokens.get(token);
		if (rt == null || rt[1] == null) {
			send(ex, 401, "text/plain", "unknown oauth_token");
			return;
		}
		rt[2] = UUID.randomUUID().toString();
		String cb = rt[1];
		ex.getResponseHeaders().set("Location", cb + (cb.contains("?") ? "&" : "?") + "oauth_token="
				+ enc(token) + "&oauth_verifier=" + enc(rt[2]));
		send(ex, 302, "text/plain", "");
	}

	private void accessToken(HttpExchange ex, Map<String, String> oauth) throws IOException {
		String token = oauth.get("oauth_token");
		String[] rt = token == null ? null : requestTokens.get(token);
		if (rt == null || rt[2] == null || !rt[2].equals(oauth.get("oauth_verifier"))) {
			send(ex, 401, "text/plain", "Invalid request token or verifier.");
			return;
		}
		requestTokens.remove(token);
		String access = USER_ID + "-" + UUID.randomUUID();
		String secret = UUID.randomUUID().toString();
		accessTokens.put(access, secret);
		send(ex, 200, "application/x-www-form-urlencoded", "oauth_token=" + access
				+ "&oauth_token_secret=" + secret + "&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME);
	}

	private void updateWithMedia(HttpExchange ex, Map<String, byte[]> parts) throws IOException {
		if (refusePosts) {
			send(ex, 403, "application/json", error(261, "Posting refused."));
			return;
		}
		byte[] status = parts.get("status");
		String text = status == null ? "" : new String(status, StandardCharsets.UTF_8);
		posts.add(new Post(text, parts.get("media[]")));
		long id;
		synchronized (this) {
			id = nextId++;
		}
		String date = "Mon Jan 01 12:00:00 +0000 2024";
		send(ex, 200, "application/json", "{\"created_at\":\"" + date + "\",\"id\":" + id
				+ ",\"id_str\":\"" + id + "\",\"text\":" + ApiServer.json(text) + ",\"user\":{\"id\":" + USER_ID
				+ ",\"id_str\":\"" + USER_ID + "\",\"screen_name\":\"" + SCREEN_NAME
				+ "\",\"created_at\":\"" + date + "\"}}");
	}

	/** Parameters of an "OAuth k=\"v\", ..." Authorization header, decoded. */
	private static Map<String, String> oauthParams(String header) {
		Map<String, String> m = new HashMap<String, String>();
		if (header == null || !header.startsWith("OAuth "))
			return m;
		for (String p : header.substring(6).split(",")) {
			int eq = p.indexOf('=');
			if (eq < 0)
				continue;
			String v = p.substring(eq + 1).trim();
			if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2)
				v = v.substring(1, v.length() - 1);
			m.put(p.substring(0, eq).trim(), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	/** The parts of a multipart/form-data body by field name. */
	private static Map<String, byte[]> multipart(String contentType, byte[] body) {
		Map<String, byte[]> m = new HashMap<String, byte[]>();
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0)
			return m;
		String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, start);
			if (headEnd < 0 || next < 0)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int n = head.indexOf("name=\"");
			if (n >= 0) {
				String name = head.substring(n + 6, head.indexOf('"', n + 6));
				m.put(name, Arrays.copyOfRange(body, headEnd + 4, next - 2));
			}
			pos = next;
		}
		return m;
	}

	private static int indexOf(byte[] a, byte[] x, int from) {
		outer: for (int i = from; i <= a.length - x.length; i++) {
			for (int j = 0; j < x.length; j++)
				if (a[i + j] != x[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static String error(int code, String message) {
		return "{\"errors\":[{\"code\":" + code + ",\"message\":" + ApiServer.json(message) + "}]}";
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		ApiServer.send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}
}
