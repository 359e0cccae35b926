/*
 * Base for per-column value handlers. It holds the connection, statement handle, column number,
 * column length and encoding flags. Every typed getter and setter has a default that throws an
 * invalid assignment or invalid conversion SQLException, so a subclass overrides only the
 * conversions its column supports. The shared setData overloads stream a long parameter in chunks
 * of the connection's blobsize, pick the put call from getInstanceType, and finish with
 * EndPutLongParamData. Helpers check numeric narrowing for result set reads, with truncation
 * warnings, and build Date, Time and Timestamp values from field parts through a Calendar.
 */
package solid.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import ssa.SSA_STMT;
import ssa.SsaException;

/**
 * Abstract superclass for the type instance classes
 */
abstract class SolidTA {
    SolidConnection s_connection;
	protected SSA_STMT stmtHandler_;
	protected int s_columnnumber_;
    protected int s_columnlen_;
    /**
     * Instance type codes returned by getInstanceType. setData sends TC chunks as 8-bit strings,
     * TB chunks as binary and TW chunks as Unicode strings.
     */
    static final int TC = 1;
    static final int TB = 2;
    static final int TW = 3;
    protected byte s_columndata_[];
    /**
     * Set by subclasses when the column length reaches the connection's blobsize.
     */
    protected boolean s_isBlob_;
	/**
	 * Starts false. For TW it makes setData decode the stream as big-endian byte pairs instead of
	 * one byte per character, and it makes getRawBytes emit two bytes per character.
	 */
	protected boolean isunicode;

    SolidTA(SolidConnection s_connection, SSA_STMT stmtHandler, int s_columnnumber) {
        this.s_connection = s_connection;
		s_columnnumber_ = s_columnnumber;
		stmtHandler_ = stmtHandler;
		isunicode = false;
    }

    /**
     * The default of -1 matches no type code, so setData still reads the input but sends no chunk
     * unless a subclass overrides this.
     */
    int getInstanceType() {
        return -1;
    }

    /**
     * Runs the connection's check before any use of the statement handle.
     */
    protected void s_Chk() throws SQLException {
        s_connection.s_Chk();
    }

    /**
     * Sends length units from the stream in chunks of at most blobsize, each under the connection
     * mutex, then ends the long parameter. With length 10 and blobsize 4 the chunks are 4, 4 and
     * 2. A stream that ends early stops the loop after its short chunk is sent. With length 0, one
     * empty chunk is sent before the end call. An IOException is wrapped in an SsaException and
     * reported through the connection.
     */
    protected void setData(InputStream x, int length) throws SQLException {
		
		s_Chk();

		SolidDriver.println("SolidTA.setData(InputSteam, int) begin ... ", 3);

		try
		{
			int endofstream = length;

			int size = s_connection.blobsize;
			int len = 0;
			boolean more = true;
			byte[] data = null;
			char[] rdata = null;

			while(more)
			{
	           
				SolidDriver.println("SolidTA.setData(InputSteam, int) inside while", 4);

				// Last chunk: the byte buffer is sized to the remainder, so data.length equals the
				// bytes sent.
				if(endofstream <= size)
				{
					len = endofstream;
					more = false;
					data = new byte[len];
					rdata = new char[size];
				}
				else
				{
					// Full chunk: the buffers are allocated once and reused for later full chunks.
					len = size;
					if(data == null)
						data = new byte[len];
					if(rdata == null)
						rdata = new char[len];
				}

				// Non-Unicode TW input maps each byte to one char in the range 0 to 255. Reading
				// one byte at a time finds the end of the stream exactly.
				if(getInstanceType() == SolidTA.TW && !isunicode)
				{
					int i = 0;
					for(int c; i < len && (c = x.read()) >= 0; i++)
						rdata[i] = (char) c;
					// The stream ended early: shrink len so the String built below holds only the
					// chars actually read, and stop after this chunk.
					if(i < len)
					{
						more = false;
						len = i;
					}
				}
				else
				{
					int bytesread = x.readNBytes(data, 0, len);
					// Trim the array so that only bytes actually read are passed on.
					if(bytesread < len)
					{
						more = false;
						data = java.util.Arrays.copyOf(data, bytesread);
					}
				}
				
				// On the byte path len stays at the requested size even when data was trimmed; the
				// loop ends anyway because more is false.
				endofstream -= len;

				switch(getInstanceType())
				{
				case SolidTA.TC:
					synchronized(s_connection.s_mutex) {
					stmtHandler_.PutLong8BitStringParam(s_columnnumber_, data, data.length);
					}
					break;
				case SolidTA.TB: 
					synchronized(s_connection.s_mutex) {
					stmtHandler_.PutLongBinaryParam(s_columnnumber_, data);
					}
					break;
				case SolidTA.TW:
					// Unicode input is decoded from the raw bytes as big-endian pairs.
					if(isunicode)
					{
						synchronized(s_connection.s_mutex) {
						stmtHandler_.PutLongUNICODEParam(s_columnnumber_, unicodebytesToString(data));
						}
					}
					else
					{
						synchronized(s_connection.s_mutex) {
						stmtHandler_.PutLongUNICODEParam(s_columnnumber_, new String(rdata, 0, len));
						}
					}
					break;
				default:
					break;
				}
			}
			synchronized(s_connection.s_mutex) {
			stmtHandler_.EndPutLongParamData(s_columnnumber_);
			}
		}
		catch(SsaException ex)
		{
			s_connection.s_AddAndThrowError(ex);
		}
		catch(IOException ex)
		{
			s_connection.s_AddAndThrowError(new SsaException(ex.toString()));
		}
  	}

