/*
 * Tests SignedData, which builds and parses CMS signed data, against a chain of root, inter and
 * signer plus an RSA signer under inter, all built once in certificates(). sign() streams the text
 * in two updates, and verify() decodes the DER, initialises with a trust anchor, inter and an
 * optional CRL, and then reads either the embedded content or detached bytes. standard() asks
 * BouncyCastle's CMS verifier for a separate check. Tests cover round trips and files, detached
 * data without certificates, a fake signature replaced later, the certificate trust list, the
 * signer-certificate options and misuse.
 */
package com.dalrinex.fcw.jcrypto;

import static com.dalrinex.fcw.jcrypto.CertificateTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Date;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignedDataTest {
    static final byte[] TEXT = "signed content".getBytes();
    static KeyPairGenerator interKeys, signerKeys, rsaKeys;
    static Certificate root, inter, signer, rsaSigner;

    /**
     * Subjects are "CN=<cn>,O=Test,C=KR", the serial is one byte, and the CA's key signs with
     * SHA256.
     */
    static Certificate issue(KeyPairGenerator keys, String cn, int serial, Certificate ca, KeyPairGenerator caKeys)
            throws FCWJniException {
        Certificate c = new Certificate(keys.getPubKey(), NOW, LATER, new byte[] { (byte) serial },
                new DistinguishedName("CN=" + cn + ",O=Test,C=KR"), ca);
        c.sign(caKeys.getPrikey(), AlgorithmType.SHA256);
        return c;
    }

    @BeforeAll
    static void certificates() throws FCWJniException {
        KeyPairGenerator rootKeys = pair(AlgorithmType.ECC);
        root = root(rootKeys);
        // The assignments inside the arguments set the key fields; each issue needs the keys of
        // the CA above it, so the order matters.
        inter = issue(interKeys = pair(AlgorithmType.ECC), "Intermediate", 2, root, rootKeys);
        signer = issue(signerKeys = pair(AlgorithmType.ECC), "Signer", 3, inter, interKeys);
        rsaSigner = issue(rsaKeys = pair(AlgorithmType.RSA), "RSA Signer", 4, inter, interKeys);
    }

    static SignedData sign(Certificate cert, KeyPairGenerator keys, Date at, int options) throws FCWJniException {
        SignedData sd = new SignedData();
        // Every signature made here passes inter as a further certificate and records the time at.
        sd.initSign(AlgorithmType.SHA256, cert, keys.getPrikey(), at, inter, null, options);
        // "signed " followed by "content" equals TEXT, so the two updates must be joined.
        sd.update("signed ".getBytes());
        sd.update("content".getBytes());
        sd.finalSign();
        return sd;
    }

    static SignedData decode(byte[] der) {
        SignedData sd = new SignedData();
        sd.decode(der);
        return sd;
    }

    static boolean verify(byte[] der, Certificate trusted, CRL crl, int options, byte[] detached) throws Exception {
        SignedData sd = decode(der);
        sd.initVerify(trusted, inter, crl, options);
        // update() with no argument uses the content embedded in the DER.
        if (detached == null)
            sd.update();
        else
            sd.update(detached);
        return sd.finalVerify();
    }

    /** A standard CMS verifier's answer, the signer's certificate given. */
    static boolean standard(byte[] der, byte[] detached, Certificate cert) throws Exception {
        CMSSignedData cms = detached == null ? new CMSSignedData(der)
                : new CMSSignedData(new CMSProcessableByteArray(detached), der);
        // Only the first signer is checked, the only one these tests make.
        SignerInformation si = cms.getSignerInfos().getSigners().iterator().next();
        return si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(new BouncyCastleProvider())
                .build(jdk(cert.encode())));
    }

    @Test
    void signsVerifiesAndRoundTripsSignedData(@TempDir Path dir) throws Exception {
        byte[] der = sign(signer, signerKeys, NOW, 0).encode();
        assertTrue(standard(der, null, signer));
        SignedData sd = decode(der);
        assertEquals(CMS.SIGNED_DATA, sd.getContentType());
        assertArrayEquals(der, sd.encode());
        String file = dir.resolve("sd.p7").toString();
        sd.encodeFile(file);
        SignedData read = new SignedData();
        read.decodeFile(file);
        assertArrayEquals(der, read.encode());

        // The full chain check uses root as the anchor and inter from initVerify.
        read.initVerify(root, inter, null, CMS.OPT_VERIFY_SIGNER_CERT_ALL);
        read.update();
        assertTrue(read.finalVerify());
        assertArrayEquals(TEXT, read.getData());
        assertEquals(1, read.getSignerCount());
        assertArrayEquals(signer.encode(), read.getSignerCert(0).encode());
        assertThrows(FCWJniException.class, () -> read.getSignerCert(1));

        // ISO-8859-1 maps bytes one to one, so replacing one character changes exactly one byte of
        // the embedded content, and verification must fail.
        String s = new String(der, "ISO-8859-1");
        byte[] changed = s.replace("signed content", "signed c0ntent").getBytes("ISO-8859-1");
        assertFalse(verify(changed, root, null, 0, null));
    }

    @Test
    void signsWithRsaDetachedWithoutCertificates() throws Exception {
        // Detached content with no certificates: BouncyCastle finds no embedded content and an
        // empty certificate set.
        int options = CMS.OPT_DATA_DETACHED | CMS.OPT_NOCERTS;
        byte[] der = sign(rsaSigner, rsaKeys, NOW, options).encode();
        CMSSignedData cms = new CMSSignedData(der);
        assertNull(cms.getSignedContent());
        assertTrue(cms.getCertificates().getMatches(null).isEmpty());
        assertEquals("1.2.840.113549.1.1.11", cms.getSignerInfos().getSigners().iterator().next().getEncryptionAlgOID());
        assertTrue(standard(der, TEXT, rsaSigner));

        assertTrue(verify(der, rsaSigner, null, 0, TEXT));
        assertFalse(verify(der, rsaSigner, null, 0, "other content".getBytes()));
        // Without the detached bytes verification is false, and getData on a fresh decode throws.
        assertFalse(verify(der, rsaSigner, null, 0, null));
        assertThrows(FCWJniException.class, () -> decode(der).getData());
        SignedData sd = decode(der);
        // The three-argument initVerify trusts rsaSigner directly; after verifying with the
        // detached text, getData returns that text.
        sd.initVerify(rsaSigner, null, null);
        sd.update(TEXT);
        assertTrue(sd.finalVerify());
        assertArrayEquals(TEXT, sd.getData());
    }

    @Test
    void replacesFakeSignatureWithOutsideSignature() throws Exception {
        // With OPT_FAKE_SIGNATURE the encoding does not verify until setSignature supplies a
        // signature over the bytes from getDigest.
        SignedData sd = sign(signer, signerKeys, NOW, CMS.OPT_FAKE_SIGNATURE);
        assertFalse(verify(sd.encode(), root, null, 0, null));
        byte[] toSign = sd.getDigest(signer);
        sd.setSignature(new Signature().doSign(AlgorithmType.SHA256, AlgorithmType.ECC, signerKeys.getPrikey(), toSign),
                signer);
        byte[] der = sd.encode();
        assertTrue(standard(der, null, signer));
        assertTrue(verify(der, root, null, CMS.OPT_VERIFY_SIGNER_CERT_ALL, null));
    }

    @Test
    void carriesTrustListOfItsCertificates() throws Exception {
        // With OPT_GENERATE_CTL, the CTL lists signer and inter but not root, and its thisUpdate
        // equals the signing time.
        SignedData sd = decode(sign(signer, signerKeys, NOW, CMS.OPT_GENERATE_CTL | CMS.OPT_NOCERTS).encode());
        CertificateTrustList ctl = sd.getCTL();
        assertTrue(ctl.isInCTL(signer));
        assertTrue(ctl.isInCTL(inter));
        assertFalse(ctl.isInCTL(root));
        assertEquals(NOW, ctl.getThisUpdate());
        // Without the option, getCTL throws.
        assertThrows(FCWJniException.class, () -> decode(sign(signer, signerKeys, NOW, 0).encode()).getCTL());
    }

    @Test
    void checksSignerCertificateOnlyWhenAsked() throws Exception {
        byte[] der = sign(signer, signerKeys, NOW, 0).encode();
        Certificate otherRoot = root(pair(AlgorithmType.ECC));
        // Under a foreign root, the validity-only option passes while OPT_VERIFY_SIGNER_CERT
        // fails, so only the latter checks the chain.
        assertTrue(verify(der, otherRoot, null, CMS.OPT_VERIFY_SIGNER_CERT_VALIDITY, null));
        assertFalse(verify(der, otherRoot, null, CMS.OPT_VERIFY_SIGNER_CERT, null));

        CRL crl = new CRL(inter, NOW, LATER);
        // "03" matches the signer's serial 3, so the CRL revokes it: with options 0 the CRL is
        // ignored, while OPT_VERIFY_SIGNER_CERT fails.
        crl.addRevokedCert("03", CRL.R_KEYCOMPROMISE, NOW, NOW);
        crl.sign(interKeys.getPrikey(), AlgorithmType.SHA256);
        assertTrue(verify(der, root, crl, 0, null));
        assertFalse(verify(der, root, crl, CMS.OPT_VERIFY_SIGNER_CERT, null));

        // Signing one second after LATER passes the chain check but fails the validity check, and
        // ALL fails too.
        byte[] late = sign(signer, signerKeys, new Date(LATER.getTime() + 1000), 0).encode();
        assertTrue(verify(late, root, null, CMS.OPT_VERIFY_SIGNER_CERT, null));
        assertFalse(verify(late, root, null, CMS.OPT_VERIFY_SIGNER_CERT_VALIDITY, null));
        assertFalse(verify(late, root, null, CMS.OPT_VERIFY_SIGNER_CERT_ALL, null));
    }

    @Test
    void refusesMisuse() throws Exception {
        SignedData sd = new SignedData();
        // The message must match exactly, including the newline.
        assertEquals("Invalid Use \nCurrent Status is NOT SIGN.",
                assertThrows(FCWJniException.class, sd::finalSign).getMessage());
        sd.initSign(AlgorithmType.SHA256, signer, signerKeys.getPrikey(), NOW, null, null);
        sd.update(TEXT);
        // Before finalSign, encode and getDigest both throw.
        assertThrows(FCWJniException.class, sd::encode);
        assertThrows(FCWJniException.class, () -> sd.getDigest(signer));
        // A short byte array and a certificate's DER are both refused as signed data.
        assertThrows(FCWJniException.class, () -> decode(new byte[] { 0x30, 3, 6, 1, 0 }));
        assertThrows(FCWJniException.class, () -> decode(root.encode()));
    }
}
