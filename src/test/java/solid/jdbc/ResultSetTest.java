/*
 * Tests reading a result set from one connection shared by all tests. start creates RS_TYPES, with
 * seventeen columns of different types, one fully filled row (ID 1) and one row holding only ID
 * (ID 2), plus RS_SCROLL holding IDs 1 to 5. row positions a new result set on the row with a
 * given ID, and most tests read through it. The tests check typed getters by index and by name,
 * conversions and their limits, reads of null, scrolling, streaming a long binary value, column
 * metadata, and the SQLStates for bad columns, bad positions and a closed result set.
 */
package solid.jdbc;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DataTruncation;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandinServer;

public class ResultSetTest {
  private static StandinServer srv;
  private static Connection con;

  @BeforeClass
  public static void start() throws Exception {
    srv = StandinServer.start(0, "user", "pass");
    con = DriverManager.getConnection("jdbc:solid://127.0.0.1:" + srv.getPort() + "/user/pass");
    Statement st = con.createStatement();
    st.executeUpdate("CREATE TABLE RS_TYPES (ID INTEGER, SI SMALLINT, TI TINYINT, BI BIGINT,"
        + " N NUMERIC(10,2), R REAL, D DOUBLE PRECISION, C CHAR(4), V VARCHAR(20), LV LONG VARCHAR,"
        + " W WVARCHAR(10), B BINARY(2), VB VARBINARY(10), LVB LONG VARBINARY,"
        + " DT DATE, TM TIME, TS TIMESTAMP)");
    // Row 1 sets every column; row 2 leaves all but ID null for nullsReadAsZeroOrNull.
    st.executeUpdate("INSERT INTO RS_TYPES VALUES (1, -5, 7, 9000000000, 12345.67, 1.25, 2.5,"
        + " 'abcd', '123', 'long text', 'wide', X'CAFE', X'0102', X'FF',"
        + " DATE '2024-02-29', TIME '13:45:10', TIMESTAMP '2024-02-29 13:45:10.5')");
    st.executeUpdate("INSERT INTO RS_TYPES (ID) VALUES (2)");
    st.executeUpdate("CREATE TABLE RS_SCROLL (ID INTEGER)");
    for (int i = 1; i <= 5; i++)
      st.executeUpdate("INSERT INTO RS_SCROLL VALUES (" + i + ")");
  }

  @AfterClass
  public static void stop() throws Exception {
    con.close();
    srv.close();
  }

  /**
   * Returns a result set already on its first row and fails the test if no row has the ID.
   */
  static ResultSet row(int id) throws SQLException {
    ResultSet rs = con.createStatement().executeQuery("SELECT * FROM RS_TYPES WHERE ID = " + id);
    assertTrue(rs.next());
    return rs;
  }

  @Test
  public void everyTypeReadsByIndexAndName() throws Exception {
    ResultSet rs = row(1);
    assertEquals(1, rs.getInt(1));
    assertEquals(-5, rs.getShort("SI"));
    // The lower-case name "ti" still finds column TI, so names match without regard to case.
    assertEquals(7, rs.getByte("ti"));
    assertEquals(9000000000L, rs.getLong("BI"));
    assertEquals(new BigDecimal("12345.67"), rs.getBigDecimal("N"));
    assertEquals(1.25f, rs.getFloat("R"), 0);
    assertEquals(2.5, rs.getDouble(7), 0);
    assertEquals("abcd", rs.getString("C"));
    assertEquals("123", rs.getString("V"));
    assertEquals("long text", rs.getString("LV"));
    assertEquals("wide", rs.getString("W"));
    assertArrayEquals(new byte[] {(byte) 0xCA, (byte) 0xFE}, rs.getBytes("B"));
    assertArrayEquals(new byte[] {1, 2}, rs.getBytes("VB"));
    assertArrayEquals(new byte[] {(byte) 0xFF}, rs.getBytes("LVB"));
    assertEquals(Date.valueOf("2024-02-29"), rs.getDate("DT"));
    assertEquals(Time.valueOf("13:45:10"), rs.getTime("TM"));
    assertEquals(Timestamp.valueOf("2024-02-29 13:45:10.5"), rs.getTimestamp("TS"));
    // wasNull reflects only the last get, here the non-null TS.
    assertFalse(rs.wasNull());

    // getObject returns the Java class that fits each column type, e.g. Long for BIGINT and
    // BigDecimal for NUMERIC.
    assertEquals(Integer.valueOf(1), rs.getObject("ID"));
    assertEquals(Long.valueOf(9000000000L), rs.getObject("BI"));
    assertEquals(new BigDecimal("12345.67"), rs.getObject("N"));
    assertEquals(Double.valueOf(2.5), rs.getObject("D"));
    assertEquals("wide", rs.getObject("W"));
    assertArrayEquals(new byte[] {1, 2}, (byte[]) rs.getObject("VB"));
    assertEquals(Date.valueOf("2024-02-29"), rs.getObject("DT"));
    assertEquals(Timestamp.valueOf("2024-02-29 13:45:10.5"), rs.getObject("TS"));
  }

