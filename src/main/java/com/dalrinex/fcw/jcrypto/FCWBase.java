package com.dalrinex.fcw.jcrypto;

/**
 * Base class for the crypto wrappers: it loads the native library and classifies algorithm type
 * codes.
 */
public class FCWBase {
    static 
    {
        // Runs once, when any subclass is first loaded; every native method fails with
        // UnsatisfiedLinkError if the library is not found.
        System.loadLibrary("fcw_jni_fipscrypto");
    }
    native private void JNISetKCMVPmode(boolean isEnabled);
    native private boolean JNIKCMVPmode();
    native private void JNISetFIPSmode(boolean isEnabled);
    native private boolean JNIFIPSmode();
    
    /**
     * Recognises exactly these hash codes; code 0 is rejected, so a later check for 0 is never
     * reached.
     */
    protected boolean isHashAlgorithm(int AlgType) {
        switch(AlgType) {
        case AlgorithmType.MD5:
        case AlgorithmType.SHA1:
        case AlgorithmType.SHA224:
        case AlgorithmType.SHA256:
        case AlgorithmType.SHA384:
        case AlgorithmType.SHA512:
            return true;
        }
        return false;
    }
    
    /**
     * MAC codes are negative because the sign bit is set; the low part matches the hash codes, so
     * HMAC_MD5 is HMAC | MD5.
     */
    protected boolean isMACAlgorithm(int AlgType) {
        switch(AlgType) {
        case AlgorithmType.HMAC_MD5:
        case AlgorithmType.HMAC_SHA1:
        case AlgorithmType.HMAC_SHA224:
        case AlgorithmType.HMAC_SHA256:
        case AlgorithmType.HMAC_SHA384:
        case AlgorithmType.HMAC_SHA512:
            return true;
        }
        return false;
    }
    
    /**
     * Only the low 16 bits are compared, so codes with extra high bits set still count as
     * symmetric when their low part is DES to RC4.
     */
    protected boolean isSymmCipherAlgorithm(int AlgType) {
        switch(AlgType & 0xffff ) {
        case AlgorithmType.DES:
        case AlgorithmType.DES3_EDE:
        case AlgorithmType.DES3:
        case AlgorithmType.AES128:
        case AlgorithmType.AES192:
        case AlgorithmType.AES256:
        case AlgorithmType.SEED:
        case AlgorithmType.ARIA128:
        case AlgorithmType.ARIA192:
        case AlgorithmType.ARIA256:
        case AlgorithmType.CAMELLIA128:
        case AlgorithmType.CAMELLIA192:
        case AlgorithmType.CAMELLIA256:
        case AlgorithmType.RC4:
            return true;
        }
        return false;
    }
    
    /**
     * These codes are what KeyWrapper builds as (alg & 0xf) | MODE_WRAP, plus two that are also
     * listed as asymmetric.
     */
    protected boolean isWrapAlgorithm(int AlgType) {
        switch(AlgType) {
        case AlgorithmType.WRAP_AES128:
        case AlgorithmType.WRAP_AES192:
        case AlgorithmType.WRAP_AES256:
        case AlgorithmType.WRAP_SEED:
        case AlgorithmType.WRAP_ARIA128:
        case AlgorithmType.WRAP_ARIA192:
        case AlgorithmType.WRAP_ARIA256:
        case AlgorithmType.WRAP_CAMELLIA128:
        case AlgorithmType.WRAP_CAMELLIA192:
        case AlgorithmType.WRAP_CAMELLIA256:
        case AlgorithmType.WRAP_RSA_PKCS1_OAEP:
        case AlgorithmType.WRAP_RSA_PKCS1_v1_5:
            return true;
        }
        return false;
    }
    
    /**
     * The codes accepted as key-agreement types in Key.genDerivedKey.
     */
    protected boolean isDriveAlgorithm(int AlgType) {
        switch(AlgType) {
        case AlgorithmType.DERIVE_ECDH:
        case AlgorithmType.DERIVE_ECDH_WITH_COFACTOR:
        case AlgorithmType.DERIVE_ECMQV:
            return true;
        }
        return false;
    }
    
    protected boolean isAsymmAlgorithm(int AlgType) {
        switch(AlgType) {
        case AlgorithmType.ECC:
        case AlgorithmType.RSA:
        case AlgorithmType.RSA_PKCS1_OAEP:
        case AlgorithmType.DERIVE_ECDH:
        case AlgorithmType.DERIVE_ECDH_WITH_COFACTOR:
        case AlgorithmType.DERIVE_ECMQV:
        case AlgorithmType.SIGN_ECDSA:
        case AlgorithmType.SIGN_RSA_PKCS1_PSS:
        case AlgorithmType.SIGN_RSA_PKCS1_v1_5:
            return true;
        }
        return false;
    }
    
    /**
     * The result is in bytes; -1 means an unknown low 16 bits. Example: a low part of 7 gives 16
     * bytes.
     */
    protected int getAlgorithmKeyLength(int AlgType) {
        int nRet = -1;

        switch (AlgType & 0xffff) {
        case AlgorithmType.DES:
            nRet = 8;
            break;
        case AlgorithmType.DES3:
        case AlgorithmType.AES128:
        case AlgorithmType.SEED:
        case AlgorithmType.ARIA128:
        case AlgorithmType.CAMELLIA128:
        case AlgorithmType.RC4:
            nRet = 16;
            break;
        case AlgorithmType.DES3_EDE:
        case AlgorithmType.AES192:
        case AlgorithmType.ARIA192:
        case AlgorithmType.CAMELLIA192:
            nRet = 24;
            break;
        case AlgorithmType.AES256:
        case AlgorithmType.ARIA256:
        case AlgorithmType.CAMELLIA256:
            nRet = 32;
            break;
        default:
            break;
        }
        return nRet;
    }

	/**
         * Throws if the password contains a character outside the allowed set.
	 */
    protected void checkPasswd(String password) throws FCWJniException {
        // Letters, digits and ASCII symbols only, so space, whitespace and non-ASCII characters
        // are rejected. An empty password passes.
        String validPassword = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
        + "`1234567890-=[]\\;',./~!@#$%^&*()_+{}|:\"<>?)" ;
        
        
        for( int i =0 ; i < password.length(); i++ ) {            
            if (validPassword.indexOf(password.charAt(i)) == -1) {
                throw new FCWJniException("password, an input parameter, has the invalid character.");
            }                
        }           
    }
        
	/**
         * Set KCMVP mode that FCW uses.
         *
         * @param isMode mode to set, \c true for KCMVP, \c false for normal
         * 
         * 
         */
    public void setKCMVPmode(boolean isMode) throws FCWJniException {
        JNISetKCMVPmode(isMode);
    }
    
	/**
         * Get KCMVP mode of FCW.
         * 
         * @return KCMVP mode, \c true for KCMVP, \c false for normal
         * 
         * 
         */
    public boolean isKCMVPmode() throws FCWJniException {
        return JNIKCMVPmode();
    }
    
	/**
         * Set FIPS mode that FCW uses.
         *
         * @param isMode mode to set, \c true for FIPS, \c false for normal
         * 
         * 
         */
    public void setFIPSmode(boolean isMode) throws FCWJniException {
        JNISetFIPSmode(isMode);
    }
    
	/**
         * Get the crypto mode of FCW.
         * 
         * @return FIPS mode, \c true for FIPS, \c false for normal
         * 
         * 
         */
    public boolean isFIPSmode() throws FCWJniException {
        return JNIFIPSmode();
    }
 }
