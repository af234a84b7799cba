package com.dalrinex.fcw.jcrypto;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.OriginatorInfo;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.iana.IANAObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * Stand-in for the native engine's CMS AuthenticatedData entries (RFC 5652): an HMAC over the
 * content, without authenticated attributes, under a random MAC key that each recipient info
 * carries (CMSRecipientInfoStandIn).
 */
final class AuthenticatedDataStandIn {
    /** HMAC OIDs in the order of the hash codes (MD5 .. SHA512). */
    private static final List<ASN1ObjectIdentifier> HMACS = List.of(IANAObjectIdentifiers.hmacMD5,
            PKCSObjectIdentifiers.id_hmacWithSHA1, PKCSObjectIdentifiers.id_hmacWithSHA224,
            PKCSObjectIdentifiers.id_hmacWithSHA256, PKCSObjectIdentifiers.id_hmacWithSHA384,
            PKCSObjectIdentifiers.id_hmacWithSHA512);

    /** An AuthenticatedData's state: recipients and MAC key, the content, the MAC and the data being MACed. */
    static final class State extends CMSRecipientInfoStandIn.Recipients {
        boolean detached;
        OriginatorInfo originator;
        byte[] content;
        byte[] mac;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        AlgorithmIdentifier algorithm() {
            return new AlgorithmIdentifier(HMACS.get(((alg & ~AlgorithmType.HMAC) >> 4) - 1));
        }

        public ContentInfo contentInfo() throws FCWJniException {
            if (mac == null)
                throw new FCWJniException("The MAC is not made yet.");
            ContentInfo encapsulated = new ContentInfo(CMSObjectIdentifiers.data,
                    detached ? null : new DEROctetString(content));
            return new ContentInfo(CMSObjectIdentifiers.authenticatedData,
                    new org.bouncycastle.asn1.cms.AuthenticatedData(originator,
                            new DERSet(infos.toArray(new ASN1Encodable[0])), algorithm(), null, encapsulated, null,
                            new DEROctetString(mac), null));
        }

        byte[] mac() throws FCWJniException {
            if (key == null)
                throw new FCWJniException("There is no MAC key: decrypt a recipient info first.");
            return MacStandIn.mac(alg, key).doFinal(data.toByteArray());
        }
    }

    private AuthenticatedDataStandIn() {
    }

    private static State state(AuthenticatedData self) throws FCWJniException {
        return Dispatcher.state(self, State.class);
    }

    /** Authenticated attributes, which this stand-in does not check, are refused. */
    static State decoded(ContentInfo info) throws FCWJniException {
        return CMSRecipientInfoStandIn.run(() -> {
            org.bouncycastle.asn1.cms.AuthenticatedData ad = org.bouncycastle.asn1.cms.AuthenticatedData
                    .getInstance(info.getContent());
            if (ad.getAuthAttrs() != null)
                throw new FCWJniException("Authenticated attributes are not supported.");
            int index = HMACS.indexOf(ad.getMacAlgorithm().getAlgorithm());
            if (index < 0)
                throw new FCWJniException("Unsupported MAC algorithm: " + ad.getMacAlgorithm().getAlgorithm());
            State s = new State();
            for (ASN1Encodable ri : ad.getRecipientInfos())
                s.infos.add(RecipientInfo.getInstance(ri));
            s.alg = AlgorithmType.HMAC | (index + 1) << 4;
            s.originator = ad.getOriginatorInfo();
            ASN1Encodable content = ad.getEncapsulatedContentInfo().getContent();
            s.detached = content == null;
            s.content = content == null ? null : ASN1OctetString.getInstance(content).getOctets();
            s.mac = ad.getMac().getOctets();
            return s;
        });
    }

    /** OPT_DATA_DETACHED in type leaves the content out of the encoding. */
    static void JNICMSAuthDataMACInit(AuthenticatedData self, int hmacAlgType, int type) throws FCWJniException {
        State s = new State();
        s.alg = hmacAlgType;
        s.key = new byte[Algorithms.keyLength(hmacAlgType)];
        KeyStandIn.RANDOM.nextBytes(s.key);
        s.detached = (type & CMS.OPT_DATA_DETACHED) != 0;
        Dispatcher.hold(self, s);
    }

    static void JNICMSAuthDataMACUpdate(AuthenticatedData self, byte[] data, int dataLength) throws FCWJniException {
        if (data != null)
            state(self).data.write(data, 0, dataLength);
    }

    static void JNICMSAuthDataMACFinal(AuthenticatedData self) throws FCWJniException {
        State s = state(self);
        s.mac = s.mac();
        s.content = s.data.toByteArray();
    }

    /** The type chooses nothing for verifying: update gives detached content. */
    static void JNICMSAuthDataVerifyInit(AuthenticatedData self, int type) throws FCWJniException {
        state(self).data.reset();
    }

    /** A null chunk stands for the content inside. */
    static void JNICMSAuthDataVerifyUpdate(AuthenticatedData self, byte[] data, int dataLength)
            throws FCWJniException {
        State s = state(self);
        if (data != null)
            s.data.write(data, 0, dataLength);
        else if (s.content != null)
            s.data.writeBytes(s.content);
        else
            throw new FCWJniException("The content is detached: give it to update.");
    }

    static boolean JNICMSAuthDataVerifyFinal(AuthenticatedData self) throws FCWJniException {
        State s = state(self);
        return MessageDigest.isEqual(s.mac(), s.mac);
    }

    static byte[] JNICMSAuthDataGetData(AuthenticatedData self) throws FCWJniException {
        State s = state(self);
        if (s.content == null)
            throw new FCWJniException("The authenticated data holds no content.");
        return s.content.clone();
    }
}
