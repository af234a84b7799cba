package com.dalrinex.fcw.jcrypto;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KEKIdentifier;
import org.bouncycastle.asn1.cms.KEKRecipientInfo;
import org.bouncycastle.asn1.cms.KeyAgreeRecipientIdentifier;
import org.bouncycastle.asn1.cms.KeyAgreeRecipientInfo;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.PasswordRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientEncryptedKey;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAESOAEPparams;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.RecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JceKEKRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JceKeyAgreeEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyAgreeRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JcePasswordEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JcePasswordRecipientInfoGenerator;
import org.bouncycastle.operator.GenericKey;
import org.bouncycastle.operator.jcajce.JceAsymmetricKeyUnwrapper;
import org.bouncycastle.operator.jcajce.JceSymmetricKeyUnwrapper;

/**
 * Stand-in for the native engine's CMS RecipientInfo entries, shared by EnvelopedData (the key is
 * the content-encryption key) and AuthenticatedData (the MAC key): RFC 5652 KTRI (RSA), KARI
 * (ECDH with the given ephemeral pair, SHA-256 KDF, AES-128 wrap), KEKRI and RFC 3211 PWRI, made
 * with BouncyCastle's generators and opened with its unwrappers.
 */
final class CMSRecipientInfoStandIn {
    /** What the recipient entries share of an EnvelopedData's or AuthenticatedData's state. */
    abstract static class Recipients implements CMSStandIn.Content {
        final List<RecipientInfo> infos = new ArrayList<>();
        /** The content or MAC key (made at init, or taken from a recipient info) and its algorithm code. */
        byte[] key;
        int alg;

        /** The algorithm the key serves, as the recipient infos name it. */
        abstract AlgorithmIdentifier algorithm() throws FCWJniException;
    }

    /** A step that may throw anything. */
    interface Step<T> {
        T run() throws Exception;
    }

    private CMSRecipientInfoStandIn() {
    }

    /** Runs the step, turning its failures into FCWJniException. */
    static <T> T run(Step<T> step) throws FCWJniException {
        try {
            return step.run();
        } catch (FCWJniException e) {
            throw e;
        } catch (Exception e) {
            throw new FCWJniException(e.getMessage(), e);
        }
    }

    private static Recipients recipients(CMSRecipientInfo self) throws FCWJniException {
        return Dispatcher.state(self, Recipients.class);
    }

    /** Adds the recipient info that the generator makes for the key. */
    private static void add(CMSRecipientInfo self, Step<RecipientInfoGenerator> generator) throws FCWJniException {
        Recipients s = recipients(self);
        if (s.key == null)
            throw new FCWJniException("There is no key to give a recipient.");
        AlgorithmIdentifier algorithm = s.algorithm();
        s.infos.add(run(() -> generator.run().generate(new GenericKey(algorithm, s.key))));
    }

    private static X509Certificate x509(X509CertificateHolder h) throws FCWJniException {
        return run(() -> new JcaX509CertificateConverter().setProvider("BC").getCertificate(h));
    }

    private static byte[] keyId(X509CertificateHolder h) throws FCWJniException {
        SubjectKeyIdentifier id = SubjectKeyIdentifier.fromExtensions(h.getExtensions());
        if (id == null)
            throw new FCWJniException("The certificate has no subject key identifier.");
        return id.getKeyIdentifier();
    }

    /** USE_KEYID names the recipient by key identifier, else by issuer and serial; USE_RSAES_OAEP picks OAEP. */
    static void JNICMSRecipientInfoKTRIEncrypt(CMSRecipientInfo self, Certificate cert, int type)
            throws FCWJniException {
        X509CertificateHolder h = CertificateStandIn.holder(cert);
        X509Certificate x = x509(h);
        AlgorithmIdentifier wrap = (type & CMSRecipientInfo.USE_RSAES_OAEP) != 0
                ? new AlgorithmIdentifier(PKCSObjectIdentifiers.id_RSAES_OAEP, new RSAESOAEPparams())
                : new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
        byte[] id = (type & CMSRecipientInfo.USE_KEYID) != 0 ? keyId(h) : null;
        add(self, () -> (id != null ? new JceKeyTransRecipientInfoGenerator(id, wrap, x.getPublicKey())
                : new JceKeyTransRecipientInfoGenerator(x, wrap)).setProvider("BC"));
    }

