package com.dalrinex.fcw.jcrypto;

/**
 * CMS EncryptedData built step by step: init, then one or more updates, then final, for both
 * encryption and decryption.
 */
public class EncryptedData extends CMS
{
	private native void JNICMSEncryptedDataEncInit(int cipherAlg, byte[] key, int keyLength, byte[] iv, int padding);
	private native void JNICMSEncryptedDataEncInitEx(int cipherAlg, Key key, byte[] iv, int padding);

	private native void JNICMSEncryptedDataEncUpdate(byte[] additionalData, int inputBufLength, long option);
	private native void JNICMSEncryptedDataEncFinal();

	private native void JNICMSEncryptedDataDecInit(byte[] key, int keyLength, int padding);
	private native void JNICMSEncryptedDataDecInitEx(Key key, int padding);

	private native byte[] JNICMSEncryptedDataDecUpdate(int outputBufLength, long option);

	private native byte[] JNICMSEncryptedDataDecFinal();

	public EncryptedData()
	{
		handleAddress 		= 0;
		// content type of EncryptedData
		contentType 		= ENCRYPTED_DATA;
	}

	/**
	 * EncryptedData 생성 및 전자봉투 정보 갱신 시 사용
	 * @param cipherAlg 전자봉투에 적용할 대칭키 암호 알고리즘 (Required)
	 * @param cek 전자봉투에 적용할 대칭키 (Required)
	 * @param iv initial vector (Required)
	 */
	public void initEncrypt(int cipherAlg, Key cek, byte[] iv)
	{
		// Overloads without a padding argument pass a padding of 0.
		JNICMSEncryptedDataEncInitEx(cipherAlg, cek, iv, 0);
	}

	/**
	 * EncryptedData 생성 및 전자봉투 정보 갱신 시 사용
	 * @param cipherAlg 전자봉투에 적용할 대칭키 암호 알고리즘 (Required)
	 * @param cek 전자봉투에 적용할 대칭키 (Required)
	 * @param iv initial vector (Required)
	 */
	public void initEncrypt(int cipherAlg, byte[] cek, byte[] iv)
	{
		JNICMSEncryptedDataEncInit(cipherAlg, cek, cek.length, iv, 0);
	}

	/**
	 * EncryptedData 생성 및 전자봉투 정보 갱신 시 사용
	 * @param cipherAlg 전자봉투에 적용할 대칭키 암호 알고리즘 (Required)
	 * @param cek 전자봉투에 적용할 대칭키 (Required)
	 * @param iv initial vector (Required)
	 * @param padding padding type (Required)
	 */
	public void initEncrypt(int cipherAlg, Key cek, byte[] iv, int padding)
	{
		JNICMSEncryptedDataEncInitEx(cipherAlg, cek, iv, padding);
	}

	/**
	 * EncryptedData 생성 및 전자봉투 정보 갱신 시 사용
	 * @param cipherAlg 전자봉투에 적용할 대칭키 암호 알고리즘 (Required)
	 * @param cek 전자봉투에 적용할 대칭키 (Required)
	 * @param iv initial vector (Required)
	 * @param padding padding type (Required)
	 */
	public void initEncrypt(int cipherAlg, byte[] cek, byte[] iv, int padding)
	{
		JNICMSEncryptedDataEncInit(cipherAlg, cek, cek.length, iv, padding);
	}

	/**
	 * EncryptedData에 전자봉투(암호문) 정보를 갱신
	 * 평문(payload)이 미리 있는 경우에는 그것을 암호화해서 암호문을 새로 생성하고,
	 * 평문(payload)이 없는 경우에는 새로 만들어진 암호문을 정보에 바로 갱신함
	 * @param data 전자봉투에 포함할 금액정보(혹은 기존에 생성되어 있는 전자봉투 페이로드) (Required)
	 */
	public void updateEncrypt(byte[] data)
	{
		// The option argument is 0 when none is given; a null data array throws
		// NullPointerException.
		JNICMSEncryptedDataEncUpdate(data, data.length, 0);
	}

