/*
 * Gives each supported named elliptic curve a one-byte code, numbered from 0x01 with no gaps, so a
 * code is valid exactly when it lies between 1 and NUM_OF_EC. As interface fields, the constants
 * are implicitly public static final and are inherited by any class that implements the interface.
 */
package com.dalrinex.fcw.jcrypto;

/** 
 * Elliptic Curve Type 정의
 */ 
public interface EllipticCurveType {
		/**
		 * Codes 0x01 to 0x0D, thirteen SECP prime curves.
		 */
		public static final byte SECP112R1			  = 0x01;
		public static final byte SECP112R2			  = 0x02;
		public static final byte SECP128R1			  = 0x03;
		public static final byte SECP128R2			  = 0x04;
		public static final byte SECP160K1			  = 0x05;
		public static final byte SECP160R1			  = 0x06;
		public static final byte SECP160R2			  = 0x07;
		public static final byte SECP192K1			  = 0x08;
		public static final byte SECP224K1			  = 0x09;
		public static final byte SECP224R1			  = 0x0A;
		public static final byte SECP256K1			  = 0x0B;
		public static final byte SECP384R1			  = 0x0C;
		public static final byte SECP521R1			  = 0x0D;

		/**
		 * Codes 0x0E to 0x14 follow straight after SECP521R1.
		 */
		public static final byte X9_62_PRIME192V1	  = 0x0E;
		public static final byte X9_62_PRIME192V2	  = 0x0F;
		public static final byte X9_62_PRIME192V3	  = 0x10;
		public static final byte X9_62_PRIME239V1	  = 0x11;
		public static final byte X9_62_PRIME239V2	  = 0x12;
		public static final byte X9_62_PRIME239V3	  = 0x13;
		public static final byte X9_62_PRIME256V1	  = 0x14;

		/**
		 * Codes 0x15 to 0x26, eighteen SECT curves.
		 */
		public static final byte SECT113R1			  = 0x15;
		public static final byte SECT113R2			  = 0x16;
		public static final byte SECT131R1			  = 0x17;
		public static final byte SECT131R2			  = 0x18;
		public static final byte SECT163K1			  = 0x19;
		public static final byte SECT163R1			  = 0x1A;
		public static final byte SECT163R2			  = 0x1B;
		public static final byte SECT193R1			  = 0x1C;
		public static final byte SECT193R2			  = 0x1D;
		public static final byte SECT233K1			  = 0x1E;
		public static final byte SECT233R1			  = 0x1F;
		public static final byte SECT239K1			  = 0x20;
		public static final byte SECT283K1			  = 0x21;
		public static final byte SECT283R1			  = 0x22;
		public static final byte SECT409K1			  = 0x23;
		public static final byte SECT409R1			  = 0x24;
		public static final byte SECT571K1			  = 0x25;
		public static final byte SECT571R1			  = 0x26;

		/**
		 * Codes 0x27 to 0x36, sixteen entries.
		 */
		public static final byte X9_62_C2PNB163V1	  = 0x27;
		public static final byte X9_62_C2PNB163V2	  = 0x28;
		public static final byte X9_62_C2PNB163V3	  = 0x29;
		public static final byte X9_62_C2PNB176V1	  = 0x2A;
		public static final byte X9_62_C2TNB191V1	  = 0x2B;
		public static final byte X9_62_C2TNB191V2	  = 0x2C;
		public static final byte X9_62_C2TNB191V3	  = 0x2D;
		public static final byte X9_62_C2PNB208W1	  = 0x2E;
		public static final byte X9_62_C2TNB239V1	  = 0x2F;
		public static final byte X9_62_C2TNB239V2	  = 0x30;
		public static final byte X9_62_C2TNB239V3	  = 0x31;
		public static final byte X9_62_C2PNB272W1	  = 0x32;
		public static final byte X9_62_C2PNB304W1	  = 0x33;
		public static final byte X9_62_C2TNB359V1	  = 0x34;
		public static final byte X9_62_C2PNB368W1	  = 0x35;
		public static final byte X9_62_C2TNB431R1	  = 0x36;

		/**
		 * Codes 0x37 to 0x41, eleven entries.
		 */
		public static final byte WAP_WSG_IDM_ECID_WTLS1  = 0x37;
		public static final byte WAP_WSG_IDM_ECID_WTLS3  = 0x38;
		public static final byte WAP_WSG_IDM_ECID_WTLS4  = 0x39;
		public static final byte WAP_WSG_IDM_ECID_WTLS5  = 0x3A;
		public static final byte WAP_WSG_IDM_ECID_WTLS6  = 0x3B;
		public static final byte WAP_WSG_IDM_ECID_WTLS7  = 0x3C;
		public static final byte WAP_WSG_IDM_ECID_WTLS8  = 0x3D;
		public static final byte WAP_WSG_IDM_ECID_WTLS9  = 0x3E;
		public static final byte WAP_WSG_IDM_ECID_WTLS10 = 0x3F;
		public static final byte WAP_WSG_IDM_ECID_WTLS11 = 0x40;
		public static final byte WAP_WSG_IDM_ECID_WTLS12 = 0x41;

		/**
		 * The last two codes, 0x42 and 0x43.
		 */
		public static final byte IPSEC3				  	 = 0x42;
		public static final byte IPSEC4				  	 = 0x43;
		/**
		 * Equals the last code, 0x43, which is 67; this is also the number of curves, because
		 * numbering starts at 1 with no gaps. Adding a curve means giving it the next code and
		 * moving this alias to it, and a code above 0x7F would no longer fit a byte without a
		 * cast.
		 */
		public static final byte NUM_OF_EC				 = IPSEC4;		
}
