package com.dalrinex.fcw.jcrypto;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.CertBag;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.SafeBag;
import org.bouncycastle.asn1.pkcs.SecretBag;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.bc.BcDefaultDigestProvider;
import org.bouncycastle.pkcs.PKCS12PfxPdu;
import org.bouncycastle.pkcs.PKCS12PfxPduBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBag;
import org.bouncycastle.pkcs.PKCS12SafeBagFactory;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.bc.BcPKCS12MacCalculatorBuilderProvider;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCS12MacCalculatorBuilder;

/**
 * Stand-in for the native engine's PKCS12Pfx entries: the state is a model of a PKCS#12 PFX (the
 * user's private key encrypted under the password as a PKCS#8 EncryptedPrivateKeyInfo, the user
 * and CA certificates, application entries, domain keys encrypted under the password), which
 * encode turns into a DER PFX with a password MAC and decode reads back without a password,
 * keeping the encrypted parts encrypted, and the MAC and encrypted contents for the first call
 * given the password.
 */
final class PKCS12PfxStandIn {
    private static final int ITERATIONS = 1024;

    /** A PKCS12Pfx's state. */
    static final class Pfx {
        EncryptedPrivateKeyInfo key;
        X509CertificateHolder cert;
        X509CertificateHolder ca;
        final List<App> apps = new ArrayList<>();
        final List<EncryptedPrivateKeyInfo> domainKeys = new ArrayList<>();
        /** A decoded PFX whose MAC is not checked yet, and its encrypted contents not read yet. */
        PKCS12PfxPdu unchecked;
        final List<ContentInfo> sealed = new ArrayList<>();
    }

    /** An application entry: its unique appinfo, its extra information (empty for none), its certificate. */
    record App(byte[] info, byte[] extra, X509CertificateHolder cert) {
    }

    private PKCS12PfxStandIn() {
    }

    private static Pfx pfx(PKCS12Pfx self) throws FCWJniException {
        return Dispatcher.state(self, Pfx.class);
    }

    private static byte[] der(ASN1Encodable value) throws FCWJniException {
        try {
            return value.toASN1Primitive().getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new FCWJniException(e);
        }
    }

    /**
     * Checks a decoded PFX's MAC with the password and reads the contents encrypted under it
     * (PBES2 or the PKCS#12 PBE schemes), once; a wrong password or changed bytes throw.
     */
    private static void unlock(Pfx p, char[] passwd) throws FCWJniException {
        List<PKCS12SafeBag> bags = new ArrayList<>();
        try {
            if (p.unchecked != null && !p.unchecked.isMacValid(
                    new BcPKCS12MacCalculatorBuilderProvider(BcDefaultDigestProvider.INSTANCE), passwd))
                throw new PKCSException("The MAC does not match.");
            InputDecryptorProvider decryptor = new JcePKCSPBEInputDecryptorProviderBuilder().setProvider("BC")
                    .build(passwd);
            for (ContentInfo info : p.sealed)
                bags.addAll(Arrays.asList(new PKCS12SafeBagFactory(info, decryptor).getSafeBags()));
            for (PKCS12SafeBag b : bags)
                read(p, b.toASN1Structure());
        } catch (IOException | PKCSException | RuntimeException e) {
            throw new FCWJniException("Wrong password or damaged PKCS#12 PFX.", e);
        }
        p.unchecked = null;
        p.sealed.clear();
    }

    /**
     * Opens every encrypted part with the password, so a wrong one throws, and gives the domain
     * keys. A PFX with no private key and no domain key has nothing the password protects.
     */
    private static List<DomainKeyStandIn.Fields> check(Pfx p, char[] passwd) throws FCWJniException {
        unlock(p, passwd);
        if (p.key != null)
            PrivateKeyStandIn.open(p.key, passwd);
        List<DomainKeyStandIn.Fields> keys = new ArrayList<>();
        for (EncryptedPrivateKeyInfo sealed : p.domainKeys) {
            ASN1Sequence s = PrivateKeyStandIn.open(sealed, passwd);
            keys.add(new DomainKeyStandIn.Fields(octets(s, 0), integer(s, 1).intValue(), octets(s, 2), octets(s, 3),
                    integer(s, 4).longValue(), integer(s, 5).longValue(), integer(s, 6).intValue()));
        }
        return keys;
    }

