/*
 * Stand-in for the maker's native engine fcw_jni_fipscrypto, which this repository lacks.
 * Each entry only hands its arguments, boxed, to the Java dispatcher
 * com.dalrinex.fcw.jcrypto.Dispatcher (stubs/java) and returns its answer unboxed;
 * an exception the Java side throws stays pending and reaches the caller. No crypto, no state.
 */
#include <jni.h>
#include <stddef.h>

static jclass dispatcher, objectClass, integerClass, longClass, booleanClass, numberClass;
static jmethodID dispatch, integerOf, longOf, booleanOf, intValue, longValue, booleanValue;

static jclass global(JNIEnv *env, const char *name) {
    jclass local = (*env)->FindClass(env, name);
    return local ? (*env)->NewGlobalRef(env, local) : NULL;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8) != JNI_OK) return JNI_ERR;
    if (!(dispatcher = global(env, "com/dalrinex/fcw/jcrypto/Dispatcher"))
        || !(objectClass = global(env, "java/lang/Object")) || !(integerClass = global(env, "java/lang/Integer"))
        || !(longClass = global(env, "java/lang/Long")) || !(booleanClass = global(env, "java/lang/Boolean"))
        || !(numberClass = global(env, "java/lang/Number"))) return JNI_ERR;
    dispatch = (*env)->GetStaticMethodID(env, dispatcher, "call",
            "(Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
    integerOf = (*env)->GetStaticMethodID(env, integerClass, "valueOf", "(I)Ljava/lang/Integer;");
    longOf = (*env)->GetStaticMethodID(env, longClass, "valueOf", "(J)Ljava/lang/Long;");
    booleanOf = (*env)->GetStaticMethodID(env, booleanClass, "valueOf", "(Z)Ljava/lang/Boolean;");
    intValue = (*env)->GetMethodID(env, numberClass, "intValue", "()I");
    longValue = (*env)->GetMethodID(env, numberClass, "longValue", "()J");
    booleanValue = (*env)->GetMethodID(env, booleanClass, "booleanValue", "()Z");
    return dispatch ? JNI_VERSION_1_8 : JNI_ERR;
}

static jobject boxInt(JNIEnv *env, jint v) { return (*env)->CallStaticObjectMethod(env, integerClass, integerOf, v); }
static jobject boxLong(JNIEnv *env, jlong v) { return (*env)->CallStaticObjectMethod(env, longClass, longOf, v); }
static jobject boxBoolean(JNIEnv *env, jboolean v) { return (*env)->CallStaticObjectMethod(env, booleanClass, booleanOf, v); }
static jobject boxObject(JNIEnv *env, jobject v) { return v; }
#define BOX(x) _Generic((x), jint: boxInt, jlong: boxLong, jboolean: boxBoolean, default: boxObject)(env, x)

static jobject call(JNIEnv *env, const char *entry, jobject self, jobject *args, int count) {
    jobjectArray array = (*env)->NewObjectArray(env, count, objectClass, NULL);
    for (int i = 0; i < count && array; i++) (*env)->SetObjectArrayElement(env, array, i, args[i]);
    if ((*env)->ExceptionCheck(env)) return NULL;
    return (*env)->CallStaticObjectMethod(env, dispatcher, dispatch, (*env)->NewStringUTF(env, entry), self, array);
}

static jint unboxInt(JNIEnv *env, jobject r) { return r ? (*env)->CallIntMethod(env, r, intValue) : 0; }
static jlong unboxLong(JNIEnv *env, jobject r) { return r ? (*env)->CallLongMethod(env, r, longValue) : 0; }
static jboolean unboxBoolean(JNIEnv *env, jobject r) { return r ? (*env)->CallBooleanMethod(env, r, booleanValue) : JNI_FALSE; }
#define RETURN_void(r) r
#define RETURN_jint(r) return unboxInt(env, r)
#define RETURN_jbyte(r) return (jbyte) unboxInt(env, r)
#define RETURN_jlong(r) return unboxLong(env, r)
#define RETURN_jboolean(r) return unboxBoolean(env, r)
#define RETURN_jbyteArray(r) return r
#define RETURN_jstring(r) return r

