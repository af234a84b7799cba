package com.dalrinex.fcw.jcrypto;

import java.util.Date;

/**
 * Creates, signs, verifies and encodes X.509 CRLs through native code.
 */
public class CRL extends FCWBase{

	//Reason
	/** Reason - unspecified */
	public final static int R_UNSPECIFIED              = 0;
	/** keyCompromise */
	public final static int R_KEYCOMPROMISE            = 1;
	/** CACompromise */
	public final static int R_CACOMPROMISE             = 2;
	/** affiliationChanged */
	public final static int R_AFFILIATIONCHANGED       = 3;
	/** superseded */
	public final static int R_SUPERSEDED               = 4;
	/** cessationOfOperation */
	public final static int R_CESSATIONOFOPERATION     = 5;
	/** certificateHold */
	public final static int R_CERTIFICATEHOLD          = 6;
	/** removeFromCRL */
	public final static int R_REMOVEFROMCRL            = 8;
	/** privilegeWithdrawn */
	public final static int R_PRIVILEGEWITHDRAWN       = 9;
	/** AACompromise */
	public final static int R_AACOMPROMISE             = 10;

	private long handleAddress = 0;

	private native void JNICRLcreate(Certificate cert, long thisUpdate, long nextUpdate);
	private native void JNICRLaddRevokedCert(byte[] serial, int serialLength, int reason, long revocationDate, long invalidityDate);
	private native void JNICRLsign(PrivateKey prikey, int hashAlgType);
	private native boolean JNICRLverify(Certificate cert);
	private native byte[] JNICRLencode();
	private native void JNICRLdecode(byte[] rawCRL, int rawCRLLength);

	/**
	 * This empty form is for decode(). Call create() before adding entries or signing.
	 */
	public CRL(){}

	/**
	  * CRL constructor
	  * @param cert	issuer's certificate
	  * @param thisUpdate	issued date and time of CRL
	  * @param nextUpdate	date and time for next CRL
	  */
	public CRL(Certificate cert, Date thisUpdate, Date nextUpdate){
		create(cert, thisUpdate, nextUpdate);
	}

	/**
	  * CRL create
	  * @param cert	issuer's certificate
	  * @param thisUpdate	issued date and time of CRL
	  * @param nextUpdate	date and time for next CRL
	  */
	public void create(Certificate cert, Date thisUpdate, Date nextUpdate){
		// Neither date may be null. Both are passed as milliseconds since the epoch.
		JNICRLcreate(cert, thisUpdate.getTime(), nextUpdate.getTime());
	}

	/**
	  * Add revoked list.
	  * @param serial	serial number of certificate which is revoked
	  * @param reason	reason code
	  * @param revocationDate	date and time of revocation
	  * @param invalidityDate	date of compromise
	  */
	public void addRevokedCert(String serial, int reason, Date revocationDate, Date invalidityDate){
		// serial.length() counts chars, not bytes. It matches getBytes() only for single-byte
		// characters, such as hexadecimal or decimal digits. invalidityDate must not be null.
		JNICRLaddRevokedCert(serial.getBytes(), serial.length(), reason, revocationDate.getTime(), invalidityDate.getTime());
	}

	/**
	  * Sign with issuer's private key.
	  * @param prikey	private key of the CA
	  * @param sigAlg	signature algorithm
	  */
	public void sign(PrivateKey prikey, int sigAlg){
		// sigAlg is passed to native code as the hash algorithm type, so use an AlgorithmType hash
		// code. Sign after all revoked entries have been added.
		JNICRLsign(prikey, sigAlg);
	}

	/**
	  * CRL verify
	  * @param cert	certificate of CA which has issued the CRL
	  * @return verification result
	  */
	public boolean verify(Certificate cert){
		return JNICRLverify(cert);
	}

	/**
	  * Encode CRL.
	  * @return array of encoded CRL
	  */
	public byte[] encode(){
		return JNICRLencode();
	}

	/**
	  * Decode CRL
	  * @param rawCRL	array of encoded CRL
	  */
	public void decode(byte[] rawCRL){
		// A null rawCRL throws NullPointerException, because its length is read here.
		JNICRLdecode(rawCRL, rawCRL.length);
	}
}
