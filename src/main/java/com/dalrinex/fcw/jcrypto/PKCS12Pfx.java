package com.dalrinex.fcw.jcrypto;

/**
 * Java code in this class only ever sets handleAddress to 0. finalize releases native state only
 * when it is non-zero.
 */
public class PKCS12Pfx extends FCWBase {
	private long handleAddress = 0;
	
	/**
	 * JNI PKCS12 Create(Key+Hash 기반) 함수
	 * - PrivateKey는 PKCS#8 방식으로 암호화되어 메모리에 저장됨
	 * @param priKey PrivateKey
	 * @param cert Certificate
	 * @param rootCA Root Certificate
	 * @param pswd 암호화용 패스워드
	 * @param pswdLength 패스워드 길이
	 */
	private native void JNIPKCS12PfxCreate(PrivateKey priKey, Certificate cert, Certificate rootCA, byte[] pswd, int pswdLength);
	
	/**
	 * JNI PKCS12 Create(DomainKey 기반) 함수
	 * - PrivateKey는 PKCS#8 방식으로 암호화되어 메모리에 저장됨
	 * @param priKey PrivateKey
	 * @param cert Certificate
	 * @param rootCA Root Certificate
	 * @param domainKey DomainKey
	 * @param pswd 암호화용 패스워드
	 * @param pswdLength 패스워드 길이
	 */	
	private native void JNIPKCS12PfxCreateEx(PrivateKey priKey, Certificate cert, Certificate rootCA, DomainKey domainKey, byte[] pswd, int pswdLength);
	
	/**
	 * JNI PKCS12 패스워드 변경
	 * @param oldPswd 기존 패스워드
	 * @param oldPswdLength 기존 패스워드 길이
	 * @param newPswd 바꾸고 싶은 패스워드
	 * @param newPswdLength 패스워드 길이
	 */
	private native void JNIPKCS12PfxChangePassword(byte[] oldPswd, int oldPswdLength, byte[] newPswd, int newPswdLength);
	
	/**
	 * JNI PKCS12 Byte 배열 변환
	 * @param passwd 패스워드
	 * @param passwdLength 패스워드 길이
	 */
	private native byte[] JNIPKCS12PfxEncode(byte[] passwd, int passwdLength);
	
	/**
	 * JNI PKCS12 Decode 함수
	 * - *전체* PFX 파일(PKCS#12)의 정보를 Const Memory에 저장
	 * - 이후, getMyCert(), getMyPriKey() 등의 함수를 사용하기 위해 사용
	 * @param data byte 형의 PKCS#12
	 * @param dataLength data 길이
	 */
	private native void JNIPKCS12PfxDecode(byte[] data, int dataLength);
	
	/**
	 * JNI PKCS12 File 변환
	 * @param fileName 생성할 파일명
	 * @param passwd 패스워드
	 * @param passwdLength 패스워드 길이
	 */
	private native void JNIPKCS12PfxEncodeFile(String fileName, byte[] passwd, int passwdLength);
	
	/**
	 * JNI PKCS12 File Decode
	 * @param fileName PKCS#12 파일명
	 */
	private native void JNIPKCS12PfxDecodeFile(String fileName);
	
	/**
	 * JNI PKCS Get Private Key, Certificate 
	 * @param priKey Private Key
	 * @param cert Certificate
	 * @param passwd 패스워드
	 * @param passwdLength 패스워드 길이
	 */
	private native void JNIPKCS12PfxGetMy(PrivateKey priKey, Certificate cert, byte[] passwd, int passwdLength);

	/**
	 * JNI PKCS Update Private Key, Certificate
	 * @param priKey Private Key
	 * @param cert Certificate
	 * @param passwd 패스워드
	 * @param passwdLength 패스워드 길이
	 */
	private native void JNIPKCS12PfxUpdateMy(PrivateKey priKey, Certificate cert, byte[] passwd, int passwdLength);
	
	/**
	 * JNI PKCS12 Get Root 공개키 인증서
	 * @param cert Root 공개키 인증서
	 */
	private native void JNIPKCS12PfxGetCA(Certificate cert);
	
