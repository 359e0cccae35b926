/*
 * Tests prepared statements on one connection that all tests share, opened in start and closed in
 * stop before the server. start creates PS_T with thirteen columns of different types, and
 * preparedOnceExecutedMany fills it with rows 1 to 3. The tests check binding and reading back
 * each type, with and without a UTC calendar. They also check parameter index, range and
 * conversion errors with their SQLStates, reuse of a prepared form from the statement cache, and
 * the different SQLStates for a query timeout and a cancel.
 */
package solid.jdbc;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandinServer;

public class PreparedStatementTest {
  private static StandinServer srv;
  /**
   * Shared by every test, so tables created by one test stay visible to the others.
   */
  private static Connection con;

  @BeforeClass
  public static void start() throws Exception {
    srv = StandinServer.start(0, "user", "pass");
    con = DriverManager.getConnection(url());
    con.createStatement().executeUpdate("CREATE TABLE PS_T (I INTEGER, S SMALLINT, T TINYINT, B BIGINT,"
        + " BO BIT, D DOUBLE PRECISION, R REAL, N NUMERIC(10,2), V VARCHAR(10), VB VARBINARY(10),"
        + " DT DATE, TM TIME, TS TIMESTAMP)");
  }

  /**
   * User and password are given as path segments after the host and port.
   */
  static String url() {
    return "jdbc:solid://127.0.0.1:" + srv.getPort() + "/user/pass";
  }

  @AfterClass
  public static void stop() throws Exception {
    con.close();
    srv.close();
  }

