/*
 * Replies to the upgrade route with JSON whose versionCode, versionName and description come from
 * the properties file and whose url joins package_name and versionName.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for the app site's upgrade check (UpgradeChecker): answers with the newest version held
 * in stubs/server/upgrade.properties, read on every request, and a download address for the asked
 * package.
 */
public class UpgradeServer {
    public static final String DATA = "stubs/server/upgrade.properties";

    static void register() {
        StubServer.ROUTES.put("www.appsite.example/api/upgrade", UpgradeServer::upgrade);
    }

    static void upgrade(HttpExchange exchange) throws java.io.IOException {
        Properties version = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(DATA), StandardCharsets.UTF_8)) {
            version.load(in);
        }
        String pkg = "";
        for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
            if (pair.startsWith("package_name=")) pkg = pair.substring("package_name=".length());
        }
        String name = version.getProperty("versionName");
        String json = "{\"versionCode\":" + Integer.parseInt(version.getProperty("versionCode").trim())
                + ",\"versionName\":\"" + name + "\""
                + ",\"url\":\"https://www.appsite.example/download/" + pkg + "-" + name + ".apk\""
                + ",\"description\":\"" + version.getProperty("description").replace("\"", "\\\"") + "\"}";
        StubServer.reply(exchange, 200, "application/json; charset=utf-8", json);
    }
}