    private static byte[] octets(ASN1Sequence s, int i) {
        return ASN1OctetString.getInstance(s.getObjectAt(i)).getOctets();
    }

    private static BigInteger integer(ASN1Sequence s, int i) {
        return ASN1Integer.getInstance(s.getObjectAt(i)).getValue();
    }

    /**
     * The stand-in's own form of a domain key, the plainest: the DER SEQUENCE of its fields (key,
     * counter, domainID, keyID, start and expire dates in epoch ms, usage) encrypted under the
     * password.
     */
    private static EncryptedPrivateKeyInfo seal(DomainKey domainKey, char[] passwd) throws FCWJniException {
        DomainKeyStandIn.Fields f = DomainKeyStandIn.fields(domainKey);
        return PrivateKeyStandIn.seal(new DERSequence(new ASN1Encodable[] { new DEROctetString(f.key()),
                new ASN1Integer(f.counter()), new DEROctetString(f.domainID()), new DEROctetString(f.keyID()),
                new ASN1Integer(f.startDate()), new ASN1Integer(f.expireDate()), new ASN1Integer(f.usage()) }), passwd);
    }

    private static EncryptedPrivateKeyInfo seal(PrivateKey priKey, char[] passwd) throws FCWJniException {
        return PrivateKeyStandIn.seal(PrivateKeyInfo.getInstance(PrivateKeyStandIn.key(priKey).getEncoded()), passwd);
    }

    static void JNIPKCS12PfxCreate(PKCS12Pfx self, PrivateKey priKey, Certificate cert, Certificate rootCA,
            byte[] pswd, int pswdLength) throws FCWJniException {
        JNIPKCS12PfxCreateEx(self, priKey, cert, rootCA, null, pswd, pswdLength);
    }

    static void JNIPKCS12PfxCreateEx(PKCS12Pfx self, PrivateKey priKey, Certificate cert, Certificate rootCA,
            DomainKey domainKey, byte[] pswd, int pswdLength) throws FCWJniException {
        Pfx p = new Pfx();
        char[] passwd = PrivateKeyStandIn.password(pswd, pswdLength);
        if (priKey != null)
            p.key = seal(priKey, passwd);
        if (cert != null)
            p.cert = CertificateStandIn.holder(cert);
        if (rootCA != null)
            p.ca = CertificateStandIn.holder(rootCA);
        if (domainKey != null)
            p.domainKeys.add(seal(domainKey, passwd));
        Dispatcher.hold(self, p);
    }

    static void JNIPKCS12PfxChangePassword(PKCS12Pfx self, byte[] oldPswd, int oldPswdLength, byte[] newPswd,
            int newPswdLength) throws FCWJniException {
        Pfx p = pfx(self);
        char[] old = PrivateKeyStandIn.password(oldPswd, oldPswdLength), passwd = PrivateKeyStandIn.password(newPswd, newPswdLength);
        check(p, old);
        if (p.key != null)
            p.key = PrivateKeyStandIn.seal(PrivateKeyStandIn.open(p.key, old), passwd);
        for (int i = 0; i < p.domainKeys.size(); i++)
            p.domainKeys.set(i, PrivateKeyStandIn.seal(PrivateKeyStandIn.open(p.domainKeys.get(i), old), passwd));
    }

