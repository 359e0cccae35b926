/*
 * Tests SolidJDBCRowSet built four ways: from a URL and credentials, from an open connection,
 * around an existing result set, and from a name looked up in a naming context. start creates
 * ITEMS with IDs 1 to 4 that the query tests read. The tests check that parameters and command
 * survive a close and a second execute, and that closing the row set closes a connection it opened
 * itself but leaves a given connection open. They also check that the server session of a pooled
 * connection ends on close and that updates made through the row set reach the table.
 */
package solid.jdbc.rowset;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ServiceLoader;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.Reference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import solid.jdbc.SolidConnectionPoolDataSource;
import solid.jdbc.SolidDataSourceFactory;
import solid.jdbc.SolidDriver;
import standin.StandinServer;

public class JDBCRowSetTest {
  private static StandinServer srv;
  private static String url;

  @BeforeClass
  public static void start() throws Exception {
    srv = StandinServer.start(0, "rsuser", "rspass");
    // The URL has no user or password, so credentials are passed separately.
    url = "jdbc:solid://127.0.0.1:" + srv.getPort();
    try (Connection c = DriverManager.getConnection(url, "rsuser", "rspass")) {
      Statement st = c.createStatement();
      st.execute("CREATE TABLE ITEMS (ID INT PRIMARY KEY, NAME VARCHAR(20))");
      st.execute("INSERT INTO ITEMS VALUES (1, 'one'), (2, 'two'), (3, 'three'), (4, 'four')");
      c.commit();
    }
  }

  @AfterClass
  public static void stop() throws Exception {
    srv.close();
  }

  @Test
  public void commandWithParametersFromUrl() throws Exception {
    // the driver is found by DriverManager without being loaded by name
    assertTrue(ServiceLoader.load(Driver.class).stream().anyMatch(p -> p.type() == SolidDriver.class));
    // A row set built from a URL opens its own connection when executed.
    SolidJDBCRowSet rs = new SolidJDBCRowSet(url, "rsuser", "rspass");
    rs.setCommand("SELECT ID, NAME FROM ITEMS WHERE ID >= ? AND NAME <> ? ORDER BY ID");
    // ID >= 2 and NAME <> 'three' leave rows 2 and 4, so last is 4, absolute(2) is "four" and
    // relative(1) moves past the end.
    rs.setInt(1, 2);
    rs.setString(2, "three");
    rs.execute();
    assertTrue(rs.next());
    assertEquals("two", rs.getString("NAME"));
    assertTrue(rs.last());
    assertEquals(4, rs.getInt(1));
    assertTrue(rs.previous());
    assertEquals(2, rs.getInt("ID"));
    assertTrue(rs.absolute(2));
    assertEquals("four", rs.getString(2));
    assertFalse(rs.relative(1));
    // The connection the row set opened itself, kept to check that close ends it.
    Connection own = rs.getStatement().getConnection();
    rs.close();
    assertTrue(own.isClosed());
    // executed again on a new connection, with the parameters set before
    rs.execute();
    assertTrue(rs.next());
    assertEquals("two", rs.getString("NAME"));
    rs.close();
  }

  @Test
  public void fromConnectionAndFromResultSet() throws Exception {
    try (Connection c = DriverManager.getConnection(url, "rsuser", "rspass")) {
      // A row set given a connection runs on it and leaves it open after close.
      SolidJDBCRowSet rs = new SolidJDBCRowSet(c);
      rs.setCommand("SELECT NAME FROM ITEMS WHERE ID = ?");
      rs.setInt(1, 3);
      rs.execute();
      assertTrue(rs.next());
      assertEquals("three", rs.getString(1));
      rs.close();
      assertFalse(c.isClosed());

      ResultSet r = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
          .executeQuery("SELECT ID FROM ITEMS ORDER BY ID");
      // Wrapping an existing read-only result set keeps it read-only and scrollable; closing the
      // wrapper leaves the connection open.
      SolidJDBCRowSet wrapped = new SolidJDBCRowSet(r);
      assertTrue(wrapped.isReadOnly());
      assertTrue(wrapped.last());
      assertEquals(4, wrapped.getInt(1));
      wrapped.close();
      assertFalse(c.isClosed());
    }
  }

  @Test
  public void fromDataSourceNameInNamingContext() throws Exception {
    SolidConnectionPoolDataSource ds = new SolidConnectionPoolDataSource(url);
    // The proxy Context answers only a lookup of "jdbc/items", building the data source from this
    // reference through SolidDataSourceFactory; any other call throws NameNotFoundException.
    final Reference ref = ds.getReference();
    Context ctx = (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] {Context.class},
        (proxy, m, args) -> {
          if (m.getName().equals("lookup") && "jdbc/items".equals(args[0]))
            return new SolidDataSourceFactory().getObjectInstance(ref, null, null, null);
          throw new NameNotFoundException(String.valueOf(args[0]));
        });
    SolidJDBCRowSet rs = new SolidJDBCRowSet("jdbc/items", "rsuser", "rspass", ctx);
    rs.setCommand("SELECT COUNT(*) FROM ITEMS");
    rs.execute();
    assertTrue(rs.next());
    assertEquals(4, rs.getInt(1));
    // With Integer.MAX_VALUE as the limit, the current count is returned after the first query.
    int open = sessions(Integer.MAX_VALUE);
    rs.close();
    // the pooled connection's session on the server ends too
    assertTrue(sessions(open - 1) < open);
    try {
      // "jdbc/none" is not bound, so execute must fail with SQLException.
      new SolidJDBCRowSet("jdbc/none", "rsuser", "rspass", ctx).execute();
      fail("unknown name found");
    } catch (SQLException e) {
      // not bound in the context
    }
  }

  // sessions open on the server, waiting up to 5 s for them to drop to at most n
  private static int sessions(int n) throws Exception {
    // The count includes this checking session, and polling stops after 51 queries, 100 ms apart,
    // returning whatever count was last seen.
    try (Connection c = DriverManager.getConnection(url, "rsuser", "rspass")) {
      for (int i = 0; ; i++) {
        ResultSet r = c.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
        r.next();
        if (r.getInt(1) <= n || i == 50)
          return r.getInt(1);
        Thread.sleep(100);
      }
    }
  }

  @Test
  public void updatesThroughTheRowSet() throws Exception {
    try (Connection c = DriverManager.getConnection(url, "rsuser", "rspass")) {
      c.createStatement().execute("CREATE TABLE UPD_ITEMS (ID INT, NAME VARCHAR(20))");
      c.createStatement().execute("INSERT INTO UPD_ITEMS VALUES (1, 'one'), (2, 'two')");
      // The update goes through the row set on a given connection and must change only row 1, as
      // the final check of both rows shows.
      SolidJDBCRowSet rs = new SolidJDBCRowSet(c);
      rs.setCommand("SELECT ID, NAME FROM UPD_ITEMS ORDER BY ID");
      rs.execute();
      assertTrue(rs.next());
      rs.updateString("NAME", "ONE");
      rs.updateRow();
      rs.close();
      ResultSet r = c.createStatement().executeQuery("SELECT ID, NAME FROM UPD_ITEMS ORDER BY ID");
      StringBuilder b = new StringBuilder();
      while (r.next())
        b.append(r.getInt(1)).append(r.getString(2)).append(';');
      assertEquals("1ONE;2two;", b.toString());
    }
  }
}
