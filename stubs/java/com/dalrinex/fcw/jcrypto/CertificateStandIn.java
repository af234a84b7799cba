package com.dalrinex.fcw.jcrypto;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.CertException;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.bc.BcX509ExtensionUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

/**
 * Stand-in for the native engine's X.509 certificate entries: the state is the fields of a v3
 * certificate being built, with its extensions, and the signed certificate (DER) once signed or
 * decoded. Any change after signing drops the signed certificate until the next sign.
 */
final class CertificateStandIn {
    /** A Certificate's state. */
    static final class Fields {
        SubjectPublicKeyInfo key;
        long notBefore;
        long notAfter;
        BigInteger serial;
        X500Name subject;
        X500Name issuer;
        final Map<ASN1ObjectIdentifier, Extension> extensions = new LinkedHashMap<>();
        X509CertificateHolder signed;
    }

    private CertificateStandIn() {
    }

    /** The signed or decoded certificate. */
    static X509CertificateHolder holder(Certificate c) throws FCWJniException {
        X509CertificateHolder signed = Dispatcher.state(c, Fields.class).signed;
        if (signed == null)
            throw new FCWJniException("The certificate is not signed.");
        return signed;
    }

    /** Gives the certificate object this certificate. */
    static void fill(Certificate c, X509CertificateHolder h) {
        Fields f = new Fields();
        f.key = h.getSubjectPublicKeyInfo();
        f.notBefore = h.getNotBefore().getTime();
        f.notAfter = h.getNotAfter().getTime();
        f.serial = h.getSerialNumber();
        f.subject = h.getSubject();
        f.issuer = h.getIssuer();
        if (h.getExtensions() != null)
            for (ASN1ObjectIdentifier oid : h.getExtensions().getExtensionOIDs())
                f.extensions.put(oid, h.getExtension(oid));
        f.signed = h;
        Dispatcher.hold(c, f);
    }

    /** The certificate's public key. */
    static SubjectPublicKeyInfo keyInfo(Certificate c) throws FCWJniException {
        return Dispatcher.state(c, Fields.class).key;
    }

    /** A signer with the hash code's hash and the key's algorithm (RSA or ECDSA). */
    static ContentSigner signer(PrivateKey privateKey, int hashAlgType) throws FCWJniException {
        java.security.PrivateKey key = PrivateKeyStandIn.key(privateKey);
        String name = Algorithms.hash(hashAlgType).replace("-", "") + "with"
                + (KeyPairGeneratorStandIn.algorithm(key) == AlgorithmType.RSA ? "RSA" : "ECDSA");
        try {
            return new JcaContentSignerBuilder(name).setProvider("BC").build(key);
        } catch (OperatorCreationException | RuntimeException e) {
            throw new FCWJniException("Unsupported signature algorithm: " + name, e);
        }
    }

    /** A verifier of signatures made with this (a certificate's) public key. */
    static ContentVerifierProvider verifier(SubjectPublicKeyInfo key) throws FCWJniException {
        try {
            return new JcaContentVerifierProviderBuilder().setProvider("BC").build(key);
        } catch (OperatorCreationException e) {
            throw new FCWJniException(e);
        }
    }

    private static Fields fields(Certificate self) throws FCWJniException {
        Fields f = Dispatcher.state(self, Fields.class);
        f.signed = null;
        return f;
    }

    private static void create(Certificate self, PublicKey pubKey, long notBefore, long notAfter,
            byte[] serialNumber, int serialNumberLen, DistinguishedName subjectName, X500Name issuer)
            throws FCWJniException {
        Fields f = new Fields();
        f.issuer = issuer;
        Dispatcher.hold(self, f);
        JNIX509Update(self, pubKey, notBefore, notAfter, serialNumber, serialNumberLen, subjectName, null);
    }

    static void JNIX509CreateByCert(Certificate self, PublicKey pubKey, long notBefore, long notAfter,
            byte[] serialNumber, int serialNumberLen, DistinguishedName subjectName, Certificate issuerCert)
            throws FCWJniException {
        create(self, pubKey, notBefore, notAfter, serialNumber, serialNumberLen, subjectName,
                holder(issuerCert).getSubject());
    }

    static void JNIX509CreateByDN(Certificate self, PublicKey pubKey, long notBefore, long notAfter,
            byte[] serialNumber, int serialNumberLen, DistinguishedName subjectName, DistinguishedName issuerName)
            throws FCWJniException {
        create(self, pubKey, notBefore, notAfter, serialNumber, serialNumberLen, subjectName,
                DistinguishedNameStandIn.x500(issuerName));
    }

    /** Null or 0 leaves a field unchanged. */
    static void JNIX509Update(Certificate self, PublicKey pubKey, long notBefore, long notAfter,
            byte[] serialNumber, int serialNumberLen, DistinguishedName subjectName, DistinguishedName issuerName)
            throws FCWJniException {
        Fields f = fields(self);
        if (pubKey != null)
            f.key = SubjectPublicKeyInfo.getInstance(PublicKeyStandIn.key(pubKey).getEncoded());
        if (notBefore != 0)
            f.notBefore = notBefore;
        if (notAfter != 0)
            f.notAfter = notAfter;
        if (serialNumber != null)
            f.serial = new BigInteger(1, Arrays.copyOf(serialNumber, serialNumberLen));
        if (subjectName != null)
            f.subject = DistinguishedNameStandIn.x500(subjectName);
        if (issuerName != null)
            f.issuer = DistinguishedNameStandIn.x500(issuerName);
    }