/* Parameters a1..aN of the listed types, and their boxed values. */
#define P1(a) , a a1
#define P2(a, b) P1(a), b a2
#define P3(a, b, c) P2(a, b), c a3
#define P4(a, b, c, d) P3(a, b, c), d a4
#define P5(a, b, c, d, e) P4(a, b, c, d), e a5
#define P6(a, b, c, d, e, f) P5(a, b, c, d, e), f a6
#define P7(a, b, c, d, e, f, g) P6(a, b, c, d, e, f), g a7
#define P8(a, b, c, d, e, f, g, h) P7(a, b, c, d, e, f, g), h a8
#define P9(a, b, c, d, e, f, g, h, i) P8(a, b, c, d, e, f, g, h), i a9
#define P10(a, b, c, d, e, f, g, h, i, j) P9(a, b, c, d, e, f, g, h, i), j a10
#define A1(a) , BOX(a1)
#define A2(a, b) A1(a), BOX(a2)
#define A3(a, b, c) A2(a, b), BOX(a3)
#define A4(a, b, c, d) A3(a, b, c), BOX(a4)
#define A5(a, b, c, d, e) A4(a, b, c, d), BOX(a5)
#define A6(a, b, c, d, e, f) A5(a, b, c, d, e), BOX(a6)
#define A7(a, b, c, d, e, f, g) A6(a, b, c, d, e, f), BOX(a7)
#define A8(a, b, c, d, e, f, g, h) A7(a, b, c, d, e, f, g), BOX(a8)
#define A9(a, b, c, d, e, f, g, h, i) A8(a, b, c, d, e, f, g, h), BOX(a9)
#define A10(a, b, c, d, e, f, g, h, i, j) A9(a, b, c, d, e, f, g, h, i), BOX(a10)
#define P0()
#define A0()
#define COUNT(...) COUNT_(_, ##__VA_ARGS__, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0)
#define COUNT_(_, a, b, c, d, e, f, g, h, i, j, n, ...) n
#define CAT(a, b) CAT_(a, b)
#define CAT_(a, b) a##b

/* One entry: E(return type, Class_method, parameter types...); a static native gets its jclass as self. */
#define E(ret, name, ...) \
    JNIEXPORT ret JNICALL Java_com_dalrinex_fcw_jcrypto_##name(JNIEnv *env, jobject self CAT(P, COUNT(__VA_ARGS__))(__VA_ARGS__)) { \
        jobject args[] = { NULL CAT(A, COUNT(__VA_ARGS__))(__VA_ARGS__) }; \
        RETURN_##ret(call(env, __func__, self, args + 1, (int) (sizeof args / sizeof *args) - 1)); \
    }

