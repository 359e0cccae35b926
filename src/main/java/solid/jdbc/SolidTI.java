/*
 * Converts between JDBC types and a BIT, TINYINT, SMALLINT or INTEGER column read and written as a
 * Java int. The column's SQL type sets a mask, the largest value allowed. Every numeric setter
 * except setBoolean passes through setLong, which range-checks against that mask before storing.
 * Getters read the column from the handle on each call, and setParameterData sends s_value under
 * the connection's mutex.
 */
package solid.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

import ssa.SSA_STMT;
import ssa.SsaException;

/**
 * Converter for BIT, TINYINT, SMALLINT and INTEGER columns and parameters. The column
 * properties tell which of them it is, and so how wide a value may be.
 */
final class SolidTI extends SolidTA
{
    private int s_value;
    /**
     * Largest value allowed for the column type, passed to s_ChkInt by setLong: 1 for BIT, 0x7F
     * for TINYINT, 0x7FFF for SMALLINT.
     */
    private long s_mask;

    SolidTI(SolidConnection s_connection, int columnnumber, SSA_STMT stmtHandler, SolidColProp s_proper) {
    super(s_connection, stmtHandler, columnnumber);
    switch (s_proper.s_ci_sqltype)
    {
    case Types.BIT:
        s_mask = 0x1L;
        break;
    case Types.TINYINT:
        s_mask = 0x7FL;
        break;
    case Types.SMALLINT:
        s_mask = 0x7FFFL;
        break;
    // INTEGER and any other SQL type fall through to the full int range.
    default:
        s_mask = 0x7FFFFFFFL;
        break;
    }
    }

    private int getData() throws SQLException {
        s_Chk();
        int value = 0;
        try
        {
            value = stmtHandler_.GetIntegerData(s_columnnumber_);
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
        return Integer.toString(getData());
    }

    void setString(String x) throws SQLException {
        long value = 0;
        try
        {
            // Parses as long, so "3000000000" reaches setLong's range check instead of failing to
            // parse as an int.
            value = Long.parseLong(x.trim());
        }
        catch(NumberFormatException ex)
        {
            s_connection.s_AddAndThrowError("22005");
        }
        setLong(value);
    }

    boolean getBoolean(SolidResultSet s_resultset) throws SQLException {
        return getData() != 0;
    }

    void setBoolean(boolean x) throws SQLException {
        // Skips the mask check; 0 and 1 fit every mask, including BIT.
        s_value = x ? 1 : 0;
    }

    byte getByte(SolidResultSet s_resultset) throws SQLException {
        int value = getData();
        // Checked against the byte range whatever the column type, because the result must fit a
        // Java byte.
        s_ChkInt(s_resultset, value, 0x7FL);
        return (byte) value;
    }

    void setByte(byte x) throws SQLException {
        setLong(x);
    }

    short getShort(SolidResultSet s_resultset) throws SQLException {
        int value = getData();
        s_ChkInt(s_resultset, value, 0x7FFFL);
        return (short) value;
    }

    void setShort(short x) throws SQLException {
        setLong(x);
    }

    int getInt(SolidResultSet s_resultset) throws SQLException {
        return getData();
    }

    void setInt(int x) throws SQLException {
        setLong(x);
    }

    long getLong(SolidResultSet s_resultset) throws SQLException {
        return getData();
    }

    void setLong(long x) throws SQLException {
        // With a TINYINT column, 200 is passed with mask 0x7F before the int cast.
        s_ChkInt(null, x, s_mask);
        s_value = (int) x;
    }

    float getFloat(SolidResultSet s_resultset) throws SQLException {
        // An int holds more significant bits than a float, so 16777217 comes back as 16777216.0;
        // getDouble returns every int exactly.
        return getData();
    }

    void setFloat(float x) throws SQLException {
        setDouble(x);
    }

    double getDouble(SolidResultSet s_resultset) throws SQLException {
        return getData();
    }

    void setDouble(double x) throws SQLException {
        // Only whole numbers pass: 7.0 goes on to setLong and 7.5 is reported as "22005".
        if (x != (long) x)
            s_connection.s_AddAndThrowError("22005");
        setLong((long) x);
    }

    BigDecimal getBigDecimal(SolidResultSet s_resultset, int scale) throws SQLException {
        // The int has scale 0, so a non-negative scale only adds zeros, and with no rounding mode
        // a negative scale that drops nonzero digits makes setScale throw ArithmeticException.
        return BigDecimal.valueOf(getData()).setScale(scale);
    }

    BigDecimal getBigDecimal(SolidResultSet s_resultset) throws SQLException {
        return BigDecimal.valueOf(getData());
    }

    void setBigDecimal(BigDecimal x) throws SQLException {
        long value = 0;
        try
        {
            // longValueExact accepts 5.00 as 5 but rejects 5.5 or a value beyond the long range,
            // which is reported as "22005".
            value = x.longValueExact();
        }
        catch(ArithmeticException ex)
        {
            s_connection.s_AddAndThrowError("22005");
        }
        setLong(value);
    }

    public void setParameterData() throws SQLException {
        s_Chk();
        try
        {
            synchronized(s_connection.s_mutex) {
            stmtHandler_.SetIntegerParam(s_columnnumber_, s_value);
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
