package plansserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's plans server (AppConstants.BASE_URL()), which can't be had here. It
 * serves, under /thirtydays/, what the app asks for, read from a data file on every request:
 * lastupdate.php gives {"version": N}; getallworkouts.php gives the "plans" object, every plan
 * keyed by its id as a one-element array, with each relative how-to link made absolute; images/
 * and howto/ serve the files beside the data file.
 *
 * Run alone: java stubs/java/plansserver/PlansServer.java [PORT] [DATA_FILE]
 */
public class PlansServer {

    private static final Pattern VERSION = Pattern.compile("\"version\"\\s*:\\s*(\\d+)");
    private static final Pattern PLANS = Pattern.compile("\"plans\"\\s*:\\s*\\{");
    private static final Pattern RELATIVE_HOWTO = Pattern.compile("(\"howto\"\\s*:\\s*\")(?!https?:)");

    private final HttpServer server;
    private final Path dataFile;

    public PlansServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/thirtydays/", this::handle);
        server.start();
    }

    /**
     * The base URL the app is to use, as AppConstants.BASE_URL() gives it.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/thirtydays/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The app asks for images with a doubled slash (thirtydays//images/...).
        String path = exchange.getRequestURI().getPath().substring("/thirtydays/".length()).replaceAll("^/+", "");
        try {
            String data = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
            if (path.equals("lastupdate.php")) {
                Matcher m = VERSION.matcher(data);
                if (!m.find()) throw new IOException("no version in " + dataFile);
                send(exchange, 200, "application/json", ("{\"version\": " + m.group(1) + "}").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("getallworkouts.php")) {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/thirtydays/";
                String plans = RELATIVE_HOWTO.matcher(plansObject(data)).replaceAll("$1" + Matcher.quoteReplacement(base));
                send(exchange, 200, "application/json", plans.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("images/") || path.startsWith("howto/")) {
                Path file = dataFile.getParent().resolve(path).normalize();
                if (!file.startsWith(dataFile.getParent()) || !Files.isRegularFile(file)) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, path.endsWith(".png") ? "image/png" : "text/html", Files.readAllBytes(file));
                }
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The text of the "plans" object, found by matching its braces outside strings.
     */
    static String plansObject(String data) throws IOException {
        Matcher m = PLANS.matcher(data);
        if (!m.find()) throw new IOException("no plans object");
        int start = m.end() - 1;
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < data.length(); i++) {
            char c = data.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return data.substring(start, i + 1);
            }
        }
        throw new IOException("plans object not closed");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data/plans.json").toAbsolutePath();
        PlansServer server = new PlansServer(port, data);
        System.out.println("Plans server stand-in at " + server.baseUrl() + " serving " + data);
    }
}
