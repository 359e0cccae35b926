/*
 * Implements a JDBC PreparedStatement: the SQL is prepared once on the statement handle, and each
 * parameter gets the SolidTA converter that SolidStatement.dTypeMap builds from the parameter
 * properties. The set methods store a value in the converter; every execution (or addBatch) first
 * pushes the stored values to the handle with setParameterData, or SetNullParam for a NULL, and
 * then runs Execute. Batches go to the handle as parameter sets and run with Execute_batch.
 */
package solid.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;

import ssa.SSA_PROP;
import ssa.SsaException;

/**
 * SolidCallableStatement subclasses this class and reads and writes s_param_state directly.
 * Parameter values persist between executions until clearParameters or a new set call. For
 * example, after setInt(1, 3), setInt(2, 4) and execute, then setInt(2, 9) and execute again, the
 * second run sends 3 and 9. Every execute and batch method holds s_connection.s_mutex, so those
 * calls on one connection run one at a time.
 */
public class SolidPreparedStatement extends SolidStatement
        implements PreparedStatement {

    /**
     * Per parameter: no value yet, a value in its converter, or NULL.
     */
    static final int PARAM_UNSET = 0;
    static final int PARAM_SET = 1;
    static final int PARAM_NULL = 2;
    /**
     * Indexed by parameter number minus 1 and sized in the constructor once param_count_ is known.
     * All slots start at 0, which is PARAM_UNSET, and the setters write a slot only after storing
     * the value in the converter.
     */
    protected int[] s_param_state;

    public SolidPreparedStatement(SolidConnection connection, String sql, int resType, int resCon)
            throws SQLException {
        // The superclass is set up first because the prepare below runs on its s_stmtHandler.
        super(connection, resType, resCon);
        try {
            // The SQL goes through translate_query before Prepare, together with the field-size
            // limit in force at construction. The parameter and column counts are then taken from
            // the prepared handle.
            s_stmtHandler.Prepare(translate_query(sql), s_maxfieldsize_);
            param_count_= s_stmtHandler.getParameterCount();
            col_count_= s_stmtHandler.getColCount();
        } catch (SsaException e) {
            s_connection.s_AddAndThrowError(e);
        }
        // Both property arrays hold count + 1 slots, so index i means column or parameter i and
        // slot 0 stays empty. For example, three columns give an array of length 4 with entries 1
        // to 3.
        col_props= new SolidColProp[col_count_ + 1];
        for (int i= 1; i <= col_count_; i++)
            col_props[i]= s_createColProp(i);
        param_props= new SolidColProp[param_count_ + 1];
        for (int i= 1; i <= param_count_; i++) {
            // dTypeMap builds parameter i's converter and leaves its properties in s_colProp_,
            // which the next call overwrites. The copy into param_props must therefore follow each
            // call directly.
            dTypeMap(i, false);
            param_props[i]= s_colProp_;
        }
        // A fresh int array is all zeros, so every parameter starts as PARAM_UNSET and must be set
        // before the first execution.
        s_param_state= new int[param_count_];
    }

    /**
     * Returns the converter of parameter i (1-based); a number outside 1 .. parameter count is
     * error S1093.
     */
    final SolidTA s_param(int i)
            throws SQLException {
        s_Chk();
        if (i < 1 || i > param_count_)
            s_connection.s_AddAndThrowError("S1093");
        // Unlike param_props, s_parameter_objects is 0-based, so parameter 1 lives in slot 0.
        return s_parameter_objects[i - 1];
    }

    /**
     * Pushes every parameter to the handle. A parameter without a value is error D1105.
     */
    private void s_setParams()
            throws SQLException {
        for (int i= 1; i <= param_count_; i++) {
            // Parameters are pushed in order, so when one is unset the ones before it have already
            // reached the handle. For example, with three parameters and only the second unset,
            // parameter 1 is pushed before D1105 is raised.
            if (s_param_state[i - 1] == PARAM_UNSET)
                s_connection.s_AddAndThrowError("D1105");
            if (s_param_state[i - 1] == PARAM_NULL) {
                try {
                    // SetNullParam receives only the position; the sqlType given to setNull is
                    // never stored.
                    s_stmtHandler.SetNullParam(i);
                } catch (SsaException e) {
                    s_connection.s_AddAndThrowError(e);
                } catch (java.io.IOException e) {
                    // An I/O failure while sending the NULL is reported as the timeout state
                    // HYT00, not with the exception's own text.
                    s_connection.s_AddAndThrowError("HYT00");
                }
            } else
                s_parameter_objects[i - 1].setParameterData();
        }
    }

    /**
     * Runs the prepared statement and reads the row and column counts back as s_exec does.
     */
    final void s_execute()
            throws SQLException {
        s_Chk();
        // A closed statement is refused with D1101 before any parameter reaches the handle.
        if (isClosed())
            s_connection.s_AddAndThrowError("D1101");
        // Parameters are pushed before Execute on every run, so the stored values are sent again
        // even when unchanged since the previous execution.
        s_setParams();
        try {
            s_stmtHandler.Execute();
            // The old result is dropped only after Execute has returned. The counts and column
            // properties are then re-read, replacing those taken at prepare time.
            s_resultset= null;
            SSA_PROP prop= s_stmtHandler.GetStmtPropertyList();
            stmt_rowcount= prop.GetIntegerProperty(358, 0);
            col_count_= prop.GetIntegerProperty(356, 0);
            col_props= new SolidColProp[col_count_ + 1];
            for (int i= 1; i <= col_count_; i++)
                col_props[i]= s_createColProp(i);
            // A row count of -1 is the only case that creates a SolidResultSet. Any other count,
            // such as 4, leaves s_resultset null, and that count is what executeUpdate returns.
            if (stmt_rowcount == -1)
                s_resultset= new SolidResultSet(this, col_count_, null);
        } catch (SsaException e) {
            s_connection.s_AddAndThrowError(e);
        }
    }

    public ResultSet executeQuery()
            throws SQLException {
        synchronized (s_connection.s_mutex) {
            s_execute();
            // The check comes after execution, so a statement without a result has already run,
            // with its effects, when D1102 is raised.
            if (stmt_rowcount != -1)
                s_connection.s_AddAndThrowError("D1102");
            return s_resultset;
        }
    }

    public int executeUpdate()
            throws SQLException {
        synchronized (s_connection.s_mutex) {
            s_execute();
            // D1103 depends on the handle's result-set type, checked after the run. If that check
            // passes and a result set was still made, the method returns 0 instead of the row
            // count.
            if (s_stmtHandler.getRsetType() == 1)
                s_connection.s_AddAndThrowError("D1103");
            if (s_resultset != null)
                return 0;
            else
                return stmt_rowcount;
        }
    }

    public boolean execute()
            throws SQLException {
        synchronized (s_connection.s_mutex) {
            s_execute();
            // Returns true exactly when this run created a result set, that is, when the row count
            // was -1.
            return s_resultset != null;
        }
    }

    public void addBatch()
            throws SQLException {
        synchronized (s_connection.s_mutex) {
            s_Chk();
            // The current stored values are pushed to the handle before addParameterSet, under the
            // same D1105 rule that applies to an execution.
            s_setParams();
            try {
                s_stmtHandler.addParameterSet();
            } catch (SsaException e) {
                s_connection.s_AddAndThrowError(e);
            }
            // The flag sends the next executeBatch down the parameter-set path instead of the
            // inherited SQL queue.
            is_batch_update= true;
        }
    }

    public void clearBatch()
            throws SQLException {
        synchronized (s_connection.s_mutex) {
            // Clears the inherited SQL queue first, then the handle's parameter sets, so both
            // kinds of batch start empty.
            super.clearBatch();
            try {
                s_stmtHandler.dropAllParameterSets();
            } catch (SsaException e) {
                s_connection.s_AddAndThrowError(e);
            }
        }
    }

    /**
     * Parameter sets run in one Execute_batch when the connection supports it; without parameter
     * sets the statement's SQL queue runs. A failing set raises BatchUpdateException with the
     * counts of the sets before it.
     */
    public int[] executeBatch()
            throws SQLException {
        synchronized (s_connection.s_mutex) {
            if (!is_batch_update)
                return super.executeBatch();
            // The flag is reset before running, so after a failed batch the next executeBatch does
            // not take this path unless addBatch runs again.
            is_batch_update= false;
            int[] rc= null;
            try {
                if (!s_stmtHandler.supp_exec_batch()) {
                    // The sets are dropped before D1106 is raised, so the handle holds none
                    // afterwards.
                    s_stmtHandler.dropAllParameterSets();
                    s_connection.s_AddAndThrowError("D1106");
                }
                rc= s_stmtHandler.Execute_batch();
            } catch (SsaException e) {
                s_connection.s_AddAndThrowError(e);
            }
            return rc;
        }
    }

    public void clearParameters()
            throws SQLException {
        // Only the states are reset, without s_Chk or the connection mutex. The converters keep
        // their old values, but s_setParams raises D1105 for each parameter until it is set again.
        Arrays.fill(s_param_state, PARAM_UNSET);
    }

    public void setNull(int parameterIndex, int sqlType)
            throws SQLException {
        // The index is validated even though only the state changes. sqlType is dropped, and the
        // three-argument setNull drops typeName too.
        s_param(parameterIndex);
        s_param_state[parameterIndex - 1]= PARAM_NULL;
    }

    public void setNull(int parameterIndex, int sqlType, String typeName)
            throws SQLException {
        setNull(parameterIndex, sqlType);
    }

    public void setBoolean(int parameterIndex, boolean x)
            throws SQLException {
        // Each setter stores the value in the converter before marking the slot PARAM_SET, so a
        // conversion that throws leaves the slot's state as it was.
        s_param(parameterIndex).setBoolean(x);
        s_param_state[parameterIndex - 1]= PARAM_SET;
    }

    public void setByte(int parameterIndex, byte x)
            throws SQLException {
        s_param(parameterIndex).setByte(x);
        s_param_state[parameterIndex - 1]= PARAM_SET;
    }

    public void setShort(int parameterIndex, short x)
            throws SQLException {
        s_param(parameterIndex).setShort(x);
        s_param_state[parameterIndex - 1]= PARAM_SET;
    }

    public void setInt(int parameterIndex, int x)
            throws SQLException {
        s_param(parameterIndex).setInt(x);
        s_param_state[parameterIndex - 1]= PARAM_SET;
    }

    public void setLong(int parameterIndex, long x)
            throws SQLException {
        s_param(parameterIndex).setLong(x);
        s_param_state[parameterIndex - 1]= PARAM_SET;
    }

    public void setFloat(int parameterIndex, float x)
            throws SQLException {
        s_param(parameterIndex).setFloat(x);
        s_param_state[parameterIndex - 1]= PARAM_SET;
    }

    public void setDouble(int parameterIndex, double x)
            throws SQLException {
        s_param(parameterIndex).setDouble(x);
        s_param_state[parameterIndex - 1]= PARAM_SET;
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x)
            throws SQLException {
        // Object-valued setters turn a Java null into setNull, so a null never reaches a
        // converter; the primitive setters cannot receive one.
        if (x == null)
            setNull(parameterIndex, 0);
        else {
            s_param(parameterIndex).setBigDecimal(x);
            s_param_state[parameterIndex - 1]= PARAM_SET;
        }
    }

    public void setString(int parameterIndex, String x)
            throws SQLException {
        if (x == null)
            setNull(parameterIndex, 0);
        else {
            s_param(parameterIndex).setString(x);
            s_param_state[parameterIndex - 1]= PARAM_SET;
        }
    }

    public void setNString(int parameterIndex, String x)
            throws SQLException {
        // National strings take exactly the setString path, null handling included.
        setString(parameterIndex, x);
    }

    public void setBytes(int parameterIndex, byte[] x)
            throws SQLException {
        if (x == null)
            setNull(parameterIndex, 0);
        else {
            s_param(parameterIndex).setBytes(x);
            s_param_state[parameterIndex - 1]= PARAM_SET;
        }
    }

    public void setDate(int parameterIndex, Date x)
            throws SQLException {
        // A null Calendar selects the converter's one-argument setDate. Time and Timestamp below
        // split the same way.
        setDate(parameterIndex, x, null);
    }

    public void setDate(int parameterIndex, Date x, Calendar cal)
            throws SQLException {
        if (x == null)
            setNull(parameterIndex, 0);
        else if (cal == null) {
            s_param(parameterIndex).setDate(x);
            s_param_state[parameterIndex - 1]= PARAM_SET;
        } else {
            s_param(parameterIndex).setDate(x, cal);
            s_param_state[parameterIndex - 1]= PARAM_SET;
        }
    }

    public void setTime(int parameterIndex, Time x)
            throws SQLException {
        setTime(parameterIndex, x, null);
    }

    public void setTime(int parameterIndex, Time x, Calendar cal)
            throws SQLException {
        if (x == null)
            setNull(parameterIndex, 0);
        else if (cal == null) {
            s_param(parameterIndex).setTime(x);
            s_param_state[parameterIndex - 1]= PARAM_SET;
        } else {
            s_param(parameterIndex).setTime(x, cal);
            s_param_state[parameterIndex - 1]= PARAM_SET;
        }
    }

    public void setTimestamp(int parameterIndex, Timestamp x)
            throws SQLException {
        setTimestamp(parameterIndex, x, null);
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
            throws SQLException {
        if (x == null)
            setNull(parameterIndex, 0);
        else if (cal == null) {
            s_param(parameterIndex).setTimestamp(x);
            s_param_state[parameterIndex - 1]= PARAM_SET;
        } else {
            s_param(parameterIndex).setTimestamp(x, cal);
            s_param_state[parameterIndex - 1]= PARAM_SET;
        }
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int length)
            throws SQLException {
        if (x == null)
            setNull(parameterIndex, 0);
        else {
            s_param(parameterIndex).setAsciiStream(x, length);
            s_param_state[parameterIndex - 1]= PARAM_SET;
        }
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length)
            throws SQLException {
        // The int cast keeps the length only for values up to Integer.MAX_VALUE, and every
        // long-length stream setter here narrows it the same way.
        setAsciiStream(parameterIndex, x, (int) length);
    }

    public void setAsciiStream(int parameterIndex, InputStream x)
            throws SQLException {
        // Stream setters without a length go to nosupp, because the stream setters here all pass a
        // length to the converter.
        s_connection.nosupp();
    }

    /**
     * @deprecated
     */
    public void setUnicodeStream(int parameterIndex, InputStream x, int length)
            throws SQLException {
        if (x == null)
            setNull(parameterIndex, 0);
        else {
            s_param(parameterIndex).setUnicodeStream(x, length);
            s_param_state[parameterIndex - 1]= PARAM_SET;
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length)
            throws SQLException {
        if (x == null)
            setNull(parameterIndex, 0);
        else {
            s_param(parameterIndex).setBinaryStream(x, length);
            s_param_state[parameterIndex - 1]= PARAM_SET;
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length)
            throws SQLException {
        setBinaryStream(parameterIndex, x, (int) length);
    }

    public void setBinaryStream(int parameterIndex, InputStream x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setCharacterStream(int parameterIndex, Reader x, int length)
            throws SQLException {
        if (x == null)
            setNull(parameterIndex, 0);
        else {
            s_param(parameterIndex).setCharacterStream(x, length);
            s_param_state[parameterIndex - 1]= PARAM_SET;
        }
    }

    public void setCharacterStream(int parameterIndex, Reader x, long length)
            throws SQLException {
        setCharacterStream(parameterIndex, x, (int) length);
    }

    public void setCharacterStream(int parameterIndex, Reader x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setNCharacterStream(int parameterIndex, Reader x, long length)
            throws SQLException {
        setCharacterStream(parameterIndex, x, (int) length);
    }

    public void setNCharacterStream(int parameterIndex, Reader x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setBlob(int parameterIndex, Blob x)
            throws SQLException {
        if (x == null)
            setNull(parameterIndex, 0);
        else
            setBinaryStream(parameterIndex, x.getBinaryStream(), (int) x.length());
    }

    public void setBlob(int parameterIndex, InputStream x, long length)
            throws SQLException {
        setBinaryStream(parameterIndex, x, (int) length);
    }

    public void setBlob(int parameterIndex, InputStream x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setClob(int parameterIndex, Clob x)
            throws SQLException {
        if (x == null)
            setNull(parameterIndex, 0);
        else
            setCharacterStream(parameterIndex, x.getCharacterStream(), (int) x.length());
    }

    public void setClob(int parameterIndex, Reader x, long length)
            throws SQLException {
        setCharacterStream(parameterIndex, x, (int) length);
    }

    public void setClob(int parameterIndex, Reader x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setNClob(int parameterIndex, NClob x)
            throws SQLException {
        // An NClob is a Clob, so it follows the Clob path, null check included.
        setClob(parameterIndex, x);
    }

    public void setNClob(int parameterIndex, Reader x, long length)
            throws SQLException {
        setCharacterStream(parameterIndex, x, (int) length);
    }

    public void setNClob(int parameterIndex, Reader x)
            throws SQLException {
        s_connection.nosupp();
    }

    /**
     * Picks the setter by the Java type of the value; the parameter's converter does the
     * conversion. Other objects go as their string form.
     */
    public void setObject(int parameterIndex, Object x)
            throws SQLException {
        // The checks run top to bottom and the first match wins. Anything unmatched, for example a
        // Character 'x' or a java.util.UUID, is stored as its toString() through setString.
        if (x == null)
            setNull(parameterIndex, 0);
        else if (x instanceof String)
            setString(parameterIndex, (String) x);
        else if (x instanceof Integer)
            setInt(parameterIndex, ((Integer) x).intValue());
        else if (x instanceof Long)
            setLong(parameterIndex, ((Long) x).longValue());
        else if (x instanceof Short)
            setShort(parameterIndex, ((Short) x).shortValue());
        else if (x instanceof Byte)
            setByte(parameterIndex, ((Byte) x).byteValue());
        else if (x instanceof Boolean)
            setBoolean(parameterIndex, ((Boolean) x).booleanValue());
        else if (x instanceof Float)
            setFloat(parameterIndex, ((Float) x).floatValue());
        else if (x instanceof Double)
            setDouble(parameterIndex, ((Double) x).doubleValue());
        else if (x instanceof BigDecimal)
            setBigDecimal(parameterIndex, (BigDecimal) x);
        else if (x instanceof byte[])
            setBytes(parameterIndex, (byte[]) x);
        else if (x instanceof Date)
            setDate(parameterIndex, (Date) x);
        else if (x instanceof Time)
            setTime(parameterIndex, (Time) x);
        else if (x instanceof Timestamp)
            setTimestamp(parameterIndex, (Timestamp) x);
        else if (x instanceof Blob)
            setBlob(parameterIndex, (Blob) x);
        else if (x instanceof Clob)
            setClob(parameterIndex, (Clob) x);
        else
            setString(parameterIndex, x.toString());
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType)
            throws SQLException {
        // targetSqlType is ignored, so the setter is chosen by the value's Java type alone.
        setObject(parameterIndex, x);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale)
            throws SQLException {
        // scale is ignored too; a BigDecimal goes to setBigDecimal as given.
        setObject(parameterIndex, x);
    }

    public void setRef(int parameterIndex, Ref x)
            throws SQLException {
        // Ref, Array, URL, RowId and SQLXML parameters all go to nosupp.
        s_connection.nosupp();
    }

    public void setArray(int parameterIndex, Array x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setURL(int parameterIndex, URL x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setRowId(int parameterIndex, RowId x)
            throws SQLException {
        s_connection.nosupp();
    }

    public void setSQLXML(int parameterIndex, SQLXML xmlObject)
            throws SQLException {
        s_connection.nosupp();
    }

    /**
     * Describes the columns of the prepared statement's result, or null when it has none.
     */
    public ResultSetMetaData getMetaData()
            throws SQLException {
        // col_count_ reflects the last execution if there was one, and otherwise the prepare, so
        // the answer can change after a call.
        if (col_count_ == 0)
            return null;
        return new SolidResultSet.SolidResultSetMetaData(col_props, col_count_);
    }

    public ParameterMetaData getParameterMetaData()
            throws SQLException {
        // Parameter properties are described by reusing the result-set metadata class over
        // param_props, which has the same 1-based layout.
        return new SolidParameterMetaData(
                new SolidResultSet.SolidResultSetMetaData(param_props, param_count_));
    }

    /**
     * Parameter properties read through the result-column description of the same records.
     */
    static final class SolidParameterMetaData implements ParameterMetaData {
        private ResultSetMetaData s_md;

        SolidParameterMetaData(ResultSetMetaData md) {
            s_md= md;
        }

        public int getParameterCount() throws SQLException {
            // Each method here passes the parameter number through unchanged as a column number.
            return s_md.getColumnCount();
        }

        public int isNullable(int param) throws SQLException {
            return s_md.isNullable(param);
        }

        public boolean isSigned(int param) throws SQLException {
            return s_md.isSigned(param);
        }

        public int getPrecision(int param) throws SQLException {
            return s_md.getPrecision(param);
        }

        public int getScale(int param) throws SQLException {
            return s_md.getScale(param);
        }

        public int getParameterType(int param) throws SQLException {
            return s_md.getColumnType(param);
        }

        public String getParameterTypeName(int param) throws SQLException {
            return s_md.getColumnTypeName(param);
        }

        public String getParameterClassName(int param) throws SQLException {
            return s_md.getColumnClassName(param);
        }

        public int getParameterMode(int param) throws SQLException {
            // Always IN, including parameters that SolidCallableStatement registered as OUT.
            return parameterModeIn;
        }

        public <T> T unwrap(Class<T> iface) throws SQLException {
            // Only this object itself can be unwrapped; the metadata object it wraps is not
            // exposed.
            if (iface.isInstance(this))
                return iface.cast(this);
            throw new SQLException("Not a wrapper for " + iface.getName());
        }

        public boolean isWrapperFor(Class<?> iface) throws SQLException {
            return iface.isInstance(this);
        }
    }
}
