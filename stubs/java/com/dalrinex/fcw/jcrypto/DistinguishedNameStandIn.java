package com.dalrinex.fcw.jcrypto;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * Stand-in for the native engine's distinguished name entries: the state is the ordered list of
 * (type, value) pairs of the comma form "CN=...,OU=...,O=...,C=...", whose first pair is the most
 * specific one, as in RFC 4514 strings.
 */
final class DistinguishedNameStandIn {
    /** A DistinguishedName's state. */
    static final class Entries extends ArrayList<String[]> {
    }

    private DistinguishedNameStandIn() {
    }

    /**
     * The name as a BC X500Name. The string's first pair is encoded last, as X.509 orders RDNs
     * from the root down, so the name reads back (and in the JDK's X500Principal) as written.
     */
    static X500Name x500(DistinguishedName dn) throws FCWJniException {
        return x500(Dispatcher.state(dn, Entries.class));
    }

    private static X500Name x500(Entries entries) throws FCWJniException {
        StringBuilder reversed = new StringBuilder();
        for (String[] entry : entries)
            reversed.insert(0, entry[0] + "=" + entry[1] + (reversed.length() > 0 ? "," : ""));
        try {
            return new X500Name(BCStyle.INSTANCE, reversed.toString());
        } catch (RuntimeException e) {
            throw new FCWJniException("Invalid distinguished name.", e);
        }
    }

    static void JNIX509DNCreate(DistinguishedName self, String dn) throws FCWJniException {
        Entries entries = new Entries();
        for (String part : dn.split("(?<!\\\\),")) {
            int equals = part.indexOf('=');
            if (equals <= 0)
                throw new FCWJniException("Invalid distinguished name: " + dn);
            entries.add(new String[] { part.substring(0, equals).trim(), part.substring(equals + 1).trim() });
        }
        x500(entries);
        Dispatcher.hold(self, entries);
    }

    static void JNIX509DNSetEntry(DistinguishedName self, String type, String str) throws FCWJniException {
        Entries entries = Dispatcher.state(self, Entries.class);
        for (String[] entry : entries)
            if (entry[0].equalsIgnoreCase(type)) {
                entry[1] = str;
                return;
            }
        entries.add(new String[] { type, str });
    }

    static String JNIX509DNGetEntry(DistinguishedName self, String type) throws FCWJniException {
        for (String[] entry : Dispatcher.state(self, Entries.class))
            if (entry[0].equalsIgnoreCase(type))
                return entry[1];
        return null;
    }

    static String JNIX509DNGetString(DistinguishedName self) throws FCWJniException {
        List<String> parts = new ArrayList<>();
        for (String[] entry : Dispatcher.state(self, Entries.class))
            parts.add(entry[0] + "=" + entry[1]);
        return String.join(",", parts);
    }

    static void JNIX509DNRelease(DistinguishedName self) {
        Dispatcher.release(self);
    }
}
