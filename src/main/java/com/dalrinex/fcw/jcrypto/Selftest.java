package com.dalrinex.fcw.jcrypto;

public class Selftest extends FCWBase {
	
	/**
	 * JNI Selftest 수행함수
	 * @return Selftest Pass 여부
	 */
	private static native boolean JNISelftestAll();
	
	public Selftest() {}
	
	/**
	 * JNI Selftest 수행;
	 * @return 한 알고리즘이라도 Selftest가 실패할 경우 false를 리턴한다.
	 */
	public static boolean all() {
		// Static and stateless: one call runs every self-test and returns a single pass flag.
		return JNISelftestAll();
	}

	

}
