/*
 * Implements a JDBC ResultSet over the cursor that the owning SolidStatement's SSA statement handle
 * holds after an execution. Rows are read with FetchNext; scrollable types also move back with
 * FetchPrev and FetchRelative. The result set keeps the current row number (0 before the first
 * row, n + 1 after the last of n rows) so that absolute and relative moves become relative fetches.
 * Column values are read through the SolidTA converter that SolidStatement.dTypeMap builds for the
 * column on first use; NULL is checked with ColumnIsNULL before a converter is asked. Converters
 * report lost fractions through DataTruncWrn, which chains a warning on this result set. An
 * updatable result set over one table sends its updates as positioned UPDATE and DELETE
 * statements on its cursor, and its inserts as INSERT statements.
 */
package solid.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.DataTruncation;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

import ssa.SSA;
import ssa.SSA_STMT;
import ssa.SsaException;

/**
 * Every method that moves the cursor, sends updates or closes locks s_mutex, so fetches, column
 * reads and position bookkeeping from different threads on one connection do not interleave; the
 * is... queries read the position fields without locking.
 */
public class SolidResultSet implements ResultSet {

    /**
     * Null for the result set built by the no-argument constructor, which is why close and next
     * stop before touching it.
     */
    SolidStatement s_statement;
    /**
     * Null in the statement-less result set, where s_Error falls back to creating the error
     * directly instead of recording it on a connection.
     */
    SolidConnection s_connection;
    /**
     * The same handle the statement executes on; every fetch and NULL check here drives that
     * handle's cursor.
     */
    SSA_STMT s_stmtHandler;
    /**
     * The connection's lock, or this object for a result set without a statement.
     */
    Object s_mutex;
    /**
     * With zero columns next() returns false at once, without fetching or consulting the
     * statement.
     */
    int s_colcount;
    /**
     * The statement's column properties of the execution that built this result set, 1-based.
     */
    SolidColProp[] s_colprops;
    /**
     * Converters by column number, created on first use.
     */
    SolidTA[] s_columns;
    /**
     * Taken from the statement's restype; TYPE_FORWARD_ONLY makes s_ChkScroll reject every
     * backward or absolute move.
     */
    int s_type = ResultSet.TYPE_FORWARD_ONLY;
    /**
     * Only CONCUR_UPDATABLE lets the update methods pass s_ChkUpdatable.
     */
    int s_concurrency = ResultSet.CONCUR_READ_ONLY;
    /**
     * Stored and returned as given; nothing here passes it on to the handle.
     */
    int s_fetchdirection = ResultSet.FETCH_FORWARD;
    /**
     * Recorded only; fetches still move one row or one relative step at a time.
     */
    int s_fetchsize = 0;

    /**
     * Set on each column read, including reads whose getter then returns a default, so wasNull
     * reflects the last column asked for.
     */
    boolean s_wasnull;
    /**
     * 0 before the first row, 1..n on a row, n + 1 after the last of n rows.
     */
    int s_row;
    /**
     * The number of rows, known once the end has been reached; -1 before that.
     */
    int s_rowcount;
    /**
     * True once a forward fetch found no row or the max-rows limit was reached; s_row is then the
     * row count plus one.
     */
    boolean s_afterlast;
    boolean s_isclosed;
    /**
     * Set through set_drop_on_close; close then closes the whole statement instead of only freeing
     * the cursor.
     */
    boolean s_drop_on_close = false;
    /**
     * Head of the warning chain returned by getWarnings.
     */
    private SQLWarning s_firstwarning;
    /**
     * Tail of the chain, kept so a new warning is linked on without walking the list.
     */
    private SQLWarning s_lastwarning;

    /***************************************************************************
     * @param statement the statement whose handle holds the cursor
     * @param colcount number of result columns
     * @param unused every caller passes null
     **************************************************************************/
    SolidResultSet(SolidStatement statement, int colcount, Object unused)
            throws SQLException {
        // The fields are copied from the statement before reopen, because reopen sizes the
        // converter array from s_colcount.
        s_statement= statement;
        s_connection= statement.s_connection;
        s_stmtHandler= statement.s_stmtHandler;
        s_mutex= s_connection.s_mutex;
        s_colcount= colcount;
        // Holds the statement's array reference; indexes 1..colcount are read by getObject,
        // findColumn and the metadata.
        s_colprops= statement.col_props;
        // Type and concurrency are fixed here for the life of this result set.
        s_type= statement.restype;
        s_concurrency= statement.rescon;
        reopen();
    }

    /**
     * A result set without statement and columns (SolidEmptyResultSet).
     */
    SolidResultSet() {
        // No connection exists, so the result set locks on itself.
        s_mutex= this;
        s_colcount= 0;
        // A one-slot array keeps index 0 valid; with zero columns no loop or lookup reaches past
        // it.
        s_colprops= new SolidColProp[1];
        reopen();
    }

    /**
     * Puts the result set back to its starting state: before the first row, open, no warnings.
     */
    void reopen() {
        // Index 0 stays unused so column numbers index directly; a fresh array drops converters
        // from an earlier execution, and dTypeMap builds them again on demand.
        s_columns= new SolidTA[s_colcount + 1];
        s_row= 0;
        // -1 marks the row count as unknown until next() reaches the end.
        s_rowcount= -1;
        s_afterlast= false;
        s_wasnull= false;
        s_isclosed= false;
        s_firstwarning= s_lastwarning= null;
    }

    /**
     * Closing the result set also closes its statement.
     */
    void set_drop_on_close() {
        s_drop_on_close= true;
    }

    void DataTruncWrn(int columnIndex, int dataSize, int transferSize) {
        // Built for a column (not a parameter) truncated on read, with the sizes the converter
        // reported.
        SQLWarning w= new DataTruncation(columnIndex, false, true, dataSize, transferSize);
        // The first warning starts the chain; later ones are linked after the current tail.
        if (s_firstwarning == null)
            s_firstwarning= w;
        else
            s_lastwarning.setNextWarning(w);
        s_lastwarning= w;
    }

    void s_Error(String sqlstate) throws SQLException {
        // With a connection the error is recorded there before being thrown; the empty result set
        // only throws.
        if (s_connection != null)
            s_connection.s_AddAndThrowError(sqlstate);
        else
            throw SolidError.s_Create(sqlstate);
    }

    private void s_Chk() throws SQLException {
        // A closed result set fails with D24000 before the connection is checked.
        if (s_isclosed)
            s_Error("D24000");
        // Checks the connection state through the connection's own s_Chk.
        if (s_connection != null)
            s_connection.s_Chk();
    }

    private void s_ChkScroll() throws SQLException {
        s_Chk();
        // Forward-only result sets get D1100 for any scroll operation.
        if (s_type == ResultSet.TYPE_FORWARD_ONLY)
            s_Error("D1100");
    }

