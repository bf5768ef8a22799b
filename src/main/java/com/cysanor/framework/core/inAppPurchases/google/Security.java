/*
 * Verifies a store purchase by checking the purchase JSON's bytes against its Base64 signature
 * with SHA1withRSA, using the app's Base64 X.509 RSA public key.
 */
package com.cysanor.framework.core.inAppPurchases.google;

import android.util.Base64;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature: the store signs the purchase JSON with the app's RSA key.
 */
class Security {

    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        // A missing input counts as an unverified purchase, not an error.
        if (signedData == null || base64PublicKey == null || signature == null) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // getBytes() with no charset encodes with the platform's default charset.
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Bad Base64 or a bad key ends up here, so false means only a signature that does not
            // match.
            throw new IOException("Purchase signature cannot be checked", e);
        }
    }
}
