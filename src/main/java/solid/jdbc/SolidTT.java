/*
 * Converts TIME values between the handle's SsaTime and java.sql.Time, with an optional Calendar.
 * Getters read from the handle on each call and build the Time through the inherited createTime
 * from hour, minute and second. Setters take those fields from the calendar and keep an SsaTime
 * until setParameterData sends it under the connection's mutex. String access uses Time's hh:mm:ss
 * form.
 */
package solid.jdbc;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

import ssa.SSA_STMT;
import ssa.SsaException;
import ssa.SsaTime;

/**
 * Converter for TIME columns and parameters.
 */
final class SolidTT extends SolidTA
{
    private SsaTime s_value;

    SolidTT(SolidConnection s_connection, int columnnumber, SSA_STMT stmtHandler) {
    super(s_connection, stmtHandler, columnnumber);
    }

    private SsaTime getData() throws SQLException {
        s_Chk();
        SsaTime value = null;
        try
        {
            value = stmtHandler_.GetTimeData(s_columnnumber_, new SsaTime());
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
        return getTime(s_resultset).toString();
    }

    void setString(String x) throws SQLException {
        try
        {
            // Time.valueOf takes only hh:mm:ss; other text is reported through s_InvDt.
            setTime(Time.valueOf(x.trim()));
        }
        catch(IllegalArgumentException ex)
        {
            s_InvDt();
        }
    }

    Time getTime(SolidResultSet s_resultset, Calendar cal) throws SQLException {
        SsaTime value = getData();
        Time time = null;
        try
        {
            // Any failure while building the Time is reported as an invalid time.
            time = createTime(value.hour, value.minute, value.second, cal);
        }
        catch(Exception ex)
        {
            s_InvDt();
        }
        return time;
    }

    void setTime(Time x, Calendar cal) throws SQLException {
        // The caller's Calendar is cloned so that setTime does not change it; with no calendar the
        // connection's shared temporary one is used.
        Calendar c = (cal == null) ? s_connection.getTmpCalendar() : (Calendar) cal.clone();
        c.setTime(x);
        // HOUR_OF_DAY gives 0 to 23, so 3 PM is 15. Milliseconds are not read, so 10:15:30.500 is
        // stored as 10:15:30.
        s_value = new SsaTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), 0);
    }

    public void setParameterData() throws SQLException {
        s_Chk();
        try
        {
            synchronized(s_connection.s_mutex) {
            stmtHandler_.SetTimeParam(s_columnnumber_, s_value);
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
