package com.dalrinex.fcw.jcrypto;

import java.io.IOException;
import java.util.Arrays;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Stand-in for the native engine's PrivateKey entries: the state is a JCE private key, encoded as
 * DER PKCS#8 PrivateKeyInfo.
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

    static void JNIPrivateKeyRelease(PrivateKey self) {
        Dispatcher.release(self);
    }

    static long JNIPrivatKeyAlgorithm(PrivateKey self) throws FCWJniException {
        return KeyPairGeneratorStandIn.algorithm(key(self));
    }
}
