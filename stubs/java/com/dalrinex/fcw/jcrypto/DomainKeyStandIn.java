package com.dalrinex.fcw.jcrypto;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Stand-in for the native engine's DomainKey entries: a domain key's fields, and its one-way
 * derivation.
 */
final class DomainKeyStandIn {
    /** A DomainKey's state; dates in epoch milliseconds. */
    record Fields(byte[] key, int counter, byte[] domainID, byte[] keyID, long startDate, long expireDate, int usage) {
    }

    private DomainKeyStandIn() {
    }

    static Fields fields(DomainKey self) throws FCWJniException {
        return Dispatcher.state(self, Fields.class);
    }

    static void JNIDomainKeyCreate(DomainKey self, byte[] domainKey, int keyLength, int counter, byte[] domainID,
            int domainIDLength, byte[] keyID, long keyIDLength, long startDate, long expireDate, int usage) {
        Dispatcher.hold(self, new Fields(Arrays.copyOf(domainKey, keyLength), counter,
                Arrays.copyOf(domainID, domainIDLength), Arrays.copyOf(keyID, (int) keyIDLength), startDate, expireDate,
                usage));
    }

    static byte[] JNIDomainKeyGetKey(DomainKey self) throws FCWJniException {
        return fields(self).key().clone();
    }

    static byte[] JNIDomainKeyGetDomainID(DomainKey self) throws FCWJniException {
        return fields(self).domainID().clone();
    }

    static byte[] JNIDomainKeyGetKeyID(DomainKey self) throws FCWJniException {
        return fields(self).keyID().clone();
    }

    static int JNIDomainKeyGetCounter(DomainKey self) throws FCWJniException {
        return fields(self).counter();
    }

    static int JNIDomainKeyGetUsage(DomainKey self) throws FCWJniException {
        return fields(self).usage();
    }

    static long JNIDomainKeyGetStartDate(DomainKey self) throws FCWJniException {
        return fields(self).startDate() / 1000;
    }

    static long JNIDomainKeyGetExpireDate(DomainKey self) throws FCWJniException {
        return fields(self).expireDate() / 1000;
    }

    static void JNIDomainKeyRelease(DomainKey self) {
        Dispatcher.release(self);
    }

    static byte[] JNIDomainKeyDerive(DomainKey self, int keyLength, byte[] originKey, int originKeyLength,
            byte[] context, int contextLength) throws FCWJniException {
        return JNIDomainKeyDeriveEx(self, AlgorithmType.SHA256, keyLength, originKey, originKeyLength, context,
                contextLength);
    }

    /**
     * The stand-in's own derivation, the plainest one-way one: the deriveMethod hash (an
     * AlgorithmType hash code) in counter mode, hash(counter || originKey || context) for counter
     * 1, 2, ... joined and cut to keyLength.
     */
    static byte[] JNIDomainKeyDeriveEx(DomainKey self, int deriveMethod, int keyLength, byte[] originKey,
            int originKeyLength, byte[] context, int contextLength) throws FCWJniException {
        if (keyLength <= 0)
            throw new FCWJniException("Invalid derived key length: " + keyLength);
        MessageDigest digest = Algorithms.digest(deriveMethod);
        byte[] out = new byte[keyLength];
        for (int counter = 1, done = 0; done < keyLength; counter++) {
            digest.update(ByteBuffer.allocate(4).putInt(counter).array());
            digest.update(originKey, 0, originKeyLength);
            if (context != null)
                digest.update(context, 0, contextLength);
            byte[] block = digest.digest();
            System.arraycopy(block, 0, out, done, Math.min(block.length, keyLength - done));
            done += block.length;
        }
        return out;
    }
}
