package ssa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandinServer;

/**
 * The network path of the ssa layer (s_Dbc, s_Stmt and the wire protocol) against the stand-in
 * server.
 */
public class NetworkTest {
	private static StandinServer srv;

	@BeforeClass
	public static void start() throws Exception {
		srv = StandinServer.start(0, "dba", "secret");
	}

	@AfterClass
	public static void stop() {
		srv.close();
	}

	private static s_Dbc connect() throws SsaException {
		s_Dbc dbc = new s_Dbc("127.0.0.1", srv.getPort(), "dba", "secret", 0);
		dbc.Connect(0, 0);
		return dbc;
	}

	private static int count(s_Dbc dbc, String table) throws Exception {
		SSA_STMT st = dbc.AllocStmt();
		st.ExecDirect("select count(*) from " + table, 0);
		assertTrue(st.FetchNext());
		int n = (int) st.Get64BitIntegerData(1);
		st.FreeStmt(SSA.SSA_FREESTMT_DROP);
		return n;
	}

	@Test
	public void loginIsRefusedOnAWrongPassword() {
		try {
			new s_Dbc("127.0.0.1", srv.getPort(), "dba", "wrong", 0).Connect(0, 0);
			fail("connected");
		} catch (SsaException e) {
			assertEquals(14505, e.errcode);
			assertEquals("28000", e.sqlstate);
		}
	}

