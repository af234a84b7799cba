package com.dalrinex.fcw.jcrypto;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

/**
 * Stand-in for the native engine's PrivateKey entries: the state is a JCE private key, encoded as
 * DER PKCS#8 PrivateKeyInfo, or password-encrypted PKCS#8 (PBES2) in memory or in files.
 */
final class PrivateKeyStandIn {
    private PrivateKeyStandIn() {
    }

    static java.security.PrivateKey key(PrivateKey self) throws FCWJniException {
        return Dispatcher.state(self, java.security.PrivateKey.class);
    }

    static byte[] JNIPrivateKeyEncode(PrivateKey self) throws FCWJniException {
        return key(self).getEncoded();
    }

    static void JNIPrivateKeyDecode(PrivateKey self, byte[] privateKey, int privateKeyLength) throws FCWJniException {
        try {
            java.security.PrivateKey key = BouncyCastleProvider.getPrivateKey(
                    PrivateKeyInfo.getInstance(Arrays.copyOf(privateKey, privateKeyLength)));
            if (key == null)
                throw new FCWJniException("Unknown private key algorithm.");
            Dispatcher.hold(self, key);
        } catch (IOException | RuntimeException e) {
            throw new FCWJniException("Invalid private key encoding.", e);
        }
    }

    /** PBES2 (PBKDF2, AES-256-CBC) encrypted PKCS#8 of the key; the iteration count is kept modest. */
    static byte[] JNIPKCS8Enc(PrivateKey self, byte[] passwd, int passwdLength) throws FCWJniException {
        try {
            return new PKCS8EncryptedPrivateKeyInfoBuilder(PrivateKeyInfo.getInstance(JNIPrivateKeyEncode(self)))
                    .build(new JcePKCSPBEOutputEncryptorBuilder(NISTObjectIdentifiers.id_aes256_CBC).setProvider("BC")
                            .setRandom(KeyStandIn.RANDOM).setIterationCount(2048).build(password(passwd, passwdLength)))
                    .getEncoded();
        } catch (IOException | OperatorCreationException | RuntimeException e) {
            throw new FCWJniException("PKCS#8 encryption failed.", e);
        }
    }

    /** Decrypts an encrypted PKCS#8 key into this object; a wrong password fails. */
    static void JNIPKCS8Dec(PrivateKey self, byte[] priKey, int priKeyLength, byte[] passwd, int passwdLength)
            throws FCWJniException {
        byte[] encoded;
        try {
            encoded = new PKCS8EncryptedPrivateKeyInfo(Arrays.copyOf(priKey, priKeyLength)).decryptPrivateKeyInfo(
                    new JcePKCSPBEInputDecryptorProviderBuilder().setProvider("BC")
                            .build(password(passwd, passwdLength))).getEncoded();
        } catch (IOException | PKCSException | RuntimeException e) {
            throw new FCWJniException("Wrong password or invalid encrypted private key.", e);
        }
        JNIPrivateKeyDecode(self, encoded, encoded.length);
    }

    static void JNIPKCS8EncFile(PrivateKey self, String priKeyPath, byte[] passwd, int passwdLength)
            throws FCWJniException {
        Dispatcher.write(priKeyPath, JNIPKCS8Enc(self, passwd, passwdLength));
    }

    static void JNIPKCS8DecFile(PrivateKey self, String priKeyPath, byte[] passwd, int passwdLength)
            throws FCWJniException {
        byte[] encoded = Dispatcher.read(priKeyPath);
        JNIPKCS8Dec(self, encoded, encoded.length, passwd, passwdLength);
    }

    private static char[] password(byte[] passwd, int passwdLength) {
        return new String(passwd, 0, passwdLength, StandardCharsets.ISO_8859_1).toCharArray();
    }

    static void JNIPrivateKeyRelease(PrivateKey self) {
        Dispatcher.release(self);
    }

    static long JNIPrivatKeyAlgorithm(PrivateKey self) throws FCWJniException {
        return KeyPairGeneratorStandIn.algorithm(key(self));
    }
}
