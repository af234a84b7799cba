package com.dalrinex.fcw.jcrypto;

/**
 * Wrapper over a native distinguished name context held in handleAddress.
 */
public class DistinguishedName extends FCWBase {
	// Context handle used in native code
	private long handleAddress;

	private native void JNIX509DNCreate(String dn);

	private native void JNIX509DNSetEntry(String type, String str);

	private native String JNIX509DNGetEntry(String type);
	
	private native String JNIX509DNGetString();

	private native void JNIX509DNRelease();

	public DistinguishedName() {

		handleAddress=0;
	}

	public DistinguishedName(String dn) {
		create(dn);
	}

	/**
	 * Distinguished Name을 생성한다.
	 * 
	 * @param dn
	 */
	public void create(String dn) {
		// The handle is reset before native creation; any existing handle is overwritten here and
		// not released.
		handleAddress=0;
		JNIX509DNCreate(dn);

	}

	protected void finalize() throws Throwable {
		try{
			if (handleAddress!=0){
				JNIX509DNRelease();
			}
		}catch(Exception e){

		}finally{
			super.finalize();
		}

	}

	/**
	 * Distinguished Name의 항목 값을 설정한다.
	 * 
	 * @param type 설정될 명칭 ( C, O, OU, L, ST, CN, SN )
	 * @param str 설정될 값
	 * @exception FCWJniException if the input type has a invalid value
	 */
	public void setEntry(String type, String str) throws FCWJniException {
		// Only C, O, OU, L, ST, CN and SN are accepted, in any letter case; any other type, null
		// included, throws FCWJniException.
		if ("C".equalsIgnoreCase(type) || "O".equalsIgnoreCase(type)
				|| "OU".equalsIgnoreCase(type)
				|| "L".equalsIgnoreCase(type) || "ST".equalsIgnoreCase(type)
				|| "CN".equalsIgnoreCase(type) || "SN".equalsIgnoreCase(type))
			JNIX509DNSetEntry(type, str);
		else
			throw new FCWJniException("Invalid Parameter : type");

	}

	/**
	 * 해당하는 값만 얻는다.
	 * 
	 * @param type 확인할 명칭
	 */
	public String getEntry(String type) {
		return JNIX509DNGetEntry(type);

	}

	/**
	 * Distinguished Name을 리턴한다.
	 */
	public String getString() {
		return JNIX509DNGetString();
	}

	public long getHandleAddress() {

		return handleAddress;
	}

	/**
	 * Example: copies the CN value into OU and prints the resulting name.
	 */
	public static void main(String argv[]) throws FCWJniException {
		DistinguishedName dn = new DistinguishedName(
				"CN=KISA RootCA 1,OU=Korea Certification Authority Central,O=KISA,C=KR");
		dn.setEntry("OU", dn.getEntry("CN"));
		String name = dn.getString();
		System.out.println(name);

	}

}
