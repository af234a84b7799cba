/*
 * Tests CMS authenticated data built with an HMAC and three recipients: the RSA certificate
 * addressed by serial, the ECC certificate addressed by key identifier, and a pre-shared
 * key-encryption key. made() produces the DER. verify() decodes it, opens one recipient to recover
 * the MAC key and recomputes the MAC over the given content. Bouncy Castle also reads the output
 * to check that the encoding interoperates. The certificates, key pairs, KID and KEK come from
 * EnvelopedDataTest, whose setup must run first.
 */
package com.dalrinex.fcw.jcrypto;

import static com.dalrinex.fcw.jcrypto.CertificateTest.NOW;
import static com.dalrinex.fcw.jcrypto.EngineTest.refuses;
import static com.dalrinex.fcw.jcrypto.EnvelopedDataTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.cms.CMSAuthenticatedData;
import org.bouncycastle.cms.KEKRecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKEKAuthenticatedRecipient;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AuthenticatedDataTest {
    static final byte[] DATA = "authenticated content".getBytes();

    @BeforeAll
    static void certificates() throws FCWJniException {
        // Fills the shared certificates and key pairs that made() and the tests read; without this
        // call they stay null.
        EnvelopedDataTest.certificates();
    }

    static byte[] made(int type) throws FCWJniException {
        AuthenticatedData ad = new AuthenticatedData();
        // type goes straight to initMac; the tests use 0 to embed the content and
        // CMS.OPT_DATA_DETACHED to leave it out.
        ad.initMac(AlgorithmType.HMAC_SHA256, type);
        ad.encryptCEK(rsaCert, CMSRecipientInfo.USE_SERIAL);
        ad.encryptCEK(eccCert, CMSRecipientInfo.USE_KEYID);
        ad.encryptKEKRI(AlgorithmType.AES128, KID, KEK, NOW);
        // Splits DATA after 5 bytes so the MAC is computed across two incremental updates.
        ad.update(Arrays.copyOf(DATA, 5));
        ad.update(Arrays.copyOfRange(DATA, 5, DATA.length));
        ad.finalMac();
        return ad.encode();
    }

    /**
     * The required order is decode, initVerify, open one recipient, update and then finalVerify;
     * content may be null when the encoding carries it.
     */
    static boolean verify(byte[] der, Opener<AuthenticatedData> opener, byte[] content) throws Exception {
        AuthenticatedData ad = new AuthenticatedData();
        ad.decode(der);
        ad.initVerify();
        opener.open(ad);
        ad.update(content);
        return ad.finalVerify();
    }

    @Test
    void everyRecipientVerifiesAndBouncyCastleReads() throws Exception {
        byte[] der = made(0);
        // Passing null content relies on the embedded DATA; the KEK case below passes DATA
        // explicitly and still verifies.
        assertTrue(verify(der, a -> a.decryptCEK(rsaKeys.getPrikey(), rsaCert), null));
        assertTrue(verify(der, a -> a.decryptKARI(eccKeys.getPrikey(), eccCert), null));
        assertTrue(verify(der, a -> a.decryptKEKRI(KID, KEK), DATA));
        AuthenticatedData ad = new AuthenticatedData();
        ad.decode(der);
        assertArrayEquals(DATA, ad.getData());
        CMSAuthenticatedData bc = new CMSAuthenticatedData(der);
        RecipientInformation ri = bc.getRecipientInfos().get(new KEKRecipientId(KID));
        // Bouncy Castle recovers the content with the same AES KEK, and the MAC it recomputes must
        // equal the stored one.
        assertArrayEquals(DATA, ri.getContent(new JceKEKAuthenticatedRecipient(new SecretKeySpec(KEK, "AES"))));
        assertArrayEquals(bc.getMac(), ri.getMac());
    }

    @Test
    void changedContentOrMacFailsAndDetachedContentIsGiven() throws Exception {
        byte[] der = made(0), detached = made(CMS.OPT_DATA_DETACHED);
        Opener<AuthenticatedData> kek = a -> a.decryptKEKRI(KID, KEK);
        // Changing the case of one letter makes verification return false rather than throw.
        assertFalse(verify(der, kek, "authenticated Content".getBytes()));
        // A wrong KEK, or opening no recipient at all, throws, whereas a content or MAC mismatch
        // only returns false.
        assertThrows(FCWJniException.class, () -> verify(der, a -> a.decryptKEKRI(KID, new byte[16]), null));
        assertThrows(FCWJniException.class, () -> verify(der, a -> {}, null));
        der[der.length - 1] ^= 1; // the last byte of the MAC
        assertFalse(verify(der, kek, null));
        // The detached encoding carries no content, so verifying without supplying it throws;
        // supplying DATA verifies.
        assertThrows(FCWJniException.class, () -> verify(detached, kek, null));
        assertTrue(verify(detached, kek, DATA));
    }

    @Test
    void macCodeAndOrderAreChecked() {
        AuthenticatedData ad = new AuthenticatedData();
        // SHA256 is refused as an HMAC code by both initMac forms, and finalMac without a prior
        // initMac is refused as misuse.
        refuses("Invalid Parameter : hmacAlgType", () -> ad.initMac(AlgorithmType.SHA256));
        refuses("Invalid Parameter : hmacAlgType", () -> ad.initMac(AlgorithmType.SHA256, 0));
        refuses("Invalid Use", ad::finalMac);
    }
}
