/*
 * Checks how exceptions from the network layer are sorted into client error kinds: cancellation,
 * missing network, timeout, plain IO failures, redirect loops, and everything else as GENERIC. It
 * also checks that the passthrough mapper returns the exact exception object it was given.
 */
package app.network.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.smaato.sdk.core.network.NetworkClient.Error;
import com.smaato.sdk.core.network.exception.HttpsOnlyPolicyViolationException;
import com.smaato.sdk.core.network.exception.NetworkNotAvailableException;
import com.smaato.sdk.core.network.exception.TaskCancelledException;
import com.smaato.sdk.core.network.exception.TooManyRedirectsException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/** How the ad SDK's network errors are told apart. */
@RunWith(RobolectricTestRunner.class)
public class NetworkErrorsTest {

    @Test
    public void exceptionsMapToClientErrors() {
        assertEquals(Error.CANCELLED, NetworkErrors.toClientError(new TaskCancelledException()));
        assertEquals(Error.NO_NETWORK_CONNECTION, NetworkErrors.toClientError(new NetworkNotAvailableException()));
        assertEquals(Error.TIMEOUT, NetworkErrors.toClientError(new SocketTimeoutException()));
        // Connect, unknown-host and file-not-found failures all share IO_ERROR, so callers cannot
        // tell them apart by kind.
        assertEquals(Error.IO_ERROR, NetworkErrors.toClientError(new ConnectException()));
        assertEquals(Error.IO_ERROR, NetworkErrors.toClientError(new UnknownHostException()));
        assertEquals(Error.IO_ERROR, NetworkErrors.toClientError(new FileNotFoundException()));
        assertEquals(Error.IO_TOO_MANY_REDIRECTS, NetworkErrors.toClientError(new TooManyRedirectsException()));
        // An HTTPS-only policy violation has no kind of its own and falls to GENERIC, like any
        // unknown exception such as IllegalStateException.
        assertEquals(Error.GENERIC, NetworkErrors.toClientError(new HttpsOnlyPolicyViolationException()));
        assertEquals(Error.GENERIC, NetworkErrors.toClientError(new IllegalStateException()));

        Exception e = new SocketTimeoutException();
        // assertSame rather than assertEquals: the mapper must hand back the identical instance,
        // not a wrapper or copy.
        assertSame(e, PassthroughErrorMapper.INSTANCE.map(e));
    }
}
