/*
 * Converts between the JDBC getter and setter types and a 64-bit integer column or parameter.
 * Every getter reads the current column value from the statement handle through getData on each
 * call, then widens or narrows it. Every setter stores a long in s_value, which setParameterData
 * later sends to the handle while holding the connection's mutex. Driver exceptions and I/O
 * failures go to the connection's error method, I/O failures as "08S01" when reading and "HYT00"
 * when writing.
 */
package solid.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;

import ssa.SSA_STMT;
import ssa.SsaException;

/**
 * Converter for BIGINT columns and parameters.
 */
final class SolidTBigInt extends SolidTA
{
    /**
     * Pending parameter value, kept between a setter call and setParameterData; it stays 0 until a
     * setter runs.
     */
    private long s_value;

    SolidTBigInt(SolidConnection s_connection, int columnnumber, SSA_STMT stmtHandler) {
    super(s_connection, stmtHandler, columnnumber);
    }

    private long getData() throws SQLException {
        // Runs the base-class check before the handle is used; the same call opens
        // setParameterData.
        s_Chk();
        long value = 0;
        try
        {
            value = stmtHandler_.Get64BitIntegerData(s_columnnumber_);
        }
        catch(SsaException ex)
        {
            s_connection.s_AddAndThrowError(ex);
        }
        catch(IOException ex)
        {
            s_connection.s_AddAndThrowError("08S01");
        }
        return value;
    }

    String getString(SolidResultSet s_resultset) throws SQLException {
        return Long.toString(getData());
    }

    void setString(String x) throws SQLException {
        try
        {
            s_value = Long.parseLong(x.trim());
        }
        catch(NumberFormatException ex)
        {
            s_connection.s_AddAndThrowError("22005");
        }
    }

    boolean getBoolean(SolidResultSet s_resultset) throws SQLException {
        return getData() != 0;
    }

    void setBoolean(boolean x) throws SQLException {
        s_value = x ? 1 : 0;
    }

    byte getByte(SolidResultSet s_resultset) throws SQLException {
        long value = getData();
        // 0x7F is the largest byte value; s_ChkInt gets it with the untruncated long, because the
        // cast alone would silently turn 300 into 44.
        s_ChkInt(s_resultset, value, 0x7FL);
        return (byte) value;
    }

    void setByte(byte x) throws SQLException {
        s_value = x;
    }

    short getShort(SolidResultSet s_resultset) throws SQLException {
        long value = getData();
        s_ChkInt(s_resultset, value, 0x7FFFL);
        return (short) value;
    }

    void setShort(short x) throws SQLException {
        s_value = x;
    }

    int getInt(SolidResultSet s_resultset) throws SQLException {
        long value = getData();
        s_ChkInt(s_resultset, value, 0x7FFFFFFFL);
        return (int) value;
    }

    void setInt(int x) throws SQLException {
        s_value = x;
    }

    long getLong(SolidResultSet s_resultset) throws SQLException {
        return getData();
    }

    void setLong(long x) throws SQLException {
        s_value = x;
    }

    /**
     * The long widens implicitly to float, which holds 24 significant bits, so 16777217 comes back
     * as 16777216.0.
     */
    float getFloat(SolidResultSet s_resultset) throws SQLException {
        return getData();
    }

    void setFloat(float x) throws SQLException {
        setDouble(x);
    }

    double getDouble(SolidResultSet s_resultset) throws SQLException {
        return getData();
    }

    /**
     * Accepts only whole numbers: 3.0 casts to 3 and compares equal, 3.5 casts to 3 and fails, NaN
     * casts to 0 and fails, and 1e19 clamps to Long.MAX_VALUE, whose double value differs from
     * 1e19, so it fails too.
     */
    void setDouble(double x) throws SQLException {
        if (x != (long) x)
            s_connection.s_AddAndThrowError("22005");
        s_value = (long) x;
    }

    BigDecimal getBigDecimal(SolidResultSet s_resultset, int scale) throws SQLException {
        // A long's BigDecimal has scale 0, so a non-negative scale only adds zeros (5 at scale 2
        // gives 5.00); with no rounding mode given, a negative scale that drops nonzero digits
        // makes setScale throw ArithmeticException.
        return BigDecimal.valueOf(getData()).setScale(scale);
    }

    BigDecimal getBigDecimal(SolidResultSet s_resultset) throws SQLException {
        return BigDecimal.valueOf(getData());
    }

    void setBigDecimal(BigDecimal x) throws SQLException {
        try
        {
            // longValueExact rejects any fractional part or out-of-range value, so 2.0 is stored
            // as 2 and 2.5 is reported as "22005".
            s_value = x.longValueExact();
        }
        catch(ArithmeticException ex)
        {
            s_connection.s_AddAndThrowError("22005");
        }
    }

    public void setParameterData() throws SQLException {
        s_Chk();
        try
        {
            // The handle call runs inside the connection-wide s_mutex, so only one thread at a
            // time uses the handle through this lock.
            synchronized(s_connection.s_mutex) {
            stmtHandler_.Set64BitIntegerParam(s_columnnumber_, s_value);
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
