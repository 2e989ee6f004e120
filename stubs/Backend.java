/*
 * Stand-in for the app's backend (the PHP scripts of service-host.example and app.service-host.example).
 * Every answer is computed from stubs/data.txt and the image files of the banner folders beside it.
 * HTTPS on 127.0.0.1:443 with the key store that javax.net.ssl.trustStore names (made by the build).
 * Alone: java -Djavax.net.ssl.trustStore=target/stub.p12 -Djavax.net.ssl.trustStorePassword=motekar stubs/Backend.java
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    static final File DIR = new File("stubs");

    public static HttpsServer start() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", Backend::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in on https://127.0.0.1:443");
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String user = query.getOrDefault("username", "");
        String type = "application/json";
        byte[] body;
        if (name.equals("get_saldo.php") || name.equals("get_limit.php")) {
            body = akun(user, name.equals("get_saldo.php")).getBytes(StandardCharsets.UTF_8);
        } else if (name.equals("get_laporan_transaksi.php")) {
            body = transaksi(user, query.getOrDefault("cari", "")).getBytes(StandardCharsets.UTF_8);
        } else if (name.startsWith("banner_") && name.endsWith(".php")) {
            body = banner(name.substring(0, name.length() - 4)).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/banner/") && new File(DIR, path.substring(8)).isFile()) {
            body = Files.readAllBytes(new File(DIR, path.substring(8)).toPath());
            type = "image/png";
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Balance, or limit less the sum of the user's transactions; {"status":false} for an unknown user. */
    static String akun(String user, boolean saldo) throws IOException {
        for (String[] p : rows("pengguna", user)) {
            if (saldo) {
                return "{\"status\":true,\"saldo\":" + p[2] + "}";
            }
            long sisa = Long.parseLong(p[3]);
            for (String[] t : rows("transaksi", user)) {
                sisa -= Long.parseLong(t[6]);
            }
            return "{\"status\":true,\"sisa_limit\":" + sisa + "}";
        }
        return "{\"status\":false}";
    }

    /** The user's transactions whose account or description contains cari, ignoring case. */
    static String transaksi(String user, String cari) throws IOException {
        String kunci = cari.toLowerCase(Locale.ROOT);
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (String[] t : rows("transaksi", user)) {
            if (t[4].toLowerCase(Locale.ROOT).contains(kunci) || t[5].toLowerCase(Locale.ROOT).contains(kunci)) {
                list.add("{\"id\":" + str(t[2]) + ",\"tgl_transaksi\":" + str(t[3]) + ",\"uraian_akun\":" + str(t[4])
                        + ",\"uraian_pengeluaran\":" + str(t[5]) + ",\"jumlah\":" + str(t[6]) + "}");
            }
        }
        return list.toString();
    }

    /** The image files of the banner's own folder, as URLs that this stand-in serves. */
    static String banner(String folder) {
        String[] files = new File(DIR, folder).list();
        StringJoiner list = new StringJoiner(",", "[", "]");
        if (files != null) {
            Arrays.sort(files);
            for (String f : files) {
                list.add(str("https://app.service-host.example/banner/" + folder + "/" + f));
            }
        }
        return list.toString();
    }

    static List<String[]> rows(String kind, String user) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(DIR, "data.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] p = line.split("\\|");
            if (p.length > 2 && p[0].equals(kind) && p[1].equals(user)) {
                rows.add(p);
            }
        }
        return rows;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
