/*
 * Wraps a native domain-key record that holds key bytes, a counter, a domain ID, a key ID,
 * validity dates and a usage code, all reached through the JNI methods below. The create overloads
 * that take two counters first move the key forward with repeated derive calls, one per counter
 * step, and then store the result. The getters read fields back from the native record, and
 * finalize releases it only when handleAddress is nonzero.
 */
package com.dalrinex.fcw.jcrypto;

import java.util.Date;

public class DomainKey extends FCWBase 
{
	/**
	 * Usage codes passed as the last argument of create and returned by getUsage.
	 */
	public static final int DK_USAGE_FSNKEK				= 0;
	public static final int DK_USAGE_GENERALPROTECT		= 1;	
	public static final int DK_USAGE_ONLYUSE			= 2;	

	
	/**
	 * Native context handle; finalize releases nothing while it is zero.
	 */
	private long handleAddress;
	
	/**
	 * Each array travels with its length, and both dates arrive as milliseconds from
	 * Date.getTime().
	 */
	private native void JNIDomainKeyCreate(byte[] domainKey, int keyLength, int counter, byte[] domainID, int domainIDLength, byte[] keyID, long keyIDLength, long startDate, long expireDate, int usage);
	private native byte[] JNIDomainKeyGetKey();
	private native byte[] JNIDomainKeyGetDomainID();
	private native byte[] JNIDomainKeyGetKeyID();
	
	private native int JNIDomainKeyGetCounter();
	private native int JNIDomainKeyGetUsage();
	private native long JNIDomainKeyGetStartDate();
	private native long JNIDomainKeyGetExpireDate();
	
	private native void JNIDomainKeyRelease();

	private native byte[] JNIDomainKeyDerive(int keyLength, byte[] originKey, int originKeyLength, byte[] context, int contextLength);
	private native byte[] JNIDomainKeyDeriveEx(int deriveMethod, int keyLength, byte[] originKey, int originKeyLength, byte[] context, int contextLength);
	
	public DomainKey() {
		handleAddress 		= 0;	
	}	
	
	public void create(
			byte[] newDomainKey,
			int counter, 
			int currentCounter, 
			byte[] domainID, 
			byte[] keyID, 
			Date startDate, 
			Date expireDate,
			int usage)
			throws FCWJniException
	{
		// Equal counters pass this check and leave the key unchanged; for example, currentCounter
		// 3 and counter 5 derive twice.
		if(counter < currentCounter)
		{
			throw new FCWJniException("Invalid Parameter : startCounter MUST be bigger than currentCounter");
		}
		// Derive the key once for each step from currentCounter up to counter
		for(int i=currentCounter; i<counter; i++)
		{
			// Each output feeds the next call, and derive(byte[]) asks for a key as long as its
			// input, so the stored key keeps the length it was given.
			newDomainKey = derive(newDomainKey);
		}
	
		// A null domainID, keyID, startDate or expireDate fails here in Java before the native
		// call.
		JNIDomainKeyCreate(newDomainKey, newDomainKey.length, counter, domainID, domainID.length, keyID, keyID.length, startDate.getTime(), expireDate.getTime(), usage);
	}

	public void create(
			byte[] newDomainKey,
			int deriveMethod,
			int counter, 
			int currentCounter, 
			byte[] domainID, 
			byte[] keyID, 
			Date startDate, 
			Date expireDate,
			int usage)
			throws FCWJniException
	{
		if(counter < currentCounter)
		{
			throw new FCWJniException("Invalid Parameter : startCounter MUST be bigger than currentCounter");
		}

		for(int i=currentCounter; i<counter; i++)
		{
			// The length is read again on each pass, so every step asks deriveMethod for a key as
			// long as the current one.
			newDomainKey = derive(deriveMethod, newDomainKey.length, newDomainKey);
		}		
	
		JNIDomainKeyCreate(newDomainKey, newDomainKey.length, counter, domainID, domainID.length, keyID, keyID.length, startDate.getTime(), expireDate.getTime(), usage);
	}	

	public void create(
			byte[] domainKey, 
			int counter, 
			byte[] domainID, 
			byte[] keyID, 
			Date startDate, 
			Date expireDate,
			int usage)
	{
		JNIDomainKeyCreate(domainKey, domainKey.length, counter, domainID, domainID.length, keyID, keyID.length, startDate.getTime(), expireDate.getTime(), usage);
	}	

	public void create(
			byte[] domainKey, 
			byte[] domainID, 
			byte[] keyID, 
			Date startDate, 
			Date expireDate,
			int usage)
	{
		// The counter is stored as zero when none is given.
		JNIDomainKeyCreate(domainKey, domainKey.length, 0, domainID, domainID.length, keyID, keyID.length, startDate.getTime(), expireDate.getTime(), usage);
	}	
	
	public byte[] getDomainKey() 
	{
		return JNIDomainKeyGetKey();
	}	
	
	public byte[] getDomainID() 
	{
		return JNIDomainKeyGetDomainID();
	}

	public byte[] getKeyID()
	{
		return JNIDomainKeyGetKeyID();
	}
	
	public int getCounter()
	{
		return JNIDomainKeyGetCounter();
	}	
	
	public int getUsage()
	{
		return JNIDomainKeyGetUsage();
	}		
	
	public Date getStartDate()
	{
		Date dt = new Date();
		// The native value is multiplied by 1000, so it is treated as seconds; for example, 1000
		// becomes 1,000,000 ms.
		dt.setTime(JNIDomainKeyGetStartDate() * 1000);
		return dt;
	}	
	
	public Date getExpireDate()
	{
		Date dt = new Date();
		dt.setTime(JNIDomainKeyGetExpireDate() * 1000);
		return dt;
	}	
	
	protected void finalize() throws Throwable {
		try {
			if (handleAddress != 0) {
				JNIDomainKeyRelease();
			}
		} catch (Exception e) {

		} finally {
			super.finalize();
		}

	}

	/**
	 * Passes no context and asks for output as long as the input.
	 */
	public byte[] derive(byte[] originKey)
	{
		return JNIDomainKeyDerive(originKey.length, originKey, originKey.length, null, 0); 	
	}
	
	public byte[] derive(int derivedKeyLength, byte[] originKey)
	{
		return JNIDomainKeyDerive(derivedKeyLength, originKey, originKey.length, null, 0);
	}
	
	public byte[] derive(int deriveMethod, int derivedKeyLength, byte[] originKey)
	{
		return JNIDomainKeyDeriveEx(deriveMethod, derivedKeyLength, originKey, originKey.length, null, 0);
	}	
	
}
