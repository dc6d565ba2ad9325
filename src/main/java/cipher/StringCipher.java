/*
 * decrypt decodes data as UTF-8 text; the key parameter plays no part in the result.
 */
package cipher;

import java.nio.charset.StandardCharsets;

/**
 * The cipher behind StringDecoder. It deciphers nothing: it gives back the bytes it is handed as text,
 * so a blank value stays blank.
 */
public final class StringCipher {

    public String decrypt(byte[] data, byte[] key) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
