package com.dalrinex.fcw.jcrypto;

import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;

/**
 * Stand-in for the native engine's certificate trust list entries. The trust list is the maker's
 * own format: here, in its plainest form, the state is just the trusted certificates and the two
 * update times (epoch milliseconds).
 */
final class CertificateTrustListStandIn {
    /** A CertificateTrustList's state. */
    record Ctl(List<X509CertificateHolder> certs, long thisUpdate, long nextUpdate) {
    }

    private CertificateTrustListStandIn() {
    }

    /** Gives the trust list object these trusted certificates and update times. */
    static void fill(CertificateTrustList ctl, List<X509CertificateHolder> certs, long thisUpdate, long nextUpdate) {
        Dispatcher.hold(ctl, new Ctl(List.copyOf(certs), thisUpdate, nextUpdate));
    }

    /** The Java code gives inputType no meaning, so any value is taken and none changes the list. */
    static void JNICTLCreate(CertificateTrustList self, Certificate trustedCert, int inputType, long thisUpdate,
            long nextUpdate) throws FCWJniException {
        fill(self, List.of(CertificateStandIn.holder(trustedCert)), thisUpdate, nextUpdate);
    }

    static boolean CTLHasTrustedList(CertificateTrustList self, Certificate tmpCert) throws FCWJniException {
        return Dispatcher.state(self, Ctl.class).certs().contains(CertificateStandIn.holder(tmpCert));
    }

    static long CTLGetThisUpdate(CertificateTrustList self) throws FCWJniException {
        return Dispatcher.state(self, Ctl.class).thisUpdate();
    }

    static long CTLGetNextUpdate(CertificateTrustList self) throws FCWJniException {
        return Dispatcher.state(self, Ctl.class).nextUpdate();
    }

    static void CTLRelease(CertificateTrustList self) {
        Dispatcher.release(self);
    }
}
