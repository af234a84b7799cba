package com.dalrinex.fcw.jcrypto;

/**
 * This class represents the functionality of a HMAC.
 * 
 * @see AlgorithmType
 */
@SuppressWarnings("unused")
public class Mac extends FCWBase {
	/**
	 * Zero means no native HMAC context. finalMac resets it to 0, so finalize skips the release
	 * after a completed MAC.
	 */
	private long handleAddress;

	native private void JNIHMACInit(int algType, Key key, int keyLen);
	native private void JNIHMACUpdate(byte[] message, int messageLen);
	native private byte[] JNIHMACFinal();
	native private byte[] JNIHMAC(int algType, Key key, byte[] message, int messageLen);
	native private void JNIDigestCTXRelease();
	native private int JNIDigestCTXAlgorithm();

	public Mac() {
		this.handleAddress = 0;
	}

	/**
	 * Checks the type only; it is not stored, so initMac must still be given the algorithm.
	 */
	public Mac(int algType) throws FCWJniException {
		if (!this.isMACAlgorithm(algType)) {
			throw new FCWJniException("Invalid Algorithm Type.");
		}
		this.handleAddress = 0;
	}

	/**
	 * Initializes a HMACContext object for MAC computation.
	 * 
	 * @param algType
	 *            Algorithm type 1 digest part. \link CryptoEnum.h \endlink
	 * @param key
	 *            The HMAC key
	 * @throws FCWJniException
	 */
	public void initMac(int algType, Key key)
			throws FCWJniException {
		if (!this.isMACAlgorithm(algType)) {
			throw new FCWJniException("Invalid Algorithm Type.");
		}
		// The key length comes from the key's algorithm, via getSize.
		JNIHMACInit(algType, key, key.getSize());
	}

	/**
	 * Updates the HMAC computation using a buffer.
	 * 
	 * @param message
	 *            The message chunk.
	 */
	public void updateMac(byte[] message) {
		JNIHMACUpdate(message, message.length);
	}

	/**
	 * Finalizes the HMAC computation.
	 * 
	 * @return byte[] MAC output buffer
	 */
	public byte[] finalMac() {
		byte[] mac = JNIHMACFinal();
		// Marks the context as consumed, so finalize does not release it again.
		handleAddress = 0;
		return mac;
	}

	/**
	 * Computes a MAC signature using a specified keyed hash function.
	 * 
	 * @param algType
	 *            Algorithm type 1 digest part. \link CryptoEnum.h \endlink
	 * @param key
	 *            The secret key
	 * @param message
	 *            The message
	 * @return byte[] MAC computation
	 * @throws FCWJniException
	 */
	public byte[] doMac(int algType, Key key, byte[] message)
			throws FCWJniException {
		if (!this.isMACAlgorithm(algType)) {
			throw new FCWJniException("Invalid Algorithm Type.");
		}
		// One-shot form with no separate init; a null message throws NullPointerException.
		return JNIHMAC(algType, key, message, message.length);
	}

	/**
	 * Gets MAC algorithm.
	 * 
	 * @return long MAC algorithm
	 */
	public long getAlgorithm() {
		return this.JNIDigestCTXAlgorithm();
	}

	/**
	 * Frees up memory when the MAC object is garbage-collected.
	 */
	protected void finalize() throws Throwable {
		try {
			if (this.handleAddress != 0)
				JNIDigestCTXRelease();
		} catch (Exception e) {
		} finally {
			super.finalize();
		}
	}

}
