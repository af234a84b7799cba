/*
 * Checked exception that Key, KeyWrapper, Mac and MessageDigest throw when an argument fails
 * validation, such as an unsupported algorithm code.
 */
package com.dalrinex.fcw.jcrypto;

public class FCWJniException extends Exception {	
	private static final long serialVersionUID = 1L;

	public FCWJniException() {
		super();
	}
	
	public FCWJniException(String message) {
		super(message);
	}
	
	public FCWJniException(Throwable throwable) {
		super(throwable);
	}
	
	public FCWJniException(String message, Throwable throwable) {
		super(message,throwable);
	}

}
