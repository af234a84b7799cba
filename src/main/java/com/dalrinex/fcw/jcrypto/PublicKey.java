package com.dalrinex.fcw.jcrypto;

public class PublicKey extends FCWBase {
	/**
	 * Only ever 0 in Java code. finalize releases native state only when it is non-zero.
	 */
	private long handleAddress = 0;
	
	private native byte[]	JNIPublicKeyEncode();
	private native void		JNIPublicKeyDecode(byte[] encPubKey, int length);
	private native void		JNIPublicKeyEncodeFile(String fileName);
	private native void		JNIPublicKeyDecodeFile(String fileName);
	private native void		JNIPublicKeyRelease();
	private native long		JNIPublicKeyAlgorithm();
	private native byte     JNIPublicKeyECCurve();
    	
	public PublicKey() {}
	
	public PublicKey(byte[] encPubKey) {
		// Same as decode, so encPubKey must be non-null.
		decode(encPubKey);	    		
	}

	/**
	 * PublicKey Instance를 해제한다.
	 */
	protected void finalize() throws Throwable {
		try {
			if(this.handleAddress != 0) {
				this.JNIPublicKeyRelease();
			}
		} catch(Exception ignored) {
		} finally {
			// Runs even when release throws, because that exception is dropped.
			super.finalize();
		}
	}

	/**
	 * PublicKey를 바이트 정보로 만들어 리턴한다.
	 * @return PublicKey 정보(byte)
	 */
	public byte[] encode() {
		return this.JNIPublicKeyEncode();
	}
	
	/**
	 * 바이트 정보로 부터 PublicKey를 생성한다.
	 * @param encPubKey PublicKey 정보(byte)
	 */
	public void decode(byte[] encPubKey) {
		this.JNIPublicKeyDecode(encPubKey, encPubKey.length);
	}
	
	/**
	 * PublicKey오브젝트를 파일로 만든다.
	 * @param encPubKeyPath 파일경로
	 */
	public void encodeFile(String encPubKeyPath) {
		this.JNIPublicKeyEncodeFile(encPubKeyPath);
	}
	
	/**
	 * PublicKey파일로 부터 PublicKey오브젝트를 생성한다.
	 * @param encPubKeyPath 파일경로
	 */
	public void decodeFile(String encPubKeyPath) {
		this.JNIPublicKeyDecodeFile(encPubKeyPath);
	}
	
	public long getHandle() {
		return this.handleAddress;
	}
	
	public int getAlgorithm() {
		// The native long is narrowed to int, so high bits beyond the int range are dropped.
		return (int)JNIPublicKeyAlgorithm();
	}
	
	public byte getECType() {
		return JNIPublicKeyECCurve();
	}
}
