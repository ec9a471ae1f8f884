package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.LongFunction;

/**
 * Stand-in for the time sources the app syncs with: an SNTP responder on UDP port 123, the shops'
 * time APIs (Taobao, JD, Suning, Tencent JSON), their home pages (the JDK adds a Date header),
 * and the app site's notices list (stubs/server/posts.txt). Its SNTP and API clock runs ahead of this
 * machine's by the setting stubs.clock.offset (milliseconds, default 2500), so a sync shows an offset.
 * The APIs answer after stubs.api.delay milliseconds (default 0), their clock read half-way.
 * With stubs.ntp.down=true the SNTP responder stays silent.
 */
public class TimeServer {
    public static final String POSTS = "stubs/server/posts.txt";
    public static final String[] NTP_HOSTS = {"ntp.aliyun.com", "ntp.ntsc.ac.cn", "time.google.com",
            "time.apple.com", "time1.cloud.tencent.com", "ntp.tencent.com", "time.windows.com"};
    public static final String[] PAGES = {"www.taobao.com", "www.jd.com", "www.suning.com", "www.google.com",
            "www.amazon.com", "www.apple.com", "www.qq.com"};
    public static final long SECONDS_1900_TO_1970 = (365L * 70L + 17L) * 24L * 60L * 60L;

    public static long now() {
        return System.currentTimeMillis() + Long.getLong("stubs.clock.offset", 2500L);
    }

    static void register() throws java.io.IOException {
        // The NTP names need a hosts entry too: each also gets a page.
        for (String host : NTP_HOSTS) StubServer.ROUTES.put(host + "/", TimeServer::page);
        for (String host : PAGES) StubServer.ROUTES.put(host + "/", TimeServer::page);
        StubServer.ROUTES.put("api.m.taobao.com/rest/api3.do", api(now ->
                "{\"api\":\"mtop.common.getTimestamp\",\"ret\":[\"SUCCESS\"],\"data\":{\"t\":\"" + now + "\"}}"));
        StubServer.ROUTES.put("api.m.jd.com/client.action", api(now ->
                "{\"code\":\"0\",\"currentTime2\":\"" + now + "\"}"));
        StubServer.ROUTES.put("f.m.suning.com/api/ct.do", api(now ->
                "{\"code\":\"1\",\"currentTime\":" + now + "}"));
        StubServer.ROUTES.put("vv.video.qq.com/checktime", api(now ->
                "QZOutputJson={\"s\":\"o\",\"t\":" + now / 1000 + "};"));
        StubServer.ROUTES.put("www.clockapp.example/timeview/timeview_posts.php", TimeServer::posts);
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(StubServer.IP, 123));
        Thread ntp = new Thread(() -> answerNtp(socket), "stub-ntp");
        ntp.setDaemon(true);
        ntp.start();
    }

    /** A time API: its answer takes the setting stubs.api.delay (ms, default 0), stamped half-way. */
    static HttpHandler api(LongFunction<String> body) {
        return exchange -> {
            long half = Long.getLong("stubs.api.delay", 0L) / 2;
            try {
                Thread.sleep(half);
                String text = body.apply(now());
                Thread.sleep(half);
                json(exchange, text);
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
        };
    }

    static void json(HttpExchange exchange, String body) throws java.io.IOException {
        StubServer.reply(exchange, 200, "application/json; charset=utf-8", body);
    }

    /** A home page; the JDK server stamps every answer with a Date header (this machine's time). */
    static void page(HttpExchange exchange) throws java.io.IOException {
        StubServer.reply(exchange, 200, "text/html; charset=utf-8", "<html><body>" + exchange.getRequestHeaders().getFirst("Host") + "</body></html>");
    }

    /** The notices: a JSON list of {tag, title} with format=json, else the page showing them. */
    static void posts(HttpExchange exchange) throws java.io.IOException {
        StringBuilder json = new StringBuilder();
        StringBuilder html = new StringBuilder("<html><body><h3>活动预告</h3>");
        for (String line : Files.readAllLines(Paths.get(POSTS), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || !line.contains("|")) continue;
            String[] post = line.split("\\|", 2);
            json.append(json.length() == 0 ? "" : ",").append("{\"tag\":\"").append(post[0])
                    .append("\",\"title\":\"").append(post[1].replace("\"", "\\\"")).append("\"}");
            html.append("<p>[").append(post[0]).append("] ").append(post[1]).append("</p>");
        }
        if (String.valueOf(exchange.getRequestURI().getQuery()).contains("format=json")) {
            json(exchange, "[" + json + "]");
        } else {
            StubServer.reply(exchange, 200, "text/html; charset=utf-8", html.append("</body></html>").toString());
        }
    }

    /** SNTP (RFC 4330) server side: stamps each request's arrival and the reply's departure. */
    static void answerNtp(DatagramSocket socket) {
        byte[] buffer = new byte[48];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                long received = now();
                if (Boolean.getBoolean("stubs.ntp.down")) continue;
                // The client's transmit time comes back as the originate time.
                System.arraycopy(buffer, 40, buffer, 24, 8);
                buffer[0] = (byte) ((buffer[0] & 0x38) | 4); // leap 0, the client's version, mode 4 (server)
                buffer[1] = 1; // stratum 1: a reference clock
                writeTime(buffer, 16, received);
                writeTime(buffer, 32, received);
                writeTime(buffer, 40, now());
                socket.send(new DatagramPacket(buffer, 48, packet.getSocketAddress()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static void writeTime(byte[] buffer, int offset, long millis) {
        long value = ((millis / 1000 + SECONDS_1900_TO_1970) << 32) | ((millis % 1000) << 32) / 1000;
        for (int i = 7; i >= 0; i--, value >>>= 8) buffer[offset + i] = (byte) value;
    }
}
