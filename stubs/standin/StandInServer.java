// Stand-in for the web services the app calls (Google geocoding, OpenWeatherMap, ip-api, Dark Sky, the
// recommend zip): one HTTP proxy on 127.0.0.1 that answers them itself, plain and through CONNECT + TLS.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Clients reach it through the JVM's proxy settings (see {@link #useAsProxy()}): plain requests come
 * as absolute-URI proxy requests, HTTPS as CONNECT, answered with TLS under the keystore's
 * certificate (system property standin.keystore, default target/standin.jks, password "standin").
 * One request per connection.
 */
public class StandInServer {
    private static final String STORE_PASSWORD = "standin";

    private final ServerSocket serverSocket;
    private final SSLContext sslContext;
    private final File keystore;
    private final Gazetteer gazetteer;

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JsonObject o) {
            return new Reply(status, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private StandInServer(int port) throws IOException, GeneralSecurityException {
        gazetteer = new Gazetteer();
        keystore = new File(System.getProperty("standin.keystore", "target/standin.jks")).getAbsoluteFile();
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        // JSSE is named so that a provider installed ahead of it (such as Conscrypt) is not used.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(store, STORE_PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(store);
        sslContext = SSLContext.getInstance("TLS", "SunJSSE");
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "standin-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Sends this JVM's HTTP and HTTPS traffic through the server and trusts its certificate. */
    public void useAsProxy() {
        String port = String.valueOf(getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.clearProperty("http.nonProxyHosts");
        System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
        // The trust-store properties only reach a default SSL context made after this point, so
        // HttpsURLConnection is also given this trust directly.
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }

    private void acceptLoop() {
        while (true) {
            try {
                final Socket socket = serverSocket.accept();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "standin-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // This connection failed; wait for the next.
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            List<String> head = readHead(s.getInputStream());
            if (head.isEmpty()) {
                return;
            }
            String[] line = head.get(0).split(" ");
            if (line[0].equals("CONNECT") && line.length > 1) {
                String authority = line[1];
                String host = authority.contains(":") ? authority.substring(0, authority.lastIndexOf(':')) : authority;
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                s.getOutputStream().flush();
                try (SSLSocket tls = (SSLSocket) sslContext.getSocketFactory().createSocket(s, null, true)) {
                    List<String> inner = readHead(tls.getInputStream());
                    if (!inner.isEmpty()) {
                        write(tls.getOutputStream(), answer(inner, host, s.getInetAddress()));
                    }
                }
            } else {
                write(s.getOutputStream(), answer(head, null, s.getInetAddress()));
            }
        } catch (IOException e) {
            // The client went away or the handshake failed; nothing to answer.
        }
    }

    /** The request line and headers, up to the blank line. */
    private static List<String> readHead(InputStream in) throws IOException {
        List<String> lines = new ArrayList<String>();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int total = 0;
        int b;
        while ((b = in.read()) != -1 && ++total < 65536) {
            if (b == '\n') {
                String text = line.toString("UTF-8").trim();
                if (text.isEmpty()) {
                    break;
                }
                lines.add(text);
                line.reset();
            } else {
                line.write(b);
            }
        }
        return lines;
    }

    private static void write(OutputStream out, Reply reply) throws IOException {
        String reason = reply.status == 200 ? "OK" : reply.status == 404 ? "Not Found"
                : reply.status == 405 ? "Method Not Allowed" : "Bad Request";
        String head = "HTTP/1.1 " + reply.status + " " + reason + "\r\n"
                + "Content-Type: " + reply.type + "\r\n"
                + "Content-Length: " + reply.body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply.body);
        out.flush();
    }

    private Reply answer(List<String> head, String tunnelHost, InetAddress client) throws IOException {
        String[] line = head.get(0).split(" ");
        String target = line.length > 1 ? line[1] : "/";
        String host = tunnelHost;
        int scheme = target.indexOf("://");
        if (scheme > 0) {
            int slash = target.indexOf('/', scheme + 3);
            host = target.substring(scheme + 3, slash < 0 ? target.length() : slash);
            target = slash < 0 ? "/" : target.substring(slash);
        } else if (host == null) {
            for (String h : head) {
                if (h.toLowerCase(Locale.US).startsWith("host:")) {
                    host = h.substring(5).trim();
                }
            }
        }
        if (host == null) {
            host = "";
        }
        host = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
        host = host.toLowerCase(Locale.US);
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));

        if (!line[0].equals("GET")) {
            return new Reply(405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
        }
        if (host.equals("maps.googleapis.com") && path.equals("/maps/api/geocode/json")) {
            return geocode(query);
        } else if (host.equals("api.openweathermap.org") && path.equals("/data/2.5/weather")) {
            return openWeatherMap(query);
        } else if (host.equals("ip-api.com") && path.equals("/json")) {
            return ipApi(client);
        } else if (host.equals("api.forecast.io") && path.startsWith("/forecast/")) {
            return darkSky(path, query);
        } else if (host.equals("gift.promo.example") && path.equals("/index.zip")) {
            return recommendZip(query);
        }
        return new Reply(404, "text/plain", ("No stand-in for " + host + path).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) {
                continue;
            }
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // Not percent-encoded after all: keep it as sent.
            }
            map.put(key, value);
        }
        return map;
    }

    /** Two coordinates "lat,lng", or null when they are not numbers in range. */
    private static double[] coordinates(String lat, String lng) {
        try {
            double la = Double.parseDouble(lat.trim());
            double lo = Double.parseDouble(lng.trim());
            return Math.abs(la) <= 90 && Math.abs(lo) <= 180 ? new double[]{la, lo} : null;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    private static JsonObject component(String longName, String shortName, String... types) {
        JsonObject o = new JsonObject();
        o.addProperty("long_name", longName);
        o.addProperty("short_name", shortName);
        JsonArray array = new JsonArray();
        for (String type : types) {
            array.add(type);
        }
        o.add("types", array);
        return o;
    }

    private static JsonObject geocodeResult(JsonArray components, double lat, double lng, String formatted, String type) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", lat);
        location.addProperty("lng", lng);
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        // location_type is always APPROXIMATE, and results carry no place_id or viewport, unlike
        // results from the real Geocoding API.
        geometry.addProperty("location_type", "APPROXIMATE");
        JsonObject result = new JsonObject();
        result.add("address_components", components);
        result.addProperty("formatted_address", formatted);
        result.add("geometry", geometry);
        JsonArray types = new JsonArray();
        types.add(type);
        result.add("types", types);
        return result;
    }

    /** By name: [locality, admin area, country] per match. By coordinates: [neighborhood, sublocality, locality, admin area, country]. */
    private Reply geocode(Map<String, String> query) {
        JsonArray results = new JsonArray();
        String status;
        // Any key parameter is ignored here. The real Geocoding API answers REQUEST_DENIED when no
        // valid key is sent.
        if (query.containsKey("latlng")) {
            String[] parts = query.get("latlng").split(",");
            double[] ll = parts.length == 2 ? coordinates(parts[0], parts[1]) : null;
            if (ll == null) {
                status = "INVALID_REQUEST";
            } else {
                // Reverse geocoding gives one result, in which the neighborhood, sublocality and
                // locality all hold the nearest gazetteer place's name. The real service returns
                // several results of different types for one point.
                Gazetteer.Place p = gazetteer.nearest(ll[0], ll[1]);
                JsonArray components = new JsonArray();
                components.add(component(p.name, p.name, "neighborhood", "political"));
                components.add(component(p.name, p.name, "sublocality", "political"));
                components.add(component(p.name, p.name, "locality", "political"));
                components.add(component(p.admin, p.admin, "administrative_area_level_1", "political"));
                components.add(component(p.country, p.countryCode, "country", "political"));
                results.add(geocodeResult(components, ll[0], ll[1], p.name + ", " + p.country, "neighborhood"));
                status = "OK";
            }
        } else if (query.containsKey("address")) {
            // The address is matched only against gazetteer place names, with spaces and case
            // ignored. "London, UK" becomes "london,uk", which no name contains, so the answer is
            // ZERO_RESULTS where the real service would find London.
            for (Gazetteer.Place p : gazetteer.search(query.get("address"))) {
                JsonArray components = new JsonArray();
                components.add(component(p.name, p.name, "locality", "political"));
                components.add(component(p.admin, p.admin, "administrative_area_level_1", "political"));
                components.add(component(p.country, p.countryCode, "country", "political"));
                results.add(geocodeResult(components, p.lat, p.lon, p.name + ", " + p.admin + ", " + p.country, "locality"));
            }
            status = results.size() > 0 ? "OK" : "ZERO_RESULTS";
        } else {
            status = "INVALID_REQUEST";
        }
        JsonObject root = new JsonObject();
        root.add("results", results);
        root.addProperty("status", status);
        return Reply.json(200, root);
    }

    /** The nearest place's id and name. */
    private Reply openWeatherMap(Map<String, String> query) {
        double[] ll = coordinates(query.get("lat"), query.get("lon"));
        if (ll == null) {
            JsonObject error = new JsonObject();
            error.addProperty("cod", "400");
            error.addProperty("message", "wrong latitude or longitude");
            return Reply.json(400, error);
        }
        // The appid parameter is ignored, where the real OpenWeatherMap answers 401 without a
        // valid key. The reply holds only id, name and cod, without the coord, weather, main or
        // wind fields the real service sends.
        Gazetteer.Place p = gazetteer.nearest(ll[0], ll[1]);
        JsonObject root = new JsonObject();
        root.addProperty("id", p.id);
        root.addProperty("name", p.name);
        root.addProperty("cod", 200);
        return Reply.json(200, root);
    }

    /** This machine's place: the gazetteer entry named by system property standin.place (default London). */
    private Reply ipApi(InetAddress client) {
        // The place comes from the standin.place property whatever the client's address is. The
        // real ip-api locates the requesting address, and its success reply also carries country,
        // region, city, timezone and more, which this one omits.
        String name = System.getProperty("standin.place", "London");
        Gazetteer.Place p = gazetteer.byName(name);
        JsonObject root = new JsonObject();
        if (p == null) {
            root.addProperty("status", "fail");
            root.addProperty("message", "no place named " + name);
            root.addProperty("query", client.getHostAddress());
            return Reply.json(200, root);
        }
        root.addProperty("status", "success");
        root.addProperty("lat", p.lat);
        root.addProperty("lon", p.lon);
        root.addProperty("query", client.getHostAddress());
        return Reply.json(200, root);
    }

    /** /forecast/<key>/<lat>,<lng>: the computed forecast; units=us gives °F, mph, in/h, miles, else SI. */
    private Reply darkSky(String path, Map<String, String> query) {
        String[] segments = path.split("/");
        // The key segment is ignored. A third part in the real API's "lat,lng,time" form is also
        // ignored, so a time-machine request gets the forecast for now.
        String[] parts = segments.length == 4 ? segments[3].split(",") : new String[0];
        double[] ll = parts.length >= 2 ? coordinates(parts[0], parts[1]) : null;
        if (ll == null) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 400);
            error.addProperty("error", "The given location is invalid.");
            return Reply.json(400, error);
        }
        // Only units=us is told apart. The real API's ca, uk2 and auto unit sets all fall to SI
        // here, although the real API gives them their own units (for example km/h wind for ca,
        // mph and miles for uk2).
        Forecast forecast = new Forecast(ll[0], ll[1], "us".equals(query.get("units")));
        return Reply.json(200, forecast.darkSky(System.currentTimeMillis() / 1000));
    }

    /** A zip made now, holding an index.html that names the request's id and the time. */
    private Reply recommendZip(Map<String, String> query) throws IOException {
        String time = ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss 'UTC'"));
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Recommended apps</title></head>\n"
                + "<body><h1>Recommended apps</h1>\n"
                + "<p>This page was downloaded for " + escape(query.get("id")) + " at " + time + ".</p>\n"
                + "<p>Language " + escape(query.get("hl")) + ", country " + escape(query.get("geo"))
                + ", network " + escape(query.get("nt")) + ".</p>\n</body></html>\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(html.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return new Reply(200, "application/zip", bytes.toByteArray());
    }

    private static String escape(String s) {
        if (s == null || s.isEmpty()) {
            return "(none)";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