    private static PKCS12SafeBag bag(ASN1ObjectIdentifier type, ASN1Encodable value, byte[] localKeyId) {
        return new PKCS12SafeBag(localKeyId == null ? new SafeBag(type, value)
                : new SafeBag(type, value, new DERSet(new Attribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId,
                        new DERSet(new DEROctetString(localKeyId))))));
    }

    private static CertBag certBag(X509CertificateHolder cert) throws FCWJniException {
        return new CertBag(PKCSObjectIdentifiers.x509Certificate, new DEROctetString(der(cert.toASN1Structure())));
    }

    /**
     * Unencrypted bags: the key (pkcs8ShroudedKeyBag) and the user's certificate sharing a
     * localKeyId (SHA-1 of the certificate), the CA certificate with no attribute, and the MAC
     * (HMAC-SHA1) under the password. The application entries and domain keys, in the stand-in's
     * own plainest form, sit in one safeContentsBag (which PKCS#12 key stores skip): an entry is a
     * secretBag of type certBag holding SEQUENCE { appinfo, extra OCTET STRING, Certificate }, a
     * domain key a secretBag of type pkcs8ShroudedKeyBag holding its encryption.
     */
    static byte[] JNIPKCS12PfxEncode(PKCS12Pfx self, byte[] passwd, int passwdLength) throws FCWJniException {
        Pfx p = pfx(self);
        char[] password = PrivateKeyStandIn.password(passwd, passwdLength);
        check(p, password);
        List<PKCS12SafeBag> bags = new ArrayList<>();
        byte[] id = p.cert == null ? null
                : Algorithms.digest(AlgorithmType.SHA1).digest(der(p.cert.toASN1Structure()));
        if (p.key != null)
            bags.add(bag(PKCSObjectIdentifiers.pkcs8ShroudedKeyBag, p.key, id));
        if (p.cert != null)
            bags.add(bag(PKCSObjectIdentifiers.certBag, certBag(p.cert), id));
        if (p.ca != null)
            bags.add(bag(PKCSObjectIdentifiers.certBag, certBag(p.ca), null));
        ASN1EncodableVector own = new ASN1EncodableVector();
        for (App a : p.apps)
            own.add(new SafeBag(PKCSObjectIdentifiers.secretBag, new SecretBag(PKCSObjectIdentifiers.certBag,
                    new DERSequence(new ASN1Encodable[] { new DEROctetString(a.info()), new DEROctetString(a.extra()),
                            a.cert().toASN1Structure() }))));
        for (EncryptedPrivateKeyInfo k : p.domainKeys)
            own.add(new SafeBag(PKCSObjectIdentifiers.secretBag,
                    new SecretBag(PKCSObjectIdentifiers.pkcs8ShroudedKeyBag, k)));
        if (own.size() > 0)
            bags.add(bag(PKCSObjectIdentifiers.safeContentsBag, new DERSequence(own), null));
        try {
            PKCS12PfxPduBuilder builder = new PKCS12PfxPduBuilder();
            for (PKCS12SafeBag b : bags)
                builder.addData(b);
            return builder.build(new JcePKCS12MacCalculatorBuilder().setIterationCount(ITERATIONS), password)
                    .getEncoded(ASN1Encoding.DER);
        } catch (IOException | PKCSException e) {
            throw new FCWJniException("PKCS#12 encoding failed.", e);
        }
    }

    /** Reads a bag as JNIPKCS12PfxEncode writes it; other bags are skipped. */
    private static void read(Pfx p, SafeBag bag) throws IOException {
        ASN1ObjectIdentifier type = bag.getBagId();
        if (type.equals(PKCSObjectIdentifiers.pkcs8ShroudedKeyBag)) {
            p.key = EncryptedPrivateKeyInfo.getInstance(bag.getBagValue());
        } else if (type.equals(PKCSObjectIdentifiers.certBag)) {
            X509CertificateHolder cert = new X509CertificateHolder(
                    ASN1OctetString.getInstance(CertBag.getInstance(bag.getBagValue()).getCertValue()).getOctets());
            if (bag.getBagAttributes() != null && Arrays.stream(bag.getBagAttributes().toArray()).anyMatch(
                    a -> Attribute.getInstance(a).getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_localKeyId)))
                p.cert = cert;
            else
                p.ca = cert;
        } else if (type.equals(PKCSObjectIdentifiers.safeContentsBag)) {
            for (ASN1Encodable inner : ASN1Sequence.getInstance(bag.getBagValue()))
                read(p, SafeBag.getInstance(inner));
        } else if (type.equals(PKCSObjectIdentifiers.secretBag)) {
            SecretBag secret = SecretBag.getInstance(bag.getBagValue());
            if (secret.getSecretTypeId().equals(PKCSObjectIdentifiers.pkcs8ShroudedKeyBag)) {
                p.domainKeys.add(EncryptedPrivateKeyInfo.getInstance(secret.getSecretValue()));
            } else {
                ASN1Sequence s = ASN1Sequence.getInstance(secret.getSecretValue());
                p.apps.add(new App(octets(s, 0), octets(s, 1), new X509CertificateHolder(
                        org.bouncycastle.asn1.x509.Certificate.getInstance(s.getObjectAt(2)))));
            }
        }
    }

    /** Reads the unencrypted contents; the MAC and encrypted contents wait for a password, which decode lacks. */
    static void JNIPKCS12PfxDecode(PKCS12Pfx self, byte[] data, int dataLength) throws FCWJniException {
        Pfx p = new Pfx();
        try {
            PKCS12PfxPdu pdu = new PKCS12PfxPdu(Arrays.copyOf(data, dataLength));
            p.unchecked = pdu.hasMac() ? pdu : null;
            for (ContentInfo info : pdu.getContentInfos())
                if (info.getContentType().equals(PKCSObjectIdentifiers.encryptedData))
                    p.sealed.add(info);
                else
                    for (PKCS12SafeBag b : new PKCS12SafeBagFactory(info).getSafeBags())
                        read(p, b.toASN1Structure());
        } catch (IOException | RuntimeException e) {
            throw new FCWJniException("Invalid or unsupported PKCS#12 PFX.", e);
        }
        Dispatcher.hold(self, p);
    }

    static void JNIPKCS12PfxEncodeFile(PKCS12Pfx self, String fileName, byte[] passwd, int passwdLength)
            throws FCWJniException {
        Dispatcher.write(fileName, JNIPKCS12PfxEncode(self, passwd, passwdLength));
    }

    static void JNIPKCS12PfxDecodeFile(PKCS12Pfx self, String fileName) throws FCWJniException {
        byte[] data = Dispatcher.read(fileName);
        JNIPKCS12PfxDecode(self, data, data.length);
    }

    /** Gives the private key and the certificate, which the PFX must both hold. */
    static void JNIPKCS12PfxGetMy(PKCS12Pfx self, PrivateKey priKey, Certificate cert, byte[] passwd,
            int passwdLength) throws FCWJniException {
        Pfx p = pfx(self);
        char[] password = PrivateKeyStandIn.password(passwd, passwdLength);
        unlock(p, password);
        if (p.key == null || p.cert == null)
            throw new FCWJniException("The PKCS#12 PFX holds no private key and certificate.");
        byte[] key = der(PrivateKeyStandIn.open(p.key, password));
        PrivateKeyStandIn.JNIPrivateKeyDecode(priKey, key, key.length);
        CertificateStandIn.fill(cert, p.cert);
    }

    static void JNIPKCS12PfxUpdateMy(PKCS12Pfx self, PrivateKey priKey, Certificate cert, byte[] passwd,
            int passwdLength) throws FCWJniException {
        Pfx p = pfx(self);
        char[] password = PrivateKeyStandIn.password(passwd, passwdLength);
        check(p, password);
        if (priKey != null)
            p.key = seal(priKey, password);
        if (cert != null)
            p.cert = CertificateStandIn.holder(cert);
    }

    static void JNIPKCS12PfxGetCA(PKCS12Pfx self, Certificate cert) throws FCWJniException {
        X509CertificateHolder ca = pfx(self).ca;
        if (ca == null)
            throw new FCWJniException("The PKCS#12 PFX holds no CA certificate.");
        CertificateStandIn.fill(cert, ca);
    }

    static void JNIPKCS12PfxUpdateCA(PKCS12Pfx self, Certificate cert) throws FCWJniException {
        pfx(self).ca = CertificateStandIn.holder(cert);
    }

    private static int app(Pfx p, byte[] appinfo) {
        for (int i = 0; i < p.apps.size(); i++)
            if (Arrays.equals(p.apps.get(i).info(), appinfo))
                return i;
        return -1;
    }

    /** The entry of that appinfo whose extra information is extra (null for none). */
    static void JNIPKCS12PfxGetApp(PKCS12Pfx self, Certificate cert, byte[] app, int app_length, byte[] extra)
            throws FCWJniException {
        Pfx p = pfx(self);
        int i = app(p, Arrays.copyOf(app, app_length));
        if (i < 0 || !Arrays.equals(p.apps.get(i).extra(), extra == null ? new byte[0] : extra))
            throw new FCWJniException("No such application entry in the PKCS#12 PFX.");
        CertificateStandIn.fill(cert, p.apps.get(i).cert());
    }

    /** Replaces the certificate and extra information of an existing entry, given the password. */
    static void JNIPKCS12PfxUpdateApp(PKCS12Pfx self, Certificate cert, byte[] appinfo, byte[] passwd,
            int passwdLength, byte[] extra) throws FCWJniException {
        Pfx p = pfx(self);
        check(p, PrivateKeyStandIn.password(passwd, passwdLength));
        int i = app(p, appinfo);
        if (i < 0)
            throw new FCWJniException("No such application entry in the PKCS#12 PFX.");
        p.apps.set(i, new App(appinfo.clone(), extra == null ? new byte[0] : extra.clone(),
                CertificateStandIn.holder(cert)));
    }

    static void JNIPKCS12PfxAddApp(PKCS12Pfx self, Certificate cert, byte[] appinfo) throws FCWJniException {
        Pfx p = pfx(self);
        if (app(p, appinfo) >= 0)
            throw new FCWJniException("The PKCS#12 PFX already holds that application entry.");
        p.apps.add(new App(appinfo.clone(), new byte[0], CertificateStandIn.holder(cert)));
    }

    /**
     * Deletes the entry of appinfo or, with no appinfo, the entries whose certificate has the DER
     * encoding certlinfo (what delApp(cert, false) gives: the certificate itself, as bytes).
     */
    static void JNIPKCS12PfxDeleteApp(PKCS12Pfx self, byte[] appinfo, int appinfo_length, byte[] certlinfo)
            throws FCWJniException {
        Pfx p = pfx(self);
        byte[] info = appinfo == null ? null : Arrays.copyOf(appinfo, appinfo_length);
        int before = p.apps.size();
        for (int i = before - 1; i >= 0; i--)
            if (info != null ? Arrays.equals(p.apps.get(i).info(), info)
                    : Arrays.equals(der(p.apps.get(i).cert().toASN1Structure()), certlinfo))
                p.apps.remove(i);
        if (p.apps.size() == before)
            throw new FCWJniException("No such application entry in the PKCS#12 PFX.");
    }

    static void JNIPKCS12PfxAddDomainKey(PKCS12Pfx self, DomainKey domainKey, byte[] passwd, int passwdLength)
            throws FCWJniException {
        Pfx p = pfx(self);
        char[] password = PrivateKeyStandIn.password(passwd, passwdLength);
        check(p, password);
        p.domainKeys.add(seal(domainKey, password));
    }

    /**
     * Positions in the PFX of the domain's keys, or of its index-th key (in the order added) when
     * index is not negative; the domain is domainInfo or, when that is null, extra (as
     * deleteDomainKey(name, passwd) passes it).
     */
    private static List<Integer> select(List<DomainKeyStandIn.Fields> keys, byte[] domainInfo, int domainInfo_length,
            byte[] extra, int extra_length, int index) throws FCWJniException {
        byte[] name = domainInfo != null ? Arrays.copyOf(domainInfo, domainInfo_length)
                : Arrays.copyOf(extra, extra_length);
        List<Integer> at = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++)
            if (Arrays.equals(keys.get(i).domainID(), name))
                at.add(i);
        if (index >= 0)
            at = index < at.size() ? List.of(at.get(index)) : List.of();
        if (at.isEmpty())
            throw new FCWJniException("No such domain key in the PKCS#12 PFX.");
        return at;
    }

    static void JNIPKCS12PfxDeleteDomainKey(PKCS12Pfx self, byte[] domainInfo, int domainInfo_length, byte[] extra,
            int extra_length, int index, byte[] passwd, int passwdLength) throws FCWJniException {
        Pfx p = pfx(self);
        List<Integer> at = select(check(p, PrivateKeyStandIn.password(passwd, passwdLength)), domainInfo, domainInfo_length, extra,
                extra_length, index);
        for (int i = at.size() - 1; i >= 0; i--)
            p.domainKeys.remove((int) at.get(i));
    }

    static void JNIPKCS12PfxGetDomainKey(PKCS12Pfx self, DomainKey domainKey, byte[] domainInfo,
            int domainInfo_length, byte[] extra, int extra_length, int index, byte[] passwd, int passwdLength)
            throws FCWJniException {
        List<DomainKeyStandIn.Fields> keys = check(pfx(self), PrivateKeyStandIn.password(passwd, passwdLength));
        int at = select(keys, domainInfo, domainInfo_length, extra, extra_length, index).get(0);
        Dispatcher.hold(domainKey, keys.get(at));
    }

    static void JNIPKCS12PfxRelease(PKCS12Pfx self) {
        Dispatcher.release(self);
    }
}