	/**
	 * Joins each byte pair, high byte first, into one char, so {0x00, 0x41} gives 'A'. The char
	 * cast cuts off the sign extension of the high byte. An odd trailing byte is dropped, and an
	 * empty array gives an empty string.
	 */
	String unicodebytesToString(byte[] unicodebytes)
	{
		StringBuffer sb = new StringBuffer("");
		for(int i = 0, len = unicodebytes.length; i < len - 1;)
		{
			sb.append((char) ((unicodebytes[i++] << 8) 
				| (unicodebytes[i++] & 0xff)));
		}
		return sb.toString();
	}

    /**
     * Reader counterpart of the stream version: reads length chars in blobsize chunks. With length
     * 10 and blobsize 4 the chunks are 4, 4 and 2; with length 8 the loop stops after the second
     * chunk because the remainder reaches zero. Length 0 sends one empty chunk. TC and TB chunks
     * pass through getRawBytes.
     */
    protected void setData(Reader x, int length) throws SQLException {
	  
		s_Chk();

		try
		{
			int endofstream = length;
			int size = s_connection.blobsize;
			int len = 0;
			char[] data = new char[size];
			boolean more = true;
			while(more)
			{
				if(endofstream >= size)
				{
					int bytesread = readFully(x, data, size);

					// The reader ended inside a full chunk: send what was read and stop.
					if(bytesread < size)
					{
						more = false;
						data = java.util.Arrays.copyOf(data, bytesread);
					}

					len += size;
					endofstream -= size;

					if(endofstream == 0)
						more = false;
				}
				else
				{
					// The remainder is shorter than a chunk; a reader that yields nothing sends an
					// empty array.
					char[] finaldata = new char[endofstream];
					int bytesread = readFully(x, finaldata, endofstream);
					if(bytesread > 0)
					{
						data = new char[bytesread];
						System.arraycopy(finaldata, 0, data, 0, bytesread);
					}
					else
						data = new char[0];
					more = false;
				}

				switch(getInstanceType())
				{
				case SolidTA.TC:
					synchronized(s_connection.s_mutex) {
					byte[] bytedata = getRawBytes(data);
					stmtHandler_.PutLong8BitStringParam(s_columnnumber_, bytedata, bytedata.length);
					}
					break;
				case SolidTA.TB: 
					synchronized(s_connection.s_mutex) {
					stmtHandler_.PutLongBinaryParam(s_columnnumber_, getRawBytes(data));
					}
					break;
				case SolidTA.TW:
					synchronized(s_connection.s_mutex) {
					stmtHandler_.PutLongUNICODEParam(s_columnnumber_, new String(data));
					}
					break;
				default:
					break;
				}
			}
			synchronized(s_connection.s_mutex) {
			stmtHandler_.EndPutLongParamData(s_columnnumber_);
			}
		}
		catch(SsaException ex)
		{
			s_connection.s_AddAndThrowError(ex);
		}
		catch(IOException ex)
		{	
			s_connection.s_AddAndThrowError(new SsaException(ex.toString()));
		}
    }

