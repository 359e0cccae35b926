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

public class UpdatableResultSetTest {
  private static StandinServer srv;
  private static String url;

  @BeforeClass
  public static void start() throws Exception {
    Class.forName("solid.jdbc.SolidDriver");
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

  static String rows(Connection c) throws SQLException {
    StringBuilder b = new StringBuilder();
    ResultSet rs = c.createStatement().executeQuery("SELECT ID, NAME, QTY FROM UPD_T ORDER BY ID");
    while (rs.next())
      b.append(rs.getInt(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getInt(3)).append(';');
    return b.toString();
  }

  @Test
  public void updateDeleteAndInsertThroughTheResultSet() throws Exception {
    try (Connection c1 = DriverManager.getConnection(url); Connection c2 = DriverManager.getConnection(url)) {
      Statement st = c1.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
      ResultSet rs = st.executeQuery("SELECT ID, NAME, QTY FROM UPD_T ORDER BY ID");
      assertEquals(ResultSet.CONCUR_UPDATABLE, rs.getConcurrency());
      assertTrue(rs.next());
      assertTrue(rs.next());
      rs.updateString("NAME", "TWO");
      rs.updateInt(3, 22);
      rs.updateRow();
      assertTrue(rs.rowUpdated());
      assertEquals("1 one 10;2 TWO 22;3 three 30;", rows(c2));

      assertTrue(rs.next());
      rs.deleteRow();
      assertTrue(rs.rowDeleted());
      assertEquals("1 one 10;2 TWO 22;", rows(c2));

      rs.moveToInsertRow();
      rs.updateInt(1, 4);
      rs.updateString(2, "four");
      rs.updateNull(3);
      rs.insertRow();
      rs.moveToCurrentRow();
      assertEquals("1 one 10;2 TWO 22;4 four 0;", rows(c2));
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
