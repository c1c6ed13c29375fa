/*
 * Tests Security.verifyPurchase against signatures made here with freshly generated RSA keys.
 * keyPair makes a 2048-bit pair, publicKey turns its public half into Base64 of the standard X.509
 * encoding, and sign makes a Base64 SHA1withRSA signature over the UTF-8 bytes of the data. The
 * first test checks that a signature verifies only with the matching key over unchanged data. The
 * second checks that null, empty or non-Base64 input gives false instead of an exception.
 */
package com.dorrinex.purchasing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    static KeyPair keyPair() throws Exception {
        // Each call makes a new, unrelated pair, so a second call serves as the "other" signer in
        // the tests.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    static String publicKey(KeyPair keys) {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    static String sign(String data, PrivateKey key) throws Exception {
        // The first assertion below passes only if verifyPurchase accepts signatures made with
        // this algorithm.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    @Test
    public void acceptsOnlyTheKeysSignatureOverTheSameData() throws Exception {
        KeyPair keys = keyPair(), other = keyPair();
        String data = "{\"productId\":\"coins\",\"purchaseToken\":\"t1\"}";
        String signature = sign(data, keys.getPrivate());
        assertTrue(Security.verifyPurchase(publicKey(keys), data, signature));
        // Changing one product id after signing must break the signature, even though the key is
        // right.
        assertFalse(Security.verifyPurchase(publicKey(keys), data.replace("coins", "gems"), signature));
        // The signature is genuine but is checked against a different public key.
        assertFalse(Security.verifyPurchase(publicKey(other), data, signature));
        // The key is right but the signature comes from the other private key.
        assertFalse(Security.verifyPurchase(publicKey(keys), data, sign(data, other.getPrivate())));
    }

    @Test
    public void rejectsEmptyAndMalformedInput() throws Exception {
        KeyPair keys = keyPair();
        String data = "{\"productId\":\"coins\"}";
        String signature = sign(data, keys.getPrivate());
        assertFalse(Security.verifyPurchase(null, data, signature));
        assertFalse(Security.verifyPurchase(publicKey(keys), "", signature));
        assertFalse(Security.verifyPurchase(publicKey(keys), data, ""));
        // Well-formed Base64 that isn't this signer's encoded key must give false, not throw.
        assertFalse(Security.verifyPurchase("bm90IGEga2V5", data, signature));
        // "%%%" isn't Base64 at all, so decoding fails in the key slot here and in the signature
        // slot below.
        assertFalse(Security.verifyPurchase("%%%", data, signature));
        assertFalse(Security.verifyPurchase(publicKey(keys), data, "%%%"));
    }
}
