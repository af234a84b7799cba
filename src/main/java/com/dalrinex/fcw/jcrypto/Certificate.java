package com.dalrinex.fcw.jcrypto;

import java.util.Date;

/**
 * Java wrapper over a native X.509 certificate context whose handle is kept in handleAddress;
 * every operation is delegated to a JNI method that works on that context.
 */
public class Certificate extends FCWBase {
	// Authority Key ID
	public static final byte KEY_ID = 0x1;

	public static final byte ISSUER_SERIAL = 0x2;

	// Key Usage parameter
	public static final int KU_DIGITAL_SIGNATURE = 0x0001;

	public static final int KU_NON_REPUDIATION = 0x0002;

	public static final int KU_KEY_ENCIPHERMENT = 0x0004;

	public static final int KU_DATA_ENCIPHERMENT = 0x0008;

	public static final int KU_KEY_AGREEMENT = 0x0010;

	public static final int KU_CERTIFICATE_SIGN = 0x0020;

	public static final int KU_CRL_SIGN = 0x0040;

	public static final int KU_ENCIPHER_ONLY = 0x0080;

	public static final int KU_DECIPHER_ONLY = 0x0100;

	
	// Extended Key Usage
	public static final int EKU_SERVERAUTH = 0x00000001;
	public static final int EKU_CLIENTAUTH= 0x00000002;
	public static final int EKU_CODESIGNING = 0x00000004;
	public static final int EKU_EMAILPROTECTION = 0x00000008;
	public static final int EKU_TIMESTAMPING = 0x00000010;
	public static final int EKU_OCSPSIGNING = 0x00000020;

	// Context handle used in native code
	private long handleAddress;

	/**
	 * Builds the certificate with the issuer's certificate as the source of issuer data, whereas
	 * JNIX509CreateByDN takes the issuer as a distinguished name.
	 */
	private native void JNIX509CreateByCert(PublicKey pubKey, long notBefore,
			long notAfter, byte[] serialNumber, int serialNumberLen,
			DistinguishedName subjectName, Certificate issuerCert);

	private native void JNIX509CreateByDN(PublicKey pubKey, long notBefore, long notAfter,
			byte[] serialNumber, int serialNumberLen, DistinguishedName subjectName,
			DistinguishedName issuerName);

	/**
	 * Each update method passes only its own field; the others go as null or 0, so the native side
	 * must treat null or 0 as "leave unchanged".
	 */
	private native void JNIX509Update(PublicKey pubKey, long notBefore, long notAfter,
			byte[] serialNumber, int serialNumberLen, DistinguishedName subjectName,
			DistinguishedName issuerName);

	private native void JNIX509Sign(PrivateKey privateKey, int hashAlgType);

	private native boolean JNIX509Verify(Certificate cert);

	private native byte[] JNIX509Encode();

	private native void JNIX509Decode(byte[] certBuffer, int certBufferLength);

	private native void JNIX509EncodeFile(String fileName);

	private native void JNIX509DecodeFile(String fileName);

	private native void JNIX509Release();

	private native byte[] JNIX509GetSubjectKeyID();

	private native void JNIX509GetPublicKey(PublicKey publicKey);

	private native long JNIX509GetNotAfter();

	private native long JNIX509GetNotBefore();

	private native void JNIX509GetIssuerName(DistinguishedName dn);

	private native void JNIX509GetSubjectName(DistinguishedName dn);

	private native boolean JNIX509CheckPrivateKey(PrivateKey privateKey);

	private native byte[] JNIX509SignGetDigest(int hashAlgtype, int certReq);

	private native void JNIX509SignSetSignature(byte[] signature, int signatureLength);

	private native void JNIX509ExtSetBasicConstraints(boolean isCA, int pathLen);

	private native void JNIX509ExtSetAuthorityKeyID(Certificate cert, int type);

	private native void JNIX509ExtSetSubjectKeyID();

	private native void JNIX509ExtSetKeyUsage(int type);
	