    private void s_NotSupp() throws SQLException {
        s_Error("D1097");
    }

    /**
     * direction: 1 next, -1 previous, 0 relative by rows.
     */
    private boolean s_fetch(int direction, int rows) throws SQLException {
        // a move leaves the insert row and drops the values not yet sent
        s_oninsertrow= false;
        // Pending update values belong to the row being left, so any fetch discards them.
        s_updvalues= null;
        try {
            // The sign of direction picks the fetch; rows is read only for the relative case.
            if (direction > 0)
                return s_stmtHandler.FetchNext();
            else if (direction < 0)
                return s_stmtHandler.FetchPrev();
            else
                return s_stmtHandler.FetchRelative(rows);
        } catch (SsaException e) {
            // Driver exceptions become SQLExceptions recorded on the connection.
            s_connection.s_AddAndThrowError(e);
        }
        // The declared return type needs this line; it is reached only if the error call returns.
        return false;
    }

    /**
     * Checks the column and the cursor position and sets wasNull. Returns the column's converter,
     * or null when the value is NULL.
     */
    private SolidTA s_getValue(int columnIndex) throws SQLException {
        // Order matters: closed state first, then the column number, then the position, so a bad
        // position is reported even for a valid column.
        s_Chk();
        // Column numbers are 1-based; 0 or more than s_colcount gives D1002.
        if (columnIndex < 1 || columnIndex > s_colcount)
            s_Error("D1002");
        // Before the first row (s_row 0) or after the last there is no current row to read.
        if (s_row < 1 || s_afterlast)
            s_Error("D24000");
        try {
            // NULL is asked of the handle before any converter exists, so a NULL column never
            // reaches a converter and never creates one.
            s_wasnull= s_stmtHandler.ColumnIsNULL(columnIndex);
        } catch (SsaException e) {
            s_connection.s_AddAndThrowError(e);
        } catch (IOException e) {
            // An I/O failure while checking NULL is reported with state 08S01.
            s_connection.s_AddAndThrowError("08S01");
        }
        // Getters treat a null return as SQL NULL and pick their own default.
        if (s_wasnull)
            return null;
        // Converters are created once per column and reused for every later row.
        if (s_columns[columnIndex] == null)
            s_columns[columnIndex]= s_statement.dTypeMap(columnIndex, true);
        return s_columns[columnIndex];
    }

    /**
     * Moves to row target (0 = before the first row) going forward with next and back with a
     * relative fetch. Returns true when the cursor ends up on a row.
     */
    private boolean s_moveTo(int target) throws SQLException {
        // Negative targets clamp to 0, so overshooting the start lands before the first row.
        if (target < 0)
            target= 0;
        // Forward moves use next(), which also detects the end. Example: on row 2 of 3 with target
        // 5, next() reaches row 3, then fails and sets s_row to 4 after the last; the loop stops
        // and the method returns false.
        while (s_row < target && next())
            ;
        // Backward moves. Example with 3 rows, after the last (s_row 4), target 1: previous()
        // returns to row 3, then FetchRelative(-2) lands on row 1.
        if (target < s_row) {
            // After the last, the cursor is first stepped back onto a real row; if that fails
            // there is no row to move from.
            if (s_afterlast && !previous())
                return false;
            // Checked again because previous() may already have reached the target.
            if (target < s_row) {
                boolean ok= s_fetch(0, target - s_row);
                // A failed relative fetch leaves the position before the first row.
                s_row= ok ? target : 0;
            }
        }
        // True only on a real row; before the first or after the last is false.
        return s_row > 0 && !s_afterlast;
    }

    public boolean next() throws SQLException {
        synchronized (s_mutex) {
            s_Chk();
            // Once after the last no fetch is made, so s_rowcount keeps its value; the zero-column
            // case also keeps the empty result set from reaching its null statement.
            if (s_afterlast || s_colcount == 0)
                return false;
            // A row past the statement's maximum row count is fetched too, so that the cursor
            // stands after the last row handed out and previous() returns to it.
            int maxrows= s_statement.getMaxRows();
            boolean ok= s_fetch(1, 0);
            // Example with maxrows 2: calls one and two return rows 1 and 2; the third fetches row
            // 3 but, as s_row is 2, ends the result with s_rowcount 2 and s_row 3.
            if (ok && (maxrows == 0 || s_row < maxrows)) {
                s_row++;
                return true;
            }
            // The row count becomes known here; with no rows at all it is 0 and s_row becomes 1.
            s_rowcount= s_row;
            s_row++;
            s_afterlast= true;
            return false;
        }
    }

    public boolean previous() throws SQLException {
        synchronized (s_mutex) {
            s_ChkScroll();
            // Before the first row there is nothing to go back to and no fetch is made.
            if (s_row == 0)
                return false;
            boolean ok= s_fetch(-1, 0);
            // Any backward fetch leaves the after-last state, whether or not it found a row.
            s_afterlast= false;
            // Example: on row 1, FetchPrev finds no row, so s_row becomes 0 and the method returns
            // false.
            s_row= ok ? s_row - 1 : 0;
            return ok;
        }
    }

    public boolean absolute(int row) throws SQLException {
        synchronized (s_mutex) {
            s_ChkScroll();
            // Row 0 means before the first row, as s_moveTo treats it.
            if (row >= 0)
                return s_moveTo(row);
            // from the end: -1 is the last row
            afterLast();
            // Example with 5 rows: s_row is 6, row -1 gives 5 and row -5 gives 1; row -6 gives 0
            // (before the first) and -7 is clamped to 0.
            return s_moveTo(s_row + row);
        }
    }

    public boolean relative(int rows) throws SQLException {
        synchronized (s_mutex) {
            s_ChkScroll();
            // Example: on row 3, rows -5 gives target -2, clamped to 0, so the cursor ends before
            // the first row and false is returned.
            return s_moveTo(s_row + rows);
        }
    }

    public boolean first() throws SQLException {
        synchronized (s_mutex) {
            s_ChkScroll();
            // From row 4 this becomes a relative fetch of -3; from before the first row, a single
            // next().
            return s_moveTo(1);
        }
    }

    public boolean last() throws SQLException {
        synchronized (s_mutex) {
            // afterLast performs the scroll check, so forward-only result sets fail here too.
            afterLast();
            // From after the last row, one FetchPrev lands on the last row.
            return previous();
        }
    }

    public void beforeFirst() throws SQLException {
        synchronized (s_mutex) {
            s_ChkScroll();
            // Target 0 moves back by the current row number, or by one previous() and a relative
            // fetch when after the last.
            s_moveTo(0);
        }
    }

    public void afterLast() throws SQLException {
        synchronized (s_mutex) {
            s_ChkScroll();
            // Every remaining row is fetched to find the end; the cost grows with the rows left,
            // and s_rowcount is known afterwards.
            while (next())
                ;
        }
    }

