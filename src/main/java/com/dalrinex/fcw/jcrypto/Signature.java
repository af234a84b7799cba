package com.dalrinex.fcw.jcrypto;

/**
 * Multi-part use is initSign or initVerify, then update calls, then finalSign or finalVerify.
 * status decides which native path update takes.
 */
public class Signature extends FCWBase {
	
	private static final int UNINITIALIZED	= 0;
	private static final int SIGN			= 1;
	private static final int VERIFY			= 2;
	
	/**
	 * Starts as UNINITIALIZED, so calling update or a final method before any init throws.
	 */
	private int status = UNINITIALIZED;
	
	private long handleAddress = 0;
	
	private native void 	JNISignInit(int hashAlg, int sigAlg, PrivateKey priKey);
	private native void 	JNISignUpdate(byte[] data, int dataLeng);
	private native byte[]	JNISignFinal();
	private native byte[]	JNISign(int hashAlg, int sigAlg, PrivateKey priKey, byte[] data, int dataLength);
	private native byte[]	JNISignKey(int hashAlg, int sigAlg, PrivateKey priKey, byte[] data, int dataLength);
	private native void 	JNIVerifyInit(int hashAlg, int sigAlg, PublicKey pubKey);
	private native void 	JNIVerityUpdate(byte[] data, int dataLeng);
	private native boolean 	JNIVerifyFinal(byte[] signature, int signatureLeng);
	private native boolean 	JNIVerify(int hashAlg, int sigAlg, PublicKey pubKey, byte[] data, int dataLength, byte[] signature, int signatureLength);
	private native boolean 	JNIVerifyKey(int hashAlg, int sigAlg, PublicKey pubKey, byte[] data, int dataLength, byte[] signature, int signatureLength);
	private native void 	JNISignCTXRelease();
	
	/**
	 * Signature Instance 해제한다.
	 */
	protected void finalize() throws Throwable {
		try {
			if(this.handleAddress != 0) {
				this.JNISignCTXRelease();
			}
		} catch(Exception ignored) {
		} finally {
			super.finalize();
		}
	}

	/**
	 * Signature Init  
	 * @param hashAlg : Hash Algorithm
	 * @param sigAlg : Asymmetric Algorithm
	 * @param priKey : PrivateKey
	 * @throws FCWJniException
	 */
	public void initSign(int hashAlg, int sigAlg, PrivateKey priKey) throws FCWJniException {
		// Both algorithm IDs are checked before status changes or any native call is made.
		if(!isHashAlgorithm(hashAlg)){
			throw new FCWJniException("Invalid Parameter : hashAlgType");
		}				
		if(!isAsymmAlgorithm(sigAlg)){
			throw new FCWJniException("Invalid Parameter : sigAlgType");
		}
		
		// Neither finalSign nor finalVerify resets status. It changes only on the next init call.
		this.status = SIGN;
		
		this.JNISignInit(hashAlg, sigAlg,priKey);		
	}
	
	/**
	 * Signature Verify Init 
	 * @param hashAlg : Hash Algorithm
	 * @param sigAlg : Asymmetric Algorithm
	 * @param pubKey : PublicKey
	 * @throws FCWJniException
	 */
	public void initVerify(int hashAlg, int sigAlg, PublicKey pubKey) throws FCWJniException {
		if(!isHashAlgorithm(hashAlg)){
			throw new FCWJniException("Invalid Parameter : hashAlgType");
		}				
		if(!isAsymmAlgorithm(sigAlg)){
			throw new FCWJniException("Invalid Parameter : sigAlgType");
		}
		
		this.status = VERIFY;
		
		this.JNIVerifyInit(hashAlg, sigAlg,pubKey);
	}	
	
	/**
	 * Update 
	 * @param data : Single Part Data(평문)
	 * @throws FCWJniException
	 */
	public void update(byte[] data) throws FCWJniException {
		// One update method serves both modes; the branch follows the most recent init.
		if(this.status == SIGN) {
			this.JNISignUpdate(data, data.length);
		} else if(this.status == VERIFY) {
			this.JNIVerityUpdate(data, data.length);
		} else {
			throw new FCWJniException("Invalid Use \nPlease, Use initSign() or initVerify(), first.");
		}
	}	
	/**
	 * Signature Final
	 * @return byte[] : 서명값
	 * @throws FCWJniException
	 */
	public byte[] finalSign() throws FCWJniException {
		if(this.status == SIGN) {
			return this.JNISignFinal();
		} else {
			throw new FCWJniException("Invalid Use \nCurrent Status is NOT SIGN.");
		}
	}	
	/**
	 * Verify Final 
	 * @param data : Verify Final Data
	 * @return boolean : PASS 여부
	 * @throws FCWJniException
	 */
	public boolean finalVerify(byte[] data) throws FCWJniException {		
		if(this.status == VERIFY) {
			// The signature must be non-null, and its length is passed with it.
			return this.JNIVerifyFinal(data, data.length);
		} else {
			throw new FCWJniException("Invalid Use \nCurrent Status is NOT VERIFY.");
		}		
	}
	
