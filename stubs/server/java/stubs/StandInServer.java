/*
 * Stand-in for the app's data server (www.prayer-times.example, www.prayer-calendar.example), which
 * can't be had here. It answers the /api/v1/ paths that the app asks for with
 * {"sonuc": true, "kayitlar": [...]}: the records of the kind's JSON file in the data folder whose
 * fields match the path's country, city and year; any other path gets {"sonuc": false}. The app's
 * fixed host names reach it through the JVM's proxy settings (http.proxyHost, http.proxyPort).
 * Usage: StandInServer <port> <data folder>
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StandInServer {

    /** Each path: its data file, then the record field that each further path part must match. */
    private static final String[][] ROUTES = {
            { "ulkeler/liste_by_dil_id", "ulkeler.json" },
            { "sehirler/liste_by_ulke_id", "sehirler.json", "ulke_id" },
            { "vakitler/liste_by_sehir_id_yil", "vakitler.json", "sehir_id", "tarih" },
            { "hadisler/liste_by_yil_dil_id", "hadisler.json", "hadis_tarihi" },
            { "yazilar/liste_by_yil_dil_id", "yazilar.json", "yazi_tarihi" },
            { "miladi_hicri/liste_by_yil", "miladi_hicri.json", "miladi_tarih" } };

    public static HttpServer start(int port, final File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, data));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("sonuc", false);
        String path = exchange.getRequestURI().getPath();
        for (String[] route : ROUTES) {
            String prefix = "/api/v1/" + route[0] + "/";
            if (!path.startsWith(prefix)) {
                continue;
            }
            String[] parts = path.substring(prefix.length()).split("/");
            if (parts.length < route.length - 2) {
                break;
            }
            JsonArray records = new JsonArray();
            File file = new File(data, route[1]);
            if (file.exists()) {
                try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                    for (JsonElement record : JsonParser.parseReader(reader).getAsJsonArray()) {
                        if (matches(record.getAsJsonObject(), route, parts)) {
                            records.add(record);
                        }
                    }
                }
            }
            body.addProperty("sonuc", true);
            body.add("kayitlar", records);
            break;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An id matches as a whole; a year matches the start of a yyyy-MM-dd date. */
    private static boolean matches(JsonObject record, String[] route, String[] parts) {
        for (int i = 2; i < route.length; i++) {
            JsonElement field = record.get(route[i]);
            String value = field == null ? "" : field.getAsString();
            if (!value.equals(parts[i - 2]) && !value.startsWith(parts[i - 2] + "-")) {
                return false;
            }
        }
        return true;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("StandInServer on port " + args[0] + ", data " + args[1]);
    }
}
