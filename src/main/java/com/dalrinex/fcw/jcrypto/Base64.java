package com.dalrinex.fcw.jcrypto;

/**
  * Base64 Encoding and Decoding.
  */
public class Base64 extends FCWBase {

	private static final int UNINITIALIZED   = 0;
	private static final int ENCODE 		 = 1;
	private static final int DECODE 		 = 2;

	private long handleAddress;
	private int status;

	private native void JNIBase64EncodeInit(boolean lineBreak);
	private native byte[] JNIBase64EncodeUpdate(byte[] plain, int plainLen);
	private native byte[] JNIBase64EncodeFinal();
	private native byte[] JNIBase64Encode(byte[] plain, int plainLen, boolean lineBreak);
	private native void JNIBase64DecodeInit();
	private native byte[] JNIBase64DecodeUpdate(byte[] encoded, int encodedLen);
	private native byte[] JNIBase64DecodeFinal();
	private native byte[] JNIBase64Decode(byte[] encoded, int encodedLen);
	private native void JNIBase64CTXRelease();

	/**
	 * Base64 constructor
	 */
	public Base64(){
		handleAddress = 0;
		status = UNINITIALIZED;
	}
	
	/**
	  * Releases the native Base64 context.
	  * @throws Throwable
	  */
	protected void finalize() throws Throwable{
		// The native context is released only when handleAddress is nonzero. Any exception is
		// swallowed so that super.finalize still runs.
		try{
			if(handleAddress != 0){
				// release C++ object
				JNIBase64CTXRelease();
			}
		}
		catch(Exception e){}
		finally{
			super.finalize();
		}
	}
	
	/**
	  * initialize to encode a message.<br>
	  * After it, use update function to encode the message.
	  * @param lineBreak whether to insert line breaks into the encoded data
	  */
	public void initEncode(boolean lineBreak){
		// The status is set before the native init, so a failing init still leaves the object in
		// ENCODE mode.
		status = ENCODE;
		JNIBase64EncodeInit(lineBreak);
	}
	
	/**
	  * initialize to decode a message.
	  * @throws FCWJniException	Exception Processing
	  */
	public void initDecode() throws FCWJniException{
		status = DECODE;
		JNIBase64DecodeInit();
	}

	/**
	  * update encoding/decoding.
	  * @param in	an array of bytes to encode/decode
	  * @return encoded/decoded message
	  * @throws FCWJniException	Exception Processing
	  */
	public byte[] update(byte[] in) throws FCWJniException{
		byte[] result = null;
		if(status == ENCODE){
			// A null in throws NullPointerException, because its length is read here.
			result = JNIBase64EncodeUpdate(in, in.length);
		}
		else if(status == DECODE){
			result = JNIBase64DecodeUpdate(in, in.length);
		}
		else{
			throw new FCWJniException("Invalid Use \nPlease, Use initEncode() or initDecode(), first.");
		}
		return result;
	}

	/**
	  * Finalize encoding with encoded message.
	  * @return encoded message
	  * @throws FCWJniException	Exception Processing
	  */
	public byte[] finalEncode() throws FCWJniException{
		// Calling update first is not enforced. Only the mode is checked.
		if(status == ENCODE){
			return JNIBase64EncodeFinal();
		}
		else{
			throw new FCWJniException("Invalid Use \nPlease, Use initEncode() and update(), first.");
		}
	}

	/**
	  * Finalize decoding with decoded message.
	  * @return decoded message
	  * @throws FCWJniException	Exception Processing
	  */
	public byte[] finalDecode() throws FCWJniException{
		if(status == DECODE){
			return JNIBase64DecodeFinal();
		}
		else{
			throw new FCWJniException("Invalid Use \nPlease, Use initDecode() and update(), first.");
		}
	}

	/**
	  * Encode message
	  * @param message	an array of bytes to encode
	  * @param lineBreak whether to insert line breaks into the encoded data
	  * @return encoded message
	  */
	public byte[] doEncode(byte[] message, boolean lineBreak){
		// The one-shot forms ignore status and do not disturb a streaming session. A null message
		// throws NullPointerException.
		return JNIBase64Encode(message, message.length, lineBreak);
	}

	/**
	  * Decode message
	  * @param message	an array of bytes to decode
	  * @return decoded message
	  */
	public byte[] doDecode(byte[] message){
		return JNIBase64Decode(message, message.length);
	}
}
