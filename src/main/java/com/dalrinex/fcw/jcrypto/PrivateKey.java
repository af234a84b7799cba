package com.dalrinex.fcw.jcrypto;

/**
 * Java code in this class never sets handleAddress, so finalize releases native state only when it
 * is non-zero.
 */
public class PrivateKey extends FCWBase {
	private long handleAddress = 0;
	
	/**
	 * PrivateKey Object 의 ByteArray 형태
	 * @return PrivateKey Object 의 Byte[] 형태
	 */
	private native byte[] JNIPrivateKeyEncode();
	
	/**
	 * Byte Array 에서 PrivateKey 오브젝트 생성
	 * @param privateKey PrivateKey Object 의 ByteArray 형태
	 * @param privateKeyLength privateKey 길이
	 */
	private native void JNIPrivateKeyDecode(byte[] privateKey, int privateKeyLength);
	
	/**
	 * Byte Array 에서 Encrypted PrivateKey 오브젝트 생성 
	 * passwd는 key+hash 형태를 Base64 Decode한 정보 또는 protected Memory에 저장된
	 * DomainKey에 의해 제공된다.
	 * @param passwd 패스워드
	 * @param passwdLength 패스워드 길이
	 * @return Encrypted PrivateKey
	 */
	private native byte[] JNIPKCS8Enc(byte[] passwd, int passwdLength);
	
	/**
	 * Byte Array 에서 PrivateKey 오브젝트 생성
	 * @param priKey PrivateKey
	 * @param passwd 패스워드(binary 형태로 key+hash, domainkey 형태로 제공됨) 
	 * @param passwdLength passwd 길이
	 */
	private native void JNIPKCS8Dec(byte[] priKey, int priKeyLength,  byte[] passwd, int passwdLength);
	
	/**
	 * File 에서 Encrypted PrivateKey 오브젝트 생성
	 * @param priKeyPath PrivateKey 파일 정보
	 * @param passwd 패스워드
	 * @param passwdLength passwd 길이
	 */
	private native void JNIPKCS8EncFile(String priKeyPath, byte[] passwd, int passwdLength);
	
	/**
	 * File 에서 PrivateKey 오브젝트 생성
	 * @param priKeyPath Encrypted PrivateKey 파일 정보
	 * @param passwd 패스워드
	 * @param passwdLength passwd 길이
	 */
	private native void JNIPKCS8DecFile(String priKeyPath, byte[] passwd, int passwdLength);
	
	/**
	 * PrivateKey Release
	 */
	private native void JNIPrivateKeyRelease();
	
	private native long JNIPrivatKeyAlgorithm();
	
	/**
	 * PrivateKey 오브젝트 생성자
	 */
	public PrivateKey() {}
	
	/**
	 * PrivateKey 오브젝트 생성자
	 * @param priKey PrivateKey 정보
	 */
	public PrivateKey(byte[] priKey) {
		// priKey must be non-null, and the whole array is decoded.
		JNIPrivateKeyDecode(priKey, priKey.length);
	}
	
	
	public PrivateKey(byte[] encPriKey, String passwd) throws FCWJniException {
		// Goes through decryptPKCS8, so the same checkPasswd rule applies and a rejected password
		// throws from the constructor.
		decryptPKCS8(encPriKey, passwd);
	}

	/**
	 * PrivateKey 오브젝트 해제
	 */
	protected void finalize() throws Throwable {
		try {
			if(this.handleAddress != 0) {
				// Release exceptions are dropped so that super.finalize always runs.
				this.JNIPrivateKeyRelease();
			}
		} catch(Exception ignored) {
		} finally {
			super.finalize();
		}
	}

	/**
	 * PrivateKey의 ByteArray 형태 반환
	 * @return PrivateKey의 Byte[] 형태
	 */
	public byte[] encode() {
		return this.JNIPrivateKeyEncode();
	}
	
	/**
	 * Byte Array 에서 PrivateKey 오브젝트 생성
	 * @param priKey PrivateKey 정보
	 */
	public void decode(byte[] priKey) {
		this.JNIPrivateKeyDecode(priKey, priKey.length);
	}
	
	public byte[] encryptPKCS8(String passwd) throws FCWJniException {
		// Every PKCS#8 method runs checkPasswd before the native call, so a rejected password
		// never reaches native code.
		checkPasswd(passwd);
		return this.JNIPKCS8Enc(passwd.getBytes(), passwd.length());
	}

	public void decryptPKCS8(byte[] encPriKey, String passwd) throws FCWJniException {
		checkPasswd(passwd);
		this.JNIPKCS8Dec(encPriKey, encPriKey.length, passwd.getBytes(), passwd.length());
	}
	
	public void encryptPKCS8File(String priKeyPath, String passwd) throws FCWJniException {
		checkPasswd(passwd);
		this.JNIPKCS8EncFile(priKeyPath, passwd.getBytes(), passwd.length());
	}
	
	public void decryptPKCS8File(String priKeyPath, String passwd) throws FCWJniException {
		checkPasswd(passwd);
		this.JNIPKCS8DecFile(priKeyPath, passwd.getBytes(), passwd.length());
	}

	public long getHandle() {
		return this.handleAddress;
	}
	
	public int getAlgorithm() {
		// The native long is narrowed to int, so a value outside the int range would lose its high
		// bits.
		return (int)JNIPrivatKeyAlgorithm();
	}
}
