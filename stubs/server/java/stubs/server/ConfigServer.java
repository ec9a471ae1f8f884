package stubs.server;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the console's remote config (asked by WelcomeActivity on older app versions):
 * the settings of stubs/server/config.properties, read on every request, for the asked app and
 * package, with the server time, after stubs.api.delay milliseconds (default 0).
 */
public class ConfigServer {
    public static final String DATA = "stubs/server/config.properties";

    static void register() {
        AdServer.route("console.example/api/common/config", ConfigServer::config);
    }

    static JSONObject config(Map<String, String> query) throws Exception {
        Thread.sleep(Long.getLong("stubs.api.delay", 0L));
        Properties settings = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(DATA), StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        return new JSONObject().put("code", 200).put("appid", query.get("appid"))
                .put("package_name", query.get("package_name")).put("time", System.currentTimeMillis())
                .put("data", new JSONObject((Map) settings));
    }
}
