package com.dalrinex.fcw.jcrypto;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.encodings.OAEPEncoding;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jcajce.provider.util.DigestFactory;

/**
 * Stand-in for the native engine's AsymmetricCipher entries: RSAES-PKCS1-v1_5 and RSAES-OAEP with
 * BouncyCastle's lightweight encodings, so that an OAEP seed can be given.
 */
final class AsymmetricCipherStandIn {
    private AsymmetricCipherStandIn() {
    }

    /**
     * RSA encryption with a public key or decryption with a private key. For OAEP, hashAlg and
     * mgfHashAlg are hash codes; a null seed is random, a given one must be as long as the hash.
     */
    static byte[] rsa(java.security.Key key, boolean oaep, int hashAlg, int mgfHashAlg, byte[] label, byte[] seed,
            byte[] data) throws FCWJniException {
        boolean encrypt = key instanceof java.security.PublicKey;
        try {
            AsymmetricKeyParameter params = encrypt ? PublicKeyFactory.createKey(key.getEncoded())
                    : PrivateKeyFactory.createKey(key.getEncoded());
            if (!(params instanceof RSAKeyParameters))
                throw new FCWJniException("Not an RSA key.");
            AsymmetricBlockCipher cipher = new PKCS1Encoding(new RSABlindedEngine());
            SecureRandom random = KeyStandIn.RANDOM;
            if (oaep) {
                Digest hash = DigestFactory.getDigest(Algorithms.hash(hashAlg));
                cipher = new OAEPEncoding(new RSABlindedEngine(), hash,
                        DigestFactory.getDigest(Algorithms.hash(mgfHashAlg)), label);
                if (seed != null && encrypt) {
                    if (seed.length != hash.getDigestSize())
                        throw new FCWJniException("The OAEP seed must be as long as the hash.");
                    random = new SecureRandom() {
                        @Override
                        public void nextBytes(byte[] bytes) {
                            System.arraycopy(seed, 0, bytes, 0, bytes.length);
                        }
                    };
                }
            }
            cipher.init(encrypt, new ParametersWithRandom(params, random));
            return cipher.processBlock(data, 0, data.length);
        } catch (IOException | InvalidCipherTextException | RuntimeException e) {
            throw new FCWJniException(encrypt ? "RSA encryption failed." : "RSA decryption failed.", e);
        }
    }

    /** The hash code of an RSA_MGF1_* code (0xD000 SHA1 down to 0x9000 SHA512). */
    static int mgfHash(int maskGenAlgType) throws FCWJniException {
        if (maskGenAlgType < AlgorithmType.RSA_MGF1_SHA512 || maskGenAlgType > AlgorithmType.RSA_MGF1_SHA1
                || (maskGenAlgType & 0xfff) != 0)
            throw new FCWJniException("Unknown MGF1 algorithm: " + maskGenAlgType);
        return AlgorithmType.SHA1 + ((AlgorithmType.RSA_MGF1_SHA1 - maskGenAlgType) >> 12) * 0x10;
    }

    private static byte[] run(int rsaType, java.security.Key key, int hashAlgType, int maskGenAlgType,
            byte[] oaepLabel, int labelByteLength, byte[] oaepSeed, byte[] msg, int msgByteLength)
            throws FCWJniException {
        boolean oaep = rsaType == AlgorithmType.RSA_PKCS1_OAEP;
        return rsa(key, oaep, hashAlgType, oaep ? mgfHash(maskGenAlgType) : 0,
                oaepLabel == null ? null : Arrays.copyOf(oaepLabel, labelByteLength), oaepSeed,
                Arrays.copyOf(msg, msgByteLength));
    }

    static byte[] JNIAsymmEncrypt(AsymmetricCipher self, int rsaType, PublicKey rsa, int hashAlgType,
            int maskGenAlgType, byte[] oaepLabel, int labelByteLength, byte[] oaepSeed, byte[] msg, int msgByteLength)
            throws FCWJniException {
        return run(rsaType, PublicKeyStandIn.key(rsa), hashAlgType, maskGenAlgType, oaepLabel, labelByteLength,
                oaepSeed, msg, msgByteLength);
    }

    static byte[] JNIAsymmDecrypt(AsymmetricCipher self, int rsaType, PrivateKey rsa, int hashAlgType,
            int maskGenAlgType, byte[] oaepLabel, int labelByteLength, byte[] oaepSeed, byte[] msg, int msgByteLength)
            throws FCWJniException {
        return run(rsaType, PrivateKeyStandIn.key(rsa), hashAlgType, maskGenAlgType, oaepLabel, labelByteLength,
                oaepSeed, msg, msgByteLength);
    }
}