	/**
	 * JNI PKCS12 Update Root 공개키 인증서
	 * @param cert Root 공개키 인증서
	 */
	private native void JNIPKCS12PfxUpdateCA(Certificate cert);

	/**
	 * JNI PKCS12 Get 애플리케이션 인증서(정보)
	 * @param cert 애플리케이션 인증서
	 * @param app 애플리케이션 정보(unique value)
	 * @param extra 추가 정보(unique value)  
	 */
	private native void JNIPKCS12PfxGetApp(Certificate cert, byte[] app, int app_length, byte[] extra);
	
	/**
	 * JNI PKCS12 Update 애플리케이션 인증서
	 * @param cert 애플리케이션 인증서
	 * @param appinfo 애플리캐이션 정보 (unique value)
	 */
	private native void JNIPKCS12PfxUpdateApp(Certificate cert, byte[] appinfo, byte[] passwd, int passwdLength, byte[] extra);
	
	/**
	 * JNI PKCS12 애플리케이션 인증서 추가(지원 보류)
	 * @param cert 애플리케이션 인증서
	 * @param appinfo 애플리캐이션 정보 (unique value)
	 */
	private native void JNIPKCS12PfxAddApp(Certificate cert, byte[] appinfo);
	
	/**
	 * JNI PKCS12 애플리케이션 인증서 삭제(지원 보류)
	 * 삭제할 애플리케이션 정보(appinfo(unique value)) 또는 인증서 정보(certlinfo)
	 * @param appinfo 애플리캐이션 정보 (unique value)
	 * @param certlinfo 인증서 정보
	 */
	private native void JNIPKCS12PfxDeleteApp(byte[] appinfo, int appinfo_length, byte[] certlinfo);
	
	/**
	 * JNI PKCS12 DomainKey 추가
	 * @param domainKey 추가할 DomainKey
	 * @param passwd 패스워드
	 * @param passwdLength 패스워드 길이
	 */
	private native void JNIPKCS12PfxAddDomainKey(DomainKey domainKey,  byte[] passwd, int passwdLength);
	
	/**
	 * JNI PKCS12 DomainKey 삭제
	 * @param domainInfo DomainName(Unique Value)
	 * @param index DomainKey Index (0 or 1)
	 */
	private native void JNIPKCS12PfxDeleteDomainKey(byte[] domainInfo, int domainInfo_length, byte[] extra, int extra_length, int index, byte[] passwd, int passwdLength);

	/**
	 * JNI PKCS12 DomainKey 획득
	 * @param domainInfo DomainName(Unique Value)
	 * @param index DomainKey Index (0 or 1)
	 */
	private native void JNIPKCS12PfxGetDomainKey(DomainKey domainKey, byte[] domainInfo, int domainInfo_length, byte[] extra, int extra_length, int index, byte[] passwd, int passwdLength);
	
	private native void JNIPKCS12PfxRelease();
	
	
	/**
	 * Key+Hash 방식으로 PKCS12 Create 한다.
	 * @param priKey PrivateKey Instance
	 * @param cert User Certificate Instance
	 * @param rootCA RootCert Instance
	 * @param passwd password string
	 * @throws FCWJniException
	 */
	public void create(PrivateKey priKey, Certificate cert, Certificate rootCA, String passwd) throws FCWJniException {
		// Passwords shorter than 10 characters are rejected before checkPasswd runs. Every create
		// overload and addDomainKey apply the same minimum.
		if (passwd.length() < 10) {
			throw new FCWJniException("Invalid Password Length(passwd < 10)");
		}
				
		checkPasswd(passwd);
		
		// Reset before the native create, so if the create throws, the handle stays 0 and finalize
		// does not call release.
		handleAddress = 0;
		this.JNIPKCS12PfxCreate(priKey, cert, rootCA, passwd.getBytes(), passwd.length());
	}
	
