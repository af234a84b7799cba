package com.dalrinex.fcw.jcrypto;

/**
 * Symmetric encryption and decryption over a native cipher context, in multipart mode (init,
 * update, final) or single-call mode (doEncrypt, doDecrypt).
 */
public class SymmetricCipher extends FCWBase {

	// Thess variables is for use to check current status.
	private static final int UNINITIALIZED = 0x00;
	private static final int ENCRYPT = 0x01;
	private static final int DECRYPT = 0x02;

	/**
	 * Set by the init methods and never reset after a final call.
	 */
	private int status = UNINITIALIZED;
	/**
	 * Only tested in finalize; nothing shown here sets it, so release depends on the native side
	 * writing it.
	 */
	private long handleAddress = 0x00;

	// ======================================================================
	// Functions definition which will be used by JNI.
	// ======================================================================
	/* native functions for encrypt */
	private native void JNIEncryptInit(int algType, Key key, byte[] iv);

	private native byte[] JNIEncryptUpdate(byte[] data, int dataLen, int lastBatch);

	private native byte[] JNIEncryptFinal();

	private native byte[] JNIEncrypt(int algType, Key key, byte[] iv, byte[] data, int dataLen);

	/* native functions for decrypt */
	private native void JNIDecryptInit(int algType, Key key, byte[] iv);

	private native byte[] JNIDecryptUpdate(byte[] data, int dataLen, int lastBatch);

	private native byte[] JNIDecryptFinal();

	private native byte[] JNIDecrypt(int algType, Key key, byte[] iv, byte[] data, int dataLen);

	/* Other native functions for Cipher */
	private native void JNICipherCTXRelease();

	private native long JNICipherCTXAlgorithm();

	// ======================================================================
	// Native Functions definition end.
	// ======================================================================

	/**
	 * Initialize encrypt operation
	 * 
	 * @params algType - the algorithm type
	 * @params key - key data
	 * @return None
	 */
	public void initEncrypt(int algType, Key key) throws FCWJniException {
		// Rejects the algorithm before the status changes, so a failed init leaves the previous
		// mode in place.
		if (!isSymmCipherAlgorithm(algType)) {
			throw new FCWJniException("Invalid Parameter : algType"); //$NON-NLS-1$
		}

		this.status = ENCRYPT;
		// A null IV is handed to the native side for algorithms or modes that take none.
		JNIEncryptInit(algType, key, null);

		return;
	}

	/**
	 * Initialize encrypt operation
	 * 
	 * @params algType - the algorithm type
	 * @params key - key data
	 * @params iv - iv value
	 * @return None
	 */
	public void initEncrypt(int algType, Key key, byte[] iv) throws FCWJniException {
		if (!isSymmCipherAlgorithm(algType)) {
			throw new FCWJniException("Invalid Parameter : algType"); //$NON-NLS-1$
		}

		this.status = ENCRYPT;
		JNIEncryptInit(algType, key, iv);

		return;
	}

	/**
	 * Initialize decrypt operation
	 * 
	 * @params algType - the algorithm type
	 * @params key - key data
	 * @return None
	 */
	public void initDecrypt(int algType, Key key) throws FCWJniException {
		if (!isSymmCipherAlgorithm(algType)) {
			throw new FCWJniException("Invalid Parameter : algType"); //$NON-NLS-1$
		}

		this.status = DECRYPT;
		JNIDecryptInit(algType, key, null);

		return;
	}

	/**
	 * Initialize decrypt operation
	 * 
	 * @params algType - the algorithm type
	 * @params key - Symmetric key data
	 * @params iv - iv value
	 * @return None
	 */
	public void initDecrypt(int algType, Key key, byte[] iv) throws FCWJniException {
		if (!isSymmCipherAlgorithm(algType)) {
			throw new FCWJniException("Invalid Parameter : algType"); //$NON-NLS-1$
		}

		this.status = DECRYPT;
		JNIDecryptInit(algType, key, iv);

		return;
	}

	/**
	 * Encrypt and Decrypt in MultiPart mode
	 * 
	 * @params data - data that want to encrypt or decrypt
	 * @return data - encrypted or decrypted data
	 */
	public byte[] update(byte[] data) throws FCWJniException {
		byte[] result = null;
		if (this.status == ENCRYPT) {
			// Passes 0 as the last-batch flag, so this overload always marks the chunk as not the
			// last one.
			result = JNIEncryptUpdate(data, data.length, 0);
		} else if (this.status == DECRYPT) {
			result = JNIDecryptUpdate(data, data.length, 0);
		} else {
			throw new FCWJniException("Invalid Use \nPlease, Use initEncrypt() or initDecrypt(), first."); //$NON-NLS-1$
		}

		return result;
	}

