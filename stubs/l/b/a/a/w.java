// Stand-in for the billing library's Inventory (called as l.b.a.a.w).
package l.b.a.a;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A load reports no SKU details and only the purchases a test added, on the main thread.
 */
public class w {
    /** Callback with the loaded products. */
    public interface a {
        void a(c products);
    }

    /** Load request; SKU details are never served, so what it asks for changes nothing. */
    public static class d_2 {
        public static d_2 c() {
            return new d_2();
        }

        public void b() {
        }

        public void a(String product, String... skus) {
        }
    }

    /** Loaded products by product type. */
    public static class c {
        public b a(String product) {
            return new b(f_2.purchases(product));
        }
    }

    /** One product type: its purchases (a) and SKU details (b). */
    public static class b {
        private final List<f0> purchases;

        b(List<f0> purchases) {
            this.purchases = purchases;
        }

        public List<f0> a() {
            return purchases;
        }

        public List<v0> b() {
            return new ArrayList<>();
        }
    }

    public void a(d_2 request, a callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.a(new c()));
    }
}
