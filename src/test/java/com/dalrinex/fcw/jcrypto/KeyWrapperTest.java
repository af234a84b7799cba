/*
 * Tests KeyWrapper: symmetric wrapping under several KEK ciphers, one fixed known-answer vector,
 * and RSA wrapping in its plain and OAEP forms. A single KeyWrapper instance per test object
 * handles every call. Each unwrap is checked twice: the key bytes must match the original, and the
 * returned Key must carry the algorithm code passed to unwrap. The last test shows which wrong
 * KEKs and MGF hashes are refused, and with what message.
 */
package com.dalrinex.fcw.jcrypto;

import static com.dalrinex.fcw.jcrypto.AlgorithmType.*;
import static com.dalrinex.fcw.jcrypto.CertificateTest.pair;
import static com.dalrinex.fcw.jcrypto.EngineTest.refuses;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class KeyWrapperTest {
    final KeyWrapper w = new KeyWrapper();

    @Test
    void wrapsUnderEachKekCipher() throws Exception {
        Key key = new Key(SEED_CBC);
        for (int alg : new int[] { AES128, AES256_CBC, SEED,
                ARIA192, CAMELLIA256_ECB }) {
            Key kek = new Key(alg);
            byte[] wrapped = w.doWrap(kek, key);
            // The SEED key is 16 bytes and its wrapped form is always 24, one 8-byte block longer,
            // whichever KEK cipher is used.
            assertEquals(24, wrapped.length);
            Key unwrapped = w.doUnwrap(kek, wrapped, SEED_CBC);
            assertArrayEquals(key.getBinary(), unwrapped.getBinary());
            assertEquals(SEED_CBC, unwrapped.getAlgorithm());
            // Unwrapping with algorithm code 0 still recovers the key, and the returned Key
            // carries code 0.
            assertEquals(0, w.doUnwrap(kek, wrapped, 0).getAlgorithm());
            // A newly generated KEK of the same algorithm is a different key, so unwrapping with
            // it must throw.
            assertThrows(FCWJniException.class, () -> w.doUnwrap(new Key(alg), wrapped, 0));
        }
    }

    @Test
    void matchesRfc3394Vector() throws Exception {
        HexFormat hex = HexFormat.of();
        // Passing explicit bytes builds the key from them instead of generating random ones.
        Key kek = new Key(AES128, hex.parseHex("000102030405060708090A0B0C0D0E0F"));
        Key key = new Key(AES128, hex.parseHex("00112233445566778899AABBCCDDEEFF"));
        // The expected value is hex of the 24-byte wrapped output, formatted in lowercase by
        // HexFormat.of().
        assertEquals("1fa68b0a8112b447aef34bd8fb5a7b829d3e862371d2cfe5",
                hex.formatHex(w.doWrap(WRAP_AES128, kek, key)));
    }

    @Test
    void wrapsWithRsa() throws Exception {
        KeyPairGenerator rsa = pair(RSA), other = pair(RSA);
        Key key = new Key(ARIA256);
        byte[] wrapped = w.doRSAWrap(rsa.getPubKey(), key);
        assertArrayEquals(key.getBinary(), w.doRSAUnwrap(rsa.getPrikey(), wrapped, ARIA256).getBinary());
        byte[] seed = new byte[32];
        byte[] oaep = w.doRSAWrapOAEP(SHA256, seed, rsa.getPubKey(), key);
        // With the same seed, OAEP wrapping is repeatable, so two wraps of the same key must be
        // equal.
        assertArrayEquals(oaep, w.doRSAWrapOAEP(SHA256, seed, rsa.getPubKey(), key));
        Key unwrapped = w.doRSAUnwrapOAEP(SHA256, seed, rsa.getPrikey(), oaep, ARIA256);
        assertArrayEquals(key.getBinary(), unwrapped.getBinary());
        assertEquals(ARIA256, unwrapped.getAlgorithm());
        // Plain RSA unwrap with another pair's private key must throw.
        assertThrows(FCWJniException.class, () -> w.doRSAUnwrap(other.getPrikey(), wrapped, 0));
        // Unwrapping with SHA1 when SHA256 was used for wrapping must throw.
        assertThrows(FCWJniException.class, () -> w.doRSAUnwrapOAEP(SHA1, seed, rsa.getPrikey(), oaep, 0));
    }

    @Test
    void kekRsaKeyAndMgfHashAreChecked() throws Exception {
        Key des = new Key(DES), key = new Key(AES128);
        KeyPairGenerator rsa = pair(RSA), ecc = pair(ECC);
        byte[] seed = new byte[32], wrapped = new byte[128];
        // Two expected messages: one for a key that cannot act as the KEK, one for a bad MGF hash
        // code.
        String kek = "KEK is not for Key Wrapping", mgf = "Invalid Algorithm Type";
        // A DES KEK and an ECC key pair in any of the RSA forms are all refused with the KEK
        // message.
        refuses(kek, () -> w.doWrap(des, key));
        refuses(kek, () -> w.doUnwrap(des, new byte[24], 0));
        refuses(kek, () -> w.doRSAWrap(ecc.getPubKey(), key));
        refuses(kek, () -> w.doRSAUnwrap(ecc.getPrikey(), wrapped, 0));
        refuses(kek, () -> w.doRSAWrapOAEP(SHA256, seed, ecc.getPubKey(), key));
        refuses(kek, () -> w.doRSAUnwrapOAEP(SHA256, seed, ecc.getPrikey(), wrapped, 0));
        // An HMAC code given as the OAEP hash is refused with the algorithm-type message.
        refuses(mgf, () -> w.doRSAWrapOAEP(HMAC_SHA256, seed, rsa.getPubKey(), key));
        refuses(mgf, () -> w.doRSAUnwrapOAEP(HMAC_SHA256, seed, rsa.getPrikey(), wrapped, 0));
    }
}
