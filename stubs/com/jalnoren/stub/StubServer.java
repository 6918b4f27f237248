/*
 * Stand-in for the servers this project talks to (manager API, ad-data device log, H5 ad
 * requests, ad packages): one small HTTP server on 127.0.0.1 that serves the data files in
 * stubs/data and records every request it gets. start() points the app's manager address
 * (system property jalnoren.manager.url) at it, and routes plain HTTP to other hosts through it
 * as a proxy (http.proxyHost/http.proxyPort), so fixed addresses in the code reach it too.
 */
package com.jalnoren.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer implements HttpHandler {

    private static HttpServer server;
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<String>();
    private static File dataDir = new File(System.getProperty("jalnoren.stub.data", "stubs/data"));

    /** Starts the server once and returns the manager address, "http://127.0.0.1:PORT/". */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", new StubServer());
            server.start();
        }
        String port = String.valueOf(server.getAddress().getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("jalnoren.manager.url", "http://127.0.0.1:" + port + "/");
        return System.getProperty("jalnoren.manager.url");
    }

    /** Every request so far, as "METHOD host/path?query body". */
    public static List<String> requests() {
        return new ArrayList<String>(REQUESTS);
    }

    /** Forgets the requests so far (and so which devices were logged). */
    public static void clear() {
        REQUESTS.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String host = exchange.getRequestHeaders().getFirst("Host");
        String s = param(query, "s");
        byte[] answer;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/packages/") && path.endsWith(".zip")) {
            answer = zip(new File(dataDir, "ad_package"));
            type = "application/zip";
        } else if ("/x".equals(path)) {
            answer = h5(param(query, "_m"));
        } else if (s == null) {
            answer = json("{\"status\":\"1\"}");
        } else if (s.startsWith("Ad/get_ad/")) {
            answer = file("ad_data.json", "{\"status\":\"0\"}");
        } else if (s.startsWith("Ad/get_listing/type/")) {
            answer = file("listing_" + s.split("/")[3] + ".json", "{\"status\":\"0\",\"data\":[]}");
        } else if (s.startsWith("Videomanage/get_push_welcome/")) {
            answer = file("notification.json", "{\"status\":\"0\"}");
        } else if (s.equals("Init/is_log_dsn")) {
            answer = json("{\"status\":\"1\",\"data\":{\"is_log\":\"" + (logged() ? "0" : "1") + "\"}}");
        } else {
            answer = json("{\"status\":\"1\"}");
        }
        REQUESTS.add(exchange.getRequestMethod() + " " + host + path + (query == null ? "" : "?" + query)
                + (body.isEmpty() ? "" : " " + URLDecoder.decode(body, "UTF-8")));
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static boolean logged() {
        for (String request : REQUESTS) {
            if (request.contains("s=Init/add_log_dsn")) {
                return true;
            }
        }
        return false;
    }

    /**
     * H5 ad request: the request id is the third part of _m; unknown ids get the error answer, an
     * id whose snippet file is empty gets an answer with no ad for it (no fill).
     */
    private byte[] h5(String m) throws IOException {
        String[] parts = m == null ? new String[0] : m.split("_");
        File snippet = new File(dataDir, "h5_" + (parts.length > 2 ? parts[2] : "") + ".html");
        if (!snippet.isFile()) {
            return json("{\"resstatus\":-1}");
        }
        String html = new String(Files.readAllBytes(snippet.toPath()), StandardCharsets.UTF_8);
        if (html.trim().isEmpty()) {
            return json("{\"resstatus\":1,\"adspaces\":{}}");
        }
        String quoted = html.trim().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
        return json("{\"resstatus\":1,\"adspaces\":{\"" + parts[2] + "\":{\"ad\":{\"html_snippet\":\"" + quoted + "\"}}}}");
    }

    private byte[] file(String name, String missing) throws IOException {
        File file = new File(dataDir, name);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : json(missing);
    }

    private static byte[] json(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String param(String query, String name) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        addToZip(zip, dir, "");
        zip.close();
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
