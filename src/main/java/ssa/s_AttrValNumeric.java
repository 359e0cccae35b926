/*
 * Stores an exact numeric as the bytes of its decimal text, reusing s_AttrValBin for storage and
 * rpc transfer. Only decimal strings can be set or read; binary and 8-bit string access throws
 * instead.
 */
package ssa;

import java.io.IOException;

// Exact numeric column

final class s_AttrValNumeric extends s_AttrValBin 
{
  s_AttrValNumeric(s_AttrType ati)
  {
    super(ati);
  }

  boolean hasOpenBlob() {
    return super.hasOpenBlob();
  }
  void read_value(s_Rpc rpc) throws IOException
  { 
    super.read_value( rpc);
  }

  void write_value(s_Rpc rpc) throws IOException
  { 
    super.write_value( rpc);
  }
  void s_clear() 
  { 
    super.s_clear(); 
  }

  String GetDecimalData() throws SsaException {
    return new String(value, 0, value_len);
  }
  int Get8BitStringData(s_Stmt stmt, int column, int off_lower, byte []buffer, int buflen) throws SsaException {
    s_InvAss();
    return 0;
  }

  int GetBinaryData(s_Stmt stmt, int column, int off_lower, byte []buffer, int buflen)throws SsaException {
    s_InvAss();
    return 0;
  }
  void Set8BitStringParam(byte []valueBuffer, int valueLen) throws SsaException
  { s_InvCnv(); }
  void SetBinaryParam(byte []valueBuffer, int valueLen) throws SsaException
  { s_InvCnv(); }
  void SetDecimalParam(String decstr) throws SsaException 
  {
    // getBytes uses the platform default charset, and GetDecimalData decodes the value_len bytes
    // back with that same default.
    byte[] b = decstr.getBytes ();
    super.SetBinaryParam(b, b.length);
  }

};
