// STAND-IN for the weather service, run on this machine (see the class comment).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN for the weather service (the real one is not available here). GET
 * /weather?lat=..&lon=..&units=metric|imperial answers with the current conditions of the place of
 * stubs/weather/places.csv (name,latitude,longitude,celsius,conditions) nearest to the coordinates,
 * as {"place","temperature","conditions"} in the units asked. No place within 100 km: 404.
 *
 * Run: java stubs/server/WeatherServer.java [port (8766)]
 */
public class WeatherServer {
    private final List<String[]> _places;
    private final HttpServer _server;

    public WeatherServer(int port, Path stubs) throws IOException {
        _places = Files.readAllLines(stubs.resolve("weather/places.csv")).stream()
                .filter(line -> !line.isBlank() && !line.startsWith("#")).map(line -> line.split(",")).toList();
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        _server.createContext("/weather", this::handle);
        _server.start();
    }

    public void stop() {
        _server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                query.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
        String[] nearest = null;
        double nearestKm = 100;
        try {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            for (String[] place : _places) {
                double km = distanceKm(lat, lon, Double.parseDouble(place[1]), Double.parseDouble(place[2]));
                if (km <= nearestKm) {
                    nearestKm = km;
                    nearest = place;
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"error\":\"lat and lon are required\"}");
            return;
        }
        if (nearest == null) {
            send(exchange, 404, "{\"error\":\"no data for this place\"}");
            return;
        }
        double celsius = Double.parseDouble(nearest[3]);
        double temperature = "imperial".equals(query.get("units")) ? celsius * 9 / 5 + 32 : celsius;
        send(exchange, 200, String.format(Locale.US, "{\"place\":\"%s\",\"temperature\":%.1f,\"conditions\":\"%s\"}",
                nearest[0], temperature, nearest[4]));
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8766;
        new WeatherServer(port, Paths.get("stubs"));
        System.out.println("WeatherServer (stand-in) on http://localhost:" + port);
    }
}
