/*
 * Implements a JDBC CallableStatement on top of SolidPreparedStatement. A procedure call runs like
 * any prepared statement. OUT parameters are registered by number and are sent as NULL unless a
 * value was set; after the call, OUT parameter n is read from column n of the first row of the
 * result the call returned. A result set the procedure returns is read with getResultSet.
 * Parameters by name are not supported.
 */
package solid.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Every index-based getter below runs s_out and then reads the same number as a column of the
 * call's result, so OUT parameter n must be result column n. For example, after a call whose first
 * row is (7, 42), getInt(2) returns 42 if parameter 2 was registered. Setters, execution and
 * batching are inherited unchanged; this class adds only the OUT flags, their NULL marking and the
 * reading path.
 */
public class SolidCallableStatement extends SolidPreparedStatement
        implements CallableStatement {

    /**
     * One flag per parameter, at slot parameter number minus 1. registerOutParameter sets a flag
     * and nothing in this class clears it, so a registration lasts through clearParameters and
     * repeated executions for the life of the statement.
     */
    private boolean[] s_outparams;

    /**
     * resType and resCon go to the superclass together with the SQL, so the statement is already
     * prepared, and its parameter count fixed, before any OUT registration can happen.
     */
    public SolidCallableStatement(SolidConnection connection, String sql, int resType, int resCon)
            throws SQLException {
        // The superclass prepares the SQL and fills param_count_, so the flag array can only be
        // sized after this call. A statement with no parameters gets an empty array, and every OUT
        // getter then fails with S1093.
        super(connection, sql, resType, resCon);
        s_outparams= new boolean[param_count_];
    }

    /**
     * sqlType is not stored; the Java type of an OUT value is decided only by which getter later
     * reads the result column.
     */
    public void registerOutParameter(int parameterIndex, int sqlType)
            throws SQLException {
        // Validates the index through the superclass, which raises S1093 for a number outside 1 ..
        // param_count_ before the array writes below would index out of bounds.
        s_param(parameterIndex);
        s_outparams[parameterIndex - 1]= true;
        // Only an unset parameter becomes NULL, so a value set before registration is kept and
        // sent as input: setInt(1, 5) followed by registerOutParameter(1, ...) still sends 5.
        // Marking it NULL is what lets execution pass the D1105 check for OUT parameters the
        // caller never sets.
        if (s_param_state[parameterIndex - 1] == PARAM_UNSET)
            s_param_state[parameterIndex - 1]= PARAM_NULL;
    }

    /**
     * scale is ignored; this behaves exactly as the two-argument form.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale)
            throws SQLException {
        // Delegating keeps the index check and the NULL marking in one place for all three
        // registration forms.
        registerOutParameter(parameterIndex, sqlType);
    }

    /**
     * typeName is ignored in the same way.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName)
            throws SQLException {
        registerOutParameter(parameterIndex, sqlType);
    }

    /**
     * Registered OUT parameters stay registered and go as NULL again.
     */
    public void clearParameters()
            throws SQLException {
        // The superclass marks every parameter unset. Without the loop below, the next execution
        // would fail with D1105 on each OUT parameter the caller does not set again.
        super.clearParameters();
        for (int i= 0; i < param_count_; i++)
            if (s_outparams[i])
                s_param_state[i]= PARAM_NULL;
    }

    /**
     * The result of the last call on its first row, for reading OUT parameter i. A parameter
     * not registered as OUT is error S1093; a call that returned no result is error S1010.
     */
    private SolidResultSet s_out(int i)
            throws SQLException {
        // Checks the statement before any index work, using the same s_Chk that s_param runs for
        // every indexed setter.
        s_Chk();
        // The index is checked before the result, so an unregistered or out-of-range number gives
        // S1093 even when no call has run yet.
        if (i < 1 || i > param_count_ || !s_outparams[i - 1])
            s_connection.s_AddAndThrowError("S1093");
        // s_resultset is set to null on each execution and rebuilt only when the row count read
        // back is -1, so a call that reports only an update count leaves it null here.
        if (s_resultset == null)
            s_connection.s_AddAndThrowError("S1010");
        // The cursor moves to the first row only on the first OUT read after an execution, and
        // later reads stay on that row. The result set object is the same one the caller can fetch
        // as the statement's result, so moving its cursor there also changes the row these getters
        // read.
        if (s_resultset.isBeforeFirst())
            s_resultset.next();
        // The returned result set stands on its first row, or wherever its cursor already was if
        // it had moved past the start.
        return s_resultset;
    }

    public boolean wasNull()
            throws SQLException {
        // Reports whether the last value read from the shared result set was SQL NULL. With no
        // result it returns false, instead of raising S1010 as the getters do.
        return s_resultset != null && s_resultset.wasNull();
    }

    /**
     * Each typed getter has this shape: s_out does the checks and positioning, and the result set
     * converts column parameterIndex to the requested type.
     */
    public String getString(int parameterIndex)
            throws SQLException {
        return s_out(parameterIndex).getString(parameterIndex);
    }

    public boolean getBoolean(int parameterIndex)
            throws SQLException {
        return s_out(parameterIndex).getBoolean(parameterIndex);
    }

    public byte getByte(int parameterIndex)
            throws SQLException {
        return s_out(parameterIndex).getByte(parameterIndex);
    }

    public short getShort(int parameterIndex)
            throws SQLException {
        return s_out(parameterIndex).getShort(parameterIndex);
    }

    public int getInt(int parameterIndex)
            throws SQLException {
        return s_out(parameterIndex).getInt(parameterIndex);
    }

    public long getLong(int parameterIndex)
            throws SQLException {
        return s_out(parameterIndex).getLong(parameterIndex);
    }

    public float getFloat(int parameterIndex)
            throws SQLException {
        return s_out(parameterIndex).getFloat(parameterIndex);
    }

    public double getDouble(int parameterIndex)
            throws SQLException {
        return s_out(parameterIndex).getDouble(parameterIndex);
    }

    /**
     * @deprecated
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale)
            throws SQLException {
        // The scale goes unchanged to the result set's own deprecated getBigDecimal(int, int).
        return s_out(parameterIndex).getBigDecimal(parameterIndex, scale);
    }

    public byte[] getBytes(int parameterIndex)
            throws SQLException {
        return s_out(parameterIndex).getBytes(parameterIndex);
    }

    public Date getDate(int parameterIndex)
            throws SQLException {
        return s_out(parameterIndex).getDate(parameterIndex);
    }

    public Time getTime(int parameterIndex)
            throws SQLException {
        return s_out(parameterIndex).getTime(parameterIndex);
    }

    public Timestamp getTimestamp(int parameterIndex)
            throws SQLException {
        return s_out(parameterIndex).getTimestamp(parameterIndex);
    }

    public Object getObject(int parameterIndex)
            throws SQLException {
        return s_out(parameterIndex).getObject(parameterIndex);
    }

    public BigDecimal getBigDecimal(int parameterIndex)
            throws SQLException {
        return s_out(parameterIndex).getBigDecimal(parameterIndex);
    }

    public Object getObject(int parameterIndex, Map<String, Class<?>> map)
            throws SQLException {
        // The type map is handed as it is to the result set's getObject(int, Map).
        return s_out(parameterIndex).getObject(parameterIndex, map);
    }

    public Ref getRef(int parameterIndex)
            throws SQLException {
        return s_out(parameterIndex).getRef(parameterIndex);
    }

    public Blob getBlob(int parameterIndex)
            throws SQLException {
        // Large values are fetched with the result set's own Blob and Clob getters, from the same
        // row as the scalar OUT values.
        return s_out(parameterIndex).getBlob(parameterIndex);
    }

    public Clob getClob(int parameterIndex)
            throws SQLException {
        return s_out(parameterIndex).getClob(parameterIndex);
    }

    public Array getArray(int parameterIndex)
            throws SQLException {
        return s_out(parameterIndex).getArray(parameterIndex);
    }

    public Date getDate(int parameterIndex, Calendar cal)
            throws SQLException {
        // The Calendar is passed unchanged to the result set's calendar-aware getter; the same
        // holds for getTime and getTimestamp below.
        return s_out(parameterIndex).getDate(parameterIndex, cal);
    }

    public Time getTime(int parameterIndex, Calendar cal)
            throws SQLException {
        return s_out(parameterIndex).getTime(parameterIndex, cal);
    }

    public Timestamp getTimestamp(int parameterIndex, Calendar cal)
            throws SQLException {
        return s_out(parameterIndex).getTimestamp(parameterIndex, cal);
    }

    public URL getURL(int parameterIndex)
            throws SQLException {
        return s_out(parameterIndex).getURL(parameterIndex);
    }

    public RowId getRowId(int parameterIndex)
            throws SQLException {
        // RowId, NClob and SQLXML reads are forwarded in the same way, and any support for those
        // types is up to the result set.
        return s_out(parameterIndex).getRowId(parameterIndex);
    }

    public NClob getNClob(int parameterIndex)
            throws SQLException {
        return s_out(parameterIndex).getNClob(parameterIndex);
    }

    public SQLXML getSQLXML(int parameterIndex)
            throws SQLException {
        return s_out(parameterIndex).getSQLXML(parameterIndex);
    }

    /**
     * National-character reads use the plain string getter, and no separate national conversion is
     * applied here.
     */
    public String getNString(int parameterIndex)
            throws SQLException {
        return s_out(parameterIndex).getString(parameterIndex);
    }

    /**
     * Likewise returns the ordinary character stream of the column.
     */
    public Reader getNCharacterStream(int parameterIndex)
            throws SQLException {
        return s_out(parameterIndex).getCharacterStream(parameterIndex);
    }

    public Reader getCharacterStream(int parameterIndex)
            throws SQLException {
        return s_out(parameterIndex).getCharacterStream(parameterIndex);
    }

    public <T> T getObject(int parameterIndex, Class<T> type)
            throws SQLException {
        // The target class is handed unchanged to the result set's getObject(int, Class).
        return s_out(parameterIndex).getObject(parameterIndex, type);
    }

    // parameters by name are not supported

    public void registerOutParameter(String parameterName, int sqlType)
            throws SQLException {
        // This method and every by-name method after it only call s_connection.nosupp(). Callers
        // must use the parameter-index forms, which are the only ones that touch s_outparams or
        // the parameter state.
        s_connection.nosupp();
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale)
            throws SQLException {
        s_connection.nosupp();
    }

    public void registerOutParameter(String parameterName, int sqlType, String typeName)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setURL(String parameterName, URL val)
            throws SQLException {
        // Nothing reaches s_param_state from the by-name setters, so a value passed by name is
        // never sent with the call.
        s_connection.nosupp();
    }

    public void setNull(String parameterName, int sqlType)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setBoolean(String parameterName, boolean x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setByte(String parameterName, byte x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setShort(String parameterName, short x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setInt(String parameterName, int x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setLong(String parameterName, long x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setFloat(String parameterName, float x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setDouble(String parameterName, double x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setBigDecimal(String parameterName, BigDecimal x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setString(String parameterName, String x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setBytes(String parameterName, byte[] x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setDate(String parameterName, Date x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setTime(String parameterName, Time x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setTimestamp(String parameterName, Timestamp x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setAsciiStream(String parameterName, InputStream x, int length)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setBinaryStream(String parameterName, InputStream x, int length)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setObject(String parameterName, Object x, int targetSqlType, int scale)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setObject(String parameterName, Object x, int targetSqlType)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setObject(String parameterName, Object x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setCharacterStream(String parameterName, Reader reader, int length)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setDate(String parameterName, Date x, Calendar cal)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setTime(String parameterName, Time x, Calendar cal)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setTimestamp(String parameterName, Timestamp x, Calendar cal)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setNull(String parameterName, int sqlType, String typeName)
            throws SQLException {
        s_connection.nosupp();
    }

    public String getString(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        // The null after nosupp exists only to satisfy the return type; a caller sees it only if
        // nosupp returns normally.
        return null;
    }

    public boolean getBoolean(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        // The same applies to the false and 0 defaults of the primitive by-name getters below.
        return false;
    }

    public byte getByte(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        return 0;
    }

    public short getShort(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        return 0;
    }

    public int getInt(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        return 0;
    }

    public long getLong(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        return 0;
    }

    public float getFloat(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        return 0;
    }

    public double getDouble(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        return 0;
    }

    public byte[] getBytes(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        return null;
    }

    public Date getDate(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        return null;
    }

    public Time getTime(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        return null;
    }

    public Timestamp getTimestamp(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        return null;
    }

    public Object getObject(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        return null;
    }

    public BigDecimal getBigDecimal(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        return null;
    }

    public Object getObject(String parameterName, Map<String, Class<?>> map)
            throws SQLException {
        s_connection.nosupp();
        return null;
    }

    public Ref getRef(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        return null;
    }

    public Blob getBlob(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        return null;
    }

    public Clob getClob(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        return null;
    }

    public Array getArray(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        return null;
    }

    public Date getDate(String parameterName, Calendar cal)
            throws SQLException {
        s_connection.nosupp();
        return null;
    }

    public Time getTime(String parameterName, Calendar cal)
            throws SQLException {
        s_connection.nosupp();
        return null;
    }

    public Timestamp getTimestamp(String parameterName, Calendar cal)
            throws SQLException {
        s_connection.nosupp();
        return null;
    }

    public URL getURL(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        return null;
    }

    public RowId getRowId(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        return null;
    }

    public void setRowId(String parameterName, RowId x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setNString(String parameterName, String value)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setNCharacterStream(String parameterName, Reader value, long length)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setNClob(String parameterName, NClob value)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setClob(String parameterName, Reader reader, long length)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setBlob(String parameterName, InputStream inputStream, long length)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setNClob(String parameterName, Reader reader, long length)
            throws SQLException {
        s_connection.nosupp();
    }

    public NClob getNClob(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        return null;
    }

    public void setSQLXML(String parameterName, SQLXML xmlObject)
            throws SQLException {
        s_connection.nosupp();
    }

    public SQLXML getSQLXML(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        return null;
    }

    public String getNString(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        return null;
    }

    public Reader getNCharacterStream(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        return null;
    }

    public Reader getCharacterStream(String parameterName)
            throws SQLException {
        s_connection.nosupp();
        return null;
    }

    public void setBlob(String parameterName, Blob x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setClob(String parameterName, Clob x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setAsciiStream(String parameterName, InputStream x, long length)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setBinaryStream(String parameterName, InputStream x, long length)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setCharacterStream(String parameterName, Reader reader, long length)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setAsciiStream(String parameterName, InputStream x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setBinaryStream(String parameterName, InputStream x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setCharacterStream(String parameterName, Reader reader)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setNCharacterStream(String parameterName, Reader value)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setClob(String parameterName, Reader reader)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setBlob(String parameterName, InputStream inputStream)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setNClob(String parameterName, Reader reader)
            throws SQLException {
        s_connection.nosupp();
    }

    /**
     * The last by-name form, generic like its index twin above, also ends at nosupp and returns
     * null.
     */
    public <T> T getObject(String parameterName, Class<T> type)
            throws SQLException {
        s_connection.nosupp();
        return null;
    }
}
