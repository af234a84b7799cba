/*
 * Checks SymmetricCipher in four ways. Every symmetric cipher code in AlgorithmType must
 * round-trip through one-shot and streamed calls, with and without an IV. Four ECB block ciphers
 * must give fixed known ciphertexts. Wrong keys, bad padding and partial blocks must throw
 * FCWJniException. Calling update or final out of order must be refused with "Invalid Use".
 */
package com.dalrinex.fcw.jcrypto;

import static com.dalrinex.fcw.jcrypto.AlgorithmType.*;
import static com.dalrinex.fcw.jcrypto.EngineTest.refuses;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class SymmetricCipherTest {
    /**
     * 32 bytes is a whole number of blocks for both 8- and 16-byte block ciphers, so the unpadded
     * modes accept it.
     */
    private static final byte[] DATA = "0123456789abcdef0123456789ABCDEF".getBytes();

    /**
     * Concatenates the pieces that streamed update and final calls return, so they can be compared
     * with a one-shot result; writeBytes throws on a null part, so each call must return an array.
     */
    static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts)
            out.writeBytes(part);
        return out.toByteArray();
    }

    @Test
    void everyCipherRoundTripsWholeAndInPieces() throws Exception {
        // Reads every public field through getInt(null), so each one must be a static int, or the
        // test throws.
        for (Field field : AlgorithmType.class.getFields()) {
            int alg = field.getInt(null);
            if ((alg & 0xf) == 0 || (alg & 0x8010fff0) != 0)
                continue; // not a cipher code, or a hash, wrap or public key code
            Key key = new Key(alg);
            // Low-nibble cipher numbers up to DES3 get an 8-byte IV and all others 16, which this
            // test takes as their block sizes.
            byte[] iv = new byte[(alg & 0xf) <= AlgorithmType.DES3 ? 8 : 16];
            // A nonzero IV, so that it differs from the all-zero IV that the no-IV overload is
            // checked to use next.
            Arrays.fill(iv, (byte) 7);
            SymmetricCipher sc = new SymmetricCipher();
            byte[] enc = sc.doEncrypt(alg, key, iv, DATA);
            byte[] noIv = sc.doEncrypt(alg, key, DATA);
            assertArrayEquals(noIv, sc.doEncrypt(alg, key, new byte[iv.length], DATA));
            // Codes with neither the CBC nor the CTR bit must give the same ciphertext whatever
            // the IV; codes with either bit must give a different one.
            assertEquals((alg & (AlgorithmType.MODE_CBC | AlgorithmType.MODE_CTR)) == 0, Arrays.equals(enc, noIv));
            assertArrayEquals(DATA, sc.doDecrypt(alg, key, iv, enc), field.getName());
            sc.initEncrypt(alg, key, iv);
            assertEquals(alg, sc.getAlgorithm());
            // A split after 5 bytes crosses no block boundary, so the cipher must buffer across
            // calls and still match the one-shot ciphertext.
            assertArrayEquals(enc, join(sc.update(Arrays.copyOf(DATA, 5)),
                    sc.update(Arrays.copyOfRange(DATA, 5, DATA.length), 1), sc.finalEncrypt()));
            sc.initDecrypt(alg, key);
            // A split at 9 bytes lies inside a block for both block sizes.
            assertArrayEquals(DATA, join(sc.update(Arrays.copyOf(noIv, 9)),
                    sc.update(Arrays.copyOfRange(noIv, 9, noIv.length)), sc.finalDecrypt()));
            sc.initEncrypt(alg, key);
            assertArrayEquals(noIv, join(sc.update(DATA), sc.finalEncrypt()));
            sc.initDecrypt(alg, key, iv);
            assertArrayEquals(DATA, join(sc.update(enc), sc.finalDecrypt()));
        }
    }

    @Test
    void blockCiphersMatchPublishedVectors() throws Exception {
        HexFormat hex = HexFormat.of();
        String k = "000102030405060708090a0b0c0d0e0f", p = "00112233445566778899aabbccddeeff",
                c = "0123456789abcdeffedcba9876543210";
        String[][] vectors = { // key, plaintext, ciphertext: FIPS-197 C.1, RFC 4269 B.1, RFC 5794 A.1, RFC 3713
                { k, p, "69c4e0d86a7b0430d8cdb78070b4c55a" }, { "00".repeat(16), k, "5ebac6e0054e166819aff1cc6d346cdb" },
                { k, p, "d718fbd6ab644c739da95f3be6451778" }, { c, c, "67673138549669730857065648eabe43" } };
        int[] algs = { AES128_ECB, SEED_ECB, ARIA128_ECB, CAMELLIA128_ECB };
        SymmetricCipher sc = new SymmetricCipher();
        for (int i = 0; i < algs.length; i++) {
            Key key = new Key(algs[i], hex.parseHex(vectors[i][0]));
            byte[] plain = hex.parseHex(vectors[i][1]), cipher = hex.parseHex(vectors[i][2]);
            assertArrayEquals(cipher, sc.doEncrypt(algs[i], key, plain));
            assertArrayEquals(plain, sc.doDecrypt(algs[i], key, cipher));
        }
    }

    @Test
    void wrongKeysBadPaddingAndPartialBlocksThrow() throws Exception {
        int alg = AlgorithmType.AES128_CBC_PAD;
        SymmetricCipher sc = new SymmetricCipher();
        Key key = new Key(alg, "0123456789abcdef".getBytes());
        // With PKCS padding, 32 bytes of input gain a full padding block, giving 48 bytes of
        // ciphertext.
        byte[] enc = sc.doEncrypt(alg, key, DATA);
        // Fixed keys and data, so the wrong key's last block is always the same bad padding.
        Key wrong = new Key(alg, "fedcba9876543210".getBytes());
        assertThrows(FCWJniException.class, () -> sc.doDecrypt(alg, wrong, enc));
        // When streaming, the padding is checked only at the final call, so the update call may
        // pass and finalDecrypt must throw.
        sc.initDecrypt(alg, wrong);
        sc.update(enc);
        assertThrows(FCWJniException.class, sc::finalDecrypt);
        // A DES key used with an AES code must be refused.
        assertThrows(FCWJniException.class, () -> sc.doEncrypt(alg, new Key(AlgorithmType.DES), DATA));
        byte[] zeros = sc.doEncrypt(AlgorithmType.AES128_ECB, key, new byte[16]);
        // Decrypting gives back 16 zero bytes, and a last byte of 0 is not valid PKCS padding.
        assertThrows(FCWJniException.class, () -> sc.doDecrypt(AlgorithmType.AES128_ECB_PAD, key, zeros));
        // 40 bytes is not a multiple of the 16-byte block.
        assertThrows(FCWJniException.class, () -> sc.doDecrypt(alg, key, Arrays.copyOf(enc, 40)));
        // 30 bytes is not a whole block count, and the unpadded CBC code cannot pad it.
        assertThrows(FCWJniException.class, () -> sc.doEncrypt(AlgorithmType.AES128_CBC, key, Arrays.copyOf(DATA, 30)));
    }

    @Test
    void updateBeforeInitAndFinalOfTheOtherDirectionAreRefused() throws Exception {
        SymmetricCipher sc = new SymmetricCipher();
        refuses("Invalid Use", () -> sc.update(DATA));
        refuses("Invalid Use", () -> sc.update(DATA, 1));
        // After initDecrypt, a final call of the other direction must be refused.
        sc.initDecrypt(AES128_CBC, new Key(AES128_CBC));
        refuses("Invalid Use", sc::finalEncrypt);
    }
}
