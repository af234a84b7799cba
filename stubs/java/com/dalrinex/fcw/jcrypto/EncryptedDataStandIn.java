package com.dalrinex.fcw.jcrypto;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.kisa.KISAObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.nsri.NSRIObjectIdentifiers;
import org.bouncycastle.asn1.ntt.NTTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * Stand-in for the native engine's CMS EncryptedData entries (RFC 5652): the content is encrypted
 * in CBC with the given key and IV, and decrypted whole at initDecrypt, then handed out in pieces.
 * Also holds the content-encryption algorithms that EnvelopedData shares.
 */
final class EncryptedDataStandIn {
    /** Content-encryption OIDs (CBC) by the cipher nibble of an AlgorithmType code. */
    private static final List<ASN1ObjectIdentifier> OIDS = Arrays.asList(null, null, null,
            PKCSObjectIdentifiers.des_EDE3_CBC, NISTObjectIdentifiers.id_aes128_CBC,
            NISTObjectIdentifiers.id_aes192_CBC, NISTObjectIdentifiers.id_aes256_CBC, KISAObjectIdentifiers.id_seedCBC,
            NSRIObjectIdentifiers.id_aria128_cbc, NSRIObjectIdentifiers.id_aria192_cbc,
            NSRIObjectIdentifiers.id_aria256_cbc, NTTObjectIdentifiers.id_camellia128_cbc,
            NTTObjectIdentifiers.id_camellia192_cbc, NTTObjectIdentifiers.id_camellia256_cbc);
    private static final int MODES = AlgorithmType.MODE_ECB | AlgorithmType.MODE_CBC | AlgorithmType.MODE_CFB
            | AlgorithmType.MODE_OFB | AlgorithmType.MODE_CTR | AlgorithmType.MODE_WRAP;

    /** An EncryptedData's state. */
    static final class State implements CMSStandIn.Content {
        int alg;
        byte[] iv;
        final ByteArrayOutputStream content = new ByteArrayOutputStream();
        Cipher cipher;
        byte[] plain;
        int read;

        public ContentInfo contentInfo() throws FCWJniException {
            return new ContentInfo(CMSObjectIdentifiers.encryptedData, new org.bouncycastle.asn1.cms.EncryptedData(
                    new EncryptedContentInfo(CMSObjectIdentifiers.data, algorithm(alg, iv),
                            new DEROctetString(content.toByteArray()))));
        }
    }

    private EncryptedDataStandIn() {
    }

    /** The content-encryption code (CBC, PKCS#7 padding) of a CBC code with a known OID. */
    static int content(int alg) throws FCWJniException {
        if ((alg & MODES) != AlgorithmType.MODE_CBC || oid(alg) == null)
            throw new FCWJniException("Not a CMS content-encryption algorithm: " + alg);
        return alg & 0xf | AlgorithmType.MODE_CBC | AlgorithmType.PAD_PKCS;
    }

    static ASN1ObjectIdentifier oid(int alg) {
        return (alg & 0xf) < OIDS.size() ? OIDS.get(alg & 0xf) : null;
    }

    /** The content-encryption algorithm with its IV as parameters. */
    static AlgorithmIdentifier algorithm(int alg, byte[] iv) {
        return new AlgorithmIdentifier(oid(alg), new DEROctetString(iv));
    }

    /** The content-encryption code of an algorithm identifier. */
    static int code(AlgorithmIdentifier algorithm) throws FCWJniException {
        int index = OIDS.indexOf(algorithm.getAlgorithm());
        if (index < 0)
            throw new FCWJniException("Unsupported content-encryption algorithm: " + algorithm.getAlgorithm());
        return index | AlgorithmType.MODE_CBC | AlgorithmType.PAD_PKCS;
    }

    /** The given IV, or a random one of the cipher's block size. */
    static byte[] iv(int alg, byte[] iv) {
        if (iv != null)
            return iv.clone();
        byte[] random = new byte[(alg & 0xf) == AlgorithmType.DES3 ? 8 : 16];
        KeyStandIn.RANDOM.nextBytes(random);
        return random;
    }

    /** The cipher's output for this input, never null. */
    static byte[] update(Cipher cipher, byte[] data, int offset, int length) throws FCWJniException {
        byte[] out = CMSRecipientInfoStandIn.run(() -> cipher.update(data, offset, length));
        return out != null ? out : new byte[0];
    }

