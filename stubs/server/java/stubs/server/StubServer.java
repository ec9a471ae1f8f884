package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the servers the app talks to: one HTTP server on port 80 and one HTTPS server on
 * port 443, bound to the address of the setting stubs.ip (default 127.0.0.1). Each area registers
 * its routes ("host/path" prefixes) below; every host name the routes name is written to the hosts
 * file the JVM was given (-Djdk.net.hosts.file), and a self-signed certificate for those names is
 * made at start and trusted by this JVM. Every request is recorded in REQUESTS.
 * Each area's routes are registered in startServers() before the servers start.
 */
public class StubServer {
    public static final String IP = System.getProperty("stubs.ip", "127.0.0.1");
    public static final Map<String, HttpHandler> ROUTES = new LinkedHashMap<>();
    /** Kept in the system properties, so every Robolectric sandbox of this JVM sees one list. */
    @SuppressWarnings("unchecked")
    public static final List<String> REQUESTS = (List<String>) System.getProperties()
            .computeIfAbsent("stubs.requests", key -> Collections.synchronizedList(new ArrayList<String>()));

    /** Starts once per JVM, whichever sandbox asks first; later calls find it running. */
    public static void start() throws Exception {
        synchronized (REQUESTS) {
            if (System.getProperties().containsKey("stubs.started")) return;
            startServers();
            System.getProperties().put("stubs.started", IP);
        }
    }

    public static void startServers() throws Exception {
        // Each area's routes, one register() call a line:
        ConfigServer.register();
        AdServer.register();
        UpgradeServer.register();
        TimeServer.register();

        Set<String> hosts = new LinkedHashSet<>();
        for (String route : ROUTES.keySet()) hosts.add(route.substring(0, route.indexOf('/')));
        writeHosts(hosts);
        SSLContext ssl = selfSigned(hosts);
        SSLContext.setDefault(ssl);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        HttpServer http = HttpServer.create(new InetSocketAddress(IP, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(IP, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StubServer::dispatch);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    /** Hands the request to the route with the longest matching "host/path" prefix. */
    public static void dispatch(HttpExchange exchange) throws java.io.IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String target = host + exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        REQUESTS.add(exchange.getRequestMethod() + " " + target + (query == null ? "" : "?" + query));
        String best = null;
        for (String route : ROUTES.keySet()) {
            if (target.startsWith(route) && (best == null || route.length() > best.length())) best = route;
        }
        try {
            if (best == null) reply(exchange, 404, "text/plain", "not found");
            else ROUTES.get(best).handle(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    public static void reply(HttpExchange exchange, int code, String type, String body) throws java.io.IOException {
        reply(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(HttpExchange exchange, int code, String type, byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void writeHosts(Set<String> hosts) throws java.io.IOException {
        String file = System.getProperty("jdk.net.hosts.file");
        if (file == null) throw new IllegalStateException("start the JVM with -Djdk.net.hosts.file");
        StringBuilder lines = new StringBuilder("127.0.0.1 localhost\n");
        for (String host : hosts) lines.append(IP).append(' ').append(host).append('\n');
        Files.write(new File(file).toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A key pair and certificate for the given names, made with the JDK's keytool. */
    public static SSLContext selfSigned(Set<String> hosts) throws Exception {
        File store = File.createTempFile("stubs", ".p12");
        store.delete();
        StringBuilder san = new StringBuilder("SAN=ip:" + IP);
        for (String host : hosts) san.append(",dns:").append(host);
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stubs", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=stubs",
                "-ext", san.toString(), "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "stubpass", "-keypass", "stubpass").redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "stubpass".toCharArray());
        }
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "stubpass".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ssl;
    }
}
