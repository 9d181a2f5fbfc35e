/*
 * DNS record type codes; TXT records carry type 16.
 */
package app.dns;

public enum DnsType {
  TXT(16);

  public final int value;

  DnsType(int value) {
    this.value = value;
  }
}
