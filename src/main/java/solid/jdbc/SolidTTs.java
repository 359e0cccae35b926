/*
 * Converts a TIMESTAMP column value read from the statement into Timestamp, Date, Time or String,
 * and converts a Timestamp, Date or String parameter into an SsaTimestamp sent to the server.
 * Every read fetches a fresh SsaTimestamp through getData and builds the Java object from its
 * fields with the inherited create methods. Every set only stores s_value, and setParameterData
 * later sends it under the connection's mutex.
 */
package solid.jdbc;

import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import ssa.SSA_STMT;
import ssa.SsaException;
import ssa.SsaTimestamp;

/**
 * Converter for TIMESTAMP columns and parameters; the fraction is in nanoseconds.
 */
final class SolidTTs extends SolidTA
{
    /**
     * Parameter value built by setTimestamp; setParameterData sends it.
     */
    private SsaTimestamp s_value;

    SolidTTs(SolidConnection s_connection, int columnnumber, SSA_STMT stmtHandler) {
    super(s_connection, stmtHandler, columnnumber);
    }

    /**
     * The statement fills a new SsaTimestamp for this column, and errors go to the connection: an
     * SsaException keeps its own state, while an IOException becomes 08S01, which SsaException's
     * table names a communication link failure.
     */
    private SsaTimestamp getData() throws SQLException {
        s_Chk();
        SsaTimestamp value = null;
        try
        {
            value = stmtHandler_.GetTimestampData(s_columnnumber_, new SsaTimestamp());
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
        return getTimestamp(s_resultset).toString();
    }

    /**
     * Timestamp.valueOf needs the yyyy-[m]m-[d]d hh:mm:ss[.f...] form, so the surrounding blanks
     * are trimmed first; any other text raises IllegalArgumentException and is reported as an
     * invalid datetime.
     */
    void setString(String x) throws SQLException {
        try
        {
            setTimestamp(Timestamp.valueOf(x.trim()));
        }
        catch(IllegalArgumentException ex)
        {
            s_InvDt();
        }
    }

    Timestamp getTimestamp(SolidResultSet s_resultset, Calendar cal) throws SQLException {
        SsaTimestamp value = getData();
        Timestamp ts = null;
        try
        {
            // Any exception from createTimestamp, for example on out-of-range fields, is turned
            // into the invalid datetime error.
            ts = createTimestamp(value.year, value.month, value.day, value.hour, value.minute, value.second,
                value.fraction, cal);
        }
        catch(Exception ex)
        {
            s_InvDt();
        }
        return ts;
    }

    Date getDate(SolidResultSet s_resultset, Calendar cal) throws SQLException {
        SsaTimestamp value = getData();
        Date date = null;
        try
        {
            date = createDate(value.year, value.month, value.day, cal);
        }
        catch(Exception ex)
        {
            s_InvDt();
        }
        return date;
    }

    Time getTime(SolidResultSet s_resultset, Calendar cal) throws SQLException {
        SsaTimestamp value = getData();
        Time time = null;
        try
        {
            time = createTime(value.hour, value.minute, value.second, cal);
        }
        catch(Exception ex)
        {
            s_InvDt();
        }
        return time;
    }

    void setTimestamp(Timestamp x, Calendar cal) throws SQLException {
        // A passed calendar is cloned so that setTime does not change the caller's object.
        Calendar c = (cal == null) ? s_connection.getTmpCalendar() : (Calendar) cal.clone();
        c.setTime(x);
        // Calendar.MONTH counts from 0, so January (0) becomes month 1 as SsaTimestamp expects.
        // The fraction comes from getNanos rather than the calendar, which keeps the full
        // nanoseconds, for example 123456789 and not only 123 milliseconds.
        s_value = new SsaTimestamp(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
            c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), x.getNanos());
    }

    void setDate(Date x, Calendar cal) throws SQLException {
        // The Date's millisecond value becomes a Timestamp, so its time of day and milliseconds
        // are kept too.
        setTimestamp(new Timestamp(x.getTime()), cal);
    }

    public void setParameterData() throws SQLException {
        s_Chk();
        try
        {
            synchronized(s_connection.s_mutex) {
            stmtHandler_.SetTimestampParam(s_columnnumber_, s_value);
            }
        }
        catch(SsaException ex)
        {
            s_connection.s_AddAndThrowError(ex);
        }
        catch(IOException ex)
        {
            // An IOException while sending is reported as HYT00, the timeout state in
            // SsaException's table.
            s_connection.s_AddAndThrowError("HYT00");
        }
    }
}
