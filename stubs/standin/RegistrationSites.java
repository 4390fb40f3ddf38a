/*
 * Stand-in for the two registration servers MainActivity posts to, which can't be had here: the
 * client verification site (HOVENCLIENTVERIFICATIONSITE, path /VidPlay/KeyGen/Default.aspx) and the
 * client control panel (CLIENTCONTROLPANEL, path /VidPlay/Default.aspx). It binds 127.0.0.1 (port 80
 * by default); a hosts file (-Djdk.net.hosts.file=src/test/hosts) sends verify.example and
 * panel.example there. Start it alone with: java stubs/standin/RegistrationSites.java [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegistrationSites {

    /** Client ids the verification site vouches for. */
    static final Set<String> KNOWN_CLIENTS = Set.of("catalka");

    /** Every form posted to either site, in the order received. */
    public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
    /** The registrations the control panel took. */
    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    public RegistrationSites(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/VidPlay/KeyGen/Default.aspx", ex -> answer(ex, verify(form(ex))));
        server.createContext("/VidPlay/Default.aspx", ex -> answer(ex, register(form(ex))));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Vouches for a known client: MD5 hex of "OK" + token + "uauth+pccode"; null refuses. */
    private String verify(Map<String, String> form) {
        if (!"y".equals(form.get("uauth")) || !KNOWN_CLIENTS.contains(form.get("uid")))
            return null;
        return md5Hex("OK" + form.get("token") + "uauth+pccode");
    }

    private String register(Map<String, String> form) {
        for (String field : new String[] {"ureg", "email", "phone", "paymentparticulars", "packagecode", "pccode"})
            if (form.getOrDefault(field, "").isEmpty())
                return null;
        registrations.add(form);
        return "REGISTERED " + registrations.size();
    }

    private Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2)
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        received.add(form);
        return form;
    }

    private static void answer(HttpExchange ex, String line) throws IOException {
        byte[] body = (line == null ? "DENIED" : line).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(line == null ? 403 : 200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String md5Hex(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        new RegistrationSites(args.length > 0 ? Integer.parseInt(args[0]) : 80);
    }
}
