/*
 * Tests CMS encrypted data under a fixed AES-128 key and an all-zero IV. encrypted() encrypts the
 * data in two updates, encodes it and returns a freshly decoded copy, so each test works from the
 * DER. Decryption calls initDecrypt, then updateDecrypt with a maximum piece size until
 * FCWNoMoreUpdatedDataException is thrown, then finalDecrypt. Bouncy Castle reads the same DER.
 */
package com.dalrinex.fcw.jcrypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.bouncycastle.cms.CMSEncryptedData;
import org.bouncycastle.operator.jcajce.JceInputDecryptorProviderBuilder;
import org.junit.jupiter.api.Test;

class EncryptedDataTest {
    static final byte[] DATA = "the data of an encrypted data".getBytes(), KEY = "0123456789abcdef".getBytes();

    static EncryptedData encrypted(byte[] data, int padding) throws FCWJniException {
        EncryptedData ed = new EncryptedData();
        // With padding 0 the 29-byte DATA encrypts, so padding is applied; with PAD_NONE it
        // throws, while 16 bytes encrypt.
        ed.initEncrypt(AlgorithmType.AES128_CBC, new Key(AlgorithmType.AES128, KEY), new byte[16], padding);
        ed.updateEncrypt(Arrays.copyOf(data, 10));
        ed.updateEncrypt(Arrays.copyOfRange(data, 10, data.length), 0);
        ed.finalEncrypt();
        EncryptedData in = new EncryptedData();
        in.decode(ed.encode());
        return in;
    }

    @Test
    void decryptsInBoundedPiecesAndBouncyCastleReads() throws Exception {
        EncryptedData ed = encrypted(DATA, 0);
        assertArrayEquals(DATA, new CMSEncryptedData(ed.encode())
                .getContent(new JceInputDecryptorProviderBuilder().setProvider("BC").build(KEY)));
        ed.initDecrypt(KEY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The loop ends only through the no-more-data exception, after which finalDecrypt
            // returns whatever bytes were held back.
            while (true) {
                byte[] piece = ed.updateDecrypt(7);
                // Each piece is non-empty and no longer than the 7 bytes requested.
                assertTrue(piece.length > 0 && piece.length <= 7);
                out.writeBytes(piece);
            }
        } catch (FCWNoMoreUpdatedDataException e) {
            out.writeBytes(ed.finalDecrypt());
        }
        assertArrayEquals(DATA, out.toByteArray());
    }

    @Test
    void refusesWrongKeyAlgorithmAndUnpaddedPartialBlock() throws Exception {
        EncryptedData ed = encrypted(DATA, 0);
        byte[] wrong = KEY.clone();
        wrong[0] ^= 1;
        // Flipping one key bit makes initDecrypt throw, and updateDecrypt after that failed setup
        // throws too.
        assertThrows(FCWJniException.class, () -> ed.initDecrypt(wrong));
        assertThrows(FCWJniException.class, () -> ed.updateDecrypt(7));
        // AES128_ECB is refused for encrypted data.
        assertThrows(FCWJniException.class, () -> new EncryptedData().initEncrypt(AlgorithmType.AES128_ECB, KEY, KEY));
        assertThrows(FCWJniException.class, () -> encrypted(DATA, AlgorithmType.PAD_NONE));
        EncryptedData unpadded = encrypted(Arrays.copyOf(DATA, 16), AlgorithmType.PAD_NONE);
        unpadded.initDecrypt(new Key(AlgorithmType.AES128, KEY), AlgorithmType.PAD_NONE);
        // Asking for 99 bytes returns all 16, and nothing is left for finalDecrypt because there
        // is no padding.
        assertArrayEquals(Arrays.copyOf(DATA, 16), unpadded.updateDecrypt(99));
        assertEquals(0, unpadded.finalDecrypt().length);
    }
}
