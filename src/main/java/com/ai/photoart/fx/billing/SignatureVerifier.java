/*
 * Checks a purchase payload against a Base64 signature using a Base64 X.509 public key, with key
 * and signature algorithms read from decoded constants. verifyPurchase rejects empty input, builds
 * the key with decodePublicKey, and passes it to verifySignature.
 */
package com.ai.photoart.fx.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.ai.photoart.fx.StringDecoder;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SignatureVerifier {

    // region Key
    private static final String PUBLIC_KEY_ALGORITHM = StringDecoder.decode("", "");
    private static final String KEY_ALGORITHM = StringDecoder.decode("", "");
    private static final String SIGNATURE_ALGORITHM = StringDecoder.decode("", "");
    // endregion

    /**
     * 校验异常 直接抛异常
     */
    public static PublicKey decodePublicKey(String encodedPublicKey) throws IOException {
        try {
            // A malformed Base64 key makes Base64.decode throw IllegalArgumentException, which is
            // not caught here.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = StringDecoder.decode("", "") + e;
            throw new IOException(msg);
        }
    }

    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {

        byte[] signatureBytes;
        try {
            // A signature that is not valid Base64 gives false instead of an exception.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            StringDecoder.decode("", "");
            return false;
        }

        // 校验传输过来的数据是否有效
        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // String.getBytes uses the platform default charset.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                StringDecoder.decode("", "");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            StringDecoder.decode("", "");
        } catch (SignatureException e) {
            StringDecoder.decode("", "");
        }
        return false;
    }


    /**
     * Verifies that the data was signed with the given signature.
     *
     * @param base64PublicKey the base64-encoded public key to use for verifying.
     * @param signedData      the signed data
     * @param signature       the signature for the data, signed with the private key
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        // Any empty argument gives false before the key is decoded, so the IOException is reached
        // only for a non-empty key that fails to parse.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            StringDecoder.decode("", "");
            return false;
        }

        PublicKey key = SignatureVerifier.decodePublicKey(base64PublicKey);
        return SignatureVerifier.verifySignature(key, signedData, signature);
    }
}
