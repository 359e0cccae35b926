/*
 * Converts wide character columns and parameters between the server's Unicode data and Java
 * strings, streams, readers and Clobs. Each read goes through getString, which fetches the whole
 * value in pieces, and the stream, reader and Clob getters wrap that string. The setters keep
 * exactly one source, a string, an InputStream or a Reader, together with its length, and clear
 * the other two. setParameterData then picks the sending path from whichever source is set.
 */
package solid.jdbc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialClob;

import ssa.SsaException;

/**
 * Converter for the wide character types WCHAR, WVARCHAR and WLONGVARCHAR.
 */
final class SolidTW extends SolidTA
{
    private String s_value;

    /**
     * s_proper is not used here.
     */
    SolidTW(SolidConnection s_connection, int columnnumber, SolidStatement statement, SolidColProp s_proper) {
    super(s_connection, statement.s_stmtHandler, columnnumber);
    SolidDriver.println("SolidTW's Constructor begin ... ", 3);
    }

    int getInstanceType() {
	return TW;
    }

    void s_clear() {
	super.s_clear();
	s_value = null;
    }

    /*
     * Reads the value in pieces of blobsize characters; a shorter piece is the last one.
     */
    String getString(SolidResultSet s_resultset) throws SQLException {
        // The offset of each request is the number of characters gathered so far. With blobsize 4
        // and a 10-character value, the pieces are 4, 4 and 2, and the short one ends the loop. A
        // value of exactly 8 characters takes a third call that returns an empty piece.
        s_Chk();
        StringBuffer sb = new StringBuffer();
        int size = s_connection.blobsize;
        try
        {
            String piece;
            do
            {
                piece = stmtHandler_.GetUNICODEData(s_columnnumber_, sb.length(), size);
                sb.append(piece);
            } while(piece.length() == size);
        }
        catch(SsaException ex)
        {
            s_connection.s_AddAndThrowError(ex);
        }
        catch(IOException ex)
        {
            s_connection.s_AddAndThrowError("08S01");
        }
        return sb.toString();
    }

    /**
     * Clearing the reader and the stream makes setParameterData take the string branch. s_length
     * counts chars, which the blobsize test compares against.
     */
    void setString(String x) throws SQLException {
        s_Reader = null;
		s_inStream = null;
        s_value = x;
        s_length = x.length();
    }

    InputStream getAsciiStream(SolidResultSet s_resultset) throws SQLException {
        // Characters outside ISO-8859-1 become the charset's replacement byte '?'.
        return new ByteArrayInputStream(getString(s_resultset).getBytes(StandardCharsets.ISO_8859_1));
    }

    void setAsciiStream(InputStream x, int length) throws SQLException {
        // isunicode is false here and true in setUnicodeStream; apart from that flag, both setters
        // keep the stream the same way.
        isunicode = false;
        s_Reader = null;
        s_value = null;
        s_inStream = x;
        s_length = length;
    }

    InputStream getUnicodeStream(SolidResultSet s_resultset) throws SQLException {
        // UTF-16BE gives two bytes for each char and writes no byte order mark.
        return new ByteArrayInputStream(getString(s_resultset).getBytes(StandardCharsets.UTF_16BE));
    }

    void setUnicodeStream(InputStream x, int length) throws SQLException {
        isunicode = true;
        s_Reader = null;
        s_value = null;
        s_inStream = x;
        s_length = length;
    }

	public Reader getCharacterStream(SolidResultSet s_resultset) throws SQLException
	{
		return new StringReader(getString(s_resultset));
	}

    void setCharacterStream(Reader x, int length) throws SQLException
	{
		s_inStream = null;
        s_value = null;
        s_Reader = x;
        s_length = length;
    }

	Clob getClob(SolidResultSet s_resultset) throws SQLException
	{
		return new SerialClob(getString(s_resultset).toCharArray());
	}

    public void setParameterData() throws SQLException
	{
		// The order is stream, then reader, then string. A string longer than blobsize is sent
		// through a StringReader, for example "hello" with blobsize 4, while a shorter one goes in
		// a single SetUNICODEParam call under the connection's mutex.
		if(s_inStream != null)
			setData(s_inStream, s_length);
		else if(s_Reader != null)
			setData(s_Reader, s_length);
		else if(s_length > s_connection.blobsize)
			setData(new StringReader(s_value), s_length);
		else
		{
			s_Chk();
			try
			{
				synchronized(s_connection.s_mutex) {
				stmtHandler_.SetUNICODEParam(s_columnnumber_, s_value);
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
     * Length in units given by the setter that was called last: chars for a string or reader, or
     * the length passed with a stream.
     */
    private int s_length;
    private InputStream s_inStream;
    private Reader s_Reader;
}
