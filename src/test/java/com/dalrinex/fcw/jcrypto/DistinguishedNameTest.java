/*
 * Tests reading and setting distinguished-name entries. It covers lookup by attribute name, null
 * for a missing attribute, replacing an entry in place, appending a new one at the end, and
 * refusing an unsupported attribute or a string with no attribute=value pair.
 */
package com.dalrinex.fcw.jcrypto;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DistinguishedNameTest {
    private static final String KISA = "CN=KISA RootCA 1,OU=Korea Certification Authority Central,O=KISA,C=KR";

    @Test
    void setsAndReadsEntriesInOrder() throws Exception {
        DistinguishedName dn = new DistinguishedName(KISA);
        assertEquals("KISA", dn.getEntry("O"));
        assertNull(dn.getEntry("L"));
        // Lower-case ou still matches OU and replaces it in its position, while L is new and is
        // appended at the end.
        dn.setEntry("ou", "PKI");
        dn.setEntry("L", "Seoul");
        assertEquals("CN=KISA RootCA 1,OU=PKI,O=KISA,C=KR,L=Seoul", dn.getString());
        assertThrows(FCWJniException.class, () -> dn.setEntry("E", "a@b.kr"));
        assertThrows(FCWJniException.class, () -> new DistinguishedName("KISA"));
    }
}