	/**
	 * EncryptedData에 전자봉투(암호문) 정보를 갱신
	 * 평문(payload)이 미리 있는 경우에는 그것을 암호화해서 암호문을 새로 생성하고,
	 * 평문(payload)이 없는 경우에는 새로 만들어진 암호문을 정보에 바로 갱신함
	 * @param data 전자봉투에 포함할 금액정보(혹은 기존에 생성되어 있는 전자봉투 페이로드) (Required)
	 * @param option allocation type (Required)
	 */
	public void updateEncrypt(byte[] data, long option)
	{
		JNICMSEncryptedDataEncUpdate(data, data.length, option);
	}

	/**
	 * 생성된 전자봉투(암호문(EncryptedData))으로부터 필요한 정보를 빼내고 기존 항목들을 초기화
	 * 테이블 정보(Recipient Info)가 있었다면 그것도 초기화
	 */
	public void finalEncrypt()
	{
		JNICMSEncryptedDataEncFinal();
	}

	/**
	 * EncryptedData에서 평문을 복호화하기 위해 필요한 정보를 세팅
	 * @param cek 전자봉투를 복호화하기 위해 필요한 대칭키 (Required)
	 */
	public void initDecrypt(Key cek) 
	{
		JNICMSEncryptedDataDecInitEx(cek, 0);
	}

	/**
	 * EncryptedData에서 평문을 복호화하기 위해 필요한 정보를 세팅
	 * @param cek 전자봉투를 복호화하기 위해 필요한 대칭키 (Required)
	 */
	public void initDecrypt(byte[] cek) 
	{
		JNICMSEncryptedDataDecInit(cek, cek.length, 0);
	}

	/**
	 * EncryptedData에서 평문을 복호화하기 위해 필요한 정보를 세팅
	 * @param cek 전자봉투를 복호화하기 위해 필요한 대칭키 (Required)
	 * @param padding padding type (Required)
	 */
	public void initDecrypt(Key cek, int padding) 
	{
		JNICMSEncryptedDataDecInitEx(cek, padding);
	}

	/**
	 * EncryptedData에서 평문을 복호화하기 위해 필요한 정보를 세팅
	 * @param cek 전자봉투를 복호화하기 위해 필요한 대칭키 (Required)
	 * @param padding padding type (Required)
	 */
	public void initDecrypt(byte[] cek, int padding) 
	{
		JNICMSEncryptedDataDecInit(cek, cek.length, padding);
	}

	/**
	 * 전자봉투가 적용된 데이터로부터 평문(페이로드)을 추출하기 위해 복호화
	 * @param inputLen AT MOST (Required)
	 * @return 복호화된 전자봉투 페이로드를 반환
	 * @exception FCWNoMoreUpdatedDataException if no more update data
	 */
	public byte[] updateDecrypt(int inputLen) throws FCWNoMoreUpdatedDataException
	{
		// inputLen is an upper bound on how much is processed per call; call it repeatedly until
		// FCWNoMoreUpdatedDataException signals the end.
		return JNICMSEncryptedDataDecUpdate(inputLen, 0);
	}

	/**
	 * 전자봉투가 적용된 데이터로부터 평문(페이로드)을 추출하기 위해 복호화
	 * @param inputLen AT MOST (Required)
	 * @param option allocation type (Required)
	 * @return 복호화된 전자봉투 페이로드를 반환
	 * @exception FCWNoMoreUpdatedDataException if no more update data
	 */
	public byte[] updateDecrypt(int inputLen, long option) throws FCWNoMoreUpdatedDataException
	{
		return JNICMSEncryptedDataDecUpdate(inputLen, option);
	}

	/**
	 * 전자봉투가 적용된 데이터로부터 평문(페이로드)을 추출하기 위해 복호화 후, 필요한 정보를 빼내고 기존 항목들을 초기화
	 */
	public byte[] finalDecrypt() 
	{
		// Returns whatever output remains after the last update.
		return JNICMSEncryptedDataDecFinal();
	}
}
