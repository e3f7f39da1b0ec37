/*
 * Checks a purchase in two steps. It rebuilds an RSA public key from the base64 X.509 text held in
 * the class, then verifies the base64 signature over the UTF-8 bytes of the signed JSON with
 * SHA1withRSA. Every failure path ends in a log line and false: empty input, a key or signature
 * that does not decode, or an unavailable algorithm. Callers therefore only ever see a boolean.
 */
package origo.weathi.client.xcpro.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature that Google Play puts on each purchase: the purchase JSON must be signed
 * (SHA1withRSA) with the private half of the app's licence key.
 */
public class Security {
    private static final String TAG = "BillingSecurity";

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * The app's licence key, a base64 X.509 RSA public key. The Play Console key of the app is not
     * part of the sources, so it is empty here and every purchase is refused.
     */
    private static String BASE_64_ENCODED_PUBLIC_KEY = "";

    /**
     * Returns true only when signature is a valid signature of signedData under the licence key.
     */
    public static boolean verifyPurchase(String signedData, String signature) {
        // TextUtils.isEmpty treats null and "" alike, so neither reaches the decoders.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            // The key is rebuilt on every call. Bad base64 surfaces as IllegalArgumentException
            // from Base64.decode, and a bad key spec as InvalidKeySpecException; the catch below
            // handles both.
            PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(
                    new X509EncodedKeySpec(Base64.decode(BASE_64_ENCODED_PUBLIC_KEY, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            // verify returns false for a well-formed but wrong signature and throws
            // SignatureException for a malformed one. Either way the method answers false.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            Log.w(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }
}
