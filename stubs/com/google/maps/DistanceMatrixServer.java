// Stand-in for the Google Distance Matrix API server (maps.googleapis.com; not reachable here): a local
// HTTP server on 127.0.0.1 answering GET /maps/api/distancematrix/json?origins=lat,lng|...&destinations=
// lat,lng|... in the API's JSON shape, with the great-circle distance and a driving time at a fixed
// speed. Runs and tests: new DistanceMatrixServer().start(), then System.setProperty("maps.api.base",
// server.getBaseUrl()); stop() at the end.
package com.google.maps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DistanceMatrixServer {
    public static final double DRIVING_SPEED_KMH = 50;
    private static final double EARTH_RADIUS_M = 6371008.8;
    private final HttpServer server;

    /** A server on a free port. */
    public DistanceMatrixServer() throws IOException {
        this(0);
    }

    public DistanceMatrixServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/maps/api/distancematrix/json", this::answer);
    }

    public DistanceMatrixServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** e.g. "http://127.0.0.1:41234", to be put before the request's path. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The real service requires an API key and honours options such as mode and units; here every
     * parameter other than origins and destinations is ignored. The address lists echo the
     * request's own strings instead of resolved addresses.
     */
    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String origins = query.get("origins");
        String destinations = query.get("destinations");
        String json;
        if (!"GET".equals(exchange.getRequestMethod()) || origins == null || destinations == null) {
            json = "{\"destination_addresses\":[],\"origin_addresses\":[],\"rows\":[],\"status\":\"INVALID_REQUEST\"}";
        } else {
            String[] from = origins.split("\\|");
            String[] to = destinations.split("\\|");
            StringBuilder rows = new StringBuilder();
            for (String o : from) {
                StringBuilder elements = new StringBuilder();
                for (String d : to) elements.append(elements.length() == 0 ? "" : ",").append(element(point(o), point(d)));
                rows.append(rows.length() == 0 ? "" : ",").append("{\"elements\":[").append(elements).append("]}");
            }
            json = "{\"destination_addresses\":" + names(to) + ",\"origin_addresses\":" + names(from)
                    + ",\"rows\":[" + rows + "],\"status\":\"OK\"}";
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The real API measures along roads and takes its times from routing; here the distance is the
     * straight great-circle length, and the time is that length driven at DRIVING_SPEED_KMH. For
     * example, 10000 m at 50 km/h (13.89 m/s) gives 720 s, shown as "12 mins".
     */
    private static String element(double[] from, double[] to) {
        if (from == null || to == null) return "{\"status\":\"NOT_FOUND\"}";
        double p1 = Math.toRadians(from[0]), p2 = Math.toRadians(to[0]);
        double dp = p2 - p1, dl = Math.toRadians(to[1] - from[1]);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        long metres = Math.round(2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h))));
        long seconds = Math.round(metres / (DRIVING_SPEED_KMH / 3.6));
        long minutes = Math.max(1, Math.round(seconds / 60.0)), hours = minutes / 60, mins = minutes % 60;
        String time = (hours > 0 ? hours + (hours == 1 ? " hour " : " hours ") : "") + mins + (mins == 1 ? " min" : " mins");
        String distance = metres < 1000 ? metres + " m" : String.format(Locale.ROOT, "%.1f km", metres / 1000.0);
        return "{\"distance\":{\"text\":\"" + distance + "\",\"value\":" + metres + "},\"duration\":{\"text\":\""
                + time + "\",\"value\":" + seconds + "},\"status\":\"OK\"}";
    }

    /** "lat,lng" in degrees, or null when it is not a valid point. */
    private static double[] point(String s) {
        String[] parts = s.split(",");
        try {
            double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
            return parts.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String names(String[] points) {
        StringBuilder b = new StringBuilder("[");
        for (String p : points) b.append(b.length() == 1 ? "" : ",").append('"').append(p.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        return b.append(']').toString();
    }
}
