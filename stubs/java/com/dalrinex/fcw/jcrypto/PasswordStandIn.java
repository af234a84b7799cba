package com.dalrinex.fcw.jcrypto;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HexFormat;

/**
 * Stand-in for the native engine's password generation and device id. Both formats are only this
 * product's own, so the plainest deterministic derivations stand in for them.
 */
final class PasswordStandIn {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private PasswordStandIn() {
    }

    /** Plainest form: character i is byte i % 32 of SHA-256(counter i / 32 || data), taken in letters and digits. */
    private static String password(int length, byte[] data) throws FCWJniException {
        if (length < 1)
            throw new FCWJniException("Invalid password length: " + length);
        java.security.MessageDigest digest = Algorithms.digest(AlgorithmType.SHA256);
        StringBuilder password = new StringBuilder();
        byte[] block = null;
        for (int i = 0; i < length; i++) {
            if (i % 32 == 0) {
                digest.update(Endian.getLittleEndian(i / 32));
                block = digest.digest(data);
            }
            password.append(CHARS.charAt((block[i % 32] & 0xff) % CHARS.length()));
        }
        return password.toString();
    }

    /** A password of 16 characters. */
    static String JNIGenPasswd(Class<?> self, byte[] randomData, int randomLength) throws FCWJniException {
        return password(16, Arrays.copyOf(randomData, randomLength));
    }

    static String JNIGenPasswdEx(Class<?> self, int repNumber, byte[] repData, int repLength) throws FCWJniException {
        return password(repNumber, Arrays.copyOf(repData, repLength));
    }

    /** Plainest form: SHA-256, in hex, of /etc/machine-id or, where it is missing, of the host name. */
    static String JNIDeviceID(Class<?> self) throws FCWJniException {
        byte[] id;
        try {
            id = Files.readAllBytes(Paths.get("/etc/machine-id"));
        } catch (IOException e) {
            try {
                id = InetAddress.getLocalHost().getHostName().getBytes(StandardCharsets.UTF_8);
            } catch (IOException f) {
                throw new FCWJniException("No identifier of this machine can be read.", f);
            }
        }
        return HexFormat.of().formatHex(Algorithms.digest(AlgorithmType.SHA256).digest(id));
    }
}
