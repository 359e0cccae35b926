/*
 * Puts SSA_PROP on top of a native property list. Each method passes prop_id with the caller's
 * property code and pos to a static native function, so prop_id is the only link to the native
 * list. Boolean array queries have no native counterpart and fail with error -102. Since -102 is
 * not in SsaException's table, the error gets state HY000 and the message "SSA error -102".
 */
package ssa;

/**
 * A property list of the in-process server, by the id that the native side gave it; the owner
 * is kept so that its handle lives as long as the list is in use.
 */
final class n_Prop extends n_Base implements SSA_PROP
{
	private n_Base owner;
	/**
	 * Id of the native property list, which every native call here receives.
	 */
	private long prop_id;

	n_Prop(n_Base owner, long prop_id)
	{
		this.owner = owner;
		this.prop_id = prop_id;
	}

	/**
	 * These methods are static, so they use no instance state; prop_id is passed explicitly.
	 */
	private static native int     nativecall_SSAGetIntegerProperty(long prop_id, int propcode, int pos) throws SsaException;
	private static native String  nativecall_SSAGetStringProperty(long prop_id, int propcode, int pos) throws SsaException;
	private static native boolean nativecall_SSAGetBooleanProperty(long prop_id, int propcode, int pos) throws SsaException;
	private static native void    nativecall_SSASetIntegerProperty(long prop_id, int propcode, int pos, int value) throws SsaException;
	private static native void    nativecall_SSASetStringProperty(long prop_id, int propcode, int pos, String value) throws SsaException;
	private static native void    nativecall_SSASetBooleanProperty(long prop_id, int propcode, int pos, boolean value) throws SsaException;
	private static native int     nativecall_SSAGetIntegerPropArrayElemCount(long prop_id, int propcode, int pos) throws SsaException;
	private static native int     nativecall_SSAGetIntegerPropArrayElem(long prop_id, int propcode, int pos, int index) throws SsaException;
	private static native int     nativecall_SSAGetStringPropArrayElemCount(long prop_id, int propcode, int pos) throws SsaException;
	private static native String  nativecall_SSAGetStringPropArrayElem(long prop_id, int propcode, int pos, int index) throws SsaException;

	public int GetIntegerProperty(int propcode, int pos) throws SsaException {
		return nativecall_SSAGetIntegerProperty(prop_id, propcode, pos);
	}

	public String GetStringProperty(int propcode, int pos) throws SsaException {
		return nativecall_SSAGetStringProperty(prop_id, propcode, pos);
	}

	public boolean GetBooleanProperty(int propcode, int pos) throws SsaException {
		return nativecall_SSAGetBooleanProperty(prop_id, propcode, pos);
	}

	public int GetIntegerPropArrayElemCount(int propcode, int pos) throws SsaException {
		return nativecall_SSAGetIntegerPropArrayElemCount(prop_id, propcode, pos);
	}

	public int GetStringPropArrayElemCount(int propcode, int pos) throws SsaException {
		return nativecall_SSAGetStringPropArrayElemCount(prop_id, propcode, pos);
	}

	/**
	 * Always throws; there is no native function for boolean arrays.
	 */
	public int GetBooleanPropArrayElemCount(int propcode, int pos) throws SsaException {
		throw new SsaException(-102);
	}

	public int GetIntegerPropArrayElem(int propcode, int pos, int index) throws SsaException {
		return nativecall_SSAGetIntegerPropArrayElem(prop_id, propcode, pos, index);
	}

	public String GetStringPropArrayElem(int propcode, int pos, int index) throws SsaException {
		return nativecall_SSAGetStringPropArrayElem(prop_id, propcode, pos, index);
	}

	/**
	 * Always throws, like GetBooleanPropArrayElemCount.
	 */
	public boolean GetBooleanPropArrayElem(int propcode, int pos, int index) throws SsaException {
		throw new SsaException(-102);
	}

	public void SetIntegerProperty(int propcode, int pos, int value) throws SsaException {
		nativecall_SSASetIntegerProperty(prop_id, propcode, pos, value);
	}

	public void SetStringProperty(int propcode, int pos, String value) throws SsaException {
		nativecall_SSASetStringProperty(prop_id, propcode, pos, value);
	}

	public void SetBooleanProperty(int propcode, int pos, boolean value) throws SsaException {
		nativecall_SSASetBooleanProperty(prop_id, propcode, pos, value);
	}
}
