package com.dalrinex.fcw.jcrypto;

/**
 * This class represents the functionality of a cryptographic hash function.
 * 
 * @see AlgorithmType
 */
@SuppressWarnings("unused")
public class MessageDigest extends FCWBase {
    /**
     * This field is never set in this class, so finalize releases the context only if it becomes
     * nonzero elsewhere.
     */
    private long handleAddress = 0;    

    native private void JNIDigestInit(int algType);
    native private void JNIDigestUpdate(byte[] message, int messageLen);
    native private byte[] JNIDigestFinal();
    native private byte[] JNIDigest(int algType, byte[] message, int messageLen);       
    native private void JNIDigestCTXRelease();
    native private long JNIDigestCTXAlgorithm();
	
	

    /**
	 * Creates a digest object; the algorithm is given when digesting.
	 */	
        public MessageDigest(){
        }
        
	/**
	 * Initializes a message digest context.
	 * 
	 * @param algType Hash type 1 \link CryptoEnum.h \endlink
	 * @throws FCWJniException 
	 * 
	 * 
	 */
    public void initDigest(int algType) throws FCWJniException {        
        if(this.isHashAlgorithm(algType)) {
            // Never true here, because isHashAlgorithm already rejects 0.
            if(algType == 0)
            	throw new FCWJniException("You should set the hashAlgType, first.");
            JNIDigestInit(algType);
        }else {
            throw new FCWJniException("Invalid Algorithm Type.");
        }
    }
    
	/**
	 * Continues a multiple-part hash computation.
	 * 
	 * @param message Message chunk
         * 
         * 
	 */
    public void updateDigest(byte[] message) {
        // Must follow initDigest; a null message throws NullPointerException.
        JNIDigestUpdate(message ,message.length);
    }
    
	/**
	 * Completes a multiple-part hash computation.
	 *
             @return byte[] Hash output buffer
         * 
         * 
	 */
    public byte[] finalDigest() {
        // Ends the multi-part computation started by initDigest.
        return JNIDigestFinal();
    }
    
	/**
	 * Computes the hash of a message.
	 * 
	 * @param algType Hash type 1 \link CryptoEnum.h \endlink
	 * @param message Message data
	 * @return byte[] Hash computation
	 * 
	 * 
	 */
    public byte[] doDigest(int algType, byte[] message) throws FCWJniException {
        if(this.isHashAlgorithm(algType)) {
	        if(algType == 0)
	        	throw new FCWJniException("You should set the hashAlgType, first.");
            // The algorithm is given per call; no context from initDigest is used.
            return JNIDigest(algType, message, message.length);
        }else{
            throw new FCWJniException("Invalid Algorithm Type.");
        }
        	
    }
    
	/**
	 * Frees up memory when the MessageDigest object is garbage-collected.
	 * 
	 * 
	 */
     protected void finalize() throws Throwable {
         try {
        if(this.handleAddress != 0)
            JNIDigestCTXRelease();
         }catch (Exception e) {
         }finally {
             super.finalize();
         }
     }

    public long getAlgorithm(){
        // Reports the algorithm of the current digest context, so it is meaningful only after
        // initDigest.
        return this.JNIDigestCTXAlgorithm();
    }
}
