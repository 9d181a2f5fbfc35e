// Stand-in for the billing library's ActivityCheckout (called as l.b.a.a.a).
package l.b.a.a;

import android.content.Intent;

/**
 * A Checkout with a purchase flow whose results go to the listener given to a(listener).
 */
public class a extends m {
    private r<f0> purchaseFlow;

    public void a(r<f0> listener) {
        purchaseFlow = listener;
    }

    public r<f0> e() {
        return purchaseFlow;
    }

    /** No purchase screen is ever started here, so there is no result to take. */
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
