package com.dalrinex.fcw.jcrypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CertificateTest {
    static final String ROOT = "CN=Root CA,O=Test,C=KR";
    static final Date NOW = new Date(System.currentTimeMillis() / 1000 * 1000);
    static final Date LATER = new Date(NOW.getTime() + 86_400_000L);

    static KeyPairGenerator pair(int alg) throws FCWJniException {
        KeyPairGenerator generator = new KeyPairGenerator();
        generator.generate(alg, alg == AlgorithmType.RSA ? 1024 : EllipticCurveType.X9_62_PRIME256V1);
        return generator;
    }

    /** A self-signed CA certificate. */
    static Certificate root(KeyPairGenerator keys) throws FCWJniException {
        DistinguishedName name = new DistinguishedName(ROOT);
        Certificate root = new Certificate(keys.getPubKey(), NOW, LATER, new byte[] { 1 }, name, name);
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

    @Test
    void issuesAndVerifiesCertificates() throws Exception {
        KeyPairGenerator caKeys = pair(AlgorithmType.ECC), userKeys = pair(AlgorithmType.ECC);
        Certificate root = root(caKeys);
        Certificate user = new Certificate(userKeys.getPubKey(), NOW, LATER, new byte[] { 0x12, 0x34 },
                new DistinguishedName("CN=User,O=Test,C=KR"), root);
        user.setAuthKeyID(root, Certificate.KEY_ID);
        user.setKeyUsage(Certificate.KU_DIGITAL_SIGNATURE | Certificate.KU_DECIPHER_ONLY);
        user.setCRLDistribution("http://crl.test/ca.crl");
        user.generate(caKeys.getPrikey(), AlgorithmType.SHA384);
        assertTrue(root.verify(root));
        assertTrue(user.verify(root));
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
        assertEquals(1, ca.getBasicConstraints());
        assertEquals(-1, x.getBasicConstraints());
        assertArrayEquals(new boolean[] { false, false, false, false, false, true, true, false, false },
                ca.getKeyUsage());
        assertArrayEquals(new boolean[] { true, false, false, false, false, false, false, false, true },
                x.getKeyUsage());
        byte[] ski = root.getSubjectKeyID();
        assertEquals(20, ski.length);
        assertTrue(new String(x.getExtensionValue("2.5.29.31"), "ISO-8859-1").contains("http://crl.test/ca.crl"));
        assertTrue(new BigInteger(1, x.getExtensionValue("2.5.29.35")).toString(16)
                .endsWith(new BigInteger(1, ski).toString(16)));
    }

    @Test
    void encodesDecodesAndGivesThePublicKey(@TempDir Path dir) throws Exception {
        KeyPairGenerator keys = pair(AlgorithmType.ECC);
        Certificate root = root(keys);
        Certificate copy = new Certificate(root.encode());
        assertArrayEquals(root.encode(), copy.encode());
        assertArrayEquals(root.getSubjectKeyID(), copy.getSubjectKeyID());
        String file = dir.resolve("root.der").toString();
        root.encodeFile(file);
        Certificate read = new Certificate();
        read.decodeFile(file);
        assertTrue(read.verify(copy));
        assertArrayEquals(keys.getPubKey().encode(), read.getPublicKey().encode());
        assertThrows(FCWJniException.class, () -> new Certificate(new byte[] { 0x30, 0x03, 1, 2, 3 }));
    }
}
