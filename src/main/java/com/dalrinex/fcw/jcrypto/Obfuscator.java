package com.dalrinex.fcw.jcrypto;

/**
 * Wraps RC4 with a key derived from a numeric key ID. encode puts the key ID in an 8-byte header
 * in front of the data, so decode can rebuild the same key from the data alone.
 */
public class Obfuscator extends FCWBase {
	
	Key rc4Key ;
	private int keyID = -1;
	static final int ALG_RC4 = AlgorithmType.RC4;

	/**
	 * Native 암호화 함수(고객 구현용)
	 * @param src obfuscating 대상 데이터
	 * @param srclen 데이터의 길이
	 * @return 결과(byte[])
	 */
	private native byte[] JNIEncode(byte[] src, int srclen);
	
	/**
	 * Native 복호화 함수(고객 구현용)
	 * @param src deobfuscating 대상 데이터
	 * @param srclen 데이터의 길이
	 * @return 결과(byte[])
	 */
	private native byte[] JNIDecode(byte[] src, int srclen);

	public Obfuscator() {
		rc4Key = new Key();
		// Math.random() is in [0, 1), so the cast yields a value from 0 to 254.
		int tmp = (int)(Math.random()*0xFF);
		if (tmp < 0) {
			tmp = tmp * -1;
		}
		this.keyID = tmp;
	}

	/**
	 * 메모리 난독화를 위한 Key ID를 할당할 수 있다.
	 * Native 함수와 난독화 난독해 테이블을 동일하게 사용해야 한다.
	 * @param keyid 사용자 정의 keyid (0~255 사이의 값)
	 */
	public Obfuscator(int keyid) {

		this.rc4Key = new Key();
		this.keyID = keyid;
	}
	
	/**
	 * 난독화 된 메모리의 00부터 12byte가 Encoded Data 일 경우 생성자로 사용할 수 있다.
	 * @param key 난독화 된 메모리로부터 keyID를 추출한다.
	 */
	public Obfuscator(byte[] key) {
		this.rc4Key = new Key();
		// Reads bytes 4 to 7, skipping the four 0xFF bytes that getKeyIDByte writes first.
		this.keyID = byte2keyid(key, 4, 4);
	}
	
	/**
	 * 난독화 된 메모리의 00부터 12byte가 Encoded Data 일 경우 생성자로 사용할 수 있다.
	 * @param key 난독화 된 메모리로부터 keyID를 추출한다.
	 * @param offset 데이터의 시작위치
	 * @param keylength Key ID 추출을 위한 키길이
	 */
	public Obfuscator(byte[] key, int offset, int keylength) {
		this.rc4Key = new Key();
		// Reads the 4 key ID bytes at offset+4, past the 0xFF prefix.
		this.keyID = byte2keyid(key, offset+4, 4);
	}
	
	public int getKeyID() {
		return this.keyID;
	}
	
	/**
	 * keyID에 해당하는 Obfuscated된 난독화 Key를 얻는다. 
	 * 자바의 Byte ordering과 무관하도록 처리되었으며, 
	 * Native로 사용 시, 난독화를 위한 Key로 전달해야 한다.
	 * @return 난독화를 위해 사용된 Key 
	 */
	public byte[] getKeyIDByte() {
		// Layout: bytes 0 to 3 are 0xFF, and bytes 4 to 7 hold the keyid2byte form of keyID.
		byte[] result = new byte[8];
		byte[] temp = keyid2byte(keyID);
		
		result[0] = (byte)0xFF;
		result[1] = (byte)0xFF;
		result[2] = (byte)0xFF;
		result[3] = (byte)0xFF;
		System.arraycopy(temp, 0, result, 4, 4);
		
		return result;
	}
	
	/**
	 * 데이터 난독화(암호화)를 수행한다.
	 * @param data 난독화 대상 데이터
	 * @return 난독화 된 데이터
	 * @throws FCWJniException
	 */
	public byte[] getObfuscatedData(byte[] data) throws FCWJniException {
		return getObfuscatedData(data, 0, data.length);
	}
	
