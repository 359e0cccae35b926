/*
 * Handles a binary column both as a result value and as a statement parameter. Reads first call
 * isBlob, which asks the statement handle for the actual length, caps it by the statement's max
 * field size, and chooses between a streaming reader and a full in-memory copy. Each setter
 * buffers one source (byte array, string, stream or reader), clears the other sources and checks
 * the length against the column. setParameterData later sends that source, either whole through
 * SetBinaryParam or in blobsize chunks.
 */
package solid.jdbc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.DataTruncation;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

import ssa.SsaException;

public final class SolidTB extends SolidTA
{
    private byte s_value[];

    /**
     * A failure reading the max field size is only logged, which leaves maxfieldsize at 0, meaning
     * no cap.
     */
    SolidTB(SolidConnection s_connection, int columnnumber, SolidStatement statement, SolidColProp s_proper) {
    super(s_connection, statement.s_stmtHandler, columnnumber);
    SolidDriver.println("SolidTB's Constructor begin ... ", 3);

    try
    {
        s_columnnumber_ = columnnumber;
        s_columnlen_ = s_proper.s_ci_len;
        s_isBlob_ = s_columnlen_  >= s_connection.blobsize;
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
            // A zero-length read whose return value is taken as the column's full length.
            s_columnlen_ = stmtHandler_.GetBinaryData(s_columnnumber_, 0, tmpdata, 0);
        }
		catch(SsaException exx)
		{
			s_connection.s_AddAndThrowError(exx);
		}
		catch(IOException ex)
		{
			s_connection.s_AddAndThrowError("08S01");
		}

        // A positive maxfieldsize caps the length: a cap of 100 with a 5000-byte value gives 100.
        s_columnlen_ = ((maxfieldsize > 0) && (maxfieldsize < s_columnlen_)) ? maxfieldsize : s_columnlen_;

        s_isBlob_ = s_columnlen_  >= s_connection.blobsize;

		return s_isBlob_;
    }

