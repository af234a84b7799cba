package com.dalrinex.fcw.jcrypto;

import java.security.GeneralSecurityException;

/**
 * Stand-in for the native engine's obfuscation entries. Its key table is only this product's own,
 * so the plainest working form stands in: AES-128 in CTR mode under one key the stand-in draws
 * for the process, the data being this process's memory.
 */
final class ObfuscatorStandIn {
    private static final byte[] KEY = new byte[16];

    static {
        KeyStandIn.RANDOM.nextBytes(KEY);
    }

    private ObfuscatorStandIn() {
    }

    private static byte[] run(byte[] src, int srclen, boolean encode) throws FCWJniException {
        try {
            return Algorithms.cipher(AlgorithmType.AES128_CTR, KEY, null, encode).doFinal(src, 0, srclen);
        } catch (GeneralSecurityException e) {
            throw new FCWJniException(e);
        }
    }

    static byte[] JNIEncode(Obfuscator self, byte[] src, int srclen) throws FCWJniException {
        return run(src, srclen, true);
    }

    static byte[] JNIDecode(Obfuscator self, byte[] src, int srclen) throws FCWJniException {
        return run(src, srclen, false);
    }
}
