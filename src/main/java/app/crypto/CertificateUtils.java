/*
 * Turns the app's own signing certificate into a public key. getSignature reads the package
 * signatures and returns the first one's bytes, and toPublicKey parses those bytes as an X.509
 * certificate and returns the key inside it. Both methods print failures and return null instead
 * of throwing, so callers must check for null.
 */
package app.crypto;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.ai.photoart.fx.StringDecoder;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CertificateUtils {
    /**
     * The bytes must be an encoded certificate; if parsing fails, the stack trace is printed and
     * null is returned.
     */
    public static PublicKey toPublicKey(byte[] bytes) {
        try {
            CertificateFactory certificateFactory =
                    CertificateFactory.getInstance(StringDecoder.decode("",""));

            X509Certificate certificate =
                    (X509Certificate) certificateFactory.generateCertificate(
                            new ByteArrayInputStream(bytes)
                    );

            return certificate.getPublicKey();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] getSignature(Context context)  {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Null signatures fall through to the null return.
            if (signatures != null) {
                // Only the first signer's certificate is used when several are present.
                return signatures[0].toByteArray();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
