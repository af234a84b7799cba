package com.dalrinex.fcw.jcrypto;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SignatureTest {
    static final byte[] MSG = "a message to sign, in two parts".getBytes();
    static KeyPairGenerator rsa = new KeyPairGenerator();
    static KeyPairGenerator ecc = new KeyPairGenerator();

    @BeforeAll
    static void generate() throws Exception {
        rsa.generate(AlgorithmType.RSA, 1024);
        ecc.generate(AlgorithmType.ECC, EllipticCurveType.X9_62_PRIME256V1);
    }

    @Test
    void signsAndVerifiesEveryHashAndScheme() throws Exception {
        int[] algs = { AlgorithmType.RSA, AlgorithmType.SIGN_RSA_PKCS1_v1_5, AlgorithmType.SIGN_RSA_PKCS1_PSS,
                AlgorithmType.ECC, AlgorithmType.SIGN_ECDSA };
        for (int hash = AlgorithmType.MD5; hash <= AlgorithmType.SHA512; hash += 0x10) {
            for (int alg : algs) {
                KeyPairGenerator pair = (alg & AlgorithmType.RSA) != 0 ? rsa : ecc;
                Signature s = new Signature();
                byte[] sig = s.doSign(hash, alg, pair.getPrikey(), MSG);
                s.initVerify(hash, alg, pair.getPubKey());
                s.update(Arrays.copyOf(MSG, 10));
                s.update(Arrays.copyOfRange(MSG, 10, MSG.length));
                assertTrue(s.finalVerify(sig), hash + "/" + alg);
                s.initSign(hash, alg, pair.getPrikey());
                s.update(Arrays.copyOf(MSG, 5));
                s.update(Arrays.copyOfRange(MSG, 5, MSG.length));
                assertTrue(s.doVerify(hash, alg, pair.getPubKey(), MSG, s.finalSign()));
                assertFalse(s.doVerify(hash, alg, pair.getPubKey(), Arrays.copyOf(MSG, 9), sig));
                sig[sig.length / 2] ^= 1;
                assertFalse(s.doVerify(hash, alg, pair.getPubKey(), MSG, sig));
            }
        }
    }

    @Test
    void keyFormCutsTheDigestToTheKeySize() throws Exception {
        Signature s = new Signature();
        byte[] sig = s.doSignKey(AlgorithmType.SHA512, AlgorithmType.SIGN_ECDSA, ecc.getPrikey(), MSG);
        assertTrue(s.doVerifyKey(AlgorithmType.SHA512, AlgorithmType.SIGN_ECDSA, ecc.getPubKey(), MSG, sig));
        // ECDSA itself keeps the digest's leftmost bits, so the plain form agrees.
        assertTrue(s.doVerify(AlgorithmType.SHA512, AlgorithmType.SIGN_ECDSA, ecc.getPubKey(), MSG, sig));
        sig = s.doSignKey(AlgorithmType.SHA256, AlgorithmType.SIGN_RSA_PKCS1_PSS, rsa.getPrikey(), MSG);
        assertTrue(s.doVerifyKey(AlgorithmType.SHA256, AlgorithmType.SIGN_RSA_PKCS1_PSS, rsa.getPubKey(), MSG, sig));
        assertFalse(s.doVerifyKey(AlgorithmType.SHA256, AlgorithmType.SIGN_RSA_PKCS1_PSS, rsa.getPubKey(), new byte[1], sig));
    }

    @Test
    void malformedSignaturesFailAndWrongKeysThrow() throws Exception {
        Signature s = new Signature();
        assertFalse(s.doVerify(AlgorithmType.SHA256, AlgorithmType.SIGN_ECDSA, ecc.getPubKey(), MSG, new byte[] { 48, 1 }));
        assertFalse(s.doVerify(AlgorithmType.SHA256, AlgorithmType.RSA, rsa.getPubKey(), MSG, new byte[3]));
        assertThrows(FCWJniException.class, () -> s.doSign(AlgorithmType.SHA256, AlgorithmType.SIGN_ECDSA, rsa.getPrikey(), MSG));
        assertThrows(FCWJniException.class, () -> s.initVerify(AlgorithmType.SHA1, AlgorithmType.SIGN_RSA_PKCS1_PSS, ecc.getPubKey()));
    }
}
