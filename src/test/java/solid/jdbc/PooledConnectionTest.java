/*
 * Tests a pooled connection from SolidConnectionPoolDataSource against a server started through
 * StandinServer. It covers the logical handles returned by getConnection, the events sent to a
 * registered ConnectionEventListener, and the session settings a new handle starts with. listen
 * records each event name in a list, in arrival order, so a test can compare the list's toString
 * with an expected sequence. assertCutOff checks that a handle that is no longer live fails with
 * SQLState 08003. One test closes and replaces handles; the other stops the server under an open
 * handle.
 */
package solid.jdbc;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.junit.Test;

import standin.StandinServer;

public class PooledConnectionTest {

  /**
   * The listener fills the returned list as events arrive, one entry per event, so one close reads
   * as "[closed]" and one failure as "[error]".
   */
  static List<String> listen(PooledConnection pc) {
    final List<String> events = new ArrayList<String>();
    pc.addConnectionEventListener(new ConnectionEventListener() {
      public void connectionClosed(ConnectionEvent e) { events.add("closed"); }
      public void connectionErrorOccurred(ConnectionEvent e) { events.add("error"); }
    });
    return events;
  }

  /**
   * Any attempt to create a statement on the handle must throw; a handle that still works fails
   * the test, and any other SQLState fails the assert.
   */
  static void assertCutOff(Connection c) {
    try {
      c.createStatement();
      fail("old handle still usable");
    } catch (SQLException e) {
      assertEquals("08003", e.getSQLState());
    }
  }

  @Test
  public void logicalCloseResetsAndNextHandleWorks() throws Exception {
    StandinServer srv = StandinServer.start(0, "pcuser", "pcpass");
    try {
      SolidConnectionPoolDataSource ds = new SolidConnectionPoolDataSource("jdbc:solid://127.0.0.1:" + srv.getPort());
      PooledConnection pc = ds.getPooledConnection("pcuser", "pcpass");
      List<String> events = listen(pc);
      Connection c1 = pc.getConnection();
      assertEquals(42, DataSourceTest.product(c1));
      // The starting schema, auto-commit and isolation are saved before c1 changes them, so the
      // next handle can be compared with them.
      String schema = c1.getSchema();
      boolean autoCommit = c1.getAutoCommit();
      int isolation = c1.getTransactionIsolation();
      c1.createStatement().execute("CREATE SCHEMA OTHER");
      c1.createStatement().execute("SET SCHEMA OTHER");
      assertEquals("OTHER", c1.getSchema());
      c1.setAutoCommit(!autoCommit);
      c1.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
      assertEquals(!autoCommit, c1.getAutoCommit());
      assertEquals(Connection.TRANSACTION_SERIALIZABLE, c1.getTransactionIsolation());
      // Closing the logical handle fires connectionClosed exactly once, while the pooled
      // connection stays usable for the next getConnection.
      c1.close();
      assertEquals("[closed]", events.toString());
      assertTrue(c1.isClosed());
      assertCutOff(c1);

      // The new handle must show the saved settings, not the OTHER schema, flipped auto-commit or
      // SERIALIZABLE isolation set through c1.
      Connection c2 = pc.getConnection();
      assertEquals(autoCommit, c2.getAutoCommit());
      assertEquals(isolation, c2.getTransactionIsolation());
      assertEquals(schema, c2.getSchema());
      // Asking for another handle while c2 is open cuts c2 off, so only the newest handle works.
      Connection c3 = pc.getConnection();
      assertCutOff(c2);
      assertEquals(42, DataSourceTest.product(c3));

      // Closing the pooled connection adds no event, so the list stays "[closed]", and a second
      // close fails with 08003.
      pc.close();
      try {
        pc.close();
        fail("closed twice");
      } catch (SQLException e) {
        assertEquals("08003", e.getSQLState());
      }
      assertEquals("[closed]", events.toString());
    } finally {
      srv.close();
    }
  }

  @Test
  public void lostServerRaisesConnectionError() throws Exception {
    StandinServer srv = StandinServer.start(0, "pcuser", "pcpass");
    // User and password are carried in the URL path, so the no-argument getPooledConnection is
    // used.
    PooledConnection pc = new SolidConnectionPoolDataSource("jdbc:solid://127.0.0.1:" + srv.getPort() + "/pcuser/pcpass").getPooledConnection();
    List<String> events = listen(pc);
    Connection c = pc.getConnection();
    // The server goes away while the handle is open, so the next use must fail with 08S01 and fire
    // connectionErrorOccurred.
    srv.close();
    try {
      DataSourceTest.product(c);
      fail("query ran without a server");
    } catch (SQLException e) {
      assertEquals("08S01", e.getSQLState());
    }
    assertEquals("[error]", events.toString());
  }
}
