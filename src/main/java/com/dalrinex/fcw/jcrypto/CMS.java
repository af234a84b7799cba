package com.dalrinex.fcw.jcrypto;

/**
  * CMS는 SignedData, EnvelopedData, DigestedData, EncryptedData 같은 파생 CMS에 대한 Superclass입니다.<br>
  * CMS에는 encoding, decoding method와 cmsfile을 읽거나 저장할 수 있는 method가 있으며, <br>
  * 파생 클래스에서 특정 작업을 위해 override 가능하도록 설계 되었습니다.<br>
  */
public class CMS extends FCWBase{

	protected final static int UNKNOWN 		  = 0;
	protected final static int DATA 		  = 1;
	protected final static int SIGNED_DATA 	  = 2;
	protected final static int ENVELOPED_DATA = 3;
	protected final static int DIGESTED_DATA  = 4;
	protected final static int ENCRYPTED_DATA = 5;
	protected final static int AUTHENTICATED_DATA = 6;
	protected final static int COMPRESSED_DATA = 7;
	protected final static int AUTHENTICATED_ENVELOPED_DATA = 8;

	public final static int OPT_DATA_DETACHED   		= 0x00000001;
	public final static int OPT_NOCERTS  				= 0x00000002;
	public final static int OPT_GENERATE_CTL 			= 0x00000004;
	public final static int OPT_FAKE_SIGNATURE 			= 0x00000008;
	public final static int OPT_VERIFY_SIGNER_CERT 		= 0x00000010;
	public final static int OPT_VERIFY_SIGNER_CERT_VALIDITY = 0x00000020;
	/**
	 * OPT_VERIFY_SIGNER_CERT_ALL is the OR of the two verify flags: 0x10 | 0x20 = 0x30.
	 */
	public final static int OPT_VERIFY_SIGNER_CERT_ALL = 0x00000030;

	protected long   handleAddress = 0;
	protected int    contentType = 0;

	protected native byte[] JNICMSEncode();
	protected native void JNICMSDecode(byte[] message, int messageLength);
	protected native void JNICMSEncodeFile(String fileName);
	protected native void JNICMSDecodeFile(String fileName);
	protected native int JNICMSGetContentType();
	protected native void JNICMSRelease();

	/**
	  * Releases the native CMS object.
	  * @throws Throwable
	  */
	protected void finalize() throws Throwable{
		try{
			// The native object is released only when handleAddress is nonzero. Any exception is
			// swallowed so that super.finalize always runs.
			if(handleAddress != 0){
				JNICMSRelease();
			}
		}
		catch(Exception e){
		}
		finally{
			super.finalize();
		}
	}
	
	/**
	  * Encode CMS.
	  * @return encoded CMS message
	  */
	public byte[] encode(){
		return JNICMSEncode();
	}

	/**
	  * Decode CMS.
	  * @param in	an array of bytes that have encoded CMS message.
	  */
	public void decode(byte[] in){
		try{
			// A null input raises NullPointerException here. It is printed and swallowed, so the
			// caller sees no error.
			JNICMSDecode(in, in.length);
		}
		catch(NullPointerException e){
			System.out.println(e.toString());
		}
	}

	/**
	  * Encode file.
	  * @param path	file path
	  */
	public void encodeFile(String path){
		JNICMSEncodeFile(path);
	}

	/**
	  * Decode file.
	  * @param path	file path
	  */
	public void decodeFile(String path){
		JNICMSDecodeFile(path);
	}

	public long getHandleAddress(){
		return handleAddress;
	}

	public int getContentType(){
		// The cached field is refreshed from native code on every call.
		contentType = JNICMSGetContentType();
		return contentType;
	}
}
