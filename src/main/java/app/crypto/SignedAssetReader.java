/*
 * Reads bundled assets. decryptAsset chains CertificateUtils.getSignature,
 * CertificateUtils.toPublicKey and AsymmetricCipher.decryptWithPublicKey, so an asset is decrypted
 * with the key from the app's own signing certificate. openAsset simply opens a named asset and
 * returns null on any failure.
 */
package app.crypto;

import android.content.Context;

import com.ai.photoart.fx.StringDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;

public class SignedAssetReader {

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; for example, a 2500-byte asset
     * is read as 1024, 1024 and 452 bytes.
     */
    private static byte[] readAllBytes(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int n;
        while ((n = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, n);
        }
        return byteArrayOutputStream.toByteArray();
    }

    private static byte[] decryptAsset(Context context) throws Exception {
        byte[] sign = CertificateUtils.getSignature(context);
        // A null signature or key from CertificateUtils reaches the cipher, and its failure
        // surfaces as this method's exception.
        PublicKey key = CertificateUtils.toPublicKey(sign);
        InputStream inputStream = context.getAssets().open(StringDecoder.decode("", ""));
        byte[] bytes = readAllBytes(inputStream);
        return AsymmetricCipher.decryptWithPublicKey(bytes, key);
    }

    /**
     * The caller owns the returned stream and must close it; a null return means it could not be
     * opened.
     */
    public static InputStream openAsset(Context context, String name) {
        try {
            return context.getAssets().open(name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
