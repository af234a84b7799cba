package com.dalrinex.fcw.jcrypto;

import java.util.Arrays;

/**
 * Stand-in for the native engine's random generator: the stand-in's one process-wide
 * SecureRandom (KeyStandIn.RANDOM), which a seed supplements.
 */
final class SecureRandomStandIn {
    private SecureRandomStandIn() {
    }

    static void JNISetSeed(SecureRandom self, byte[] buffer, int length) {
        KeyStandIn.RANDOM.setSeed(Arrays.copyOf(buffer, length));
    }

    static byte[] JNIGenerateRandom(SecureRandom self, int randLength) throws FCWJniException {
        if (randLength < 0)
            throw new FCWJniException("Invalid random length: " + randLength);
        byte[] random = new byte[randLength];
        KeyStandIn.RANDOM.nextBytes(random);
        return random;
    }
}
