/*
 * Tests transactions and session settings against one server, each test opening its own
 * connections and closing them through try-with-resources.
 * commitAndRollbackAreSeenFromAnotherConnection writes through one connection and counts rows in
 * TX_T through another to show when changes become visible. The other tests check isolation levels
 * read back after being set, which levels are refused, and that setCatalog passes the name to the
 * server.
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

public class TransactionTest {
  private static StandinServer srv;
  /**
   * Only the URL is shared, since each test opens the connections it needs.
   */
  private static String url;

  @BeforeClass
  public static void start() throws Exception {
    srv = StandinServer.start(0, "user", "pass");
    url = "jdbc:solid://127.0.0.1:" + srv.getPort() + "/user/pass";
  }

  @AfterClass
  public static void stop() throws Exception {
    srv.close();
  }

  /**
   * Counts the rows in TX_T as seen from the given connection.
   */
  static int count(Connection c) throws SQLException {
    ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM TX_T");
    assertTrue(rs.next());
    return rs.getInt(1);
  }

  @Test
  public void commitAndRollbackAreSeenFromAnotherConnection() throws Exception {
    // Two connections, so c2 shows what c1 has committed.
    try (Connection c1 = DriverManager.getConnection(url); Connection c2 = DriverManager.getConnection(url)) {
      assertTrue(c1.getAutoCommit());
      c1.createStatement().executeUpdate("CREATE TABLE TX_T (ID INTEGER)");
      c1.setAutoCommit(false);
      assertFalse(c1.getAutoCommit());
      Statement st = c1.createStatement();
      st.executeUpdate("INSERT INTO TX_T VALUES (1)");
      assertEquals(1, count(c1));
      // c1 sees its own uncommitted insert, but c2 does not.
      assertEquals(0, count(c2));
      // Rollback drops row 1, so c1 counts zero again.
      c1.rollback();
      assertEquals(0, count(c1));
      st.executeUpdate("INSERT INTO TX_T VALUES (2)");
      c1.commit();
      assertEquals(1, count(c2));
      // Back in auto-commit, insert 3 is visible to c2 at once, so c2 counts rows 2 and 3.
      c1.setAutoCommit(true);
      st.executeUpdate("INSERT INTO TX_T VALUES (3)");
      assertEquals(2, count(c2));
    }
  }

  @Test
  public void isolationLevelsAreSetAndReadBack() throws Exception {
    try (Connection c = DriverManager.getConnection(url)) {
      int[] levels = {Connection.TRANSACTION_SERIALIZABLE, Connection.TRANSACTION_REPEATABLE_READ,
          Connection.TRANSACTION_READ_COMMITTED};
      for (int level : levels) {
        c.setTransactionIsolation(level);
        assertEquals(level, c.getTransactionIsolation());
      }
      try {
        // TRANSACTION_NONE is refused.
        c.setTransactionIsolation(Connection.TRANSACTION_NONE);
        fail("TRANSACTION_NONE");
      } catch (SQLException expected) {
      }
      try {
        // 3 is none of the JDBC isolation constants (1, 2, 4 and 8), so it fails with D1009.
        c.setTransactionIsolation(3);
        fail("no such level");
      } catch (SQLException e) {
        assertEquals("D1009", e.getSQLState());
      }
    }
  }

  @Test
  public void setCatalogSendsTheNameToTheServer() throws Exception {
    try (Connection c = DriverManager.getConnection(url)) {
      String catalog = c.getCatalog();
      // Setting the current catalog again is accepted and leaves it unchanged.
      c.setCatalog(catalog);
      assertEquals(catalog, c.getCatalog());
      try {
        c.setCatalog("NO_SUCH_CATALOG");
        fail("an unknown catalog");
      } catch (SQLException e) {
        // The server's error for an unknown catalog names it in the message.
        assertTrue(e.getMessage(), e.getMessage().toUpperCase().contains("NO_SUCH_CATALOG"));
      }
    }
  }
}