  @Test
  public void valuesConvertWithinTheirLimits() throws Exception {
    ResultSet rs = row(1);
    assertEquals("-5", rs.getString("SI"));
    assertEquals("9000000000", rs.getString("BI"));
    assertEquals(12345.67, rs.getDouble("N"), 1e-9);
    assertEquals(-5L, rs.getLong("SI"));
    // The VARCHAR value '123' is parsed as an integer.
    assertEquals(123, rs.getInt("V"));
    // A DATE read as a timestamp gets midnight, and a TIMESTAMP read as a date drops its time.
    assertEquals(Timestamp.valueOf("2024-02-29 00:00:00"), rs.getTimestamp("DT"));
    assertEquals(Date.valueOf("2024-02-29"), rs.getDate("TS"));

    // No warnings exist before the lossy read below.
    assertNull(rs.getWarnings());
    // Reading 2.5 as an int truncates it to 2 and attaches a DataTruncation warning; clearWarnings
    // then removes it.
    assertEquals(2, rs.getInt("D"));
    assertTrue(rs.getWarnings() instanceof DataTruncation);
    rs.clearWarnings();

    // Each pair names a getter and a column with no conversion between them; BI holds 9000000000,
    // which is beyond int range.
    String[][] impossible = {{"Date", "ID"}, {"Bytes", "ID"}, {"Int", "C"}, {"Time", "B"}, {"Int", "BI"}};
    for (String[] p : impossible) {
      try {
        // The getter is called through reflection, so its SQLException arrives as the cause of an
        // InvocationTargetException.
        ResultSet.class.getMethod("get" + p[0], String.class).invoke(rs, p[1]);
        fail("get" + p[0] + "(" + p[1] + ")");
      } catch (java.lang.reflect.InvocationTargetException e) {
        assertTrue(p[0] + " " + p[1], e.getCause() instanceof SQLException);
      }
    }
  }

  @Test
  public void nullsReadAsZeroOrNull() throws Exception {
    ResultSet rs = row(2);
    // A null SMALLINT reads as 0, and only wasNull tells it from a real zero.
    assertEquals(0, rs.getInt("SI"));
    assertTrue(rs.wasNull());
    assertEquals(0, rs.getDouble("D"), 0);
    assertNull(rs.getString("V"));
    assertNull(rs.getBytes("LVB"));
    assertNull(rs.getTimestamp("TS"));
    // After a null getObject wasNull is true; the non-null getInt that follows resets it to false.
    assertNull(rs.getObject("N"));
    assertTrue(rs.wasNull());
    assertEquals(2, rs.getInt("ID"));
    assertFalse(rs.wasNull());
  }

  @Test
  public void scrollableResultSetMovesBothWays() throws Exception {
    // Scroll-insensitive and read-only over IDs 1 to 5.
    Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    ResultSet rs = st.executeQuery("SELECT ID FROM RS_SCROLL ORDER BY ID");
    assertTrue(rs.isBeforeFirst());
    assertTrue(rs.last());
    assertEquals(5, rs.getInt(1));
    assertEquals(5, rs.getRow());
    assertTrue(rs.previous());
    assertEquals(4, rs.getInt(1));
    assertTrue(rs.absolute(2));
    assertEquals(2, rs.getInt(1));
    // relative(2) from row 2 moves to row 4.
    assertTrue(rs.relative(2));
    assertEquals(4, rs.getInt(1));
    // A negative position counts from the end: -5 of five rows is row 1.
    assertTrue(rs.absolute(-5));
    assertEquals(1, rs.getInt(1));
    assertTrue(rs.isFirst());
    // previous from the first row moves before it and returns false, and next comes back to row 1.
    assertFalse(rs.previous());
    assertTrue(rs.next());
    assertEquals(1, rs.getInt(1));
    // Row 9 lies past the five rows, so the cursor is left after the last row and previous returns
    // row 5.
    assertFalse(rs.absolute(9));
    assertTrue(rs.isAfterLast());
    assertTrue(rs.previous());
    assertEquals(5, rs.getInt(1));
    assertTrue(rs.first());
    assertEquals(1, rs.getInt(1));

    rs = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
        .executeQuery("SELECT ID FROM RS_SCROLL");
    assertTrue(rs.next());
    try {
      rs.previous();
      fail("previous on a forward-only result set");
    } catch (SQLException e) {
      // Moving backward on a forward-only result set fails with D1100.
      assertEquals("D1100", e.getSQLState());
    }
  }

