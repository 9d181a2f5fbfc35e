// Stand-in for the billing library's request listener (called as l.b.a.a.r).
package l.b.a.a;

/**
 * Gets a request's result: a(code, e) on error, onSuccess otherwise.
 */
public abstract class r<R> {
    public abstract void a(int response, Exception e);

    public abstract void onSuccess(R result);
}
