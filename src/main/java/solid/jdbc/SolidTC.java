/*
 * Converts between JDBC types and 8-bit character data, mapping each character to exactly one byte
 * through ISO-8859-1. On reads, isBlob asks the handle for the value's length, clips it to the
 * statement's max field size and marks the value as long once it reaches the connection's
 * blobsize. getData then fetches that many bytes, so isBlob must run before getData. Stream and
 * reader getters return blob-backed streams for long values and in-memory ones otherwise. The
 * setters record a single pending source (bytes, long string, stream or reader) and clear the
 * others, and setParameterData sends whichever remains. Numeric and date getters parse the trimmed
 * text.
 */
package solid.jdbc;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

import javax.sql.rowset.serial.SerialClob;

import ssa.SsaException;

/**
 * Converter for CHAR, VARCHAR and LONG VARCHAR columns and parameters: one byte per character.
 */
final class SolidTC extends SolidTA
{
    /**
     * Bytes read by getData or encoded by setString; s_clear resets it to null.
     */
    private byte s_value[];

    SolidTC(SolidConnection s_connection, int columnnumber, SolidStatement statement, SolidColProp s_proper) {
    super(s_connection, statement.s_stmtHandler, columnnumber);
    SolidDriver.println("SolidTC's Constructor begin ... ", 3);

    try
    {
        // If the statement cannot report its limit, the error is only logged and maxfieldsize
        // stays 0, which isBlob treats as no limit.
        maxfieldsize = statement.getMaxFieldSize();
    }
    catch(SQLException e)
    {
        SolidDriver.println(e, "Exception", 2);
    }
    }

	boolean isBlob()
	throws SQLException
    {
        s_Chk();
		byte[] tmpdata = new byte[1];

		try
        {
            // Passes a zero-length buffer and takes the returned value as the column's length, so
            // no data is copied yet.
            s_columnlen_ = stmtHandler_.Get8BitStringData(s_columnnumber_, 0, tmpdata, 0);
        }
		catch(SsaException exx)
		{
			s_connection.s_AddAndThrowError(exx);
		}
		catch(IOException ex)
		{
			s_connection.s_AddAndThrowError("08S01");
		}

        // Clips the length to the field-size limit when one is set: with maxfieldsize 100 a
        // 250-byte value counts as 100, and with 0 it stays 250.
        s_columnlen_ = ((maxfieldsize > 0) && (maxfieldsize < s_columnlen_)) ? maxfieldsize : s_columnlen_;

        // The threshold is inclusive: with blobsize 1000, a 1000-byte value already counts as
        // long.
        s_isBlob_ = s_columnlen_  >= s_connection.blobsize;

		return s_isBlob_;
    }

    private void getData() throws SQLException {
        s_Chk();
            // The buffer size comes from s_columnlen_ as last set by isBlob, which is why callers
            // run isBlob first.
            s_value = new byte[s_columnlen_];

            try
            {
                stmtHandler_.Get8BitStringData(s_columnnumber_, 0, s_value, s_columnlen_);
            }
            catch(SsaException exx)
            {
                s_connection.s_AddAndThrowError(exx);
            }
			catch(IOException ex)
			{
				s_connection.s_AddAndThrowError("08S01");
			}
    }

    int getInstanceType() {
	return TC;
    }

    void s_clear() {
	super.s_clear();
	s_value = null;
    }

    String getString(SolidResultSet s_resultset) throws SQLException {
        isBlob();
        getData();
        // ISO-8859-1 maps every byte 0 to 255 to the character with the same code, so no byte is
        // rejected or altered.
        return new String(s_value, StandardCharsets.ISO_8859_1);
    }

