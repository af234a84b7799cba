package com.dalrinex.fcw.jcrypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.CertException;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Stand-in for the native engine's CMS SignedData entries. Signing collects the content and builds
 * the SignedData with BouncyCastle at final, the signing time as a signed attribute; verifying
 * checks every signer's signature and, on request, its chain, revocation and dates. The state is a
 * {@link State}, whose ContentInfo CMSStandIn encodes.
 */
final class SignedDataStandIn {
    /**
     * The trust list of OPT_GENERATE_CTL is the maker's own format; here, plainest, a signed attribute
     * of this UUID-based OID holding SEQUENCE { thisUpdate, nextUpdate INTEGER (epoch ms), SEQUENCE OF
     * Certificate }: the certificates carried, from the signing time to the signer's notAfter.
     */
    static final ASN1ObjectIdentifier CTL = new ASN1ObjectIdentifier("2.25.336760648055254820427240146048437500445");

    /** A SignedData's state: the built or decoded SignedData and the running sign or verify job. */
    static final class State implements CMSStandIn.Content {
        CMSSignedData signed;
        ContentSigner signer;
        long time;
        X509CertificateHolder signerCert;
        X509CertificateHolder trusted;
        X509CertificateHolder intermed;
        X509CRLHolder crl;
        int options;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        boolean supplied;

        public ContentInfo contentInfo() throws FCWJniException {
            return signed().toASN1Structure();
        }

        CMSSignedData signed() throws FCWJniException {
            if (signed == null)
                throw new FCWJniException("The signed data is not signed yet.");
            return signed;
        }
    }

    private SignedDataStandIn() {
    }

    /** The state of a decoded SignedData. */
    static State decoded(ContentInfo info) throws FCWJniException {
        State s = new State();
        try {
            s.signed = new CMSSignedData(info);
        } catch (CMSException | RuntimeException e) {
            throw new FCWJniException("Invalid signed data.", e);
        }
        return s;
    }

    private static X509CertificateHolder holder(Certificate c) throws FCWJniException {
        return c == null ? null : CertificateStandIn.holder(c);
    }

    private static List<SignerInformation> signers(SignedData self) throws FCWJniException {
        return new ArrayList<>(Dispatcher.state(self, State.class).signed().getSignerInfos().getSigners());
    }

    /** The certificate that names the signer, among the SignedData's and the given ones. */
    private static X509CertificateHolder certOf(CMSSignedData sd, SignerInformation si,
            X509CertificateHolder... more) throws FCWJniException {
        List<X509CertificateHolder> all = new ArrayList<>(sd.getCertificates().getMatches(null));
        all.addAll(Arrays.asList(more));
        for (X509CertificateHolder c : all)
            if (c != null && si.getSID().match(c))
                return c;
        throw new FCWJniException("The signer's certificate is not found.");
    }

    /** The signer that this certificate names. */
    private static SignerInformation signerOf(SignedData self, Certificate cert) throws FCWJniException {
        X509CertificateHolder h = CertificateStandIn.holder(cert);
        for (SignerInformation si : signers(self))
            if (si.getSID().match(h))
                return si;
        throw new FCWJniException("The certificate names no signer of this signed data.");
    }

    static void JNICMSSignedDataSignInit(SignedData self, int algType, Certificate signerCert, PrivateKey privKey,
            long approvedFrom, Certificate intermedCert, CRL crl, int options) throws FCWJniException {
        State s = new State();
        s.signer = CertificateStandIn.signer(privKey, algType);
        s.time = approvedFrom;
        s.signerCert = CertificateStandIn.holder(signerCert);
        s.intermed = holder(intermedCert);
        s.crl = crl == null ? null : CRLStandIn.holder(crl);
        s.options = options;
        Dispatcher.hold(self, s);
    }

    static void JNICMSSignedDataSignUpdate(SignedData self, byte[] encoded, int length) throws FCWJniException {
        Dispatcher.state(self, State.class).data.write(encoded, 0, length);
    }