    public boolean isBeforeFirst() throws SQLException {
        s_Chk();
        // A result set found empty (s_rowcount 0) is not before its first row; while the count is
        // unknown an empty one still reports true here.
        return s_row == 0 && s_rowcount != 0;
    }

    public boolean isAfterLast() throws SQLException {
        s_Chk();
        // Excludes an empty result set, which is after-last internally but never had a row.
        return s_afterlast && s_rowcount > 0;
    }

    public boolean isFirst() throws SQLException {
        s_Chk();
        // Row 1 while after the last would mean an empty result set, so that case is excluded.
        return s_row == 1 && !s_afterlast;
    }

    public boolean isLast() throws SQLException {
        synchronized (s_mutex) {
            s_Chk();
            // Only a real current row can be the last one.
            if (s_row < 1 || s_afterlast)
                return false;
            // Once the end has been reached the count answers without moving.
            if (s_rowcount >= 0)
                return s_row == s_rowcount;
            // look one row ahead and come back
            s_ChkScroll();
            // Example on row 3 of 3: next() fails and records s_rowcount 3, previous() returns to
            // row 3, and the answer is true.
            boolean more= next();
            // Either way previous() restores the row the caller was on.
            previous();
            return !more;
        }
    }

    public int getRow() throws SQLException {
        s_Chk();
        // 0 when there is no current row, as JDBC requires.
        return (s_row > 0 && !s_afterlast) ? s_row : 0;
    }

    public void close() throws SQLException {
        synchronized (s_mutex) {
            // A second close does nothing.
            if (s_isclosed)
                return;
            s_isclosed= true;
            // Later column reads fail earlier, in s_Chk, on s_isclosed.
            s_columns= null;
            // The statement-less result set has no cursor to release.
            if (s_statement == null)
                return;
            if (s_drop_on_close) {
                // The statement closes its cursor and handle itself.
                s_statement.close();
            } else if (s_statement.s_resultset == this && !s_connection.isClosed()) {
                // the cursor is closed only while it still belongs to this result set
                try {
                    // When the statement's current result set is another object, its cursor is
                    // left open; the check on the connection skips the free once the connection is
                    // closed.
                    s_stmtHandler.FreeStmt(SSA.SSA_FREESTMT_CLOSE);
                } catch (SsaException e) {
                    s_connection.s_AddAndThrowError(e);
                }
            }
        }
    }

    public boolean isClosed() throws SQLException {
        // Answers even when closed, without s_Chk.
        return s_isclosed;
    }

    public boolean wasNull() throws SQLException {
        // Refers to the last column read by any getter, by number or by name.
        return s_wasnull;
    }

    public SQLWarning getWarnings() throws SQLException {
        // Only truncation warnings from the converters are chained here.
        return s_firstwarning;
    }

    public void clearWarnings() throws SQLException {
        // Both ends reset, so the next warning starts a new chain.
        s_firstwarning= s_lastwarning= null;
    }

    public String getCursorName() throws SQLException {
        s_Chk();
        try {
            // The property number is the handle's own identifier; updateRow and deleteRow use this
            // name in WHERE CURRENT OF.
            return s_stmtHandler.GetStmtPropertyList().GetStringProperty(361, 0);
        } catch (SsaException e) {
            s_connection.s_AddAndThrowError(e);
        }
        return null;
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        s_Chk();
        // A new metadata object on each call, over the same column properties.
        return new SolidResultSetMetaData(s_colprops, s_colcount);
    }

    public int findColumn(String columnName) throws SQLException {
        s_Chk();
        // Case-insensitive match; with duplicate names the lowest column number wins, and columns
        // without a name are skipped.
        for (int i= 1; i <= s_colcount; i++)
            if (s_colprops[i].s_ci_name != null && s_colprops[i].s_ci_name.equalsIgnoreCase(columnName))
                return i;
        // No column matched, so state D0022.
        s_Error("D0022");
        // Needed by the compiler because s_Error is declared void.
        return 0;
    }

    public void setFetchDirection(int direction) throws SQLException {
        // Only the three JDBC direction constants are accepted; any other value gives D1104.
        s_Chk();
        if (direction != ResultSet.FETCH_FORWARD &&
                direction != ResultSet.FETCH_REVERSE &&
                direction != ResultSet.FETCH_UNKNOWN)
            s_Error("D1104");
        s_fetchdirection= direction;
    }

    public int getFetchDirection() throws SQLException {
        return s_fetchdirection;
    }

    public void setFetchSize(int rows) throws SQLException {
        // Negative sizes give D1009; 0 is allowed, and unlike most setters there is no closed
        // check.
        if (rows < 0)
            s_Error("D1009");
        s_fetchsize= rows;
    }

    public int getFetchSize() throws SQLException {
        return s_fetchsize;
    }

    public int getType() throws SQLException {
        return s_type;
    }

    public int getConcurrency() throws SQLException {
        return s_concurrency;
    }

    public int getHoldability() throws SQLException {
        // Reported as a constant, whatever the connection's setting.
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    public Statement getStatement() throws SQLException {
        // Null for the statement-less result set.
        return s_statement;
    }

    // ------------------------------------------------------------------------
    // getters by column number

    public String getString(int columnIndex) throws SQLException {
        // Each getter follows this pattern: a null converter means SQL NULL and the getter returns
        // its type's default, here null.
        SolidTA ta= s_getValue(columnIndex);
        return ta == null ? null : ta.getString(this);
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        SolidTA ta= s_getValue(columnIndex);
        // Primitive getters return false or zero for NULL; wasNull tells that apart from a real
        // zero.
        return ta == null ? false : ta.getBoolean(this);
    }

    public byte getByte(int columnIndex) throws SQLException {
        SolidTA ta= s_getValue(columnIndex);
        return ta == null ? 0 : ta.getByte(this);
    }

    public short getShort(int columnIndex) throws SQLException {
        SolidTA ta= s_getValue(columnIndex);
        return ta == null ? 0 : ta.getShort(this);
    }

    public int getInt(int columnIndex) throws SQLException {
        SolidTA ta= s_getValue(columnIndex);
        return ta == null ? 0 : ta.getInt(this);
    }

    public long getLong(int columnIndex) throws SQLException {
        SolidTA ta= s_getValue(columnIndex);
        return ta == null ? 0L : ta.getLong(this);
    }

    public float getFloat(int columnIndex) throws SQLException {
        SolidTA ta= s_getValue(columnIndex);
        return ta == null ? 0.0F : ta.getFloat(this);
    }

    public double getDouble(int columnIndex) throws SQLException {
        SolidTA ta= s_getValue(columnIndex);
        return ta == null ? 0.0D : ta.getDouble(this);
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        SolidTA ta= s_getValue(columnIndex);
        // The scale is passed on to the converter, which may chain a truncation warning when
        // digits are dropped.
        return ta == null ? null : ta.getBigDecimal(this, scale);
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        SolidTA ta= s_getValue(columnIndex);
        return ta == null ? null : ta.getBigDecimal(this);
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        SolidTA ta= s_getValue(columnIndex);
        return ta == null ? null : ta.getBytes(this);
    }

    public Date getDate(int columnIndex) throws SQLException {
        SolidTA ta= s_getValue(columnIndex);
        return ta == null ? null : ta.getDate(this);
    }

    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        SolidTA ta= s_getValue(columnIndex);
        // The calendar goes to the converter unchanged.
        return ta == null ? null : ta.getDate(this, cal);
    }

