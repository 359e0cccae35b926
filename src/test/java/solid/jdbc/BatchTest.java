package solid.jdbc;

import static org.junit.Assert.*;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandinServer;

public class BatchTest {
  private static StandinServer srv;
  private static Connection con;

  @BeforeClass
  public static void start() throws Exception {
    // Port 0 is passed to start, and the URL then uses the port the server reports; the user and
    // password travel in the URL.
    srv = StandinServer.start(0, "user", "pass");
    con = DriverManager.getConnection("jdbc:solid://127.0.0.1:" + srv.getPort() + "/user/pass");
    // All tests share B_T and use their own IDs and V values, so they do not depend on their
    // order.
    con.createStatement().executeUpdate("CREATE TABLE B_T (ID INTEGER PRIMARY KEY, V VARCHAR(20))");
  }

  @AfterClass
  public static void stop() throws Exception {
    con.close();
    srv.close();
  }

  static int count(String where) throws Exception {
    ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM B_T WHERE " + where);
    rs.next();
    return rs.getInt(1);
  }

  @Test
  public void preparedBatchRunsEverySet() throws Exception {
    PreparedStatement ps = con.prepareStatement("INSERT INTO B_T VALUES (?, ?)");
    for (int i = 1; i <= 3; i++) {
      ps.setInt(1, i);
      ps.setString(2, "p" + i);
      ps.addBatch();
    }
    assertArrayEquals(new int[] {1, 1, 1}, ps.executeBatch());
    assertEquals(3, count("V LIKE 'p%'"));

    PreparedStatement up = con.prepareStatement("UPDATE B_T SET V = ? WHERE ID <= ?");
    up.setString(1, "u");
    up.setInt(2, 2);
    up.addBatch();
    up.setInt(2, 3);
    up.addBatch();
    // The first set touches IDs 1 and 2, giving 2; the second touches IDs 1 to 3, giving 3.
    assertArrayEquals(new int[] {2, 3}, up.executeBatch());
    // after a batch the statement runs single executions with the values it holds
    assertEquals(3, up.executeUpdate());
    assertEquals(0, up.executeBatch().length);
    up.addBatch();
    up.clearBatch();
    assertEquals(0, up.executeBatch().length);
  }

  @Test
  public void statementBatchRunsEverySql() throws Exception {
    Statement st = con.createStatement();
    st.addBatch("INSERT INTO B_T VALUES (10, 's')");
    st.addBatch("INSERT INTO B_T VALUES (11, 's')");
    st.addBatch("UPDATE B_T SET V = 't' WHERE ID IN (10, 11)");
    assertArrayEquals(new int[] {1, 1, 2}, st.executeBatch());
    assertEquals(2, count("V = 't'"));
  }

  @Test
  public void failingRowGivesTheCountsBeforeIt() throws Exception {
    PreparedStatement ps = con.prepareStatement("INSERT INTO B_T VALUES (?, 'f')");
    // The third set repeats 20, so the exception carries only the counts for 20 and 21.
    for (int id : new int[] {20, 21, 20, 22}) {
      ps.setInt(1, id);
      ps.addBatch();
    }
    try {
      ps.executeBatch();
      fail("duplicate key");
    } catch (BatchUpdateException e) {
      assertArrayEquals(new int[] {1, 1}, e.getUpdateCounts());
    }
    Statement st = con.createStatement();
    st.addBatch("INSERT INTO B_T VALUES (30, 'g')");
    st.addBatch("INSERT INTO B_T VALUES (30, 'g')");
    st.addBatch("INSERT INTO B_T VALUES (31, 'g')");
    try {
      st.executeBatch();
      fail("duplicate key");
    } catch (BatchUpdateException e) {
      assertArrayEquals(new int[] {1}, e.getUpdateCounts());
    }
    // the statements after the failing one are not kept for the next batch
    assertEquals(0, st.executeBatch().length);
    // Only ID 30 was stored, which shows that the statement after the failing one did not run.
    assertEquals(1, count("V = 'g'"));
  }
}
