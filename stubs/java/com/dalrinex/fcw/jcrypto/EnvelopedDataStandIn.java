package com.dalrinex.fcw.jcrypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.OriginatorInfo;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * Stand-in for the native engine's CMS EnvelopedData entries (RFC 5652): the content is
 * encrypted in CBC with PKCS#7 padding under a content key that each recipient info carries
 * (CMSRecipientInfoStandIn); the encrypted pieces that update returns make up the encoded content.
 */
final class EnvelopedDataStandIn {
    /** An EnvelopedData's state: recipients and content key, algorithm, IV, content, and the running cipher. */
    static final class State extends CMSRecipientInfoStandIn.Recipients {
        byte[] iv;
        boolean detached;
        OriginatorInfo originator;
        ASN1Set attributes;
        final ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        boolean encrypting;
        Cipher cipher;
        /** What the running cipher has taken, for copies of it. */
        final ByteArrayOutputStream fed = new ByteArrayOutputStream();
        /** The encoded content that updateDecrypt(segmentLength) reads. */
        ByteArrayInputStream source;

        AlgorithmIdentifier algorithm() {
            return EncryptedDataStandIn.algorithm(alg, iv);
        }

        public ContentInfo contentInfo() {
            EncryptedContentInfo eci = new EncryptedContentInfo(CMSObjectIdentifiers.data, algorithm(),
                    detached ? null : new DEROctetString(encrypted.toByteArray()));
            return new ContentInfo(CMSObjectIdentifiers.envelopedData, new org.bouncycastle.asn1.cms.EnvelopedData(
                    originator, new DERSet(infos.toArray(new ASN1Encodable[0])), eci, attributes));
        }

        /** A cipher at the start of the content. */
        Cipher fresh() throws FCWJniException {
            if (key == null)
                throw new FCWJniException("There is no content key: decrypt a recipient info first.");
            return Algorithms.cipher(alg, key, iv, encrypting);
        }

        byte[] update(byte[] data, int offset, int length) throws FCWJniException {
            if (cipher == null)
                cipher = fresh();
            byte[] out = EncryptedDataStandIn.update(cipher, data, offset, length);
            fed.write(data, offset, length);
            return out;
        }

        byte[] finish() throws FCWJniException {
            byte[] out = EncryptedDataStandIn.finish(cipher != null ? cipher : fresh(), new byte[0]);
            cipher = null;
            fed.reset();
            source = null;
            return out;
        }
    }

    private EnvelopedDataStandIn() {
    }

    private static State state(EnvelopedData self) throws FCWJniException {
        return Dispatcher.state(self, State.class);
    }

    /** The state, if it is encrypting (or decrypting, as asked). */
    private static State running(EnvelopedData self, boolean encrypting) throws FCWJniException {
        State s = state(self);
        if (s.encrypting != encrypting)
            throw new FCWJniException("No " + (encrypting ? "encryption" : "decryption") + " is running.");
        return s;
    }

    static State decoded(ContentInfo info) throws FCWJniException {
        return CMSRecipientInfoStandIn.run(() -> {
            org.bouncycastle.asn1.cms.EnvelopedData env = org.bouncycastle.asn1.cms.EnvelopedData
                    .getInstance(info.getContent());
            State s = new State();
            for (ASN1Encodable ri : env.getRecipientInfos())
                s.infos.add(RecipientInfo.getInstance(ri));
            EncryptedContentInfo eci = env.getEncryptedContentInfo();
            s.alg = EncryptedDataStandIn.code(eci.getContentEncryptionAlgorithm());
            s.iv = ASN1OctetString.getInstance(eci.getContentEncryptionAlgorithm().getParameters()).getOctets();
            s.detached = eci.getEncryptedContent() == null;
            if (!s.detached)
                s.encrypted.writeBytes(eci.getEncryptedContent().getOctets());
            s.originator = env.getOriginatorInfo();
            s.attributes = env.getUnprotectedAttrs();
            return s;
        });
    }

