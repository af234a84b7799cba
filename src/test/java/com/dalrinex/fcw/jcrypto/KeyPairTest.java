/*
 * Exercises RSA and ECC key pair generation, DER and file encodings of public and private keys,
 * password-encrypted PKCS#8, and ECDH key agreement. The rsa and ecc pairs are built once in
 * generate() and read by every test. The encrypted PKCS#8 output is decrypted a second time by the
 * JDK's EncryptedPrivateKeyInfo, so the format is checked by a separate reader. For key agreement,
 * each side combines its own private key with the other's public key, and the two derived keys
 * must match byte for byte.
 */
package com.dalrinex.fcw.jcrypto;

import static com.dalrinex.fcw.jcrypto.AlgorithmType.*;
import static com.dalrinex.fcw.jcrypto.CertificateTest.pair;
import static com.dalrinex.fcw.jcrypto.EngineTest.refuses;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyPairTest {
    /**
     * Set by generate() before any test runs, and only read afterwards.
     */
    static KeyPairGenerator rsa, ecc;

    @BeforeAll
    static void generate() throws Exception {
        rsa = pair(RSA);
        ecc = pair(ECC);
    }

    @Test
    void generatesRsaAndEccKeyPairs() throws Exception {
        assertEquals(RSA, rsa.getPrikey().getAlgorithm());
        assertEquals(RSA, rsa.getPubKey().getAlgorithm());
        assertEquals(ECC, ecc.getPrikey().getAlgorithm());
        // The pair from pair(ECC) must be on X9_62_PRIME256V1, while generate with a curve
        // argument uses the curve it is given.
        assertEquals(EllipticCurveType.X9_62_PRIME256V1, ecc.getPubKey().getECType());
        KeyPairGenerator k1 = new KeyPairGenerator();
        k1.generate(ECC, EllipticCurveType.SECP256K1);
        assertEquals(EllipticCurveType.SECP256K1, k1.getPubKey().getECType());
        // generate must throw for the IPSEC3 curve code.
        assertThrows(FCWJniException.class, () -> new KeyPairGenerator().generate(ECC, EllipticCurveType.IPSEC3));
    }

    @Test
    void generatorNeedsAnAlgorithmAndAGenerate() {
        // An algorithm code of 0, and reading keys before any generate call, both fail with the
        // "Invalid Use" message.
        refuses("Invalid Use", () -> new KeyPairGenerator().generate(0, 1024));
        refuses("Invalid Use", () -> new KeyPairGenerator().getPrikey());
        refuses("Invalid Use", () -> new KeyPairGenerator().getPubKey());
    }

    @Test
    void publicKeyEncodings(@TempDir Path dir) throws Exception {
        byte[] der = ecc.getPubKey().encode();
        assertArrayEquals(der, new PublicKey(der).encode());
        String file = dir.resolve("pub.der").toString();
        rsa.getPubKey().encodeFile(file);
        PublicKey read = new PublicKey();
        read.decodeFile(file);
        assertArrayEquals(rsa.getPubKey().encode(), read.encode());
        assertEquals(RSA, read.getAlgorithm());
        // A short byte array that is not a public key must make the constructor throw.
        assertThrows(FCWJniException.class, () -> new PublicKey(new byte[] { 48, 3, 1, 1, 0 }));
    }

    @Test
    void privateKeyEncodingsAndPkcs8(@TempDir Path dir) throws Exception {
        for (KeyPairGenerator pair : new KeyPairGenerator[] { rsa, ecc }) {
            byte[] der = pair.getPrikey().encode();
            assertArrayEquals(der, new PrivateKey(der).encode());
            byte[] enc = pair.getPrikey().encryptPKCS8("s3cret!");
            // ISO-8859-1 maps each byte to exactly one char, so contains() here is a byte-wise
            // search, proving the plain DER does not appear inside the encrypted form.
            assertFalse(new String(enc, "ISO-8859-1").contains(new String(der, "ISO-8859-1")));
            assertArrayEquals(der, new PrivateKey(enc, "s3cret!").encode());
            EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(enc);
            String pbes2 = info.getAlgParameters().toString(); // as PBEWithHmacSHA1AndAES_256
            // The algorithm name comes from the parameters' toString, so the Cipher and the
            // SecretKeyFactory both use the scheme the library chose.
            Cipher cipher = Cipher.getInstance(pbes2);
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(pbes2)
                    .generateSecret(new PBEKeySpec("s3cret!".toCharArray())), info.getAlgParameters());
            assertArrayEquals(der, info.getKeySpec(cipher).getEncoded());
            // Decrypting with the wrong password must throw rather than return a key.
            assertThrows(FCWJniException.class, () -> new PrivateKey(enc, "wrong"));
        }
        String file = dir.resolve("pri.p8").toString();
        rsa.getPrikey().encryptPKCS8File(file, "pw");
        PrivateKey read = new PrivateKey();
        read.decryptPKCS8File(file, "pw");
        assertArrayEquals(rsa.getPrikey().encode(), read.encode());
        // Passwords are case-sensitive: "pW" does not open a file written with "pw".
        assertThrows(FCWJniException.class, () -> read.decryptPKCS8File(file, "pW"));
        assertThrows(FCWJniException.class, () -> read.encryptPKCS8("with space"));
    }

    @Test
    void bothPartiesDeriveTheSameKey() throws Exception {
        KeyPairGenerator peer = pair(ECC);
        // The plain and the cofactor ECDH variants must each give the same key from either side.
        for (int kagr : new int[] { DERIVE_ECDH, DERIVE_ECDH_WITH_COFACTOR }) {
            Key mine = new Key(), theirs = new Key();
            mine.genDerivedKey(kagr, ecc.getPrikey(), peer.getPubKey(), AES192_CBC);
            // The other side uses the overload with a trailing true and must still arrive at the
            // same key.
            theirs.genDerivedKey(kagr, peer.getPrikey(), ecc.getPubKey(), AES192_CBC, true);
            // The derived key is sized to the target algorithm: 192 bits for AES192 is 24 bytes.
            assertEquals(24, mine.getBinary().length);
            assertArrayEquals(mine.getBinary(), theirs.getBinary());
        }
        // ECMQV derivation with these arguments must throw.
        assertThrows(FCWJniException.class, () -> new Key().genDerivedKey(DERIVE_ECMQV,
                ecc.getPrikey(), peer.getPubKey(), AES128));
    }
}
