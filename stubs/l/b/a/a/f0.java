// Stand-in for the billing library's Purchase (called as l.b.a.a.f0).
package l.b.a.a;

/**
 * SKU, order id and state.
 */
public class f0 {
    public final String a_4;
    public final String b;
    public final a d;

    f0(String sku, String orderId, a state) {
        this.a_4 = sku;
        this.b = orderId;
        this.d = state;
    }

    public enum a {
        PURCHASED
    }
}
