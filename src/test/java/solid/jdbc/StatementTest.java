/*
 * Tests plain statements on one connection that all tests share, opened in start and closed in
 * stop before the server. Each test creates its own table, so the tests do not depend on one
 * another's rows. They check the row counts from executeUpdate, how execute, getResultSet,
 * getUpdateCount and getMoreResults report results, the limit set by setMaxRows, and the errors
 * for a server failure, a wrong kind of execution and a closed statement.
 */
package solid.jdbc;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandinServer;

public class StatementTest {
  private static StandinServer srv;
  private static Connection con;

  @BeforeClass
  public static void start() throws Exception {
    srv = StandinServer.start(0, "user", "pass");
    con = DriverManager.getConnection("jdbc:solid://127.0.0.1:" + srv.getPort() + "/user/pass");
  }

  @AfterClass
  public static void stop() throws Exception {
    con.close();
    srv.close();
  }

  /**
   * Runs a COUNT(*) on the given table and returns the single value.
   */
  static int count(Statement st, String table) throws SQLException {
    ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + table);
    assertTrue(rs.next());
    return rs.getInt(1);
  }

  @Test
  public void updatesReportTheirRowCounts() throws Exception {
    Statement st = con.createStatement();
    // A CREATE TABLE reports a count of 0.
    assertEquals(0, st.executeUpdate("CREATE TABLE ST_COUNTS (ID INTEGER, NAME VARCHAR(10))"));
    for (int i = 1; i <= 3; i++)
      assertEquals(1, st.executeUpdate("INSERT INTO ST_COUNTS VALUES (" + i + ", 'n" + i + "')"));
    // IDs 2 and 3 match, so two rows are updated.
    assertEquals(2, st.executeUpdate("UPDATE ST_COUNTS SET NAME = 'x' WHERE ID >= 2"));
    assertEquals(1, st.executeUpdate("DELETE FROM ST_COUNTS WHERE ID = 1"));
    assertEquals(2, count(st, "ST_COUNTS"));
    st.close();
    assertTrue(st.isClosed());
  }

  @Test
  public void executeTellsResultSetsFromUpdateCounts() throws Exception {
    Statement st = con.createStatement();
    st.executeUpdate("CREATE TABLE ST_EXEC (ID INTEGER)");
    assertFalse(st.execute("INSERT INTO ST_EXEC VALUES (7)"));
    assertNull(st.getResultSet());
    // The update count is reported once; the next call returns -1 because no more results remain.
    assertEquals(1, st.getUpdateCount());
    assertEquals(-1, st.getUpdateCount());

    assertTrue(st.execute("SELECT ID FROM ST_EXEC"));
    ResultSet rs = st.getResultSet();
    assertTrue(rs.next());
    assertEquals(7, rs.getInt(1));
    // getMoreResults reports no further result and closes the open result set.
    assertFalse(st.getMoreResults());
    assertTrue(rs.isClosed());
    assertNull(st.getWarnings());
  }

  @Test
  public void maxRowsLimitsTheRowsReturned() throws Exception {
    Statement st = con.createStatement();
    st.executeUpdate("CREATE TABLE ST_MAX (ID INTEGER)");
    for (int i = 1; i <= 5; i++)
      st.executeUpdate("INSERT INTO ST_MAX VALUES (" + i + ")");
    // Only two of the five rows are returned, and the third next reports the end; previous then
    // goes back to row 2.
    st.setMaxRows(2);
    ResultSet rs = st.executeQuery("SELECT ID FROM ST_MAX ORDER BY ID");
    assertTrue(rs.next());
    assertTrue(rs.next());
    assertFalse(rs.next());
    assertTrue(rs.previous());
    assertEquals(2, rs.getInt(1));
    // Zero removes the limit, so the count sees all five rows.
    st.setMaxRows(0);
    assertEquals(5, count(st, "ST_MAX"));
  }

  @Test
  public void errorsCarryTheServerMessageOrTheDriverState() throws Exception {
    Statement st = con.createStatement();
    try {
      st.executeQuery("SELECT * FROM NO_SUCH_TABLE");
      fail("unknown table");
    } catch (SQLException e) {
      // A server error carries a message naming the table and a nonzero error code.
      assertTrue(e.getMessage(), e.getMessage().toUpperCase().contains("NO_SUCH_TABLE"));
      assertTrue(e.getErrorCode() != 0);
    }
    st.executeUpdate("CREATE TABLE ST_ERR (ID INTEGER PRIMARY KEY)");
    st.executeUpdate("INSERT INTO ST_ERR VALUES (2)");
    try {
      st.executeUpdate("INSERT INTO ST_ERR VALUES (2)");
      fail("duplicate key");
    } catch (SQLException e) {
      // A duplicate primary key gives 23000; executeQuery on an insert gives D1102, and
      // executeUpdate on a select gives D1103.
      assertEquals("23000", e.getSQLState());
    }
    try {
      st.executeQuery("INSERT INTO ST_ERR VALUES (1)");
      fail("query without result set");
    } catch (SQLException e) {
      assertEquals("D1102", e.getSQLState());
    }
    try {
      st.executeUpdate("SELECT ID FROM ST_ERR");
      fail("update with result set");
    } catch (SQLException e) {
      assertEquals("D1103", e.getSQLState());
    }
    st.close();
    try {
      st.executeQuery("SELECT ID FROM ST_ERR");
      fail("closed statement");
    } catch (SQLException e) {
      // Any execution on a closed statement fails with D1101.
      assertEquals("D1101", e.getSQLState());
    }
  }
}
