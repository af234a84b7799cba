package com.dalrinex.fcw.jcrypto;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stand-in for the native engine's old key derivation, which fills OldKey's keyData and iv fields.
 * The derivation is only this product's own, so the plainest deterministic one stands in for it.
 */
final class OldKeyStandIn {
    private OldKeyStandIn() {
    }

    /** Plainest form: the key is the first bytes of SHA-512(input), the IV (a block: 8 bytes for DES, else 16) its last. */
    private static void fill(OldKey self, byte[] input, int algtype) throws FCWJniException {
        int keyLength = Algorithms.keyLength(algtype);
        if (keyLength < 1)
            throw new FCWJniException("Invalid algorithm type: " + algtype);
        byte[] hash = Algorithms.digest(AlgorithmType.SHA512).digest(input);
        int ivLength = (algtype & 0xf) <= AlgorithmType.DES3 ? 8 : 16;
        try {
            for (Object[] value : new Object[][] { { "keyData", Arrays.copyOf(hash, keyLength) },
                    { "iv", Arrays.copyOfRange(hash, hash.length - ivLength, hash.length) } }) {
                Field field = OldKey.class.getDeclaredField((String) value[0]);
                field.setAccessible(true);
                field.set(self, value[1]);
            }
        } catch (ReflectiveOperationException e) {
            throw new FCWJniException(e);
        }
    }

    /** The input is the key id's four bytes, big-endian. */
    static void JNIKeyID2Key(OldKey self, int keyid, int algtype) throws FCWJniException {
        fill(self, ByteBuffer.allocate(4).putInt(keyid).array(), algtype);
    }

    static void JNIKeyString2Key(OldKey self, byte[] string, int length, int algtype) throws FCWJniException {
        fill(self, Arrays.copyOf(string, length), algtype);
    }
}