    /*
     * For setData: reads until len characters are read or the Reader ends
     */
    private static int readFully(Reader x, char[] data, int len) throws IOException
    {
        // Loops because Reader.read may return fewer chars than asked. It stops at end of stream
        // (-1) or on a zero-length read and returns the count so far.
        int read = 0, n;
        while(read < len && (n = x.read(data, read, len - read)) > 0)
            read += n;
        return read;
    }

    /*
     * For setData
     */
    private byte[] getRawBytes(char[] data)throws SQLException
    {
        // Non-Unicode: one byte per char, and any char above 0xFF throws, for example 0x20AC.
        // Unicode: two bytes per char, high byte first, so 0x20AC becomes 0x20, 0xAC.
        StringBuffer rexpr = new StringBuffer(String.valueOf(data));
        byte[] ret_val;
        if(isunicode)
            ret_val = new byte[rexpr.length() * 2];
        else
            ret_val = new byte[rexpr.length()];

        for(int i = 0, index = 0; i < rexpr.length(); i++)
        {
            char ch = rexpr.charAt(i);
            if(isunicode)
                ret_val[index++] = (byte)(ch >> 8);
            else
            {
                int c = ch >> 8;
                if (c != 0)
                {
                    throw new SQLException("[Solid JDBC 06.00.1054]  Attempt to set UNICODE character to ASCII character field");
                }
            }
            ret_val[index++] = (byte)(ch & 0xff);
        }
        return ret_val;
    }

    /**
     * Thrown by the default getters, so the return statements that follow calls to it are never
     * reached.
     */
    void s_InvAss() throws SQLException {
		throw new SQLException("[Solid JDBC 06.00.1054]  Invalid Assignment");
    }

    void s_InvCnv() throws SQLException {
		throw new SQLException("[Solid JDBC 06.00.1054]  Invalid Conversion ");
    }

    void s_InvDt() throws SQLException {
		throw new SQLException("[Solid JDBC 06.00.1054]  Invalid Date");
	}

    /**
     * Accepts the two's-complement range for max, so max 127 allows -128 through 127. Any other
     * value is reported with SQLSTATE 22005.
     */
    void s_ChkInt(SolidResultSet s_resultset, long value, long max) throws SQLException {
        if(value > max || value < -max - 1)
	    s_connection.s_AddAndThrowError("22005");
    }

    /**
     * The int cast truncates toward zero and clamps huge doubles, so those still fail the byte
     * range test. For example, 3.7 becomes 3, passes the test, and records a truncation warning
     * because 3.7 != 3; 200.0 throws.
     */
    void ChkDoubleToByte(SolidResultSet s_resultset, double d)
	throws SQLException {
		int value = (int)(d);
	if (value > Byte.MAX_VALUE || value < Byte.MIN_VALUE)
	    throw new SQLException("[Solid JDBC 06.00.1054]  Invalid Conversion ");
	
	if (d != value)
	    s_resultset.DataTruncWrn(s_columnnumber_, 16, 3);
    }

