package ssa;

/**
 * A property list of a connection, a statement, a column or a parameter: values are read and
 * set by numeric property code; pos is a sub-index for the few codes that have one.
 */
public interface SSA_PROP {
	public int GetIntegerProperty(int propcode, int pos) throws SsaException;
	public String GetStringProperty(int propcode, int pos) throws SsaException;
	public boolean GetBooleanProperty(int propcode, int pos) throws SsaException;
	public int GetIntegerPropArrayElemCount(int propcode, int pos) throws SsaException;
	public int GetStringPropArrayElemCount(int propcode, int pos) throws SsaException;
	public int GetBooleanPropArrayElemCount(int propcode, int pos) throws SsaException;
	public int GetIntegerPropArrayElem(int propcode, int pos, int index) throws SsaException;
	public String GetStringPropArrayElem(int propcode, int pos, int index) throws SsaException;
	public boolean GetBooleanPropArrayElem(int propcode, int pos, int index) throws SsaException;
	public void SetIntegerProperty(int propcode, int pos, int value) throws SsaException;
	public void SetStringProperty(int propcode, int pos, String value) throws SsaException;
	public void SetBooleanProperty(int propcode, int pos, boolean value) throws SsaException;
}
