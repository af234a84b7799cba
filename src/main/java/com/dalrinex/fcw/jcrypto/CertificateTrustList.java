package com.dalrinex.fcw.jcrypto;

import java.util.Date;

/**
 * Wrapper over a native certificate trust list context; the handle is released in finalize.
 */
public class CertificateTrustList extends FCWBase {

	private long handleAddress;

	private native void JNICTLCreate(Certificate trustedCert, int inputType, long thisUpdate, long nextUpdate);
	private native boolean CTLHasTrustedList(Certificate tmpCert);
	private native long CTLGetThisUpdate();
	private native long CTLGetNextUpdate();
	private native void CTLRelease();

	public CertificateTrustList() { 
		handleAddress=0;	
	}
	
	/**
	 * 신뢰 목록을 생성한다.
	 */
	public void create(Certificate trustedCert, int inputType, Date thisUpdate, Date nextUpdate) {
		// Update times go to native code as epoch milliseconds.
		JNICTLCreate(trustedCert, inputType, thisUpdate.getTime(), nextUpdate.getTime());
	}
	
	/**
	 * 신뢰 유무 판단
	 * 
	 * @return <CODE>true</code> 리스트가 있을 경우 
	 * 		   <CODE>false</code> 리스트가 없을 경우
	 */
	public boolean isInCTL(Certificate tmpCert) {
		return CTLHasTrustedList(tmpCert);
	}

	/**
	 * 신뢰 목록의 THIS UPDATE 시간 확인
	 * 
	 * @return 시간 값 ( Date Type )
	 */
	public Date getThisUpdate() {
		// Date.setTime overwrites the current time, so the result holds only the native value.
		Date now = new Date();
		now.setTime(CTLGetThisUpdate());
		return now;
	}

	/**
	 * 신뢰 목록의 NEXT UPDATE 시간 확인
	 * @return 시간값 ( Date Type )
	 */
	public Date getNextUpdate() {
		Date now = new Date();
		now.setTime(CTLGetNextUpdate());	
		return now;
	}
	
	/**
	 * Release happens only for a nonzero handle, and errors during release are ignored.
	 */
	protected void finalize() throws Throwable { 
		try{
			if (handleAddress!=0){
				CTLRelease();
			}
		}catch(Exception e){

		}finally{
			super.finalize();
		}
	}
}
