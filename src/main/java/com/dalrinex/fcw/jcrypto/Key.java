package com.dalrinex.fcw.jcrypto;

/**
 * This class represents a key object (symmetric or asymmetric, public or private, secret, etc.)
 * 
 * @see AlgorithmType
 */
@SuppressWarnings("unused")
public class Key extends FCWBase {
    /**
     * Zero means no native key is held; finalize releases the key only when this is nonzero.
     */
    private long handleAddress = 0;   
        
    native private void JNIDerive(int KAGRType, PrivateKey privateKey, PublicKey publicKey,
            int algType, boolean serverflag);    
    native private void JNIGenerateKey(int algType, int len);
    native private void JNISecretKeyCreate(int iKeyAlg, byte[] key, int keyLength);
    native private void JNISecretKeyRelease();
    native private byte[] JNISecretKeyBinary();
    native private int JNICipherKeyLength(int iKeytype);
    native private int JNISecretKeyAlgorithm();
    native private void JNISecretKeyCopy(Key right);
    /**
     * Instatiate a key object.
     */
    public Key(){           
    }
    
    /**
     * Instatiate a key object and generate a random key for the given algorithm.
     * 
     * @param algType Algorithm type 1 \link CryptoEnum.h \endlink
     * @throws FCWJniException
     */
    public Key(int algType) throws FCWJniException{
        // Throws unless algType is a symmetric cipher or MAC code.
        generate(algType);
    }
          
    /**
     * Instatiate a key object from the given key data for the given algorithm.
     * 
     * @param algType Algorithm to use 1 \link CryptoEnum.h \endlink
     * @param randomKey randomKey to use
     * @throws FCWJniException
     */
    public Key( int algType, byte[] randomKey) throws FCWJniException{
        generate(algType, randomKey);
    }
    
    /**
     * Instatiate a key object as a copy of another key.
     * 
     * @param right key to copy
     * @throws FCWJniException
     */
    public Key(Key right) throws FCWJniException{
        // The native side copies the key from right into this object, which then gets its own
        // handle.
        copy(right);         
    }
     
    /**
     * Exceptions from the release are swallowed so that super.finalize always runs.
     */
    protected void finalize() throws Throwable {
        try {
        if(this.handleAddress != 0)
            this.JNISecretKeyRelease();
        }catch (Exception e) {
        }finally {
            super.finalize();
        }
    }
    
    /**
     * Generates random symmetric keyData including MAC Algorithm
     * 
     * @param algType Algorithm type \link CryptoEnum.h \endlink
     * @throws FCWJniException
     */
    public void generate(int algType) throws FCWJniException {
        // Length 0 lets the native side choose the key length from the algorithm.
        if(this.isSymmCipherAlgorithm(algType) || this.isMACAlgorithm(algType))
            JNIGenerateKey(algType, 0);
        else
            throw new FCWJniException("Invalid Parameter : algType");
            
    }
    
    /**
     * Generates symmetric generateKey.
     * 
     * @param algType algType \link CryptoEnum.h \endlink
     * @param randomKey randomKey to generate FCW_SymmetricKey
     * @throws FCWJniException
     */
    public void generate(int algType, byte[] randomKey) throws FCWJniException {
        // A null randomKey throws NullPointerException before the native call; the length is taken
        // from the array.
        if(this.isSymmCipherAlgorithm(algType) || this.isMACAlgorithm(algType))
            JNISecretKeyCreate(algType, randomKey, randomKey.length);
        else
            throw new FCWJniException("Invalid Parameter : algType");
    }    
    
    /**
     * Generates a random key of the given length without an algorithm type.
     * 
     * @param keyLength length of randomKey to generat
     */
    
    public void generateByLength(int keyLength) {       
        // Algorithm 0 means untyped, so no algorithm check applies here.
        JNIGenerateKey(0, keyLength);
    }
    /**
     * Gets key's algorithm.
     * 
     * @return Key's algorithm
     */
    public int getAlgorithm() {        
        return this.JNISecretKeyAlgorithm();
    }
    /**
     * Gets cipher key size.
     * 
     * @return Key size
     */
    public int getSize() {      
           // The size is looked up from this key's algorithm, not from the key bytes.
           return this.JNICipherKeyLength(this.JNISecretKeyAlgorithm());
    }
    
	/**
         * Get a derived key data.
   *  \if
         * \sa dirved key table in API Manual
   * \endif
         * 
         * @param KAGRType Key agreement algorithm type \link CryptoEnum.h \endlink
         * @param privateKey My private key
         * @param publicKey Other's public key
         * @param algType Derived key's algorithm type \link CryptoEnum.h \endlink
         * @param serverflag \c true for session server, \c false for session client
         * @throws FCWJniException
         * 
         * 
         */
    public void genDerivedKey(int KAGRType, PrivateKey privateKey, PublicKey publicKey,
            int algType, boolean serverflag) throws FCWJniException {
        // The key-agreement type is checked before the derived-key algorithm, so a bad KAGRType is
        // reported first.
        if(this.isDriveAlgorithm(KAGRType)) {
            if(this.isSymmCipherAlgorithm(algType)) {
                JNIDerive(KAGRType, privateKey, publicKey, algType, serverflag);
            }else {
                throw new FCWJniException("Invalid Parameter : algType");
            }            
        }else {
            throw new FCWJniException("Invalid Parameter : kagrAlgType");
        }
    }
    
	/**
         * Get a derived key data as session client.
   *  \if
         * \sa dirved key table in API Manual
   * \endif
         * 
         * @param KAGRType Key agreement algorithm type \link CryptoEnum.h \endlink
         * @param privateKey My private key
         * @param publicKey Other's public key
         * @param algType Derived key's algorithm type \link CryptoEnum.h \endlink
         * @throws FCWJniException
         * 
         */
    public void genDerivedKey(int KAGRType, PrivateKey privateKey, PublicKey publicKey,
            int algType) throws FCWJniException {
        if(this.isDriveAlgorithm(KAGRType)) {
            if(this.isSymmCipherAlgorithm(algType)) {
                // Same as the five-argument form with serverflag false, which acts as the session
                // client.
                JNIDerive(KAGRType, privateKey, publicKey, algType, false);
            }else {
                throw new FCWJniException("Invalid Parameter : algType");
            }            
        }else {
            throw new FCWJniException("Invalid Parameter : kagrAlgType");
        }
    }
    
	/**
         * Get key's value.
         * 
         * @return byte[] Key data
         * 
         * 
         */
	public byte[] getBinary() throws FCWJniException{
        return this.JNISecretKeyBinary();
    }
    
    public void copy(Key right) throws FCWJniException {
        JNISecretKeyCopy(right);
    }
        
    public long getHandle () {
        return this.handleAddress;        
    }    
    /**
     * Creates two native keys per loop and relies on finalize to free them; this runs for up to
     * Integer.MAX_VALUE iterations.
     */
    public static void main(String[] args) throws FCWJniException {
        
        for(int i =0; i< Integer.MAX_VALUE; i ++) {
            Key key = new Key();
            key.generate(AlgorithmType.SEED);            
            System.out.println(key.getHandle());       
            
            Key key2 = new Key(key);             
            System.out.println(key2.getHandle());            
        }
        System.out.println("Finish.");  
    }
}
