/*
 * Runs a one-shot javax.crypto Cipher with the key roles reversed: one method decrypts with a
 * public key and the other encrypts with a private key. Each call creates and initialises a fresh
 * Cipher, so the methods share no state.
 */
package app.crypto;

import com.ai.photoart.fx.StringDecoder;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

public class AsymmetricCipher {

    public static byte[] decryptWithPublicKey(byte[] encryptedMessage, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(StringDecoder.decode("",""));
        cipher.init(Cipher.DECRYPT_MODE,publicKey);
        // The whole input is processed in one call. Provider, key or padding failures propagate as
        // the declared Exception.
        return cipher.doFinal(encryptedMessage);
    }



    public static byte[] encryptWithPrivateKey(byte[] message, PrivateKey privateKey) throws Exception {
        Cipher cipher = Cipher.getInstance(StringDecoder.decode("",""));
        cipher.init(Cipher.ENCRYPT_MODE,privateKey);
        return cipher.doFinal(message);
    }
}
