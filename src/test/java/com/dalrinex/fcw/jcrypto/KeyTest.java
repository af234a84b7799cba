/*
 * Covers Key generation, copying and resizing, the argument checks of genDerivedKey, and the
 * handles printed by Key.main.
 */
package com.dalrinex.fcw.jcrypto;

import static com.dalrinex.fcw.jcrypto.EngineTest.refuses;
import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class KeyTest {
    @Test
    void generatesAndCopiesKeys() throws Exception {
        Key key = new Key(AlgorithmType.AES256_CBC_PAD);
        assertEquals(32, key.getBinary().length);
        assertEquals(AlgorithmType.AES256_CBC_PAD, key.getAlgorithm());
        Key copy = new Key(key);
        // A copy gets its own handle but holds the same key bytes.
        assertNotEquals(key.getHandle(), copy.getHandle());
        assertArrayEquals(key.getBinary(), copy.getBinary());
        // A Key built with no algorithm has no key material, so getBinary throws.
        assertThrows(FCWJniException.class, () -> new Key().getBinary());
        // generateByLength replaces the copy's key with one of the requested length in bytes.
        copy.generateByLength(20);
        assertEquals(20, copy.getBinary().length);
    }

    @Test
    void derivationChecksItsCodes() {
        int ecdh = AlgorithmType.DERIVE_ECDH, aes = AlgorithmType.AES128;
        // The keys are null, yet the calls fail on the codes: an AES code as the agreement
        // algorithm is reported as kagrAlgType, and an ECDH code as the target is reported as
        // algType.
        refuses("Invalid Parameter : kagrAlgType", () -> new Key().genDerivedKey(aes, null, null, aes));
        refuses("Invalid Parameter : kagrAlgType", () -> new Key().genDerivedKey(aes, null, null, aes, true));
        refuses("Invalid Parameter : algType", () -> new Key().genDerivedKey(ecdh, null, null, ecdh));
        refuses("Invalid Parameter : algType", () -> new Key().genDerivedKey(ecdh, null, null, ecdh, true));
    }

    @Test
    void mainPrintsNonzeroHandles() {
        List<Long> handles = new ArrayList<>();
        PrintStream out = System.out;
        // System.out is replaced by a stream that records the first four println(long) values and
        // throws on the fifth, so Key.main is ended by that exception rather than by returning.
        System.setOut(new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(long x) {
                if (handles.size() == 4)
                    throw new IllegalStateException("enough");
                handles.add(x);
            }
        });
        try {
            assertThrows(IllegalStateException.class, () -> Key.main(new String[0]));
        } finally {
            System.setOut(out);
        }
        assertFalse(handles.contains(0L));
    }
}
