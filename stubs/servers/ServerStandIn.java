/*
 * Stand-in for the app's three servers, app-server.example, media-server.example and tvservice.example,
 * which can't be had here. One small HTTP server on 127.0.0.1 serves all three: the app reaches it as its
 * HTTP proxy (http.proxyHost and http.proxyPort), so each request comes with its full URL and is answered
 * by host and path. Channels, matches, packages, promotion codes and one demo account come from data.json
 * beside this file; accounts, points, used codes and bought packages live in memory and change as the calls
 * change them. sol_checktopup.php stands in for a billing service: it shows the points, answers unpaid and
 * adds nothing.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerStandIn implements HttpHandler {

	private static HttpServer server;

	/** Starts the stand-in once for this JVM and points the JVM's HTTP proxy at it. */
	public static synchronized void start() throws IOException, JSONException {
		if (server != null) return;
		String data = new String(Files.readAllBytes(Paths.get("stubs/servers/data.json")), StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new ServerStandIn(new JSONObject(data)));
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private static class Account {
		final String id, email, pass;
		int points;
		final JSONArray packages = new JSONArray();

		Account(String id, String email, String pass) {
			this.id = id;
			this.email = email;
			this.pass = pass;
		}

		boolean hasRunningPackage(LocalDate today) throws JSONException {
			for (int i = 0; i < packages.length(); i++) {
				JSONObject p = packages.getJSONObject(i);
				if (!today.isBefore(LocalDate.parse(p.getString("package_start")))
						&& today.isBefore(LocalDate.parse(p.getString("package_expire")))) return true;
			}
			return false;
		}
	}

	private final JSONObject data;
	private final Map<String, Account> accounts = new LinkedHashMap<>(); // by e-mail
	private final Map<String, Account> devices = new HashMap<>(); // by gsf
	private final Set<String> usedCodes = new HashSet<>();

	private ServerStandIn(JSONObject data) throws JSONException {
		this.data = data;
		JSONArray seed = data.getJSONArray("accounts");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject a = seed.getJSONObject(i);
			Account account = addAccount(a.getString("email"), a.getString("password"));
			JSONArray gsf = a.getJSONArray("devices");
			for (int j = 0; j < gsf.length(); j++) devices.put(gsf.getString(j), account);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		Map<String, String> in = form(uri.getRawQuery());
		in.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		Object out;
		try {
			out = answer(host + uri.getPath(), in);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = out == null ? "not found".getBytes(StandardCharsets.UTF_8)
				: out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "image/png"
				: out instanceof String ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(out == null ? 404 : 200, body.length);
		OutputStream stream = exchange.getResponseBody();
		stream.write(body);
		stream.close();
	}

	private synchronized Object answer(String at, Map<String, String> in) throws JSONException, IOException {
		switch (at) {
			case "app-server.example/sol_register.php": return register(in);
			case "app-server.example/sol_login.php": return login(in);
			case "app-server.example/sol_checkdevice.php": return checkDevice(in.get("gsf"));
			case "app-server.example/sol_play.php": return play(in);
			case "app-server.example/sol_checkredeem.php": return redeem(in);
			case "media-server.example/sol_sport.php": return channels();
			case "media-server.example/sol_schedule.php": return data.getJSONArray("matches");
			case "media-server.example/sol_checktopup.php": return topupPage(in.get("user"));
			case "tvservice.example/sol_packagelist.php": return data.getJSONArray("packages");
			case "tvservice.example/sol_buypackage.php": return buy(in);
			case "tvservice.example/sol_checkpackage.php": return checkPackage(in.get("TxtUser"));
		}
		return at.contains("/img/") && at.endsWith(".png") ? image(at.substring(at.lastIndexOf('/') + 1)) : null;
	}

	private JSONObject register(Map<String, String> in) throws JSONException {
		String email = in.getOrDefault("checkEmail", ""), pass = in.getOrDefault("checkPass", "");
		String gsf = in.getOrDefault("device_gsfid", "");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return message("invalid_email", "Invalid e-mail", "\"" + email + "\" is not an e-mail address");
		}
		if (accounts.containsKey(email)) {
			return message("repeat", "Already registered", email + " has an account already: log in");
		}
		if (pass.isEmpty() || gsf.isEmpty()) {
			return message("error_query", "Not saved", "The account could not be saved");
		}
		devices.put(gsf, addAccount(email, pass));
		return message("success", "Registered", "Welcome, " + email + ": this device is connected");
	}

	private JSONObject login(Map<String, String> in) throws JSONException {
		Account account = accounts.get(in.get("checkEmail"));
		String gsf = in.getOrDefault("gsf", "");
		if (account == null || !account.pass.equals(in.get("checkPass"))) {
			return message("login_fail", "Login failed", "Wrong e-mail or password");
		}
		if (gsf.isEmpty()) {
			return message("error_query", "Not connected", "This device has no id");
		}
		devices.put(gsf, account);
		return message("success", "Logged in", "This device is connected to " + account.email);
	}

	private JSONObject checkDevice(String gsf) throws JSONException {
		Account account = devices.get(gsf);
		if (account == null) return new JSONObject().put("status", "not_connect");
		return new JSONObject().put("status", "connect").put("userid", account.id)
				.put("pointnow", String.valueOf(account.points));
	}

	private JSONObject play(Map<String, String> in) throws JSONException {
		Account account = devices.get(in.get("gsf"));
		JSONObject out = new JSONObject().put("playtype", "");
		if (account == null) return out.put("playlink", "not_connect").put("pointnow", "").put("userid", "");
		out.put("pointnow", String.valueOf(account.points)).put("userid", account.id);
		if (!account.hasRunningPackage(LocalDate.now())) return out.put("playlink", "date_expire");
		JSONObject channel = find(data.getJSONArray("channels"), "live_number", in.get("playid"));
		return channel == null ? out : out.put("playlink", channel.getString("link")).put("playtype", channel.getString("type"));
	}

	private JSONObject redeem(Map<String, String> in) throws JSONException {
		Account account = byId(in.get("txtUser"));
		String code = in.getOrDefault("checkRedeem", "");
		JSONObject codes = data.getJSONObject("codes");
		if (account == null) return status("error_data");
		if (!codes.has(code)) return status("notfound");
		if (!usedCodes.add(code)) return status("use_already");
		account.points += codes.getInt(code);
		return status("redeem_complete");
	}

	private JSONObject buy(Map<String, String> in) throws JSONException {
		Account account = byId(in.get("txtUser"));
		JSONObject bought = find(data.getJSONArray("packages"), "package_id", in.get("txtPackage"));
		if (account == null || bought == null) return status("error_data");
		int price = bought.getInt("package_point");
		if (account.points < price) return status("not_enough_point");
		account.points -= price;
		LocalDate start = LocalDate.now();
		int period = bought.getInt("period");
		LocalDate expire = "month".equals(bought.getString("package_type")) ? start.plusMonths(period) : start.plusDays(period);
		account.packages.put(new JSONObject().put("package_id", bought.getString("package_id"))
				.put("package_img", bought.getString("package_img"))
				.put("package_description", bought.getString("package_description"))
				.put("package_start", start.toString()).put("package_expire", expire.toString()));
		return status("buy_complete");
	}

	private JSONArray checkPackage(String userid) {
		Account account = byId(userid);
		return account == null ? new JSONArray() : account.packages;
	}

	private JSONArray channels() throws JSONException {
		JSONArray all = data.getJSONArray("channels"), out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			out.put(new JSONObject().put("live_number", c.getString("live_number"))
					.put("live_name", c.getString("live_name")).put("live_logo", c.getString("live_logo")));
		}
		return out;
	}

	// The payment page of a billing service that isn't here: it shows the points and takes no payment
	private String topupPage(String userid) {
		Account account = byId(userid);
		String text = account == null ? "<p>No such user.</p>"
				: "<p>User " + account.id + "</p><p>Points: " + account.points + "</p>"
				+ "<p>Payment: unpaid. The payment service is not available here; no points were added.</p>";
		return "<html><head><meta charset=\"UTF-8\"><title>Top up</title></head><body><h1>Top up points</h1>"
				+ text + "</body></html>";
	}

	// A plain square placeholder, one colour for each kind of picture
	private static byte[] image(String name) throws IOException {
		int rgb = name.startsWith("logo") ? 0x1565C0 : name.startsWith("team") ? 0x2E7D32
				: name.startsWith("package") ? 0xEF6C00 : 0x757575;
		BufferedImage picture = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) picture.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", out);
		return out.toByteArray();
	}

	private Account addAccount(String email, String pass) {
		Account account = new Account(String.valueOf(accounts.size() + 1), email, pass);
		accounts.put(email, account);
		return account;
	}

	private Account byId(String id) {
		for (Account account : accounts.values()) if (account.id.equals(id)) return account;
		return null;
	}

	private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString(key).equals(value)) return list.getJSONObject(i);
		}
		return null;
	}

	private static JSONObject status(String status) throws JSONException {
		return new JSONObject().put("status", status);
	}

	private static JSONObject message(String status, String title, String message) throws JSONException {
		return status(status).put("title", title).put("message", message);
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> fields = new HashMap<>();
		if (encoded == null || encoded.isEmpty()) return fields;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}
}
