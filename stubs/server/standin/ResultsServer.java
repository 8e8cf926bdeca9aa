/*
 * Stand-in for the results server, which can't be had here. It runs on the JDK's own HTTP
 * server and does the work the programs ask of it:
 *  - POST /j_security_check answers with a Set-Cookie of a new session id;
 *  - GET /gtlfValidValues/<release>-gtlf-valid-values.xml, or any page with ?release=<release>,
 *    needs a session cookie that it issued (else 403) and serves <release>-gtlf-valid-values.xml
 *    from the folder of valid-values files (404 when that release has none);
 *  - GET of any page with ?dir=<dir>&file=<name> is the import: 200 with the file's name and size
 *    when dir/file exists (dir as given when absolute, else below the files folder), else 404.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ResultsServer implements HttpHandler {

    private static final String VALID_VALUES_PATH = "/gtlfValidValues/";
    private static final String VALID_VALUES_EXTENSION = "-gtlf-valid-values.xml";
    private static final String COOKIE = "JSESSIONID";

    private final File filesFolder;
    private final File validValuesFolder;
    private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());

    public ResultsServer(File filesFolder, File validValuesFolder) {
        this.filesFolder = filesFolder;
        this.validValuesFolder = validValuesFolder;
    }

    public static HttpServer start(int port, File filesFolder, File validValuesFolder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new ResultsServer(filesFolder, validValuesFolder));
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        InputStream body = exchange.getRequestBody();
        body.readAllBytes();
        body.close();

        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

        if ("POST".equals(exchange.getRequestMethod()) && path.equals("/j_security_check")) {
            String session = UUID.randomUUID().toString();
            sessions.add(session);
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
            reply(exchange, 200, "logged in");
        } else if (query.containsKey("dir") && query.containsKey("file")) {
            File dir = new File(query.get("dir"));
            if (!dir.isAbsolute()) {
                dir = new File(filesFolder, query.get("dir"));
            }
            File file = new File(dir, query.get("file"));
            if (file.isFile()) {
                reply(exchange, 200, "Imported " + file.getName() + " (" + file.length() + " bytes)");
            } else {
                reply(exchange, 404, "Not found: " + file);
            }
        } else if (query.containsKey("release")
                || (path.startsWith(VALID_VALUES_PATH) && path.endsWith(VALID_VALUES_EXTENSION))) {
            String release = query.containsKey("release") ? query.get("release")
                : path.substring(VALID_VALUES_PATH.length(), path.length() - VALID_VALUES_EXTENSION.length());
            File file = new File(validValuesFolder, release + VALID_VALUES_EXTENSION);
            if (!hasSession(exchange.getRequestHeaders().getFirst("Cookie"))) {
                reply(exchange, 403, "Not logged in");
            } else if (!file.isFile()) {
                reply(exchange, 404, "No valid-values file for release " + release);
            } else {
                reply(exchange, 200, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            }
        } else {
            reply(exchange, 404, "Not found: " + path);
        }
    }

    private boolean hasSession(String cookieHeader) {
        if (cookieHeader == null) {
            return false;
        }
        for (String cookie : cookieHeader.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(COOKIE) && sessions.contains(pair[1])) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], "UTF-8"),
                    nameValue.length == 2 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
