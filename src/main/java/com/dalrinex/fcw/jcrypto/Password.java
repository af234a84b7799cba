package com.dalrinex.fcw.jcrypto;

/**
 * Static wrappers over native password and device-ID functions, with no instance state.
 */
public class Password extends FCWBase {
	
	/**
	 * JNI 패스워드 생성 및 PrivateKey 복호화(Old Style) 
	 * @param randomData 패스워드 생성을 위한 Random Data (길이는 8~1024)
	 * @param randomLength Random Data 길이
	 * @return Generated Password
	 */
	private static native String JNIGenPasswd(byte[] randomData, int randomLength);
	
	/**
	 * JNI 패스워드 생성 및 PrivateKey 복호화 
	 * @param rep_number 반복 횟수
	 * @param rep_data 반복 데이터
	 * @param rep_length 반복 데이터 길이
	 * @return Generated Password
	 */
	private static native String JNIGenPasswdEx(int rep_number, byte[] rep_data, int rep_length);
	
	private static native String JNIDeviceID();
	
	/**
	 * PrivateKey 복호화를 위한 패스워드를 자동 생성한다. 
	 * @param random Password Generation을 위한 Random Data(길이 : 8~1024)
	 * @return Generated Password
	 */
	public static String generate(byte[] random) {
		// random must be non-null, and its full length is passed as the data length.
		return JNIGenPasswd(random, random.length);
	}

	/***
	 * 패스워드를 생성한다.
	 * @param rep_number 생성할 패스워드 길이
	 * @param rep_data randomData
	 * @return Generated Password
	 */
	public static String generate(int rep_number, byte[] rep_data) {
		// rep_data must be non-null. rep_number is passed through without a check.
		return JNIGenPasswdEx(rep_number, rep_data, rep_data.length);
	}
	
	/**
	 * 기기 고유의 식별자를 제공한다. 
	 * @return 기기 고유의 식별자
	 */
	public static String deviceID() {
		return JNIDeviceID();
	}

}
