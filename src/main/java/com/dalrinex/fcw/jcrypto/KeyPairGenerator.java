package com.dalrinex.fcw.jcrypto;

@SuppressWarnings("unused")
public class KeyPairGenerator extends FCWBase {
    native private void JNIGenerateKeyPair(int algType, int size, PrivateKey privateKey, PublicKey publicKey);
    
    protected PrivateKey priKey = null;
    protected PublicKey pubKey = null;
    private int algID = 0;
    
    /**
     * Empty key objects are filled in place by generate; their handles stay 0 until then.
     */
    public KeyPairGenerator() {
        this.priKey = new PrivateKey();
        this.pubKey = new PublicKey();        
    }
        
	/**
         * Generates a key pair.
         * 
         * @param algType Algorithm type - key pair generation \link CryptoEnum.h \endlink
         * @param bits The number of bit keys automatically generated.
         * @throws FCWJniException
         * 
         * 
         */
    public void generate(int algType, int bits ) throws FCWJniException {
        // Only 0 is rejected here; other invalid codes are left to the native side.
        if( algType == 0) {
            throw new FCWJniException("Invalid Use \nPlease, Set algorithm type first.");
        }
        this.algID = algType;
        JNIGenerateKeyPair(this.algID, bits, this.priKey, this.pubKey);
    }     
            
	/**
         * Get a PrivateKey handle.
         * 
         * @return PrivateKey 
         * @throws FCWJniException 
         * 
         * 
         */
    public PrivateKey getPrikey() throws FCWJniException {
        // A handle of 0 means generate has not yet filled the key.
        if(this.priKey.getHandle() == 0)
            throw new FCWJniException("Invalid Use \nPlease, use a generate() method first.");
        return this.priKey;
    }
            
	/**
         * Get a PublicKey handle.
         * 
         * @return PublicKey
         * @throws FCWJniException 
         * 
         * 
         */
    public PublicKey getPubKey() throws FCWJniException{
        if(this.pubKey.getHandle() == 0)
            throw new FCWJniException("Invalid Use \nPlease, use a generate() method first.");
       return this.pubKey;
    }
    
}
