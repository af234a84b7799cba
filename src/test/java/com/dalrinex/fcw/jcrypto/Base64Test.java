/*
 * Tests Base64 one-shot and streaming encode and decode against each other and against the JDK
 * encoder, with and without line breaks. A streaming call sequence is initEncode or initDecode,
 * then update for each piece, then the matching final call. The joined pieces must equal the
 * one-shot result.
 */
package com.dalrinex.fcw.jcrypto;

import static com.dalrinex.fcw.jcrypto.EngineTest.refuses;
import static com.dalrinex.fcw.jcrypto.SymmetricCipherTest.join;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class Base64Test {
    @Test
    void piecesJoinToTheOneShotResult() throws Exception {
        // 200 bytes holding 0 to 199 include values above 127, and 200 is not a multiple of 3, so
        // the last group is partial.
        byte[] data = new byte[200];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        Base64 b64 = new Base64();
        assertEquals(java.util.Base64.getEncoder().encodeToString(data), new String(b64.doEncode(data, false)));
        // With line breaks, the first newline comes after 64 characters.
        assertEquals(64, new String(b64.doEncode(data, true)).indexOf('\n'));
        for (boolean lineBreak : new boolean[] { false, true }) {
            byte[] encoded = b64.doEncode(data, lineBreak);
            assertArrayEquals(data, b64.doDecode(encoded));
            b64.initEncode(lineBreak);
            // Splitting at 1 and 101 makes pieces end partway through a 3-byte group, so leftover
            // bytes must carry between updates.
            assertArrayEquals(encoded, join(b64.update(Arrays.copyOf(data, 1)), b64.update(Arrays.copyOfRange(data, 1, 101)),
                    b64.update(Arrays.copyOfRange(data, 101, 200)), b64.finalEncode()));
            b64.initDecode();
            // A 7-character first piece ends partway into a 4-character group.
            assertArrayEquals(data, join(b64.update(Arrays.copyOf(encoded, 7)),
                    b64.update(Arrays.copyOfRange(encoded, 7, encoded.length)), b64.finalDecode()));
        }
    }

    @Test
    void invalidInputThrows() throws Exception {
        Base64 b64 = new Base64();
        assertThrows(FCWJniException.class, () -> b64.doDecode("ab$d".getBytes()));
        b64.initDecode();
        // Data that follows a group already ending in padding is accepted by update and rejected
        // only at finalDecode.
        b64.update("QQ==".getBytes());
        b64.update("QUJD".getBytes());
        assertThrows(FCWJniException.class, b64::finalDecode);
    }

    @Test
    void updateBeforeInitIsRefused() {
        refuses("Invalid Use", () -> new Base64().update(new byte[3]));
    }
}
