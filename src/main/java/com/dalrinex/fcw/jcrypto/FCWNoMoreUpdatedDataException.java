/*
 * Checked exception holding an optional message and cause, built through the same four Exception
 * constructors as FCWJniException.
 */
package com.dalrinex.fcw.jcrypto;

public class FCWNoMoreUpdatedDataException extends Exception {

	/**
	 * A fixed serial version keeps serialized instances readable across builds.
	 */
	private static final long serialVersionUID = 1L;
	
	public FCWNoMoreUpdatedDataException() {
		super();
	}	
	
	public FCWNoMoreUpdatedDataException(String message) {
		super(message);
	}
	
	public FCWNoMoreUpdatedDataException(Throwable throwable) {
		super(throwable);
	}
	
	public FCWNoMoreUpdatedDataException(String message, Throwable throwable) {
		super(message,throwable);
	}
}
