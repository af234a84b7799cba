package com.dalrinex.fcw.jcrypto;

/**
 * This class can be used to wrap a receipient's key using his key-encryption
 * key(KEK) or unwrap a wrapped receipient's key using his KEK.
 * 
 * @see AlgorithmType
 */
@SuppressWarnings("unused")
public class KeyWrapper extends FCWBase implements AlgorithmType{	
	native private byte[] JNIKeyWrap(int algType, Key KEK, byte[] iv, Key key);
	native private void JNIKeyUnwrap(int algType, Key KEK, byte[] iv, int option, Key key,
			byte[] wrapdedKey, int wrappedKeyLen);
	native private byte[] JNIRSAKeyWrapPKCS(PublicKey publicKey, Key key);
	native private void JNIRSAKeyUnwrapPKCS(PrivateKey privateKey, int option, Key key,
			byte[] wrapdedKey, int wrappedKeyLen);
	native private byte[] JNIRSAKeyWrapOAEP(int hashAlgType, byte[] mgfSeed,
			int mgfSeedLen, PublicKey publicKey, Key key);
	native private byte[] JNIRSAKeyUnwrapOAEP(int hashAlgType, byte[] mgfSeed,
			int mgfSeedLen, int option, Key key, PrivateKey privateKey,
			byte[] wrapdedKey, int wrappedKeyLen);

	public KeyWrapper() {
	}
	

	/**
	 * Wrap a given key with a symmetric key-encryption key (KEK), using the
	 * wrap algorithm derived from the KEK's algorithm.
	 * 
	 * @param KEK
	 *            wrap key
	 * @param key
	 *            key to be wrapped
	 * @throws FCWJniException
	 */
	public byte[] doWrap(Key KEK, Key key) throws FCWJniException {
		// Maps a KEK algorithm to its wrap code using only the low 4 bits. Example: SEED gives
		// WRAP_SEED.
		int algType = (KEK.getAlgorithm() & 0xf) | MODE_WRAP;
		if (!this.isWrapAlgorithm(algType)) {
			throw new FCWJniException("KEK is not for Key Wrapping");
		}

		return JNIKeyWrap(algType, KEK, null, key);
	}

	/**
	 * This function wraps a key with a key-encryption key (KEK) using a
	 * specified algorithm.
	 * 
	 * @param algType
	 *            ARIA SEED LEA AES
	 * @param KEK
	 *            symmetric key wrapping key
	 * @param key
	 *            key to be wrapped
	 * @return the wrapped key
	 */
	public byte[] doWrap(int algType,Key KEK, Key key) {
		// Skips the wrap-algorithm check that the two-argument form makes, so algType is passed
		// through unchecked.
		return JNIKeyWrap(algType, KEK, null, key);
	}

	/**
	 * Wraps a key with a RSA PKCS#1 Wrapping.
	 * 
	 * @param publicKey
	 *            RSA wrapping key
	 * @param key
	 *            key to be wrapped
	 * @throws FCWJniException
	 */
	public byte[] doRSAWrap(PublicKey publicKey, Key key)
			throws FCWJniException {
		// Accepts only RSA keys; other asymmetric keys are rejected before the native call.
		if (publicKey.getAlgorithm() != RSA) {
			throw new FCWJniException("KEK is not for Key Wrapping");
		}
		return JNIRSAKeyWrapPKCS(publicKey, key);
	}

	/**
	 * Wraps a key with a RSA OAEP Wrapping.
	 * 
	 * @param mgfAlgType
	 *            mgf algorithm type 1 {@link CryptoEnum.h}
	 * @param mgfSeed
	 *            seed to be used for generating main mask in RSAES-OAEP
	 * @param publicKey
	 *            RSA wrapping key
	 * @param key
	 *            key to be wrapped
	 * @throws FCWJniException
	 */
	public byte[] doRSAWrapOAEP(int mgfAlgType, byte[] mgfSeed,
			PublicKey publicKey, Key key) throws FCWJniException {
		if (publicKey.getAlgorithm() != RSA) {
			throw new FCWJniException("KEK is not for Key Wrapping");
		}
		// The MGF hash must be one of the plain hash codes; MAC codes are rejected.
		if (!this.isHashAlgorithm(mgfAlgType)) {
			throw new FCWJniException("Invalid Algorithm Type");
		}

		// A null mgfSeed throws NullPointerException here, because its length is read first.
		return JNIRSAKeyWrapOAEP(mgfAlgType, mgfSeed, mgfSeed.length,
				publicKey, key);
	}

	/**
	 * Unwrap a wrapped key with a symmetric key-encryption key (KEK).
	 * 
	 * @param KEK
	 *            symmetric key wrapping key
	 * @param wrapData
	 *            wrapData to be unwrapped
	 * @param option
	 *            option
	 * @throws FCWJniException
	 */
	public Key doUnwrap(Key KEK, byte[] wrapData, int option) throws FCWJniException {
		// Uses the same mapping as doWrap, so a KEK unwraps only what its own algorithm family
		// wrapped.
		int algType = (KEK.getAlgorithm() & 0xf) | MODE_WRAP;
		if (!this.isWrapAlgorithm(algType)) {
			throw new FCWJniException("KEK is not for Key Wrapping");
		}		
		// The native call fills this empty key with the unwrapped value.
		Key destKey = new Key();
		JNIKeyUnwrap(algType, KEK, null, option, destKey, wrapData,	wrapData.length);
		return destKey;
	}
	
	
	/**
	 * Unwrap a wrapped key with a PKCS#1 Wrapping.
	 * 
	 * @param privateKey
	 *            RSA private key to unwrap with
	 * @param wrapData
	 *            wrapData to be unwrapped
	 * @param option
	 *            option
	 * @throws FCWJniException
	 */
	public Key doRSAUnwrap(PrivateKey privateKey, byte[] wrapData, int option)
			throws FCWJniException {
		// Only RSA keys are accepted, as in doRSAWrap.
		if (privateKey.getAlgorithm() != RSA) {
			throw new FCWJniException("KEK is not for Key Wrapping");
		}
		Key destKey = new Key();
		JNIRSAKeyUnwrapPKCS(privateKey, option, destKey, wrapData, wrapData.length);
		return destKey;
	}
	
	/**
	 * Unwrap a wrapped key with a RSA OAEP Wrapping.
	 * 
	 * @param mgfAlgType
	 *            mgf algorithm type 1 {@link CryptoEnum.h}
	 * @param mgfSeed
	 *            seed to be used for generating main mask in RSAES-OAEP
	 * @param privateKey
	 *            RSA private key to unwrap with
	 * @param wrapData
	 *            wrappedData to be unwrapped
	 * @param option
	 *            option
	 * @throws FCWJniException
	 */
	public Key doRSAUnwrapOAEP(int mgfAlgType, byte[] mgfSeed,
			PrivateKey privateKey, byte[] wrapData, int option)
			throws FCWJniException {
		if (privateKey.getAlgorithm() != RSA) {
			throw new FCWJniException("KEK is not for Key Wrapping");
		}
		if (!this.isHashAlgorithm(mgfAlgType)) {
			throw new FCWJniException("Invalid Algorithm Type");
		}
		Key destKey = new Key();
		JNIRSAKeyUnwrapOAEP(mgfAlgType, mgfSeed, mgfSeed.length, option, destKey,
				privateKey, wrapData, wrapData.length);
		return destKey;
	}
	
}