    public Time getTime(int columnIndex) throws SQLException {
        SolidTA ta= s_getValue(columnIndex);
        return ta == null ? null : ta.getTime(this);
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        SolidTA ta= s_getValue(columnIndex);
        return ta == null ? null : ta.getTime(this, cal);
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        SolidTA ta= s_getValue(columnIndex);
        return ta == null ? null : ta.getTimestamp(this);
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        SolidTA ta= s_getValue(columnIndex);
        return ta == null ? null : ta.getTimestamp(this, cal);
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        SolidTA ta= s_getValue(columnIndex);
        return ta == null ? null : ta.getAsciiStream(this);
    }

    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        SolidTA ta= s_getValue(columnIndex);
        return ta == null ? null : ta.getUnicodeStream(this);
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        SolidTA ta= s_getValue(columnIndex);
        return ta == null ? null : ta.getBinaryStream(this);
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        SolidTA ta= s_getValue(columnIndex);
        return ta == null ? null : ta.getCharacterStream(this);
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        SolidTA ta= s_getValue(columnIndex);
        return ta == null ? null : ta.getBlob(this);
    }

    public Clob getClob(int columnIndex) throws SQLException {
        SolidTA ta= s_getValue(columnIndex);
        return ta == null ? null : ta.getClob(this);
    }

    public String getNString(int columnIndex) throws SQLException {
        // National strings take the same path as ordinary ones.
        return getString(columnIndex);
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        // Same as getCharacterStream, with no separate national handling.
        return getCharacterStream(columnIndex);
    }

    /**
     * The Java object for the column's type: Boolean, Integer, Long, BigDecimal, Float, Double,
     * byte[], Date, Time, Timestamp, or String for the character types.
     */
    public Object getObject(int columnIndex) throws SQLException {
        SolidTA ta= s_getValue(columnIndex);
        if (ta == null)
            return null;
        // The choice uses the column's type from s_colprops, not from the converter.
        switch (s_colprops[columnIndex].s_ci_sqltype) {
            case Types.BIT:
                return Boolean.valueOf(ta.getBoolean(this));
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return Integer.valueOf(ta.getInt(this));
            case Types.BIGINT:
                return Long.valueOf(ta.getLong(this));
            case Types.NUMERIC:
            case Types.DECIMAL:
                return ta.getBigDecimal(this);
            case Types.REAL:
                return Float.valueOf(ta.getFloat(this));
            case Types.FLOAT:
            case Types.DOUBLE:
                return Double.valueOf(ta.getDouble(this));
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return ta.getBytes(this);
            // Date and time columns carry the server's own type codes rather than java.sql.Types
            // values.
            case SSA.RSSQLDT_DATE:
                return ta.getDate(this);
            case SSA.RSSQLDT_TIME:
                return ta.getTime(this);
            case SSA.RSSQLDT_TIMESTAMP:
                return ta.getTimestamp(this);
            // Character types and every type not listed above come back as a String.
            default:
                return ta.getString(this);
        }
    }

    /**
     * Type maps are not used (SolidConnection.getTypeMap returns null).
     */
    public Object getObject(int columnIndex, Map map) throws SQLException {
        // The map is ignored; the result equals getObject(columnIndex).
        return getObject(columnIndex);
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        // Typed conversion is rejected with D1097 before the column is read.
        s_NotSupp();
        return null;
    }

    public Ref getRef(int columnIndex) throws SQLException {
        s_NotSupp();
        return null;
    }

    public Array getArray(int columnIndex) throws SQLException {
        s_NotSupp();
        return null;
    }

    public URL getURL(int columnIndex) throws SQLException {
        s_NotSupp();
        return null;
    }

    public RowId getRowId(int columnIndex) throws SQLException {
        s_NotSupp();
        return null;
    }

    public NClob getNClob(int columnIndex) throws SQLException {
        s_NotSupp();
        return null;
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        s_NotSupp();
        return null;
    }

    // ------------------------------------------------------------------------
    // getters by column name

    public String getString(String columnName) throws SQLException {
        // Name lookup runs first, so an unknown name fails before any position check or read.
        return getString(findColumn(columnName));
    }

    public boolean getBoolean(String columnName) throws SQLException {
        return getBoolean(findColumn(columnName));
    }

    public byte getByte(String columnName) throws SQLException {
        return getByte(findColumn(columnName));
    }

    public short getShort(String columnName) throws SQLException {
        return getShort(findColumn(columnName));
    }

    public int getInt(String columnName) throws SQLException {
        return getInt(findColumn(columnName));
    }

    public long getLong(String columnName) throws SQLException {
        return getLong(findColumn(columnName));
    }

    public float getFloat(String columnName) throws SQLException {
        return getFloat(findColumn(columnName));
    }

    public double getDouble(String columnName) throws SQLException {
        return getDouble(findColumn(columnName));
    }

    public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
        return getBigDecimal(findColumn(columnName), scale);
    }

    public BigDecimal getBigDecimal(String columnName) throws SQLException {
        return getBigDecimal(findColumn(columnName));
    }

    public byte[] getBytes(String columnName) throws SQLException {
        return getBytes(findColumn(columnName));
    }

    public Date getDate(String columnName) throws SQLException {
        return getDate(findColumn(columnName));
    }

    public Date getDate(String columnName, Calendar cal) throws SQLException {
        return getDate(findColumn(columnName), cal);
    }

    public Time getTime(String columnName) throws SQLException {
        return getTime(findColumn(columnName));
    }

    public Time getTime(String columnName, Calendar cal) throws SQLException {
        return getTime(findColumn(columnName), cal);
    }

    public Timestamp getTimestamp(String columnName) throws SQLException {
        return getTimestamp(findColumn(columnName));
    }

    public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(columnName), cal);
    }

    public InputStream getAsciiStream(String columnName) throws SQLException {
        return getAsciiStream(findColumn(columnName));
    }

    public InputStream getUnicodeStream(String columnName) throws SQLException {
        return getUnicodeStream(findColumn(columnName));
    }

    public InputStream getBinaryStream(String columnName) throws SQLException {
        return getBinaryStream(findColumn(columnName));
    }

    public Reader getCharacterStream(String columnName) throws SQLException {
        return getCharacterStream(findColumn(columnName));
    }

    public Blob getBlob(String columnName) throws SQLException {
        return getBlob(findColumn(columnName));
    }

    public Clob getClob(String columnName) throws SQLException {
        return getClob(findColumn(columnName));
    }

    public String getNString(String columnName) throws SQLException {
        return getNString(findColumn(columnName));
    }

    public Reader getNCharacterStream(String columnName) throws SQLException {
        return getNCharacterStream(findColumn(columnName));
    }

    public Object getObject(String columnName) throws SQLException {
        return getObject(findColumn(columnName));
    }

    public Object getObject(String columnName, Map map) throws SQLException {
        return getObject(findColumn(columnName), map);
    }

    public <T> T getObject(String columnName, Class<T> type) throws SQLException {
        return getObject(findColumn(columnName), type);
    }

    public Ref getRef(String columnName) throws SQLException {
        return getRef(findColumn(columnName));
    }

    public Array getArray(String columnName) throws SQLException {
        return getArray(findColumn(columnName));
    }

    public URL getURL(String columnName) throws SQLException {
        return getURL(findColumn(columnName));
    }

    public RowId getRowId(String columnName) throws SQLException {
        return getRowId(findColumn(columnName));
    }

    public NClob getNClob(String columnName) throws SQLException {
        return getNClob(findColumn(columnName));
    }

    public SQLXML getSQLXML(String columnName) throws SQLException {
        return getSQLXML(findColumn(columnName));
    }

    // ------------------------------------------------------------------------
    // updates: the values wait by column number until updateRow or insertRow sends them as the
    // parameters of a positioned UPDATE / DELETE on this result set's cursor, or of an INSERT;
    // the methods by column name map to those by number

    /**
     * A null, a stream with its kind (Types.LONGVARCHAR ascii, LONGVARBINARY bytes, LONGNVARCHAR
     * characters) and length, or a value of the kind Types.OTHER that the statement does not take.
     */
    private static final class s_UpdValue {
        /**
         * The wrapped value, or null for an explicit SQL NULL.
         */
        Object s_obj;
        /**
         * A java.sql.Types code choosing how s_execUpdate binds the value.
         */
        int s_kind;
        /**
         * Length passed to the stream setter; 0 where none was given.
         */
        long s_length;

        s_UpdValue(Object obj, int kind, long length) {
            s_obj= obj;
            s_kind= kind;
            s_length= length;
        }
    }

    /**
     * The values given for the current row or the insert row, by column number.
     */
    private Object[] s_updvalues;
    /**
     * Set by moveToInsertRow and cleared by moveToCurrentRow and by every fetch.
     */
    private boolean s_oninsertrow;
    /**
     * The rows (as in s_row) last updated and deleted through this result set.
     */
    private int s_updatedrow, s_deletedrow;

    private void s_ChkUpdatable() throws SQLException {
        s_Chk();
        // Concurrency other than CONCUR_UPDATABLE gives D1099.
        if (s_concurrency != ResultSet.CONCUR_UPDATABLE)
            s_Error("D1099");
    }

    private void s_update(int columnIndex, Object x) throws SQLException {
        synchronized (s_mutex) {
            s_ChkUpdatable();
            // Checked before the array exists, so a bad index leaves no pending values behind.
            if (columnIndex < 1 || columnIndex > s_colcount)
                s_Error("D1002");
            if (s_updvalues == null)
                s_updvalues= new Object[s_colcount + 1];
            // An explicit null is wrapped so the slot stays non-null and the column still counts
            // as set in insertRow and updateRow.
            s_updvalues[columnIndex]= x != null ? x : new s_UpdValue(null, Types.NULL, 0);
        }
    }

    /**
     * The table of the result set's columns, from the first column's properties.
     */
    private String s_tableName() throws SQLException {
        try {
            // The handle numbers column properties from 0, so this is the first result column.
            ssa.SSA_PROP p= s_stmtHandler.GetColPropertyList(0);
            // An empty or missing schema gives an unqualified table name; otherwise both parts are
            // quoted and joined with a dot.
            String schema= p.GetStringProperty(372, 0);
            return (schema == null || schema.length() == 0 ? "" : SolidConnection.quoteIdentifier(schema) + ".") +
                    SolidConnection.quoteIdentifier(p.GetStringProperty(370, 0));
        } catch (SsaException e) {
            s_connection.s_AddAndThrowError(e);
        }
        // Reached only if the error call returns.
        return null;
    }

    private String s_columnName(int columnIndex) throws SQLException {
        try {
            // JDBC's 1-based number becomes the handle's 0-based one; the name is quoted for use
            // in generated SQL.
            return SolidConnection.quoteIdentifier(s_stmtHandler.GetColPropertyList(columnIndex - 1).GetStringProperty(368, 0));
        } catch (SsaException e) {
            s_connection.s_AddAndThrowError(e);
        }
        return null;
    }

    /**
     * Runs sql with the given values as its parameters, in column order, and forgets them.
     */
    private void s_execUpdate(String sql) throws SQLException {
        // Runs on a separate prepared statement on the same connection, not on this result set's
        // handle.
        PreparedStatement ps= s_connection.prepareStatement(sql);
        try {
            // n counts only the columns set, matching the placeholders that insertRow and
            // updateRow emitted in the same ascending order. Example: values for columns 2 and 5
            // bind as parameters 1 and 2.
            int n= 0;
            for (int i= 1; s_updvalues != null && i <= s_colcount; i++) {
                if (s_updvalues[i] == null)
                    continue;
                // Plain values bind with setObject; wrapped ones carry a kind that picks the
                // setter.
                s_UpdValue v= s_updvalues[i] instanceof s_UpdValue ? (s_UpdValue) s_updvalues[i] : null;
                if (v == null)
                    ps.setObject(++n, s_updvalues[i]);
                else if (v.s_kind == Types.OTHER)
                    s_connection.nosupp();
                else if (v.s_obj == null)
                    ps.setNull(++n, s_colprops[i].s_ci_sqltype);
                else if (v.s_kind == Types.LONGVARCHAR)
                    ps.setAsciiStream(++n, (InputStream) v.s_obj, v.s_length);
                else if (v.s_kind == Types.LONGVARBINARY)
                    ps.setBinaryStream(++n, (InputStream) v.s_obj, v.s_length);
                else
                    ps.setCharacterStream(++n, (Reader) v.s_obj, v.s_length);
            }
            // executeUpdate's count is not checked.
            ps.executeUpdate();
        } finally {
            // The helper statement is closed even if binding or execution fails.
            ps.close();
        }
        // Values are dropped only after success; if the statement fails they stay for another try.
        s_updvalues= null;
    }

    private void s_ChkOnRow() throws SQLException {
        s_ChkUpdatable();
        // Updates and deletes need a real current row; on the insert row they are rejected.
        if (s_oninsertrow || s_row < 1 || s_afterlast)
            s_Error("D24000");
    }

    public boolean rowUpdated() throws SQLException {
        // Compares only the row number of the last updateRow with the current one.
        return s_row > 0 && s_row == s_updatedrow;
    }

    /**
     * A row inserted through this result set does not become one of its rows.
     */
    public boolean rowInserted() throws SQLException {
        return false;
    }

    public boolean rowDeleted() throws SQLException {
        // Compares only the row number of the last deleteRow with the current one.
        return s_row > 0 && s_row == s_deletedrow;
    }

    public void insertRow() throws SQLException {
        synchronized (s_mutex) {
            s_ChkUpdatable();
            // insertRow without moveToInsertRow first gives D1096.
            if (!s_oninsertrow)
                s_Error("D1096");
            StringBuffer cols= new StringBuffer();
            StringBuffer values= new StringBuffer();
            // Column names and placeholders are built in ascending column order, the order
            // s_execUpdate binds in.
            for (int i= 1; s_updvalues != null && i <= s_colcount; i++) {
                if (s_updvalues[i] != null) {
                    cols.append(cols.length() > 0 ? ", " : "").append(s_columnName(i));
                    values.append(values.length() > 0 ? ", ?" : "?");
                }
            }
            // An insert with no values set gives D1107.
            if (cols.length() == 0)
                s_Error("D1107");
            // Example: values for columns 1 and 3 give INSERT INTO T (A, C) VALUES (?, ?) with T,
            // A and C quoted; the insert row stays active, and the values are dropped once the
            // insert succeeds.
            s_execUpdate("INSERT INTO " + s_tableName() + " (" + cols + ") VALUES (" + values + ")");
        }
    }

    public void updateRow() throws SQLException {
        synchronized (s_mutex) {
            // Must stand on a fetched row; the positioned UPDATE acts on the handle's current row.
            s_ChkOnRow();
            StringBuffer set= new StringBuffer();
            // Only the columns given a value appear in SET, in ascending column order.
            for (int i= 1; s_updvalues != null && i <= s_colcount; i++)
                if (s_updvalues[i] != null)
                    set.append(set.length() > 0 ? ", " : "").append(s_columnName(i)).append(" = ?");
            // Calling updateRow with nothing set gives D1098.
            if (set.length() == 0)
                s_Error("D1098");
            // The named cursor is this result set's own, so the row changed is the one under the
            // cursor.
            s_execUpdate("UPDATE " + s_tableName() + " SET " + set + " WHERE CURRENT OF " + getCursorName());
            // Recorded only after the UPDATE succeeded.
            s_updatedrow= s_row;
        }
    }

    public void deleteRow() throws SQLException {
        synchronized (s_mutex) {
            s_ChkOnRow();
            // Clears pending values first so s_execUpdate binds no parameters, as the DELETE has
            // no placeholders.
            s_updvalues= null;
            s_execUpdate("DELETE FROM " + s_tableName() + " WHERE CURRENT OF " + getCursorName());
            // The position does not move; the deleted row stays current.
            s_deletedrow= s_row;
        }
    }

    /**
     * Drops the values not yet sent; the row keeps the values it was fetched with.
     */
    public void refreshRow() throws SQLException {
        synchronized (s_mutex) {
            s_ChkOnRow();
            // No fetch is made, so column reads still return the values fetched earlier.
            s_updvalues= null;
        }
    }

    public void cancelRowUpdates() throws SQLException {
        synchronized (s_mutex) {
            s_ChkOnRow();
            // The cursor is not moved; only the pending values go.
            s_updvalues= null;
        }
    }

    public void moveToInsertRow() throws SQLException {
        synchronized (s_mutex) {
            s_ChkUpdatable();
            // s_row is kept, so moveToCurrentRow returns to the row that was current.
            s_oninsertrow= true;
            // Values set on the current row do not carry over to the insert row.
            s_updvalues= null;
        }
    }

    public void moveToCurrentRow() throws SQLException {
        synchronized (s_mutex) {
            s_ChkUpdatable();
            s_oninsertrow= false;
            // Pending insert values are dropped without inserting.
            s_updvalues= null;
        }
    }

    public void updateNull(int columnIndex) throws SQLException {
        // s_update wraps the null so the column still counts as set.
        s_update(columnIndex, null);
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        s_update(columnIndex, Boolean.valueOf(x));
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        s_update(columnIndex, Byte.valueOf(x));
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        s_update(columnIndex, Short.valueOf(x));
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        s_update(columnIndex, Integer.valueOf(x));
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        s_update(columnIndex, Long.valueOf(x));
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        s_update(columnIndex, Float.valueOf(x));
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        s_update(columnIndex, Double.valueOf(x));
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        s_update(columnIndex, x);
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        s_update(columnIndex, x);
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        s_update(columnIndex, x);
    }

    public void updateDate(int columnIndex, Date x) throws SQLException {
        s_update(columnIndex, x);
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
        s_update(columnIndex, x);
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        s_update(columnIndex, x);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        // The int length widens to the long kept in s_UpdValue.
        s_update(columnIndex, new s_UpdValue(x, Types.LONGVARCHAR, length));
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        s_update(columnIndex, new s_UpdValue(x, Types.LONGVARBINARY, length));
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        // Character streams use the LONGNVARCHAR kind, which s_execUpdate binds with
        // setCharacterStream.
        s_update(columnIndex, new s_UpdValue(x, Types.LONGNVARCHAR, length));
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        s_update(columnIndex, new s_UpdValue(x, Types.LONGVARCHAR, length));
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        s_update(columnIndex, new s_UpdValue(x, Types.LONGVARBINARY, length));
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        s_update(columnIndex, new s_UpdValue(x, Types.LONGNVARCHAR, length));
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        // With no length the kind is OTHER, so the value is accepted now but rejected when the row
        // is sent.
        s_update(columnIndex, new s_UpdValue(x, Types.OTHER, 0));
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        s_update(columnIndex, new s_UpdValue(x, Types.OTHER, 0));
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        s_update(columnIndex, new s_UpdValue(x, Types.OTHER, 0));
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        // The scale or length argument is ignored; binding goes through setObject.
        s_update(columnIndex, x);
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        s_update(columnIndex, x);
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException {
        // References cannot be bound and are rejected when the row is sent.
        s_update(columnIndex, new s_UpdValue(x, Types.OTHER, 0));
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        // A Blob object binds through setObject, unlike a blob given as a stream.
        s_update(columnIndex, x);
    }

    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        // A blob stream with a length binds as a binary stream.
        s_update(columnIndex, new s_UpdValue(x, Types.LONGVARBINARY, length));
    }

    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        s_update(columnIndex, new s_UpdValue(x, Types.OTHER, 0));
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        s_update(columnIndex, x);
    }

    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        // A clob reader with a length binds as a character stream.
        s_update(columnIndex, new s_UpdValue(x, Types.LONGNVARCHAR, length));
    }

    public void updateClob(int columnIndex, Reader x) throws SQLException {
        s_update(columnIndex, new s_UpdValue(x, Types.OTHER, 0));
    }

    public void updateArray(int columnIndex, Array x) throws SQLException {
        s_update(columnIndex, new s_UpdValue(x, Types.OTHER, 0));
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        s_update(columnIndex, new s_UpdValue(x, Types.OTHER, 0));
    }

    public void updateNString(int columnIndex, String x) throws SQLException {
        s_update(columnIndex, x);
    }

    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        // An NClob object binds through setObject.
        s_update(columnIndex, x);
    }

    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        s_update(columnIndex, new s_UpdValue(x, Types.LONGNVARCHAR, length));
    }

    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        s_update(columnIndex, new s_UpdValue(x, Types.OTHER, 0));
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        s_update(columnIndex, new s_UpdValue(x, Types.LONGNVARCHAR, length));
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        s_update(columnIndex, new s_UpdValue(x, Types.OTHER, 0));
    }

    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        s_update(columnIndex, new s_UpdValue(x, Types.OTHER, 0));
    }

    public void updateNull(String columnName) throws SQLException {
        // Each name-based update resolves the column with findColumn first, so an unknown name
        // fails before any value is stored.
        updateNull(findColumn(columnName));
    }

    public void updateBoolean(String columnName, boolean x) throws SQLException {
        updateBoolean(findColumn(columnName), x);
    }

    public void updateByte(String columnName, byte x) throws SQLException {
        updateByte(findColumn(columnName), x);
    }

    public void updateShort(String columnName, short x) throws SQLException {
        updateShort(findColumn(columnName), x);
    }

    public void updateInt(String columnName, int x) throws SQLException {
        updateInt(findColumn(columnName), x);
    }

    public void updateLong(String columnName, long x) throws SQLException {
        updateLong(findColumn(columnName), x);
    }

    public void updateFloat(String columnName, float x) throws SQLException {
        updateFloat(findColumn(columnName), x);
    }

    public void updateDouble(String columnName, double x) throws SQLException {
        updateDouble(findColumn(columnName), x);
    }

    public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
        updateBigDecimal(findColumn(columnName), x);
    }

    public void updateString(String columnName, String x) throws SQLException {
        updateString(findColumn(columnName), x);
    }

    public void updateBytes(String columnName, byte[] x) throws SQLException {
        updateBytes(findColumn(columnName), x);
    }

    public void updateDate(String columnName, Date x) throws SQLException {
        updateDate(findColumn(columnName), x);
    }

    public void updateTime(String columnName, Time x) throws SQLException {
        updateTime(findColumn(columnName), x);
    }

    public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
        updateTimestamp(findColumn(columnName), x);
    }

    public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
        updateAsciiStream(findColumn(columnName), x, length);
    }

    public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
        updateBinaryStream(findColumn(columnName), x, length);
    }

    public void updateCharacterStream(String columnName, Reader x, int length) throws SQLException {
        updateCharacterStream(findColumn(columnName), x, length);
    }

    public void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException {
        updateAsciiStream(findColumn(columnName), x, length);
    }

    public void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException {
        updateBinaryStream(findColumn(columnName), x, length);
    }

    public void updateCharacterStream(String columnName, Reader x, long length) throws SQLException {
        updateCharacterStream(findColumn(columnName), x, length);
    }

    public void updateAsciiStream(String columnName, InputStream x) throws SQLException {
        updateAsciiStream(findColumn(columnName), x);
    }

    public void updateBinaryStream(String columnName, InputStream x) throws SQLException {
        updateBinaryStream(findColumn(columnName), x);
    }

    public void updateCharacterStream(String columnName, Reader x) throws SQLException {
        updateCharacterStream(findColumn(columnName), x);
    }

    public void updateObject(String columnName, Object x, int scaleOrLength) throws SQLException {
        updateObject(findColumn(columnName), x, scaleOrLength);
    }

    public void updateObject(String columnName, Object x) throws SQLException {
        updateObject(findColumn(columnName), x);
    }

    public void updateRef(String columnName, Ref x) throws SQLException {
        updateRef(findColumn(columnName), x);
    }

    public void updateBlob(String columnName, Blob x) throws SQLException {
        updateBlob(findColumn(columnName), x);
    }

    public void updateBlob(String columnName, InputStream x, long length) throws SQLException {
        updateBlob(findColumn(columnName), x, length);
    }

    public void updateBlob(String columnName, InputStream x) throws SQLException {
        updateBlob(findColumn(columnName), x);
    }

    public void updateClob(String columnName, Clob x) throws SQLException {
        updateClob(findColumn(columnName), x);
    }

    public void updateClob(String columnName, Reader x, long length) throws SQLException {
        updateClob(findColumn(columnName), x, length);
    }

    public void updateClob(String columnName, Reader x) throws SQLException {
        updateClob(findColumn(columnName), x);
    }

    public void updateArray(String columnName, Array x) throws SQLException {
        updateArray(findColumn(columnName), x);
    }

    public void updateRowId(String columnName, RowId x) throws SQLException {
        updateRowId(findColumn(columnName), x);
    }

    public void updateNString(String columnName, String x) throws SQLException {
        updateNString(findColumn(columnName), x);
    }

    public void updateNClob(String columnName, NClob x) throws SQLException {
        updateNClob(findColumn(columnName), x);
    }

    public void updateNClob(String columnName, Reader x, long length) throws SQLException {
        updateNClob(findColumn(columnName), x, length);
    }

    public void updateNClob(String columnName, Reader x) throws SQLException {
        updateNClob(findColumn(columnName), x);
    }

    public void updateNCharacterStream(String columnName, Reader x, long length) throws SQLException {
        updateNCharacterStream(findColumn(columnName), x, length);
    }

    public void updateNCharacterStream(String columnName, Reader x) throws SQLException {
        updateNCharacterStream(findColumn(columnName), x);
    }

    public void updateSQLXML(String columnName, SQLXML x) throws SQLException {
        updateSQLXML(findColumn(columnName), x);
    }

    // ------------------------------------------------------------------------

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only this object itself is returned; it wraps nothing else.
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    /**
     * A result set with no columns and no rows.
     */
    static class SolidEmptyResultSet extends SolidResultSet {
    }

    /**
     * Column metadata read from the statement's column properties. Types are reported as
     * java.sql.Types codes: the server's date/time codes 9, 10, 11 become DATE, TIME, TIMESTAMP
     * and the wide character types map to CHAR, VARCHAR and LONGVARCHAR, as in the catalog
     * queries of SolidDatabaseMetaData.
     */
    static final class SolidResultSetMetaData implements ResultSetMetaData {
        /**
         * The statement's column properties, shared with the result set that built this object.
         */
        private SolidColProp[] s_colprops;
        private int s_colcount;

        SolidResultSetMetaData(SolidColProp[] colprops, int colcount) {
            s_colprops= colprops;
            s_colcount= colcount;
        }

        private SolidColProp s_col(int column) throws SQLException {
            if (column < 1 || column > s_colcount)
                throw SolidError.s_Create("D1002");
            return s_colprops[column];
        }

        public int getColumnCount() throws SQLException {
            return s_colcount;
        }

        public boolean isAutoIncrement(int column) throws SQLException {
            // Each method validates the column number first even when the answer does not depend
            // on it.
            s_col(column);
            return false;
        }

        public boolean isCaseSensitive(int column) throws SQLException {
            // Narrow and wide character types report true; every other type reports false.
            switch (s_col(column).s_ci_sqltype) {
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.LONGVARCHAR:
                case SSA.RSSQLDT_WCHAR:
                case SSA.RSSQLDT_WVARCHAR:
                case SSA.RSSQLDT_WLONGVARCHAR:
                    return true;
                default:
                    return false;
            }
        }

        public boolean isSearchable(int column) throws SQLException {
            s_col(column);
            return true;
        }

        public boolean isCurrency(int column) throws SQLException {
            s_col(column);
            return false;
        }

        public int isNullable(int column) throws SQLException {
            // The flag maps to one of two constants; columnNullableUnknown is never returned.
            return s_col(column).s_ci_nullable ? columnNullable : columnNoNulls;
        }

        public boolean isSigned(int column) throws SQLException {
            // Only the numeric types count as signed; BIT and the rest report false.
            switch (s_col(column).s_ci_sqltype) {
                case Types.TINYINT:
                case Types.SMALLINT:
                case Types.INTEGER:
                case Types.BIGINT:
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.REAL:
                case Types.FLOAT:
                case Types.DOUBLE:
                    return true;
                default:
                    return false;
            }
        }

        public int getColumnDisplaySize(int column) throws SQLException {
            // The column length from the properties, used as the display size.
            return s_col(column).s_ci_len;
        }

        public String getColumnLabel(int column) throws SQLException {
            // Label and name are the same value.
            return s_col(column).s_ci_name;
        }

        public String getColumnName(int column) throws SQLException {
            return s_col(column).s_ci_name;
        }

        public String getSchemaName(int column) throws SQLException {
            // Schema, table and catalog names come back as empty strings.
            s_col(column);
            return "";
        }

        public int getPrecision(int column) throws SQLException {
            return s_col(column).s_ci_precision;
        }

        public int getScale(int column) throws SQLException {
            return s_col(column).s_ci_scale;
        }

        public String getTableName(int column) throws SQLException {
            s_col(column);
            return "";
        }

        public String getCatalogName(int column) throws SQLException {
            s_col(column);
            return "";
        }

        public int getColumnType(int column) throws SQLException {
            int type= s_col(column).s_ci_sqltype;
            // The wide character types are reported under the narrow JDBC codes; unlisted codes
            // pass through unchanged.
            switch (type) {
                case SSA.RSSQLDT_DATE:
                    return Types.DATE;
                case SSA.RSSQLDT_TIME:
                    return Types.TIME;
                case SSA.RSSQLDT_TIMESTAMP:
                    return Types.TIMESTAMP;
                case SSA.RSSQLDT_WCHAR:
                    return Types.CHAR;
                case SSA.RSSQLDT_WVARCHAR:
                    return Types.VARCHAR;
                case SSA.RSSQLDT_WLONGVARCHAR:
                    return Types.LONGVARCHAR;
                default:
                    return type;
            }
        }

        public String getColumnTypeName(int column) throws SQLException {
            switch (s_col(column).s_ci_sqltype) {
                case Types.BIT: return "BIT";
                case Types.TINYINT: return "TINYINT";
                case Types.SMALLINT: return "SMALLINT";
                case Types.INTEGER: return "INTEGER";
                case Types.BIGINT: return "BIGINT";
                case Types.NUMERIC: return "NUMERIC";
                case Types.DECIMAL: return "DECIMAL";
                case Types.REAL: return "REAL";
                case Types.FLOAT: return "FLOAT";
                case Types.DOUBLE: return "DOUBLE PRECISION";
                case Types.CHAR: return "CHAR";
                case Types.VARCHAR: return "VARCHAR";
                case Types.LONGVARCHAR: return "LONG VARCHAR";
                case Types.BINARY: return "BINARY";
                case Types.VARBINARY: return "VARBINARY";
                case Types.LONGVARBINARY: return "LONG VARBINARY";
                case SSA.RSSQLDT_DATE: return "DATE";
                case SSA.RSSQLDT_TIME: return "TIME";
                case SSA.RSSQLDT_TIMESTAMP: return "TIMESTAMP";
                case SSA.RSSQLDT_WCHAR: return "WCHAR";
                case SSA.RSSQLDT_WVARCHAR: return "WVARCHAR";
                case SSA.RSSQLDT_WLONGVARCHAR: return "LONG WVARCHAR";
                // Types not listed get an empty name.
                default: return "";
            }
        }

        public boolean isReadOnly(int column) throws SQLException {
            // Every column reports read-only false, writable true and definitely writable false.
            s_col(column);
            return false;
        }

        public boolean isWritable(int column) throws SQLException {
            s_col(column);
            return true;
        }

        public boolean isDefinitelyWritable(int column) throws SQLException {
            s_col(column);
            return false;
        }

        public String getColumnClassName(int column) throws SQLException {
            // Matches the classes getObject returns; [B is the JVM name of byte[], and the
            // default, including the wide types, is String as in getObject.
            switch (s_col(column).s_ci_sqltype) {
                case Types.BIT: return "java.lang.Boolean";
                case Types.TINYINT:
                case Types.SMALLINT:
                case Types.INTEGER: return "java.lang.Integer";
                case Types.BIGINT: return "java.lang.Long";
                case Types.NUMERIC:
                case Types.DECIMAL: return "java.math.BigDecimal";
                case Types.REAL: return "java.lang.Float";
                case Types.FLOAT:
                case Types.DOUBLE: return "java.lang.Double";
                case Types.BINARY:
                case Types.VARBINARY:
                case Types.LONGVARBINARY: return "[B";
                case SSA.RSSQLDT_DATE: return "java.sql.Date";
                case SSA.RSSQLDT_TIME: return "java.sql.Time";
                case SSA.RSSQLDT_TIMESTAMP: return "java.sql.Timestamp";
                default: return "java.lang.String";
            }
        }

        public <T> T unwrap(Class<T> iface) throws SQLException {
            // Only this metadata object itself is returned; it wraps nothing else.
            if (iface.isInstance(this))
                return iface.cast(this);
            throw new SQLException("Not a wrapper for " + iface.getName());
        }

        public boolean isWrapperFor(Class<?> iface) throws SQLException {
            return iface.isInstance(this);
        }
    }
}
