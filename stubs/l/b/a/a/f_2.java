// Stand-in for the billing library's Billing (called as l.b.a.a.f_2); the library is not served
// here.
package l.b.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * There is no store: it answers unpaid, and only a test's addTestPurchase adds a purchase.
 */
public class f_2 {
    private static final Map<String, List<f0>> testPurchases = new HashMap<>();

    /** Supplies the public key; never read, since no purchase data is ever verified here. */
    public interface j_2 {
        String a();
    }

    /**
     * Both arguments are ignored here, while the library's Billing keeps them for its store
     * connection.
     */
    public f_2(Context context, j_2 configuration) {
    }

    /** For tests only: makes queries and purchase flows of this product and SKU report a purchase. */
    public static void addTestPurchase(String product, String sku) {
        List<f0> purchases = testPurchases.computeIfAbsent(product, p -> new ArrayList<>());
        purchases.add(new f0(sku, "test-order-" + purchases.size(), f0.a.PURCHASED));
    }

    /** For tests only: removes what addTestPurchase added. */
    public static void clearTestPurchases() {
        testPurchases.clear();
    }

    static List<f0> purchases(String product) {
        return new ArrayList<>(testPurchases.getOrDefault(product, new ArrayList<>()));
    }
}
