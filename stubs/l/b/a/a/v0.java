// Stand-in for the billing library's Sku details (called as l.b.a.a.v0).
package l.b.a.a;

/**
 * SKU id, display price and price in micros with its currency. Never served here; the app reads
 * them back from Gson.
 */
public class v0 {
    public Id a;
    public String b_3;
    public Price c;

    public static class Id {
        public String b;
    }

    public static class Price {
        public long a;
        public String b;
    }
}
