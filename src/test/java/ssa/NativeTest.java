/*
 * Tests the in-process connection path. The server is started once with a fixed login before all
 * tests and stopped after them. The tests reach it through JDBC URLs with host localserver and
 * through n_Dbc directly. They cover a round trip of every column type in a batch, an all-null
 * row, a rolled-back delete, login and SQL error codes, and the freeing of connections and
 * statements that are dropped unfreed, as watched through n_ServerHandleObserver.
 */
package ssa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import solid.ssc.SolidServerControl;

/** The in-process path: "localserver" connections over n_Dbc, n_Stmt and n_Prop and the engine library. */
public class NativeTest {
	@BeforeClass
	public static void start() throws Exception {
		SolidServerControl.instance();
		// -U and -P set the only login accepted, so user/pass connects and user/wrong must fail
		// with 28000.
		assertEquals(0, SolidServerControl.startServer(new String[] {"-Uuser", "-Ppass"}, 0));
	}

	@AfterClass
	public static void stop() {
		assertEquals(0, SolidServerControl.stopServer(0));
	}

	/**
	 * Opens an n_Dbc without JDBC and sets two connect properties by code before Connect; callers
	 * never disconnect or free the result.
	 */
	private static n_Dbc connect() throws SsaException {
		n_Dbc dbc = new n_Dbc("user", "pass", new n_ConnectionStatus());
		SSA_PROP p = dbc.GetConnectPropertyList();
		p.SetBooleanProperty(354, 0, false);
		p.SetIntegerProperty(6, 0, 5000);
		dbc.Connect(0, 0);
		return dbc;
	}

	@Test
	public void runsSqlOverALocalserverConnection() throws Exception {
		Connection c = DriverManager.getConnection("jdbc:solid://localserver:0/user/pass");
		Statement s = c.createStatement();
		assertEquals(0, s.executeUpdate("CREATE TABLE T (I INT, S SMALLINT, B BIGINT, D DOUBLE, N DECIMAL(10,2),"
			+ " C VARCHAR(20), W WVARCHAR(20), DT DATE, TM TIME, TS TIMESTAMP, BN VARBINARY(20), LC LONG VARCHAR,"
			+ " LB LONG VARBINARY)"));
		// Blob bytes are (byte) i, cycling 0..127 then -128..-1, so any reordering or truncation
		// of the 40000 bytes fails assertArrayEquals.
		byte[] blob = new byte[40000];
		for (int i = 0; i < blob.length; i++)
			blob[i] = (byte) i;
		char[] text = new char[30000];
		Arrays.fill(text, 'x');
		PreparedStatement p = c.prepareStatement("INSERT INTO T VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
		for (int r = 1; r <= 2; r++) {
			p.setInt(1, r);
			p.setShort(2, (short) -3);
			p.setLong(3, 1L << 40);
			p.setDouble(4, 2.5);
			p.setBigDecimal(5, new BigDecimal("12.50"));
			p.setString(6, "abc");
			p.setString(7, "\u20ac uro");
			p.setDate(8, Date.valueOf("2024-02-29"));
			p.setTime(9, Time.valueOf("13:14:15"));
			p.setTimestamp(10, Timestamp.valueOf("2024-02-29 13:14:15.123456"));
			p.setBytes(11, new byte[] {1, 2, 3});
			p.setCharacterStream(12, new CharArrayReader(text), text.length);
			p.setBinaryStream(13, new ByteArrayInputStream(blob), blob.length);
			p.addBatch();
		}
		assertArrayEquals(new int[] {1, 1}, p.executeBatch());
		p.setInt(1, 3);
		// Row 3 keeps I=3 and sets every other column null, so it sorts last and its column 12
		// reads as null.
		for (int i = 2; i <= 13; i++)
			p.setNull(i, Types.NULL);
		assertEquals(1, p.executeUpdate());
		// With autocommit off, deleting all three rows is undone by rollback, so the query below
		// still sees rows 1 to 3.
		c.setAutoCommit(false);
		assertEquals(3, s.executeUpdate("DELETE FROM T"));
		c.rollback();
		ResultSet rs = s.executeQuery("SELECT * FROM T ORDER BY I");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		assertEquals(-3, rs.getShort(2));
		assertEquals(1L << 40, rs.getLong(3));
		assertEquals(2.5, rs.getDouble(4), 0);
		assertEquals(new BigDecimal("12.50"), rs.getBigDecimal(5));
		assertEquals("abc", rs.getString(6));
		assertEquals("\u20ac uro", rs.getString(7));
		assertEquals(Date.valueOf("2024-02-29"), rs.getDate(8));
		assertEquals(Time.valueOf("13:14:15"), rs.getTime(9));
		assertEquals(Timestamp.valueOf("2024-02-29 13:14:15.123456"), rs.getTimestamp(10));
		assertArrayEquals(new byte[] {1, 2, 3}, rs.getBytes(11));
		assertEquals(new String(text), rs.getString(12));
		assertArrayEquals(blob, rs.getBytes(13));
		// Row 2 is not checked field by field; row 3 is the all-null row.
		assertTrue(rs.next());
		assertTrue(rs.next());
		assertNull(rs.getString(12));
		assertFalse(rs.next());
		DatabaseMetaData md = c.getMetaData();
		assertTrue(md.supportsConvert(Types.INTEGER, Types.VARCHAR));
		// Autocommit is still off after the rollback, and repeatable read is the isolation level
		// expected when it has not been set.
		assertFalse(c.getAutoCommit());
		assertEquals(Connection.TRANSACTION_REPEATABLE_READ, c.getTransactionIsolation());
		c.close();
	}

	@Test
	public void reportsLoginAndSqlErrorsWithTheirStates() throws Exception {
		try {
			DriverManager.getConnection("jdbc:solid://localserver:0/user/wrong");
			fail();
		} catch (SQLException e) {
			assertEquals("28000", e.getSQLState());
		}
		try (Connection c = DriverManager.getConnection("jdbc:solid://localserver:0/user/pass")) {
			c.createStatement().executeQuery("SELECT * FROM NO_SUCH_TABLE");
			fail();
		} catch (SQLException e) {
			// A missing table is checked by its native error code 13011, not by SQLSTATE.
			assertEquals(13011, e.getErrorCode());
		}
	}

	@Test
	public void freesLostStatementsAndConnectionsThroughTheDeallocator() throws Exception {
		n_ServerHandleObserver.instance();
		n_ServerHandleDeallocator.setNotifyQueueThreshold(1);
		n_ServerHandleDeallocator.setDeallocationPeriod(100);
		for (int i = 0; i < 8; i++)
			connect().AllocStmt().ExecDirect("SELECT 1", 0);
		long deadline = System.currentTimeMillis() + 30000;
		// Polls for up to 30 seconds, forcing GC every 100 ms, until no unfreed handles are
		// reported; a timeout falls through to the assertion.
		while (unfreed() > 0 && System.currentTimeMillis() < deadline) {
			System.gc();
			Thread.sleep(100);
		}
		assertEquals(0, unfreed());
	}

	private static int unfreed() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		n_ServerHandleObserver.printPtrs(new PrintStream(out));
		String[] lines = out.toString().trim().split("\n");
		// Reads the unfreed count from the second-to-last line of printPtrs output, so this
		// depends on that output's line layout.
		return Integer.parseInt(lines[lines.length - 2].trim());
	}
}
