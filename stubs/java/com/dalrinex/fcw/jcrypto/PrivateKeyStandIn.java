package com.dalrinex.fcw.jcrypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;
import org.bouncycastle.util.io.Streams;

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

    /** Encrypts a value under the password: PBES2 (PBKDF2, AES-256-CBC), the iteration count kept modest. */
    static EncryptedPrivateKeyInfo seal(ASN1Encodable value, char[] passwd) throws FCWJniException {
        try {
            OutputEncryptor encryptor = new JcePKCSPBEOutputEncryptorBuilder(NISTObjectIdentifiers.id_aes256_CBC)
                    .setProvider("BC").setRandom(KeyStandIn.RANDOM).setIterationCount(2048).build(passwd);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (OutputStream stream = encryptor.getOutputStream(out)) {
                stream.write(value.toASN1Primitive().getEncoded(ASN1Encoding.DER));
            }
            return new EncryptedPrivateKeyInfo(encryptor.getAlgorithmIdentifier(), out.toByteArray());
        } catch (OperatorCreationException | IOException e) {
            throw new FCWJniException("Encryption under the password failed.", e);
        }
    }

    /** Decrypts what seal gave; a wrong password throws. */
    static ASN1Sequence open(EncryptedPrivateKeyInfo sealed, char[] passwd) throws FCWJniException {
        try {
            return ASN1Sequence.getInstance(Streams.readAll(new JcePKCSPBEInputDecryptorProviderBuilder()
                    .setProvider("BC").build(passwd).get(sealed.getEncryptionAlgorithm())
                    .getInputStream(new ByteArrayInputStream(sealed.getEncryptedData()))));
        } catch (OperatorCreationException | IOException | RuntimeException e) {
            throw new FCWJniException("Wrong password or damaged encrypted data.", e);
        }
    }

    /** Password-encrypted PKCS#8 (an EncryptedPrivateKeyInfo) of the key. */
    static byte[] JNIPKCS8Enc(PrivateKey self, byte[] passwd, int passwdLength) throws FCWJniException {
        try {
            return seal(PrivateKeyInfo.getInstance(JNIPrivateKeyEncode(self)), password(passwd, passwdLength))
                    .getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new FCWJniException(e);
        }
    }

    /** Decrypts an encrypted PKCS#8 key into this object; a wrong password fails. */
    static void JNIPKCS8Dec(PrivateKey self, byte[] priKey, int priKeyLength, byte[] passwd, int passwdLength)
            throws FCWJniException {
        byte[] encoded;
        try {
            encoded = open(EncryptedPrivateKeyInfo.getInstance(Arrays.copyOf(priKey, priKeyLength)),
                    password(passwd, passwdLength)).getEncoded(ASN1Encoding.DER);
        } catch (IOException | RuntimeException e) {
            throw new FCWJniException("Invalid encrypted private key.", e);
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

    /** A password's bytes as the PBE builders take them. */
    static char[] password(byte[] passwd, int passwdLength) {
        return new String(passwd, 0, passwdLength, StandardCharsets.ISO_8859_1).toCharArray();
    }

    static void JNIPrivateKeyRelease(PrivateKey self) {
        Dispatcher.release(self);
    }

    static long JNIPrivatKeyAlgorithm(PrivateKey self) throws FCWJniException {
        return KeyPairGeneratorStandIn.algorithm(key(self));
    }
}
