// Stand-in for the billing library's BillingRequests (called as l.b.a.a.h_2).
package l.b.a.a;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * With no store a purchase ends in BILLING_UNAVAILABLE, unless a test added that purchase.
 */
public class h_2 {
    public static final int BILLING_UNAVAILABLE = 3;

    /** Starts a purchase; the result goes to purchaseFlow on the main thread. */
    public void a(String product, String sku, String payload, r<f0> purchaseFlow) {
        List<f0> purchases = f_2.purchases(product);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (f0 purchase : purchases) {
                if (purchase.a_4.equals(sku)) {
                    purchaseFlow.onSuccess(purchase);
                    return;
                }
            }
            purchaseFlow.a(BILLING_UNAVAILABLE, new Exception("Billing unavailable"));
        });
    }
}
