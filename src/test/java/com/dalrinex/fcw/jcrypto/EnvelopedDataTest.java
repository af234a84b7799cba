package com.dalrinex.fcw.jcrypto;

import static com.dalrinex.fcw.jcrypto.CertificateTest.*;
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
    static final byte[] MSG = "a message for the recipients, longer than two blocks".getBytes();
    static final byte[] KID = { 1, 2, 3 }, KEK = "0123456789abcdef".getBytes();
    static KeyPairGenerator rsaKeys, eccKeys;
    static Certificate rsaCert, eccCert;

    interface Opener<T> {
        void open(T cms) throws Exception;
    }

    /** A self-signed certificate with a subject key identifier. */
    static Certificate cert(KeyPairGenerator keys, int serial) throws FCWJniException {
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
        ed.initEncrypt(AlgorithmType.AES256_CBC, (byte[]) null, null);
        ed.encryptKTRI(rsaCert, CMSRecipientInfo.USE_SERIAL | CMSRecipientInfo.USE_RSAES_OAEP);
        KeyPairGenerator ephemeral = pair(AlgorithmType.ECC);
        ed.encryptKARI(eccCert, ephemeral.getPrikey(), ephemeral.getPubKey(), CMSRecipientInfo.USE_KEYID);
        ed.encryptKEKRI(AlgorithmType.AES128, KID, KEK, NOW);
        ed.encryptPasswordRI(AlgorithmType.AES128_CBC, "pass@word");
        byte[] enc = join(ed.updateEncrypt(Arrays.copyOf(MSG, 11)), ed.updateEncrypt(MSG, 11), ed.finalEncrypt());
        assertEquals(64, enc.length);
        byte[] der = ed.encode();

        assertArrayEquals(MSG, decrypt(der, e -> e.decryptKTRI(rsaKeys.getPrikey(), rsaCert)));
        assertArrayEquals(MSG, decrypt(der, e -> e.decryptCEK(eccKeys.getPrikey(), eccCert)));
        assertArrayEquals(MSG, decrypt(der, e -> e.decryptKEKRI(KID, new Key(AlgorithmType.AES128, KEK))));
        assertArrayEquals(MSG, decrypt(der, e -> e.decryptPasswordRI("pass@word")));

        CMSEnvelopedData bc = new CMSEnvelopedData(der);
        java.security.PrivateKey rsa = KeyFactory.getInstance("RSA", "BC")
                .generatePrivate(new PKCS8EncodedKeySpec(rsaKeys.getPrikey().encode()));
        assertArrayEquals(MSG, bc.getRecipientInfos().get(new JceKeyTransRecipientId(jdk(rsaCert.encode())))
                .getContent(new JceKeyTransEnvelopedRecipient(rsa).setProvider("BC")));
    }
}
