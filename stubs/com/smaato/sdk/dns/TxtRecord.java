// Stand-in for the Smaato SDK's TxtRecord.
package com.smaato.sdk.dns;

/**
 * A DNS TXT record's text and time to live.
 */
public abstract class TxtRecord {
    public abstract String data();

    public abstract int ttl();
}
