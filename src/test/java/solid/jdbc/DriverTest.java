package solid.jdbc;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandinServer;

public class DriverTest {
  private static StandinServer srv;
  private static String base;

  @BeforeClass
  public static void start() throws Exception {
    srv = StandinServer.start(0, "user", "pass");
    base = "jdbc:solid://127.0.0.1:" + srv.getPort();
  }

  @AfterClass
  public static void stop() throws Exception {
    srv.close();
  }

  @Test
  public void connectsWithUrlOrPropertiesAndCloseLogsOut() throws Exception {
    Connection c = DriverManager.getConnection(base + "/user/pass");
    assertTrue(c instanceof SolidConnection);
    assertEquals(42, DataSourceTest.product(c));
    c.close();
    // After close, both createStatement and a rollback report SQL state 08003, connection does not
    // exist.
    assertTrue(c.isClosed());
    try {
      c.createStatement();
      fail("statement on a closed connection");
    } catch (SQLException e) {
      assertEquals("08003", e.getSQLState());
    }
    // a second close does nothing, a rollback tells the connection is closed
    c.close();
    try {
      c.rollback();
      fail("rollback on a closed connection");
    } catch (SQLException e) {
      assertEquals("08003", e.getSQLState());
    }

    Properties p = new Properties();
    p.setProperty("user", "user");
    p.setProperty("password", "pass");
    try (Connection c2 = DriverManager.getConnection(base, p);
         Connection c3 = DriverManager.getConnection(base + "/user/wrong", "user", "pass")) {
      assertEquals(42, DataSourceTest.product(c2));
      assertEquals(42, DataSourceTest.product(c3));
    }
    try {
      // An option value outside the known set fails the connect, and the message names both the
      // option and the value.
      DriverManager.getConnection(base + "/user/pass?solid_unicode_sql=maybe");
      fail("an option value that is not known");
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("solid_unicode_sql: maybe"));
    }

    // the timeout is given in seconds: a query of a few milliseconds runs within it
    try (Connection t = DriverManager.getConnection(base + "/user/pass")) {
      ((SolidConnection) t).setConnectionTimeout(5);
      // The getter returns the value just set.
      assertEquals(5, ((SolidConnection) t).getConnectionTimeout());
      // The cross join of two 1000-row ranges counts 1000 × 1000 = 1,000,000 rows.
      ResultSet rs = t.createStatement().executeQuery("SELECT COUNT(*) FROM SYSTEM_RANGE(1, 1000) A, SYSTEM_RANGE(1, 1000) B");
      assertTrue(rs.next());
      assertEquals(1000000, rs.getInt(1));
    }

    StandinServer gone = StandinServer.start(0, "user", "pass");
    Connection g = DriverManager.getConnection("jdbc:solid://127.0.0.1:" + gone.getPort() + "/user/pass");
    // isValid, with a 5 s limit each time, is true while the second server runs and false once it
    // is closed.
    assertTrue(g.isValid(5));
    gone.close();
    assertFalse(g.isValid(5));
  }

  @Test
  public void wrongPasswordOrMissingUserIsRefused() {
    // A wrong password is refused as an authorization error, while a URL with no user and password
    // ends in the connection being rejected; the end of the message tells the two apart.
    for (String url : new String[] {base + "/user/wrong", base}) {
      try {
        DriverManager.getConnection(url).close();
        fail(url);
      } catch (SQLException expected) {
        assertTrue(expected.getMessage(), expected.getMessage().endsWith(url.equals(base)
            ? "rejected establishment of connection" : "Invalid authorization specification"));
      }
    }
  }

  @Test
  public void acceptsOnlyItsOwnSubprotocol() throws Exception {
    Driver d = DriverManager.getDriver(base);
    assertTrue(d instanceof SolidDriver);
    // Case is ignored, but the subprotocol must be exactly solid followed by //; solidx and a bare
    // jdbc:solid are refused.
    assertTrue(d.acceptsURL("JDBC:Solid://h:1"));
    assertFalse(d.acceptsURL("jdbc:solidx://h:1"));
    assertFalse(d.acceptsURL("jdbc:h2:mem:x"));
    assertFalse(d.acceptsURL("jdbc:solid"));
  }

  @Test
  public void propertyInfoMergesUrlAndProperties() throws Exception {
    Driver d = new SolidDriver();
    // User and password come from the URL path segments; the info array lists user first and
    // password second, with user not required.
    DriverPropertyInfo[] info = d.getPropertyInfo(base + "/scott/tiger?solid_tf_level=1", null);
    assertEquals("user", info[0].name);
    assertEquals("scott", info[0].value);
    assertFalse(info[0].required);
    assertEquals("tiger", info[1].value);

    Properties p = new Properties();
    p.setProperty("user", "anne");
    // Properties supply the user when the URL has none; the missing password is null and marked
    // required.
    info = d.getPropertyInfo(base, p);
    assertEquals("anne", info[0].value);
    assertNull(info[1].value);
    assertTrue(info[1].required);
    try {
      // A URL of another subprotocol throws instead of returning an empty array.
      d.getPropertyInfo("jdbc:other://h:1", p);
      fail("foreign URL");
    } catch (SQLException expected) {
    }
  }
}
