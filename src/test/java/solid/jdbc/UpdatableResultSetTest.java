/*
 * Tests updates made through a CONCUR_UPDATABLE result set, each one checked from a second
 * connection. start creates UPD_T with rows 1, 2 and 3, and each test changes a different row (2,
 * 3, or a new row 4) and checks row 1 where needed, so the tests do not depend on their order. on
 * opens an updatable scrollable result set and moves it to the row with a given ID, and row reads
 * a row back as "NAME QTY" or "none". The last test checks that a read-only result set refuses
 * updates and deletes with D1099.
 */
package solid.jdbc;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandinServer;

public class UpdatableResultSetTest {
  private static StandinServer srv;
  private static String url;

  @BeforeClass
  public static void start() throws Exception {
    srv = StandinServer.start(0, "user", "pass");
    url = "jdbc:solid://127.0.0.1:" + srv.getPort() + "/user/pass";
    try (Connection c = DriverManager.getConnection(url)) {
      c.createStatement().executeUpdate("CREATE TABLE UPD_T (ID INTEGER, NAME VARCHAR(20), QTY INTEGER)");
      c.createStatement().executeUpdate("INSERT INTO UPD_T VALUES (1, 'one', 10), (2, 'two', 20), (3, 'three', 30)");
    }
  }

  @AfterClass
  public static void stop() throws Exception {
    srv.close();
  }

  static String row(Connection c, int id) throws SQLException {
    ResultSet rs = c.createStatement().executeQuery("SELECT NAME, QTY FROM UPD_T WHERE ID = " + id);
    // Gives "none" when no row has the ID, as after the delete.
    return rs.next() ? rs.getString(1) + " " + rs.getInt(2) : "none";
  }

  /** An updatable result set on the row with the given ID. */
  static ResultSet on(Connection c, int id) throws SQLException {
    ResultSet rs = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE)
        .executeQuery("SELECT ID, NAME, QTY FROM UPD_T ORDER BY ID");
    // Stops on the first row with the ID; if none matches, the cursor ends after the last row.
    while (rs.next() && rs.getInt(1) != id)
      ;
    return rs;
  }

  @Test
  public void updateRowChangesTwoColumns() throws Exception {
    try (Connection c1 = DriverManager.getConnection(url); Connection c2 = DriverManager.getConnection(url)) {
      ResultSet rs = on(c1, 2);
      assertEquals(ResultSet.CONCUR_UPDATABLE, rs.getConcurrency());
      rs.updateString("NAME", "TWO");
      // Columns can be named or numbered; column 3 is QTY.
      rs.updateInt(3, 22);
      rs.updateRow();
      assertTrue(rs.rowUpdated());
      // The changed row is visible from c2 right away, and row 1 is untouched.
      assertEquals("TWO 22", row(c2, 2));
      assertEquals("one 10", row(c2, 1));
    }
  }

  @Test
  public void deleteRowRemovesTheRow() throws Exception {
    try (Connection c1 = DriverManager.getConnection(url); Connection c2 = DriverManager.getConnection(url)) {
      ResultSet rs = on(c1, 3);
      rs.deleteRow();
      assertTrue(rs.rowDeleted());
      assertEquals("none", row(c2, 3));
      assertEquals("one 10", row(c2, 1));
    }
  }

  @Test
  public void insertRowAddsARow() throws Exception {
    try (Connection c1 = DriverManager.getConnection(url); Connection c2 = DriverManager.getConnection(url)) {
      ResultSet rs = on(c1, 1);
      rs.moveToInsertRow();
      rs.updateInt(1, 4);
      rs.updateString(2, "four");
      // QTY is left null; getInt then reads it as 0, so the row shows as "four 0".
      rs.updateNull(3);
      rs.insertRow();
      // Returns the cursor to the row it was on before moving to the insert row.
      rs.moveToCurrentRow();
      assertEquals("four 0", row(c2, 4));
    }
  }

  @Test
  public void aReadOnlyResultSetRefusesUpdates() throws Exception {
    try (Connection c = DriverManager.getConnection(url)) {
      ResultSet rs = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
          .executeQuery("SELECT ID, NAME FROM UPD_T ORDER BY ID");
      assertTrue(rs.next());
      try {
        rs.updateString(2, "x");
        fail("update accepted");
      } catch (SQLException e) {
        // A read-only result set refuses both updates and deletes with D1099.
        assertEquals("D1099", e.getSQLState());
      }
      try {
        rs.deleteRow();
        fail("delete accepted");
      } catch (SQLException e) {
        assertEquals("D1099", e.getSQLState());
      }
    }
  }
}