	private native void JNIX509SetDistribution(String distribution);

	/**
	 * Leaves the handle at 0, so finalize releases nothing until create or decode has run.
	 */
	public Certificate() {
		handleAddress = 0;

	}

	/**
	 * @param pubKey 인증서에 포함될 공개키
	 * @param notBefore 인증서 유효기간 시작 시간
	 * @param notAfter 인증서 유효기간 종료 시간
	 * @param serialNumber 인증서에 사용될 SerialNumber
	 * @param subjectName 인증서에 사용될 Subject Name
	 * @param issuerCert 인증서 발행자의 인증서 object
	 */
	public Certificate(PublicKey pubKey, Date notBefore, Date notAfter,
			byte[] serialNumber, DistinguishedName subjectName,
			Certificate issuerCert) {
		create(pubKey, notBefore, notAfter, serialNumber, subjectName,
				issuerCert);
	}

	/**
	 * @param pubKey 인증서에 포함될 공개키
	 * @param notBefore 인증서 유효기간 시작 시간
	 * @param notAfter 인증서 유효기간 종료 시간
	 * @param serialNumber 인증서에 사용될 SerialNumber
	 * @param subjectName 인증서에 사용될 Subject Name
	 * @param issuerName 인증서에 사용될 Issuer Name
	 */
	public Certificate(PublicKey pubKey, Date notBefore, Date notAfter,
			byte[] serialNumber, DistinguishedName subjectName,
			DistinguishedName issuerName) {
		create(pubKey, notBefore, notAfter, serialNumber, subjectName,
				issuerName);
	}

	public Certificate(byte[] cert) {
		decode(cert);
	}

	/**
	 * 인증서를 생성 한다.
	 * 
	 * @param pubKey 인증서에 포함될 공개키
	 * @param notBefore 인증서 유효기간 시작 시간
	 * @param notAfter 인증서 유효기간 종료 시간
	 * @param serialNumber 인증서에 사용될 SerialNumber
	 * @param subjectName 인증서에 사용될 Subject Name
	 * @param issuerCert 인증서 발행자의 인증서 object
	 */
	public void create(PublicKey pubKey, Date notBefore, Date notAfter,
			byte[] serialNumber, DistinguishedName subjectName,
			Certificate issuerCert) {
		// Dates go to native code as epoch milliseconds from Date.getTime(); a null date or
		// serialNumber throws NullPointerException before the native call.
		JNIX509CreateByCert(pubKey, notBefore.getTime(), notAfter.getTime(),
				serialNumber, serialNumber.length, subjectName, issuerCert);

	}

	/**
	 * 인증서를 생성 한다.
	 * 
	 * @param pubKey 인증서에 포함될 공개키
	 * @param notBefore 인증서 유효기간 시작 시간
	 * @param notAfter 인증서 유효기간 종료 시간
	 * @param serialNumber 인증서에 사용될 SerialNumber
	 * @param subjectName 인증서에 사용될 Subject Name
	 * @param issuerName 인증서에 사용될 Issuer Name
	 */
	public void create(PublicKey pubKey, Date notBefore, Date notAfter,
			byte[] serialNumber, DistinguishedName subjectName,
			DistinguishedName issuerName) {
		JNIX509CreateByDN(pubKey, notBefore.getTime(), notAfter.getTime(),
				serialNumber, serialNumber.length, subjectName, issuerName);

	}

	/**
	 * Native memory is released only when a handle exists; an Exception from the release is
	 * swallowed so that super.finalize still runs.
	 */
	protected void finalize() throws Throwable {
		try {
			if (handleAddress != 0) {
				JNIX509Release();
			}
		} catch (Exception e) {

		} finally {
			super.finalize();
		}

	}

	/**
	 * 생성 후 인증서 정보를 갱신 한다.
	 * 
	 * @param pubKey 인증서에 포함될 공개키
	 */
	public void updatePublicKey(PublicKey pubKey) {
		JNIX509Update(pubKey, 0, 0, null, 0, null, null);
	}