    static byte[] finish(Cipher cipher, byte[] data) throws FCWJniException {
        return CMSRecipientInfoStandIn.run(() -> cipher.doFinal(data));
    }

    static State decoded(ContentInfo info) throws FCWJniException {
        return CMSRecipientInfoStandIn.run(() -> {
            EncryptedContentInfo eci = org.bouncycastle.asn1.cms.EncryptedData.getInstance(info.getContent())
                    .getEncryptedContentInfo();
            State s = new State();
            s.alg = code(eci.getContentEncryptionAlgorithm());
            s.iv = ASN1OctetString.getInstance(eci.getContentEncryptionAlgorithm().getParameters()).getOctets();
            s.content.writeBytes(eci.getEncryptedContent().getOctets());
            return s;
        });
    }

    /** Padding PAD_NONE leaves the content unpadded; any other value is PKCS#7, the CMS padding. */
    private static int padded(int alg, int padding) {
        return padding == AlgorithmType.PAD_NONE ? alg & ~AlgorithmType.PAD_PKCS : alg;
    }

    static void JNICMSEncryptedDataEncInit(EncryptedData self, int cipherAlg, byte[] key, int keyLength, byte[] iv,
            int padding) throws FCWJniException {
        State s = new State();
        s.alg = content(cipherAlg);
        s.iv = iv(s.alg, iv);
        s.cipher = Algorithms.cipher(padded(s.alg, padding), Arrays.copyOf(key, keyLength), s.iv, true);
        Dispatcher.hold(self, s);
    }

    static void JNICMSEncryptedDataEncInitEx(EncryptedData self, int cipherAlg, Key key, byte[] iv, int padding)
            throws FCWJniException {
        byte[] data = KeyStandIn.data(key);
        JNICMSEncryptedDataEncInit(self, cipherAlg, data, data.length, iv, padding);
    }

    /** The option (an allocation type) means nothing here. */
    static void JNICMSEncryptedDataEncUpdate(EncryptedData self, byte[] additionalData, int inputBufLength,
            long option) throws FCWJniException {
        State s = state(self, true);
        s.content.writeBytes(update(s.cipher, additionalData, 0, inputBufLength));
    }

    static void JNICMSEncryptedDataEncFinal(EncryptedData self) throws FCWJniException {
        State s = state(self, true);
        s.content.writeBytes(finish(s.cipher, new byte[0]));
        s.cipher = null;
    }

    static void JNICMSEncryptedDataDecInit(EncryptedData self, byte[] key, int keyLength, int padding)
            throws FCWJniException {
        State s = Dispatcher.state(self, State.class);
        s.plain = null;
        s.plain = finish(Algorithms.cipher(padded(s.alg, padding), Arrays.copyOf(key, keyLength), s.iv, false),
                s.content.toByteArray());
        s.read = 0;
    }

    static void JNICMSEncryptedDataDecInitEx(EncryptedData self, Key key, int padding) throws FCWJniException {
        byte[] data = KeyStandIn.data(key);
        JNICMSEncryptedDataDecInit(self, data, data.length, padding);
    }

    /** At most outputBufLength bytes of the content; the option (an allocation type) means nothing here. */
    static byte[] JNICMSEncryptedDataDecUpdate(EncryptedData self, int outputBufLength, long option)
            throws FCWJniException, FCWNoMoreUpdatedDataException {
        State s = state(self, false);
        if (s.read >= s.plain.length)
            throw new FCWNoMoreUpdatedDataException("The content is all decrypted.");
        int start = s.read;
        s.read += Math.min(outputBufLength, s.plain.length - start);
        return Arrays.copyOfRange(s.plain, start, s.read);
    }

    static byte[] JNICMSEncryptedDataDecFinal(EncryptedData self) throws FCWJniException {
        State s = state(self, false);
        byte[] rest = Arrays.copyOfRange(s.plain, s.read, s.plain.length);
        s.read = s.plain.length;
        return rest;
    }

    /** The state, if it is encrypting or (as asked) has decrypted the content. */
    private static State state(EncryptedData self, boolean encrypting) throws FCWJniException {
        State s = Dispatcher.state(self, State.class);
        if (encrypting ? s.cipher == null : s.plain == null)
            throw new FCWJniException("No " + (encrypting ? "encryption" : "decryption") + " is running.");
        return s;
    }
}