    static void JNICMSRecipientInfoKARIEncrypt(CMSRecipientInfo self, Certificate cert, PrivateKey ephemerealPri,
            PublicKey ephemerealPub, int type) throws FCWJniException {
        X509CertificateHolder h = CertificateStandIn.holder(cert);
        X509Certificate x = x509(h);
        java.security.PrivateKey pri = PrivateKeyStandIn.key(ephemerealPri);
        java.security.PublicKey pub = PublicKeyStandIn.key(ephemerealPub);
        byte[] id = (type & CMSRecipientInfo.USE_KEYID) != 0 ? keyId(h) : null;
        add(self, () -> {
            JceKeyAgreeRecipientInfoGenerator g = new JceKeyAgreeRecipientInfoGenerator(CMSAlgorithm.ECDH_SHA256KDF,
                    pri, pub, CMSAlgorithm.AES128_WRAP).setProvider("BC");
            return id != null ? g.addRecipient(id, x.getPublicKey()) : g.addRecipient(x);
        });
    }

    /** The key of the KTRI or KARI that names the certificate (either call serves both kinds). */
    static void JNICMSRecipientInfoKTRIDecrypt(CMSRecipientInfo self, PrivateKey prikey, Certificate cert)
            throws FCWJniException {
        Recipients s = recipients(self);
        X509CertificateHolder h = CertificateStandIn.holder(cert);
        s.key = unwrap(s, find(s, h), prikey, h);
    }

    static void JNICMSRecipientInfoKARIDecrypt(CMSRecipientInfo self, PrivateKey prikey, Certificate cert)
            throws FCWJniException {
        JNICMSRecipientInfoKTRIDecrypt(self, prikey, cert);
    }

    /** The KEK's algorithm is algType's cipher; BouncyCastle picks its key wrap (AES, SEED, Camellia, 3DES). */
    static void JNICMSRecipientInfoKEKRIEncrypt(CMSRecipientInfo self, int algType, byte[] kid, int kidLen,
            byte[] kek, int keklen, long start) throws FCWJniException {
        SecretKeySpec key = run(() -> new SecretKeySpec(kek, 0, keklen, Algorithms.cipherName(algType)));
        KEKIdentifier id = new KEKIdentifier(Arrays.copyOf(kid, kidLen), new ASN1GeneralizedTime(new Date(start)),
                null);
        add(self, () -> new JceKEKRecipientInfoGenerator(id, key).setProvider("BC"));
    }

    static void JNICMSRecipientInfoKEKRIEncryptEx(CMSRecipientInfo self, int algType, byte[] kid, int kidLen, Key kek,
            long start) throws FCWJniException {
        byte[] data = KeyStandIn.data(kek);
        JNICMSRecipientInfoKEKRIEncrypt(self, algType, kid, kidLen, data, data.length, start);
    }

    static void JNICMSRecipientInfoKEKRIDecrypt(CMSRecipientInfo self, byte[] kid, int kidLen, byte[] kek, int keklen)
            throws FCWJniException {
        Recipients s = recipients(self);
        ASN1OctetString id = new DEROctetString(Arrays.copyOf(kid, kidLen));
        for (RecipientInfo ri : s.infos)
            if (ri.getInfo() instanceof KEKRecipientInfo k && k.getKekid().getKeyIdentifier().equals(id)) {
                AlgorithmIdentifier algorithm = s.algorithm();
                s.key = run(() -> encoded(new JceSymmetricKeyUnwrapper(k.getKeyEncryptionAlgorithm(),
                        new SecretKeySpec(kek, 0, keklen, "KEK")).setProvider("BC")
                        .generateUnwrappedKey(algorithm, k.getEncryptedKey().getOctets())));
                return;
            }
        throw new FCWJniException("No recipient info has this key identifier.");
    }

