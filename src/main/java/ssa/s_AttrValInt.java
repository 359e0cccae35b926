/*
 * Holds a 32-bit integer value and moves it through rpc with s_read_long and s_write_long, after
 * the null flag and, when not null, the blob flag. SetIntegerParam marks the value present and
 * non-null; s_clear zeros it.
 */
package ssa;

import java.io.IOException;

// 32-bit integer value

final class s_AttrValInt extends s_AttrVal 
{
  private int value;

  s_AttrValInt(s_AttrType ati)
  {
    super(ati);
    value  = 0;
  }

  void read_value(s_Rpc rpc) throws IOException
  {
    s_nullvalue = rpc.s_read_bool();
    if (!s_nullvalue) {
      s_isBlob = rpc.s_read_bool();
      value = rpc.s_read_long();
    }
  }
  boolean hasOpenBlob() {	
    return false; 
  }
  void  write_value(s_Rpc rpc) throws IOException
  {
    rpc.s_write_bool(s_nullvalue);
    if (!s_nullvalue) {
      rpc.s_write_bool(false);
      rpc.s_write_long(value);
    }
  }

  void s_clear() 
  {
    valueUnSet();
    value = 0;
  }
  int GetIntegerData() {
    return value;
  }

  void SetIntegerParam(int ivalue) {
    value = ivalue;
    valueSet();
  }

  public String toString() {
    return ""+value;
  }

};
