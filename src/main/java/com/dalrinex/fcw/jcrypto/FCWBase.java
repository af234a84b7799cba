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
        case 16 :
        case 32 :
        case 48 :
        case 64 :
        case 80 :
        case 96 :
            return true;
        }
        return false;
    }
    
    /**
     * MAC codes are negative because the sign bit is set; the low part matches the hash codes, so
     * -2147483632 is 0x80000000 | 16.
     */
    protected boolean isMACAlgorithm(int AlgType) {
        switch(AlgType) {
        case -2147483632 :
        case -2147483616 :
        case -2147483600 :
        case -2147483584 :
        case -2147483568 :
        case -2147483552 :        
            return true;
        }
        return false;
    }
    
    /**
     * Only the low 16 bits are compared, so codes with extra high bits set still count as
     * symmetric when their low part is 1 to 14.
     */
    protected boolean isSymmCipherAlgorithm(int AlgType) {
        switch(AlgType & 0xffff ) {
        case 1 :
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:        
        case 13:
        case 14:
            return true;
        }
        return false;
    }
    
    /**
     * These codes are what KeyWrapper builds as (alg & 0xf) | 0x100000, plus two that are also
     * listed as asymmetric.
     */
    protected boolean isWrapAlgorithm(int AlgType) {
        switch(AlgType) {
        case 1048580:
        case 1048581:
        case 1048582:
        case 1048583:
        case 1048584:
        case 1048585:
        case 1048586:
        case 1048587:
        case 1048588:
        case 1048589:
        case 1056770:
        case 5251073:
            return true;
        }
        return false;
    }
    
    /**
     * The codes accepted as key-agreement types in Key.genDerivedKey.
     */
    protected boolean isDriveAlgorithm(int AlgType) {
        switch(AlgType) {
        case 2101249:
        case 2101250:
        case 2101251: 
            return true;
        }
        return false;
    }
    
    protected boolean isAsymmAlgorithm(int AlgType) {
        switch(AlgType) {
        case 4096:
        case 8192:
        case 1056770:
        case 2101249:
        case 2101250:
        case 2101251:
        case 4198404:
        case 4202499:
        case 5251073:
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
        case 1:
            nRet = 8;
            break;
        case 3:
        case 4:
        case 7:
        case 8:
        case 11:
        case 14:
            nRet = 16;
            break;
        case 2:
        case 5:
        case 9:
        case 12:
            nRet = 24;
            break;
        case 6:
        case 10:
        case 13:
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
