/*
 * Holds a 64-bit integer column value and moves it through rpc as two 32-bit words, low word
 * first. read_value and write_value follow the same order, so a value written and read back is
 * unchanged; Set64BitIntegerParam marks the value present and non-null, and s_clear zeros it.
 */
package ssa;

import java.io.IOException;

// Big integer value

final class s_AttrValBigInt extends s_AttrVal 
{
  private long value;

  s_AttrValBigInt(s_AttrType ati)
  {
    super(ati);
    value  = 0;
  }

  void read_value(s_Rpc rpc) throws IOException
  {
    s_nullvalue = rpc.s_read_bool();
    if (!s_nullvalue) {
      s_isBlob = rpc.s_read_bool();
      int sl = rpc.s_read_long();
      int sh = rpc.s_read_long();
      // The mask stops each int from sign-extending: with sl = -1 and sh = 0 the result is
      // 4294967295, not -1.
      long lsh = sh & 0xFFFFFFFFl;
      long lsl = sl & 0xFFFFFFFFl;
      value = lsh << 32;
      value += lsl;
    }
  }
  boolean hasOpenBlob() {	
    return false; 
  }
  void  write_value(s_Rpc rpc) throws IOException
  {
    // The unsigned shift keeps the high word free of sign fill; the low word goes out first, as
    // read_value expects.
    int lsh = (int) (value >>> 32);
    int lsl = (int) (value);
    rpc.s_write_bool(s_nullvalue);
    if (!s_nullvalue) {
      rpc.s_write_bool(false);
      rpc.s_write_long(lsl);
      rpc.s_write_long(lsh);
    }
  }

  void s_clear() 
  {
    valueUnSet();
    value = 0;
  }

  long Get64BitIntegerData() {
    return value;
  }

  void Set64BitIntegerParam(long ivalue) {
    value = ivalue;
    valueSet();
  }

  public String toString() {
    return ""+value;
  }

};