  @Test
  public void longBinaryValuesStreamInPieces() throws Exception {
    Statement st = con.createStatement();
    st.executeUpdate("CREATE TABLE RS_BLOB (B LONG VARBINARY)");
    // Twenty thousand bytes with i*7+1 cut to a byte, written as two hex digits each into the
    // insert's literal.
    byte[] want = new byte[20000];
    StringBuilder hex = new StringBuilder();
    for (int i = 0; i < want.length; i++) {
      want[i] = (byte) (i * 7 + 1);
      hex.append(String.format("%02X", want[i] & 0xff));
    }
    st.executeUpdate("INSERT INTO RS_BLOB VALUES (X'" + hex + "')");
    ResultSet rs = st.executeQuery("SELECT B FROM RS_BLOB");
    assertTrue(rs.next());
    // Read as characters, each byte becomes one char with value 0 to 255, as the last byte is
    // checked.
    java.io.Reader r = rs.getCharacterStream("B");
    // One char more than expected, so any extra char would be counted and fail the length check.
    char[] chars = new char[want.length + 1];
    int total = 0;
    // Keeps reading until read returns -1 at the end of the value.
    for (int n; (n = r.read(chars, total, chars.length - total)) > 0; )
      total += n;
    assertEquals(want.length, total);
    assertEquals((char) (want[19999] & 0xff), chars[19999]);
  }

  @Test
  public void metaDataDescribesTheColumns() throws Exception {
    ResultSetMetaData md = row(1).getMetaData();
    assertEquals(17, md.getColumnCount());
    assertEquals("ID", md.getColumnName(1));
    assertEquals("TS", md.getColumnLabel(17));
    // W, a WVARCHAR, is expected to report VARCHAR, like V.
    int[] types = {Types.INTEGER, Types.SMALLINT, Types.TINYINT, Types.BIGINT, Types.NUMERIC,
        Types.REAL, Types.DOUBLE, Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.VARCHAR,
        Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.DATE, Types.TIME, Types.TIMESTAMP};
    for (int i = 0; i < types.length; i++)
      assertEquals(md.getColumnName(i + 1), types[i], md.getColumnType(i + 1));
    // N is NUMERIC(10,2), so its scale is 2.
    assertEquals(2, md.getScale(5));
    assertEquals("java.sql.Timestamp", md.getColumnClassName(17));
    assertEquals(ResultSetMetaData.columnNullable, md.isNullable(2));
  }

  @Test
  public void badColumnsAndPositionsAreErrors() throws Exception {
    ResultSet rs = con.createStatement().executeQuery("SELECT ID FROM RS_SCROLL ORDER BY ID");
    // Collects the SQLState of each failing read so one assert checks all three.
    String[] states = new String[3];
    // Reading before next gives D24000, column 2 of a one-column result gives D1002, and an
    // unknown name gives D0022.
    try { rs.getInt(1); } catch (SQLException e) { states[0] = e.getSQLState(); }
    rs.next();
    try { rs.getInt(2); } catch (SQLException e) { states[1] = e.getSQLState(); }
    try { rs.getInt("NOPE"); } catch (SQLException e) { states[2] = e.getSQLState(); }
    assertArrayEquals(new String[] {"D24000", "D1002", "D0022"}, states);
    rs.close();
    try {
      rs.next();
      fail("next on a closed result set");
    } catch (SQLException e) {
      assertEquals("D24000", e.getSQLState());
    }
  }
}
