/*
 * One-method cancel handle, so Kotlin can create one from a lambda.
 */
package app.ads;

/**
 * Handle of a registration that can be cancelled, as returned by AdmobNativeUtils.registerReceiver.
 */
public interface Disposable {
    void dispose();
}
