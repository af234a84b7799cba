package com.dalrinex.fcw.jcrypto;

public class SecureRandom extends FCWBase {
	
	/**
	 * 난수생성기의 Seed를 설정한다.
	 * @param buffer seed byte 버퍼
	 * @param length seed 길이
	 */
	private native void JNISetSeed(byte[] buffer, int length);
	
	/**
	 * 난수를 요청한다.
	 * @param RandLength 요청 난수 길이
	 * @return 난수값(byte)
	 */
	private native byte[] JNIGenerateRandom(int RandLength);
	
	public SecureRandom() {}
	
	/**
	 * 난수 Seed를 설정한다.
	 * @param seed 설정할 seed(byte)
	 */
	public void setSeed(byte[] seed) {
		// seed must be non-null, and the whole array is used as the seed.
		this.JNISetSeed(seed, seed.length);
	}
	
	/**
	 * 난수를 생성한다. 
	 * @param length 생성할 난수의 길이
	 * @return 난수(byte)
	 */
	public byte[] genRandom(int length) {
		// length is passed to native code with no range check.
		return this.JNIGenerateRandom(length);
	}
}
