/*
 * Signs or verifies CMS signed data through native calls, with a Java-side status field choosing
 * which native path update and the final steps take. Callers pick a mode with initSign or
 * initVerify, feed content through update, then call finalSign or finalVerify, which throw
 * FCWJniException if the status does not match. The signer and content accessors reach native code
 * with no status check, and those returning objects create them empty in Java for native code to
 * fill.
 */
package com.dalrinex.fcw.jcrypto;

import java.util.Date;

public class SignedData extends CMS {

	// Thess variables is for use to check current status.
	private static final int UNINITIALIZED = 0x00;
	private static final int SIGN = 0x01;
	private static final int VERIFY = 0x02;

	/**
	 * Starts as UNINITIALIZED and changes only in the init methods, so after a final call it keeps
	 * the last mode chosen and update still works.
	 */
	private int status;

	// ======================================================================
	// Functions definition which will be used by JNI.
	// ======================================================================
	/* native functions for CMS Signed Data signing */
	private native void JNICMSSignedDataSignInit(int algType, Certificate signerCert, PrivateKey privKey,
			long approvedFrom, Certificate intermedCert, CRL crl, int options);

	private native void JNICMSSignedDataSignUpdate(byte[] encoded, int length);

	private native void JNICMSSignedDataSignFinal();

	/* native functions for CMS Signed Data verifying */
	private native void JNICMSSignedDataVerifyInit(Certificate trustedCert, Certificate intermedCert, CRL crl,
			int options);

	private native void JNICMSSignedDataVerifyUpdate(byte[] encoded, int length);

	private native boolean JNICMSSignedDataVerifyFinal();

	private native byte[] JNICMSSignedDataGetData();

	private native void JNISignedDataGetCTL(CertificateTrustList ctl);

	private native byte[] JNISignedDataGetDigest(Certificate cert);

	private native void JNISignedDataSetSignature(byte[] signature, int sigLen, Certificate cert);

	private native int JNISignedDataGetSignerCount();

	private native void JNISignedDataGetSignerCert(int index, Certificate cert);

	// ======================================================================
	// Native Functions definition end.
	// ======================================================================

	public SignedData() {
		// Both fields come from a superclass; the handle starts at zero and the content type is
		// fixed before any init call.
		this.handleAddress = 0x00;
		this.contentType = SIGNED_DATA;
		this.status = UNINITIALIZED;
	}

	public void initSign(int algType, Certificate signerCert, PrivateKey privKey, Date date, Certificate intermedCert,
			CRL crl) {
		this.status = SIGN;
		// The date is turned into epoch milliseconds here, so a null date throws
		// NullPointerException after status has already switched to SIGN.
		JNICMSSignedDataSignInit(algType, signerCert, privKey, date.getTime(), intermedCert, crl, 0);

		return;
	}

	public void initSign(int algType, Certificate signerCert, PrivateKey privKey, Date date, Certificate intermedCert,
			CRL crl, int options) {
		this.status = SIGN;
		JNICMSSignedDataSignInit(algType, signerCert, privKey, date.getTime(), intermedCert, crl, options);

		return;
	}

	public void initVerify(Certificate trustedCert, Certificate intermedCert, CRL crl) {
		this.status = VERIFY;
		// The shorter overloads pass 0 as options.
		JNICMSSignedDataVerifyInit(trustedCert, intermedCert, crl, 0);

		return;
	}

	public void initVerify(Certificate trustedCert, Certificate intermedCert, CRL crl, int options) {
		this.status = VERIFY;
		JNICMSSignedDataVerifyInit(trustedCert, intermedCert, crl, options);

		return;
	}

	public void update() throws FCWJniException {
		if (this.status == VERIFY) {
			// Passes null with length 0; only VERIFY mode takes this form, and calling it before
			// initVerify or after initSign throws.
			JNICMSSignedDataVerifyUpdate(null, 0);
		} else {
			throw new FCWJniException("Invalid Use \nThis method is only for VERIFY mode. Please, Use initVerify() method first."); //$NON-NLS-1$
		}

		return;
	}

	public void update(byte[] data) throws FCWJniException {
		if (this.status == SIGN) {
			// Reading data.length means null data throws NullPointerException rather than
			// FCWJniException.
			JNICMSSignedDataSignUpdate(data, data.length);
		} else if (this.status == VERIFY) {
			JNICMSSignedDataVerifyUpdate(data, data.length);
		} else {
			throw new FCWJniException("Invalid Use \nPlease, Use initSign() or initVerify() methods first."); //$NON-NLS-1$
		}

		return;
	}

	public void finalSign() throws FCWJniException {
		if (this.status != SIGN)
			throw new FCWJniException("Invalid Use \nCurrent Status is NOT SIGN."); //$NON-NLS-1$
		JNICMSSignedDataSignFinal();
		return;
	}

	public boolean finalVerify() throws FCWJniException {
		if (this.status != VERIFY)
			throw new FCWJniException("Invalid Use \nCurrent Status is NOT VERIFY."); //$NON-NLS-1$

		return JNICMSSignedDataVerifyFinal();
	}

	public byte[] getData() {
		return JNICMSSignedDataGetData();
	}

	public CertificateTrustList getCTL() {
		// The list is created empty and native code fills it in place, so the caller always gets a
		// non-null object.
		CertificateTrustList ctl = new CertificateTrustList();
		JNISignedDataGetCTL(ctl);
		return ctl;
	}

	public byte[] getDigest(Certificate cert) {
		return JNISignedDataGetDigest(cert);
	}

	public void setSignature(byte[] signature, Certificate cert) {
		// The signature length is taken from the array, so a null signature throws
		// NullPointerException before the native call.
		JNISignedDataSetSignature(signature, signature.length, cert);

		return;
	}

	public int getSignerCount() {
		return JNISignedDataGetSignerCount();
	}

	public Certificate getSignerCert(int index) {
		// As with getCTL, an empty Certificate is filled by native code for the given signer
		// index.
		Certificate cert = new Certificate();
		JNISignedDataGetSignerCert(index, cert);
		return cert;
	}

	public static void main(String[] args) {
	}
}
