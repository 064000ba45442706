package com.elrozo.android.kr.service.impl.gpiab;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/*
* Checks a purchase's data against its signature with the app's public key.
*/
public class GPIABSecurity {

    /**
     * base64PublicKey is the X.509 RSA key, signature the Base64 SHA1withRSA signature of
     * signedData. False when any of the three is empty.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
            throws GeneralSecurityException {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(key);
        verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
        return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
    }
}