	/**
	 * 생성 후 인증서 정보를 갱신 한다.
	 * 
	 * @param notBefore 인증서 유효기간 의 시작 시간
	 */
	public void updateNotBeforeTime(Date notBefore) {
		// Because 0 stands for "not set" in JNIX509Update, a notBefore at exactly the epoch cannot
		// be told apart from no change.
		JNIX509Update(null, notBefore.getTime(), 0, null, 0, null, null);
	}

	/**
	 * 생성 후 인증서 정보를 갱신 한다.
	 * 
	 * @param notAfter 인증서 유효기간 의 종료 시간
	 */
	public void updateNotAfterTime(Date notAfter) {
		JNIX509Update(null, 0, notAfter.getTime(), null, 0, null, null);
	}

	/**
	 * 생성 후 인증서 정보를 갱신 한다.
	 * 
	 * @param serialNumber 인증서에 사용될 SerialNumber
	 */
	public void updateSerialNumber(byte[] serialNumber) {
		JNIX509Update(null, 0, 0, serialNumber, serialNumber.length, null, null);
	}

	/**
	 * 생성 후 인증서 정보를 갱신 한다.
	 * 
	 * @param subjectName 인증서에 사용될 Subject Name
	 * @exception FCWJniException if the handle value of DistinguishedName is null 
	 */
	public void updateSubjectDN(DistinguishedName subjectName) throws FCWJniException {
		// Rejects a DistinguishedName without a native context before it reaches native code; a
		// null subjectName throws NullPointerException here.
		if (subjectName.getHandleAddress() == 0)
			throw new FCWJniException("subjectDN doesn't have context handle.");
		JNIX509Update(null, 0, 0, null, 0, subjectName, null);
	}

	/**
	 * 생성 후 인증서 정보를 갱신 한다.
	 * 
	 * @param issuerName 인증서에 사용될 Issuer Name
	 * @exception FCWJniException if the handle address of DistinguishedName is null
	 */
	public void updateIssuerDN(DistinguishedName issuerName) throws FCWJniException {
		if (issuerName.getHandleAddress() == 0)
			throw new FCWJniException("issuerDN doesn't have context handle.");
		JNIX509Update(null, 0, 0, null, 0, null, issuerName);
	}

	/**
	 * 인증서를 서명한다.
	 * 
	 * @param privateKey 발행자의 Private Key
	 * @param hashAlgType Digest Type
	 * @exception FCWJniException if the hash algorithm is not covered in the HashAlgorithmType
	 */
	public void generate(PrivateKey privateKey, int hashAlgType) throws FCWJniException {
		// Only types accepted by isHashAlgorithm reach the native signer; anything else throws
		// FCWJniException.
		if (!isHashAlgorithm(hashAlgType))
			throw new FCWJniException("Invalid Parameter : hashAlgType");
		JNIX509Sign(privateKey, hashAlgType);
	}

	/**
	 * 인증서를 서명한다.
	 * 
	 * @param privateKey 발행자의 Private Key
	 * @param hashAlgType Digest Type
	 * @exception FCWJniException if the hash algorithm is not covered in the HashAlgorithmType
	 *            
	 */
	public void sign(PrivateKey privateKey, int hashAlgType) throws FCWJniException {
		// Same as generate, under a second name.
		generate(privateKey, hashAlgType);
	}

	/**
	 * 인증서의 서명을 검증한다
	 * 
	 * @param issuerCert 발행자의 인증서
	 * @return <CODE>true</code> 성공일 경우 
	 *         <CODE>false</code> 실패일 경우
	 */
	public boolean verify(Certificate issuerCert) {
		return JNIX509Verify(issuerCert);
	}

	/**
	 * Together with setSignature, allows signing in two phases: take the digest out and put the
	 * signature back in.
	 */
	private byte[] getDigest(int hashAlgType, int reserved) {
		return JNIX509SignGetDigest(hashAlgType, reserved);
	}