    /**
     * Relies on s_columnlen_ from an earlier isBlob call and loads the whole capped value into
     * s_value.
     */
    private void getData() throws SQLException {
        s_Chk();
		SolidDriver.println("SolidTB.getData() begin ... ", 4);
        int len = ((maxfieldsize > 0) && (maxfieldsize < s_columnlen_)) ? maxfieldsize : s_columnlen_;

            s_value = new byte[len];

            try
            {
                stmtHandler_.GetBinaryData(s_columnnumber_, 0, s_value, len);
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

    /**
     * Sends s_value in one call; used when the buffered length is within blobsize.
     */
    private void setData() throws SQLException {
        s_Chk();
        try
        {
            synchronized(s_connection.s_mutex) {
            stmtHandler_.SetBinaryParam(s_columnnumber_, s_value);
            }
        }	
        catch(SsaException ex)
		{
			s_connection.s_AddAndThrowError(ex);
		}
		catch(IOException ex1)
		{
			s_connection.s_AddAndThrowError("HYT00");
		}
    }

    /**
     * Sends the string in blobsize-char pieces, so 10 chars with blobsize 4 go as 4, 4 and 2. Each
     * piece is encoded with the default charset, so its byte count can differ from its char count.
     */
    private void setData(String x, int length) throws SQLException {
        s_Chk();
		int pos = 0;
		boolean more = true;
		int size = s_connection.blobsize;
		char[] data = new char[size];

		try
		{
			while(more)
			{

			if(length >= size)
			{
				x.getChars(pos, pos + size, data, 0);
				length -= size;
				pos += size;

				if(length == 0)
					more = false;
			}
			else
			{
				data = new char[length];
				x.getChars(pos, pos + length, data, 0);
				more = false;
			}

			byte[] cData = new String(data).getBytes();
			stmtHandler_.PutLongBinaryParam(s_columnnumber_, cData);
			}
			stmtHandler_.EndPutLongParamData(s_columnnumber_);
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

    int getInstanceType() {
	return TB;
    }

    private void s_ChkParValue() throws SQLException {
        // Reports a parameter write of s_value.length bytes measured against the column length.
        if(s_value.length > s_columnlen_)
	    throw new DataTruncation(s_columnnumber_, true, false, s_value.length, s_columnlen_);
    }

    /**
     * Same check for a declared length, but the index reported is s_columnnumber_ + 1, unlike the
     * no-argument form.
     */
    private void s_ChkParValue(int i) throws SQLException {
        if(i > s_columnlen_)
            throw new DataTruncation(s_columnnumber_+1, true, false, i, s_columnlen_);
    }

    void s_clear() {
	super.s_clear();
	s_value = null;
    }

    /**
     * Blob-size columns are read byte by byte from the stream; smaller ones in one call. Both are
     * decoded with the default charset.
     */
    String getString(SolidResultSet s_resultset) throws SQLException {
        if(isBlob())
        {
            InputStream is = getLongStream(s_resultset);

            byte[] rd = new byte[s_columnlen_];

            try
            {
                for(int i=0; i < s_columnlen_ ; i++)
                    rd[i] = (byte) is.read();
            }
            catch(IOException ex)
            {
                s_connection.s_AddAndThrowError(new SsaException(ex.toString()));
            }
            return new String(rd);
        }
        else
        {
            getData();
            return new String(s_value);
        }
    }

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
     * Strings longer than blobsize are kept as text for chunked sending. Shorter ones are encoded
     * now so their byte length can be checked against the column. s_length holds the char count,
     * and setParameterData compares it with blobsize by the same rule.
     */
    void setString(String x) throws SQLException {
        s_Reader = null;
		s_inStream = null;
        int len = x.length();
		
		if(len > s_connection.blobsize)
		{
			s_value = null;
			s_stringValue = x;
		}
		else
		{
			s_stringValue = null;
			s_value = x.getBytes();
			s_ChkParValue();
		}
        s_length = len;
    }

	byte[] getBytes(SolidResultSet s_resultset) throws SQLException
	{
		isBlob();
		getData();
		return s_value;
	}

    void setBytes(byte[] x) throws SQLException 
	{
		// At blobsize or more the array takes the stream path, so it is sent in chunks.
		if(x.length >= s_connection.blobsize)
			setBinaryStream(new ByteArrayInputStream(x), x.length);
		else
		{
			s_Reader = null;
			s_stringValue = null;
			s_inStream = null;
			s_length = x.length;
			// Copies the caller's array, so later changes to that array do not alter the
			// parameter.
			s_value = new byte[s_length];
			System.arraycopy(x, 0, s_value, 0, s_length);
			s_ChkParValue();
		}
    }

    InputStream getAsciiStream(SolidResultSet s_resultset) throws SQLException {
        return getLongStream(s_resultset);
    }


    /**
     * Stream setters only record the source; nothing is read until setParameterData.
     */
    void setAsciiStream(InputStream x, int length) throws SQLException {
		s_ChkParValue(length);
        s_Reader = null;
		s_stringValue = null;
        s_value = null;
        s_inStream = x;
        s_length = length; 
    }

    InputStream getUnicodeStream(SolidResultSet s_resultset) throws SQLException {
        return getLongStream(s_resultset);
    }

    void setUnicodeStream(InputStream x, int length) throws SQLException {
        s_ChkParValue(length);
        s_Reader = null;
		s_stringValue = null;
        s_value = null;
        s_inStream = x;
        s_length = length; 
    }

    InputStream getBinaryStream(SolidResultSet s_resultset) throws SQLException {
		SolidDriver.println("SolidTB.getBinaryStream begin ... ", 4);
        return getLongStream(s_resultset);
    }

    void setBinaryStream(InputStream x, int length) throws SQLException {
        s_ChkParValue(length);
        s_Reader = null;
		s_stringValue = null;
        s_value = null;
        s_inStream = x;
		s_length = length;
    }

	public Reader getCharacterStream(SolidResultSet s_resultset) throws SQLException
	{
		isBlob();
		return new SolidBlobReader(s_columnnumber_, stmtHandler_, s_columnlen_, maxfieldsize, this);
	}

    public void setCharacterStream(Reader x, int length) throws SQLException
	{
        s_ChkParValue(length);
		s_inStream = null;
		s_stringValue = null;
        s_value = null;
        s_Reader = x;
        s_length = length; 
    }

    /**
     * Blob-size values come back as a stream over the statement handle; smaller ones are read
     * fully and wrapped in memory.
     */
    InputStream getLongStream(SolidResultSet s_resultset) throws SQLException {
		
		SolidDriver.println("SolidTB.getLongStream(SolidResultSet) begin ...", 4);

		if(isBlob())
		{
			return new SolidBlobInputStream(s_columnnumber_, stmtHandler_, s_columnlen_, maxfieldsize, this);
		}
		else
		{
			SolidDriver.println("Inside the SolidTB.getLongStream before getData() ", 5);
			getData();
			return new ByteArrayInputStream(s_value); 
		}
    }

    /**
     * Setters clear the other sources, so at most one is set. Readers go through the base class's
     * reader setData, where getRawBytes rejects chars above 0xFF.
     */
    public void setParameterData() throws SQLException
	{
		if(s_inStream == null && s_Reader == null)
		{
			if(s_length > s_connection.blobsize)
			{
				setData(s_stringValue, s_length);
			}
			else
				setData();
		}
		else if(s_Reader == null)
		{
			setData(s_inStream, s_length);
		}
		else
		{
			setData(s_Reader, s_length);
		}
    }

	/**
	 * Reads the whole capped value into memory, whatever its size.
	 */
	Blob getBlob(SolidResultSet s_resultset) throws SQLException
	{
		isBlob();

		getData();
		return new SerialBlob(s_value);
	}
    /**
     * Length given to the last setter: chars for strings and readers, bytes for arrays and
     * streams.
     */
    private int s_length;
    private InputStream s_inStream;
    private Reader s_Reader;
    private String s_stringValue;
    private int maxfieldsize;
}
