/*
 * Tests building, signing, encoding and verifying X.509 certificates, and provides helpers that
 * other tests import. pair() makes a 1024-bit RSA or prime256v1 ECC key pair, and root() makes a
 * self-signed CA named ROOT that is valid from NOW to LATER. jdk() parses DER with the JDK, and
 * aki() reads the authority key identifier with Bouncy Castle. The JDK and Bouncy Castle parsers
 * cross-check names, serials, validity, signature algorithm, basic constraints, key usage, key
 * identifiers and CRL distribution points.
 */
package com.dalrinex.fcw.jcrypto;

import static com.dalrinex.fcw.jcrypto.EngineTest.refuses;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CertificateTest {
    /**
     * Written in the form the JDK returns from getName(), so the two can be compared directly.
     */
    static final String ROOT = "CN=Root CA,O=Test,C=KR";
    /**
     * Truncated to whole seconds, because certificate times carry no milliseconds and equality
     * checks after parsing would otherwise fail.
     */
    static final Date NOW = new Date(System.currentTimeMillis() / 1000 * 1000);
    static final Date LATER = new Date(NOW.getTime() + 86_400_000L);

    static KeyPairGenerator pair(int alg) throws FCWJniException {
        KeyPairGenerator generator = new KeyPairGenerator();
        // Any algorithm other than RSA gets the prime256v1 curve as its parameter.
        generator.generate(alg, alg == AlgorithmType.RSA ? 1024 : EllipticCurveType.X9_62_PRIME256V1);
        return generator;
    }

    /** A self-signed CA certificate. */
    static Certificate root(KeyPairGenerator keys) throws FCWJniException {
        DistinguishedName name = new DistinguishedName(ROOT);
        // The same name serves as subject and issuer; the one-byte serial 1 is what the
        // ISSUER_SERIAL test expects back as BigInteger.ONE.
        Certificate root = new Certificate(keys.getPubKey(), NOW, LATER, new byte[] { 1 }, name, name);
        // Marks the certificate as a CA with path length 1, which the JDK reports through
        // getBasicConstraints().
        root.setBasicConst(true, 1);
        root.setSubjectKeyID();
        root.setKeyUsage(Certificate.KU_CERTIFICATE_SIGN | Certificate.KU_CRL_SIGN);
        root.sign(keys.getPrikey(), AlgorithmType.SHA256);
        return root;
    }

    static X509Certificate jdk(byte[] der) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
    }

    static AuthorityKeyIdentifier aki(Certificate c) throws Exception {
        return AuthorityKeyIdentifier.fromExtensions(new X509CertificateHolder(c.encode()).getExtensions());
    }

    @Test
    void issuesAndVerifiesCertificates() throws Exception {
        KeyPairGenerator caKeys = pair(AlgorithmType.ECC), userKeys = pair(AlgorithmType.ECC);
        Certificate root = root(caKeys);
        // The issuer is passed as the root certificate object rather than as a name.
        Certificate user = new Certificate(userKeys.getPubKey(), NOW, LATER, new byte[] { 0x12, 0x34 },
                new DistinguishedName("CN=User,O=Test,C=KR"), root);
        user.setAuthKeyID(root, Certificate.KEY_ID);
        user.setKeyUsage(Certificate.KU_DIGITAL_SIGNATURE | Certificate.KU_DECIPHER_ONLY);
        user.setCRLDistribution("http://crl.test/ca.crl");
        // Signs with the CA's ECC private key and SHA384, which the JDK reports below as
        // SHA384withECDSA.
        user.generate(caKeys.getPrikey(), AlgorithmType.SHA384);
        assertTrue(root.verify(root));
        assertTrue(user.verify(root));
        // The user key did not sign itself, and a root with the same name but a different key also
        // fails.
        assertFalse(user.verify(user));
        assertFalse(root.verify(root(pair(AlgorithmType.ECC))));

        X509Certificate ca = jdk(root.encode()), x = jdk(user.encode());
        x.verify(ca.getPublicKey());
        assertEquals(ROOT, ca.getSubjectX500Principal().getName());
        assertEquals(ROOT, x.getIssuerX500Principal().getName());
        assertEquals("CN=User,O=Test,C=KR", x.getSubjectX500Principal().getName());
        assertEquals(BigInteger.valueOf(0x1234), x.getSerialNumber());
        assertEquals(NOW, x.getNotBefore());
        assertEquals("SHA384withECDSA", x.getSigAlgName());
        // The CA's path length is 1; -1 means the user certificate is not a CA.
        assertEquals(1, ca.getBasicConstraints());
        assertEquals(-1, x.getBasicConstraints());
        // Key usage bits are in JDK order: keyCertSign (5) and cRLSign (6) for the CA,
        // digitalSignature (0) and decipherOnly (8) for the user.
        assertArrayEquals(new boolean[] { false, false, false, false, false, true, true, false, false },
                ca.getKeyUsage());
        assertArrayEquals(new boolean[] { true, false, false, false, false, false, false, false, true },
                x.getKeyUsage());
        byte[] ski = root.getSubjectKeyID();
        // The identifier from setSubjectKeyID is 20 bytes, and KEY_ID copies it into the user's
        // authority key identifier.
        assertEquals(20, ski.length);
        assertTrue(new String(x.getExtensionValue("2.5.29.31"), "ISO-8859-1").contains("http://crl.test/ca.crl"));
        assertArrayEquals(ski, aki(user).getKeyIdentifier());
    }

    @Test
    void encodesDecodesAndGivesThePublicKey(@TempDir Path dir) throws Exception {
        KeyPairGenerator keys = pair(AlgorithmType.ECC);
        Certificate root = root(keys);
        // Decoding and encoding again keeps both the bytes and the key identifier.
        Certificate copy = new Certificate(root.encode());
        assertArrayEquals(root.encode(), copy.encode());
        assertArrayEquals(root.getSubjectKeyID(), copy.getSubjectKeyID());
        String file = dir.resolve("root.der").toString();
        root.encodeFile(file);
        Certificate read = new Certificate();
        read.decodeFile(file);
        // verify takes the issuer; the copy is the same self-signed root, so this checks the file
        // round trip.
        assertTrue(read.verify(copy));
        assertArrayEquals(keys.getPubKey().encode(), read.getPublicKey().encode());
        // Declares a SEQUENCE of three arbitrary bytes, which is not a certificate.
        assertThrows(FCWJniException.class, () -> new Certificate(new byte[] { 0x30, 0x03, 1, 2, 3 }));
    }

    @Test
    void updatesFieldsAndSignsWithRsa() throws Exception {
        KeyPairGenerator caKeys = pair(AlgorithmType.RSA), userKeys = pair(AlgorithmType.RSA);
        Certificate root = root(caKeys);
        DistinguishedName old = new DistinguishedName("CN=Old");
        // Starts with an ECC key, a not-before time of LATER and the name CN=Old; the calls below
        // replace each of these before signing.
        Certificate cert = new Certificate(pair(AlgorithmType.ECC).getPubKey(), LATER, LATER, new byte[] { 9 },
                old, old);
        cert.updatePublicKey(userKeys.getPubKey());
        cert.updateNotBeforeTime(NOW);
        cert.updateNotAfterTime(new Date(LATER.getTime() + 1000));
        // The leading 0x80 byte is kept as part of an unsigned serial, which reads back as 0x8000.
        cert.updateSerialNumber(new byte[] { (byte) 0x80, 0 });
        cert.updateSubjectDN(new DistinguishedName("CN=New,C=KR"));
        cert.updateIssuerDN(new DistinguishedName(ROOT));
        // ISSUER_SERIAL records the root's issuer name and serial rather than its key identifier,
        // as the two aki checks below confirm.
        cert.setAuthKeyID(root, Certificate.ISSUER_SERIAL);
        cert.sign(caKeys.getPrikey(), AlgorithmType.SHA1);
        assertTrue(cert.verify(root));
        assertFalse(cert.verify(root(pair(AlgorithmType.ECC))));
        X509Certificate x = jdk(cert.encode());
        assertEquals("CN=New,C=KR", x.getSubjectX500Principal().getName());
        assertEquals(ROOT, x.getIssuerX500Principal().getName());
        assertEquals(BigInteger.valueOf(0x8000), x.getSerialNumber());
        assertEquals(NOW, x.getNotBefore());
        assertEquals(LATER.getTime() + 1000, x.getNotAfter().getTime());
        assertEquals("SHA1withRSA", x.getSigAlgName());
        assertArrayEquals(userKeys.getPubKey().encode(), x.getPublicKey().getEncoded());
        assertEquals(BigInteger.ONE, aki(cert).getAuthorityCertSerialNumber());
        assertEquals(new X509CertificateHolder(root.encode()).getIssuer(),
                aki(cert).getAuthorityCertIssuer().getNames()[0].getName());

        // Changing the serial after signing makes encode throw.
        cert.updateSerialNumber(new byte[] { 1 });
        assertThrows(FCWJniException.class, cert::encode);
        // An empty name is refused as a subject.
        assertThrows(FCWJniException.class, () -> cert.updateSubjectDN(new DistinguishedName()));
        // The first call signs an ECC-key certificate with an RSA private key and hash code
        // 0x0101; the second signs with MD5 and an unrelated ECC key. Both must throw.
        assertThrows(FCWJniException.class, () -> root(pair(AlgorithmType.ECC)).sign(caKeys.getPrikey(), 0x0101));
        Certificate ec = root(pair(AlgorithmType.ECC));
        assertThrows(FCWJniException.class, () -> ec.sign(pair(AlgorithmType.ECC).getPrikey(), AlgorithmType.MD5));
    }

    @Test
    void authorityKeyIdTakesOnlyItsTwoTypes() throws Exception {
        Certificate ca = root(pair(AlgorithmType.ECC));
        // An option value of 3 is refused by the library's own parameter check.
        refuses("Invalid parameter : option", () -> new Certificate().setAuthKeyID(ca, 3));
    }
}
