/*
 * Turns a numeric key ID or a key string into key material for one algorithm through native calls,
 * and keeps the algorithm so getKey can build a Key from it.
 */
package com.dalrinex.fcw.jcrypto;

public class OldKey extends FCWBase {
	private int algType = 0;
	private byte[] keyData = null;
	private byte[] iv = null;
	
	private native void JNIKeyID2Key(int keyid, int algtype);
	private native void JNIKeyString2Key(byte[] string, int length, int algtype);
	
	public void transFromKeyID(int algType, int keyid) {
		this.algType = algType;
		this.JNIKeyID2Key(keyid, algType);
	}
	
	public void transFromKeyString(int algType, byte[] keystring) {
		this.algType = algType;
		this.JNIKeyString2Key(keystring, keystring.length, algType);
	}
	
	/**
	 * Builds a new Key from the stored algType and keyData, so a trans call should come first;
	 * before one, algType is 0 and keyData null.
	 */
	public Key getKey() throws FCWJniException {
		Key tmpKey = new Key();
		tmpKey.generate(algType, keyData);
		return tmpKey;
	}

	public byte[] getIV() {
		return iv;
	}
	
	public byte[] getKeyData() {
		return keyData;
	}
}