	@Test
	public void everyColumnTypeGoesInAndComesBack() throws Exception {
		s_Dbc dbc = connect();
		SSA_STMT st = dbc.AllocStmt();
		st.ExecDirect("create table alltypes (i integer, si smallint, ti tinyint, b bit, bi bigint, r real,"
				+ " f float, d double, n numeric(10,2), c char(4), vc varchar(20), lvc long varchar, wc wchar(3),"
				+ " wvc wvarchar(20), wlvc wlong varchar, bn binary(2), vb varbinary(8), lvb long varbinary,"
				+ " dt date, tm time, ts timestamp, nul integer)", 0);
		st.Prepare("insert into alltypes values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 0);
		st.SetIntegerParam(1, -7);
		st.SetIntegerParam(2, 300);
		st.SetIntegerParam(3, 12);
		st.SetIntegerParam(4, 1);
		st.Set64BitIntegerParam(5, -5000000000L);
		st.SetDoubleParam(6, 1.5);
		st.SetDoubleParam(7, 2.25);
		st.SetDoubleParam(8, -1e100);
		st.SetDecimalParam(9, "12345.67");
		byte[] latin = "ab\u00e9".getBytes(StandardCharsets.ISO_8859_1);
		st.Set8BitStringParam(10, latin, latin.length);
		st.Set8BitStringParam(11, latin, latin.length);
		st.Set8BitStringParam(12, latin, latin.length);
		st.SetUNICODEParam(13, "\u65e5\u672c");
		st.SetUNICODEParam(14, "\u0394x\u65e5");
		st.SetUNICODEParam(15, "wide \u20ac");
		st.SetBinaryParam(16, new byte[] { 1, (byte) 0xff });
		st.SetBinaryParam(17, new byte[] { 0, 9 });
		st.SetBinaryParam(18, new byte[] { 7 });
		st.SetDateParam(19, new SsaDate(-44, 3, 15));
		st.SetTimeParam(20, new SsaTime(23, 59, 58, 0));
		st.SetTimestampParam(21, new SsaTimestamp(2024, 2, 29, 13, 14, 15, 123456000));
		st.SetNullParam(22);
		assertEquals(1, st.Execute());

		int[] types = { 4, 5, -6, -7, -5, 7, 6, 8, 2, 1, 12, -1, -8, -9, -10, -2, -3, -4, 9, 10, 11, 4 };
		st.ExecDirect("select * from alltypes", 0);
		for (int i = 0; i < types.length; i++) {
			assertEquals("column " + (i + 1), types[i], st.GetColPropertyList(i).GetIntegerProperty(364, 0));
		}
		assertTrue(st.FetchNext());
		assertEquals(-7, st.GetIntegerData(1));
		assertEquals(300, st.GetIntegerData(2));
		assertEquals(12, st.GetIntegerData(3));
		assertEquals(1, st.GetIntegerData(4));
		assertEquals(-5000000000L, st.Get64BitIntegerData(5));
		assertEquals(1.5, st.GetDoubleData(6), 0);
		assertEquals(2.25, st.GetDoubleData(7), 0);
		assertEquals(-1e100, st.GetDoubleData(8), 0);
		assertEquals("12345.67", st.GetDecimalData(9));
		byte[] buf = new byte[10];
		assertEquals(4, st.Get8BitStringData(10, 0, buf, 10));
		assertEquals("ab\u00e9 ", new String(buf, 0, 4, StandardCharsets.ISO_8859_1));
		assertEquals(3, st.Get8BitStringData(11, 0, buf, 10));
		assertEquals(3, st.Get8BitStringData(12, 0, buf, 10));
		assertEquals("ab\u00e9", new String(buf, 0, 3, StandardCharsets.ISO_8859_1));
		assertEquals("\u65e5\u672c ", st.GetUNICODEData(13, 0, 10));
		assertEquals("\u0394x\u65e5", st.GetUNICODEData(14, 0, 10));
		assertEquals("wide \u20ac", st.GetUNICODEData(15, 0, 10));
		assertEquals(2, st.GetBinaryData(16, 0, buf, 10));
		assertEquals((byte) 0xff, buf[1]);
		assertEquals(2, st.GetBinaryData(17, 0, buf, 10));
		assertEquals(1, st.GetBinaryData(18, 0, buf, 10));
		assertEquals(7, buf[0]);
		SsaDate d = st.GetDateData(19, new SsaDate());
		assertEquals(-44 + "-" + 3 + "-" + 15, d.year + "-" + d.month + "-" + d.day);
		SsaTime t = st.GetTimeData(20, new SsaTime());
		assertEquals("23:59:58", t.hour + ":" + t.minute + ":" + t.second);
		assertEquals("2024-02-29 13:14:15.123456000", st.GetTimestampData(21, new SsaTimestamp()).toString());
		assertTrue(st.ColumnIsNULL(22));
		assertFalse(st.FetchNext());
		dbc.Disconnect();
	}

	@Test
	public void commitKeepsAndRollbackDropsWhatASessionWrote() throws Exception {
		s_Dbc writer = connect();
		s_Dbc reader = connect();
		SSA_STMT st = writer.AllocStmt();
		st.ExecDirect("create table trx (n integer)", 0);
		writer.setAutoCommit(false);
		st.ExecDirect("insert into trx values (1)", 0);
		writer.EndTran(SSA.SSA_ENDTRAN_ROLLBACK);
		assertEquals(0, count(reader, "trx"));
		st.ExecDirect("insert into trx values (2)", 0);
		writer.EndTran(SSA.SSA_ENDTRAN_COMMIT);
		assertEquals(1, count(reader, "trx"));
		writer.Disconnect();
		reader.Disconnect();
	}

	@Test
	public void longDataIsWrittenAndReadInPieces() throws Exception {
		byte[] bin = new byte[300000];
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < bin.length; i++) {
			bin[i] = (byte) (i * 31 + i / 1000);
			text.append((char) ('a' + i % 26));
		}
		String wide = text.substring(0, 150000).replace('q', '\u0101');
		s_Dbc dbc = connect();
		SSA_STMT st = dbc.AllocStmt();
		st.ExecDirect("create table longs (b long varbinary, c long varchar, w wlong varchar)", 0);
		st.Prepare("insert into longs values (?, ?, ?)", 0);
		for (int off = 0; off < bin.length; off += 10000) {
			byte[] piece = java.util.Arrays.copyOfRange(bin, off, off + 10000);
			st.PutLongBinaryParam(1, piece);
			st.PutLong8BitStringParam(2, text.substring(off, off + 10000).getBytes(), 10000);
		}
		for (int off = 0; off < wide.length(); off += 30000) {
			st.PutLongUNICODEParam(3, wide.substring(off, off + 30000));
		}
		st.EndPutLongParamData(1);
		st.EndPutLongParamData(2);
		st.EndPutLongParamData(3);
		assertEquals(1, st.Execute());

		st.ExecDirect("select b, c, w from longs", 0);
		assertTrue(st.FetchNext());
		byte[] back = new byte[bin.length];
		byte[] piece = new byte[7000];
		for (int off = 0; off < back.length; off += piece.length) {
			assertEquals(bin.length - off, st.GetBinaryData(1, off, piece, piece.length));
			System.arraycopy(piece, 0, back, off, Math.min(piece.length, back.length - off));
		}
		assertArrayEquals(bin, back);
		byte[] chars = new byte[bin.length];
		assertEquals(bin.length, st.Get8BitStringData(2, 0, chars, chars.length));
		assertEquals(text.toString(), new String(chars));
		StringBuilder w = new StringBuilder();
		for (int off = 0; off < wide.length(); off += 40000) {
			w.append(st.GetUNICODEData(3, off, 40000));
		}
		assertEquals(wide, w.toString());
		dbc.Disconnect();
	}

