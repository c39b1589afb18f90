// Host stand-in (stubs/host): the log server of the surface page's hidden test mode. It listens on
// this machine only (the app's sendlog_cloud_addr setting points there) and prints each request.
package tomato.temperature.host;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogServer implements Closeable {
    private final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();

    public LogServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String request = exchange.getRequestURI().toString();
            System.out.println("log server received: " + request);
            received.add(request);
            byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(answer);
            }
        });
        server.start();
    }

    /** The paths and queries received so far, in order. */
    public List<String> received() {
        return received;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the server on the given port until the process is stopped. */
    public static void main(String[] args) throws IOException {
        new LogServer(Integer.parseInt(args[0]));
        System.out.println("log server on 127.0.0.1:" + args[0]);
    }
}
