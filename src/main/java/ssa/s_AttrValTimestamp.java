/*
 * Holds one date, time or timestamp column value as seven packed bytes plus a nanosecond fraction,
 * moving it between an s_Rpc stream and SsaDate, SsaTime and SsaTimestamp objects. Setters
 * validate with IsLegalDate and IsLegalTime, pack the fields and call valueSet, and getters unpack
 * the same layout. Each getter and setter first checks the column's type code: 9 for dates, 10 for
 * times and 11 for timestamps.
 */
package ssa;

/*
** s_AttrValTimestamp : Tidsstämpel
*/
final class s_AttrValTimestamp extends s_AttrVal {

  private byte value [] = null;
  private int nanos;
  /*
   * value[0..1]  year + 32768, high byte first  -32767..32767
   * value[2]     month                          1..12
   * value[3]     day                            1..31
   * value[4]     hour                           0..23
   * value[5]     minute                         0..59
   * value[6]     second                         0..59
   * nanos        fraction                       0..999999999
  */

  s_AttrValTimestamp (s_AttrType atype)
  {
    super(atype);
  }

  boolean hasOpenBlob()
  {
    return false;
  }

  void read_value (s_Rpc rpc) throws java.io.IOException {
    s_nullvalue = rpc.s_read_bool();
    if (!s_nullvalue) {
       s_isBlob = rpc.s_read_bool();
       value = new byte[7];
       // s_read_timedate fills the seven bytes in place and returns the fraction.
       nanos = rpc.s_read_timedate(value);
    }
  }

  void write_value (s_Rpc rpc) throws java.io.IOException {
    rpc.s_write_bool(s_nullvalue);
    if (!s_nullvalue) {
      // The blob flag is always written as false.
      rpc.s_write_bool(false);
      rpc.s_write_timedate(value,nanos);
    }
  }

  void s_clear() {
    valueUnSet();
    value = null;
  }

  private int getYear() 
  {
	// Rebuilds the biased 16-bit year, and the compound subtraction wraps back into short range.
	// Example: 2024 is stored as 0x87 0xE8; high | low is -30744, and -30744 - 32768 = -63512,
	// which wraps to 2024.
	short high= (short) ((value[0])<<8);
	short low = (short) (value[1]&0xFF);
	short date= (short) (high | low);
    date -= 32768;
   	return date;
  }

  SsaDate GetDateData(SsaDate d) throws SsaException
  {
    if (atype.s_ci_sqltype != 9)
      s_InvCnv();
    d.year  = getYear();
    d.month = value[2];
    d.day   = value[3];
    return d;
  }

  SsaTime GetTimeData(SsaTime t) throws SsaException
  {
    if (atype.s_ci_sqltype != 10)
      s_InvCnv();
    t.hour   = value[4];
    t.minute = value[5];
    t.second = value[6];
    t.fraction = nanos;
    return t;
  }

  SsaTimestamp GetTimestampData(SsaTimestamp ts) throws SsaException
  {
    if (atype.s_ci_sqltype != 11)
      s_InvCnv();
    ts.year     = getYear();
    ts.month    = value[2];
    ts.day      = value[3];
    ts.hour     = value[4];
    ts.minute   = value[5];
    ts.second   = value[6];
    ts.fraction = nanos;
    return ts;
  }

  final static int ndaysinmonth[][] = {
    { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 },
    { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 }
  };
  
  private int leapsbeforethis( int year) {
    // Counts leap years from 1 to year-1 under the 4/100/400 rule, and it needs a positive year.
    return (year-1)/4 - (year-1)/100 + (year-1)/400;
  }

  private int daysinmonth(int year, int month) {
    month--;
    int tmpYear = year + 1;
    // delta is 1 only for a leap year and picks the table row: for 2000 the two counts are 485 and
    // 484, and for 1900 both are 460.
    int delta = leapsbeforethis(tmpYear) - leapsbeforethis(year);
    return ndaysinmonth[delta][month];
  }

  private void IsLegalDate(int year, int month, int day) throws SsaException {
    if ((year == 0) || (year > 32767) || (year < -32767))
      throw new SsaException("22008");
    if ((month > 12) || (month < 1))
      throw new SsaException("22008");
    if (day < 1 ) 
      throw new SsaException("22008");

    /* Negative years are moved forward whole 400-year cycles */
    if (year < 0) {
      int ntogo400cycles;
      // Example: -1 moves one cycle to 400, and -401 moves two cycles to 400 as well, so each
      // keeps its place in the leap cycle.
      ntogo400cycles = -(year+1)/400;
      ntogo400cycles += 1;
      year += 1+400*ntogo400cycles;
    }
    int maxday=daysinmonth(year,month);
    if (day > maxday)
      throw new SsaException("22008");
  }

  private void IsLegalTime(int hour, int minute, int second, int fraction) throws SsaException {
    if (hour >= 24 || minute >= 60 || second >= 60 || fraction >= 1000000000)
      throw new SsaException("22008");
  }

  void SetTimestampParam(SsaTimestamp ts) throws SsaException
  {
    if (atype.s_ci_sqltype != 11)
      s_InvAss();
    IsLegalDate(ts.year,ts.month,ts.day);
    IsLegalTime(ts.hour,ts.minute,ts.second,ts.fraction);    
    value = new byte[7];
    // Stores year + 32768 as an unsigned 16-bit value, high byte first, the inverse of getYear.
    short datecut = (short)(ts.year+32768);
    value[0] = (byte)((datecut >> 8) & 0xff);
    value[1] = (byte)(datecut & 0xff);
    value[2] = (byte)ts.month;
    value[3] = (byte)ts.day;
    value[4] = (byte)ts.hour;
    value[5] = (byte)ts.minute;
    value[6] = (byte)ts.second;
    nanos    = ts.fraction;
    valueSet();
  }

  void SetTimeParam(SsaTime t) throws SsaException
  {
    if (atype.s_ci_sqltype != 10)
      s_InvAss();
    IsLegalTime(t.hour,t.minute,t.second,t.fraction);    
    value = new byte[7];
    // A time stores 0x80 0x00, which getYear reads as year 0, with month and day 0; IsLegalDate
    // rejects year 0, so no date or timestamp packs the same way.
    int year = Short.MIN_VALUE+0; 
    value[0] = (byte)((year >> 8) & 0xff);
    value[1] = (byte)(year & 0xff);
    value[2] = 0;
    value[3] = 0;
    value[4] = (byte)t.hour;
    value[5] = (byte)t.minute;
    value[6] = (byte)t.second;
    nanos    = t.fraction;
    valueSet();
  }

  void SetDateParam(SsaDate d) throws SsaException
  {
    if (atype.s_ci_sqltype != 9)
      s_InvAss();
    IsLegalDate(d.year,d.month,d.day);    
    value = new byte[7];
    short intcut = (short)(d.year+32768);
    value[0] = (byte)((intcut >> 8) & 0xff);
    value[1] = (byte)(intcut & 0xff);
    value[2] = (byte)d.month;
    value[3] = (byte)d.day;
    value[4] = 0;
    value[5] = 0;
    value[6] = 0;
    nanos    = 0;
    valueSet();
  }

  public String toString()
  {
     try {
       // Any exception, such as the NullPointerException from a null or cleared value, yields
       // null.
       return GetTimestampData(new SsaTimestamp()).toString();
     } catch (Exception e) {}
     return null;
  }

}
