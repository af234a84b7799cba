/*
 * Keeps a JCE digest per MessageDigest via Dispatcher; JNIDigestFinal resets that digest but,
 * unlike MacStandIn's final call, keeps the state held.
 */
package com.dalrinex.fcw.jcrypto;

/**
 * Stand-in for the native engine's hash entries: a MessageDigest's state is its algorithm code and
 * a JCE digest.
 */
final class MessageDigestStandIn {
    /** A MessageDigest's state. */
    record Context(int alg, java.security.MessageDigest digest) {
    }

    private MessageDigestStandIn() {
    }

    static void JNIDigestInit(MessageDigest self, int algType) throws FCWJniException {
        Dispatcher.hold(self, new Context(algType, Algorithms.digest(algType)));
    }

    static void JNIDigestUpdate(MessageDigest self, byte[] message, int messageLen) throws FCWJniException {
        Dispatcher.state(self, Context.class).digest().update(message, 0, messageLen);
    }

    static byte[] JNIDigestFinal(MessageDigest self) throws FCWJniException {
        return Dispatcher.state(self, Context.class).digest().digest();
    }

    static byte[] JNIDigest(MessageDigest self, int algType, byte[] message, int messageLen) throws FCWJniException {
        java.security.MessageDigest digest = Algorithms.digest(algType);
        digest.update(message, 0, messageLen);
        return digest.digest();
    }

    static void JNIDigestCTXRelease(MessageDigest self) {
        Dispatcher.release(self);
    }

    static long JNIDigestCTXAlgorithm(MessageDigest self) throws FCWJniException {
        return Dispatcher.state(self, Context.class).alg();
    }
}
