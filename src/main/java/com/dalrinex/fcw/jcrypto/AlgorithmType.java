/*
 * Defines integer codes for cryptographic algorithms, where most codes are a bitwise OR of a small
 * algorithm id with flag bits, so one int carries the algorithm, its mode and its padding.
 * Symmetric cipher ids are 0x01 to 0x0E and digest ids are 0x10 to 0x60. Mode, padding, wrap and
 * HMAC each occupy higher bits of their own. Asymmetric codes OR a family bit, ECC or RSA, with an
 * operation value. Other classes compare these codes as whole values, for example a public key's
 * algorithm against RSA or ECC.
 */
package com.dalrinex.fcw.jcrypto;

public interface AlgorithmType {
	/**
	 * Digest ids step by 0x10 and fill bits 4 to 6, so they never collide with the cipher ids
	 * below 0x10; they are used alone or combined with HMAC.
	 */
	public static final int MD5						= 0x00000010;
	public static final int SHA1					= 0x00000020;
	public static final int SHA224					= 0x00000030;
	public static final int SHA256					= 0x00000040;
	public static final int SHA384					= 0x00000050;
	public static final int SHA512					= 0x00000060;

	/**
	 * HMAC is the sign bit of an int, so every HMAC_ constant is negative: HMAC_SHA256 is
	 * 0x80000000 | 0x40 = 0x80000040, which is -2147483584 as an int.
	 */
	public static final int HMAC					= 0x80000000;
	public static final int HMAC_MD5				= HMAC | MD5;
	public static final int HMAC_SHA1				= HMAC | SHA1;
	public static final int HMAC_SHA224				= HMAC | SHA224;
	public static final int HMAC_SHA256				= HMAC | SHA256;
	public static final int HMAC_SHA384				= HMAC | SHA384;
	public static final int HMAC_SHA512				= HMAC | SHA512;

	/**
	 * Padding flags sit in bits 16 and 17, and each ECB and CBC constant below carries exactly one
	 * of them, while the CTR and WRAP constants carry neither.
	 */
	public static final int PAD_NONE				= 0x00010000;
	public static final int PAD_PKCS				= 0x00020000;
	/**
	 * Each mode is a separate bit from 24 to 28, so AES128_CBC_PAD = 0x04 | 0x02000000 |
	 * 0x00020000 = 0x02020004; MODE_CFB and MODE_OFB appear in no combined constant here.
	 */
	public static final int MODE_ECB				= 0x01000000;
	public static final int MODE_CBC				= 0x02000000;
	public static final int MODE_CFB				= 0x04000000;
	public static final int MODE_OFB				= 0x08000000;
	public static final int MODE_CTR				= 0x10000000;
	/**
	 * MODE_WRAP is bit 20, below the other mode bits, and is never paired with a padding flag, so
	 * WRAP_AES128 = 0x00100004.
	 */
	public static final int MODE_WRAP				= 0x00100000;

	public static final int DES						= 0x00000001;
	public static final int DES_ECB					= DES  | MODE_ECB | PAD_NONE;
	public static final int DES_ECB_PAD				= DES  | MODE_ECB | PAD_PKCS;
	public static final int DES_CBC					= DES  | MODE_CBC | PAD_NONE;
	public static final int DES_CBC_PAD				= DES  | MODE_CBC | PAD_PKCS;

	public static final int DES3_EDE				= 0x00000002;
	public static final int DES3_EDE_ECB			= DES3_EDE | MODE_ECB | PAD_NONE;
	public static final int DES3_EDE_ECB_PAD		= DES3_EDE | MODE_ECB | PAD_PKCS;

	/**
	 * Cipher ids are sequential numbers, not single bits: DES3 = 3 has the same bits as DES |
	 * DES3_EDE, so the cipher part of a code must be compared as a whole value rather than tested
	 * with a bit mask.
	 */
	public static final int DES3					= 0x00000003;
	public static final int DES3_ECB				= DES3 | MODE_ECB | PAD_NONE;
	public static final int DES3_ECB_PAD			= DES3 | MODE_ECB | PAD_PKCS;
	public static final int DES3_CBC				= DES3 | MODE_CBC | PAD_NONE;
	public static final int DES3_CBC_PAD			= DES3 | MODE_CBC | PAD_PKCS;

	public static final int AES128					= 0x00000004;

