package com.dalrinex.fcw.jcrypto;

import java.io.IOException;
import java.util.Arrays;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Stand-in for the native engine's PublicKey entries: the state is a JCE public key, encoded as
 * DER SubjectPublicKeyInfo (also in files).
 */
final class PublicKeyStandIn {
    private PublicKeyStandIn() {
    }

    static java.security.PublicKey key(PublicKey self) throws FCWJniException {
        return Dispatcher.state(self, java.security.PublicKey.class);
    }

    static byte[] JNIPublicKeyEncode(PublicKey self) throws FCWJniException {
        return key(self).getEncoded();
    }

    static void JNIPublicKeyDecode(PublicKey self, byte[] encPubKey, int length) throws FCWJniException {
        try {
            java.security.PublicKey key = BouncyCastleProvider.getPublicKey(
                    SubjectPublicKeyInfo.getInstance(Arrays.copyOf(encPubKey, length)));
            if (key == null)
                throw new FCWJniException("Unknown public key algorithm.");
            Dispatcher.hold(self, key);
        } catch (IOException | RuntimeException e) {
            throw new FCWJniException("Invalid public key encoding.", e);
        }
    }

    static void JNIPublicKeyEncodeFile(PublicKey self, String fileName) throws FCWJniException {
        Dispatcher.write(fileName, JNIPublicKeyEncode(self));
    }

    static void JNIPublicKeyDecodeFile(PublicKey self, String fileName) throws FCWJniException {
        byte[] encoded = Dispatcher.read(fileName);
        JNIPublicKeyDecode(self, encoded, encoded.length);
    }

    static void JNIPublicKeyRelease(PublicKey self) {
        Dispatcher.release(self);
    }

    static long JNIPublicKeyAlgorithm(PublicKey self) throws FCWJniException {
        return KeyPairGeneratorStandIn.algorithm(key(self));
    }

    static byte JNIPublicKeyECCurve(PublicKey self) throws FCWJniException {
        return KeyPairGeneratorStandIn.curve(key(self));
    }
}
