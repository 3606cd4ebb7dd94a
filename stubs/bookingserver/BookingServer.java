/*
 * Serves one request at a time, since handle is synchronized. The query is parsed into a map, and
 * push.php paths go to push while all others go to api by cmd. A null result from either, or a
 * RuntimeException, becomes a 400 reply with an error object. Bookings from prenotaWithJSON, and
 * prenota calls whose id matches no stored booking, all pass through nuova, which numbers them
 * 1001 upward. The public list and maps let tests read what the app sent.
 */
package bookingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the booking server (api.php) and the push registration server (push.php), which
 * can't be had here. It listens on 127.0.0.1 and answers a request for either host by its path,
 * so the app reaches it as its HTTP proxy (http.proxyHost / http.proxyPort). Service types and
 * drivers come from servizi.json and autisti.json; bookings and devices live in memory.
 * Run: java -cp target/classes:gson.jar bookingserver.BookingServer PORT [DATA_DIR]
 */
public class BookingServer implements HttpHandler {
	private static final List<String> NUMERIC = Arrays.asList("persone", "bagagli", "stato", "costo");

	private final JsonArray tipi;
	private final JsonArray autisti;
	/** Stored bookings, with the JSON names of RslObjPrenotazione. */
	public final List<JsonObject> prenotazioni = new ArrayList<>();
	/** push.php registrations: deviceuid to the parameters sent. */
	public final Map<String, Map<String, String>> devices = new HashMap<>();
	/** registraDeviceAutista: driver id to deviceuid. */
	public final Map<String, String> deviceAutisti = new HashMap<>();
	private int ultimoNumero = 1000;
	private HttpServer server;

	public BookingServer(String dataDir) throws IOException {
		tipi = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataDir, "servizi.json")), StandardCharsets.UTF_8)).getAsJsonArray();
		autisti = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataDir, "autisti.json")), StandardCharsets.UTF_8)).getAsJsonArray();
	}

	/** Starts listening on 127.0.0.1; port 0 takes a free one. Returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		BookingServer booking = new BookingServer(args.length > 1 ? args[1] : "stubs/bookingserver");
		System.out.println("Booking server stand-in on 127.0.0.1:" + booking.start(Integer.parseInt(args[0])) + " (Ctrl-C stops it)");
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			// A parameter given twice keeps its last value, as PHP does.
			q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String reply;
		try {
			reply = exchange.getRequestURI().getPath().endsWith("push.php") ? push(q) : api(q);
		} catch (RuntimeException e) {
			reply = null;
		}
		byte[] body = (reply == null ? "{\"errore\":\"richiesta non valida\"}" : reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(reply == null ? 400 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String push(Map<String, String> q) {
		if (!"registerdevice".equals(q.get("azione")))
			return null;
		devices.put(q.get("deviceuid"), q);
		return "{\"risposta\":\"OK\"}";
	}

	private String api(Map<String, String> q) {
		String cmd = q.getOrDefault("cmd", "");
		JsonArray out = new JsonArray();
		switch (cmd) {
		case "servizi":
			for (JsonElement t : tipi)
				if (text(t, "citta").equals(q.get("citta")) && text(t, "lingua").equals(q.get("lingua")))
					out.add(t);
			return out.toString();
		case "login":
			for (JsonElement a : autisti)
				if (text(a, "utente").equals(q.get("utente")) && text(a, "password").equals(q.get("password"))) {
					JsonObject autista = a.getAsJsonObject().deepCopy();
					autista.remove("password");
					out.add(autista);
				}
			return out.toString();
		case "registraDeviceAutista":
			deviceAutisti.put(q.get("idautista"), q.get("deviceuid"));
			return "{\"risposta\":\"OK\"}";
		case "prenotaWithJSON":
			for (JsonElement p : JsonParser.parseString(q.get("prenotazioni")).getAsJsonArray()) {
				JsonObject dati = new JsonObject();
				dati.add("dati", nuova(p.getAsJsonObject()));
				out.add(dati);
			}
			JsonObject risposta = new JsonObject();
			risposta.add("risposta", out);
			return risposta.toString();
		case "prenota":
			JsonObject prenotazione = null;
			for (JsonObject p : prenotazioni)
				if (text(p, "id").equals(q.get("id")))
					prenotazione = p;
			boolean nuova = prenotazione == null;
			if (nuova)
				prenotazione = new JsonObject();
			for (Map.Entry<String, String> e : q.entrySet()) {
				String key = e.getKey().equals("anagrafica") ? "Anagrafica" : e.getKey();
				if (!key.equals("cmd") && !key.equals("numero"))
					prenotazione.add(key, NUMERIC.contains(key) ? new JsonPrimitive(new BigDecimal(e.getValue())) : new JsonPrimitive(e.getValue()));
			}
			if (nuova)
				nuova(prenotazione);
			JsonObject numero = new JsonObject();
			numero.addProperty("risposta", text(prenotazione, "numero"));
			return numero.toString();
		case "elencoPrenotazioni":
			String stato = q.getOrDefault("stato", "");
			String email = q.getOrDefault("email", "");
			for (JsonObject p : prenotazioni) {
				boolean sua = q.containsKey("idautista") ? text(p, "idautista").equals(q.get("idautista"))
						: text(p, "idutente").equals(q.get("idutente")) || (!email.isEmpty() && text(p, "email").equals(email));
				if (sua && (stato.isEmpty() || text(p, "stato").equals(stato)))
					out.add(p);
			}
			return out.toString();
		default:
			return null;
		}
	}

	/** Stores a new booking: the next number, state 0, and the places spelled out. */
	private JsonObject nuova(JsonObject p) {
		p.addProperty("numero", Integer.toString(++ultimoNumero));
		p.addProperty("stato", 0);
		p.addProperty("partenzaestesa", estesa(text(p, "tiposerviziopartenza"), text(p, "partenza")));
		p.addProperty("destinazioneestesa", estesa(text(p, "tiposerviziodestinazione"), text(p, "destinazione")));
		prenotazioni.add(p);
		return p;
	}

	private String estesa(String codice, String dettaglio) {
		for (JsonElement t : tipi)
			if (text(t, "codice").equals(codice))
				return (text(t, "descrizione") + " " + dettaglio).trim();
		return dettaglio;
	}

	private static String text(JsonElement o, String key) {
		JsonElement v = o.getAsJsonObject().get(key);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}
}
