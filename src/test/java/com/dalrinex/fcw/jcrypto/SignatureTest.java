/*
 * Tests Signature over each hash code and signature scheme, in one-shot and streaming forms, with
 * RSA and ECC pairs built once in generate(). A JDK verifier checks an RSA PKCS#1 v1.5 signature
 * on its own. Other tests cover the doSignKey and doVerifyKey forms, which bad inputs return false
 * and which throw, and the refusal messages for bad codes and for an update before any init.
 */
package com.dalrinex.fcw.jcrypto;

import static com.dalrinex.fcw.jcrypto.AlgorithmType.*;
import static com.dalrinex.fcw.jcrypto.CertificateTest.pair;
import static com.dalrinex.fcw.jcrypto.EngineTest.refuses;
import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SignatureTest {
    static final byte[] MSG = "a message to sign, in two parts".getBytes();
    static KeyPairGenerator rsa, ecc;

    @BeforeAll
    static void generate() throws Exception {
        rsa = pair(RSA);
        ecc = pair(ECC);
    }

    @Test
    void signsAndVerifiesEveryHashAndScheme() throws Exception {
        int[] algs = { RSA, SIGN_RSA_PKCS1_v1_5, SIGN_RSA_PKCS1_PSS,
                ECC, SIGN_ECDSA };
        // Visits MD5, MD5 + 0x10 and so on up to SHA512, so each code on that step inside the
        // range must be a hash code.
        for (int hash = MD5; hash <= SHA512; hash += 0x10) {
            for (int alg : algs) {
                // Codes that share a bit with RSA take the RSA pair; all others take the ECC pair.
                KeyPairGenerator pair = (alg & RSA) != 0 ? rsa : ecc;
                Signature s = new Signature();
                byte[] sig = s.doSign(hash, alg, pair.getPrikey(), MSG);
                s.initVerify(hash, alg, pair.getPubKey());
                s.update(Arrays.copyOf(MSG, 10));
                s.update(Arrays.copyOfRange(MSG, 10, MSG.length));
                // The failure message names the hash and algorithm codes of the failing case.
                assertTrue(s.finalVerify(sig), hash + "/" + alg);
                s.initSign(hash, alg, pair.getPrikey());
                s.update(Arrays.copyOf(MSG, 5));
                s.update(Arrays.copyOfRange(MSG, 5, MSG.length));
                // The streamed signature from finalSign is checked at once with the one-shot
                // doVerify, so both forms must agree.
                assertTrue(s.doVerify(hash, alg, pair.getPubKey(), MSG, s.finalSign()));
                assertFalse(s.doVerify(hash, alg, pair.getPubKey(), Arrays.copyOf(MSG, 9), sig));
                // Flipping the low bit of one middle byte must make verification return false, not
                // throw.
                sig[sig.length / 2] ^= 1;
                assertFalse(s.doVerify(hash, alg, pair.getPubKey(), MSG, sig));
            }
        }
        java.security.Signature jdk = java.security.Signature.getInstance("SHA256withRSA");
        jdk.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(rsa.getPubKey().encode())));
        jdk.update(MSG);
        assertTrue(jdk.verify(new Signature().doSign(SHA256, SIGN_RSA_PKCS1_v1_5, rsa.getPrikey(), MSG)));
    }

    @Test
    void keyFormCutsTheDigestToTheKeySize() throws Exception {
        Signature s = new Signature();
        // SHA512 gives 64 bytes, more than the size of the ECC key.
        byte[] sig = s.doSignKey(SHA512, SIGN_ECDSA, ecc.getPrikey(), MSG);
        assertTrue(s.doVerifyKey(SHA512, SIGN_ECDSA, ecc.getPubKey(), MSG, sig));
        // ECDSA itself keeps the digest's leftmost bits, so the plain form agrees.
        assertTrue(s.doVerify(SHA512, SIGN_ECDSA, ecc.getPubKey(), MSG, sig));
        sig = s.doSignKey(SHA256, SIGN_RSA_PKCS1_PSS, rsa.getPrikey(), MSG);
        assertTrue(s.doVerifyKey(SHA256, SIGN_RSA_PKCS1_PSS, rsa.getPubKey(), MSG, sig));
        // A different message with the same signature returns false.
        assertFalse(s.doVerifyKey(SHA256, SIGN_RSA_PKCS1_PSS, rsa.getPubKey(), new byte[1], sig));
    }

    @Test
    void malformedSignaturesFailAndWrongKeysThrow() throws Exception {
        Signature s = new Signature();
        // A malformed ECDSA signature and a 3-byte RSA one both give false rather than an
        // exception.
        assertFalse(s.doVerify(SHA256, SIGN_ECDSA, ecc.getPubKey(), MSG, new byte[] { 48, 1 }));
        assertFalse(s.doVerify(SHA256, RSA, rsa.getPubKey(), MSG, new byte[3]));
        // A key of the wrong type for the scheme throws, in signing and in initVerify alike.
        assertThrows(FCWJniException.class, () -> s.doSign(SHA256, SIGN_ECDSA, rsa.getPrikey(), MSG));
        assertThrows(FCWJniException.class, () -> s.initVerify(SHA1, SIGN_RSA_PKCS1_PSS, ecc.getPubKey()));
    }

    @Test
    void badCodesAndUpdateBeforeInitAreRefused() {
        Signature s = new Signature();
        // update before any init is refused.
        refuses("Invalid Use", () -> s.update(MSG));
        int[][] codes = { { HMAC_SHA256, ECC }, { SHA256, SHA256 } }; // a bad hash, then a bad signature code
        for (int i = 0; i < 2; i++) {
            int hash = codes[i][0], alg = codes[i][1];
            // Builds "Invalid Parameter : hashAlgType" for the first pair and "Invalid Parameter :
            // sigAlgType" for the second.
            String bad = "Invalid Parameter : " + (i == 0 ? "hash" : "sig") + "AlgType";
            refuses(bad, () -> s.initSign(hash, alg, ecc.getPrikey()));
            refuses(bad, () -> s.initVerify(hash, alg, ecc.getPubKey()));
            refuses(bad, () -> s.doSign(hash, alg, ecc.getPrikey(), MSG));
            refuses(bad, () -> s.doVerify(hash, alg, ecc.getPubKey(), MSG, MSG));
            refuses(bad, () -> s.doSignKey(hash, alg, ecc.getPrikey(), MSG));
            refuses(bad, () -> s.doVerifyKey(hash, alg, ecc.getPubKey(), MSG, MSG));
        }
    }
}
