package com.dalrinex.fcw.jcrypto;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-in for the native engine: turns AlgorithmType codes into JCE algorithms of
 * the BouncyCastle provider, which Dispatcher registers.
 */
final class Algorithms {
    private static final String[] HASHES = { "MD5", "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512" };
    private static final String[] CIPHERS = { "DES", "DESede", "DESede", "AES", "AES", "AES", "SEED", "ARIA",
            "ARIA", "ARIA", "Camellia", "Camellia", "Camellia", "ARC4" };
    private static final FCWBase BASE = new FCWBase();

    private Algorithms() {
    }

    /** The JCE name of a hash code (0x10..0x60), with or without the HMAC bit. */
    static String hash(int algType) throws FCWJniException {
        int index = ((algType & ~AlgorithmType.HMAC) >> 4) - 1;
        if ((algType & ~AlgorithmType.HMAC & ~0xf0) != 0 || index < 0 || index >= HASHES.length)
            throw new FCWJniException("Unknown hash algorithm: " + algType);
        return HASHES[index];
    }

    static MessageDigest digest(int algType) throws FCWJniException {
        try {
            return MessageDigest.getInstance(hash(algType), "BC");
        } catch (GeneralSecurityException e) {
            throw new FCWJniException(e);
        }
    }

    /** The JCE name of the cipher in the low nibble of a symmetric code. */
    static String cipherName(int algType) throws FCWJniException {
        int index = (algType & 0xf) - 1;
        if (index < 0 || index >= CIPHERS.length || !BASE.isSymmCipherAlgorithm(algType))
            throw new FCWJniException("Unknown cipher algorithm: " + algType);
        if (index == AlgorithmType.RC4 - 1 && FCWBaseStandIn.kcmvp)
            throw new FCWJniException("RC4 is not allowed in KCMVP mode.");
        return CIPHERS[index];
    }

    /** Key length in bytes of a symmetric code, or of a MAC code's hash. */
    static int keyLength(int algType) throws FCWJniException {
        return BASE.isMACAlgorithm(algType) ? digest(algType).getDigestLength() : BASE.getAlgorithmKeyLength(algType);
    }

    /**
     * A cipher for the code's algorithm, mode (ECB when none is given) and padding, ready to run.
     * A mode that needs an IV gets zeros when iv is null.
     */
    static Cipher cipher(int algType, byte[] key, byte[] iv, boolean encrypt) throws FCWJniException {
        String name = cipherName(algType);
        String mode = (algType & AlgorithmType.MODE_CBC) != 0 ? "CBC" : (algType & AlgorithmType.MODE_CFB) != 0 ? "CFB"
                : (algType & AlgorithmType.MODE_OFB) != 0 ? "OFB" : (algType & AlgorithmType.MODE_CTR) != 0 ? "CTR" : "ECB";
        String padding = (algType & AlgorithmType.PAD_PKCS) != 0 ? "PKCS5Padding" : "NoPadding";
        try {
            Cipher cipher = Cipher.getInstance(name.equals("ARC4") ? name : name + "/" + mode + "/" + padding, "BC");
            SecretKeySpec spec = new SecretKeySpec(key, name);
            int op = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (name.equals("ARC4") || mode.equals("ECB"))
                cipher.init(op, spec);
            else
                cipher.init(op, spec, new IvParameterSpec(iv != null ? iv : new byte[cipher.getBlockSize()]));
            return cipher;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new FCWJniException(e);
        }
    }
}