    void setString(String x) throws SQLException {
        s_Reader = null;
		s_inStream = null;
        int len = x.length();

		// Strings longer than blobsize stay as a String and are streamed later through a
		// StringReader. Shorter ones are encoded now, and characters above U+00FF become '?' under
		// this charset.
		if(len > s_connection.blobsize)
		{
			s_value = null;
			s_stringValue = x;
		}
		else
		{
			s_stringValue = null;
			s_value = x.getBytes(StandardCharsets.ISO_8859_1);
		}
        // Character count, which equals the byte count for this one-byte encoding.
        s_length = len;
    }

    private String getTrimmed() throws SQLException {
        // getString does not use its result-set argument, so passing null is harmless here.
        return getString(null).trim();
    }

    boolean getBoolean(SolidResultSet s_resultset) throws SQLException {
        String value = getTrimmed();
        // Only "0", "false" in any letter case, and empty or all-blank text count as false; "no"
        // or "2" give true.
        return !(value.equals("0") || value.equalsIgnoreCase("false") || value.length() == 0);
    }

    void setBoolean(boolean x) throws SQLException {
        setString(x ? "1" : "0");
    }

    byte getByte(SolidResultSet s_resultset) throws SQLException {
        // Parses through getLong, so "12" is read and then range-checked against the byte mask,
        // while "12.5" fails parseLong and is reported as "22005".
        long value = getLong(s_resultset);
        s_ChkInt(s_resultset, value, 0x7FL);
        return (byte) value;
    }

    void setByte(byte x) throws SQLException {
        setString(Byte.toString(x));
    }

    short getShort(SolidResultSet s_resultset) throws SQLException {
        long value = getLong(s_resultset);
        s_ChkInt(s_resultset, value, 0x7FFFL);
        return (short) value;
    }

    void setShort(short x) throws SQLException {
        setString(Short.toString(x));
    }

    int getInt(SolidResultSet s_resultset) throws SQLException {
        long value = getLong(s_resultset);
        s_ChkInt(s_resultset, value, 0x7FFFFFFFL);
        return (int) value;
    }

    void setInt(int x) throws SQLException {
        setString(Integer.toString(x));
    }

    long getLong(SolidResultSet s_resultset) throws SQLException {
        long value = 0L;
        try
        {
            value = Long.parseLong(getTrimmed());
        }
        catch(NumberFormatException ex)
        {
            s_connection.s_AddAndThrowError("22005");
        }
        return value;
    }

    void setLong(long x) throws SQLException {
        setString(Long.toString(x));
    }

    float getFloat(SolidResultSet s_resultset) throws SQLException {
        // Parses as double and then narrows, so digits beyond float precision are rounded away.
        return (float) getDouble(s_resultset);
    }

    void setFloat(float x) throws SQLException {
        setString(Float.toString(x));
    }

    double getDouble(SolidResultSet s_resultset) throws SQLException {
        double value = 0.0D;
        try
        {
            value = Double.parseDouble(getTrimmed());
        }
        catch(NumberFormatException ex)
        {
            s_connection.s_AddAndThrowError("22005");
        }
        return value;
    }

    void setDouble(double x) throws SQLException {
        setString(Double.toString(x));
    }

    BigDecimal getBigDecimal(SolidResultSet s_resultset, int scale) throws SQLException {
        // Rounds half up, so the text "2.345" at scale 2 gives 2.35.
        return getBigDecimal(s_resultset).setScale(scale, RoundingMode.HALF_UP);
    }

    BigDecimal getBigDecimal(SolidResultSet s_resultset) throws SQLException {
        BigDecimal value = null;
        try
        {
            value = new BigDecimal(getTrimmed());
        }
        catch(NumberFormatException ex)
        {
            s_connection.s_AddAndThrowError("22005");
        }
        return value;
    }

    void setBigDecimal(BigDecimal x) throws SQLException {
        setString(x.toPlainString());
    }

    Date getDate(SolidResultSet s_resultset) throws SQLException {
        Date value = null;
        try
        {
            // Date.valueOf takes only the yyyy-[m]m-[d]d form; any other text is reported through
            // s_InvDt.
            value = Date.valueOf(getTrimmed());
        }
        catch(IllegalArgumentException ex)
        {
            s_InvDt();
        }
        return value;
    }

