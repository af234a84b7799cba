package com.dalrinex.fcw.jcrypto;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ObfuscatorTest {
    private static final byte[] DATA = "memory to hide".getBytes();

    @Test
    void oldKeysFollowTheirIdOrString() throws Exception {
        OldKey a = new OldKey();
        OldKey b = new OldKey();
        // Two separate OldKey objects given the same algorithm and ID must end up with identical
        // key and IV.
        a.transFromKeyID(AlgorithmType.ARIA256_CBC_PAD, 7);
        b.transFromKeyID(AlgorithmType.ARIA256_CBC_PAD, 7);
        assertEquals(32, a.getKeyData().length);
        assertArrayEquals(a.getKeyData(), b.getKeyData());
        assertArrayEquals(a.getIV(), b.getIV());
        // getKey wraps the same bytes that getKeyData returns.
        assertArrayEquals(a.getKeyData(), a.getKey().getBinary());
        b.transFromKeyString(AlgorithmType.DES_CBC_PAD, "key string".getBytes());
        // For DES_CBC_PAD the key and the IV are both 8 bytes.
        assertEquals(8, b.getKeyData().length);
        assertEquals(8, b.getIV().length);
        // Changing only the ID from 7 to 8 must change the key.
        b.transFromKeyID(AlgorithmType.ARIA256_CBC_PAD, 8);
        assertFalse(Arrays.equals(a.getKeyData(), b.getKeyData()));
    }

    @Test
    void obfuscatedDataComesBack() throws Exception {
        Obfuscator obf = new Obfuscator(42);
        byte[] hidden = obf.getObfuscatedData(DATA);
        assertFalse(Arrays.equals(DATA, hidden));
        assertArrayEquals(DATA, obf.getData(hidden));
        byte[] raw = obf.encode(DATA, false);
        // Decoding works from an instance built from the encoded bytes, a default instance, and an
        // instance with another seed (42 reading output from 7), so the encoded form must carry
        // what decode needs.
        assertArrayEquals(DATA, new Obfuscator(raw).decode(raw, false));
        assertArrayEquals(DATA, new Obfuscator().decode(obf.encode(DATA, true), true));
        assertArrayEquals(DATA, obf.decode(new Obfuscator(7).encode(DATA, false), false));
        assertFalse(Arrays.equals(DATA, obf.ObfEncode(DATA)));
        assertArrayEquals(DATA, obf.ObfDecode(obf.ObfEncode(DATA)));
        try {
            // The finally block turns the mode off again however the block ends.
            obf.setKCMVPmode(true);
            assertArrayEquals(hidden, new Obfuscator(42).getObfuscatedData(DATA));
            assertTrue(obf.isKCMVPmode());
        } finally {
            obf.setKCMVPmode(false);
        }
    }

    @Test
    void endianOrdersUndoEachOther() {
        // 0x01020304 written little-endian gives 4, 3, 2, 1, and getBigEndian turns those bytes
        // back into 0x01020304, so the two calls are inverses.
        assertArrayEquals(new byte[] { 4, 3, 2, 1 }, Endian.getLittleEndian(0x01020304));
        assertEquals(0x01020304, Endian.getBigEndian(Endian.getLittleEndian(0x01020304)));
    }
}
