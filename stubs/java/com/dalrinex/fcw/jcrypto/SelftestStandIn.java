package com.dalrinex.fcw.jcrypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HexFormat;

/**
 * Stand-in for the native engine's self test: known-answer checks, run on every call through the
 * stand-in's own digest, HMAC and cipher paths, against published test vectors.
 */
final class SelftestStandIn {
    private static final HexFormat HEX = HexFormat.of();

    private SelftestStandIn() {
    }

    static boolean JNISelftestAll(Class<?> self) {
        try {
            byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
            // FIPS 180-2, SHA-256 of "abc".
            boolean sha = Arrays.equals(Algorithms.digest(AlgorithmType.SHA256).digest(abc),
                    HEX.parseHex("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"));
            // RFC 4231, test case 2.
            boolean hmac = Arrays.equals(MacStandIn.mac(AlgorithmType.HMAC_SHA256, "Jefe".getBytes(StandardCharsets.US_ASCII))
                    .doFinal("what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII)),
                    HEX.parseHex("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843"));
            // FIPS-197, appendix C.1.
            boolean aes = Arrays.equals(Algorithms.cipher(AlgorithmType.AES128_ECB, HEX.parseHex("000102030405060708090a0b0c0d0e0f"),
                    null, true).doFinal(HEX.parseHex("00112233445566778899aabbccddeeff")),
                    HEX.parseHex("69c4e0d86a7b0430d8cdb78070b4c55a"));
            return sha && hmac && aes;
        } catch (FCWJniException | GeneralSecurityException e) {
            return false;
        }
    }
}
