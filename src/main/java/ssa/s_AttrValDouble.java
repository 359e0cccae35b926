/*
 * Holds an 8-byte floating value and checks values before storing them. SetDoubleParam rejects
 * NaN, infinities and magnitudes outside the portable limit constants, using the float limits when
 * the column's sql type is 7 and the double limits otherwise. read_value and write_value move the
 * value through rpc as a double, after the null flag and, when not null, the blob flag.
 */
package ssa;

import java.io.IOException;

// Double numeric value

final class s_AttrValDouble extends s_AttrVal 
{
  private double value;

  static final double SS_MOST_POSITIVE_PORTABLE_DOUBLE = 8.988465674311579e+307;
  static final double SS_LEAST_POSITIVE_PORTABLE_DOUBLE = 2.2250738585072014e-308;
  static final float  SS_MOST_POSITIVE_PORTABLE_FLOAT  = 1.7014117e+38f;
  static final float  SS_LEAST_POSITIVE_PORTABLE_FLOAT  = 1.1754944e-38f;
  static final double SS_MOST_NEGATIVE_PORTABLE_DOUBLE = -8.988465674311579e+307;
  static final double SS_LEAST_NEGATIVE_PORTABLE_DOUBLE = -2.2250738585072014e-308;
  static final float  SS_MOST_NEGATIVE_PORTABLE_FLOAT  = -1.7014117e+38f;
  static final float  SS_LEAST_NEGATIVE_PORTABLE_FLOAT  = -1.1754944e-38f;

  s_AttrValDouble(s_AttrType ati)
  {
    super(ati);
    value  = 0.0;
  }

  void read_value(s_Rpc rpc) throws IOException
  {
    s_nullvalue = rpc.s_read_bool();
    if (!s_nullvalue) {
      s_isBlob = rpc.s_read_bool();
      value = rpc.s_read_double();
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
      rpc.s_write_double(value);
    }
  }

  void s_clear() 
  {
    valueUnSet();
    value = 0.0;
  }
  double GetDoubleData() {
    return value;
  }

  private static boolean SS_DOUBLE_IS_PORTABLE(double nbr)
  {
    boolean rc = true;
    // nbr != nbr is true only for NaN.
    if (nbr != nbr)
    {
      rc = false;
    }
    else
    {
      // Negative values must lie between the most and least negative limits, zero always passes,
      // and positive values must lie between the least and most positive limits, so a tiny value
      // such as 1e-310 is rejected.
      if (nbr < 0.0)
	if ((SS_MOST_NEGATIVE_PORTABLE_DOUBLE <= nbr && nbr <= SS_LEAST_NEGATIVE_PORTABLE_DOUBLE))
	  rc = true;
	else
	  rc = false;
      else if (nbr == 0.0)
	rc = true;
      else if (!(SS_LEAST_POSITIVE_PORTABLE_DOUBLE <= nbr) || !(nbr <= SS_MOST_POSITIVE_PORTABLE_DOUBLE))
	rc = false;
    }
    return rc;
  }

  private static boolean SS_FLOAT_IS_PORTABLE(float nbr)
  {
    boolean rc = true;
    if (nbr != nbr)
    {
      rc = false;
    }
    else
    {
      // Same rule with the float limits; 3e38f, for example, fails because it is above
      // 1.7014117e+38f.
      if (nbr < 0.0)
	if ((SS_MOST_NEGATIVE_PORTABLE_FLOAT <= nbr && nbr <= SS_LEAST_NEGATIVE_PORTABLE_FLOAT))
	  rc = true;
	else
	  rc = false;
      else if (nbr == 0.0)
	rc = true;
      else if (!(SS_LEAST_POSITIVE_PORTABLE_FLOAT <= nbr)|| !(nbr <= SS_MOST_POSITIVE_PORTABLE_FLOAT))
	rc = false;
    }
    return rc;
  }

  static void s_ChkFloat(float dv) throws SsaException
  {
    if (Float.isNaN(dv))
      s_AttrVal.s_InvCnv();

    if (Float.isInfinite(dv))
      s_AttrVal.s_InvCnv();

    if (!SS_FLOAT_IS_PORTABLE(dv))
      s_AttrVal.s_InvCnv();
  }

  static void s_ChkDouble(double dv) throws SsaException
  {
    if(Double.isNaN(dv))
      s_AttrVal.s_InvCnv();

    if (Double.isInfinite(dv))
      s_AttrVal.s_InvCnv();

    if (!SS_DOUBLE_IS_PORTABLE(dv))
      s_AttrVal.s_InvCnv();
  }

  void SetDoubleParam(double dvalue) throws SsaException {

      // REAL columns are checked against the float range
      boolean checked = true;
      // Casting to float turns a double such as 1e39 into infinity, which s_ChkFloat then rejects.
      // Any failed check is rethrown as the 07006 conversion error, and value is only assigned
      // after the checks pass.
      try{ 
	if (atype.s_ci_sqltype == 7)
	  s_ChkFloat((float)dvalue);
	else
	  s_ChkDouble(dvalue); 
      }
      catch(Exception ex){
	checked = false;}

      if(!checked)
        s_AttrVal.s_InvCnv();
      value = dvalue; 
    valueSet();
  }

  public String toString() 
  {
    return ""+value;
  }

};
