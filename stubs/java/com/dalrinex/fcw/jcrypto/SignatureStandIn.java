package com.dalrinex.fcw.jcrypto;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SignatureException;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;

/**
 * Stand-in for the native engine's Signature entries: RSA PKCS#1 v1.5, RSA PSS (MGF1 with the
 * same hash, salt as long as the hash or as the key allows) and ECDSA. The message is hashed
 * here and the digest signed raw, so every hash works with every scheme; the ...Key entries cut
 * the digest to the key's size first.
 */
final class SignatureStandIn {
    /** A signing or verifying run: the message digest, the raw signature and how to sign the digest. */
    record Run(MessageDigest digest, java.security.Signature raw, AlgorithmIdentifier digestInfo, int cut) {
    }

    private SignatureStandIn() {
    }

    /** Starts a run; key is the JCE private key to sign with or public key to verify with. */
    private static Run start(int hashAlg, int sigAlg, java.security.Key key, boolean cut) throws FCWJniException {
        MessageDigest digest = Algorithms.digest(hashAlg);
        String hash = digest.getAlgorithm();
        int bits = key instanceof RSAKey rsa ? rsa.getModulus().bitLength()
                : key instanceof ECKey ec ? ec.getParams().getOrder().bitLength() : 0;
        AlgorithmIdentifier digestInfo = null;
        try {
            java.security.Signature raw;
            if (sigAlg == AlgorithmType.RSA || sigAlg == AlgorithmType.SIGN_RSA_PKCS1_v1_5) {
                raw = java.security.Signature.getInstance("NONEwithRSA", "BC");
                digestInfo = new AlgorithmIdentifier(
                        new DefaultDigestAlgorithmIdentifierFinder().find(hash).getAlgorithm(), DERNull.INSTANCE);
            } else if (sigAlg == AlgorithmType.SIGN_RSA_PKCS1_PSS) {
                raw = java.security.Signature.getInstance("RAWRSASSA-PSS", "BC");
                int length = digest.getDigestLength();
                raw.setParameter(new PSSParameterSpec(hash, "MGF1", new MGF1ParameterSpec(hash),
                        Math.max(0, Math.min(length, (bits + 6) / 8 - length - 2)), 1));
            } else if (sigAlg == AlgorithmType.ECC || sigAlg == AlgorithmType.SIGN_ECDSA) {
                raw = java.security.Signature.getInstance("NONEwithECDSA", "BC");
            } else {
                throw new FCWJniException("Not a signature algorithm: " + sigAlg);
            }
            if (key instanceof java.security.PrivateKey priKey)
                raw.initSign(priKey, KeyStandIn.RANDOM);
            else
                raw.initVerify((java.security.PublicKey) key);
            return new Run(digest, raw, digestInfo, cut ? (bits + 7) / 8 : Integer.MAX_VALUE);
        } catch (GeneralSecurityException e) {
            throw new FCWJniException(e);
        }
    }

    /** Hands the run's digest (cut, and in a DigestInfo for PKCS#1 v1.5) to the raw signature. */
    private static java.security.Signature finish(Run run) throws FCWJniException {
        byte[] hash = run.digest().digest();
        hash = Arrays.copyOf(hash, Math.min(hash.length, run.cut()));
        try {
            if (run.digestInfo() != null)
                hash = new DigestInfo(run.digestInfo(), hash).getEncoded(ASN1Encoding.DER);
            run.raw().update(hash);
        } catch (IOException | SignatureException e) {
            throw new FCWJniException(e);
        }
        return run.raw();
    }

    private static byte[] sign(Run run) throws FCWJniException {
        try {
            return finish(run).sign();
        } catch (SignatureException e) {
            throw new FCWJniException(e);
        }
    }

    /** False for a wrong or malformed signature. */
    private static boolean verify(Run run, byte[] signature, int length) throws FCWJniException {
        try {
            return finish(run).verify(Arrays.copyOf(signature, length));
        } catch (SignatureException | RuntimeException e) {
            return false;
        }
    }

    /** A run over the whole message at once. */
    private static Run once(int hashAlg, int sigAlg, java.security.Key key, boolean cut, byte[] data, int length)
            throws FCWJniException {
        Run run = start(hashAlg, sigAlg, key, cut);
        run.digest().update(data, 0, length);
        return run;
    }

    static void JNISignInit(Signature self, int hashAlg, int sigAlg, PrivateKey priKey) throws FCWJniException {
        Dispatcher.hold(self, start(hashAlg, sigAlg, PrivateKeyStandIn.key(priKey), false));
    }

    static void JNISignUpdate(Signature self, byte[] data, int dataLeng) throws FCWJniException {
        Dispatcher.state(self, Run.class).digest().update(data, 0, dataLeng);
    }

    static byte[] JNISignFinal(Signature self) throws FCWJniException {
        return sign(Dispatcher.state(self, Run.class));
    }

    static byte[] JNISign(Signature self, int hashAlg, int sigAlg, PrivateKey priKey, byte[] data, int dataLength)
            throws FCWJniException {
        return sign(once(hashAlg, sigAlg, PrivateKeyStandIn.key(priKey), false, data, dataLength));
    }

    static byte[] JNISignKey(Signature self, int hashAlg, int sigAlg, PrivateKey priKey, byte[] data, int dataLength)
            throws FCWJniException {
        return sign(once(hashAlg, sigAlg, PrivateKeyStandIn.key(priKey), true, data, dataLength));
    }

    static void JNIVerifyInit(Signature self, int hashAlg, int sigAlg, PublicKey pubKey) throws FCWJniException {
        Dispatcher.hold(self, start(hashAlg, sigAlg, PublicKeyStandIn.key(pubKey), false));
    }

    static void JNIVerityUpdate(Signature self, byte[] data, int dataLeng) throws FCWJniException {
        JNISignUpdate(self, data, dataLeng);
    }

    static boolean JNIVerifyFinal(Signature self, byte[] signature, int signatureLeng) throws FCWJniException {
        return verify(Dispatcher.state(self, Run.class), signature, signatureLeng);
    }

    static boolean JNIVerify(Signature self, int hashAlg, int sigAlg, PublicKey pubKey, byte[] data, int dataLength,
            byte[] signature, int signatureLength) throws FCWJniException {
        return verify(once(hashAlg, sigAlg, PublicKeyStandIn.key(pubKey), false, data, dataLength), signature,
                signatureLength);
    }

    static boolean JNIVerifyKey(Signature self, int hashAlg, int sigAlg, PublicKey pubKey, byte[] data,
            int dataLength, byte[] signature, int signatureLength) throws FCWJniException {
        return verify(once(hashAlg, sigAlg, PublicKeyStandIn.key(pubKey), true, data, dataLength), signature,
                signatureLength);
    }

    static void JNISignCTXRelease(Signature self) {
        Dispatcher.release(self);
    }
}
