/*
 * Maps numbered property ids onto fields and methods of one s_Stmt: counts and result-set type
 * from its prepinfo, the row count, an execution timeout, a cursor name and two prepinfo flags.
 * Values are read or written at call time, index is ignored, and unlisted ids throw
 * SsaException(-102).
 */
package ssa;

/**
 * This class implements all properties for the s_Stmt class.
 */
final class s_PropStmt extends s_Prop
{
  private s_Stmt stmt;

  public s_PropStmt(s_Stmt stmt)
  {
	this.stmt = stmt;
  }

  public int GetIntegerProperty(int property, int index) throws SsaException
  {
		int val = 0;

		switch (property) {
			case 356:
				// Ids 356, 357 and 392 report 0 whenever stmt.prepinfo is null instead of reading
				// through it.
				val = (stmt.prepinfo == null ? 0 : stmt.prepinfo.s_colcount);
				break;
				
			case 357:
				val = (stmt.prepinfo == null ? 0 : stmt.prepinfo.s_parcount);
				break;

			case 358:
				val = stmt.s_rowcount;
				break;

			case 359:
				val = stmt.sst_exectimeout_ms;
				break;

			case 392:			
				val = (stmt.prepinfo == null ? 0 : stmt.prepinfo.s_rsettype);
				break;

			default:
				throw new SsaException (-102);
	  }

		return val;
  }

  public void SetIntegerProperty(int property, int index, int val) throws SsaException
  {
		switch (property) {
		
			case 359:
				// Stored with no range check and read back unchanged by GetIntegerProperty for
				// 359.
				stmt.sst_exectimeout_ms = val;
				break;
			default:
				throw new SsaException (-102);
	  }
  }

  public String GetStringProperty(int property, int index) throws SsaException
  {
		String val = null;

		switch (property) {
			case 361:
				val = stmt.getCursorName(); 
				break;
			default:
				throw new SsaException (-102);
	  }

		return val;
  }

  public void SetStringProperty(int property, int index, String val) throws SsaException
  {
		switch (property) {

			case 361:
			  stmt.setCursorName(val);
				break;

			default:
				throw new SsaException (-102);
	  }
  }
  
  public boolean GetBooleanProperty(int property, int index) throws SsaException
  {	
	boolean val = false;
		s_StmtPrepInfo prep_info = stmt.prepinfo; 

		switch (property) {
		case 362:
			val = prep_info.isForwardOnly();
			break;
		case 363:
			val = prep_info.isReadOnly();
			break;
		default:
			throw new SsaException (-102);
		}

		return val;

	}
  
  public void SetBooleanProperty(int property, int index, boolean val) throws SsaException
  {
		switch (property) {
			case 394:
			  // Id 394 can only be set; GetBooleanProperty has no case for it.
			  stmt.sst_isscrollsensitive = val;
				break;
			default:
				throw new SsaException (-102);
	  }
  }
}
