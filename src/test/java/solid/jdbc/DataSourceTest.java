package solid.jdbc;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.Reference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandinServer;

public class DataSourceTest {
  private static StandinServer srv;
  private static String url;

  @BeforeClass
  public static void start() throws Exception {
    srv = StandinServer.start(0, "dsuser", "dspass");
    url = "jdbc:solid://127.0.0.1:" + srv.getPort();
  }

  @AfterClass
  public static void stop() throws Exception {
    srv.close();
  }

  static int product(Connection c) throws SQLException {
    try (ResultSet rs = c.createStatement().executeQuery("SELECT 6*7")) {
      assertTrue(rs.next());
      return rs.getInt(1);
    }
  }

  @Test
  public void dataSourceConnectsWithStoredOrGivenCredentials() throws Exception {
    SolidDataSource ds = new SolidDataSource(url);
    ds.setUser("dsuser");
    ds.setPassword("dspass");
    ds.setLoginTimeout(5);
    try (Connection c = ds.getConnection()) {
      assertEquals(42, product(c));
    }
    // The user and password passed to getConnection win over the stored wrong password; the next
    // call, which uses the stored one, must then be refused.
    ds.setPassword("wrong");
    try (Connection c = ds.getConnection("dsuser", "dspass")) {
      assertEquals(42, product(c));
    }
    try {
      ds.getConnection().close();
      fail("wrong password accepted");
    } catch (SQLException e) {
      // refused by the server
    }
  }

  @Test
  public void referenceRebuildsAnEqualDataSource() throws Exception {
    SolidDataSource ds = new SolidDataSource(url);
    ds.setUser("dsuser");
    ds.setPassword("dspass");
    ds.setDescription("test source");
    ds.setLoginTimeout(7);
    Reference ref = ds.getReference();
    // The name, context and environment are all passed as null; the rebuilt copy must carry the
    // URL, user, password, description and login timeout.
    Object o = new SolidDataSourceFactory().getObjectInstance(ref, null, null, null);
    SolidDataSource copy = (SolidDataSource) o;
    assertEquals(url, copy.getURL());
    assertEquals("dsuser", copy.getUser());
    assertEquals("dspass", copy.getPassword());
    assertEquals("test source", copy.getDescription());
    assertEquals(7, copy.getLoginTimeout());
    try (Connection c = copy.getConnection()) {
      assertEquals(42, product(c));
    }
    // A Reference for another class name yields null rather than an exception.
    assertNull(new SolidDataSourceFactory().getObjectInstance(new Reference("java.lang.String"), null, null, null));
  }
}
