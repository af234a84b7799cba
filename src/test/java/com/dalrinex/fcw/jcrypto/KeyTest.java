package com.dalrinex.fcw.jcrypto;

import static org.junit.jupiter.api.Assertions.*;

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
}
