/*
 * Tests CMS enveloped data with several kinds of recipient on one message: key transport to an RSA
 * certificate, key agreement with an ECC certificate, a pre-shared KEK, and a password. Encryption
 * calls initEncrypt, adds recipients, then calls updateEncrypt, finalEncrypt and encode.
 * Decryption calls decode and initDecrypt, opens one recipient, then streams out the content. The
 * tests also cover extracting the content key, copying the cipher state partway through, detached
 * content and refusals. The certificates, keys and Opener defined here are also used by
 * AuthenticatedDataTest.
 */
package com.dalrinex.fcw.jcrypto;

import static com.dalrinex.fcw.jcrypto.CertificateTest.*;
import static com.dalrinex.fcw.jcrypto.EngineTest.refuses;
import static com.dalrinex.fcw.jcrypto.SymmetricCipherTest.join;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EnvelopedDataTest {
    /**
     * 52 bytes, so decrypting in 10-byte segments takes several calls and ends on a partial block.
     */
    static final byte[] MSG = "a message for the recipients, longer than two blocks".getBytes();
    /**
     * KID names the KEK recipient, and KEK is a 16-byte AES-128 key.
     */
    static final byte[] KID = { 1, 2, 3 }, KEK = "0123456789abcdef".getBytes();
    static KeyPairGenerator rsaKeys, eccKeys;
    static Certificate rsaCert, eccCert;

    /**
     * Opens one recipient on a decoded CMS object; it may throw any exception, so lambdas can call
     * library methods directly.
     */
    interface Opener<T> {
        void open(T cms) throws Exception;
    }

    /** A self-signed certificate with a subject key identifier. */
    static Certificate cert(KeyPairGenerator keys, int serial) throws FCWJniException {
        // The serial goes into both the name and the serial number, so the certificates differ in
        // both.
        DistinguishedName name = new DistinguishedName("CN=Recipient " + serial + ",O=Test,C=KR");
        Certificate c = new Certificate(keys.getPubKey(), NOW, LATER, new byte[] { (byte) serial }, name, name);
        c.setSubjectKeyID();
        c.sign(keys.getPrikey(), AlgorithmType.SHA256);
        return c;
    }

    @BeforeAll
    static void certificates() throws FCWJniException {
        rsaCert = cert(rsaKeys = pair(AlgorithmType.RSA), 1);
        eccCert = cert(eccKeys = pair(AlgorithmType.ECC), 2);
    }

    /** Decodes, opens one recipient and decrypts the content inside in segments of 10 bytes. */
    static byte[] decrypt(byte[] der, Opener<EnvelopedData> opener) throws Exception {
        EnvelopedData ed = new EnvelopedData();
        ed.decode(der);
        ed.initDecrypt();
        opener.open(ed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            while (true)
                out.writeBytes(ed.updateDecrypt(10));
        } catch (FCWNoMoreUpdatedDataException e) {
            out.writeBytes(ed.finalDecrypt());
        }
        return out.toByteArray();
    }

    @Test
    void everyRecipientDecryptsAndBouncyCastleReads() throws Exception {
        EnvelopedData ed = new EnvelopedData();
        // The cast to byte[] selects the overload when null is passed for the key.
        ed.initEncrypt(AlgorithmType.AES256_CBC, (byte[]) null, null);
        ed.encryptKTRI(rsaCert, CMSRecipientInfo.USE_SERIAL | CMSRecipientInfo.USE_RSAES_OAEP);
        KeyPairGenerator ephemeral = pair(AlgorithmType.ECC);
        // The ephemeral pair supplies the sender's side of the key agreement with the ECC
        // certificate.
        ed.encryptKARI(eccCert, ephemeral.getPrikey(), ephemeral.getPubKey(), CMSRecipientInfo.USE_KEYID);
        ed.encryptKEKRI(AlgorithmType.AES128, KID, KEK, NOW);
        ed.encryptPasswordRI(AlgorithmType.AES128_CBC, "pass@word");
        ed.updateEncrypt(Arrays.copyOf(MSG, 11));
        // Continues from offset 11 of MSG, so the two calls together cover the whole message.
        ed.updateEncrypt(MSG, 11);
        ed.finalEncrypt();
        byte[] der = ed.encode();

        assertArrayEquals(MSG, decrypt(der, e -> e.decryptKTRI(rsaKeys.getPrikey(), rsaCert)));
        // decryptCEK opens the key-agreement recipient that encryptKARI added.
        assertArrayEquals(MSG, decrypt(der, e -> e.decryptCEK(eccKeys.getPrikey(), eccCert)));
        assertArrayEquals(MSG, decrypt(der, e -> e.decryptKEKRI(KID, new Key(AlgorithmType.AES128, KEK))));
        assertArrayEquals(MSG, decrypt(der, e -> e.decryptPasswordRI("pass@word")));

        CMSEnvelopedData bc = new CMSEnvelopedData(der);
        // Reads the library's PKCS#8 private key back through Bouncy Castle so that Bouncy Castle
        // can open the same RSA recipient.
        java.security.PrivateKey rsa = KeyFactory.getInstance("RSA", "BC")
                .generatePrivate(new PKCS8EncodedKeySpec(rsaKeys.getPrikey().encode()));
        assertArrayEquals(MSG, bc.getRecipientInfos().get(new JceKeyTransRecipientId(jdk(rsaCert.encode())))
                .getContent(new JceKeyTransEnvelopedRecipient(rsa).setProvider("BC")));
    }

    @Test
    void contentKeyRecipientInfoAndCipherCopies() throws Exception {
        // The key is created for SEED_CBC_PAD while the content is initialised with SEED_CBC, and
        // getEncryptionAlgType reports SEED_CBC_PAD afterwards.
        Key cek = new Key(AlgorithmType.SEED_CBC_PAD);
        byte[] iv = new byte[16];
        EnvelopedData ed = new EnvelopedData();
        ed.initEncrypt(AlgorithmType.SEED_CBC, cek, iv, CMS.OPT_DATA_DETACHED);
        ed.encryptCEK(rsaCert, CMSRecipientInfo.USE_KEYID);
        byte[] first = ed.updateEncrypt(Arrays.copyOf(MSG, 20));
        // A copy taken after the first 20 bytes must produce the same output as the original for
        // the rest of the message.
        SymmetricCipher copy = ed.copyCipherCTX(true);
        byte[] rest = join(ed.updateEncrypt(MSG, 20), ed.finalEncrypt());
        assertArrayEquals(rest, join(copy.update(Arrays.copyOfRange(MSG, 20, MSG.length)), copy.finalEncrypt()));
        // The joined pieces equal the one-shot SEED_CBC_PAD encryption of MSG with the same key
        // and IV.
        assertArrayEquals(new SymmetricCipher().doEncrypt(AlgorithmType.SEED_CBC_PAD, cek, iv, MSG), join(first, rest));
        assertEquals(AlgorithmType.SEED_CBC_PAD, ed.getEncryptionAlgType());
        // extractCEK with no arguments returns the content key that the encryptor holds.
        assertArrayEquals(cek.getBinary(), ed.extractCEK().getBinary());

        EnvelopedData in = new EnvelopedData();
        in.decode(ed.encode());
        // Only an RSA recipient was added, so looking up the ECC certificate throws.
        assertThrows(FCWJniException.class, () -> in.getRecipientInfo(eccCert));
        Key key = in.extractCEK(in.getRecipientInfo(rsaCert), rsaKeys.getPrikey(), rsaCert);
        assertArrayEquals(cek.getBinary(), key.getBinary());
        assertEquals(AlgorithmType.SEED_CBC_PAD, key.getAlgorithm());
        in.initDecrypt();
        in.decryptCEK(rsaKeys.getPrikey(), rsaCert);
        // The content is detached, so with no input given there is nothing to decrypt yet.
        assertThrows(FCWNoMoreUpdatedDataException.class, () -> in.updateDecrypt(16));
        // With detached content the caller feeds the ciphertext, and the form with an offset skips
        // the part already given.
        byte[] start = in.updateDecrypt(first);
        // The copy taken with false carries the decrypting state and finishes on rest
        // independently of the original.
        SymmetricCipher dec = in.copyCipherCTX(false);
        assertArrayEquals(MSG, join(start, in.updateDecrypt(join(first, rest), first.length), in.finalDecrypt()));
        assertArrayEquals(MSG, join(start, dec.update(rest), dec.finalDecrypt()));
    }

    @Test
    void refusesWrongKeysRecipientsAndAlgorithms() throws Exception {
        EnvelopedData ed = new EnvelopedData();
        // ECB, CTR and DES CBC are each refused as the content cipher.
        for (int alg : new int[] { AlgorithmType.AES128_ECB, AlgorithmType.AES128_CTR, AlgorithmType.DES_CBC })
            assertThrows(FCWJniException.class, () -> ed.initEncrypt(alg, (byte[]) null, null));
        // A 5-byte content key is refused.
        assertThrows(FCWJniException.class, () -> ed.initEncrypt(AlgorithmType.AES128_CBC, new byte[5], null));
        ed.initEncrypt(AlgorithmType.ARIA128_CBC_PAD, (Key) null, null);
        ed.encryptKTRI(rsaCert, CMSRecipientInfo.USE_SERIAL);
        ed.encryptKEKRI(AlgorithmType.AES128, KID, KEK, NOW);
        ed.encryptPasswordRI(AlgorithmType.AES256_CBC, "secret");
        ed.updateEncrypt(MSG);
        ed.finalEncrypt();
        byte[] der = ed.encode();
        byte[] otherKek = KEK.clone();
        otherKek[0] ^= 1;
        KeyPairGenerator otherKeys = pair(AlgorithmType.RSA);
        Certificate other = cert(otherKeys, 3);
        // Each opener gets one thing wrong: the KEK, the KEK ID, the password's case, a
        // certificate that does not match the key, a key that does not match the certificate, or a
        // key of the wrong type. Feeding ciphertext before opening any recipient throws as well.
        for (Opener<EnvelopedData> wrong : Arrays.<Opener<EnvelopedData>>asList(e -> e.decryptKEKRI(KID, otherKek),
                e -> e.decryptKEKRI(new byte[] { 9 }, KEK), e -> e.decryptPasswordRI("secreT"),
                e -> e.decryptKTRI(rsaKeys.getPrikey(), other), e -> e.decryptKTRI(otherKeys.getPrikey(), rsaCert),
                e -> e.decryptKTRI(eccKeys.getPrikey(), rsaCert), e -> e.updateDecrypt(MSG)))
            assertThrows(FCWJniException.class, () -> decrypt(der, wrong));
        // The same DER still opens with the correct RSA key, so each failure above comes from its
        // wrong input.
        assertArrayEquals(MSG, decrypt(der, e -> e.decryptKTRI(rsaKeys.getPrikey(), rsaCert)));
    }

    @Test
    void passwordRecipientsRefuseInvalidCharacters() {
        EnvelopedData ed = new EnvelopedData();
        // A space in the password is refused when encrypting and when decrypting, with the same
        // message prefix.
        refuses("password, an input parameter", () -> ed.encryptPasswordRI(AlgorithmType.AES128_CBC, "pass word"));
        refuses("password, an input parameter", () -> ed.decryptPasswordRI("pass word"));
    }
}
