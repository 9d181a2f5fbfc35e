/*
 * Closes an HttpURLConnection's input and error streams through doSilently, then disconnects it.
 */
package app.network.errors;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

public final class HttpConnections {

    public static void closeReference(@NonNull AtomicReference<HttpURLConnection> reference) {
        // Does nothing when the reference holds null.
        Objects.onNotNull(reference.get(), HttpConnections::close);
    }

    public static void close(@NonNull HttpURLConnection connection) {
        Objects.doSilently(() -> connection.getInputStream().close());
        // getErrorStream returns null when there was no error response, so this close can throw;
        // doSilently wraps it.
        Objects.doSilently(() -> connection.getErrorStream().close());
        connection.disconnect();
    }
}
