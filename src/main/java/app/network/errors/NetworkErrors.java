/*
 * Turns exceptions from the network layer into NetworkClient error codes, wraps them in
 * NetworkLayerException, or returns them unchanged for PassthroughErrorMapper.
 */
package app.network.errors;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.network.NetworkClient;
import com.smaato.sdk.core.network.exception.HttpsOnlyPolicyViolationException;
import com.smaato.sdk.core.network.exception.HttpsOnlyPolicyViolationOnRedirectException;
import com.smaato.sdk.core.network.exception.NetworkNotAvailableException;
import com.smaato.sdk.core.network.exception.TaskCancelledException;
import com.smaato.sdk.core.network.exception.TooManyRedirectsException;
import com.smaato.sdk.core.network.execution.ErrorMapper;
import com.smaato.sdk.core.network.execution.NetworkLayerException;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public final class NetworkErrors {
    @NonNull
    public static NetworkClient.Error toClientError(@NonNull Exception e) {
        try {
            // Rethrowing e lets the catch clauses sort it by type, and the first matching clause
            // from the top wins. A null e becomes a NullPointerException, which ends up as
            // GENERIC.
            throw e;
        } catch (TaskCancelledException exception) {
            return NetworkClient.Error.CANCELLED;
        } catch (ProtocolException exception) {
            return NetworkClient.Error.IO_ERROR;
        } catch (UnknownHostException exception) {
            return NetworkClient.Error.IO_ERROR;
        } catch (SocketException exception) {
            return NetworkClient.Error.IO_ERROR;
        } catch (NetworkNotAvailableException exception) {
            return NetworkClient.Error.NO_NETWORK_CONNECTION;
        } catch (SocketTimeoutException exception) {
            return NetworkClient.Error.TIMEOUT;
        } catch (IOException exception) {
            return NetworkClient.Error.IO_ERROR;
        } catch (HttpsOnlyPolicyViolationException | HttpsOnlyPolicyViolationOnRedirectException exception) {
            return NetworkClient.Error.GENERIC;
        } catch (TooManyRedirectsException exception) {
            return NetworkClient.Error.IO_TOO_MANY_REDIRECTS;
        } catch (Exception exception) {
            return NetworkClient.Error.GENERIC;
        }
    }

    @NonNull
    public static NetworkLayerException wrap(@NonNull Exception e) {
        // The error code comes from ErrorMapper.STANDARD, and the original exception is passed
        // along with it.
        return new NetworkLayerException(ErrorMapper.STANDARD.map(e), e);
    }

    @NonNull
    public static Exception passThrough(@NonNull Exception e) {
        return e;
    }
}
