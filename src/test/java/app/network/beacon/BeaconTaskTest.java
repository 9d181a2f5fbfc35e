/*
 * Starts a loopback HTTP server on a free port and fires a beacon at it through a single-thread
 * executor. It then checks both the request the server recorded and the outcome the listener
 * reported. The beacon helper turns the callback listener into a future, so each run can be
 * awaited with a timeout: success completes it with the result, failure with the exception itself.
 * The second run reuses the same URL after the server has stopped, so the connection is refused
 * and the error must arrive wrapped as a network-layer IO error.
 */
package app.network.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.network.errors.NetworkErrors;

import com.smaato.sdk.core.Task;
import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.core.network.NetworkClient;
import com.smaato.sdk.core.network.execution.NetworkActions;
import com.smaato.sdk.core.network.execution.NetworkLayerException;
import com.smaato.sdk.core.util.Whatever;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** A beacon requests its URL and tells its listener how it went. */
@RunWith(RobolectricTestRunner.class)
public class BeaconTaskTest {

    @Test
    public void beaconHitsItsUrlAndReportsFailuresMapped() throws Exception {
        // Copy-on-write list, because the server's handler thread appends while the test thread
        // reads.
        List<String> hits = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            hits.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // A length of -1 sends a 200 with no body, so the beacon has nothing to read.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String url = "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/track?e=1";
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            assertEquals(Whatever.INSTANCE, beacon(executor, url).get(10, TimeUnit.SECONDS));
            // Exactly one GET with the query string intact shows that the beacon made one request
            // to its own URL.
            assertEquals(List.of("GET /track?e=1"), hits);

            // With the server stopped, the next connect fails with ConnectException, which must
            // come back as IO_ERROR with the original as its cause.
            server.stop(0);
            Object failure = beacon(executor, url).get(10, TimeUnit.SECONDS);
            NetworkLayerException error = (NetworkLayerException) failure;
            assertEquals(NetworkClient.Error.IO_ERROR, error.errorType);
            assertTrue(error.getCause() instanceof ConnectException);
        } finally {
            // Stops again here so the port is released even when an assertion fails before the
            // stop above.
            server.stop(0);
            executor.shutdown();
        }
    }

    /** Starts a beacon; the future gets the listener's result or error. */
    private static CompletableFuture<Object> beacon(ExecutorService executor, String url) {
        CompletableFuture<Object> outcome = new CompletableFuture<>();
        // The empty lambda discards log messages, and NetworkErrors::wrap decides the exception
        // type that onFailure receives.
        new BeaconTask((message, args) -> { }, new NetworkActions(), NetworkErrors::wrap, executor, url,
                new SomaApiContext(), new Task.Listener<Whatever, Exception>() {
                    @Override
                    public void onSuccess(Task task, Whatever result) {
                        outcome.complete(result);
                    }

                    @Override
                    public void onFailure(Task task, Exception error) {
                        // Completes normally with the error, rather than exceptionally, so the
                        // caller can cast and inspect it after get.
                        outcome.complete(error);
                    }
                }).start();
        return outcome;
    }
}
