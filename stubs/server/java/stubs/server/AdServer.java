package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the ad library's two servers, from the data file stubs/server/ads.json:
 * the ad server (ads.quavitra.example: a unit's sources, the union list, reports) and the
 * quavitra union's ad server (union.quavitra.example: init, ads, reports, and the ads' pictures,
 * drawn in the ad's colour at the asked size). Reports are recorded in StubServer.REQUESTS.
 */
public class AdServer {
    public static final String DATA = "stubs/server/ads.json";
    public static final String UNION = "union.quavitra.example";

    public static void register() {
        route("ads.quavitra.example/query", q -> sources(q.get("unitid")));
        route("ads.quavitra.example/init", q -> rows(data().getJSONArray("unions")));
        route("ads.quavitra.example/report", q -> new JSONObject().put("ret", 200));
        route(UNION + "/init", AdServer::unionInit);
        route(UNION + "/appads", q -> ads(q.get("unitid")));
        route(UNION + "/report", q -> new JSONObject().put("code", 200));
        StubServer.ROUTES.put(UNION + "/pic/", AdServer::picture);
    }

    public interface Answer {
        JSONObject to(Map<String, String> query) throws Exception;
    }

    /** A JSON route: the answer to the request's query parameters. */
    public static void route(String path, Answer answer) {
        StubServer.ROUTES.put(path, exchange -> {
            try {
                StubServer.reply(exchange, 200, "application/json", answer.to(query(exchange)).toString());
            } catch (java.io.IOException e) {
                throw e;
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
        });
    }

    public static JSONObject data() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
    }

    /** The unit's sources; a unit the file does not list has none. */
    public static JSONObject sources(String unitid) throws Exception {
        JSONArray rows = data().getJSONObject("units").optJSONArray(String.valueOf(unitid));
        return rows(rows == null ? new JSONArray() : rows);
    }

    /** Rows with their config sent as a JSON string, as the library reads it. */
    public static JSONObject rows(JSONArray rows) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
            out.put(row.put("config", row.getJSONObject("config").toString()));
        }
        return new JSONObject().put("ret", 200).put("total", out.length()).put("rows", out);
    }

    /** A known app id gets 200 and a user id made from it and the package. */
    public static JSONObject unionInit(Map<String, String> query) throws Exception {
        JSONArray unions = data().getJSONArray("unions");
        for (int i = 0; i < unions.length(); i++) {
            String appid = unions.getJSONObject(i).getJSONObject("config").optString("appid");
            if (!appid.isEmpty() && appid.equals(query.get("appid"))) {
                String uid = "U" + Integer.toHexString((appid + "/" + query.get("pkg")).hashCode());
                return new JSONObject().put("code", 200).put("arg1", uid);
            }
        }
        return new JSONObject().put("code", 403).put("arg1", "");
    }

    /** The union unit's ads, each picture size as a material served under /pic/. */
    public static JSONObject ads(String unitid) throws Exception {
        JSONArray ads = data().getJSONObject("ads").optJSONArray(String.valueOf(unitid));
        JSONArray rows = new JSONArray();
        for (int i = 0; ads != null && i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            JSONArray materials = new JSONArray();
            JSONArray sizes = ad.getJSONArray("sizes");
            for (int j = 0; j < sizes.length(); j++) {
                int w = sizes.getJSONArray(j).getInt(0), h = sizes.getJSONArray(j).getInt(1);
                materials.put(new JSONObject().put("width", w).put("height", h)
                        .put("url", "https://" + UNION + "/pic/" + ad.getString("id") + "-" + w + "x" + h + ".png"));
            }
            rows.put(new JSONObject().put("id", ad.getString("id")).put("title", ad.getString("title"))
                    .put("subtitle", ad.getString("subtitle")).put("url", ad.getString("url")).put("materials", materials));
        }
        return new JSONObject().put("code", 200).put("rows", rows);
    }

    /** /pic/AD-1001-720x1280.png: a picture of that size in the ad's colour. */
    public static void picture(HttpExchange exchange) throws java.io.IOException {
        String name = exchange.getRequestURI().getPath().replaceAll(".*/pic/|\\.png$", "");
        String id = name.substring(0, name.lastIndexOf('-'));
        String[] size = name.substring(name.lastIndexOf('-') + 1).split("x");
        String colour = null;
        try {
            JSONObject ads = data().getJSONObject("ads");
            for (java.util.Iterator<String> units = ads.keys(); units.hasNext(); ) {
                JSONArray list = ads.getJSONArray(units.next());
                for (int i = 0; i < list.length(); i++) {
                    if (list.getJSONObject(i).getString("id").equals(id)) colour = list.getJSONObject(i).getString("color");
                }
            }
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
        BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(colour));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        StubServer.reply(exchange, 200, "image/png", png.toByteArray());
    }

    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
