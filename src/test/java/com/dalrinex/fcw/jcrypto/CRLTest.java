/*
 * Tests certificate revocation lists and trust lists, using a self-signed ECC root from
 * CertificateTest. A CRL is created with an issuer, a this-update time and a next-update time,
 * given one revoked entry, and signed. It is then checked by the library, by the JDK CRL parser
 * and by decoding it again. The failure cases are a serial that is not hex, encoding before
 * signing, and a truncated DER.
 */
package com.dalrinex.fcw.jcrypto;

import static com.dalrinex.fcw.jcrypto.CertificateTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CRLReason;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.junit.jupiter.api.Test;

class CRLTest {
    @Test
    void signsVerifiesAndEncodesCrls() throws Exception {
        KeyPairGenerator caKeys = pair(AlgorithmType.ECC);
        Certificate ca = root(caKeys), other = root(pair(AlgorithmType.ECC));
        // The revocation date is one hour before NOW and the compromise date two hours before; NOW
        // is in whole seconds, so both survive encoding exactly.
        Date revoked = new Date(NOW.getTime() - 3_600_000L), compromised = new Date(NOW.getTime() - 7_200_000L);
        CRL crl = new CRL(ca, NOW, LATER);
        // The serial is a mixed-case hex string; the JDK lookup below finds it as BigInteger
        // 0x0a1b2c.
        crl.addRevokedCert("0A1b2C", CRL.R_KEYCOMPROMISE, revoked, compromised);
        crl.sign(caKeys.getPrikey(), AlgorithmType.SHA256);
        assertTrue(crl.verify(ca));
        assertFalse(crl.verify(other));

        X509CRL x = (X509CRL) CertificateFactory.getInstance("X.509")
                .generateCRL(new ByteArrayInputStream(crl.encode()));
        // Throws unless the signature verifies under the CA's public key.
        x.verify(jdk(ca.encode()).getPublicKey());
        assertEquals(ROOT, x.getIssuerX500Principal().getName());
        assertEquals(NOW, x.getThisUpdate());
        assertEquals(LATER, x.getNextUpdate());
        X509CRLEntry entry = x.getRevokedCertificate(new BigInteger("0a1b2c", 16));
        assertEquals(revoked, entry.getRevocationDate());
        assertEquals(CRLReason.KEY_COMPROMISE, entry.getRevocationReason());
        assertEquals(compromised, ASN1GeneralizedTime.getInstance(
                JcaX509ExtensionUtils.parseExtensionValue(entry.getExtensionValue("2.5.29.24"))).getDate());

        CRL copy = new CRL();
        copy.decode(crl.encode());
        assertTrue(copy.verify(ca));
        // Encoding a decoded CRL again reproduces the same bytes.
        assertArrayEquals(crl.encode(), copy.encode());
    }

    @Test
    void refusesBadSerialsAndUnsignedCrls() throws Exception {
        CRL crl = new CRL(root(pair(AlgorithmType.ECC)), NOW, LATER);
        // G is not a hex digit, so the serial is refused.
        assertThrows(FCWJniException.class, () -> crl.addRevokedCert("12G4", CRL.R_UNSPECIFIED, NOW, NOW));
        // The CRL was never signed, so encoding throws.
        assertThrows(FCWJniException.class, crl::encode);
        // An empty SEQUENCE does not decode as a CRL.
        assertThrows(FCWJniException.class, () -> new CRL().decode(new byte[] { 0x30, 0 }));
    }

    @Test
    void listsTrustedCertificates() throws Exception {
        Certificate trusted = root(pair(AlgorithmType.ECC));
        CertificateTrustList ctl = new CertificateTrustList();
        ctl.create(trusted, 0, NOW, LATER);
        // A copy decoded from the trusted certificate's bytes counts as a member, while a
        // different root does not.
        assertTrue(ctl.isInCTL(new Certificate(trusted.encode())));
        assertFalse(ctl.isInCTL(root(pair(AlgorithmType.ECC))));
        assertEquals(NOW, ctl.getThisUpdate());
        assertEquals(LATER, ctl.getNextUpdate());
    }
}
