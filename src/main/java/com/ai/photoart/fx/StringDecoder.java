/*
 * Turns a Base64 value and a Base64 key into text: both are Base64-decoded to bytes, then one
 * shared StringCipher decrypts the value with the key.
 */
package com.ai.photoart.fx;

import cipher.StringCipher;
import com.github.megatronking.stringfog.Base64;

public final class StringDecoder {
    private static final StringCipher DECODER = new StringCipher();

    public static String decode(String value, String key) {
        return DECODER.decrypt(
                Base64.decode(value, 0),
                Base64.decode(key, 0)
        );
    }
}
