package com.dalrinex.fcw.jcrypto;

/**
 * Stand-in for the native engine's FCWBase entries: the process-wide KCMVP and FIPS modes.
 */
final class FCWBaseStandIn {
    static volatile boolean kcmvp;
    static volatile boolean fips;

    private FCWBaseStandIn() {
    }

    static void JNISetKCMVPmode(FCWBase self, boolean isEnabled) {
        kcmvp = isEnabled;
    }

    static boolean JNIKCMVPmode(FCWBase self) {
        return kcmvp;
    }

    static void JNISetFIPSmode(FCWBase self, boolean isEnabled) {
        fips = isEnabled;
    }

    static boolean JNIFIPSmode(FCWBase self) {
        return fips;
    }
}