	/**
	 * Encrypt and Decrypt in MultiPart mode
	 * 
	 * @params data - data that want to encrypt or decrypt
	 * @params last - did we get last batch for doUpdate data ? (TRUE of FALSE)
	 * @return data - encrypted or decrypted data
	 */
	public byte[] update(byte[] data, int last) throws FCWJniException {
		byte[] result = null;
		if (this.status == ENCRYPT) {
			// last is forwarded unchanged as the native last-batch flag; no range check is made
			// here.
			result = JNIEncryptUpdate(data, data.length, last);
		} else if (this.status == DECRYPT) {
			result = JNIDecryptUpdate(data, data.length, last);
		} else {
			throw new FCWJniException("Invalid Use \nPlease, Use initEncrypt() or initDecrypt(), first."); //$NON-NLS-1$
		}

		return result;
	}

	/**
	 * Encrypt final operation for MultiPart mode
	 * 
	 * @return data - encrypted data
	 */
	public byte[] finalEncrypt() throws FCWJniException {
		// Only valid after initEncrypt; a decrypt context gives the exception below instead of
		// output.
		if (this.status == ENCRYPT) {
			return JNIEncryptFinal();
		}

		throw new FCWJniException("Invalid Use \nPlease, Use initEncrypt() and update(), first."); //$NON-NLS-1$
	}

	/**
	 * Decrypt final operation for MultiPart mode
	 * 
	 * @return data - decrypted data
	 */
	public byte[] finalDecrypt() throws FCWJniException {
		if (this.status == DECRYPT) {
			return JNIDecryptFinal();
		}

		throw new FCWJniException("Invalid Use \nPlease, Use initDecrypt() and update(), first."); //$NON-NLS-1$
	}

	/**
	 * Encrypt operation in SinglePart mode
	 * 
	 * @params algType - Crypto algorithm type
	 * @params key - user defined key
	 * @params iv - ivdata
	 * @params data - data what want to do Encrypt
	 * @return byte[] - encrypted data
	 */
	public byte[] doEncrypt(int algType, Key key, byte[] iv, byte[] data) throws FCWJniException {
		if (!isSymmCipherAlgorithm(algType)) {
			throw new FCWJniException("Invalid Parameter : algType"); //$NON-NLS-1$
		}

		// Single-call mode does not read or change status, so it can run between multipart steps
		// without switching their mode.
		return JNIEncrypt(algType, key, iv, data, data.length);
	}

	/**
	 * Encrypt operation in SinglePart mode
	 * 
	 * @params algType - Crypto algorithm type
	 * @params key - user defined key
	 * @params data - data what want to do Encrypt
	 * @return byte[] - encrypted data
	 */
	public byte[] doEncrypt(int algType, Key key, byte[] data) throws FCWJniException {
		if (!isSymmCipherAlgorithm(algType)) {
			throw new FCWJniException("Invalid Parameter : algType"); //$NON-NLS-1$
		}

		// Same as the IV overload, but with a null IV.
		return JNIEncrypt(algType, key, null, data, data.length);
	}

	/**
	 * Decrypt operation in SinglePart mode
	 * 
	 * @params algType - Crypto algorithm type
	 * @params key - user defined key
	 * @params iv - ivdata
	 * @params data - data what want to do Decrypt
	 * @return byte[] - decrypted data
	 */
	public byte[] doDecrypt(int algType, Key key, byte[] iv, byte[] data) throws FCWJniException {
		if (!isSymmCipherAlgorithm(algType)) {
			throw new FCWJniException("Invalid Parameter : algType"); //$NON-NLS-1$
		}

		// Throws NullPointerException on null data before the native call.
		return JNIDecrypt(algType, key, iv, data, data.length);
	}

	/**
	 * Decrypt operation in SinglePart mode
	 * 
	 * @params algType - Crypto algorithm type
	 * @params key - user defined key
	 * @params data - data what want to do Decrypt
	 * @return byte[] - decrypted data
	 */
	public byte[] doDecrypt(int algType, Key key, byte[] data) throws FCWJniException {
		if (!isSymmCipherAlgorithm(algType)) {
			throw new FCWJniException("Invalid Parameter : algType"); //$NON-NLS-1$
		}

		return JNIDecrypt(algType, key, null, data, data.length);
	}

	/**
	 * Gets the algorithm type from this instance.
	 * 
	 * @params none
	 * @return algType - Cryptographic algorithm type (Hash to Long)
	 */
	public long getAlgorithm() {
		// Reads the algorithm from the current native context; no status check is made here.
		return JNICipherCTXAlgorithm();
	}

	protected void finalize() throws Throwable {
		try {
			// Release is skipped while the handle is zero, so a context that was never attached is
			// not freed.
			if (this.handleAddress != 0x00) {
				// Exceptions are swallowed because errors cannot be reported from finalize; Errors
				// still propagate.
				JNICipherCTXRelease();
			}
		} catch (Exception e) {
			// Nothing to do, because this is finalize method.
		} finally {
			// Runs even when the release throws.
			super.finalize();
		}
	}
}
