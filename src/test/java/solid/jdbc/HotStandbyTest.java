package solid.jdbc;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.HotStandby;
import standin.StandinServer;

public class HotStandbyTest {
  private StandinServer primary;
  private StandinServer secondary;

  @Before
  public void start() throws Exception {
    primary = StandinServer.start(0, "user", "pass");
    secondary = StandinServer.start(0, "user", "pass", primary);
  }

  @After
  public void stop() {
    primary.close();
    secondary.close();
  }

  /**
   * Puts first before second in the host list, so callers can flip the order to show it does not
   * decide which server is used.
   */
  private Connection connect(StandinServer first, StandinServer second, String option) throws SQLException {
    return DriverManager.getConnection("jdbc:solid://127.0.0.1:" + first.getPort() + ",127.0.0.1:"
        + second.getPort() + "/user/pass?" + option);
  }

  private static String query(Connection c, String sql) throws SQLException {
    ResultSet rs = c.createStatement().executeQuery(sql);
    assertTrue(rs.next());
    // Joins the first two columns with a space: role PRIMARY ACTIVE and the value 1 give "PRIMARY
    // ACTIVE 1".
    return rs.getString(1) + " " + rs.getString(2);
  }

  @Test
  public void failoverLevelConnectionReachesThePrimaryInEitherOrder() throws Exception {
    try (Connection c = connect(primary, secondary, "solid_tf_level=CONNECTION");
         Connection d = connect(secondary, primary, "solid_tf_level=CONNECTION")) {
      assertEquals("PRIMARY ACTIVE 1", query(c, "SELECT HOTSTANDBY_ROLE(), 1"));
      assertEquals("PRIMARY ACTIVE 1", query(d, "SELECT HOTSTANDBY_ROLE(), 1"));
    }
  }

  @Test
  public void aPairJoinedByABarKeepsTheServerThatSaysItIsPrimary() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:solid://127.0.0.1:" + secondary.getPort()
        + "|127.0.0.1:" + primary.getPort() + "/user/pass")) {
      assertEquals("PRIMARY ACTIVE 1", query(c, "SELECT HOTSTANDBY_ROLE(), 1"));
    }
  }

  /** The standby watcher acts on its own: the first call that fails within 10 s gives its error code. */
  private static int nextFailure(Connection c) throws Exception {
    // Polls every 10 ms until createStatement throws, because the switch is only seen once the
    // watcher has noticed it; 0 means no failure came within the 10 s.
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
      try {
        c.createStatement();
      } catch (SQLException e) {
        return e.getErrorCode();
      }
    }
    return 0;
  }

  @Test
  public void whenThePrimaryGoesDownRollbackReconnectsToTheNewPrimary() throws Exception {
    try (Connection c = connect(primary, secondary, "solid_tf_level=CONNECTION")) {
      c.createStatement().executeUpdate("CREATE TABLE HSB_T (ID INTEGER)");
      c.createStatement().executeUpdate("INSERT INTO HSB_T VALUES (1)");
      primary.close();
      HotStandby.setRole(secondary, "PRIMARY ALONE");
      assertEquals(25216, nextFailure(c));
      // The rollback is the step after which the connection works again, on the new primary; the
      // row inserted before the switch is still counted, so the count is 2.
      c.rollback();
      assertEquals(1, c.createStatement().executeUpdate("INSERT INTO HSB_T VALUES (2)"));
      assertEquals("PRIMARY ALONE 2", query(c, "SELECT HOTSTANDBY_ROLE(), COUNT(*) FROM HSB_T"));
    }
  }

  @Test
  public void readMostlyReadsCommittedDataOnTheSecondaryAndWritesOnThePrimary() throws Exception {
    try (Connection c = connect(primary, secondary, "solid_preferred_access=READ_MOSTLY")) {
      c.createStatement().executeUpdate("CREATE TABLE HSB_R (ID INTEGER)");
      // With autocommit on, the query is answered by the primary.
      assertEquals("PRIMARY ACTIVE 1", query(c, "SELECT HOTSTANDBY_ROLE(), 1"));
      c.setAutoCommit(false);
      c.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
      String count = "SELECT HOTSTANDBY_ROLE(), (SELECT COUNT(*) FROM HSB_R)";
      // Once autocommit is off and isolation is READ COMMITTED, the same kind of query is answered
      // by the secondary.
      assertEquals("SECONDARY ACTIVE 0", query(c, count));
      // The insert goes to the primary, and the secondary sees the row only after the commit: 0
      // before, 1 after.
      assertEquals(1, c.createStatement().executeUpdate("INSERT INTO HSB_R VALUES (1)"));
      c.commit();
      assertEquals("SECONDARY ACTIVE 1", query(c, count));
    }
  }

  @Test
  public void readMostlyGoesOnAfterFailoverToAPrimaryAlone() throws Exception {
    // The two options are joined by a second question mark rather than an ampersand.
    try (Connection c = connect(primary, secondary, "solid_preferred_access=READ_MOSTLY?solid_tf_level=CONNECTION")) {
      c.createStatement().executeUpdate("CREATE TABLE HSB_F (ID INTEGER)");
      c.setAutoCommit(false);
      c.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
      primary.close();
      HotStandby.setRole(secondary, "PRIMARY ALONE");
      assertEquals(25216, nextFailure(c));
      // After the rollback, the read-mostly connection does both the write and the read on the
      // lone primary.
      c.rollback();
      c.createStatement().executeUpdate("INSERT INTO HSB_F VALUES (1)");
      c.commit();
      assertEquals("PRIMARY ALONE 1", query(c, "SELECT HOTSTANDBY_ROLE(), (SELECT COUNT(*) FROM HSB_F)"));
    }
  }
}