	/**
	 * 데이터 난독화(암호화)를 수행한다.
	 * @param data 난독화 대상 데이터
	 * @param offset data의 시작 위치  
	 * @param length 난독화 대상 데이터의 길이
	 * @return 난독화 된 데이터
	 * @throws FCWJniException
	 */
	public byte[] getObfuscatedData(byte[] data, int offset, int length) throws FCWJniException {
		// RC4 runs with KCMVP mode off. The earlier mode is saved here and set back after the
		// cipher call.
		boolean bKCMVPMode = isKCMVPmode();
		// KCMVP_MODE 면.. NON_KCMVP_MODE로 전환
		if(bKCMVPMode == true) {
			this.setKCMVPmode(false);
		}		
		
		// The RC4 key is derived from keyID once and then kept. decode resets rc4Key, so the next
		// call derives it again from the new keyID.
		if (rc4Key.getHandle() == 0) {
			// keiyID로부터 alg, keydata를 얻는다.   
			OldKey oldKey = new OldKey();
			oldKey.transFromKeyID(ALG_RC4, keyID);
			
			// RC4 key 생성 후 메모리에 유지 
			byte[] keydata = oldKey.getKeyData();
			rc4Key = new Key(ALG_RC4, keydata);
		}
		
		SymmetricCipher rc4 = new SymmetricCipher();
		
		// plainText - 원본 데이터
		byte[] plainText = new byte[length];
		
		// Copies only the requested slice. If offset+length goes past the end of data, arraycopy
		// throws.
		System.arraycopy(data, offset, plainText, 0, length);
		
		// rc4로 암호화 수행 
		byte[] result = rc4.doEncrypt(ALG_RC4, rc4Key, plainText);
		
		// KCMVP_MODE로 다시 변경
		if(bKCMVPMode == true) {
			this.setKCMVPmode(true);
		}
		return result;
	}
	
	/**
	 * 난독화된 데이터를 복호화 한다.
	 * @param data 복호화 할 데이터
	 * @return 복호화 된 데이터
	 * @throws FCWJniException
	 */
	public byte[] getData(byte[] data) throws FCWJniException {
		return getData(data, 0, data.length);
	}

	/**
	 * 난독화된 데이터를 복호화 한다.
	 * @param data 복호화 할 데이터
	 * @param offset 데이터의 시작 위치
	 * @param length 데이터의 길이
	 * @return 복호화 된 데이터
	 * @throws FCWJniException
	 */
	public byte[] getData(byte[] data, int offset, int length) throws FCWJniException {
		boolean bKCMVPMode = isKCMVPmode();
		// KCMVP_MODE 면.. NON_KCMVP_MODE로 전환
		if(bKCMVPMode == true) {
			this.setKCMVPmode(false);
		}		
		

		if (rc4Key.getHandle() == 0) {
			// keiyID로부터 alg, keydata를 얻는다.   
			OldKey oldKey = new OldKey();
			oldKey.transFromKeyID(ALG_RC4, keyID);
			
			// RC4 key 생성 후 메모리에 유지 
			byte[] keydata = oldKey.getKeyData();
			rc4Key = new Key(ALG_RC4, keydata);
		}
		
		SymmetricCipher rc4 = new SymmetricCipher();
		
		// cipherText - 암호문 데이터
		byte[] cipherText = new byte[length];
		
		System.arraycopy(data, offset, cipherText, 0, length);
		
		// rc4로 복호화 수행 
		byte[] result = rc4.doDecrypt(ALG_RC4, rc4Key, cipherText);

		// KCMVP_MODE로 다시 변경
		if(bKCMVPMode == true) {
			this.setKCMVPmode(true);
		}
		return result;
	}
	
	/**
	 * encoded data의 형태로 Base64 Encode 결과를 리턴받는다.
	 * Encoded data의 형태가 KeyID (8byte) + Base64 encoded Obfuscated Data (n*4byte (if Base64 Decode OFF))로 구성되기 때문에
	 * 사용자가 그 부분을 고려해서 Base64 Encode/Decode를 수행해야 한다.
	 * @param data 대상 데이터
	 * @param bBase64_encoding Base64 수행 여부
	 * @return encoded data
	 * @throws FCWJniException
	 */
	public byte[] encode(byte[] data, boolean bBase64_encoding)	throws FCWJniException {
		return encode(data, 0, data.length, bBase64_encoding);
	}