  @Test
  public void preparedOnceExecutedMany() throws Exception {
    // One prepared form is executed again with new bindings; its thirteen placeholders match the
    // thirteen columns of PS_T in order.
    PreparedStatement ins = con.prepareStatement("INSERT INTO PS_T VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
    Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    for (int k = 1; k <= 2; k++) {
      ins.setInt(1, k);
      ins.setShort(2, (short) -k);
      ins.setByte(3, (byte) k);
      ins.setLong(4, 9000000000L + k);
      ins.setBoolean(5, k == 1);
      ins.setDouble(6, k + 0.5);
      ins.setFloat(7, 1.25f);
      // String concatenation gives 12.31 for k = 1 and 12.32 for k = 2, both within NUMERIC(10,2).
      ins.setBigDecimal(8, new BigDecimal("12.3" + k));
      ins.setString(9, "v" + k);
      ins.setBytes(10, new byte[] {(byte) k, 2});
      // For example, k = 1 gives 2024-02-21 and k = 2 gives 2024-02-22.
      ins.setDate(11, Date.valueOf("2024-02-2" + k));
      if (k == 1) {
        ins.setTime(12, Time.valueOf("13:45:10"));
        ins.setTimestamp(13, Timestamp.valueOf("2024-02-29 13:45:10.25"));
      } else {
        // Row 2 is bound through a UTC calendar and later read back with the same calendar, so the
        // compare does not depend on the default time zone; 3600000 ms is 01:00:00 UTC and 0 is
        // the epoch.
        ins.setTime(12, new Time(3600000L), utc);
        ins.setTimestamp(13, new Timestamp(0L), utc);
      }
      assertEquals(1, ins.executeUpdate());
    }
    // clearParameters drops the earlier bindings, so row 3 has only I = 3, set through setObject,
    // and every other column is null.
    ins.clearParameters();
    ins.setObject(1, 3);
    for (int i = 2; i <= 13; i++)
      ins.setNull(i, Types.NULL);
    // An insert makes execute return false, and the row count is then read from getUpdateCount.
    assertFalse(ins.execute());
    assertEquals(1, ins.getUpdateCount());

    PreparedStatement q = con.prepareStatement("SELECT * FROM PS_T WHERE I = ?");
    // Result and parameter metadata are read from the prepared form before any execution.
    assertEquals(13, q.getMetaData().getColumnCount());
    assertEquals(Types.TIMESTAMP, q.getMetaData().getColumnType(13));
    ParameterMetaData pmd = q.getParameterMetaData();
    assertEquals(1, pmd.getParameterCount());
    assertEquals(Types.INTEGER, pmd.getParameterType(1));

    q.setInt(1, 1);
    ResultSet rs = q.executeQuery();
    assertTrue(rs.next());
    assertEquals(-1, rs.getShort("S"));
    assertEquals(9000000001L, rs.getLong("B"));
    assertTrue(rs.getBoolean("BO"));
    assertEquals(1.25f, rs.getFloat("R"), 0);
    assertEquals(new BigDecimal("12.31"), rs.getBigDecimal("N"));
    assertEquals("v1", rs.getString("V"));
    assertArrayEquals(new byte[] {1, 2}, rs.getBytes("VB"));
    assertEquals(Date.valueOf("2024-02-21"), rs.getDate("DT"));
    assertEquals(Time.valueOf("13:45:10"), rs.getTime("TM"));
    assertEquals(Timestamp.valueOf("2024-02-29 13:45:10.25"), rs.getTimestamp("TS"));
    assertFalse(rs.next());

    // The string "2" bound to the INTEGER parameter is converted, so row 2 is selected.
    q.setString(1, "2");
    rs = q.executeQuery();
    assertTrue(rs.next());
    assertEquals(2.5, rs.getDouble("D"), 0);
    assertEquals(new Time(3600000L), rs.getTime("TM", utc));
    assertEquals(new Timestamp(0L), rs.getTimestamp("TS", utc));

    // Row 3 has nulls everywhere except I, so getString returns null and wasNull reports it.
    q.setObject(1, Integer.valueOf(3));
    rs = q.executeQuery();
    assertTrue(rs.next());
    assertNull(rs.getString("V"));
    assertTrue(rs.wasNull());
    q.close();
    ins.close();
  }

  @Test
  public void parameterRules() throws Exception {
    PreparedStatement ps = con.prepareStatement("SELECT I FROM PS_T WHERE I = ? AND S < ?");
    // Each slot holds the SQLState of one failing call, or null if it did not throw, so the final
    // assert checks all five together.
    String[] states = new String[5];
    // Index 0 and index 3 lie outside 1..2 (S1093); 40000 is beyond SMALLINT for S (22005); "x" is
    // not a number (22005); executing with parameter 2 unset gives D1105.
    try { ps.setInt(0, 1); } catch (SQLException e) { states[0] = e.getSQLState(); }
    try { ps.setInt(3, 1); } catch (SQLException e) { states[1] = e.getSQLState(); }
    try { ps.setInt(2, 40000); } catch (SQLException e) { states[2] = e.getSQLState(); }
    try { ps.setString(1, "x"); } catch (SQLException e) { states[3] = e.getSQLState(); }
    ps.setInt(1, 1);
    try { ps.executeQuery(); } catch (SQLException e) { states[4] = e.getSQLState(); }
    assertArrayEquals(new String[] {"S1093", "S1093", "22005", "22005", "D1105"}, states);
    // Short.MAX_VALUE fits, and row 1, with S = -1, is below it; the minimum values then match
    // nothing.
    ps.setShort(2, Short.MAX_VALUE);
    assertTrue(ps.executeQuery().next());
    ps.setInt(1, Integer.MIN_VALUE);
    ps.setShort(2, Short.MIN_VALUE);
    assertFalse(ps.executeQuery().next());
    // -128 is the lowest byte, so getByte succeeds, while 32768 is one above Short.MAX_VALUE, so
    // getShort must throw.
    ResultSet r = con.createStatement().executeQuery("SELECT CAST(-128 AS BIGINT), CAST(32768 AS DOUBLE PRECISION)");
    assertTrue(r.next());
    assertEquals(-128, r.getByte(1));
    try { r.getShort(2); fail("32768 as a short"); } catch (SQLException e) { }
    try {
      ps.setDate(1, Date.valueOf("2024-01-01"));
      fail("a date into an integer parameter");
    } catch (SQLException e) {
      assertTrue(e.getMessage().contains("Invalid Conversion"));
    }
    // VB is VARBINARY(10), so eleven bytes raise DataTruncation reporting a transfer size of 10.
    PreparedStatement v = con.prepareStatement("SELECT I FROM PS_T WHERE VB = ?");
    try {
      v.setBytes(1, new byte[11]);
      fail("a value longer than the parameter");
    } catch (java.sql.DataTruncation e) {
      assertEquals(10, e.getTransferSize());
    }
  }

  @Test
  public void statementCacheReusesThePreparedForm() throws Exception {
    Properties p = new Properties();
    // Lets this connection keep up to four prepared forms.
    p.setProperty("StatementCache", "4");
    Connection c = DriverManager.getConnection(url(), p);
    // each on a new statement: re-preparing on a statement with a cursor name in the cache
    // flushes the cache
    c.createStatement().executeUpdate("CREATE TABLE PS_C (V INTEGER)");
    c.createStatement().executeUpdate("INSERT INTO PS_C VALUES (1)");
    String sql = "SELECT V FROM PS_C WHERE V > ?";
    PreparedStatement ps = c.prepareStatement(sql);
    ps.setInt(1, 0);
    ResultSet rs = ps.executeQuery();
    assertTrue(rs.next());
    assertEquals(1, rs.getInt(1));
    ps.close();
    c.createStatement().executeUpdate("DROP TABLE PS_C");
    try {
      // The trailing space makes different SQL text, which misses the cache and is prepared on the
      // server, where it fails because PS_C is gone.
      c.prepareStatement(sql + " ");
      fail("prepared on the server without the table");
    } catch (SQLException e) {
    }
    ps = c.prepareStatement(sql); // from the cache: no server round trip
    c.createStatement().executeUpdate("CREATE TABLE PS_C (V INTEGER)");
    c.createStatement().executeUpdate("INSERT INTO PS_C VALUES (2)");
    ps.setInt(1, 0);
    // The cached form runs against the recreated table and sees only the new row with value 2.
    rs = ps.executeQuery();
    assertTrue(rs.next());
    assertEquals(2, rs.getInt(1));
    assertFalse(rs.next());
    c.close();
  }

  @Test
  public void queryTimeoutAndCancelReachTheServer() throws Exception {
    // A 100000 by 100000 cross join runs long enough for a one-second timeout; the parameter makes
    // it a prepared query.
    String slow = "SELECT COUNT(*) FROM SYSTEM_RANGE(1, 100000) A, SYSTEM_RANGE(1, 100000) B WHERE A.X + B.X = 3 AND B.X > ?";
    PreparedStatement ps = con.prepareStatement(slow);
    ps.setQueryTimeout(1);
    assertEquals(1, ps.getQueryTimeout());
    ps.setInt(1, 0);
    long t0 = System.currentTimeMillis();
    try {
      ps.executeQuery();
      fail("timeout");
    } catch (SQLException e) {
      long ms = System.currentTimeMillis() - t0;
      // The bounds require the failure to come after roughly the timeout, not at once, and not to
      // hang.
      assertTrue(ms > 500 && ms < 20000 && e.getMessage().contains("canceled"));
      assertEquals("HYT00", e.getSQLState());
    }
    // Zero turns the timeout off, so only the cancel can stop the next run.
    ps.setQueryTimeout(0);
    final PreparedStatement cs = ps;
    // Another thread cancels after 500 ms; its exceptions are swallowed, so a missed cancel shows
    // as the query not failing.
    Thread t = new Thread(() -> {
      try { Thread.sleep(500); cs.cancel(); } catch (Exception e) { }
    });
    t.start();
    t0 = System.currentTimeMillis();
    try {
      ps.executeQuery();
      fail("cancel");
    } catch (SQLException e) {
      long ms = System.currentTimeMillis() - t0;
      assertTrue(ms > 400 && ms < 20000 && e.getMessage().contains("canceled"));
      assertEquals("HY008", e.getSQLState());
    }
    // Waits for the canceling thread before closing the statement it uses.
    t.join();
    ps.close();
  }
}
