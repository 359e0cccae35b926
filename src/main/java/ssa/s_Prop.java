/*
 * Base for property objects: every getter, array accessor and setter of SSA_PROP throws
 * SsaException(-102). Subclasses override only the property kinds they support, so a call for any
 * kind they leave out still fails with -102.
 */
package ssa;

abstract class s_Prop implements SSA_PROP {
	public s_Prop(){
		// Do nothing
	}

	/**
	 * pos is ignored here, and so is index in the array accessors below; any use of them belongs
	 * to the overriding subclass.
	 */
	public int GetIntegerProperty(int propcode, int pos) throws SsaException {
		throw new SsaException(-102);
	}

	public String GetStringProperty(int propcode, int pos) throws SsaException {
		throw new SsaException(-102);
	}

	public boolean GetBooleanProperty(int propcode, int pos) throws SsaException {
		throw new SsaException(-102);
	}

	public int GetIntegerPropArrayElemCount(int propcode, int pos) throws SsaException {
		throw new SsaException(-102);
	}

	public int GetStringPropArrayElemCount(int propcode, int pos) throws SsaException {
		throw new SsaException(-102);
	}

	public int GetBooleanPropArrayElemCount(int propcode, int pos) throws SsaException {
		throw new SsaException(-102);
	}

	public int GetIntegerPropArrayElem(int propcode, int pos, int index) throws SsaException {
		throw new SsaException(-102);
	}

	public String GetStringPropArrayElem(int propcode, int pos, int index) throws SsaException {
		throw new SsaException(-102);
	}

	public boolean GetBooleanPropArrayElem(int propcode, int pos, int index) throws SsaException {
		throw new SsaException(-102);
	}

	public void SetIntegerProperty(int propcode, int pos, int value) throws SsaException {
		throw new SsaException(-102);
	}

	public void SetStringProperty(int propcode, int pos, String value) throws SsaException {
		throw new SsaException(-102);
	}

	public void SetBooleanProperty(int propcode, int pos, boolean value) throws SsaException {
		throw new SsaException(-102);
	}
}