	/**
	 * encoded data의 형태로 Base64 Encode 결과를 리턴받는다.
	 * Encoded data의 형태가 KeyID (8byte) + Base64 encoded Obfuscated Data (n*4byte (if Base64 Decode OFF))로 구성되기 때문에
	 * 사용자가 그 부분을 고려해서 Base64 Encode/Decode를 수행해야 한다.
	 * @param data 대상 데이터
	 * @param offset 데이터의 시작 위치
	 * @param length 데이터의 길이
	 * @param bBase64_encoding Base64 수행 여부
	 * @return encoded data
	 */
	public byte[] encode(byte[] data, int offset, int length, boolean bBase64_encoding) throws FCWJniException {
		byte[] kIDBin = getKeyIDByte();
		
		Base64 b64 = new Base64();
		byte[] obfuscatedData = getObfuscatedData(data, offset, length);
		
		
		// Header and ciphertext are Base64-encoded separately, so the 8-byte header becomes 12
		// characters. decode relies on that fixed size of 12.
		if (bBase64_encoding == true) {
			kIDBin = b64.doEncode(kIDBin, false);
			obfuscatedData = b64.doEncode(obfuscatedData, false);	
		}

		// The result is the header followed by the ciphertext, with no length field between them.
		byte[] result = new byte[kIDBin.length + obfuscatedData.length];
		
		System.arraycopy(kIDBin, 0, result, 0, kIDBin.length);
		System.arraycopy(obfuscatedData, 0, result, kIDBin.length, obfuscatedData.length);
		
		return result;
	}
	
	/**
	 * encoded data의 형태로 Base64 Decode 결과를 리턴받는다.
	 * Encoded data의 형태가 KeyID (8byte) + Base64 encoded Obfuscated Data (n*4byte (if Base64 Decode OFF))로 구성되기 때문에
	 * 사용자가 그 부분을 고려해서 Base64 Encode/Decode를 수행해야 한다.
	 * @param data 대상 데이터
	 * @param bBase64_encoding Base64 수행 여부
	 * @return decoded data
	 * @throws FCWJniException
	 */
	public byte[] decode(byte[] data, boolean bBase64_encoding) throws FCWJniException {
		return decode(data, 0, data.length, bBase64_encoding);
	}
	
	/**
	 * encoded data의 형태로 Base64 Decode 결과를 리턴받는다.
	 * Encoded data의 형태가 KeyID (8byte) + Base64 encoded Obfuscated Data (n*4byte (if Base64 Decode OFF))로 구성되기 때문에
	 * 사용자가 그 부분을 고려해서 Base64 Encode/Decode를 수행해야 한다.
	 * @param data 대상 데이터
	 * @param offset 데이터의 시작 위치
	 * @param length 데이터의 길이
	 * @param bBase64_encoding Base64 수행 여부
	 * @return decoded data
	 * @throws FCWJniException
	 */
	public byte[] decode(byte[] data, int offset, int length, boolean bBase64_encoding) throws FCWJniException {
		try {
	
			byte[] kIDBin = new byte[12];
			// The header takes 12 bytes in Base64 form and 8 bytes raw. A shorter input gives a
			// negative size here, which ends in the "invalid param." exception below.
			byte[] obfuscatedData = new byte[bBase64_encoding ? length - 12 : length - 8];
			Base64 b64 = new Base64();
		
			if (bBase64_encoding == true) {
				
				System.arraycopy(data, offset, kIDBin, 0, kIDBin.length);
				kIDBin = b64.doDecode(kIDBin);
	
				// The decoded header is 8 bytes, and the key ID sits at bytes 4 to 7.
				keyID = byte2keyid(kIDBin, 4, 4);
			} else {
				// Base64 Decoding 불필요
				keyID = byte2keyid(data, offset+4, 4);
			}
			// Decoding replaces this instance's keyID. Clearing rc4Key makes getData derive the
			// key for the new ID, and later encode calls use that ID too.
			rc4Key = new Key();
			
			if (bBase64_encoding == true) {
				System.arraycopy(data, offset + 12, obfuscatedData, 0, length - 12);
				obfuscatedData = b64.doDecode(obfuscatedData);
	
				return getData(obfuscatedData);
			} else {
				// Base64 Decoding 불필요
				return getData(data, offset+8, length-8);
			}
		} catch (NegativeArraySizeException e) {
			throw new FCWJniException("invalid param.");
		}
	}
	
	/**
	 * Inverse of keyid2byte. (-1)-x equals ~x, so applying it twice returns x; for example, key ID
	 * 5 is stored as -6.
	 */
	private int byte2keyid(byte[] data, int offset, int length) {

		byte[] tempKeyID = new byte[4];
		// Every caller passes 4. A length above 4 would overflow tempKeyID and throw.
		System.arraycopy(data, offset, tempKeyID, 0, length);
		return (-1)-Endian.getBigEndian(tempKeyID);
	}
	
	private byte[] keyid2byte(int keyid) {
		return Endian.getLittleEndian((-1)-keyid);
	}
	
	public byte[] ObfEncode(byte[] src) {
		// src must be non-null, and its full length is passed to native code.
		return JNIEncode(src, src.length);	
	}
	
	public byte[] ObfDecode(byte[] src) {
		return JNIDecode(src, src.length);
	}
	
}
