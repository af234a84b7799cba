package com.dalrinex.fcw.jcrypto;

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
        assertNotEquals(key.getHandle(), copy.getHandle());
        assertArrayEquals(key.getBinary(), copy.getBinary());
        assertThrows(FCWJniException.class, () -> new Key().getBinary());
    }

    @Test
    void keysTakeTheirAlgorithmsLengthOrTheGivenOne() throws Exception {
        Key hmac = new Key(AlgorithmType.HMAC_SHA384);
        assertEquals(48, hmac.getBinary().length);
        assertEquals(48, hmac.getSize());
        byte[] bytes = "0123456789abcdef".getBytes();
        Key given = new Key(AlgorithmType.SEED_CBC_PAD, bytes);
        assertEquals(16, given.getSize());
        Key copy = new Key();
        copy.copy(given);
        assertArrayEquals(bytes, copy.getBinary());
        copy.generateByLength(20);
        assertEquals(20, copy.getBinary().length);
    }

    @Test
    void mainPrintsNonzeroHandles() {
        List<Long> handles = new ArrayList<>();
        PrintStream out = System.out;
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
