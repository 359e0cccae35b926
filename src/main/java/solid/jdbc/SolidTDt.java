/*
 * Converts DATE values between the handle's SsaDate, which holds year, 1-based month and day, and
 * java.sql.Date or Timestamp, with an optional Calendar. Getters read from the handle on each call
 * and build the Date through the inherited createDate. Setters break the given instant into
 * calendar fields and keep an SsaDate until setParameterData sends it under the connection's
 * mutex. String access goes through Date's yyyy-mm-dd text form in both directions.
 */
package solid.jdbc;

import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

import ssa.SSA_STMT;
import ssa.SsaDate;
import ssa.SsaException;

/**
 * Converter for DATE columns and parameters.
 */
final class SolidTDt extends SolidTA
{
    private SsaDate s_value;

    SolidTDt(SolidConnection s_connection, int columnnumber, SSA_STMT stmtHandler) {
    super(s_connection, stmtHandler, columnnumber);
    }

    private SsaDate getData() throws SQLException {
        s_Chk();
        SsaDate value = null;
        try
        {
            // A fresh SsaDate is passed in and the returned object is the one used.
            value = stmtHandler_.GetDateData(s_columnnumber_, new SsaDate());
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
        return getDate(s_resultset).toString();
    }

    void setString(String x) throws SQLException {
        try
        {
            setDate(Date.valueOf(x.trim()));
        }
        catch(IllegalArgumentException ex)
        {
            s_InvDt();
        }
    }

    Date getDate(SolidResultSet s_resultset, Calendar cal) throws SQLException {
        SsaDate value = getData();
        Date date = null;
        try
        {
            // Any exception while building the Date is reported as an invalid date instead of
            // passing through.
            date = createDate(value.year, value.month, value.day, cal);
        }
        catch(Exception ex)
        {
            s_InvDt();
        }
        return date;
    }

    Timestamp getTimestamp(SolidResultSet s_resultset, Calendar cal) throws SQLException {
        // The Timestamp holds the same millisecond instant as the Date produced for that calendar,
        // with zero nanoseconds.
        return new Timestamp(getDate(s_resultset, cal).getTime());
    }

    void setDate(Date x, Calendar cal) throws SQLException {
        // The caller's Calendar is cloned so that setTime does not change it; with no calendar the
        // connection's shared temporary one is used.
        Calendar c = (cal == null) ? s_connection.getTmpCalendar() : (Calendar) cal.clone();
        c.setTime(x);
        // Calendar.MONTH counts from 0, so March reads as 2 and is stored as 3; any time of day is
        // dropped.
        s_value = new SsaDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    void setTimestamp(Timestamp x, Calendar cal) throws SQLException {
        setDate(new Date(x.getTime()), cal);
    }

    public void setParameterData() throws SQLException {
        s_Chk();
        try
        {
            synchronized(s_connection.s_mutex) {
            stmtHandler_.SetDateParam(s_columnnumber_, s_value);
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
