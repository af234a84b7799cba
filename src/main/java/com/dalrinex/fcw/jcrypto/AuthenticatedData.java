/*
 * Computes or checks the MAC of CMS authenticated data through native calls, tracked by a status
 * field. initMac or initVerify opens a session, update sends each chunk to the native call that
 * matches the status, and finalMac or finalVerify closes the session and resets the status.
 */
package com.dalrinex.fcw.jcrypto;

public class AuthenticatedData extends CMSRecipientInfo {
	/**
	 * Equals CMS.UNKNOWN, which is 0, so a new object rejects update until a session is opened.
	 */
	final int UNINITIALIZED   = CMS.UNKNOWN;
	final int MAC = 1;
	final int VERIFY = 2;

	/**
	 * These hide the equal-valued constants inherited from CMSRecipientInfo.
	 */
	public static final byte USE_KEYID 	= 1;
	public static final byte USE_SERIAL = 2;

	private int status;

	private native void JNICMSAuthDataMACInit(int hmacAlgType, int type);
	private native void JNICMSAuthDataMACUpdate(byte[] data, int dataLength);
	private native void JNICMSAuthDataMACFinal();
	private native void JNICMSAuthDataVerifyInit(int type);
	private native void JNICMSAuthDataVerifyUpdate(byte[] data, int dataLength);
	private native boolean JNICMSAuthDataVerifyFinal();
	private native byte[] JNICMSAuthDataGetData();

	/**
	 * AuthenticatedData Constructor <br>
	 */
	public AuthenticatedData(){
		this.handleAddress = 0;
		this.contentType = AUTHENTICATED_DATA;
		this.status = UNINITIALIZED;
	}

	public void initMac(int hmacAlgType) throws FCWJniException{
		if(!isMACAlgorithm(hmacAlgType)){
			throw new FCWJniException("Invalid Parameter : hmacAlgType");
		}
		else{
			JNICMSAuthDataMACInit(hmacAlgType, 0);
			this.status = MAC;
		}
	}

	public void initMac(int hmacAlgType, int type) throws FCWJniException{
		if(!isMACAlgorithm(hmacAlgType)){
			throw new FCWJniException("Invalid Parameter : hmacAlgType");
		}
		else{
			JNICMSAuthDataMACInit(hmacAlgType, type);
			this.status = MAC;
		}
	}

	public void update(byte[] data) throws FCWJniException{
		if(status == MAC){
			// Null and empty input both reach the native side as (null, 0) rather than throwing.
			if(data != null && data.length != 0){
				JNICMSAuthDataMACUpdate(data, data.length);
			}
			else{
				JNICMSAuthDataMACUpdate(null, 0);
			}
		}
		else if(status == VERIFY){
			if(data != null && data.length != 0){
				JNICMSAuthDataVerifyUpdate(data, data.length);
			}
			else{
				JNICMSAuthDataVerifyUpdate(null, 0);
			}
		}
		else{
			throw new FCWJniException("Invalid Use \nPlease, Use initMac() or initVerify(), first.");
		}
	}

	public void finalMac() throws FCWJniException{
		if(status == MAC){
			JNICMSAuthDataMACFinal();
		}
		else{
			// The throw skips the reset below, so an open verify session survives a mistaken
			// finalMac.
			throw new FCWJniException("Invalid Use \nCurrent Status is NOT MAC.");
		}
		this.status = UNINITIALIZED;
	}

	/**
	 * There is no status check here, so this replaces an open MAC session without finishing it.
	 */
	public void initVerify(){
		JNICMSAuthDataVerifyInit(0);
		this.status = VERIFY;
	}

	public void initVerify(int type){
		JNICMSAuthDataVerifyInit(type);
		this.status = VERIFY;
	}

	public boolean finalVerify() throws FCWJniException{
		if(status != VERIFY){
			throw new FCWJniException("Invalid Use \nCurrent Status is NOT VERIFY.");
		}
		else{
			// The status is cleared before the native call, so even a failing verification needs a
			// new initVerify before another update.
			status = UNINITIALIZED;
			return JNICMSAuthDataVerifyFinal();
		}
	}

	public byte[] getData(){
		return JNICMSAuthDataGetData();
	}
}
