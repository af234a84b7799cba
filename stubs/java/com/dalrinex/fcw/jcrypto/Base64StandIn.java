package com.dalrinex.fcw.jcrypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the native engine's Base64 entries: standard Base64 with padding; with line breaks,
 * PEM style lines of 64 characters joined by "\n". Decoding skips whitespace.
 */
final class Base64StandIn {
    /** A streaming encoder: Java's encoding stream keeps the leftover bytes and the line position. */
    record Encoding(ByteArrayOutputStream out, OutputStream stream) {
        byte[] take() {
            byte[] taken = out.toByteArray();
            out.reset();
            return taken;
        }
    }

    /** A streaming decoder: characters not yet making a whole group, or from the padding on, wait here. */
    record Decoding(StringBuilder pending) {
    }

    private Base64StandIn() {
    }

    private static java.util.Base64.Encoder encoder(boolean lineBreak) {
        return lineBreak ? java.util.Base64.getMimeEncoder(64, new byte[] { '\n' }) : java.util.Base64.getEncoder();
    }

    private static byte[] decode(String text) throws FCWJniException {
        try {
            return java.util.Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new FCWJniException("Invalid Base64 data.", e);
        }
    }

    private static String text(byte[] encoded, int encodedLen) {
        return new String(encoded, 0, encodedLen, StandardCharsets.ISO_8859_1).replaceAll("\\s", "");
    }

    static void JNIBase64EncodeInit(Base64 self, boolean lineBreak) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Dispatcher.hold(self, new Encoding(out, encoder(lineBreak).wrap(out)));
    }

    static byte[] JNIBase64EncodeUpdate(Base64 self, byte[] plain, int plainLen) throws FCWJniException {
        Encoding encoding = Dispatcher.state(self, Encoding.class);
        try {
            encoding.stream().write(plain, 0, plainLen);
        } catch (IOException e) {
            throw new FCWJniException(e);
        }
        return encoding.take();
    }

    static byte[] JNIBase64EncodeFinal(Base64 self) throws FCWJniException {
        Encoding encoding = Dispatcher.state(self, Encoding.class);
        try {
            encoding.stream().close();
        } catch (IOException e) {
            throw new FCWJniException(e);
        }
        return encoding.take();
    }

    static byte[] JNIBase64Encode(Base64 self, byte[] plain, int plainLen, boolean lineBreak) {
        return encoder(lineBreak).encode(Arrays.copyOf(plain, plainLen));
    }

    static void JNIBase64DecodeInit(Base64 self) {
        Dispatcher.hold(self, new Decoding(new StringBuilder()));
    }

    static byte[] JNIBase64DecodeUpdate(Base64 self, byte[] encoded, int encodedLen) throws FCWJniException {
        StringBuilder pending = Dispatcher.state(self, Decoding.class).pending().append(text(encoded, encodedLen));
        int pad = pending.indexOf("=");
        int whole = (pad < 0 ? pending.length() : pad) & ~3;
        byte[] decoded = decode(pending.substring(0, whole));
        pending.delete(0, whole);
        return decoded;
    }

    static byte[] JNIBase64DecodeFinal(Base64 self) throws FCWJniException {
        StringBuilder pending = Dispatcher.state(self, Decoding.class).pending();
        byte[] decoded = decode(pending.toString());
        pending.setLength(0);
        return decoded;
    }

    static byte[] JNIBase64Decode(Base64 self, byte[] encoded, int encodedLen) throws FCWJniException {
        return decode(text(encoded, encodedLen));
    }

    static void JNIBase64CTXRelease(Base64 self) {
        Dispatcher.release(self);
    }
}
