package com.dalrinex.fcw.jcrypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.KeyAgreement;

/**
 * Stand-in for the native engine's Key entries: a key is its algorithm code and its bytes.
 */
final class KeyStandIn {
    static final SecureRandom RANDOM = new SecureRandom();

    /** A Key's state. */
    record Secret(int alg, byte[] data) {
    }

    private KeyStandIn() {
    }

    /** The bytes of a key. */
    static byte[] data(Key key) throws FCWJniException {
        return Dispatcher.state(key, Secret.class).data().clone();
    }

    /** Fills a key object with an algorithm and bytes. */
    static void fill(Key key, int alg, byte[] data) {
        Dispatcher.hold(key, new Secret(alg, data.clone()));
    }

    static void JNIGenerateKey(Key self, int algType, int len) throws FCWJniException {
        byte[] data = new byte[len != 0 ? len : Algorithms.keyLength(algType)];
        RANDOM.nextBytes(data);
        fill(self, algType, data);
    }

    static void JNISecretKeyCreate(Key self, int algType, byte[] key, int keyLength) {
        fill(self, algType, Arrays.copyOf(key, keyLength));
    }

    static void JNISecretKeyRelease(Key self) {
        Dispatcher.release(self);
    }

    static byte[] JNISecretKeyBinary(Key self) throws FCWJniException {
        return data(self);
    }

    static int JNICipherKeyLength(Key self, int keyType) throws FCWJniException {
        return Algorithms.keyLength(keyType);
    }

    static int JNISecretKeyAlgorithm(Key self) throws FCWJniException {
        return Dispatcher.state(self, Secret.class).alg();
    }

    static void JNISecretKeyCopy(Key self, Key right) throws FCWJniException {
        fill(self, JNISecretKeyAlgorithm(right), data(right));
    }

    /** ECDH (plain or cofactor) between the two keys; the key is SHA-256 of the shared secret, cut to algType's length. */
    static void JNIDerive(Key self, int kagrType, PrivateKey privateKey, PublicKey publicKey, int algType,
            boolean serverflag) throws FCWJniException {
        if (kagrType == AlgorithmType.DERIVE_ECMQV)
            throw new FCWJniException("ECMQV needs ephemeral keys, which this call does not take.");
        try {
            KeyAgreement agreement = KeyAgreement.getInstance(kagrType == AlgorithmType.DERIVE_ECDH ? "ECDH" : "ECCDH", "BC");
            agreement.init(Dispatcher.state(privateKey, java.security.PrivateKey.class));
            agreement.doPhase(Dispatcher.state(publicKey, java.security.PublicKey.class), true);
            byte[] secret = Algorithms.digest(AlgorithmType.SHA256).digest(agreement.generateSecret());
            fill(self, algType, Arrays.copyOf(secret, Algorithms.keyLength(algType)));
        } catch (GeneralSecurityException | IllegalStateException e) {
            throw new FCWJniException(e);
        }
    }
}