	/**
	 * 단일 PART 서명 함수 
	 * @param hashAlg : Hash 알고리즘
	 * @param sigAlg : Signature 알고리즘
	 * @param priKey : PrivateKey
	 * @param data : 대상문서
	 * @return byte[] : 서명값
	 * @throws FCWJniException
	 */
	public byte[] doSign(int hashAlg, int sigAlg, PrivateKey priKey, byte[] data) throws FCWJniException {
		// The one-shot methods neither read nor change status, so they can be called without any
		// init.
		if(!isHashAlgorithm(hashAlg)){
			throw new FCWJniException("Invalid Parameter : hashAlgType");
		}				
		if(!isAsymmAlgorithm(sigAlg)){
			throw new FCWJniException("Invalid Parameter : sigAlgType");
		}		
		return this.JNISign(hashAlg,sigAlg,priKey,data,data.length);
	}
	
	/**
	 * 단일 PART 서명 함수(Key를 알고리즘에 따라 Truncation하는 루틴이 적용됨) 
	 * @param hashAlg : Hash 알고리즘
	 * @param sigAlg : Signature 알고리즘
	 * @param priKey : PrivateKey
	 * @param data : 대상문서
	 * @return byte[] : 서명값
	 * @throws FCWJniException
	 */	
	public byte[] doSignKey(int hashAlg, int sigAlg, PrivateKey priKey, byte[] data) throws FCWJniException {
		if(!isHashAlgorithm(hashAlg)){
			throw new FCWJniException("Invalid Parameter : hashAlgType");
		}				
		if(!isAsymmAlgorithm(sigAlg)){
			throw new FCWJniException("Invalid Parameter : sigAlgType");
		}		
		// Same checks as doSign. The only difference is that it calls JNISignKey.
		return this.JNISignKey(hashAlg,sigAlg,priKey,data,data.length);		
	}
	
	/**
	 * 단일 PART 서명 검증
	 * @param hashAlg : Hash 알고리즘
	 * @param sigAlg : Signature 알고리즘
	 * @param pubKey : PublicKey
	 * @param data : 대상문서
	 * @param signature : 서명값
	 * @return boolean : PASS 여부
	 * @throws FCWJniException
	 */
	public boolean doVerify(int hashAlg, int sigAlg, PublicKey pubKey, byte[] data, byte[] signature) throws FCWJniException { 
		if(!isHashAlgorithm(hashAlg)){
			throw new FCWJniException("Invalid Parameter : hashAlgType");
		}				
		if(!isAsymmAlgorithm(sigAlg)){
			throw new FCWJniException("Invalid Parameter : sigAlgType");
		}
		return this.JNIVerify(hashAlg,sigAlg,pubKey,data,data.length,signature,signature.length);
	}
	
	/**
	 * 단일 PART 서명 검증(Key를 알고리즘에 따라 Truncation하는 루틴이 적용됨)
	 * @param hashAlg : Hash 알고리즘
	 * @param sigAlg : Signature 알고리즘
	 * @param pubKey : PublicKey
	 * @param data : 대상문서
	 * @param signature : 서명값
	 * @return boolean : PASS 여부
	 * @throws FCWJniException
	 */
	public boolean doVerifyKey(int hashAlg, int sigAlg, PublicKey pubKey, byte[] data, byte[] signature) throws FCWJniException { 
		if(!isHashAlgorithm(hashAlg)){
			throw new FCWJniException("Invalid Parameter : hashAlgType");
		}				
		if(!isAsymmAlgorithm(sigAlg)){
			throw new FCWJniException("Invalid Parameter : sigAlgType");
		}
		return this.JNIVerifyKey(hashAlg,sigAlg,pubKey,data,data.length,signature,signature.length);
	}	
}
