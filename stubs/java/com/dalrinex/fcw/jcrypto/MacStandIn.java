package com.dalrinex.fcw.jcrypto;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native engine's HMAC entries: a Mac's state is its algorithm code and a JCE
 * HMAC, dropped by the final call (Java then zeroes the handle itself).
 */
final class MacStandIn {
    /** A Mac's state. */
    record Context(int alg, javax.crypto.Mac mac) {
    }

    private MacStandIn() {
    }

    /** A JCE HMAC of the code's hash, keyed with these bytes. */
    static javax.crypto.Mac mac(int algType, byte[] key) throws FCWJniException {
        try {
            String name = "HMAC" + Algorithms.hash(algType).replace("-", "");
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance(name, "BC");
            mac.init(new SecretKeySpec(key, name));
            return mac;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new FCWJniException(e);
        }
    }

    /** keyLen is what Java looks up from the key's algorithm; the key's own bytes are used whole. */
    static void JNIHMACInit(Mac self, int algType, Key key, int keyLen) throws FCWJniException {
        Dispatcher.hold(self, new Context(algType, mac(algType, KeyStandIn.data(key))));
    }

    static void JNIHMACUpdate(Mac self, byte[] message, int messageLen) throws FCWJniException {
        Dispatcher.state(self, Context.class).mac().update(message, 0, messageLen);
    }

    static byte[] JNIHMACFinal(Mac self) throws FCWJniException {
        byte[] result = Dispatcher.state(self, Context.class).mac().doFinal();
        Dispatcher.release(self);
        return result;
    }

    static byte[] JNIHMAC(Mac self, int algType, Key key, byte[] message, int messageLen) throws FCWJniException {
        javax.crypto.Mac mac = mac(algType, KeyStandIn.data(key));
        mac.update(message, 0, messageLen);
        return mac.doFinal();
    }

    static void JNIDigestCTXRelease(Mac self) {
        Dispatcher.release(self);
    }

    static int JNIDigestCTXAlgorithm(Mac self) throws FCWJniException {
        return Dispatcher.state(self, Context.class).alg();
    }
}
