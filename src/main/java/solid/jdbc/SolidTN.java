/*
 * Converts between JDBC types and NUMERIC or DECIMAL data, which the handle exchanges as decimal
 * text. getData parses that text into a BigDecimal on each call. The getters narrow it, checking
 * the range through a double for the integer types. The setters build a plain decimal string in
 * s_value, which setParameterData sends under the connection's mutex.
 */
package solid.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;

import ssa.SSA_STMT;
import ssa.SsaException;

/**
 * Converter for NUMERIC and DECIMAL columns and parameters; the value travels as a decimal
 * string.
 */
final class SolidTN extends SolidTA
{
    /**
     * Pending parameter as plain decimal text with no exponent.
     */
    private String s_value;

    SolidTN(SolidConnection s_connection, int columnnumber, SSA_STMT stmtHandler) {
    super(s_connection, stmtHandler, columnnumber);
    }

    private BigDecimal getData() throws SQLException {
        s_Chk();
        BigDecimal value = null;
        try
        {
            // The handle's text is trimmed before parsing, and text that still is not a number is
            // reported as "22005".
            value = new BigDecimal(stmtHandler_.GetDecimalData(s_columnnumber_).trim());
        }
        catch(SsaException ex)
        {
            s_connection.s_AddAndThrowError(ex);
        }
        catch(IOException ex)
        {
            s_connection.s_AddAndThrowError("08S01");
        }
        catch(NumberFormatException ex)
        {
            s_connection.s_AddAndThrowError("22005");
        }
        return value;
    }

    String getString(SolidResultSet s_resultset) throws SQLException {
        // toPlainString avoids exponent notation, so a value held as 1E+3 is returned as "1000".
        return getData().toPlainString();
    }

    void setString(String x) throws SQLException {
        try
        {
            setBigDecimal(new BigDecimal(x.trim()));
        }
        catch(NumberFormatException ex)
        {
            s_connection.s_AddAndThrowError("22005");
        }
    }

    boolean getBoolean(SolidResultSet s_resultset) throws SQLException {
        // Compares by sign, not by text, so 0.00 reads as false.
        return getData().signum() != 0;
    }

    void setBoolean(boolean x) throws SQLException {
        s_value = x ? "1" : "0";
    }

    byte getByte(SolidResultSet s_resultset) throws SQLException {
        // The range check works on the double, and the cast then truncates toward zero, so 12.9
        // gives 12 and -12.9 gives -12.
        double value = getData().doubleValue();
        ChkDoubleToByte(s_resultset, value);
        return (byte) value;
    }

    void setByte(byte x) throws SQLException {
        s_value = Byte.toString(x);
    }

    short getShort(SolidResultSet s_resultset) throws SQLException {
        double value = getData().doubleValue();
        ChkDoubleToShort(s_resultset, value);
        return (short) value;
    }

    void setShort(short x) throws SQLException {
        s_value = Short.toString(x);
    }

    int getInt(SolidResultSet s_resultset) throws SQLException {
        double value = getData().doubleValue();
        ChkDoubleToInt(s_resultset, value);
        return (int) value;
    }

    void setInt(int x) throws SQLException {
        s_value = Integer.toString(x);
    }

    long getLong(SolidResultSet s_resultset) throws SQLException {
        BigDecimal value = getData();
        ChkDoubleToLong(s_resultset, value.doubleValue());
        // The double serves only the range check; longValue takes the digits from the BigDecimal,
        // so a 19-digit value keeps digits a double would round.
        return value.longValue();
    }

    void setLong(long x) throws SQLException {
        s_value = Long.toString(x);
    }

    float getFloat(SolidResultSet s_resultset) throws SQLException {
        return getData().floatValue();
    }

    void setFloat(float x) throws SQLException {
        setDouble(x);
    }

    double getDouble(SolidResultSet s_resultset) throws SQLException {
        return getData().doubleValue();
    }

    void setDouble(double x) throws SQLException {
        // NaN and infinities have no decimal form, and BigDecimal.valueOf would throw
        // NumberFormatException for them.
        if (Double.isNaN(x) || Double.isInfinite(x))
            s_connection.s_AddAndThrowError("22005");
        // BigDecimal.valueOf goes through Double.toString, so 0.1 is stored as "0.1" instead of
        // its full binary expansion.
        setBigDecimal(BigDecimal.valueOf(x));
    }

    BigDecimal getBigDecimal(SolidResultSet s_resultset, int scale) throws SQLException {
        // Rounds half up, so 2.345 at scale 2 gives 2.35.
        return getData().setScale(scale, RoundingMode.HALF_UP);
    }

    BigDecimal getBigDecimal(SolidResultSet s_resultset) throws SQLException {
        return getData();
    }

    void setBigDecimal(BigDecimal x) throws SQLException {
        s_value = x.toPlainString();
    }

    public void setParameterData() throws SQLException {
        s_Chk();
        try
        {
            synchronized(s_connection.s_mutex) {
            stmtHandler_.SetDecimalParam(s_columnnumber_, s_value);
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