	/**
	 * DomainKey 방식으로 PKCS12 Create 한다.
	 * @param priKey PrivateKey Instance
	 * @param cert User Certificate Instance
	 * @param passwd password string
	 * @throws FCWJniException
	 */
	public void create(PrivateKey priKey, Certificate cert, String passwd) throws FCWJniException {
		if (passwd.length() < 10) {
			throw new FCWJniException("Invalid Password Length(passwd < 10)");
		}
		
		checkPasswd(passwd);
		
		handleAddress = 0;
		// The native create receives null for both the root certificate and the domain key.
		this.JNIPKCS12PfxCreateEx(priKey, cert, null, null, passwd.getBytes(), passwd.length());
	}	
	
	/**
	 * Root Cert 만  가지고 있는 상태의 PKCS12를 생성한다.
	 * @param rootCA RootCert Instance
	 * @param passwd password string
	 * @throws FCWJniException
	 */
	public void create(Certificate rootCA, String passwd) throws FCWJniException {
		if (passwd.length() < 10) {
			throw new FCWJniException("Invalid Password Length(passwd < 10)");
		}
		
		checkPasswd(passwd);
		
		handleAddress = 0;
		// Only the root certificate is set; key, certificate and domain key are null.
		this.JNIPKCS12PfxCreateEx(null, null, rootCA, null, passwd.getBytes(), passwd.length());
	}
	
	/**
	 * Domain Key 만 가지고 있는 상태의 PKCS12를 생성한다.
	 * @param domainKey Domain Key
	 * @param passwd password string
	 * @throws FCWJniException
	 */
	public void create(DomainKey domainKey, String passwd) throws FCWJniException {
		if (passwd.length() < 10) {
			throw new FCWJniException("Invalid Password Length(passwd < 10)");
		}
		
		checkPasswd(passwd);
		
		handleAddress = 0;
		// Only the domain key is set; key and both certificates are null.
		this.JNIPKCS12PfxCreateEx(null, null, null, domainKey, passwd.getBytes(), passwd.length());
	}
	
	/**
	 * 패스워드를 변경한다. 
	 * @param oldPswd 기존 패스워드
	 * @param newPswd 바꾸고 싶은 패스워드
	 * @throws FCWJniException
	 */
	public void changePassword(String oldPswd, String newPswd) throws FCWJniException{
		// Only the new password must be at least 10 characters. The old one only has to pass
		// checkPasswd.
		if (newPswd.length() < 10) {
			throw new FCWJniException("Invalid Password Length(newPasswd < 10)");
		}
		
		checkPasswd(oldPswd);
		checkPasswd(newPswd);
		
		this.JNIPKCS12PfxChangePassword(oldPswd.getBytes(), oldPswd.length(), newPswd.getBytes(), newPswd.length());
	}	
	
	/**
	 * PKCS12 바이트정보로 변환한다.
	 * @param passwd passwd
	 * @return PKCS12의 바이트 정보
	 * @throws FCWJniException
	 */
	public byte[] encode(String passwd) throws FCWJniException {
		checkPasswd(passwd);
		return this.JNIPKCS12PfxEncode(passwd.getBytes(), passwd.length());
	}
	
	/**
	 * 바이트 정보로 부터 PKCS 오브젝트를 생성한다. 
	 * @param encodedData PKCS12의 바이트 정보
	 * @throws FCWJniException
	 */
	public void decode(byte[] encodedData) throws FCWJniException {
		// encodedData must be non-null, and the whole array is decoded.
		this.JNIPKCS12PfxDecode(encodedData, encodedData.length);
	}
	
	/**
	 * PKCS12 정보를 파일로 만든다.
	 * @param filePath 파일로 생성할 경로
	 * @param passwd pfx 정보 인코딩시 사용할 패스워드
	 * @throws FCWJniException
	 */
	public void encodeFile(String filePath, String passwd) throws FCWJniException {
		checkPasswd(passwd);
		this.JNIPKCS12PfxEncodeFile(filePath, passwd.getBytes(), passwd.length());
	}

	/**
	 * 파일로부터 PKCS12 오브젝트를 생성한다.
	 * @param fileName PKCS12 파일명
	 */
	public void decodeFile(String fileName)  {
		// Declares no checked exception, unlike encodeFile.
		this.JNIPKCS12PfxDecodeFile(fileName);
	}
	
