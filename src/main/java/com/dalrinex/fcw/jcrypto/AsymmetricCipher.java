package com.dalrinex.fcw.jcrypto;

/**
 * RSA encryption and decryption through native code, supporting PKCS#1 v1.5 and OAEP.
 */
public class AsymmetricCipher extends FCWBase {

	private native byte[] JNIAsymmEncrypt(int RsaType, PublicKey rsa, int hashAlgType, int maskGenAlgType, byte[] oaepLabel, int labelByteLength, byte[] oaepSeed, byte[] msg, int msgByteLength);
	private native byte[] JNIAsymmDecrypt(int RsaType, PrivateKey rsa, int hashAlgType, int maskGenAlgType, byte[] oaepLabel, int labelByteLength, byte[] oaepSeed, byte[] msg, int msgByteLength);

    /**
     * RSAES-PKCS1-v1_5 Encryption ("RsaType" parameter를 이용한) <br>
     *
     * @param RsaType	  알고리즘 타입 [AlgorithmType.RSA_PKCS1_v1_5 or AlgorithmType.RSA_PKCS1_OAEP]
     * @param pubKey      공개키
     * @param indata      입력
     * @return 암호된 CipherText
     * @throws FCWJniException
     */
    public byte[] doEncrypt( int RsaType , PublicKey pubKey, byte[] indata ) throws FCWJniException
    {
    	//RSAES-PKCS-V1_5 경우에는 doEncrypt( int RsaType , PublicKey pubKey, byte[] indata ) 를 이용하시면 됩니다.
    	return doEncrypt(RsaType, pubKey , AlgorithmType.SHA1 , AlgorithmType.RSA_MGF1_SHA1 , null , null , indata);
    }

    /**
     * RSAES-OAEP Encryption ("RsaType" parameter를 이용한) <br>
     *
     * @param RsaType	  알고리즘 타입 [AlgorithmType.RSA_PKCS1_v1_5 or AlgorithmType.RSA_PKCS1_OAEP]
     * @param pubKey      공개키
     * @param HashAlgType RSAES_OAEP OAEP_HASH_INFO에 대한 HashAlgorithm
     * @param maskGenAlgType    RSAES_OAEP OAEP_MASKGEN_INFO에 대한 MaskGenAlgorithm
     * @param OaepLabel   RSAES_OAEP OAEP_ENCODING_PARAM 값
     * @param Seed        OAEP Seed 값
     * @param indata      입력
     * @return 암호된 CipherText
     * @throws FCWJniException
     */
    public byte[] doEncrypt( int RsaType , PublicKey pubKey, int HashAlgType, int maskGenAlgType, byte[] OaepLabel, byte[] Seed, byte[] indata ) throws FCWJniException
    {
    	// Zero tells the native side that there is no label when OaepLabel is null.
    	int labelByteLength = 0;

    	// Only these two values pass this check. Because the constants are equal, RSA_PKCS1_v1_5
    	// and RSA_PKCS1_OAEP pass too. Any other value throws before the native call.
    	if(RsaType != AlgorithmType.WRAP_RSA_PKCS1_v1_5 && RsaType != AlgorithmType.WRAP_RSA_PKCS1_OAEP)
    	{
    		throw new FCWJniException("Invalid Parameter : algType");
    	}
    	else
    	{
			if(OaepLabel != null) labelByteLength = OaepLabel.length;
			// indata must not be null, because its length is read here. A null Seed is passed
			// through to native code unchanged.
			return JNIAsymmEncrypt(RsaType, pubKey , HashAlgType , maskGenAlgType , OaepLabel , labelByteLength, Seed, indata, indata.length);
    	}
    }

    /**
     * RSAES-PKCS1-v1_5 Decryption ("RsaType" parameter를 이용한) <br>
     *
     * @param RsaType	  알고리즘 타입 [AlgorithmType.RSA_PKCS1_v1_5 or AlgorithmType.RSA_PKCS1_OAEP]
     * @param priKey      개인키
     * @param indata      CipherText
     * @return 복호된 원문
     * @throws FCWJniException
     */
    public byte[] doDecrypt( int RsaType , PrivateKey priKey, byte[] indata ) throws FCWJniException
    {

    	//RSAES-PKCS-V1_5 경우에는 doDecrypt( int RsaType , PrivateKey priKey, byte[] indata ) 를 이용하시면 됩니다.
    	return doDecrypt(RsaType, priKey , AlgorithmType.SHA1 , AlgorithmType.RSA_MGF1_SHA1 , null , null , indata);
   }

    /**
     * RSAES-OAEP Decryption("RsaType" parameter를 이용한)
     *
     * @param RsaType	  알고리즘 타입 [AlgorithmType.RSA_PKCS1_v1_5 or AlgorithmType.RSA_PKCS1_OAEP]
     * @param priKey      개인키
     * @param HashAlgType RSAES_OAEP OAEP_HASH_INFO에 대한 HashAlgorithm
     * @param maskGenAlgType    RSAES_OAEP OAEP_MASKGEN_INFO에 대한 MaskGenAlgorithm
     * @param OaepLabel   RSAES_OAEP OAEP_ENCODING_PARAM 값
     * @param Seed        OAEP Seed 값
     * @param indata      CipherText
     * @return 복호된 원문
     * @throws FCWJniException
     */
    public byte[] doDecrypt( int RsaType , PrivateKey priKey, int HashAlgType, int maskGenAlgType, byte[] OaepLabel, byte[] Seed, byte[] indata ) throws FCWJniException
    {
    	// Zero tells the native side that there is no label when OaepLabel is null.
    	int labelByteLength = 0;

    	// This check is the same as the one in doEncrypt. The padding and hash settings must match
    	// those used for encryption.
    	if(RsaType != AlgorithmType.WRAP_RSA_PKCS1_v1_5 && RsaType != AlgorithmType.WRAP_RSA_PKCS1_OAEP)
    	{
    		throw new FCWJniException("Invalid Parameter : algType");
    	}
    	else
    	{
			if(OaepLabel != null) labelByteLength = OaepLabel.length;
			return JNIAsymmDecrypt(RsaType, priKey , HashAlgType , maskGenAlgType , OaepLabel , labelByteLength, Seed, indata , indata.length );
    	}
    }
}