    /** OPT_FAKE_SIGNATURE signs with an empty placeholder, for setSignature to replace. */
    static void JNICMSSignedDataSignFinal(SignedData self) throws FCWJniException {
        State s = Dispatcher.state(self, State.class);
        List<X509CertificateHolder> certs = new ArrayList<>(List.of(s.signerCert));
        if (s.intermed != null)
            certs.add(s.intermed);
        ASN1EncodableVector attributes = new ASN1EncodableVector();
        attributes.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date(s.time)))));
        if ((s.options & CMS.OPT_GENERATE_CTL) != 0) {
            ASN1EncodableVector list = new ASN1EncodableVector();
            certs.forEach(c -> list.add(c.toASN1Structure()));
            attributes.add(new Attribute(CTL, new DERSet(new DERSequence(new ASN1Encodable[] { new ASN1Integer(s.time),
                    new ASN1Integer(s.signerCert.getNotAfter().getTime()), new DERSequence(list) }))));
        }
        ContentSigner signer = s.signer;
        if ((s.options & CMS.OPT_FAKE_SIGNATURE) != 0)
            signer = new ContentSigner() {
                public AlgorithmIdentifier getAlgorithmIdentifier() {
                    return s.signer.getAlgorithmIdentifier();
                }

                public OutputStream getOutputStream() {
                    return OutputStream.nullOutputStream();
                }

                public byte[] getSignature() {
                    return new byte[0];
                }
            };
        try {
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new SignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())
                    .setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(attributes)))
                    .build(signer, s.signerCert));
            if ((s.options & CMS.OPT_NOCERTS) == 0)
                for (X509CertificateHolder c : certs)
                    generator.addCertificate(c);
            if (s.crl != null)
                generator.addCRL(s.crl);
            s.signed = generator.generate(new CMSProcessableByteArray(s.data.toByteArray()),
                    (s.options & CMS.OPT_DATA_DETACHED) == 0);
        } catch (OperatorCreationException | CMSException e) {
            throw new FCWJniException(e);
        }
    }

    static void JNICMSSignedDataVerifyInit(SignedData self, Certificate trustedCert, Certificate intermedCert, CRL crl,
            int options) throws FCWJniException {
        State s = Dispatcher.state(self, State.class);
        s.trusted = holder(trustedCert);
        s.intermed = holder(intermedCert);
        s.crl = crl == null ? null : CRLStandIn.holder(crl);
        s.options = options;
        s.data.reset();
        s.supplied = false;
    }

    /** Null data (update() with the content inside) adds nothing. */
    static void JNICMSSignedDataVerifyUpdate(SignedData self, byte[] encoded, int length) throws FCWJniException {
        State s = Dispatcher.state(self, State.class);
        if (encoded != null) {
            s.data.write(encoded, 0, length);
            s.supplied = true;
        }
    }

    /** True when every signer verifies, over the content given by update if any, and passes the checks asked. */
    static boolean JNICMSSignedDataVerifyFinal(SignedData self) throws FCWJniException {
        State s = Dispatcher.state(self, State.class);
        ContentInfo info = s.contentInfo();
        try {
            CMSSignedData sd = s.supplied ? new CMSSignedData(new CMSProcessableByteArray(s.data.toByteArray()), info)
                    : s.signed;
            List<SignerInformation> signers = new ArrayList<>(sd.getSignerInfos().getSigners());
            for (SignerInformation si : signers) {
                X509CertificateHolder cert = certOf(sd, si, s.trusted, s.intermed);
                // Built from the key alone, so that dates are checked only when asked.
                if (!si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC")
                        .build(BouncyCastleProvider.getPublicKey(cert.getSubjectPublicKeyInfo()))))
                    return false;
                if ((s.options & CMS.OPT_VERIFY_SIGNER_CERT) != 0 && !chained(s, cert))
                    return false;
                Attribute time = si.getSignedAttributes() == null ? null
                        : si.getSignedAttributes().get(CMSAttributes.signingTime);
                if ((s.options & CMS.OPT_VERIFY_SIGNER_CERT_VALIDITY) != 0 && (time == null
                        || !cert.isValidOn(Time.getInstance(time.getAttrValues().getObjectAt(0)).getDate())))
                    return false;
            }
            return !signers.isEmpty();
        } catch (FCWJniException | CMSException | OperatorCreationException | CertException | IOException
                | RuntimeException e) {
            return false;
        }
    }

    /** The certificate chains to the trusted one (through the intermediate) and neither is revoked on the CRL. */
    private static boolean chained(State s, X509CertificateHolder cert) throws FCWJniException, CertException {
        return s.trusted != null && signedBy(cert, s.intermed != null ? s.intermed : s.trusted)
                && (s.intermed == null || signedBy(s.intermed, s.trusted)) && !revoked(s, cert) && !revoked(s, s.intermed);
    }

    private static boolean signedBy(X509CertificateHolder c, X509CertificateHolder issuer)
            throws FCWJniException, CertException {
        return c.getIssuer().equals(issuer.getSubject())
                && c.isSignatureValid(CertificateStandIn.verifier(issuer.getSubjectPublicKeyInfo()));
    }

    private static boolean revoked(State s, X509CertificateHolder c) {
        return c != null && s.crl != null && s.crl.getIssuer().equals(c.getIssuer())
                && s.crl.getRevokedCertificate(c.getSerialNumber()) != null;
    }

    /** The content inside, or else the content given to the signer or verifier. */
    static byte[] JNICMSSignedDataGetData(SignedData self) throws FCWJniException {
        State s = Dispatcher.state(self, State.class);
        if (s.signed != null && s.signed.getSignedContent() != null)
            return (byte[]) s.signed.getSignedContent().getContent();
        if (s.supplied)
            return s.data.toByteArray();
        throw new FCWJniException("The signed data holds no content.");
    }

    static void JNISignedDataGetCTL(SignedData self, CertificateTrustList ctl) throws FCWJniException {
        for (SignerInformation si : signers(self)) {
            Attribute a = si.getSignedAttributes() == null ? null : si.getSignedAttributes().get(CTL);
            if (a == null)
                continue;
            ASN1Sequence list = ASN1Sequence.getInstance(a.getAttrValues().getObjectAt(0));
            List<X509CertificateHolder> certs = new ArrayList<>();
            for (ASN1Encodable c : ASN1Sequence.getInstance(list.getObjectAt(2)))
                certs.add(new X509CertificateHolder(org.bouncycastle.asn1.x509.Certificate.getInstance(c)));
            CertificateTrustListStandIn.fill(ctl, certs, ASN1Integer.getInstance(list.getObjectAt(0)).getValue()
                    .longValue(), ASN1Integer.getInstance(list.getObjectAt(1)).getValue().longValue());
            return;
        }
        throw new FCWJniException("The signed data holds no trust list.");
    }

    /** What the signer signs: the DER of its signed attributes. */
    static byte[] JNISignedDataGetDigest(SignedData self, Certificate cert) throws FCWJniException {
        try {
            return signerOf(self, cert).getEncodedSignedAttributes();
        } catch (IOException e) {
            throw new FCWJniException(e);
        }
    }

    static void JNISignedDataSetSignature(SignedData self, byte[] signature, int sigLen, Certificate cert)
            throws FCWJniException {
        State s = Dispatcher.state(self, State.class);
        SignerInformation old = signerOf(self, cert);
        SignerInfo i = old.toASN1Structure();
        SignerInformation signed = new SignerInformation(old, new SignerInfo(i.getSID(), i.getDigestAlgorithm(),
                i.getAuthenticatedAttributes(), i.getDigestEncryptionAlgorithm(),
                new DEROctetString(Arrays.copyOf(signature, sigLen)), i.getUnauthenticatedAttributes())) {
        };
        List<SignerInformation> all = signers(self);
        all.set(all.indexOf(old), signed);
        s.signed = CMSSignedData.replaceSigners(s.signed, new SignerInformationStore(all));
    }

    static int JNISignedDataGetSignerCount(SignedData self) throws FCWJniException {
        return signers(self).size();
    }

    static void JNISignedDataGetSignerCert(SignedData self, int index, Certificate cert) throws FCWJniException {
        List<SignerInformation> signers = signers(self);
        if (index < 0 || index >= signers.size())
            throw new FCWJniException("No signer at index " + index + ".");
        CertificateStandIn.fill(cert, certOf(Dispatcher.state(self, State.class).signed, signers.get(index)));
    }
}