	/**
	 * PKCS12 오브젝트로 부터 사용자 인증서만을 리턴한다.
	 * @param passwd 패스워드
	 * @return 사용자 인증서
	 * @throws FCWJniException
	 */
	public Certificate getMyCert(String passwd) throws FCWJniException {
		checkPasswd(passwd);
		Certificate certTemp = new Certificate();
		// The native call fills both a key and a certificate. The PrivateKey passed here is thrown
		// away and only the certificate is returned.
		this.JNIPKCS12PfxGetMy(new PrivateKey(),certTemp, passwd.getBytes(), passwd.length());
		return certTemp;
	}
	
	/**
	 * PKCS12 오브젝트로 부터 사용자 개인키 정보만을 리턴한다.
	 * @param passwd 패스워드
	 * @return 사용자 개인키 정보
	 * @throws FCWJniException
	 */
	public PrivateKey getMyPriKey(String passwd) throws FCWJniException {
		checkPasswd(passwd);
		Certificate certTemp = new Certificate();
		PrivateKey priTemp = new PrivateKey();
		// The certificate filled alongside the key is thrown away.
		this.JNIPKCS12PfxGetMy(priTemp, certTemp, passwd.getBytes(), passwd.length());
		return priTemp;
	}

	/**
	 * PKCS12 오브젝트의 사용자 개인키를 변경한다.
	 * @param priKey 사용자 개인키 정보
	 * @param passwd 패스워드
	 * @throws FCWJniException
	 */
	public void updateMyPriKey(PrivateKey priKey, String passwd) throws FCWJniException {
		checkPasswd(passwd);
		// A null certificate means only the private key is replaced.
		this.JNIPKCS12PfxUpdateMy(priKey, null, passwd.getBytes(), passwd.length());		
	}
	
	/**
	 * PKCS12 오브젝트의 사용자 인증서를 변경한다.
	 * @param cert 사용자 인증서
	 * @param passwd 패스워드
	 * @throws FCWJniException
	 */
	public void updateMyCert(Certificate cert, String passwd) throws FCWJniException {
		checkPasswd(passwd);
		// A null key means only the certificate is replaced.
		this.JNIPKCS12PfxUpdateMy(null, cert, passwd.getBytes(), passwd.length());		
	}	
	
	/**
	 * PKCS12 오브젝트의 Root 공개키 인증서를 변경한다.
	 * @param cacert Root 공개키 인증서
	 * @throws FCWJniException
	 */
	public void updateCACert(Certificate cacert) throws FCWJniException {
		this.JNIPKCS12PfxUpdateCA(cacert);
	}
	
	/**
	 * PKCS12 오브젝트로부터 Root 공개키 인증서를 리턴한다.
	 * @return Root 공개키 인증서
	 * @throws FCWJniException
	 */
	public Certificate getCACert() throws FCWJniException {
		Certificate temp = new Certificate();
		this.JNIPKCS12PfxGetCA(temp);
		return temp;
	}
	
	/***
	 * 애플리케이션 인증서 가져오기
	 * @param appinfo 애플리케이션 정보(unique value)
	 * @param extra 추가 정보(unique value)
	 * @return 애플리케이션 인증서
	 * @throws FCWJniException
	 */
	public Certificate getApp(byte[] appinfo, byte[] extra) throws FCWJniException {
		Certificate temp = new Certificate();
		// appinfo must be non-null because its length is read. extra is passed without a length.
		this.JNIPKCS12PfxGetApp(temp, appinfo, appinfo.length,extra);
		return temp;
	}
	
	/***
	 * 애플리케이션 인증서 변경
	 * @param cert 변경할 애플리케이션(인증서) 정보
	 * @param extra 추가 정보(unique value)
	 * @throws FCWJniException
	 */
	public void updateApp(Certificate cert, String passwd, byte[] appinfo, byte[] extra) throws FCWJniException {
		checkPasswd(passwd);
		this.JNIPKCS12PfxUpdateApp(cert, appinfo, passwd.getBytes(), passwd.length(), extra);		
	}
	
