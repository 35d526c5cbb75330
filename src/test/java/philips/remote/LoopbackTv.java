/*
 * Plays a TV on loopback for the tests: http answers every request with the current status and
 * records it, while tcp accepts one client and records each line it writes. Both fill the shared
 * received queue from their own threads, and next hands entries to the test thread while running
 * the main looper so app callbacks keep flowing. close stops whichever server was made.
 */
package philips.remote;

import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A TV's side on 127.0.0.1 for the tests: records each HTTP request as "METHOD uri body" (and its
 * SOAPACTION header when there is one), or each line a TCP client writes.
 */
final class LoopbackTv implements Closeable {
    final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    final int port;
    /** The HTTP status the TV answers with. */
    volatile int status;
    private final Closeable server;

    private LoopbackTv(Closeable server, int port) {
        this.server = server;
        this.port = port;
    }

    static LoopbackTv http(int port, int status) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Port 0 would bind a free port, so the real port is read back from the server's address.
        LoopbackTv tv = new LoopbackTv(() -> server.stop(0), server.getAddress().getPort());
        tv.status = status;
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String soap = exchange.getRequestHeaders().getFirst("SOAPACTION");
            // Length -1 sends no body; the entry is queued only after the reply, so next may still
            // wait briefly after the client has its answer.
            exchange.sendResponseHeaders(tv.status, -1);
            exchange.close();
            tv.received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body
                    + (soap == null ? "" : " " + soap));
        });
        server.start();
        return tv;
    }

    static LoopbackTv tcp(int port) throws Exception {
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        LoopbackTv tv = new LoopbackTv(server, port);
        Thread accept = new Thread(() -> {
            // Only one client is accepted and its lines are recorded until it closes; closing the
            // server ends a pending accept with an exception.
            try (Socket client = server.accept();
                 BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    tv.received.add(line);
                }
            } catch (Exception closed) {
                // the test is over
            }
        });
        accept.setDaemon(true);
        accept.start();
        return tv;
    }

    /** The next request, waiting up to five seconds while the main looper runs. */
    String next() throws InterruptedException {
        // 250 polls of 20 ms, about five seconds in all.
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            String request = received.poll(20, TimeUnit.MILLISECONDS);
            if (request != null) {
                return request;
            }
        }
        // Always fails with this message once the loop runs out.
        assertNotNull("the TV got nothing", null);
        return null;
    }

    @Override
    public void close() {
        try {
            server.close();
        } catch (Exception ignored) {
            // already closed
        }
    }
}
