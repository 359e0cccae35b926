package ssa;

import java.io.IOException;

/* Fundamental class for storing and handling attribute value */

abstract class s_AttrVal 
{
  static void notImplemented() throws SsaException {
    throw new SsaException (-1, "Sorry, feature not implemented yet.");
  }

  static s_AttrVal valueObjectFactory(s_AttrType ati) throws SsaException
  {
    s_AttrVal val = null;
    switch (ati.s_ci_sqltype) {
    case -10 :
    case -9 :
    case -8 :
	    val = new s_AttrValUcode(ati);
	    break;

    case -7 :
    case -6 :
    case 4 :
    case 5 :
	    val = new s_AttrValInt(ati);
	    break;

    case -5 :
	    val = new s_AttrValBigInt(ati);
	    break;

    case -4 :
    case -3 :
    case -2 :
	    val = new s_AttrValBin(ati);
	    break;

    case -1 :
    case 1 :
    case 12 :
	    val = new s_AttrValBin(ati);
	    break;

    case 2 :
    case 3 :
	    val = new s_AttrValNumeric(ati);
	    break;

    case 6 :
    case 7 :
    case 8 :
	     val = new s_AttrValDouble(ati);
	     break;

    case 9 :
    case 10 :
    case 11 :
	    val = new s_AttrValTimestamp (ati);
	    break;

    default :
    	    notImplemented();
    }
    return val;
  }

  s_AttrVal(s_AttrType ati)
  {
    atype = ati;
    s_has_value = false;
    s_nullvalue = false;
  }
  static void s_InvAss () throws SsaException {
    throw new SsaException ("HY003"); /* Invalid Application Buffer Type */
  }
  static void s_InvCnv () throws SsaException {
    throw new SsaException ("07006"); /* Restricted data type attribute
violation */
  }
  static void s_InvDt () throws SsaException {
    throw new SsaException ("22008"); /* Datetime field overflow */
  }
  abstract void s_clear();

  /* check whether this column has blob */
  abstract boolean hasOpenBlob();

  /* write */
  abstract void write_value(s_Rpc rpc) throws IOException;

  /* writing data arrays */
void s_write_daxvalue(int num_elems, int num_maxelems_used) throws SsaException {
} 

  /* read */
  abstract void read_value(s_Rpc rpc) throws IOException;
    /* Extract column data;
     * Appropriate exception is thrown when a wrong type is requested.
     */
    int GetBinaryData(s_Stmt stmt, int column, int off_lower, byte []buffer, int buflen) throws SsaException 
    { s_InvAss(); return 0; } /* Invalid Application Buffer Type */
    String GetUNICODEData(s_Stmt stmt, int column, int off_lower, int off_upper) throws SsaException
    { s_InvAss(); return null; } /* Invalid Application Buffer Type */
    int Get8BitStringData(s_Stmt stmt, int column, int off_lower, byte []buffer, int buflen) throws SsaException
    { s_InvAss(); return 0; } /* Invalid Application Buffer Type */
    int GetIntegerData() throws SsaException
    { s_InvAss();  return 0; } /* Invalid Application Buffer Type */
    double GetDoubleData() throws SsaException
    { s_InvAss(); return 0.0; } /* Invalid Application Buffer Type */
    String GetDecimalData() throws SsaException
    { s_InvAss(); return null; } /* Invalid Application Buffer Type */
    SsaDate GetDateData(SsaDate sds) throws SsaException
    { s_InvAss(); return null; } /* Invalid Application Buffer Type */
    SsaTime GetTimeData(SsaTime sts) throws SsaException
    { s_InvAss(); return null; } /* Invalid Application Buffer Type */
    SsaTimestamp GetTimestampData(SsaTimestamp tss) throws SsaException
    { s_InvAss(); return null; } /* Invalid Application Buffer Type */
    long Get64BitIntegerData() throws SsaException
    { s_InvAss();  return 0; } /* Invalid Application Buffer Type */

    /* Set parameters */

    /* SetNullParam doesn't throw any exceptions, let the derived classes
       do null checking for proper SQL state */
    void SetNullParam() throws SsaException {
      s_clear(); s_nullvalue = true; s_has_value = true; }

    void chkIfNull() throws SsaException
    { if (s_nullvalue) throw new SsaException("HY000"); }
    protected void valueSet()
    {
      s_nullvalue = false; s_has_value = true;
    }
    protected void valueUnSet()
    {
      s_has_value = false;
    }

    void SetBinaryParam(byte []valuebuffer, int valuelen) throws SsaException 
    { s_InvCnv(); }
    void SetUNICODEParam(String valuebuffer) throws SsaException 
    { s_InvCnv(); }
    void Set8BitStringParam(byte []valuebuffer, int valuelen) throws SsaException 
    { s_InvCnv(); }
    void SetIntegerParam(int value) throws SsaException 
    { s_InvCnv();}
    void SetDoubleParam(double value) throws SsaException 
    { s_InvCnv();}
    void SetDecimalParam(String value) throws SsaException 
    { s_InvCnv();}
    void SetDateParam(SsaDate sds) throws SsaException 
    { s_InvCnv();}
    void SetTimeParam(SsaTime sts) throws SsaException 
    { s_InvCnv();}
    void SetTimestampParam(SsaTimestamp tss) throws SsaException 
    { s_InvCnv(); }
    void Set64BitIntegerParam(long value) throws SsaException 
    { s_InvCnv(); }

    /* Sending long data */
    void PutLongBinaryParam(s_Stmt stmt, int pcbindx, byte[] data) throws SsaException
    { s_InvCnv(); }

    void PutLongUNICODEParam(s_Stmt stmt, int pcbindx, String data) throws SsaException
    { s_InvCnv(); }

    void PutLong8BitStringParam(s_Stmt stmt, int pcbindx, byte[]datastr, int datalen) throws SsaException
    { s_InvCnv(); }


    void EndPutLongParamData() throws SsaException
    { s_InvCnv(); }

    /* Check if blob and write blob key */
    boolean writerblobkey(s_Rpc rpc) throws SsaException { throw new SsaException(-1, "Internal error"); }

    /* Debugging functions */
    public String toString()
    {
      return "TYPE NOT SUPPORTED";
    }


   protected boolean s_isBlob;

   boolean s_has_value;
   boolean s_nullvalue;
   s_AttrType atype;

};
