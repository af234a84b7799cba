/*
 * Generates RSA or EC key pairs through BouncyCastle's JCE provider and stores them on the given
 * key objects via Dispatcher.hold. For ECC, the size argument is a 1-based index into CURVES, so
 * size 1 selects secp112r1. The curve method maps a public key's named-curve OID back to that same
 * index, and algorithm maps JCE algorithm names to AlgorithmType codes.
 */
package com.dalrinex.fcw.jcrypto;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECNamedCurveGenParameterSpec;

/**
 * Stand-in for the native engine's key pair generation: RSA of the given size, or ECC on the curve
 * whose EllipticCurveType byte is given as the size. Keys are BouncyCastle's JCE keys.
 */
final class KeyPairGeneratorStandIn {
    /** Curve names in EllipticCurveType order, from byte 1. */
    static final List<String> CURVES = Arrays.asList("secp112r1", "secp112r2", "secp128r1", "secp128r2", "secp160k1",
            "secp160r1", "secp160r2", "secp192k1", "secp224k1", "secp224r1", "secp256k1", "secp384r1", "secp521r1",
            "prime192v1", "prime192v2", "prime192v3", "prime239v1", "prime239v2", "prime239v3", "prime256v1",
            "sect113r1", "sect113r2", "sect131r1", "sect131r2", "sect163k1", "sect163r1", "sect163r2", "sect193r1",
            "sect193r2", "sect233k1", "sect233r1", "sect239k1", "sect283k1", "sect283r1", "sect409k1", "sect409r1",
            "sect571k1", "sect571r1", "c2pnb163v1", "c2pnb163v2", "c2pnb163v3", "c2pnb176w1", "c2tnb191v1",
            "c2tnb191v2", "c2tnb191v3", "c2pnb208w1", "c2tnb239v1", "c2tnb239v2", "c2tnb239v3", "c2pnb272w1",
            "c2pnb304w1", "c2tnb359v1", "c2pnb368w1", "c2tnb431r1", "wap-wsg-idm-ecid-wtls1", "wap-wsg-idm-ecid-wtls3",
            "wap-wsg-idm-ecid-wtls4", "wap-wsg-idm-ecid-wtls5", "wap-wsg-idm-ecid-wtls6", "wap-wsg-idm-ecid-wtls7",
            "wap-wsg-idm-ecid-wtls8", "wap-wsg-idm-ecid-wtls9", "wap-wsg-idm-ecid-wtls10", "wap-wsg-idm-ecid-wtls11",
            "wap-wsg-idm-ecid-wtls12", "ipsec3", "ipsec4");

    private KeyPairGeneratorStandIn() {
    }

    static void JNIGenerateKeyPair(KeyPairGenerator self, int algType, int size, PrivateKey privateKey,
            PublicKey publicKey) throws FCWJniException {
        try {
            java.security.KeyPairGenerator generator;
            if (algType == AlgorithmType.RSA) {
                generator = java.security.KeyPairGenerator.getInstance("RSA", "BC");
                generator.initialize(size, KeyStandIn.RANDOM);
            } else if (algType == AlgorithmType.ECC) {
                if (size < 1 || size > CURVES.size() || ECNamedCurveTable.getOID(CURVES.get(size - 1)) == null)
                    throw new FCWJniException("Unsupported elliptic curve: " + size);
                generator = java.security.KeyPairGenerator.getInstance("EC", "BC");
                generator.initialize(new ECNamedCurveGenParameterSpec(CURVES.get(size - 1)), KeyStandIn.RANDOM);
            } else {
                throw new FCWJniException("Invalid key pair algorithm: " + algType);
            }
            KeyPair pair = generator.generateKeyPair();
            Dispatcher.hold(privateKey, pair.getPrivate());
            Dispatcher.hold(publicKey, pair.getPublic());
        } catch (GeneralSecurityException e) {
            throw new FCWJniException(e);
        }
    }

    /** RSA or ECC, as AlgorithmType codes, for a JCE key. */
    static int algorithm(java.security.Key key) throws FCWJniException {
        switch (key.getAlgorithm()) {
        case "RSA":
            return AlgorithmType.RSA;
        case "EC":
        case "ECDSA":
            return AlgorithmType.ECC;
        default:
            throw new FCWJniException("Unknown key algorithm: " + key.getAlgorithm());
        }
    }

    /** The EllipticCurveType byte of an EC public key's named curve. */
    static byte curve(java.security.PublicKey key) throws FCWJniException {
        SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(key.getEncoded());
        if (!(info.getAlgorithm().getParameters() instanceof ASN1ObjectIdentifier oid))
            throw new FCWJniException("The key is not on a named curve.");
        for (int i = 0; i < CURVES.size(); i++)
            if (oid.equals(ECNamedCurveTable.getOID(CURVES.get(i))))
                return (byte) (i + 1);
        throw new FCWJniException("Unknown elliptic curve: " + oid);
    }
}