    /**
     * Same scheme for short; a value out of range throws with message 07006.
     */
    void ChkDoubleToShort(SolidResultSet s_resultset, double d)
	throws SQLException
    {
		int value = (int)(d);
	if (value > Short.MAX_VALUE || value < Short.MIN_VALUE)
	    throw new SQLException("07006");
	
	if (d != value)
	    s_resultset.DataTruncWrn(s_columnnumber_, 16, 5);
    }

    /**
     * Casts to long so that values just past the int range are caught before narrowing.
     */
    void ChkDoubleToInt(SolidResultSet s_resultset, double d)
	throws SQLException {
		long value = (long)(d);
	if (value > Integer.MAX_VALUE || value < Integer.MIN_VALUE)
	    throw new SQLException("07006");
	
	if (d != value)
	    s_resultset.DataTruncWrn(s_columnnumber_, 16, 10);
    }

    /**
     * There is no range test here. A fractional value, or one well past the long range that the
     * cast clamps, compares unequal to d and records the truncation warning.
     */
    void ChkDoubleToLong(SolidResultSet s_resultset, double d)
	throws SQLException {
		long value = (long)(d);
	
	if (d != value)
	    s_resultset.DataTruncWrn(s_columnnumber_, 16, 10);
    }

    /**
     * Drops the connection, buffer and statement references, so the handler cannot be used
     * afterwards.
     */
    void s_clear() {
        s_connection = null;
        s_columndata_ = null;
		stmtHandler_ = null;
    }

	void setMaxFieldSize(int size)
	{
		// Do nothing.
	}

    abstract String getString(SolidResultSet solidresultset)
		throws SQLException;

    abstract void setString(String s) throws SQLException;

    boolean getBoolean(SolidResultSet solidresultset) throws SQLException {
		s_InvAss();
		return false;
    }

    void setBoolean(boolean x) throws SQLException {
		s_InvCnv();
    }

    byte getByte(SolidResultSet solidresultset) throws SQLException {
		s_InvAss();
		return 0;
    }

    void setByte(byte x) throws SQLException {
		s_InvCnv();
    }

    short getShort(SolidResultSet solidresultset) throws SQLException {
		s_InvAss();
		return 0;
    }

    void setShort(short x) throws SQLException {
		s_InvCnv();
    }

    int getInt(SolidResultSet solidresultset) throws SQLException {
		s_InvAss();
		return 0;
    }

    void setInt(int i) throws SQLException {
		s_InvCnv();
    }

    long getLong(SolidResultSet solidresultset) throws SQLException {
		s_InvAss();
		return 0L;
    }

    void setLong(long l) throws SQLException {
		s_InvCnv();
    }

    float getFloat(SolidResultSet solidresultset) throws SQLException {
		s_InvAss();
		return 0.0F;
    }

    void setFloat(float f) throws SQLException {
		s_InvCnv();
    }

    double getDouble(SolidResultSet solidresultset) throws SQLException {
		s_InvAss();
		return 0.0D;
    }

    void setDouble(double d) throws SQLException {
		s_InvCnv();
    }

    BigDecimal getBigDecimal(SolidResultSet solidresultset, int scale)
		throws SQLException {
		s_InvAss();
		return null;
    }

	BigDecimal getBigDecimal(SolidResultSet solidresultset)
		throws SQLException {
		s_InvAss();
		return null;
    }

    void setBigDecimal(BigDecimal bigdecimal) throws SQLException {
		s_InvCnv();
    }

    byte[] getBytes(SolidResultSet solidresultset) throws SQLException {
		s_InvAss();
		return null;
    }

    void setBytes(byte x[]) throws SQLException {
		s_InvCnv();
    }

    /**
     * The overloads without a Calendar pass null, so subclasses override only the Calendar form.
     */
    Date getDate(SolidResultSet solidresultset) throws SQLException {
		return getDate(solidresultset, null);
    }

