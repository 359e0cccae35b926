/*
 * Implements a JDBC Statement on top of an SSA statement handle that the owning SolidConnection
 * allocates. The constructor allocates the handle, checks the requested result set type and
 * concurrency, and registers the statement with the connection. Every execution path goes through
 * s_exec, which runs the SQL, reads the row and column counts back, builds 1-based column and
 * parameter property arrays, and creates a SolidResultSet when the row count is -1. Most public
 * methods lock on the connection's s_mutex. dTypeMap chooses a converter object by SQL type, and
 * addBatch/executeBatch queue SQL strings and run them one at a time.
 */
package solid.jdbc;

import java.io.UnsupportedEncodingException;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import ssa.SSA;
import ssa.SSA_PROP;
import ssa.SSA_STMT;
import ssa.SsaException;

public class SolidStatement
        implements Statement {

    int fetchsize = 0;
    boolean empty = false;
    boolean sst_syncthis;

    SolidStatement next_stmt;
    SolidStatement prev_stmt;

    SolidConnection s_connection;
    SolidResultSet s_resultset;
    /**
     * Allocated in s_getStmtHandler, and rebound to the connection's current database handles by
     * connection_change.
     */
    public SSA_STMT s_stmtHandler = null;
    /**
     * Holds the converter that dTypeMap created most recently, which is also dTypeMap's return
     * value.
     */
    SolidTA s_paramarker;

    int s_query_timeout_;
    int fetchdirection;
    /**
     * A value of -1 means the last execution produced a result set. Any other value is an update
     * count, and getUpdateCount resets it to -1 after reading it.
     */
    int stmt_rowcount = 0;
    protected int col_count_ = 0;
    protected int param_count_ = 0;
    /**
     * Queue of SQL strings for executeBatch. Entries are removed from the front as they run.
     */
    protected Vector sql_array = null;
    protected boolean is_batch_update = false;
    /**
     * Both property arrays are indexed from 1 and slot 0 stays empty, so each array's length is
     * its count plus one.
     */
    protected SolidColProp[] col_props;
    protected SolidColProp[] param_props;
    /**
     * Created on first use with param_count_ slots. Parameter n goes in slot n-1.
     */
    protected SolidTA[] s_parameter_objects = null;
    protected SolidColProp s_colProp_;
    int restype;
    int rescon;
    /**
     * Passed to ExecDirect on every execution. 0 is the starting value.
     */
    protected int s_maxfieldsize_ = 0;

    private SSA_PROP stmtProp_;
    private int s_max_rows_;
    private boolean s_isclosed;
    private String s_sqlstr;
    private static int s_stmtid = 0;

    /***************************************************************************
     * @param connection Connection
     * @param resType int
     * @param resCon int
     * @exception SQLException
     **************************************************************************/

    public SolidStatement(SolidConnection connection, int resType, int resCon)
            throws SQLException {
        sql_array= new Vector();
        fetchdirection= ResultSet.FETCH_FORWARD;
        s_connection= connection;
        restype= resType ;
        rescon= resCon ;
        s_isclosed= false;
        try {
            // Handle allocation reads restype and rescon, so both must be assigned before this
            // call. An SsaException is passed to the connection's error handler.
            s_getStmtHandler();
        } catch (SsaException e) {
            s_connection.s_AddAndThrowError(e);
        }
        // Reached only after allocation and the type/concurrency check have finished without
        // throwing.
        s_connection.add_allocated_statement(this);
    }
    protected void s_Chk()
            throws SQLException {
        s_connection.s_Chk();
    }
    final void s_getStmtHandler()
            throws SQLException, SsaException {
        // The handle comes from the connection's current dbc and is also bound to its primary dbc.
        // The statement property list is cached in stmtProp_.
        s_stmtHandler= s_connection.s_getDbc().AllocStmt();
        s_stmtHandler.set_primary_dbc(s_connection.getPrimaryDbc());
        stmtProp_= s_stmtHandler.GetStmtPropertyList();


        // 0 selects the defaults. For example, new SolidStatement(c, 0, 0) ends up
        // TYPE_SCROLL_INSENSITIVE and CONCUR_UPDATABLE, so the check below never rejects 0.
        if (rescon == 0)
            rescon = ResultSet.CONCUR_UPDATABLE;

        if (restype == 0)
            restype = ResultSet.TYPE_SCROLL_INSENSITIVE;
        else if (restype == ResultSet.TYPE_SCROLL_SENSITIVE)
            stmtProp_.SetBooleanProperty(394,
                    0, true);

        // 15731618 is a driver specific result set type
        if ( (restype != ResultSet.TYPE_FORWARD_ONLY &&
                restype != ResultSet.TYPE_SCROLL_INSENSITIVE &&
                restype != ResultSet.TYPE_SCROLL_SENSITIVE &&
                restype != 15731618)
            ||
                (rescon != ResultSet.CONCUR_READ_ONLY &&
                        rescon != ResultSet.CONCUR_UPDATABLE))
        {
            s_stmtHandler.FreeStmt(SSA.SSA_FREESTMT_DROP);
            s_connection.s_InvArg();
        }
    }
    final SolidTA dTypeMap(int paramNumber, boolean realCursor)
            throws SQLException {

        // realCursor picks result column metadata; otherwise parameter metadata is used. Both are
        // fetched with the same 1-based number.
        if (realCursor)
            s_colProp_= s_createColProp(paramNumber);
        else
            s_colProp_= s_createParamProp(paramNumber);

        switch (s_colProp_.s_ci_sqltype) {
            case Types.BIT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.TINYINT:
                s_paramarker= new SolidTI(s_connection, paramNumber, s_stmtHandler,
                        s_colProp_);
                break;

            case Types.BIGINT:
                s_paramarker= new SolidTBigInt(s_connection, paramNumber, s_stmtHandler);
                break;

            case Types.NUMERIC:
            case Types.DECIMAL:
                s_paramarker= new SolidTN(s_connection, paramNumber, s_stmtHandler);
                break;

            case Types.REAL:
            case Types.DOUBLE:
            case Types.FLOAT:
                s_paramarker= new SolidTR(s_connection, paramNumber, s_stmtHandler);
                break;

            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:

                // Character, binary and wide converters receive this statement rather than just
                // the handle, together with the column properties.
                s_paramarker= new SolidTC(s_connection, paramNumber, this,
                        s_colProp_);
                break;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                s_paramarker= new SolidTB(s_connection, paramNumber, this,
                        s_colProp_);
                break;

            // date, time and timestamp use the ODBC type codes
            case SSA.RSSQLDT_DATE:
                s_paramarker= new SolidTDt(s_connection, paramNumber, s_stmtHandler);
                break;

            case SSA.RSSQLDT_TIME:
                s_paramarker= new SolidTT(s_connection, paramNumber, s_stmtHandler);
                break;

            case SSA.RSSQLDT_TIMESTAMP:
                s_paramarker= new SolidTTs(s_connection, paramNumber, s_stmtHandler);
                break;
            // wide character types (ODBC type codes)
            case SSA.RSSQLDT_WCHAR:
            case SSA.RSSQLDT_WVARCHAR:
            case SSA.RSSQLDT_WLONGVARCHAR:

            	s_paramarker= new SolidTW(s_connection, paramNumber, this,
                        s_colProp_);
                break;
        }

        // Only parameter converters are kept, and only when the statement has parameters. For
        // example, with param_count_ 2, paramNumber 2 fills slot 1.
        if (param_count_ > 0 && !realCursor) {
            if (s_parameter_objects == null)
                s_parameter_objects= new SolidTA[param_count_];

            s_parameter_objects[paramNumber-1]= s_paramarker;
        }
        return s_paramarker;
    }
    final int s_getColCount()
            throws SQLException {
        return col_count_;
    }
    /**
     * Builds a SolidColProp for result column i, where i is 1-based. The handle's list is 0-based,
     * hence i - 1. Type, length, scale, nullability, precision and name are each read as a
     * separate integer, boolean or string property.
     */
    final SolidColProp s_createColProp(int i)
            throws SQLException {
        SolidColProp colprop= null;
        s_Chk();
        try {
            SSA_PROP c_prop = s_stmtHandler.GetColPropertyList(i - 1);
            colprop= new SolidColProp();
            colprop.s_ci_type= 0;
            colprop.s_ci_sqltype= c_prop.GetIntegerProperty(
                    364, 0);
            colprop.s_ci_len= c_prop.GetIntegerProperty(
                    365, 0);
            colprop.s_ci_scale= c_prop.GetIntegerProperty(
                    367, 0);
            colprop.s_ci_nullable= c_prop.GetBooleanProperty(
                    376, 0);
            colprop.s_ci_precision= c_prop.GetIntegerProperty(
                    366, 0);
            colprop.s_ci_name= c_prop.GetStringProperty(
                    369, 0);
        } catch (SsaException e) {
            s_connection.s_AddAndThrowError(e);
        }
        return colprop;
    }
    /**
     * Reads the same fields as s_createColProp but from the parameter property list. Unlike
     * s_createColProp it does not call s_Chk first. Parameters have no name, so s_ci_name is
     * always null.
     */
    final SolidColProp s_createParamProp(int i)
            throws SQLException {

        SolidColProp colprop= null;

        try {
            SSA_PROP p_prop = s_stmtHandler.GetParamPropertyList(i - 1);
            colprop= new SolidColProp();
            colprop.s_ci_type= 0;
            colprop.s_ci_sqltype= p_prop.GetIntegerProperty(
                    385, 0);
            colprop.s_ci_len= p_prop.GetIntegerProperty(
                    386, 0);
            colprop.s_ci_scale= p_prop.GetIntegerProperty(
                    388, 0);
            colprop.s_ci_nullable= p_prop.GetBooleanProperty(
                    389, 0);
            colprop.s_ci_precision= p_prop.GetIntegerProperty(
                    387, 0);
            colprop.s_ci_name= null;
        } catch (SsaException e) {
            s_connection.s_AddAndThrowError(e);
        }
        return colprop;
    }
    protected final String translate_query(String query)
            throws SQLException {
        // When the connection's driver-ASCII flag is off, the query is returned unchanged.
        if (!s_connection.getDriverAscii())
            return query;

        try {
            // Encodes with the platform default charset, then decodes as ISO-8859-1, so every byte
            // becomes exactly one char from 0 to 255. For example, under a UTF-8 default "é"
            // becomes two bytes and therefore two chars.
            byte[] query_ascii= query.getBytes();
            query= new String(query_ascii, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            s_connection.s_AddAndThrowError("Unsupported Encoding", "HY000", -1);
        }
        return query;
    }
    final void s_exec(String sql)
            throws SQLException {
        s_Chk();
        sql= translate_query(sql);
        try {
            // s_resultset and the cached metadata are replaced only after ExecDirect returns, so
            // an execution that fails on the server leaves them as they were.
            s_stmtHandler.ExecDirect(sql, s_maxfieldsize_);
            s_resultset= null;
            s_sqlstr= sql;
            // The property list is fetched again because the row count and column count describe
            // this execution.
            stmtProp_= s_stmtHandler.GetStmtPropertyList();
            stmt_rowcount= stmtProp_.GetIntegerProperty(358, 0);
            col_count_= stmtProp_.GetIntegerProperty(356, 0);
            // For example, col_count_ 3 gives an array of length 4 filled at indexes 1 to 3. With
            // param_count_ 0, param_props holds only the unused slot 0.
            col_props = new SolidColProp[col_count_ + 1];
            for (int i = 1; i <= col_count_; i++)
                col_props[i] = s_createColProp(i);
            param_props = new SolidColProp[param_count_ + 1];
            for (int i = 1; i <= param_count_; i++)
                param_props[i] = s_createParamProp(i);
            // a row count of -1 means the statement produced a result set
            if (stmt_rowcount == -1)
                s_resultset= new SolidResultSet(this, col_count_, null);
        } catch (SsaException e) {
            s_connection.s_AddAndThrowError(e);
        }
    }
    public ResultSet executeQuery(String sql)
            throws SQLException {

        synchronized (s_connection.s_mutex) {
            if (sql == null)
                s_connection.s_AddAndThrowError("D1095");

            if (s_isclosed)
                s_connection.s_AddAndThrowError("D1101");

            s_exec(sql);

            // A query that did not produce a result set, meaning the row count is not -1, is
            // reported as error D1102.
            if (stmt_rowcount != -1)
                s_connection.s_AddAndThrowError("D1102");

            if (s_resultset != null) {
                // The result set built by s_exec is reopened before it is handed out. The empty
                // SolidResultSet below is used only if none was built.
                s_resultset.reopen();
                return s_resultset;
            } else
                return new SolidResultSet(this, 0, null);
        }
    }
    /**
     * Shared by executeUpdate and executeBatch, both of which already hold s_mutex. Unlike
     * executeQuery, it does not check s_isclosed.
     */
    private int executeUpdate_int(String sql)
            throws SQLException {

        if (sql == null)
            s_connection.s_AddAndThrowError("D1095");

        s_exec(sql);

        // The handle reporting result set type 1 is rejected with D1103.
        if (s_stmtHandler.getRsetType() == 1)
            s_connection.s_AddAndThrowError("D1103");

        // An update that produced a result set reports 0 rows; otherwise the server row count is
        // returned.
        if (s_resultset != null)
            return 0;
        else
            return stmt_rowcount;
    }
    public int executeUpdate(String sql)
            throws SQLException {

        synchronized (s_connection.s_mutex) {
            return executeUpdate_int(sql);
        }
    }
    public void close()
            throws SQLException {

        synchronized (s_connection.s_mutex) {
            try {
                // Failures from s_Chk or FreeStmt both reach the outer catch, which swallows only
                // error 25216.
                s_Chk();
                try {
                    s_stmtHandler.FreeStmt(SSA.SSA_FREESTMT_DROP);
                    // The statement is marked closed only after FreeStmt succeeds. It is then
                    // removed from the connection's list of allocated statements.
                    s_isclosed= true;
                    if (s_resultset != null)
                        s_resultset.close();
                    s_resultset= null;
                    s_connection.del_allocated_statement(this);
                } catch (SsaException e) {
                    s_connection.s_AddAndThrowError(e);
                }
            } catch (SQLException e) {
                // error 25216: a rollback was seen, which is hidden on close
                if (e.getErrorCode() != 25216)
                    throw e;
                s_connection.hide_rollback_seen();
            }
        }
    }
    /**
     * Rebinds the existing handle to the connection's current dbc and primary dbc, drops the open
     * result set, and marks the handle for re-preparation with resType. resCon is not used.
     */
    public void connection_change(int resType, int resCon) {

        s_resultset= null;
        s_stmtHandler.set_primary_dbc(s_connection.getPrimaryDbc());
        s_stmtHandler.set_dbc(s_connection.s_getDbc());
        s_stmtHandler.needsReprepare(resType);
    }
    public int getMaxFieldSize()
            throws SQLException {
        return s_maxfieldsize_;
    }
    public void setMaxFieldSize(int max)
            throws SQLException {

        // Negative sizes are rejected, while 0 is accepted.
        if (max < 0)
            s_connection.s_InvArg();
        s_maxfieldsize_= max;
    }
    public int getMaxRows()
            throws SQLException {
        return s_max_rows_;
    }
    /**
     * The value is only stored and returned here; s_exec does not read it.
     */
    public void setMaxRows(int max)
            throws SQLException {
        if (max < 0)
            s_connection.s_InvArg();
        s_max_rows_= max;
    }
    /**
     * The flag is ignored, so escape processing cannot be turned on or off.
     */
    public void setEscapeProcessing(boolean enable)
            throws SQLException {
    }
    public int getQueryTimeout()
            throws SQLException {

        synchronized (s_connection.s_mutex) {
            int timeout;
            s_Chk();

            try {
                stmtProp_= s_stmtHandler.GetStmtPropertyList();
                // The timeout is read back from the handle on every call rather than taken from
                // the cached field.
                s_query_timeout_= stmtProp_.
                        GetIntegerProperty(359, 0);
            } catch (SsaException e) {
                s_connection.s_AddAndThrowError(e);
            }

            // RPC connections keep the timeout in milliseconds
            if (s_connection.s_getDbc().isRPCConnection()) {
                // Integer division truncates. For example, a stored 1500 ms is reported as 1
                // second, and 30000 ms as 30.
                timeout= s_query_timeout_ / 1000;

            } else {
                timeout= s_query_timeout_;
            }

            return timeout;
        }
    }
    public void setQueryTimeout(int timeout)
            throws SQLException {


        synchronized (s_connection.s_mutex) {
            s_Chk();

            // Accepts 0 to 180000 seconds. For an RPC connection the upper bound becomes 180000 *
            // 1000 = 180,000,000 ms, which fits in an int.
            if (timeout < 0 || timeout > 180000)
                s_connection.s_InvArg();

            try {
                stmtProp_= s_stmtHandler.GetStmtPropertyList();
                if (s_connection.s_getDbc().isRPCConnection()) {

                    stmtProp_.SetIntegerProperty(359,
                            0, timeout * 1000);
                } else {
                    stmtProp_.SetIntegerProperty(359,
                            0, timeout);
                }
            } catch (SsaException e) {
                s_connection.s_AddAndThrowError(e);
            }
        }
    }
    /**
     * Neither locks s_mutex nor calls s_Chk, so it can run while another thread is executing under
     * the mutex.
     */
    public void cancel()
            throws SQLException {
        try {
            s_stmtHandler.Cancel();
        } catch (SsaException e) {
            s_connection.s_AddAndThrowError(e);
        }
    }
    /**
     * Always returns null, and clearWarnings does nothing, so no warnings are ever reported.
     */
    public SQLWarning getWarnings()
            throws SQLException {
        return null;
    }
    public void clearWarnings()
            throws SQLException {
    }
    public void setCursorName(String name)
            throws SQLException {

        synchronized (s_connection.s_mutex) {
            s_Chk();
            // A null name is rejected before the handle is touched.
            if (name == null)
                s_connection.s_InvArg();
            try {
                stmtProp_= s_stmtHandler.GetStmtPropertyList();
                stmtProp_.SetStringProperty(361, 0,
                        name);
            } catch (SsaException e) {
                s_connection.s_AddAndThrowError(e);
            }
        }
    }
    /**
     * Unlike executeQuery, this does not check s_isclosed. It returns true only when s_exec built
     * a result set.
     */
    public boolean execute(String sql)
            throws SQLException {

        synchronized (s_connection.s_mutex) {
            if (sql == null)
                s_connection.s_AddAndThrowError("D1095");
            s_exec(sql);
            return s_resultset != null;
        }
    }
    public ResultSet getResultSet()
            throws SQLException {

        // Any non-negative row count means the last execution was an update, so there is no result
        // set to return.
        if (stmt_rowcount >= 0)
            return null;
        else
            return s_resultset;
    }
    public int getUpdateCount()
            throws SQLException {

        // Reading resets the count. For example, after an update of 5 rows the first call returns
        // 5 and the next returns -1.
        int rc= stmt_rowcount;
        stmt_rowcount= -1;
        return rc;
    }
    public boolean getMoreResults()
            throws SQLException {

        // Only one result per execution is supported: the current result set is closed and false
        // is always returned.
        synchronized (s_connection.s_mutex) {
            if (s_resultset != null) {
                stmt_rowcount= -1;
                s_resultset.close();
                s_resultset= null;
            }
            return false;
        }
    }
    public void setFetchDirection(int direction)
            throws SQLException {

        // Any other value is rejected with D1104, and the stored direction stays unchanged.
        if (direction != ResultSet.FETCH_FORWARD &&
                direction != ResultSet.FETCH_REVERSE &&
                direction != ResultSet.FETCH_UNKNOWN)
            s_connection.s_AddAndThrowError("D1104");
        else
            fetchdirection= direction;

    }
    public int getFetchDirection()
            throws SQLException {

        return fetchdirection;
    }
    public void setFetchSize(int rows)
            throws SQLException {

        // Negative sizes raise D1009. The value is only stored and returned.
        if (rows < 0)
            s_connection.s_AddAndThrowError("D1009");
        fetchsize= rows;

    }
    public int getFetchSize()
            throws SQLException {

        return fetchsize;
    }
    public int getResultSetConcurrency()
            throws SQLException {
        return rescon;
    }
    public int getResultSetType()
            throws SQLException {
        return restype;
    }
    /**
     * addBatch
     *
     * @param sql String
     * @throws SQLException
     */
    public void addBatch(String sql) throws SQLException {

        synchronized (s_connection.s_mutex) {
            // A null entry is queued as-is; executeUpdate_int rejects it with D1095 when the batch
            // runs.
            sql_array.add(sql);
        }
    }
    /**
     * clearBatch
     *
     * @throws SQLException
     */
    public void clearBatch() throws SQLException {
        synchronized (s_connection.s_mutex) {
            sql_array.clear();
            // Emptying the queue also resets is_batch_update.
            is_batch_update= false;
        }
    }

    /**
     * executeBatch
     *
     * @return int[] integer array of update count values per statement executed
     * @throws SQLException
     */
    public int[] executeBatch() throws SQLException {


        synchronized (s_connection.s_mutex) {
            int[] rc= null;
            // The size is taken once, and rc is sized to it before any statement runs.
            int arraySize= sql_array.size();
            rc = new int[arraySize];
            int rowsUpdated= 0;
            int n= 0, rcIdx= 0;
            BatchUpdateException bu = null;


            while (n < arraySize) {
                try {

                    // Each statement is removed from the front before it runs. On failure, the
                    // ones after it are dropped too, so the queue is empty once the batch ends.
                    rowsUpdated= this.executeUpdate_int((String)sql_array.remove(0));



                } catch (SQLException e) {
                	int loop = 0;
                    sql_array.clear();

                    // now set up the int[] for the
                    // BatchUpdateException construction.
                    // these are the update counts of the statements
                    // executed so far without error
                    int[] updCounts= new int[rcIdx];
                    // rcIdx counts the statements that succeeded. For example, if the second of
                    // three fails, rcIdx is 1 and updCounts holds the first count.
                    loop= rcIdx;

                    // Copies rc[0] to rc[rcIdx-1] so the exception reports only the successful
                    // counts.
                    while (--loop >= 0) {
                        updCounts[loop]= rc[loop];
                    }

                    bu= new BatchUpdateException(e.getMessage(),
                            e.getSQLState(),
                            e.getErrorCode(),
                            updCounts);

                    throw bu;

                }

                rc[rcIdx++]= rowsUpdated;

                n++;
            }


            // On success every statement has been removed from sql_array, and rc holds one count
            // per statement in the order they were added.
            return rc;
        }
    }


    /**
     * Returns the SolidConnection this statement was created with.
     */
    public Connection getConnection() throws SQLException {

        return s_connection;
    }

    public boolean getMoreResults(int current) throws SQLException {
        return getMoreResults();
    }

    /**
     * Generated keys are not supported; only NO_GENERATED_KEYS is accepted.
     */
    public ResultSet getGeneratedKeys() throws SQLException {
        s_connection.nosupp();
        return null;
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        if (autoGeneratedKeys != Statement.NO_GENERATED_KEYS)
            s_connection.nosupp();
        return executeUpdate(sql);
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        s_connection.nosupp();
        return 0;
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        s_connection.nosupp();
        return 0;
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        if (autoGeneratedKeys != Statement.NO_GENERATED_KEYS)
            s_connection.nosupp();
        return execute(sql);
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        s_connection.nosupp();
        return false;
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        s_connection.nosupp();
        return false;
    }

    public int getResultSetHoldability() throws SQLException {
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    public boolean isClosed() throws SQLException {
        return s_isclosed;
    }

    /**
     * The flag is ignored, like the escape processing flag.
     */
    public void setPoolable(boolean poolable) throws SQLException {
    }

    public boolean isPoolable() throws SQLException {
        return false;
    }

    public void closeOnCompletion() throws SQLException {
        s_connection.nosupp();
    }

    public boolean isCloseOnCompletion() throws SQLException {
        return false;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
