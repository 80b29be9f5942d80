/*
 * Stand-in for the publisher's server (https://pay.example/jiuyou/...), which can't be had here:
 * an HTTPS server on port 443 of this machine, reached through the hosts file and trust store that
 * the build's surefire argLine sets. It logs channel sids in, makes orders that stay unpaid, and
 * keeps the role and entry reports. Replies are JSON with code (200 = done) and msg.
 */
package publisher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class PublisherServer {
    /** sid -> surper_user_id */
    public static final Map<String, String> users = new ConcurrentHashMap<>();
    /** order id -> the order's query */
    public static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** Orders marked paid; only a test adds to it, nothing here does. */
    public static final Set<String> paid = ConcurrentHashMap.newKeySet();
    public static final List<Map<String, String>> roles = new CopyOnWriteArrayList<>();
    public static final List<Map<String, String>> entries = new CopyOnWriteArrayList<>();
    private static HttpsServer server;

    /** Starts the server once; the key pair is the one in the trust store the JVM is given. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/jiuyou/", PublisherServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JSONObject reply = new JSONObject();
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/jiuyou/login":
                    String sid = query.get("sid");
                    if (sid == null || sid.isEmpty()) {
                        refuse(reply, "no sid");
                    } else {
                        reply.put("code", 200).put("msg", "ok")
                                .put("surper_user_id", users.computeIfAbsent(sid, s -> String.valueOf(10000 + users.size())));
                    }
                    break;
                case "/jiuyou/order":
                    if (!query.containsKey("user_id") || !query.containsKey("price")) {
                        refuse(reply, "no user or price");
                        break;
                    }
                    String orderId = "CP" + System.nanoTime();
                    String amount = String.format("%.2f", Double.parseDouble(query.get("price")));
                    orders.put(orderId, query);
                    reply.put("code", 200).put("msg", "ok").put("cpOrderId", orderId)
                            .put("callbackInfo", query.get("remark")).put("notifyUrl", "https://pay.example/jiuyou/notify")
                            .put("amount", amount).put("accountId", query.get("user_id")).put("signType", "MD5")
                            .put("sign", md5(orderId + amount + query.get("user_id")));
                    break;
                case "/jiuyou/status":
                    String id = query.get("order_id");
                    if (id == null || !orders.containsKey(id)) {
                        refuse(reply, "unknown order");
                    } else if (paid.contains(id)) {
                        reply.put("code", 200).put("msg", "paid").put("order_id", id);
                    } else {
                        reply.put("code", 402).put("msg", "unpaid");
                    }
                    break;
                case "/jiuyou/role":
                    roles.add(query);
                    reply.put("code", 200).put("msg", "ok");
                    break;
                case "/jiuyou/enter":
                    entries.add(query);
                    reply.put("code", 200).put("msg", "ok");
                    break;
                default:
                    refuse(reply, "unknown request");
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void refuse(JSONObject reply, String msg) throws Exception {
        reply.put("code", 400).put("msg", msg);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int at = pair.indexOf('=');
                if (at > 0) {
                    query.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
