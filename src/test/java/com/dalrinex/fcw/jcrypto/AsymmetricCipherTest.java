/*
 * Tests the RSA cipher wrapper with two separately generated 1024-bit key pairs. One pair encrypts
 * and decrypts, and the other pair's private key is expected to fail decryption. The tests cover
 * PKCS#1 v1.5 and OAEP, including the OAEP hash, mask-generation, label and caller-given seed
 * settings, and the refusal of algorithm codes that are not RSA.
 */
package com.dalrinex.fcw.jcrypto;

import static com.dalrinex.fcw.jcrypto.AlgorithmType.*;
import static com.dalrinex.fcw.jcrypto.CertificateTest.pair;
import static com.dalrinex.fcw.jcrypto.EngineTest.refuses;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AsymmetricCipherTest {
    static final byte[] MSG = "sixteen byte key".getBytes();
    static final byte[] LABEL = "label".getBytes();
    /**
     * Both pairs are built once for the class; other exists so that decryption with a private key
     * that does not match can be checked.
     */
    static KeyPairGenerator rsa, other;
    final AsymmetricCipher c = new AsymmetricCipher();

    @BeforeAll
    static void generate() throws Exception {
        rsa = pair(RSA);
        other = pair(RSA);
    }

    @Test
    void pkcs1v15RoundTrip() throws Exception {
        byte[] enc = c.doEncrypt(RSA_PKCS1_v1_5, rsa.getPubKey(), MSG);
        // pair() asks for 1024-bit RSA keys, so each ciphertext is the modulus size of 128 bytes.
        assertEquals(128, enc.length);
        assertArrayEquals(MSG, c.doDecrypt(RSA_PKCS1_v1_5, rsa.getPrikey(), enc));
        assertThrows(FCWJniException.class, () -> c.doDecrypt(RSA_PKCS1_v1_5, other.getPrikey(), enc));
    }

    @Test
    void oaepWithHashesLabelAndSeed() throws Exception {
        int oaep = RSA_PKCS1_OAEP;
        for (int i = 0; i < 4; i++) {
            // Each step moves both codes a fixed stride from their base constants; for i = 2 the
            // hash code is SHA1 + 0x20, the MGF code is RSA_MGF1_SHA512 + 0x2000, and the seed
            // below is 32 bytes.
            int hash = SHA1 + 0x10 * i, mgf = RSA_MGF1_SHA512 + 0x1000 * i;
            byte[] seed = new byte[new int[] { 20, 28, 32, 48 }[i]];
            // Marks the seed with the step number so no two steps share a seed.
            seed[0] = (byte) i;
            byte[] enc = c.doEncrypt(oaep, rsa.getPubKey(), hash, mgf, LABEL, seed, MSG);
            // A given seed makes OAEP encryption repeatable, so the same inputs must give
            // identical bytes.
            assertArrayEquals(enc, c.doEncrypt(oaep, rsa.getPubKey(), hash, mgf, LABEL, seed, MSG));
            assertArrayEquals(MSG, c.doDecrypt(oaep, rsa.getPrikey(), hash, mgf, LABEL, null, enc));
            byte[] random = c.doEncrypt(oaep, rsa.getPubKey(), hash, mgf, null, null, MSG);
            // With no seed passed, two encryptions of the same message must differ.
            assertFalse(Arrays.equals(random, c.doEncrypt(oaep, rsa.getPubKey(), hash, mgf, null, null, MSG)));
            assertArrayEquals(MSG, c.doDecrypt(oaep, rsa.getPrikey(), hash, mgf, null, null, random));
        }
    }

    @Test
    void oaepDecryptionWithOtherSettingsThrows() throws Exception {
        int oaep = RSA_PKCS1_OAEP, sha = SHA256, mgf = RSA_MGF1_SHA256;
        byte[] enc = c.doEncrypt(oaep, rsa.getPubKey(), sha, mgf, LABEL, null, MSG);
        // Decryption must use the same key, hash, MGF and label as encryption; changing any one of
        // them throws.
        assertThrows(FCWJniException.class, () -> c.doDecrypt(oaep, other.getPrikey(), sha, mgf, LABEL, null, enc));
        assertThrows(FCWJniException.class, () -> c.doDecrypt(oaep, rsa.getPrikey(), SHA1, mgf, LABEL, null, enc));
        assertThrows(FCWJniException.class, () -> c.doDecrypt(oaep, rsa.getPrikey(), sha, RSA_MGF1_SHA1, LABEL, null,
                enc));
        assertThrows(FCWJniException.class, () -> c.doDecrypt(oaep, rsa.getPrikey(), sha, mgf, new byte[1], null, enc));
        // A 5-byte seed is refused when encrypting.
        assertThrows(FCWJniException.class, () -> c.doEncrypt(oaep, rsa.getPubKey(), sha, mgf, null, new byte[5], MSG));
    }

    @Test
    void onlyRsaTypesAreTaken() {
        // SIGN_ECDSA is an algorithm code but not an RSA one, so both directions reject it with
        // the library's own parameter message.
        refuses("Invalid Parameter : algType", () -> c.doEncrypt(SIGN_ECDSA, rsa.getPubKey(), MSG));
        refuses("Invalid Parameter : algType", () -> c.doDecrypt(SIGN_ECDSA, rsa.getPrikey(), MSG));
    }
}
