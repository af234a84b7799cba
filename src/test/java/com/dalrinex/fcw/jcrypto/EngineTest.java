/*
 * Tests process-wide settings and utilities. KCMVP and FIPS modes set through one object are seen
 * by the others, and RC4 is refused while KCMVP is on but works once it is off. The self-test must
 * pass, and the random generator must return the requested length. refuses() is shared with other
 * tests to check the message of the library's own checks.
 */
package com.dalrinex.fcw.jcrypto;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class EngineTest {
    /** Asserts that the call throws the library's own check, whose message begins so. */
    static void refuses(String message, Executable call) {
        String thrown = assertThrows(FCWJniException.class, call).getMessage();
        // startsWith lets callers give only the fixed start of the message, and the full message
        // is shown if the check fails.
        assertTrue(thrown.startsWith(message), thrown);
    }

    @Test
    void modesAreProcessWideAndKcmvpRefusesRc4() throws Exception {
        Key rc4 = new Key(AlgorithmType.RC4);
        byte[] data = { 1, 2, 3 };
        // The finally block turns both modes off again even when an assertion fails, because other
        // tests in the process would see them.
        try {
            new Base64().setKCMVPmode(true);
            new Key().setFIPSmode(true);
            assertTrue(new FCWBase().isKCMVPmode());
            assertTrue(new FCWBase().isFIPSmode());
            assertThrows(FCWJniException.class, () -> new SymmetricCipher().doEncrypt(AlgorithmType.RC4, rc4, data));
        } finally {
            new FCWBase().setKCMVPmode(false);
            new FCWBase().setFIPSmode(false);
        }
        assertFalse(new Key().isKCMVPmode());
        assertEquals(3, new SymmetricCipher().doEncrypt(AlgorithmType.RC4, rc4, data).length);
    }

    @Test
    void selftestPasses() {
        assertTrue(Selftest.all());
    }

    @Test
    void randomGivesTheBytesAsked() {
        SecureRandom random = new SecureRandom();
        random.setSeed(new byte[] { 1, 2, 3 });
        byte[] first = random.genRandom(32);
        assertEquals(32, first.length);
        // Successive draws from the same seeded generator must differ.
        assertFalse(Arrays.equals(first, random.genRandom(32)));
    }
}
