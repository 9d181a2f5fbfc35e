/*
 * Singleton ErrorMapper with no state that returns each exception unchanged, for callers that need
 * raw exceptions rather than mapped ones.
 */
package app.network.errors;

import com.smaato.sdk.core.network.execution.ErrorMapper;

public final class PassthroughErrorMapper implements ErrorMapper {
    public static final PassthroughErrorMapper INSTANCE = new PassthroughErrorMapper();

    private PassthroughErrorMapper() {
    }

    @Override
    public Exception map(Exception exception) {
        return NetworkErrors.passThrough(exception);
    }
}
