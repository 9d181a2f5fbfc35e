// Stand-in for the billing library's Checkout (called as l.b.a.a.m).
package l.b.a.a;

import android.app.Activity;

/**
 * Has start (c), stop (d), inventory (b()) and requests once ready (b(listener)).
 */
public class m {
    /** Listener told when the billing requests can be made. */
    public interface c_2 {
        void a(h_2 requests);
    }

    /**
     * The billing argument is ignored here, while the library's Checkout keeps it to make its
     * requests.
     */
    public static m a(f_2 billing) {
        return new m();
    }

    public static a a(Activity activity, f_2 billing) {
        return new a();
    }

    public void c() {
    }

    public void d() {
    }

    public w b() {
        return new w();
    }

    /** Billing is always ready here, so the listener is called at once. */
    public void b(c_2 listener) {
        listener.a(new h_2());
    }
}
