/*
 * The HTTPS server that stands in for the outside servers the app calls (api.example, cdn.example,
 * bond.vendor.example...). stubs/hosts points those hosts at 127.0.0.1, and the build makes
 * target/stub.p12, a certificate for them that the test JVM trusts. Each stand-in service registers
 * its own path here. One server serves the whole JVM: it is kept in the system properties, so that
 * every Robolectric sandbox sees the same one.
 */
package stubs;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private static final String KEY = "stubs.server";

    private StubServer() {
    }

    /** Starts the server once for the JVM and returns it. */
    public static synchronized HttpsServer get() {
        Object running = System.getProperties().get(KEY);
        if (running != null) {
            return (HttpsServer) running;
        }
        try {
            char[] password = "changeit".toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stub.p12"))) {
                store.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            System.getProperties().put(KEY, server);
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** Serves path (on every stub host) with handler, replacing an earlier handler of that path. */
    public static synchronized void handle(String path, HttpHandler handler) {
        HttpsServer server = get();
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException notThere) {
            // first registration of this path
        }
        server.createContext(path, handler);
    }
}
