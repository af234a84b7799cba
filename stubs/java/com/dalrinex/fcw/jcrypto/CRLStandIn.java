package com.dalrinex.fcw.jcrypto;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.cert.CertException;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;

/**
 * Stand-in for the native engine's CRL entries: the state is a v2 CRL being built (issuer, update
 * times, revoked entries) and the signed CRL (DER) once signed or decoded. Adding an entry after
 * signing drops the signed CRL until the next sign.
 */
final class CRLStandIn {
    /** A CRL's state. */
    static final class Crl {
        final X509v2CRLBuilder builder;
        X509CRLHolder signed;

        Crl(X509v2CRLBuilder builder) {
            this.builder = builder;
        }
    }

    private CRLStandIn() {
    }

    /** The signed or decoded CRL. */
    static X509CRLHolder holder(CRL crl) throws FCWJniException {
        X509CRLHolder signed = Dispatcher.state(crl, Crl.class).signed;
        if (signed == null)
            throw new FCWJniException("The CRL is not signed.");
        return signed;
    }

    static void JNICRLcreate(CRL self, Certificate cert, long thisUpdate, long nextUpdate) throws FCWJniException {
        X509v2CRLBuilder builder = new X509v2CRLBuilder(CertificateStandIn.holder(cert).getSubject(),
                new Date(thisUpdate));
        Dispatcher.hold(self, new Crl(builder.setNextUpdate(new Date(nextUpdate))));
    }

    /** The serial number comes as hexadecimal digits. */
    static void JNICRLaddRevokedCert(CRL self, byte[] serial, int serialLength, int reason, long revocationDate,
            long invalidityDate) throws FCWJniException {
        Crl crl = Dispatcher.state(self, Crl.class);
        try {
            crl.builder.addCRLEntry(new BigInteger(new String(serial, 0, serialLength, StandardCharsets.US_ASCII), 16),
                    new Date(revocationDate), reason, new Date(invalidityDate));
        } catch (RuntimeException e) {
            throw new FCWJniException("Invalid revoked certificate entry.", e);
        }
        crl.signed = null;
    }

    static void JNICRLsign(CRL self, PrivateKey prikey, int hashAlgType) throws FCWJniException {
        Crl crl = Dispatcher.state(self, Crl.class);
        crl.signed = crl.builder.build(CertificateStandIn.signer(prikey, hashAlgType));
    }

    static boolean JNICRLverify(CRL self, Certificate cert) throws FCWJniException {
        try {
            return holder(self).isSignatureValid(CertificateStandIn.verifier(CertificateStandIn.keyInfo(cert)));
        } catch (CertException e) {
            return false;
        }
    }

    static byte[] JNICRLencode(CRL self) throws FCWJniException {
        try {
            return holder(self).getEncoded();
        } catch (IOException e) {
            throw new FCWJniException(e);
        }
    }

    static void JNICRLdecode(CRL self, byte[] rawCRL, int rawCRLLength) throws FCWJniException {
        try {
            X509CRLHolder decoded = new X509CRLHolder(Arrays.copyOf(rawCRL, rawCRLLength));
            Crl crl = new Crl(new X509v2CRLBuilder(decoded));
            crl.signed = decoded;
            Dispatcher.hold(self, crl);
        } catch (IOException | RuntimeException e) {
            throw new FCWJniException("Invalid CRL encoding.", e);
        }
    }
}