	public static final int AES128_ECB				= AES128 | MODE_ECB | PAD_NONE;
	public static final int AES128_ECB_PAD			= AES128 | MODE_ECB | PAD_PKCS;
	public static final int AES128_CBC				= AES128 | MODE_CBC | PAD_NONE;
	public static final int AES128_CBC_PAD			= AES128 | MODE_CBC | PAD_PKCS;
	/**
	 * CTR forms have no padding flag, so AES128_CTR = 0x10000004.
	 */
	public static final int AES128_CTR				= AES128 | MODE_CTR;
	public static final int WRAP_AES128				= AES128 | MODE_WRAP;

	public static final int AES192					= 0x00000005;
	public static final int AES192_ECB				= AES192 | MODE_ECB | PAD_NONE;
	public static final int AES192_ECB_PAD			= AES192 | MODE_ECB | PAD_PKCS;
	public static final int AES192_CBC				= AES192 | MODE_CBC | PAD_NONE;
	public static final int AES192_CBC_PAD			= AES192 | MODE_CBC | PAD_PKCS;
	public static final int AES192_CTR				= AES192 | MODE_CTR;
	public static final int WRAP_AES192				= AES192 | MODE_WRAP;

	public static final int AES256					= 0x00000006;
	public static final int AES256_ECB				= AES256 | MODE_ECB | PAD_NONE;
	public static final int AES256_ECB_PAD			= AES256 | MODE_ECB | PAD_PKCS;
	public static final int AES256_CBC				= AES256 | MODE_CBC | PAD_NONE;
	public static final int AES256_CBC_PAD			= AES256 | MODE_CBC | PAD_PKCS;
	public static final int AES256_CTR				= AES256 | MODE_CTR;
	public static final int WRAP_AES256				= AES256 | MODE_WRAP;

	public static final int SEED					= 0x00000007;
	public static final int SEED_ECB				= SEED | MODE_ECB | PAD_NONE;
	public static final int SEED_ECB_PAD			= SEED | MODE_ECB | PAD_PKCS;
	public static final int SEED_CBC				= SEED | MODE_CBC | PAD_NONE;
	public static final int SEED_CBC_PAD			= SEED | MODE_CBC | PAD_PKCS;
	public static final int SEED_CTR				= SEED | MODE_CTR;
	public static final int WRAP_SEED				= SEED | MODE_WRAP;

	public static final int ARIA128					= 0x00000008;
	public static final int ARIA128_ECB				= ARIA128 | MODE_ECB | PAD_NONE;
	public static final int ARIA128_ECB_PAD			= ARIA128 | MODE_ECB | PAD_PKCS;
	public static final int ARIA128_CBC				= ARIA128 | MODE_CBC | PAD_NONE;
	public static final int ARIA128_CBC_PAD			= ARIA128 | MODE_CBC | PAD_PKCS;
	public static final int ARIA128_CTR				= ARIA128 | MODE_CTR;
	public static final int WRAP_ARIA128			= ARIA128 | MODE_WRAP;

	public static final int ARIA192					= 0x00000009;
	public static final int ARIA192_ECB				= ARIA192 | MODE_ECB | PAD_NONE;
	public static final int ARIA192_ECB_PAD			= ARIA192 | MODE_ECB | PAD_PKCS;
	public static final int ARIA192_CBC				= ARIA192 | MODE_CBC | PAD_NONE;
	public static final int ARIA192_CBC_PAD			= ARIA192 | MODE_CBC | PAD_PKCS;
	public static final int ARIA192_CTR				= ARIA192 | MODE_CTR;
	public static final int WRAP_ARIA192			= ARIA192 | MODE_WRAP;

	public static final int ARIA256					= 0x0000000A;
	public static final int ARIA256_ECB				= ARIA256 | MODE_ECB | PAD_NONE;
	public static final int ARIA256_ECB_PAD			= ARIA256 | MODE_ECB | PAD_PKCS;
	public static final int ARIA256_CBC				= ARIA256 | MODE_CBC | PAD_NONE;
	public static final int ARIA256_CBC_PAD			= ARIA256 | MODE_CBC | PAD_PKCS;
	public static final int ARIA256_CTR				= ARIA256 | MODE_CTR;
	public static final int WRAP_ARIA256			= ARIA256 | MODE_WRAP;

	public static final int CAMELLIA128				= 0x0000000B;
	public static final int CAMELLIA128_ECB			= CAMELLIA128 | MODE_ECB | PAD_NONE;
	public static final int CAMELLIA128_ECB_PAD		= CAMELLIA128 | MODE_ECB | PAD_PKCS;
	public static final int CAMELLIA128_CBC			= CAMELLIA128 | MODE_CBC | PAD_NONE;
	public static final int CAMELLIA128_CBC_PAD		= CAMELLIA128 | MODE_CBC | PAD_PKCS;
	public static final int CAMELLIA128_CTR			= CAMELLIA128 | MODE_CTR;
	public static final int WRAP_CAMELLIA128		= CAMELLIA128 | MODE_WRAP;

