package lookup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's lookup service (JDK only). It answers rl_lookup.asp?p=NUMBER from a CSV
 * directory file with the header number,firstName,lastName,type,address,city,state,zip,lat,lon, and
 * records every other request it gets, such as the error reports. Run it with
 * java stubs/lookup/LookupServer.java PORT DIRECTORY.csv
 */
public class LookupServer {
    public final List<String> reports = new CopyOnWriteArrayList<>();
    private final Path directory;
    private final HttpServer server;

    public LookupServer(int port, Path directory) throws IOException {
        this.directory = directory;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        LookupServer s = new LookupServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Lookup service on http://127.0.0.1:" + s.port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = "OK";
        if (path.endsWith("/rl_lookup.asp") && query != null && query.startsWith("p=")) {
            body = lookup(URLDecoder.decode(query.substring(2), StandardCharsets.UTF_8));
        } else {
            reports.add(exchange.getRequestURI().toString());
            System.out.println("report: " + exchange.getRequestURI());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    String lookup(String number) throws IOException {
        List<String> lines = Files.readAllLines(directory, StandardCharsets.UTF_8);
        String[] header = lines.get(0).split(",", -1);
        for (String line : lines.subList(1, lines.size())) {
            String[] fields = line.split(",", -1);
            if (fields[0].equals(number)) {
                StringBuilder json = new StringBuilder("{");
                for (int i = 1; i < header.length && i < fields.length; i++) {
                    if (fields[i].isEmpty()) {
                        continue;
                    }
                    if (json.length() > 1) {
                        json.append(',');
                    }
                    json.append('"').append(header[i]).append("\":\"")
                            .append(fields[i].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                }
                return json.append('}').toString();
            }
        }
        return "{\"type\":\"No Results\"}";
    }
}
