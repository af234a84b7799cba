package com.dalrinex.fcw.jcrypto;

import java.util.Date;

/**
  * content-key를 암호화하기 위한 RecipientInfo 관련 기능을 담은 Superclass입니다.<br>
  * <p>
  * KeyTransRecipientInfo, KEKRecipientInfo, PasswordRecipientInfo, KeyAgreeRecipientInfo 를 제공합니다.<br>
  * EnvelopedData, EncryptedData, AuthenticatedData 클래스에서 이 Method 들을 상속받아  사용하십시오.<br>
  * <p>
  * CMSRecipientInfo 클래스는 CMS를 상속받습니다.<br>
  *
  */
public class CMSRecipientInfo extends CMS{
	public static final byte USE_KEYID 	= 1;
	public static final byte USE_SERIAL = 2;

	public static final int USE_RSAES_PKCS_v1_5 = 0x00001000;
	public static final int USE_RSAES_OAEP = 	  0x00002000;

	protected native void JNICMSRecipientInfoKTRIEncrypt(Certificate cert, int type);
	protected native void JNICMSRecipientInfoKTRIDecrypt(PrivateKey prikey, Certificate cert);
	protected native void JNICMSRecipientInfoKARIEncrypt(Certificate cert, PrivateKey ephemerealPri, PublicKey ephemerealPub, int type);
	protected native void JNICMSRecipientInfoKARIDecrypt(PrivateKey prikey, Certificate cert);
	protected native void JNICMSRecipientInfoKEKRIEncrypt(int algType, byte[] kid, int kidLen,byte[] kek, int keklen, long start);
	protected native void JNICMSRecipientInfoKEKRIEncryptEx(int algType, byte[] kid, int kidLen, Key kek, long start);
	protected native void JNICMSRecipientInfoKEKRIDecrypt(byte[] kid, int kidLen, byte[] kek, int keklen);
	protected native void JNICMSRecipientInfoKEKRIDecryptEx(byte[] kid, int kidLen, Key kek);
	protected native void JNICMSRecipientInfoPasswordRIEncrypt(int algType,byte[] pass, int passLen);
	protected native void JNICMSRecipientInfoPasswordRIDecrypt( byte[] pass, int passLen);
	protected native void JNICMSRecipientInfoExtractKey(byte[] RI, int RIlen, PrivateKey prikey, Certificate cert, Key cek);
	protected native byte[] JNICMSRecipientInfoGetRI(Certificate cert);

    /**
     * KeyTransPort(RSA) KeyTransRecipientInfo를 암호화 하는 함수 <br>
     *
     * @param cert        수신자 인증서
     * @param type        인증서 식별자 타입
     */
	public void encryptKTRI(Certificate cert, int type)
	{
		JNICMSRecipientInfoKTRIEncrypt(cert, type);
	}

    /**
     * KeyTransPort(RSA) KeyTransRecipientInfo를 복호화 하는 함수 <br>
     *
     * @param prikey   KTRI를 복호화하기 위한 개인키
     * @param cert     KTRI를 복호화하기 위한 인증서
     */
	public void decryptKTRI(PrivateKey prikey, Certificate cert)
	{
		JNICMSRecipientInfoKTRIDecrypt( prikey, cert);
	}

    /**
     * KeyAgreement 암호화 하는 함수 <br>
     *
     * @param cert                    수신자 인증서
     * @param ephemerealPrivKey       ephemeral 개인키
     * @param ephemerealPubKey        ephemeral 공개키
     * @param type                    인증서 식별자 타입
     */
	public void encryptKARI(Certificate cert, PrivateKey ephemerealPrivKey, PublicKey ephemerealPubKey, int type)
	{
		JNICMSRecipientInfoKARIEncrypt(cert, ephemerealPrivKey, ephemerealPubKey,  type );
	}

    /**
     * KeyAgreement 를 복호화 하는 함수 <br>
     *
     * @param   prikey   KeyAgreementRecipientInfo 를 복호화하기 위한 개인키
     * @param   cert     KeyAgreementRecipientInfo 를 복호화하기 위한 인증서.
     */
	public void decryptKARI(PrivateKey prikey, Certificate cert)
	{
		JNICMSRecipientInfoKARIDecrypt(prikey, cert);
	}

    /**
     * RSA 또는 ECC 방식을 이용해서 RecipientInfo를 생성하는 함수
     * ECC의 경우 ephemeral 키 쌍을 생성하여 KeyAgreement를 수행합니다.<br>
     *
     * @param cert        수신자 인증서
     * @param type        인증서 식별자 타입
     */
	public void encryptCEK( Certificate cert, int type) throws FCWJniException
	{
		// The branch uses the key's algorithm code, compared against the bare RSA (0x2000) and ECC
		// (0x1000) values.
		long alg = cert.getPublicKey().getAlgorithm();
		if(alg == AlgorithmType.RSA)
		{
			encryptKTRI( cert, type );
		}
		else if(alg == AlgorithmType.ECC)
		{
			// ECC needs a fresh ephemeral key pair on the recipient's curve for each call. That
			// pair is passed to key agreement.
			KeyPairGenerator keyGen = new KeyPairGenerator();
			keyGen.generate( AlgorithmType.ECC, cert.getPublicKey().getECType() );

			encryptKARI( cert , keyGen.getPrikey() , keyGen.getPubKey() , type );
		}
		else
		{
			// Any other key algorithm throws before any native call.
			throw new FCWJniException("Invalid Public Key Algorithm.");
		}
	}

