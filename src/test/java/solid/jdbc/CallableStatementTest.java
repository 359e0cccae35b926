package solid.jdbc;

import static org.junit.Assert.*;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandinServer;

public class CallableStatementTest {
  private static StandinServer srv;
  private static Connection con;

  /** Procedure P_OUT(IN a, OUT doubled, OUT text): its one row holds every parameter. */
  public static ResultSet pOut(Integer a, Integer doubled, String text) {
    SimpleResultSet rs = new SimpleResultSet();
    rs.addColumn("A", Types.INTEGER, 10, 0);
    rs.addColumn("DOUBLED", Types.INTEGER, 10, 0);
    rs.addColumn("TEXT", Types.VARCHAR, 20, 0);
    // A null input gives an empty result set. A negative input leaves TEXT null: a = -4 gives the
    // row (-4, -8, null), which the test reads as a null OUT value.
    if (a != null)
      rs.addRow(a, 2 * a, a < 0 ? null : "n=" + a);
    return rs;
  }

  /** Procedure P_ROWS(n): a result set of the numbers 1 .. n. */
  public static ResultSet pRows(Integer n) {
    SimpleResultSet rs = new SimpleResultSet();
    rs.addColumn("ID", Types.INTEGER, 10, 0);
    // The null check ends the loop at once for a null n, so the set is empty; n = 3 gives the rows
    // 1, 2 and 3.
    for (int i = 1; n != null && i <= n; i++)
      rs.addRow(i);
    return rs;
  }

  @BeforeClass
  public static void start() throws Exception {
    // The server is started with port 0 and the URL takes the real port from getPort; the user and
    // password travel as path segments.
    srv = StandinServer.start(0, "user", "pass");
    con = DriverManager.getConnection("jdbc:solid://127.0.0.1:" + srv.getPort() + "/user/pass");
    Statement st = con.createStatement();
    // Each alias names a static method of this class by its full name, so P_OUT runs pOut and
    // P_ROWS runs pRows.
    st.executeUpdate("CREATE ALIAS P_OUT FOR '" + CallableStatementTest.class.getName() + ".pOut'");
    st.executeUpdate("CREATE ALIAS P_ROWS FOR '" + CallableStatementTest.class.getName() + ".pRows'");
  }

  @AfterClass
  public static void stop() throws Exception {
    con.close();
    srv.close();
  }

  @Test
  public void outParametersAreRead() throws Exception {
    CallableStatement cs = con.prepareCall("{call P_OUT(?, ?, ?)}");
    cs.setInt(1, 21);
    cs.registerOutParameter(2, Types.INTEGER);
    cs.registerOutParameter(3, Types.VARCHAR);
    cs.execute();
    assertEquals(42, cs.getInt(2));
    assertFalse(cs.wasNull());
    assertEquals("n=21", cs.getString(3));

    // Reruns the statement with the OUT registrations kept: -4 doubles to -8, TEXT comes back
    // null, and wasNull then turns true after getString.
    cs.setInt(1, -4);
    cs.execute();
    assertEquals(-8L, cs.getLong(2));
    assertNull(cs.getString(3));
    assertTrue(cs.wasNull());

    // After clearParameters only IN parameter 1 is set again, this time as a string, and parameter
    // 2 is still read, now as text: "5" gives "10".
    cs.clearParameters();
    cs.setString(1, "5");
    cs.execute();
    assertEquals("10", cs.getString(2));
    cs.close();
  }

  @Test
  public void procedureResultSetIsRead() throws Exception {
    CallableStatement cs = con.prepareCall("call P_ROWS(?)");
    cs.setInt(1, 3);
    // execute returns true because the procedure yields a result set; the IDs sum to 1 + 2 + 3 =
    // 6.
    assertTrue(cs.execute());
    ResultSet rs = cs.getResultSet();
    int sum = 0;
    while (rs.next())
      sum += rs.getInt("ID");
    assertEquals(6, sum);
    cs.close();
  }

  @Test
  public void onlyRegisteredParametersAreOut() throws Exception {
    CallableStatement cs = con.prepareCall("{call P_OUT(?, ?, ?)}");
    String[] states = new String[3];
    // Registering index 4 of a three-marker call gives S1093, reading an OUT value before execute
    // gives S1010, and reading the unregistered IN parameter 1 after execute gives S1093 again.
    try { cs.registerOutParameter(4, Types.INTEGER); } catch (SQLException e) { states[0] = e.getSQLState(); }
    cs.registerOutParameter(2, Types.INTEGER);
    try { cs.getInt(2); } catch (SQLException e) { states[1] = e.getSQLState(); }
    cs.setInt(1, 1);
    cs.setNull(3, Types.VARCHAR);
    cs.execute();
    try { cs.getInt(1); } catch (SQLException e) { states[2] = e.getSQLState(); }
    assertArrayEquals(new String[] {"S1093", "S1010", "S1093"}, states);
    // After these failures, parameter 2 still reads 1 doubled.
    assertEquals(2, cs.getInt(2));
  }
}
