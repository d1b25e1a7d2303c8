// Stand-in for the app's update server (https://updates.example/...), which can't be had here: an
// HTTPS server that serves the files under a folder with a certificate for updates.example made by the
// JDK's keytool, behind a proxy that tunnels CONNECT requests to it, so that the app's fixed URLs reach
// it through the JVM's https.proxyHost and https.proxyPort. Run alone:
// java stubs/updateserver/UpdateServer.java PORT FOLDER
package updateserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class UpdateServer {
    public static final String PASSWORD = "updateserver";
    /** The PKCS12 key store holding the server's key and certificate; clients trust it. */
    public final Path keyStore;
    /** Presents the server's certificate and trusts it, for both ends. */
    public final SSLContext context;
    public final HttpsServer https;
    private final ServerSocket proxy;

    /** Serves folder behind a tunnelling proxy on port (0 picks a free one). */
    public UpdateServer(int port, Path folder) throws Exception {
        keyStore = Files.createTempDirectory("updateserver").resolve("server.p12");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", keyStore.toString(), "-storepass", PASSWORD, "-keyalg", "EC",
                "-dname", "CN=updates.example", "-ext", "SAN=dns:updates.example").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance(keyStore.toFile(), PASSWORD.toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        Path root = folder.toAbsolutePath().normalize();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        https.start();

        proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (!proxy.isClosed()) {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            }
        });
    }

    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() throws IOException {
        proxy.close();
        https.stop(0);
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException e) {
                // the peer or the proxy closed the socket
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Reads the client's CONNECT request up to its blank line, answers 200, then joins the client to the HTTPS server. */
    private void tunnel(Socket client) throws IOException {
        try (Socket server = new Socket("127.0.0.1", https.getAddress().getPort()); Socket peer = client) {
            InputStream in = peer.getInputStream();
            for (int matched = 0; matched < 4; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
            }
            peer.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> in.transferTo(server.getOutputStream()));
            server.getInputStream().transferTo(peer.getOutputStream());
        }
    }

    public static void main(String[] args) throws Exception {
        UpdateServer server = new UpdateServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Update server: proxy on port " + server.port() + " serving " + args[1]
                + "; trust store " + server.keyStore + " (PKCS12, password " + PASSWORD + ")");
        Thread.currentThread().join();
    }
}
