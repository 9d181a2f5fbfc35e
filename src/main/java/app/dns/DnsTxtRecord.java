/*
 * Immutable TXT record holding text data and a time-to-live, with value equality against any
 * TxtRecord.
 */
package app.dns;

import com.smaato.sdk.dns.TxtRecord;

public final class DnsTxtRecord extends TxtRecord {
  public final String data;
  public final int ttl;

  public DnsTxtRecord(String data, int ttl) {
    // Null data is rejected because equals and hashCode dereference it.
    if (data == null) {
      throw new NullPointerException("Null data");
    }
    this.data = data;
    this.ttl = ttl;
  }

  @Override
  public String data() {
    return data;
  }

  @Override
  public int ttl() {
    return ttl;
  }

  @Override
  public String toString() {
    return "TxtRecord{" + "data=" + data + ", " + "ttl=" + ttl + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the TxtRecord accessors, so an instance of another subclass with equal data
    // and ttl counts as equal.
    if (o instanceof TxtRecord) {
      TxtRecord that = (TxtRecord) o;
      return this.data.equals(that.data()) && this.ttl == that.ttl();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.data.hashCode();
    h *= 1000003;
    h ^= this.ttl;
    return h;
  }
}
