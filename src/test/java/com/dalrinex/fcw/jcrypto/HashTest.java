/*
 * Checks the library's MessageDigest and Mac against the JDK's own implementations over six hash
 * codes, feeding the input in one call and again split across two updates. HASHES and JDK are
 * parallel arrays, so index i must name the same algorithm in both. A last test shows that hash
 * and HMAC codes are not interchangeable and that every mix-up is refused with one message.
 */
package com.dalrinex.fcw.jcrypto;

import static com.dalrinex.fcw.jcrypto.EngineTest.refuses;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class HashTest {
    /**
     * The order must match JDK entry for entry; a new hash needs its JDK name added at the same
     * index.
     */
    private static final int[] HASHES = { AlgorithmType.MD5, AlgorithmType.SHA1, AlgorithmType.SHA224,
            AlgorithmType.SHA256, AlgorithmType.SHA384, AlgorithmType.SHA512 };
    private static final String[] JDK = { "MD5", "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512" };
    private static final byte[] DATA = "The quick brown fox".getBytes();

    @Test
    void digestsMatchTheJdkWholeAndInPieces() throws Exception {
        for (int i = 0; i < HASHES.length; i++) {
            byte[] expected = java.security.MessageDigest.getInstance(JDK[i]).digest(DATA);
            MessageDigest md = new MessageDigest();
            assertArrayEquals(expected, md.doDigest(HASHES[i], DATA));
            md.initDigest(HASHES[i]);
            assertEquals(HASHES[i], md.getAlgorithm());
            // Splitting at 5 sends "The q" and then "uick brown fox", so the chained updates must
            // give the same digest as the whole input.
            md.updateDigest(Arrays.copyOf(DATA, 5));
            md.updateDigest(Arrays.copyOfRange(DATA, 5, DATA.length));
            assertArrayEquals(expected, md.finalDigest());
        }
    }

    @Test
    void macsMatchTheJdkWholeAndInPieces() throws Exception {
        for (int i = 0; i < HASHES.length; i++) {
            // OR-ing HMAC onto a hash code gives the MAC code for that hash, for example HMAC with
            // SHA256.
            int alg = AlgorithmType.HMAC | HASHES[i];
            Key key = new Key(alg);
            // JDK MAC names drop the hyphen, so "SHA-256" becomes "HmacSHA256".
            javax.crypto.Mac jdk = javax.crypto.Mac.getInstance("Hmac" + JDK[i].replace("-", ""));
            // The JDK gets the raw bytes of the same generated key, so both sides MAC with one
            // key.
            jdk.init(new javax.crypto.spec.SecretKeySpec(key.getBinary(), "HMAC"));
            byte[] expected = jdk.doFinal(DATA);
            Mac mac = new Mac(alg);
            assertArrayEquals(expected, mac.doMac(alg, key, DATA));
            mac.initMac(alg, key);
            assertEquals(alg, mac.getAlgorithm());
            mac.updateMac(Arrays.copyOf(DATA, 7));
            mac.updateMac(Arrays.copyOfRange(DATA, 7, DATA.length));
            assertArrayEquals(expected, mac.finalMac());
            assertThrows(FCWJniException.class, () -> mac.updateMac(DATA)); // final drops the context
        }
        // A MessageDigest that was never initialised has no context either, so an update on it
        // must throw.
        assertThrows(FCWJniException.class, () -> new MessageDigest().updateDigest(DATA));
    }

    @Test
    void codesOfTheWrongKindAreRefused() {
        int hmac = AlgorithmType.HMAC_SHA256, sha = AlgorithmType.SHA256;
        String bad = "Invalid Algorithm Type.";
        // Each call below passes a code of the other kind: an HMAC code where a hash is wanted, or
        // a plain hash where a MAC code is wanted.
        refuses(bad, () -> new MessageDigest().initDigest(hmac));
        refuses(bad, () -> new MessageDigest().doDigest(hmac, DATA));
        refuses(bad, () -> new Mac(sha));
        refuses(bad, () -> new Mac().initMac(sha, new Key(hmac)));
        refuses(bad, () -> new Mac().doMac(sha, new Key(hmac), DATA));
    }
}