    void setDate(Date x) throws SQLException {
        setString(x.toString());
    }

    Time getTime(SolidResultSet s_resultset) throws SQLException {
        Time value = null;
        try
        {
            value = Time.valueOf(getTrimmed());
        }
        catch(IllegalArgumentException ex)
        {
            s_InvDt();
        }
        return value;
    }

    void setTime(Time x) throws SQLException {
        setString(x.toString());
    }

    Timestamp getTimestamp(SolidResultSet s_resultset) throws SQLException {
        Timestamp value = null;
        try
        {
            value = Timestamp.valueOf(getTrimmed());
        }
        catch(IllegalArgumentException ex)
        {
            s_InvDt();
        }
        return value;
    }

    void setTimestamp(Timestamp x) throws SQLException {
        setString(x.toString());
    }

    InputStream getAsciiStream(SolidResultSet s_resultset) throws SQLException {
		// Long values are streamed from the handle instead of being copied into memory; shorter
		// ones are fetched whole into s_value.
		if(isBlob())
			return new SolidBlobInputStream(s_columnnumber_, stmtHandler_, s_columnlen_, maxfieldsize, this);
		getData();
		return new ByteArrayInputStream(s_value);
    }

    void setAsciiStream(InputStream x, int length) throws SQLException {
        s_Reader = null;
		s_stringValue = null;
        s_value = null;
        s_inStream = x;
        s_length = length;
    }

    void setUnicodeStream(InputStream x, int length) throws SQLException {
		// Reads exactly length bytes. If the stream ends early, readFully throws EOFException, an
		// IOException, which is reported as "HYT00". The decoded text is then stored like any
		// other string.
		byte[] data = new byte[length];
		try
		{
			new DataInputStream(x).readFully(data);
		}
		catch(IOException ex)
		{
			s_connection.s_AddAndThrowError("HYT00");
		}
		setString(unicodebytesToString(data));
    }

	public Reader getCharacterStream(SolidResultSet s_resultset) throws SQLException
	{
		if(isBlob())
			return new SolidBlobReader(s_columnnumber_, stmtHandler_, s_columnlen_, maxfieldsize, this);
		return new StringReader(getString(s_resultset));
	}

    void setCharacterStream(Reader x, int length) throws SQLException
	{
		s_inStream = null;
		s_stringValue = null;
        s_value = null;
        s_Reader = x;
        s_length = length;
    }

	Clob getClob(SolidResultSet s_resultset) throws SQLException
	{
		// Copies the whole value into memory, even one that isBlob would treat as long.
		return new SerialClob(getString(s_resultset).toCharArray());
	}

    public void setParameterData() throws SQLException
	{
		// Checked in this order: stream, reader, long string, then the encoded bytes. Each setter
		// nulls the other sources, so normally only one of them is set.
		if(s_inStream != null)
			setData(s_inStream, s_length);
		else if(s_Reader != null)
			setData(s_Reader, s_length);
		else if(s_stringValue != null)
			setData(new StringReader(s_stringValue), s_length);
		else
		{
			s_Chk();
			try
			{
				synchronized(s_connection.s_mutex) {
				stmtHandler_.Set8BitStringParam(s_columnnumber_, s_value, s_value.length);
				}
			}
			catch(SsaException ex)
			{
				s_connection.s_AddAndThrowError(ex);
			}
			catch(IOException ex)
			{
				s_connection.s_AddAndThrowError("HYT00");
			}
		}
    }
    /**
     * Length handed to setData with the stream, reader or long string: the declared length for
     * streams, the character count for strings.
     */
    private int s_length;
    private InputStream s_inStream;
    private Reader s_Reader;
    private String s_stringValue;
    /**
     * Statement's maximum field size; 0 means no clipping in isBlob.
     */
    private int maxfieldsize;
}
