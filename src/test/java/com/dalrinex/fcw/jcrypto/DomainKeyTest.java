/*
 * Tests domain keys, which are created from an origin key together with a domain ID, key ID,
 * counter, dates and usage, and are derived one way. The deriving create forms take a target
 * counter and a starting counter, and step the origin key forward by repeated derivation. Asking
 * for a target below the start throws.
 */
package com.dalrinex.fcw.jcrypto;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

class DomainKeyTest {
    private static final byte[] ORIGIN = "origin key 16 b.".getBytes();
    private static final byte[] DOMAIN = "domain".getBytes();
    private static final byte[] KEY_ID = { 1, 2, 3 };
    /**
     * Both dates carry milliseconds (123 and 456), which shows that create keeps only whole
     * seconds.
     */
    private static final Date START = new Date(1700000000123L);
    private static final Date EXPIRE = new Date(1800000000456L);

    @Test
    void createKeepsEveryFieldAndDatesToTheSecond() throws Exception {
        DomainKey key = new DomainKey();
        key.create(ORIGIN, 7, DOMAIN, KEY_ID, START, EXPIRE, DomainKey.DK_USAGE_ONLYUSE);
        assertArrayEquals(ORIGIN, key.getDomainKey());
        assertArrayEquals(DOMAIN, key.getDomainID());
        assertArrayEquals(KEY_ID, key.getKeyID());
        assertEquals(7, key.getCounter());
        assertEquals(DomainKey.DK_USAGE_ONLYUSE, key.getUsage());
        assertEquals(1700000000000L, key.getStartDate().getTime());
        assertEquals(1800000000000L, key.getExpireDate().getTime());

        // The form without a counter sets it to 0.
        key.create(ORIGIN, DOMAIN, KEY_ID, START, EXPIRE, DomainKey.DK_USAGE_FSNKEK);
        assertEquals(0, key.getCounter());
    }

    @Test
    void derivingCreateStepsTheKeyForwardToCounter() throws Exception {
        DomainKey key = new DomainKey();
        // Going from start 3 to target 5 takes two steps, so the stored key equals derive applied
        // twice to ORIGIN.
        key.create(ORIGIN, 5, 3, DOMAIN, KEY_ID, START, EXPIRE, DomainKey.DK_USAGE_GENERALPROTECT);
        assertArrayEquals(key.derive(key.derive(ORIGIN)), key.getDomainKey());
        assertEquals(5, key.getCounter());

        key.create(ORIGIN, AlgorithmType.SHA512, 4, 3, DOMAIN, KEY_ID, START, EXPIRE, DomainKey.DK_USAGE_GENERALPROTECT);
        // Going from 3 to 4 is a single SHA512 step at the origin key's 16-byte length.
        assertArrayEquals(key.derive(AlgorithmType.SHA512, ORIGIN.length, ORIGIN), key.getDomainKey());
        assertEquals(4, key.getCounter());

        // A target of 2 is below the start of 3, so create throws.
        assertThrows(FCWJniException.class,
                () -> key.create(ORIGIN, 2, 3, DOMAIN, KEY_ID, START, EXPIRE, DomainKey.DK_USAGE_GENERALPROTECT));
    }

    @Test
    void deriveIsRepeatableOneWayAndOfTheAskedLength() {
        DomainKey key = new DomainKey();
        byte[] derived = key.derive(ORIGIN);
        // Without a length, derive returns as many bytes as its input, here 16.
        assertEquals(ORIGIN.length, derived.length);
        assertArrayEquals(derived, key.derive(ORIGIN));
        assertFalse(java.util.Arrays.equals(ORIGIN, derived));
        assertFalse(java.util.Arrays.equals(derived, key.derive("origin key 16 c.".getBytes())));
        // With a length, derive can return more bytes than its input: 70 from 16.
        assertEquals(70, key.derive(70, ORIGIN).length);
        // Output depends on the hash, so the form without a hash code does not give the SHA1
        // result.
        assertFalse(java.util.Arrays.equals(key.derive(32, ORIGIN),
                key.derive(AlgorithmType.SHA1, 32, ORIGIN)));
    }
}