	public static final int CAMELLIA192				= 0x0000000C;
	public static final int CAMELLIA192_ECB			= CAMELLIA192 | MODE_ECB | PAD_NONE;
	public static final int CAMELLIA192_ECB_PAD		= CAMELLIA192 | MODE_ECB | PAD_PKCS;
	public static final int CAMELLIA192_CBC			= CAMELLIA192 | MODE_CBC | PAD_NONE;
	public static final int CAMELLIA192_CBC_PAD		= CAMELLIA192 | MODE_CBC | PAD_PKCS;
	public static final int CAMELLIA192_CTR			= CAMELLIA192 | MODE_CTR;
	public static final int WRAP_CAMELLIA192		= CAMELLIA192 | MODE_WRAP;

	public static final int CAMELLIA256				= 0x0000000D;
	public static final int CAMELLIA256_ECB			= CAMELLIA256 | MODE_ECB | PAD_NONE;
	public static final int CAMELLIA256_ECB_PAD		= CAMELLIA256 | MODE_ECB | PAD_PKCS;
	public static final int CAMELLIA256_CBC			= CAMELLIA256 | MODE_CBC | PAD_NONE;
	public static final int CAMELLIA256_CBC_PAD		= CAMELLIA256 | MODE_CBC | PAD_PKCS;
	public static final int CAMELLIA256_CTR			= CAMELLIA256 | MODE_CTR;
	public static final int WRAP_CAMELLIA256		= CAMELLIA256 | MODE_WRAP;

	/**
	 * RC4 has only its bare id, with no mode or padding combinations defined.
	 */
	public static final int RC4						= 0x0000000E;

	//ECC
	public static final int ECC								= 0x00001000;
	/**
	 * ECC operation codes OR the ECC bit 0x1000 with values ending in 1 to 4, so DERIVE_ECDH =
	 * 0x00201001 and SIGN_ECDSA = 0x00401004; no symmetric, digest or HMAC code carries the ECC or
	 * RSA bit.
	 */
	public static final int DERIVE_ECDH						= ECC | 0x00200001;
	public static final int DERIVE_ECDH_WITH_COFACTOR		= ECC | 0x00200002;
	public static final int DERIVE_ECMQV					= ECC | 0x00200003;
	public static final int SIGN_ECDSA						= ECC | 0x00400004;

	//RSA
	public static final int RSA								= 0x00002000;
	/**
	 * SIGN_RSA_PKCS1_v1_5, RSA_PKCS1_v1_5 and WRAP_RSA_PKCS1_v1_5 all equal 0x00502001, so code
	 * cannot tell them apart and they cannot be separate cases in one switch; a check against
	 * WRAP_RSA_PKCS1_v1_5 accepts RSA_PKCS1_v1_5 as well.
	 */
	public static final int SIGN_RSA_PKCS1_v1_5				= RSA | 0x00500001;
	public static final int RSA_PKCS1_v1_5                  = RSA | 0x00500001;
	public static final int WRAP_RSA_PKCS1_v1_5             = RSA | 0x00500001;
	/**
	 * RSA_PKCS1_OAEP and WRAP_RSA_PKCS1_OAEP both equal 0x00102002, and their 0x00100000 bit is
	 * the same bit as MODE_WRAP.
	 */
	public static final int RSA_PKCS1_OAEP					= RSA | 0x00100002;
	public static final int WRAP_RSA_PKCS1_OAEP             = RSA | 0x00100002;
	public static final int SIGN_RSA_PKCS1_PSS              = RSA | 0x00400003;
	/**
	 * MGF1 codes are standalone values in bits 12 to 15, from 0xD000 for SHA-1 down to 0x9000 for
	 * SHA-512, and these bits include the ECC and RSA bits (0xB000 contains both), so the
	 * asymmetric cipher in this package takes one as a separate maskGenAlgType argument.
	 */
	public static final int RSA_MGF1_SHA1                   = 0x0000D000;
	public static final int RSA_MGF1_SHA224                 = 0x0000C000;
	public static final int RSA_MGF1_SHA256                 = 0x0000B000;
	public static final int RSA_MGF1_SHA384                 = 0x0000A000;
	public static final int RSA_MGF1_SHA512                 = 0x00009000;
}