	@Test
	public void aBatchRunsEachSetAndStopsAtTheFirstFailure() throws Exception {
		s_Dbc dbc = connect();
		SSA_STMT st = dbc.AllocStmt();
		st.ExecDirect("create table batch (n integer primary key)", 0);
		st.Prepare("insert into batch values (?)", 0);
		for (int n : new int[] { 1, 2, 3 }) {
			st.SetIntegerParam(1, n);
			st.addParameterSet();
		}
		assertArrayEquals(new int[] { 1, 1, 1 }, st.Execute_batch());
		for (int n : new int[] { 4, 2, 5 }) {
			st.SetIntegerParam(1, n);
			st.addParameterSet();
		}
		try {
			st.Execute_batch();
			fail("no error");
		} catch (java.sql.BatchUpdateException e) {
			assertArrayEquals(new int[] { 1 }, e.getUpdateCounts());
		}
		assertEquals(4, count(dbc, "batch"));
		dbc.Disconnect();
	}

	@Test
	public void fetchMovesBothWaysAcrossRepliesAndFromASyncedRow() throws Exception {
		s_Dbc dbc = connect();
		SSA_STMT st = dbc.AllocStmt();
		st.ExecDirect("create table seq (n integer)", 0);
		st.ExecDirect("insert into seq select x from system_range(1, 250)", 0);
		dbc.setAutoCommit(false);
		st.ExecDirect("select n from seq order by n", 0);
		// each commit sends the cursor position; the client keeps only the current row
		for (int n = 1; n <= 150; n++) {
			assertTrue(st.FetchNext());
			assertEquals(n, st.GetIntegerData(1));
			if (n % 50 == 0) {
				dbc.EndTran(SSA.SSA_ENDTRAN_COMMIT);
			}
		}
		assertTrue(st.FetchNext());
		assertEquals(151, st.GetIntegerData(1));
		assertTrue(st.FetchRelative(-140));
		assertEquals(11, st.GetIntegerData(1));
		for (int n = 10; n >= 1; n--) {
			assertTrue(st.FetchPrev());
			assertEquals(n, st.GetIntegerData(1));
		}
		assertFalse(st.FetchPrev());
		assertTrue(st.FetchNext());
		assertEquals(1, st.GetIntegerData(1));
		int rows = 1;
		while (st.FetchNext()) {
			rows++;
		}
		assertEquals(250, rows);
		assertTrue(st.FetchPrev());
		assertEquals(250, st.GetIntegerData(1));
		dbc.Disconnect();
	}

	@Test
	public void aTimeoutOrACancelEndsARunningStatement() throws Exception {
		s_Dbc dbc = connect();
		String slow = "select sum(a.x * b.x) from system_range(1, 100000) a, system_range(1, 100000) b";
		SSA_STMT st = dbc.AllocStmt();
		st.GetStmtPropertyList().SetIntegerProperty(359, 0, 1000);
		try {
			st.ExecDirect(slow, 0);
			fail("no timeout");
		} catch (SsaException e) {
			assertEquals(14529, e.errcode);
		}
		SSA_STMT other = dbc.AllocStmt();
		other.Prepare(slow, 0);
		new Thread(() -> {
			try {
				Thread.sleep(500);
				other.Cancel();
			} catch (Exception e) {
			}
		}).start();
		try {
			other.Execute();
			fail("not cancelled");
		} catch (SsaException e) {
			assertEquals(14533, e.errcode);
		}
		assertEquals(0, count(dbc, "information_schema.schemata where schema_name = 'NONE'"));
		dbc.Disconnect();
	}

	@Test
	public void anSqlErrorReachesTheCaller() throws Exception {
		s_Dbc dbc = connect();
		SSA_STMT st = dbc.AllocStmt();
		try {
			st.ExecDirect("select * from nosuchtable", 0);
			fail("no error");
		} catch (SsaException e) {
			assertEquals(13011, e.errcode);
			assertEquals("S0002", e.sqlstate);
			assertTrue(e.getMessage(), e.getMessage().contains("NOSUCHTABLE"));
		}
		// the session goes on, also past a batch of statement closes and drops sent on its own
		SSA_STMT[] open = new SSA_STMT[12];
		for (int i = 0; i < open.length; i++) {
			open[i] = dbc.AllocStmt();
			open[i].ExecDirect("select " + i + " from dual", 0);
		}
		for (SSA_STMT o : open) {
			o.FreeStmt(SSA.SSA_FREESTMT_DROP);
		}
		assertEquals(0, count(dbc, "information_schema.schemata where schema_name = 'NONE'"));
		dbc.Disconnect();
	}
}
