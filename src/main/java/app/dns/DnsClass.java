/*
 * DNS class codes; IN is the Internet class, with value 1.
 */
package app.dns;

public enum DnsClass {
    IN(1);

    public final int value;

    DnsClass(int value) {
        this.value = value;
    }

}
