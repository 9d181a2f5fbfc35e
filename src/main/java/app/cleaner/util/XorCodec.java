/*
 * Decodes Base64 to text, then XORs each character with the key, reusing the key cyclically.
 */
package app.cleaner.util;

import android.util.Base64;

public class XorCodec {

    public static String decodeBase64Xor(String base64, String key) {
        String encoded = new String(Base64.decode(base64, Base64.DEFAULT));
        return xorStrings(encoded, key);
    }

    public static String xorStrings(String value, String key) {
        char[] valueChars = value.toCharArray();
        char[] keyChars = key.toCharArray();
        int valueLength = valueChars.length;
        int keyLength = keyChars.length;
        char[] retChars = new char[valueLength];
        for(int i = 0; i < valueLength; i++) {
            // Index i uses key character i % keyLength, so a 3-character key repeats at i = 3; an
            // empty key throws ArithmeticException.
            retChars[i] = (char) (valueChars[i] ^  keyChars[i % keyLength]);
        }
        return new String(retChars);
    }
}