	/***
	 * 애플리케이션 인증서 추가(지원보류)
	 * @param cert 인증서 정보
	 * @param appinfo 애플리케이션 정보(unique value)
	 * @throws FCWJniException
	 */
	public void addApp(Certificate cert, byte[] appinfo) throws FCWJniException {
		this.JNIPKCS12PfxAddApp(cert, appinfo);
	}
	
	/***
	 * 애플리케이션 인증서 삭제(지원보류)
	 * @param delinfo 삭제할 애플리케이션 정보 또는 애플리케이션(인증서)
	 * @param bAppInfo 삭제할 객체가 애플리케이션 정보 또는 애플리케이션(인증서) 여부
	 * @throws FCWJniException
	 */
	public void delApp(byte[] delinfo, boolean bAppInfo) throws FCWJniException {
		if (bAppInfo == true) {
			// When true, delinfo is app info and goes with its length. When false, it goes in the
			// certificate-info slot, with null app info and length 0.
			this.JNIPKCS12PfxDeleteApp(delinfo, delinfo.length, null);
		} else {
			this.JNIPKCS12PfxDeleteApp(null, 0, delinfo);
		}
	}

	/**
	 * 도메인 키 추가
	 * @param domainKey 추가할 Domain 키 정보
	 * @param passwd password 보호용 패스워드(새로 설정할 패스워드가 아님)
	 * @throws FCWJniException
	 */
	public void addDomainKey(DomainKey domainKey, String passwd) throws FCWJniException {
		if (passwd.length() < 10) {
			throw new FCWJniException("Invalid Password Length(newPasswd < 10)");
		}
		
		checkPasswd(passwd);
		this.JNIPKCS12PfxAddDomainKey(domainKey, passwd.getBytes(), passwd.length());
	}

	/**
	 * 도메인 키 삭제 - By DomainName
	 * @param domainName 삭제할 Domain 키의 도메인 정보
	 * @param passwd password 보호용 패스워드(새로 설정할 패스워드가 아님)
	 * @throws FCWJniException
	 */
	public void deleteDomainKey(byte[] domainName, String passwd) throws FCWJniException {
		checkPasswd(passwd);
		// A name-only delete passes the name in the extra slot, with null domain info and index -1
		// for "no index".
		this.JNIPKCS12PfxDeleteDomainKey(null, 0, domainName, domainName.length, -1, passwd.getBytes(), passwd.length());
	}
	
	/**
	 * 도메인 키 삭제 - By DomainName And Index
	 * @param domainName 삭제할 Domain 키의 도메인 정보
	 * @param index 삭제할 Domain Key의 Index (0 or 1)
	 * @param passwd password 보호용 패스워드(새로 설정할 패스워드가 아님)
	 * @throws FCWJniException
	 */
	public void deleteDomainKey(byte[] domainName, int index, String passwd) throws FCWJniException {
		checkPasswd(passwd);		
		// An indexed delete passes the name as domain info with no extra. The index is 0 or 1.
		this.JNIPKCS12PfxDeleteDomainKey(domainName, domainName.length, null, 0, index, passwd.getBytes(), passwd.length());
	}
	
	/**
	 * 도메인 키 가져오기
	 * @param domainName 가져올 Domain 키의 도메인 정보
	 * @param passwd password 보호용 패스워드(새로 설정할 패스워드가 아님)
	 */
	public DomainKey getDomainKey(byte[] domainName, byte[] extra, String passwd, int index) {		
		DomainKey temp = new DomainKey();		
		// There is no checkPasswd or length check here. domainName and extra must both be non-null
		// because their lengths are read.
		this.JNIPKCS12PfxGetDomainKey(temp, domainName, domainName.length, extra, extra.length, index, passwd.getBytes(), passwd.length());
		return temp;
	}	

	public long getHandleAddress() {
		return this.handleAddress;
	}

	/**
	 * PKCS12 오브젝트를 해제한다. 
	 */
	protected void finalize() throws Throwable {
		try {
			// Release runs only when a handle is recorded. Any exception from it is dropped so
			// that super.finalize always runs.
			if(this.handleAddress != 0) {
				JNIPKCS12PfxRelease();
			}
		} catch(Exception ignored) {
		}finally {
			super.finalize();
		}
	}	
}
