/*
 * Stand-in for the two web services the app reaches over HTTP (not published; a test fixture):
 *  - the config web service at http://<IpConfig>:<portConfig>/ : POST token (form grant_type=password,
 *    username=<terminal id>, password=<device serial>), then with "Authorization: <type> <token>"
 *    POST api/PosConfig/GetPosAuth, GetCharges, GetTopup (form partNo, serialNo, appVer),
 *    GetPaymentService, GetMultiPurposeService;
 *  - the content host (MyApplication.HostName): POST api/Ping (form mac), GET api/IsHasUpdate,
 *    api/Message, api/Slider/IsHasUpdate, api/Slider.
 * It answers from a data file (default stubs/stubs/web/web-data.json): terminals known by id and
 * serial, each with its configuration, and the content lists. Errors come as the JSON bodies the
 * app parses: {error, error_description} from token, {message, modelState:{errorDescription:[..]}}
 * from the API; their texts are in the data file.
 * Listens on 127.0.0.1 only. Run: java stubs.web.WebServiceStub <port> [data file];
 * in a test: WebServiceStub.start(port, file) ... stop().
 */
package stubs.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebServiceStub {

    public static final String DEFAULT_DATA = "stubs/stubs/web/web-data.json";

    private final JsonObject data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();

    private WebServiceStub(int port, File dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), "UTF-8")) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.setExecutor(executor);
    }

    public static WebServiceStub start(int port, File dataFile) throws IOException {
        WebServiceStub stub = new WebServiceStub(port, dataFile);
        stub.server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: WebServiceStub <port> [data file]");
            System.exit(2);
        }
        WebServiceStub stub = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : DEFAULT_DATA));
        System.out.println("web services stand-in on http://127.0.0.1:" + stub.getPort() + "/");
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "").replaceAll("/+$", "");
        String method = exchange.getRequestMethod();
        Map<String, String> form = readForm(exchange);
        JsonObject content = data.getAsJsonObject("content");

        if (path.equalsIgnoreCase("token") && method.equals("POST")) {
            token(exchange, form);
        } else if (path.toLowerCase().startsWith("api/posconfig/") && method.equals("POST")) {
            posConfig(exchange, path.substring("api/PosConfig/".length()), form);
        } else if (path.equalsIgnoreCase("api/Ping") && method.equals("POST")) {
            send(exchange, 200, String.valueOf(form.containsKey("mac")));
        } else if (path.equalsIgnoreCase("api/IsHasUpdate") && method.equals("GET")) {
            send(exchange, 200, content.get("messagesHasUpdate").toString());
        } else if (path.equalsIgnoreCase("api/Message") && method.equals("GET")) {
            send(exchange, 200, content.get("messages").toString());
        } else if (path.equalsIgnoreCase("api/Slider/IsHasUpdate") && method.equals("GET")) {
            send(exchange, 200, content.get("sliderHasUpdate").toString());
        } else if (path.equalsIgnoreCase("api/Slider") && method.equals("GET")) {
            send(exchange, 200, content.get("sliders").toString());
        } else {
            send(exchange, 404, "{\"message\":\"No HTTP resource was found that matches the request URI.\"}");
        }
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        if (!"password".equals(form.get("grant_type"))) {
            send(exchange, 400, tokenError("unsupported_grant_type", error("unsupportedGrant")));
            return;
        }
        JsonObject terminal = findTerminal(form.get("username"), form.get("password"));
        if (terminal == null) {
            send(exchange, 400, tokenError("invalid_grant", error("invalidGrant")));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, terminal);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        reply.addProperty("token_type", "bearer");
        reply.addProperty("expires_in", 86399);
        send(exchange, 200, reply.toString());
    }

    private void posConfig(HttpExchange exchange, String action, Map<String, String> form) throws IOException {
        JsonObject terminal = authorised(exchange);
        if (terminal == null) {
            send(exchange, 401, apiError("Authorization has been denied for this request.", error("unauthorized")));
            return;
        }
        String key;
        boolean byDevice = false;
        if (action.equalsIgnoreCase("GetPosAuth")) {
            key = "posAuth";
        } else if (action.equalsIgnoreCase("GetCharges")) {
            key = "charges";
            byDevice = true;
        } else if (action.equalsIgnoreCase("GetTopup")) {
            key = "topup";
            byDevice = true;
        } else if (action.equalsIgnoreCase("GetPaymentService")) {
            key = "paymentServices";
        } else if (action.equalsIgnoreCase("GetMultiPurposeService")) {
            key = "multiPurposeServices";
        } else {
            send(exchange, 404, "{\"message\":\"No HTTP resource was found that matches the request URI.\"}");
            return;
        }
        if (byDevice && !terminal.get("serial").getAsString().equals(form.get("serialNo"))) {
            send(exchange, 400, apiError("The request is invalid.", error("wrongDevice")));
            return;
        }
        JsonElement answer = terminal.get(key);
        send(exchange, 200, answer == null ? "[]" : answer.toString());
    }

    private JsonObject findTerminal(String terminalId, String serial) {
        for (JsonElement element : data.getAsJsonArray("terminals")) {
            JsonObject terminal = element.getAsJsonObject();
            if (terminal.get("terminalId").getAsString().equals(terminalId)
                    && terminal.get("serial").getAsString().equals(serial))
                return terminal;
        }
        return null;
    }

    /** The terminal whose token is in the Authorization header ("bearer <token>"), or null. */
    private JsonObject authorised(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null)
            return null;
        String[] parts = header.trim().split("\\s+");
        if (parts.length != 2 || !parts[0].equalsIgnoreCase("bearer"))
            return null;
        return tokens.get(parts[1]);
    }

    private String error(String name) {
        return data.getAsJsonObject("errors").get(name).getAsString();
    }

    private static String tokenError(String error, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("error_description", description);
        return body.toString();
    }

    private static String apiError(String message, String description) {
        JsonArray descriptions = new JsonArray();
        descriptions.add(description);
        JsonObject modelState = new JsonObject();
        modelState.add("errorDescription", descriptions);
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        body.add("modelState", modelState);
        return body.toString();
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        String body = out.toString("UTF-8");
        for (String pair : body.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(name, value);
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
