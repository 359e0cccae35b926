/*
 * Converts between JDBC types and a REAL, FLOAT or DOUBLE column carried as a Java double. Getters
 * read from the handle on each call and narrow through the inherited ChkDoubleTo checks before
 * casting. Setters widen their argument into s_value, which setParameterData sends under the
 * connection's mutex.
 */
package solid.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;

import ssa.SSA_STMT;
import ssa.SsaException;

/**
 * Converter for REAL, FLOAT and DOUBLE columns and parameters.
 */
final class SolidTR extends SolidTA
{
    private double s_value;

    SolidTR(SolidConnection s_connection, int columnnumber, SSA_STMT stmtHandler) {
    super(s_connection, stmtHandler, columnnumber);
    }

    private double getData() throws SQLException {
        s_Chk();
        double value = 0.0D;
        try
        {
            value = stmtHandler_.GetDoubleData(s_columnnumber_);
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
        // Double.toString switches to exponent form for large or small magnitudes, so 1e7 comes
        // back as "1.0E7".
        return Double.toString(getData());
    }

    void setString(String x) throws SQLException {
        try
        {
            s_value = Double.parseDouble(x.trim());
        }
        catch(NumberFormatException ex)
        {
            s_connection.s_AddAndThrowError("22005");
        }
    }

    boolean getBoolean(SolidResultSet s_resultset) throws SQLException {
        // -0.0 compares equal to 0.0 and so reads as false, while NaN differs from 0.0 and reads
        // as true.
        return getData() != 0.0D;
    }

    void setBoolean(boolean x) throws SQLException {
        s_value = x ? 1.0D : 0.0D;
    }

    byte getByte(SolidResultSet s_resultset) throws SQLException {
        double value = getData();
        // After the range check, the cast truncates toward zero, so 3.99 becomes 3.
        ChkDoubleToByte(s_resultset, value);
        return (byte) value;
    }

    void setByte(byte x) throws SQLException {
        s_value = x;
    }

    short getShort(SolidResultSet s_resultset) throws SQLException {
        double value = getData();
        ChkDoubleToShort(s_resultset, value);
        return (short) value;
    }

    void setShort(short x) throws SQLException {
        s_value = x;
    }

    int getInt(SolidResultSet s_resultset) throws SQLException {
        double value = getData();
        ChkDoubleToInt(s_resultset, value);
        return (int) value;
    }

    void setInt(int x) throws SQLException {
        s_value = x;
    }

    long getLong(SolidResultSet s_resultset) throws SQLException {
        double value = getData();
        ChkDoubleToLong(s_resultset, value);
        return (long) value;
    }

    void setLong(long x) throws SQLException {
        s_value = x;
    }

    float getFloat(SolidResultSet s_resultset) throws SQLException {
        // Narrowing to float rounds to 24 significant bits, and magnitudes beyond the float range
        // become infinity.
        return (float) getData();
    }

    void setFloat(float x) throws SQLException {
        // Widening is exact but shows the float's binary value: 0.1f is stored as
        // 0.10000000149011612.
        s_value = x;
    }

    double getDouble(SolidResultSet s_resultset) throws SQLException {
        return getData();
    }

    void setDouble(double x) throws SQLException {
        s_value = x;
    }

    BigDecimal getBigDecimal(SolidResultSet s_resultset, int scale) throws SQLException {
        // BigDecimal.valueOf uses Double.toString, so 0.1 stays 0.1 before rounding half up to the
        // scale; NaN or an infinity makes it throw NumberFormatException.
        return BigDecimal.valueOf(getData()).setScale(scale, RoundingMode.HALF_UP);
    }

    BigDecimal getBigDecimal(SolidResultSet s_resultset) throws SQLException {
        return BigDecimal.valueOf(getData());
    }

    void setBigDecimal(BigDecimal x) throws SQLException {
        // Digits beyond double precision are lost, so a 20-digit decimal is stored rounded.
        s_value = x.doubleValue();
    }

    public void setParameterData() throws SQLException {
        s_Chk();
        try
        {
            synchronized(s_connection.s_mutex) {
            stmtHandler_.SetDoubleParam(s_columnnumber_, s_value);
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