	private void setSignature(byte[] signature) {
		// The length comes from the array, so a null signature throws NullPointerException.
		JNIX509SignSetSignature(signature, signature.length);
	}

	/**
	 * 생성한 인증서를 바이너리 형식으로 변환한다.
	 * 
	 * @return 변환된 인증서(binary)
	 */
	public byte[] encode() {
		return JNIX509Encode();
	}

	/**
	 * 입력된 binary를 인증서로 변환한다.
	 * 
	 * @param certBlob 바이너리형 인증서
	 */
	public void decode(byte[] certBlob) {
		JNIX509Decode(certBlob, certBlob.length);
	}

	/**
	 * 인증서를 파일로 변환한다
	 * 
	 * @param outFile 인증서를 쓸 파일명
	 */
	public void encodeFile(String outFile) {
		JNIX509EncodeFile(outFile);
	}

	/**
	 * 파일을 인증서로 변환한다.
	 * 
	 * @param inFile 변환시킬 파일의 인증서(binary)
	 */
	public void decodeFile(String inFile) {
		JNIX509DecodeFile(inFile);
	}

	/**
	 * 인증서 확장 필드 기본 제약사항을 설정한다.
	 * 
	 * @param isCA 발행자 인증서인지의 여부
	 * @param pathLen 인증서 경로를 설정한다. 
	 */
	public void setBasicConst(boolean isCA, int pathLen) {
		JNIX509ExtSetBasicConstraints(isCA, pathLen);
	}

	/**
	 * 발행자 인증서를 이용해 Authority Key Identifier를 설정한다.
	 * 
	 * @param issuerCert 발행자 인증서 Object
	 * @param keyType 확장 필드에 저장하는 Identifier의 유형
	 *            KEY_ID : SubjectKeyID를 사용한다.
	 *            ISSUER_SERIAL : 발행자의 인증서의 SubjectDN과 SerialNumber를 사용한다.
	 * @exception FCWJniException if the input keyType has a invalid value.
	 */
	public void setAuthKeyID(Certificate issuerCert, int keyType) throws FCWJniException {
		// Only KEY_ID (1) and ISSUER_SERIAL (2) are accepted as keyType.
		if ((keyType != KEY_ID) && (keyType != ISSUER_SERIAL))
			throw new FCWJniException("Invalid parameter : option\n" + "option parameter must be KEY_ID or ISSUER_SERIAL.");
		JNIX509ExtSetAuthorityKeyID(issuerCert, keyType);
	}

	/**
	 * 현재 대상 인증서에 대한 SubjectKeyID를 설정한다.
	 */
	public void setSubjectKeyID() {
		JNIX509ExtSetSubjectKeyID();
	}

	/**
	 * 현재 인증서에 설정된 Subject Key Identifier를 조회한다.
	 * 
	 * @return 현재 인증서에 설정된 SubjectKeyID 값
	 */
	public byte[] getSubjectKeyID() {
		return JNIX509GetSubjectKeyID();
	}

	/**
	 * 디지털 서명인증서에 대한 Key Usage를 설정한다.
	 * 
	 * @param keyUsage
	 *            KEY USAGE Flag Value
	 */
	public void setKeyUsage(int keyUsage) {
		JNIX509ExtSetKeyUsage(keyUsage);
	}

	/**
	 * 인증서의 공개키를 얻는다.
	 * 
	 * @return 인증서의 공개키 (PKI Object)
	 */
	public PublicKey getPublicKey() {
		// The native call fills a fresh PublicKey, so the caller gets a new object each time.
		PublicKey pubKey = new PublicKey();
		JNIX509GetPublicKey(pubKey);
		return pubKey;

	}

	/**
	 * 인증서 확장 필드에 CRL 분배 지점을 설정한다.
	 * 
	 * @param url
	 *            CRL 분배 지점에 대한 URL
	 */
	public void setCRLDistribution(String url) {
		JNIX509SetDistribution(url);
	}

	public long getHandleAddress() {
		return handleAddress;
	}

	public static void main(String argv[]) {
	}
}