    /** A null key gets a random one; OPT_DATA_DETACHED in flags leaves the content out of the encoding. */
    static void JNICMSEnvelopedDataEncInit(EnvelopedData self, int contentEncAlgType, byte[] contentEncKey,
            int keyLength, byte[] iv, int flags) throws FCWJniException {
        State s = new State();
        s.alg = EncryptedDataStandIn.content(contentEncAlgType);
        s.key = contentEncKey != null ? Arrays.copyOf(contentEncKey, keyLength) : new byte[Algorithms.keyLength(s.alg)];
        if (contentEncKey == null)
            KeyStandIn.RANDOM.nextBytes(s.key);
        s.iv = EncryptedDataStandIn.iv(s.alg, iv);
        s.detached = (flags & CMS.OPT_DATA_DETACHED) != 0;
        s.encrypting = true;
        s.cipher = s.fresh();
        Dispatcher.hold(self, s);
    }

    static void JNICMSEnvelopedDataEncInitEx(EnvelopedData self, int contentEncAlgType, Key contentEncKey, byte[] iv,
            int flags) throws FCWJniException {
        byte[] key = contentEncKey != null ? KeyStandIn.data(contentEncKey) : null;
        JNICMSEnvelopedDataEncInit(self, contentEncAlgType, key, key != null ? key.length : 0, iv, flags);
    }

    /** offset is where the piece starts in message. */
    static byte[] JNICMSEnvelopedDataEncUpdate(EnvelopedData self, byte[] message, int msgLength, long offset)
            throws FCWJniException {
        State s = running(self, true);
        byte[] out = s.update(message, (int) offset, msgLength - (int) offset);
        s.encrypted.writeBytes(out);
        return out;
    }

    static byte[] JNICMSEnvelopedDataEncFinal(EnvelopedData self) throws FCWJniException {
        State s = running(self, true);
        byte[] out = s.finish();
        s.encrypted.writeBytes(out);
        return out;
    }

    /** The flags choose nothing for decryption: detached content comes as pieces to updateDecrypt. */
    static void JNICMSEnvelopedDataDecInit(EnvelopedData self, int flags) throws FCWJniException {
        State s = state(self);
        s.encrypting = false;
        s.cipher = null;
        s.fed.reset();
        s.source = null;
    }

    /** With a null piece, the next encMsgLength bytes of the encoded content; offset is where the piece starts. */
    static byte[] JNICMSEnvelopedDataDecUpdate(EnvelopedData self, byte[] encMessage, int encMsgLength, long offset)
            throws FCWJniException, FCWNoMoreUpdatedDataException {
        State s = running(self, false);
        if (encMessage != null)
            return s.update(encMessage, (int) offset, encMsgLength - (int) offset);
        if (s.source == null)
            s.source = new ByteArrayInputStream(s.encrypted.toByteArray());
        byte[] piece = new byte[encMsgLength];
        int length = s.source.read(piece, 0, encMsgLength);
        if (length < 0)
            throw new FCWNoMoreUpdatedDataException("The content is used up.");
        return s.update(piece, 0, length);
    }

    static byte[] JNICMSEnvelopedDataDecFinal(EnvelopedData self) throws FCWJniException {
        State s = running(self, false);
        return s.finish();
    }

    /** A new cipher that has taken what the running one has, so it goes on from the same point. */
    static void JNICMSEnvelopedDataCopySymCipher(EnvelopedData self, boolean isEnc, SymmetricCipher sc)
            throws FCWJniException {
        State s = running(self, isEnc);
        Cipher copy = s.fresh();
        EncryptedDataStandIn.update(copy, s.fed.toByteArray(), 0, s.fed.size());
        SymmetricCipherStandIn.fill(sc, s.alg, copy, isEnc);
    }

    static void JNICMSEnvelopedDataExtractKey(EnvelopedData self, Key key) throws FCWJniException {
        State s = state(self);
        if (s.key == null)
            throw new FCWJniException("There is no content key: decrypt a recipient info first.");
        KeyStandIn.fill(key, s.alg, s.key);
    }

    static int JNICMSEnvelopedDataEncryptionAlgorithm(EnvelopedData self) throws FCWJniException {
        return state(self).alg;
    }
}