    static void JNIX509Sign(Certificate self, PrivateKey privateKey, int hashAlgType) throws FCWJniException {
        Fields f = fields(self);
        if (f.key == null || f.subject == null || f.issuer == null || f.serial == null)
            throw new FCWJniException("The certificate lacks its key, names or serial number.");
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(f.issuer, f.serial, new Date(f.notBefore),
                new Date(f.notAfter), f.subject, f.key);
        try {
            for (Extension extension : f.extensions.values())
                builder.addExtension(extension);
        } catch (IOException e) {
            throw new FCWJniException(e);
        }
        f.signed = builder.build(signer(privateKey, hashAlgType));
    }

    static boolean JNIX509Verify(Certificate self, Certificate cert) throws FCWJniException {
        try {
            return holder(self).isSignatureValid(verifier(keyInfo(cert)));
        } catch (CertException e) {
            return false;
        }
    }

    static byte[] JNIX509Encode(Certificate self) throws FCWJniException {
        try {
            return holder(self).getEncoded();
        } catch (IOException e) {
            throw new FCWJniException(e);
        }
    }

    static void JNIX509Decode(Certificate self, byte[] certBuffer, int certBufferLength) throws FCWJniException {
        try {
            fill(self, new X509CertificateHolder(Arrays.copyOf(certBuffer, certBufferLength)));
        } catch (IOException | RuntimeException e) {
            throw new FCWJniException("Invalid certificate encoding.", e);
        }
    }

    static void JNIX509EncodeFile(Certificate self, String fileName) throws FCWJniException {
        Dispatcher.write(fileName, JNIX509Encode(self));
    }

    static void JNIX509DecodeFile(Certificate self, String fileName) throws FCWJniException {
        byte[] cert = Dispatcher.read(fileName);
        JNIX509Decode(self, cert, cert.length);
    }

    static void JNIX509Release(Certificate self) {
        Dispatcher.release(self);
    }

    static void JNIX509GetPublicKey(Certificate self, PublicKey publicKey) throws FCWJniException {
        try {
            Dispatcher.hold(publicKey, BouncyCastleProvider.getPublicKey(keyInfo(self)));
        } catch (IOException e) {
            throw new FCWJniException(e);
        }
    }

    static byte[] JNIX509GetSubjectKeyID(Certificate self) throws FCWJniException {
        Extension extension = Dispatcher.state(self, Fields.class).extensions.get(Extension.subjectKeyIdentifier);
        if (extension == null)
            throw new FCWJniException("The certificate has no subject key identifier.");
        return SubjectKeyIdentifier.getInstance(extension.getParsedValue()).getKeyIdentifier();
    }

    private static void extend(Certificate self, ASN1ObjectIdentifier oid, boolean critical, ASN1Encodable value)
            throws FCWJniException {
        try {
            fields(self).extensions.put(oid, new Extension(oid, critical, value.toASN1Primitive().getEncoded()));
        } catch (IOException e) {
            throw new FCWJniException(e);
        }
    }

    /** A negative pathLen leaves the path length unlimited. */
    static void JNIX509ExtSetBasicConstraints(Certificate self, boolean isCA, int pathLen) throws FCWJniException {
        extend(self, Extension.basicConstraints, true, !isCA ? new BasicConstraints(false)
                : pathLen < 0 ? new BasicConstraints(true) : new BasicConstraints(pathLen));
    }

    /** KEY_ID takes the issuer's subject key identifier, ISSUER_SERIAL its issuer name and serial number. */
    static void JNIX509ExtSetAuthorityKeyID(Certificate self, Certificate cert, int type) throws FCWJniException {
        Fields issuer = Dispatcher.state(cert, Fields.class);
        AuthorityKeyIdentifier id;
        if (type == Certificate.KEY_ID) {
            Extension ski = issuer.extensions.get(Extension.subjectKeyIdentifier);
            id = new AuthorityKeyIdentifier(ski != null ? SubjectKeyIdentifier.getInstance(ski.getParsedValue())
                    .getKeyIdentifier() : new BcX509ExtensionUtils().createSubjectKeyIdentifier(issuer.key)
                    .getKeyIdentifier());
        } else {
            id = new AuthorityKeyIdentifier(new GeneralNames(new GeneralName(issuer.issuer)), issuer.serial);
        }
        extend(self, Extension.authorityKeyIdentifier, false, id);
    }

    static void JNIX509ExtSetSubjectKeyID(Certificate self) throws FCWJniException {
        extend(self, Extension.subjectKeyIdentifier, false,
                new BcX509ExtensionUtils().createSubjectKeyIdentifier(keyInfo(self)));
    }

    /** Certificate.KU_* bit i (from KU_DIGITAL_SIGNATURE) is bit i of the X.509 KeyUsage bit string. */
    static void JNIX509ExtSetKeyUsage(Certificate self, int type) throws FCWJniException {
        int usage = 0;
        for (int i = 0; i < 8; i++)
            if ((type & 1 << i) != 0)
                usage |= 0x80 >> i;
        if ((type & Certificate.KU_DECIPHER_ONLY) != 0)
            usage |= KeyUsage.decipherOnly;
        extend(self, Extension.keyUsage, true, new KeyUsage(usage));
    }

    static void JNIX509SetDistribution(Certificate self, String distribution) throws FCWJniException {
        GeneralNames names = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, distribution));
        extend(self, Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
                new DistributionPoint(new DistributionPointName(names), null, null) }));
    }
}