E(jbyteArray, AsymmetricCipher_JNIAsymmEncrypt, jint, jobject, jint, jint, jbyteArray, jint, jbyteArray, jbyteArray, jint)
E(jbyteArray, AsymmetricCipher_JNIAsymmDecrypt, jint, jobject, jint, jint, jbyteArray, jint, jbyteArray, jbyteArray, jint)
E(void, AuthenticatedData_JNICMSAuthDataMACInit, jint, jint)
E(void, AuthenticatedData_JNICMSAuthDataMACUpdate, jbyteArray, jint)
E(void, AuthenticatedData_JNICMSAuthDataMACFinal)
E(void, AuthenticatedData_JNICMSAuthDataVerifyInit, jint)
E(void, AuthenticatedData_JNICMSAuthDataVerifyUpdate, jbyteArray, jint)
E(jboolean, AuthenticatedData_JNICMSAuthDataVerifyFinal)
E(jbyteArray, AuthenticatedData_JNICMSAuthDataGetData)
E(void, Base64_JNIBase64EncodeInit, jboolean)
E(jbyteArray, Base64_JNIBase64EncodeUpdate, jbyteArray, jint)
E(jbyteArray, Base64_JNIBase64EncodeFinal)
E(jbyteArray, Base64_JNIBase64Encode, jbyteArray, jint, jboolean)
E(void, Base64_JNIBase64DecodeInit)
E(jbyteArray, Base64_JNIBase64DecodeUpdate, jbyteArray, jint)
E(jbyteArray, Base64_JNIBase64DecodeFinal)
E(jbyteArray, Base64_JNIBase64Decode, jbyteArray, jint)
E(void, Base64_JNIBase64CTXRelease)
E(jbyteArray, CMS_JNICMSEncode)
E(void, CMS_JNICMSDecode, jbyteArray, jint)
E(void, CMS_JNICMSEncodeFile, jstring)
E(void, CMS_JNICMSDecodeFile, jstring)
E(jint, CMS_JNICMSGetContentType)
E(void, CMS_JNICMSRelease)
E(void, CMSRecipientInfo_JNICMSRecipientInfoKTRIEncrypt, jobject, jint)
E(void, CMSRecipientInfo_JNICMSRecipientInfoKTRIDecrypt, jobject, jobject)
E(void, CMSRecipientInfo_JNICMSRecipientInfoKARIEncrypt, jobject, jobject, jobject, jint)
E(void, CMSRecipientInfo_JNICMSRecipientInfoKARIDecrypt, jobject, jobject)
E(void, CMSRecipientInfo_JNICMSRecipientInfoKEKRIEncrypt, jint, jbyteArray, jint, jbyteArray, jint, jlong)
E(void, CMSRecipientInfo_JNICMSRecipientInfoKEKRIEncryptEx, jint, jbyteArray, jint, jobject, jlong)
E(void, CMSRecipientInfo_JNICMSRecipientInfoKEKRIDecrypt, jbyteArray, jint, jbyteArray, jint)
E(void, CMSRecipientInfo_JNICMSRecipientInfoKEKRIDecryptEx, jbyteArray, jint, jobject)
E(void, CMSRecipientInfo_JNICMSRecipientInfoPasswordRIEncrypt, jint, jbyteArray, jint)
E(void, CMSRecipientInfo_JNICMSRecipientInfoPasswordRIDecrypt, jbyteArray, jint)
E(void, CMSRecipientInfo_JNICMSRecipientInfoExtractKey, jbyteArray, jint, jobject, jobject, jobject)
E(jbyteArray, CMSRecipientInfo_JNICMSRecipientInfoGetRI, jobject)
E(void, CRL_JNICRLcreate, jobject, jlong, jlong)
E(void, CRL_JNICRLaddRevokedCert, jbyteArray, jint, jint, jlong, jlong)
E(void, CRL_JNICRLsign, jobject, jint)
E(jboolean, CRL_JNICRLverify, jobject)
E(jbyteArray, CRL_JNICRLencode)
E(void, CRL_JNICRLdecode, jbyteArray, jint)
E(void, Certificate_JNIX509CreateByCert, jobject, jlong, jlong, jbyteArray, jint, jobject, jobject)
E(void, Certificate_JNIX509CreateByDN, jobject, jlong, jlong, jbyteArray, jint, jobject, jobject)
E(void, Certificate_JNIX509Update, jobject, jlong, jlong, jbyteArray, jint, jobject, jobject)
E(void, Certificate_JNIX509Sign, jobject, jint)
E(jboolean, Certificate_JNIX509Verify, jobject)
E(jbyteArray, Certificate_JNIX509Encode)
E(void, Certificate_JNIX509Decode, jbyteArray, jint)
E(void, Certificate_JNIX509EncodeFile, jstring)
E(void, Certificate_JNIX509DecodeFile, jstring)
E(void, Certificate_JNIX509Release)
E(jbyteArray, Certificate_JNIX509GetSubjectKeyID)
E(void, Certificate_JNIX509GetPublicKey, jobject)
E(void, Certificate_JNIX509ExtSetBasicConstraints, jboolean, jint)
E(void, Certificate_JNIX509ExtSetAuthorityKeyID, jobject, jint)
E(void, Certificate_JNIX509ExtSetSubjectKeyID)
E(void, Certificate_JNIX509ExtSetKeyUsage, jint)
E(void, Certificate_JNIX509SetDistribution, jstring)
E(void, CertificateTrustList_JNICTLCreate, jobject, jint, jlong, jlong)
E(jboolean, CertificateTrustList_CTLHasTrustedList, jobject)
E(jlong, CertificateTrustList_CTLGetThisUpdate)
E(jlong, CertificateTrustList_CTLGetNextUpdate)
E(void, CertificateTrustList_CTLRelease)
E(void, DistinguishedName_JNIX509DNCreate, jstring)
E(void, DistinguishedName_JNIX509DNSetEntry, jstring, jstring)
E(jstring, DistinguishedName_JNIX509DNGetEntry, jstring)
E(jstring, DistinguishedName_JNIX509DNGetString)
E(void, DistinguishedName_JNIX509DNRelease)
E(void, DomainKey_JNIDomainKeyCreate, jbyteArray, jint, jint, jbyteArray, jint, jbyteArray, jlong, jlong, jlong, jint)
E(jbyteArray, DomainKey_JNIDomainKeyGetKey)
E(jbyteArray, DomainKey_JNIDomainKeyGetDomainID)
E(jbyteArray, DomainKey_JNIDomainKeyGetKeyID)
E(jint, DomainKey_JNIDomainKeyGetCounter)
E(jint, DomainKey_JNIDomainKeyGetUsage)
E(jlong, DomainKey_JNIDomainKeyGetStartDate)
E(jlong, DomainKey_JNIDomainKeyGetExpireDate)
E(void, DomainKey_JNIDomainKeyRelease)
E(jbyteArray, DomainKey_JNIDomainKeyDerive, jint, jbyteArray, jint, jbyteArray, jint)
E(jbyteArray, DomainKey_JNIDomainKeyDeriveEx, jint, jint, jbyteArray, jint, jbyteArray, jint)
E(void, EncryptedData_JNICMSEncryptedDataEncInit, jint, jbyteArray, jint, jbyteArray, jint)
E(void, EncryptedData_JNICMSEncryptedDataEncInitEx, jint, jobject, jbyteArray, jint)
E(void, EncryptedData_JNICMSEncryptedDataEncUpdate, jbyteArray, jint, jlong)
E(void, EncryptedData_JNICMSEncryptedDataEncFinal)
E(void, EncryptedData_JNICMSEncryptedDataDecInit, jbyteArray, jint, jint)
E(void, EncryptedData_JNICMSEncryptedDataDecInitEx, jobject, jint)
E(jbyteArray, EncryptedData_JNICMSEncryptedDataDecUpdate, jint, jlong)
E(jbyteArray, EncryptedData_JNICMSEncryptedDataDecFinal)
E(void, EnvelopedData_JNICMSEnvelopedDataEncInit, jint, jbyteArray, jint, jbyteArray, jint)
E(void, EnvelopedData_JNICMSEnvelopedDataEncInitEx, jint, jobject, jbyteArray, jint)
E(jbyteArray, EnvelopedData_JNICMSEnvelopedDataEncUpdate, jbyteArray, jint, jlong)
E(jbyteArray, EnvelopedData_JNICMSEnvelopedDataEncFinal)
E(void, EnvelopedData_JNICMSEnvelopedDataDecInit, jint)
E(jbyteArray, EnvelopedData_JNICMSEnvelopedDataDecUpdate, jbyteArray, jint, jlong)
E(jbyteArray, EnvelopedData_JNICMSEnvelopedDataDecFinal)
E(void, EnvelopedData_JNICMSEnvelopedDataCopySymCipher, jboolean, jobject)
E(void, EnvelopedData_JNICMSEnvelopedDataExtractKey, jobject)
E(jint, EnvelopedData_JNICMSEnvelopedDataEncryptionAlgorithm)
E(void, FCWBase_JNISetKCMVPmode, jboolean)
E(jboolean, FCWBase_JNIKCMVPmode)
E(void, FCWBase_JNISetFIPSmode, jboolean)
E(jboolean, FCWBase_JNIFIPSmode)
E(void, Key_JNIDerive, jint, jobject, jobject, jint, jboolean)
E(void, Key_JNIGenerateKey, jint, jint)
E(void, Key_JNISecretKeyCreate, jint, jbyteArray, jint)
E(void, Key_JNISecretKeyRelease)
E(jbyteArray, Key_JNISecretKeyBinary)
E(jint, Key_JNICipherKeyLength, jint)
E(jint, Key_JNISecretKeyAlgorithm)
E(void, Key_JNISecretKeyCopy, jobject)
E(void, KeyPairGenerator_JNIGenerateKeyPair, jint, jint, jobject, jobject)
E(jbyteArray, KeyWrapper_JNIKeyWrap, jint, jobject, jbyteArray, jobject)
E(void, KeyWrapper_JNIKeyUnwrap, jint, jobject, jbyteArray, jint, jobject, jbyteArray, jint)
E(jbyteArray, KeyWrapper_JNIRSAKeyWrapPKCS, jobject, jobject)
E(void, KeyWrapper_JNIRSAKeyUnwrapPKCS, jobject, jint, jobject, jbyteArray, jint)
E(jbyteArray, KeyWrapper_JNIRSAKeyWrapOAEP, jint, jbyteArray, jint, jobject, jobject)
E(jbyteArray, KeyWrapper_JNIRSAKeyUnwrapOAEP, jint, jbyteArray, jint, jint, jobject, jobject, jbyteArray, jint)
E(void, Mac_JNIHMACInit, jint, jobject, jint)
E(void, Mac_JNIHMACUpdate, jbyteArray, jint)
E(jbyteArray, Mac_JNIHMACFinal)
E(jbyteArray, Mac_JNIHMAC, jint, jobject, jbyteArray, jint)
E(void, Mac_JNIDigestCTXRelease)
E(jint, Mac_JNIDigestCTXAlgorithm)
E(void, MessageDigest_JNIDigestInit, jint)
E(void, MessageDigest_JNIDigestUpdate, jbyteArray, jint)
E(jbyteArray, MessageDigest_JNIDigestFinal)
E(jbyteArray, MessageDigest_JNIDigest, jint, jbyteArray, jint)
E(void, MessageDigest_JNIDigestCTXRelease)
E(jlong, MessageDigest_JNIDigestCTXAlgorithm)
E(jbyteArray, Obfuscator_JNIEncode, jbyteArray, jint)
E(jbyteArray, Obfuscator_JNIDecode, jbyteArray, jint)
E(void, OldKey_JNIKeyID2Key, jint, jint)
E(void, OldKey_JNIKeyString2Key, jbyteArray, jint, jint)
E(void, PKCS12Pfx_JNIPKCS12PfxCreate, jobject, jobject, jobject, jbyteArray, jint)
E(void, PKCS12Pfx_JNIPKCS12PfxCreateEx, jobject, jobject, jobject, jobject, jbyteArray, jint)
E(void, PKCS12Pfx_JNIPKCS12PfxChangePassword, jbyteArray, jint, jbyteArray, jint)
E(jbyteArray, PKCS12Pfx_JNIPKCS12PfxEncode, jbyteArray, jint)
E(void, PKCS12Pfx_JNIPKCS12PfxDecode, jbyteArray, jint)
E(void, PKCS12Pfx_JNIPKCS12PfxEncodeFile, jstring, jbyteArray, jint)
E(void, PKCS12Pfx_JNIPKCS12PfxDecodeFile, jstring)
E(void, PKCS12Pfx_JNIPKCS12PfxGetMy, jobject, jobject, jbyteArray, jint)
E(void, PKCS12Pfx_JNIPKCS12PfxUpdateMy, jobject, jobject, jbyteArray, jint)
E(void, PKCS12Pfx_JNIPKCS12PfxGetCA, jobject)
E(void, PKCS12Pfx_JNIPKCS12PfxUpdateCA, jobject)
E(void, PKCS12Pfx_JNIPKCS12PfxGetApp, jobject, jbyteArray, jint, jbyteArray)
E(void, PKCS12Pfx_JNIPKCS12PfxUpdateApp, jobject, jbyteArray, jbyteArray, jint, jbyteArray)
E(void, PKCS12Pfx_JNIPKCS12PfxAddApp, jobject, jbyteArray)
E(void, PKCS12Pfx_JNIPKCS12PfxDeleteApp, jbyteArray, jint, jbyteArray)
E(void, PKCS12Pfx_JNIPKCS12PfxAddDomainKey, jobject, jbyteArray, jint)
E(void, PKCS12Pfx_JNIPKCS12PfxDeleteDomainKey, jbyteArray, jint, jbyteArray, jint, jint, jbyteArray, jint)
E(void, PKCS12Pfx_JNIPKCS12PfxGetDomainKey, jobject, jbyteArray, jint, jbyteArray, jint, jint, jbyteArray, jint)
E(void, PKCS12Pfx_JNIPKCS12PfxRelease)
E(jstring, Password_JNIGenPasswd, jbyteArray, jint)
E(jstring, Password_JNIGenPasswdEx, jint, jbyteArray, jint)
E(jstring, Password_JNIDeviceID)
E(jbyteArray, PrivateKey_JNIPrivateKeyEncode)
E(void, PrivateKey_JNIPrivateKeyDecode, jbyteArray, jint)
E(jbyteArray, PrivateKey_JNIPKCS8Enc, jbyteArray, jint)
E(void, PrivateKey_JNIPKCS8Dec, jbyteArray, jint, jbyteArray, jint)
E(void, PrivateKey_JNIPKCS8EncFile, jstring, jbyteArray, jint)
E(void, PrivateKey_JNIPKCS8DecFile, jstring, jbyteArray, jint)
E(void, PrivateKey_JNIPrivateKeyRelease)
E(jlong, PrivateKey_JNIPrivatKeyAlgorithm)
E(jbyteArray, PublicKey_JNIPublicKeyEncode)
E(void, PublicKey_JNIPublicKeyDecode, jbyteArray, jint)
E(void, PublicKey_JNIPublicKeyEncodeFile, jstring)
E(void, PublicKey_JNIPublicKeyDecodeFile, jstring)
E(void, PublicKey_JNIPublicKeyRelease)
E(jlong, PublicKey_JNIPublicKeyAlgorithm)
E(jbyte, PublicKey_JNIPublicKeyECCurve)
E(void, SecureRandom_JNISetSeed, jbyteArray, jint)
E(jbyteArray, SecureRandom_JNIGenerateRandom, jint)
E(jboolean, Selftest_JNISelftestAll)
E(void, Signature_JNISignInit, jint, jint, jobject)
E(void, Signature_JNISignUpdate, jbyteArray, jint)
E(jbyteArray, Signature_JNISignFinal)
E(jbyteArray, Signature_JNISign, jint, jint, jobject, jbyteArray, jint)
E(jbyteArray, Signature_JNISignKey, jint, jint, jobject, jbyteArray, jint)
E(void, Signature_JNIVerifyInit, jint, jint, jobject)
E(void, Signature_JNIVerityUpdate, jbyteArray, jint)
E(jboolean, Signature_JNIVerifyFinal, jbyteArray, jint)
E(jboolean, Signature_JNIVerify, jint, jint, jobject, jbyteArray, jint, jbyteArray, jint)
E(jboolean, Signature_JNIVerifyKey, jint, jint, jobject, jbyteArray, jint, jbyteArray, jint)
E(void, Signature_JNISignCTXRelease)
E(void, SignedData_JNICMSSignedDataSignInit, jint, jobject, jobject, jlong, jobject, jobject, jint)
E(void, SignedData_JNICMSSignedDataSignUpdate, jbyteArray, jint)
E(void, SignedData_JNICMSSignedDataSignFinal)
E(void, SignedData_JNICMSSignedDataVerifyInit, jobject, jobject, jobject, jint)
E(void, SignedData_JNICMSSignedDataVerifyUpdate, jbyteArray, jint)
E(jboolean, SignedData_JNICMSSignedDataVerifyFinal)
E(jbyteArray, SignedData_JNICMSSignedDataGetData)
E(void, SignedData_JNISignedDataGetCTL, jobject)
E(jbyteArray, SignedData_JNISignedDataGetDigest, jobject)
E(void, SignedData_JNISignedDataSetSignature, jbyteArray, jint, jobject)
E(jint, SignedData_JNISignedDataGetSignerCount)
E(void, SignedData_JNISignedDataGetSignerCert, jint, jobject)
E(void, SymmetricCipher_JNIEncryptInit, jint, jobject, jbyteArray)
E(jbyteArray, SymmetricCipher_JNIEncryptUpdate, jbyteArray, jint, jint)
E(jbyteArray, SymmetricCipher_JNIEncryptFinal)
E(jbyteArray, SymmetricCipher_JNIEncrypt, jint, jobject, jbyteArray, jbyteArray, jint)
E(void, SymmetricCipher_JNIDecryptInit, jint, jobject, jbyteArray)
E(jbyteArray, SymmetricCipher_JNIDecryptUpdate, jbyteArray, jint, jint)
E(jbyteArray, SymmetricCipher_JNIDecryptFinal)
E(jbyteArray, SymmetricCipher_JNIDecrypt, jint, jobject, jbyteArray, jbyteArray, jint)
E(void, SymmetricCipher_JNICipherCTXRelease)
E(jlong, SymmetricCipher_JNICipherCTXAlgorithm)