	Date getDate(SolidResultSet solidresultset, Calendar cal) 
		throws SQLException {
		s_InvAss();
		return null;
	}

    void setDate(Date date) throws SQLException {
		setDate(date, null);
    }

	void setDate(Date date, Calendar cal) throws SQLException {
		s_InvCnv();
	}

	void setTime(Time time, Calendar cal) throws SQLException {
		s_InvCnv();
	}

	void setTimestamp(Timestamp ts, Calendar cal) throws SQLException {
		s_InvCnv();
	}
    
	Time getTime(SolidResultSet solidresultset) throws SQLException {
		return getTime(solidresultset, null);
	}

	Time getTime(SolidResultSet solidresultset, Calendar cal) throws SQLException {
		s_InvAss();
		return null;
	}

	Timestamp getTimestamp(SolidResultSet solidresultset, Calendar cal) throws SQLException {
		s_InvAss();
		return null;
	}

    void setTime(Time time) throws SQLException {
		setTime(time, null);
    }

    Timestamp getTimestamp(SolidResultSet solidresultset)
		throws SQLException {
		return getTimestamp(solidresultset, null);
    }

    void setTimestamp(Timestamp timestamp) throws SQLException {
		setTimestamp(timestamp, null);
    }

    InputStream getAsciiStream(SolidResultSet solidresultset) throws SQLException {
		s_InvAss();
		return null;
    }

    void setAsciiStream(InputStream inputstream, int length) throws SQLException {
		s_InvCnv();
    }

    InputStream getUnicodeStream(SolidResultSet solidresultset) throws SQLException {
		s_InvAss();
		return null;
    }

    void setUnicodeStream(InputStream inputstream, int length)
		throws SQLException {
		s_InvCnv();
    }

    InputStream getBinaryStream(SolidResultSet solidresultset)
		throws SQLException {
		s_InvAss();
		return null;
    }

    void setBinaryStream(InputStream inputstream, int length)
		throws SQLException {
		s_InvCnv();
    }

	public Reader getCharacterStream(SolidResultSet solidresultset)
		throws SQLException {
		s_InvAss();
		return null;
    }

    void setCharacterStream(Reader reader, int length)
		throws SQLException {
		s_InvCnv();
    }

	/**
	 * Takes a 1-based month (Calendar's months are 0-based) and zeroes the time of day. These set
	 * calls change a Calendar passed in by the caller.
	 */
	protected Date createDate(int year, int month, int date, Calendar cal) 
		throws Exception
	{
		if(cal == null)
			cal = Calendar.getInstance();
		cal.set(year, month - 1, date, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return new Date(cal.getTime().getTime());
	}

	protected Time createTime(int hour, int minute, int second, Calendar cal) 
		throws Exception
	{
		if(cal == null)
			cal = Calendar.getInstance();

		// Fixes the date part to the epoch day, so only the time of day carries meaning.
		cal.set(1970, 0, 1, hour, minute, second);
		cal.set(Calendar.MILLISECOND, 0);
		return new Time(cal.getTime().getTime());
	}

	protected Timestamp createTimestamp(int year, int month, int date, int hour, int minute, int second, int nanos,
		Calendar cal) throws Exception
	{
		if(cal == null)
			cal = Calendar.getInstance();
		// MILLISECOND is not cleared here, but setNanos replaces the whole fractional second, so
		// leftover milliseconds from the calendar do not survive.
		cal.set(year, month - 1, date, hour, minute, second);
		Timestamp ts = new Timestamp(cal.getTime().getTime());
		ts.setNanos(nanos);
		return ts;
	}

    /**
     * Pushes the value buffered by the last setter to the statement handle.
     */
    public abstract void setParameterData() throws SQLException;

	Blob getBlob(SolidResultSet rs) throws SQLException
	{
		s_InvAss();
		return null;
	}
	
	Clob getClob(SolidResultSet rs) throws SQLException
	{
		s_InvAss();
		return null;
	}
}
