package com.dalrinex.fcw.jcrypto;

import java.lang.reflect.Field;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Stand-in for the native engine's symmetric cipher entries: a SymmetricCipher's state is its
 * algorithm code and a running JCE cipher (Algorithms.cipher), which final completes and resets.
 */
final class SymmetricCipherStandIn {
    /** A SymmetricCipher's state. */
    record Context(int alg, Cipher cipher) {
    }

    private SymmetricCipherStandIn() {
    }

    /** Gives sc a running context and the status (1 encrypt, 2 decrypt) that Java checks. */
    static void fill(SymmetricCipher sc, int alg, Cipher cipher, boolean encrypt) {
        Dispatcher.hold(sc, new Context(alg, cipher));
        try {
            Field status = SymmetricCipher.class.getDeclaredField("status");
            status.setAccessible(true);
            status.setInt(sc, encrypt ? 1 : 2);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(SymmetricCipher self) throws FCWJniException {
        return Dispatcher.state(self, Context.class).cipher();
    }

    /** lastBatch only marks the caller's last chunk: the cipher completes in final either way. */
    private static byte[] update(SymmetricCipher self, byte[] data, int dataLen) throws FCWJniException {
        byte[] out = cipher(self).update(data, 0, dataLen);
        return out != null ? out : new byte[0];
    }

    private static byte[] doFinal(Cipher cipher, byte[] data, int dataLen) throws FCWJniException {
        try {
            return cipher.doFinal(data, 0, dataLen);
        } catch (GeneralSecurityException e) {
            throw new FCWJniException("The data cannot be processed: wrong key, bad padding or partial block.", e);
        }
    }

    static void JNIEncryptInit(SymmetricCipher self, int algType, Key key, byte[] iv) throws FCWJniException {
        fill(self, algType, Algorithms.cipher(algType, KeyStandIn.data(key), iv, true), true);
    }

    static byte[] JNIEncryptUpdate(SymmetricCipher self, byte[] data, int dataLen, int lastBatch) throws FCWJniException {
        return update(self, data, dataLen);
    }

    static byte[] JNIEncryptFinal(SymmetricCipher self) throws FCWJniException {
        return doFinal(cipher(self), new byte[0], 0);
    }

    static byte[] JNIEncrypt(SymmetricCipher self, int algType, Key key, byte[] iv, byte[] data, int dataLen)
            throws FCWJniException {
        return doFinal(Algorithms.cipher(algType, KeyStandIn.data(key), iv, true), data, dataLen);
    }

    static void JNIDecryptInit(SymmetricCipher self, int algType, Key key, byte[] iv) throws FCWJniException {
        fill(self, algType, Algorithms.cipher(algType, KeyStandIn.data(key), iv, false), false);
    }

    static byte[] JNIDecryptUpdate(SymmetricCipher self, byte[] data, int dataLen, int lastBatch) throws FCWJniException {
        return update(self, data, dataLen);
    }

    static byte[] JNIDecryptFinal(SymmetricCipher self) throws FCWJniException {
        return doFinal(cipher(self), new byte[0], 0);
    }

    static byte[] JNIDecrypt(SymmetricCipher self, int algType, Key key, byte[] iv, byte[] data, int dataLen)
            throws FCWJniException {
        return doFinal(Algorithms.cipher(algType, KeyStandIn.data(key), iv, false), data, dataLen);
    }

    static void JNICipherCTXRelease(SymmetricCipher self) {
        Dispatcher.release(self);
    }

    static long JNICipherCTXAlgorithm(SymmetricCipher self) throws FCWJniException {
        return Dispatcher.state(self, Context.class).alg();
    }
}