    /**
     * RSA 또는 ECC 방식을 이용, RecipientInfo에서 CEK(Content Encryption Key)를 추출하는 함수
     *
     * @param   prikey   CEK를 복호화하기 위한 개인키
     * @param   cert     CEK를 복호화하기 위한 인증서.
     */
	public void decryptCEK( PrivateKey prikey, Certificate cert) throws FCWJniException
	{
		// The branch is chosen by the private key's algorithm, not the certificate's.
		long alg = prikey.getAlgorithm();
		if(alg == AlgorithmType.RSA)
		{
			decryptKTRI( prikey, cert);
		}
		else if(alg == AlgorithmType.ECC)
		{
			decryptKARI( prikey , cert);
		}
		else
		{
			throw new FCWJniException("Invalid Public Key Algorithm.");
		}
	}

    /**
     * KEKRecipientInfo를 생성하는 함수 (대칭키를 이용한)
     *
     * @param  algType   KEK 알고리즘 타입
     * @param  kid       KEKIdentifier
     * @param  kek	     KEK
     * @param  startTime KEK Identifier의 유효기간 시작 시간
     */
	public void encryptKEKRI( int algType, byte[] kid, byte[] kek, Date startTime)
	{
		// kid, kek and startTime must not be null. The start time is passed as milliseconds since
		// the epoch.
		JNICMSRecipientInfoKEKRIEncrypt(algType, kid, kid.length, kek, kek.length, startTime.getTime());
	}

    /**
     * KEKRecipientInfo를 생성하는 함수 (대칭키를 이용한)
     *
     * @param  algType   KEK 알고리즘 타입
     * @param  kid       KEKIdentifier
     * @param  kek	     KEK ( 대칭키 객체 )
     * @param  startTime KEK Identifier의 유효기간 시작 시간
     */
	public void encryptKEKRI(int algType, byte[] kid, Key kek, Date startTime)
	{
		JNICMSRecipientInfoKEKRIEncryptEx(algType, kid, kid.length, kek, startTime.getTime());
	}

    /**
     * KEKRecipientInfo에서 content-key 추출함수 (대칭키를 이용한)
     *
     * @param  kid       KEKIdentifier
     * @param  kek	     KEK
     */
	public void decryptKEKRI(byte[] kid, byte[] kek)
	{
		JNICMSRecipientInfoKEKRIDecrypt(kid, kid.length, kek, kek.length);
	}

    /**
     * KEKRecipientInfo에서 content-key 추출함수 (대칭키를 이용한)
     *
     * @param  kid       KEKIdentifier
     * @param  kek	     KEK ( 대칭키 객체 )
     */
	public void decryptKEKRI( byte[] kid, Key kek)
	{
		JNICMSRecipientInfoKEKRIDecryptEx(kid, kid.length, kek);
	}

    /**
     * PasswordRecipientInfo를 생성하는 함수
     *
     * @param   algType   KEK Generation시 사용되는 알고리즘 타입
     * @param   psw       KEK 생성을 위한 password
     */
	public void encryptPasswordRI(int algType, String psw) throws FCWJniException
	{
		checkPasswd(psw);
		// psw.length() counts chars, not bytes. For non-ASCII passwords it is shorter than the
		// getBytes() array, so only a prefix of the bytes is used.
		JNICMSRecipientInfoPasswordRIEncrypt(algType, psw.getBytes(), psw.length() );
	}

    /**
     * PasswordRecipientInfo에서 content-key 추출함수
     *
     * @param   psw       KEK 생성을 위한 password
     */
	public void decryptPasswordRI(String psw) throws FCWJniException
	{
		checkPasswd(psw);
		// The same char-count length is used here, so decryption matches encryption only under the
		// same default charset.
		JNICMSRecipientInfoPasswordRIDecrypt( psw.getBytes(), psw.length() );
	}

    /**
     * 인증서에 해당하는 RecipientInfo를 반환하는 함수.
     *
     * @param cert        수신자 인증서
     */
	public byte[] getRecipientInfo(Certificate cert)
	{
		return JNICMSRecipientInfoGetRI(cert);
	}

    /**
     * RecipientInfo에서 content-key 추출함수
     *
     * @param cms_recipientInfo: Recipient Info
     * @param prikey:            content-key를 복호화하기 위한 개인키
     * @param cert               content-key를 복호화하기 위한 인증서
     */
	public Key extractCEK(byte[] cms_recipientInfo, PrivateKey prikey, Certificate cert)
	{
		// Native code fills this Key object in place. A failure may leave it unfilled instead of
		// throwing.
		Key cek = new Key();
		JNICMSRecipientInfoExtractKey(cms_recipientInfo, cms_recipientInfo.length, prikey, cert, cek);
		return cek;
	}

}
