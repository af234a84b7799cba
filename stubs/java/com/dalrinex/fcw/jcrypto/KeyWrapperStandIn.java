package com.dalrinex.fcw.jcrypto;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native engine's KeyWrapper entries: RFC 3394 key wrap under the code's cipher
 * (BouncyCastle's AESWrap, SEEDWrap, ARIAWrap, CamelliaWrap) and RSA key transport (PKCS#1 v1.5
 * or OAEP, through AsymmetricCipherStandIn). An unwrapped key is filled with option as its
 * algorithm.
 */
final class KeyWrapperStandIn {
    private KeyWrapperStandIn() {
    }

    /** RFC 3394 wrap or unwrap of data under the KEK; the default IV is used, as callers give no iv. */
    private static byte[] wrap(int algType, Key kek, byte[] data, boolean wrap) throws FCWJniException {
        String name = Algorithms.cipherName(algType);
        try {
            Cipher cipher = Cipher.getInstance(name + "Wrap", "BC");
            cipher.init(wrap ? Cipher.WRAP_MODE : Cipher.UNWRAP_MODE, new SecretKeySpec(KeyStandIn.data(kek), name));
            return wrap ? cipher.wrap(new SecretKeySpec(data, "RAW"))
                    : cipher.unwrap(data, "RAW", Cipher.SECRET_KEY).getEncoded();
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new FCWJniException(wrap ? "Key wrap failed." : "Key unwrap failed.", e);
        }
    }

    static byte[] JNIKeyWrap(KeyWrapper self, int algType, Key kek, byte[] iv, Key key) throws FCWJniException {
        return wrap(algType, kek, KeyStandIn.data(key), true);
    }

    static void JNIKeyUnwrap(KeyWrapper self, int algType, Key kek, byte[] iv, int option, Key key,
            byte[] wrapdedKey, int wrappedKeyLen) throws FCWJniException {
        KeyStandIn.fill(key, option, wrap(algType, kek, Arrays.copyOf(wrapdedKey, wrappedKeyLen), false));
    }

    static byte[] JNIRSAKeyWrapPKCS(KeyWrapper self, PublicKey publicKey, Key key) throws FCWJniException {
        return AsymmetricCipherStandIn.rsa(PublicKeyStandIn.key(publicKey), false, 0, 0, null, null,
                KeyStandIn.data(key));
    }

    static void JNIRSAKeyUnwrapPKCS(KeyWrapper self, PrivateKey privateKey, int option, Key key, byte[] wrapdedKey,
            int wrappedKeyLen) throws FCWJniException {
        KeyStandIn.fill(key, option, AsymmetricCipherStandIn.rsa(PrivateKeyStandIn.key(privateKey), false, 0, 0,
                null, null, Arrays.copyOf(wrapdedKey, wrappedKeyLen)));
    }

    /** OAEP with hashAlgType as its hash and MGF1 hash and mgfSeed as its seed (random when empty). */
    static byte[] JNIRSAKeyWrapOAEP(KeyWrapper self, int hashAlgType, byte[] mgfSeed, int mgfSeedLen,
            PublicKey publicKey, Key key) throws FCWJniException {
        return AsymmetricCipherStandIn.rsa(PublicKeyStandIn.key(publicKey), true, hashAlgType, hashAlgType, null,
                mgfSeedLen == 0 ? null : Arrays.copyOf(mgfSeed, mgfSeedLen), KeyStandIn.data(key));
    }

    /** Fills key and also returns its bytes (KeyWrapper ignores them). */
    static byte[] JNIRSAKeyUnwrapOAEP(KeyWrapper self, int hashAlgType, byte[] mgfSeed, int mgfSeedLen, int option,
            Key key, PrivateKey privateKey, byte[] wrapdedKey, int wrappedKeyLen) throws FCWJniException {
        byte[] data = AsymmetricCipherStandIn.rsa(PrivateKeyStandIn.key(privateKey), true, hashAlgType, hashAlgType,
                null, null, Arrays.copyOf(wrapdedKey, wrappedKeyLen));
        KeyStandIn.fill(key, option, data);
        return data;
    }
}
