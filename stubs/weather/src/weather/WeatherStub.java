/*
 * STAND-IN, NOT PART OF THE APP: a small local replacement for the apixu weather API
 * (http://api.apixu.com/v1/) and its icon host (cdn.apixu.com), for tests and tries.
 * The real service is not reachable; stubs/hosts points its host names at 127.0.0.1.
 *
 * Answers GET /v1/current.json and /v1/forecast.json (parameters key, q, days) from the small
 * table of places below, and serves the icon paths its answers name
 * (/weather/64x64/day/NNN.png) as placeholder PNGs drawn here, one solid shape per condition.
 * Any Host header is accepted. Any non-empty key is accepted.
 *
 * By hand:  java stubs/weather/src/weather/WeatherStub.java [port]   (default port 80)
 * In tests: HttpServer server = weather.WeatherStub.start(port); ... server.stop(0);
 */
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class WeatherStub {

	/** A place the stand-in knows. */
	static final class Place {
		final String name;
		final double lat;
		final double lon;
		final double tempC;
		final String conditionText;
		final int conditionCode;
		final int icon;

		Place(String name, double lat, double lon, double tempC, String conditionText,
			  int conditionCode, int icon) {
			this.name = name;
			this.lat = lat;
			this.lon = lon;
			this.tempC = tempC;
			this.conditionText = conditionText;
			this.conditionCode = conditionCode;
			this.icon = icon;
		}
	}

	/** The places, the app's city (city_name_0001) first; auto:ip answers with the first. */
	static final Place[] PLACES = {
		new Place("Cittadina", 45.07, 7.69, 21.5, "Sunny", 1000, 113),
		new Place("Milano", 45.46, 9.19, 18.0, "Partly cloudy", 1003, 116),
		new Place("Roma", 41.89, 12.48, 24.3, "Overcast", 1009, 122),
		new Place("Napoli", 40.85, 14.27, 16.2, "Light rain", 1183, 296),
	};

	static final String ICON_HOST = "//cdn.apixu.com";

	private static final Pattern LAT_LON = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");
	private static final Pattern ICON_PATH = Pattern.compile("/weather/64x64/(?:day|night)/(\\d+)\\.png");

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		start(port);
		System.out.println("Weather stand-in listening on 127.0.0.1:" + port);
	}

	/** Starts the stand-in on 127.0.0.1:port and returns it; stop it with server.stop(0). */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", WeatherStub::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/v1/current.json")) {
				answerWeather(exchange, false);
			} else if (path.equals("/v1/forecast.json")) {
				answerWeather(exchange, true);
			} else {
				Matcher m = ICON_PATH.matcher(path);
				byte[] png = m.matches() ? icon(Integer.parseInt(m.group(1))) : null;
				if (png != null) {
					send(exchange, 200, "image/png", png);
				} else {
					send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				}
			}
		} finally {
			exchange.close();
		}
	}

	private static void answerWeather(HttpExchange exchange, boolean forecast) throws IOException {
		Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
		String key = params.get("key");
		if (key == null || key.trim().isEmpty()) {
			sendJson(exchange, 401, error(1002, "API key not provided."));
			return;
		}
		Place place = find(params.get("q"));
		if (place == null) {
			sendJson(exchange, 400, error(1006, "No matching location found."));
			return;
		}
		StringBuilder json = new StringBuilder();
		json.append("{\"location\":{\"name\":\"").append(place.name)
			.append("\",\"country\":\"Italy\",\"lat\":").append(place.lat)
			.append(",\"lon\":").append(place.lon).append("},");
		json.append("\"current\":{\"temp_c\":").append(place.tempC)
			.append(",\"condition\":").append(condition(place)).append("}");
		if (forecast) {
			int days = days(params.get("days"));
			json.append(",\"forecast\":{\"forecastday\":[");
			LocalDate today = LocalDate.now();
			for (int i = 0; i < days; i++) {
				if (i > 0) {
					json.append(",");
				}
				json.append("{\"date\":\"").append(today.plusDays(i))
					.append("\",\"day\":{\"maxtemp_c\":").append(round(place.tempC + 3 + i % 2))
					.append(",\"mintemp_c\":").append(round(place.tempC - 6 + i % 2))
					.append(",\"condition\":").append(condition(place)).append("}}");
			}
			json.append("]}");
		}
		json.append("}");
		sendJson(exchange, 200, json.toString());
	}

	/** q: a place name (any case), "lat,lon" (the nearest place) or auto:ip (the first place). */
	static Place find(String q) {
		if (q == null) {
			return null;
		}
		String name = q.trim();
		if (name.equalsIgnoreCase("auto:ip")) {
			return PLACES[0];
		}
		Matcher m = LAT_LON.matcher(name);
		if (m.matches()) {
			double lat = Double.parseDouble(m.group(1));
			double lon = Double.parseDouble(m.group(2));
			Place nearest = null;
			double best = Double.MAX_VALUE;
			for (Place p : PLACES) {
				double d = (p.lat - lat) * (p.lat - lat) + (p.lon - lon) * (p.lon - lon);
				if (d < best) {
					best = d;
					nearest = p;
				}
			}
			return nearest;
		}
		for (Place p : PLACES) {
			if (p.name.toLowerCase(Locale.ROOT).equals(name.toLowerCase(Locale.ROOT))) {
				return p;
			}
		}
		return null;
	}

	private static int days(String value) {
		try {
			return Math.max(1, Math.min(10, Integer.parseInt(value.trim())));
		} catch (RuntimeException e) {
			return 1;
		}
	}

	private static String condition(Place place) {
		return "{\"text\":\"" + place.conditionText + "\",\"icon\":\"" + ICON_HOST
			+ "/weather/64x64/day/" + place.icon + ".png\",\"code\":" + place.conditionCode + "}";
	}

	private static String error(int code, String message) {
		return "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"}}";
	}

	private static double round(double value) {
		return Math.round(value * 10) / 10.0;
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> params = new HashMap<>();
		if (rawQuery == null) {
			return params;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	/** A 64x64 placeholder icon, one solid shape and colour per icon number it knows; null otherwise. */
	static byte[] icon(int number) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		switch (number) {
			case 113: // Sunny: yellow disc
				g.setColor(new Color(0xF5, 0xC2, 0x18));
				g.fillOval(8, 8, 48, 48);
				break;
			case 116: // Partly cloudy: light grey rounded box
				g.setColor(new Color(0xB0, 0xBE, 0xC5));
				g.fillRoundRect(6, 18, 52, 28, 24, 24);
				break;
			case 122: // Overcast: dark grey rectangle
				g.setColor(new Color(0x54, 0x6E, 0x7A));
				g.fillRect(6, 16, 52, 32);
				break;
			case 296: // Light rain: blue triangle
				g.setColor(new Color(0x1E, 0x88, 0xE5));
				g.fillPolygon(new int[] {32, 54, 10}, new int[] {6, 56, 56}, 3);
				break;
			default:
				g.dispose();
				return null;
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