    static void JNICMSRecipientInfoKEKRIDecryptEx(CMSRecipientInfo self, byte[] kid, int kidLen, Key kek)
            throws FCWJniException {
        byte[] data = KeyStandIn.data(kek);
        JNICMSRecipientInfoKEKRIDecrypt(self, kid, kidLen, data, data.length);
    }

    /** algType's cipher (AES or 3DES) in CBC is the RFC 3211 KEK; PBKDF2 as BouncyCastle sets it. */
    static void JNICMSRecipientInfoPasswordRIEncrypt(CMSRecipientInfo self, int algType, byte[] pass, int passLen)
            throws FCWJniException {
        int alg = EncryptedDataStandIn.content(algType & 0xf | AlgorithmType.MODE_CBC);
        ASN1ObjectIdentifier kek = EncryptedDataStandIn.oid(alg);
        char[] password = PrivateKeyStandIn.password(pass, passLen);
        add(self, () -> new JcePasswordRecipientInfoGenerator(kek, password).setProvider("BC"));
    }

    static void JNICMSRecipientInfoPasswordRIDecrypt(CMSRecipientInfo self, byte[] pass, int passLen)
            throws FCWJniException {
        Recipients s = recipients(self);
        char[] password = PrivateKeyStandIn.password(pass, passLen);
        for (RecipientInfo ri : s.infos)
            if (ri.getInfo() instanceof PasswordRecipientInfo p) {
                AlgorithmIdentifier algorithm = s.algorithm();
                s.key = run(() -> new Password(password).unwrap(p, algorithm));
                return;
            }
        throw new FCWJniException("There is no password recipient info.");
    }

    static void JNICMSRecipientInfoExtractKey(CMSRecipientInfo self, byte[] RI, int RIlen, PrivateKey prikey,
            Certificate cert, Key cek) throws FCWJniException {
        Recipients s = recipients(self);
        RecipientInfo ri = run(() -> RecipientInfo.getInstance(ASN1Primitive.fromByteArray(Arrays.copyOf(RI, RIlen))));
        KeyStandIn.fill(cek, s.alg, unwrap(s, ri, prikey, CertificateStandIn.holder(cert)));
    }

    static byte[] JNICMSRecipientInfoGetRI(CMSRecipientInfo self, Certificate cert) throws FCWJniException {
        RecipientInfo ri = find(recipients(self), CertificateStandIn.holder(cert));
        return run(() -> ri.getEncoded(ASN1Encoding.DER));
    }

    /** The KTRI or KARI that names the certificate. */
    private static RecipientInfo find(Recipients s, X509CertificateHolder h) throws FCWJniException {
        for (RecipientInfo ri : s.infos)
            if (encryptedKey(ri, h) != null)
                return ri;
        throw new FCWJniException("No recipient info names this certificate.");
    }

    /** The encrypted key that a KTRI or KARI holds for the certificate, or null. */
    private static ASN1OctetString encryptedKey(RecipientInfo ri, X509CertificateHolder h) {
        IssuerAndSerialNumber serial = new IssuerAndSerialNumber(h.toASN1Structure());
        SubjectKeyIdentifier ski = SubjectKeyIdentifier.fromExtensions(h.getExtensions());
        ASN1OctetString id = ski == null ? null : new DEROctetString(ski.getKeyIdentifier());
        if (ri.getInfo() instanceof KeyTransRecipientInfo kt) {
            ASN1Encodable rid = kt.getRecipientIdentifier().getId();
            return rid.equals(serial) || rid.equals(id) ? kt.getEncryptedKey() : null;
        }
        if (ri.getInfo() instanceof KeyAgreeRecipientInfo ka)
            for (ASN1Encodable e : ka.getRecipientEncryptedKeys()) {
                RecipientEncryptedKey k = RecipientEncryptedKey.getInstance(e);
                KeyAgreeRecipientIdentifier rid = k.getIdentifier();
                if (serial.equals(rid.getIssuerAndSerialNumber())
                        || rid.getRKeyID() != null && rid.getRKeyID().getSubjectKeyIdentifier().equals(id))
                    return k.getEncryptedKey();
            }
        return null;
    }

    /** The key that a KTRI or KARI holds for the certificate, opened with the private key. */
    private static byte[] unwrap(Recipients s, RecipientInfo ri, PrivateKey prikey, X509CertificateHolder h)
            throws FCWJniException {
        ASN1OctetString key = encryptedKey(ri, h);
        if (key == null)
            throw new FCWJniException("The recipient info does not name this certificate.");
        java.security.PrivateKey pri = PrivateKeyStandIn.key(prikey);
        AlgorithmIdentifier algorithm = s.algorithm();
        return run(() -> ri.getInfo() instanceof KeyTransRecipientInfo kt
                ? encoded(new JceAsymmetricKeyUnwrapper(kt.getKeyEncryptionAlgorithm(), pri).setProvider("BC")
                        .generateUnwrappedKey(algorithm, key.getOctets()))
                : new Agree(pri).unwrap((KeyAgreeRecipientInfo) ri.getInfo(),
                        h.getSubjectPublicKeyInfo().getAlgorithm(), algorithm, key));
    }

    /** BouncyCastle's unwrappers give the key as bytes or as a JCE key. */
    private static byte[] encoded(GenericKey key) {
        Object representation = key.getRepresentation();
        return representation instanceof byte[] b ? b : ((java.security.Key) representation).getEncoded();
    }

    /** BouncyCastle's key agreement recipient, opened to give the key it unwraps. */
    private static final class Agree extends JceKeyAgreeEnvelopedRecipient {
        Agree(java.security.PrivateKey key) {
            super(key);
            setProvider("BC");
        }

        /** The sender's key is the originator's, on the recipient's curve. */
        byte[] unwrap(KeyAgreeRecipientInfo ri, AlgorithmIdentifier keyAlg, AlgorithmIdentifier algorithm,
                ASN1OctetString key) throws CMSException {
            SubjectPublicKeyInfo sender = new SubjectPublicKeyInfo(keyAlg,
                    ri.getOriginator().getOriginatorKey().getPublicKeyData().getBytes());
            return extractSecretKey(ri.getKeyEncryptionAlgorithm(), algorithm, sender, ri.getUserKeyingMaterial(),
                    key.getOctets()).getEncoded();
        }
    }

    /** BouncyCastle's password recipient, opened to give the key it unwraps. */
    private static final class Password extends JcePasswordEnvelopedRecipient {
        Password(char[] password) {
            super(password);
            setProvider("BC");
        }

        /** The KEK's key size is BouncyCastle's: 3DES 192 bits, AES its own. */
        byte[] unwrap(PasswordRecipientInfo ri, AlgorithmIdentifier algorithm) throws CMSException, FCWJniException {
            AlgorithmIdentifier kek = AlgorithmIdentifier.getInstance(ri.getKeyEncryptionAlgorithm().getParameters());
            int bits = PKCSObjectIdentifiers.des_EDE3_CBC.equals(kek.getAlgorithm()) ? 192
                    : Algorithms.keyLength(EncryptedDataStandIn.code(kek)) * 8;
            byte[] derived = calculateDerivedKey(getPasswordConversionScheme(), ri.getKeyDerivationAlgorithm(), bits);
            return extractSecretKey(kek, algorithm, derived, ri.getEncryptedKey().getOctets()).getEncoded();
        }
    }
}
