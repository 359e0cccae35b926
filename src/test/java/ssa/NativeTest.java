package ssa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import solid.ssc.SolidServerControl;

/** The in-process path: n_Dbc, n_Stmt and n_Prop over the engine library. */
public class NativeTest {
	@BeforeClass
	public static void start() {
		SolidServerControl.instance();
		assertEquals(0, SolidServerControl.startServer(new String[] {"-Uuser", "-Ppass"}, 0));
	}

	@AfterClass
	public static void stop() {
		assertEquals(0, SolidServerControl.stopServer(0));
	}

	private static n_Dbc connect() throws SsaException {
		n_Dbc dbc = new n_Dbc("user", "pass", new n_ConnectionStatus());
		SSA_PROP p = dbc.GetConnectPropertyList();
		p.SetBooleanProperty(354, 0, false);
		p.SetIntegerProperty(6, 0, 5000);
		dbc.Connect(0, 0);
		return dbc;
	}

	@Test
	public void runsStatementsOfEveryTypeThroughTheNativeCalls() throws Exception {
		n_Dbc dbc = connect();
		SSA_PROP cp = dbc.GetConnectPropertyList();
		assertTrue(cp.GetBooleanProperty(9, 0));
		assertTrue(cp.GetIntegerProperty(405, 0) > 0);
		assertEquals("USER", cp.GetStringProperty(350, 0));
		assertEquals(23, cp.GetStringPropArrayElemCount(17, 0));
		SSA_STMT st = dbc.AllocStmt();
		st.ExecDirect("CREATE TABLE T (I INT, S SMALLINT, B BIGINT, D DOUBLE, N DECIMAL(10,2), C VARCHAR(20),"
			+ " W WVARCHAR(20), DT DATE, TM TIME, TS TIMESTAMP, BN VARBINARY(1000), LC CLOB, LB BLOB)", 0);
		byte[] blob = new byte[1300];
		for (int i = 0; i < blob.length; i++)
			blob[i] = (byte) i;
		char[] text = new char[700];
		Arrays.fill(text, '\u00e9');
		st.Prepare("INSERT INTO T VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)", 0);
		assertEquals(13, st.getParameterCount());
		assertEquals(5, st.GetParamPropertyList(1).GetIntegerProperty(385, 0));
		st.SetIntegerParam(1, 7);
		st.SetIntegerParam(2, -3);
		st.Set64BitIntegerParam(3, 1L << 40);
		st.SetDoubleParam(4, 2.5);
		st.SetDecimalParam(5, "12.50");
		st.Set8BitStringParam(6, "abc".getBytes("ISO-8859-1"), 3);
		st.SetUNICODEParam(7, "\u20ac uro");
		st.SetDateParam(8, new SsaDate(2024, 2, 29));
		st.SetTimeParam(9, new SsaTime(13, 14, 15, 0));
		st.SetTimestampParam(10, new SsaTimestamp(2024, 2, 29, 13, 14, 15, 123456000));
		st.SetBinaryParam(11, new byte[] {1, 2, 3});
		st.PutLong8BitStringParam(12, new String(text).getBytes("ISO-8859-1"), 400);
		st.PutLong8BitStringParam(12, new String(text).getBytes("ISO-8859-1"), 300);
		st.EndPutLongParamData(12);
		st.PutLongBinaryParam(13, Arrays.copyOf(blob, 1000));
		st.PutLongBinaryParam(13, Arrays.copyOfRange(blob, 1000, 1300));
		st.EndPutLongParamData(13);
		assertEquals(1, st.Execute());
		for (int i = 0; i < 7; i++) {
			st.SetNullParam(1 + i);
			st.SetNullParam(8 + i % 6);
		}
		st.addParameterSet();
		assertArrayEquals(new int[] {1}, st.Execute_batch());

		st.Prepare("SELECT I, S, B, D, N, C, W, DT, TM, TS, BN, LC, LB FROM T ORDER BY I", 0);
		assertEquals(-1, st.Execute());
		assertEquals(-1, st.GetStmtPropertyList().GetIntegerProperty(358, 0));
		assertEquals(1, st.getRsetType());
		assertTrue(st.FetchNext());
		assertTrue(st.ColumnIsNULL(1));
		assertTrue(st.FetchNext());
		assertEquals(7, st.GetIntegerData(1));
		assertEquals(-3, st.GetIntegerData(2));
		assertEquals(1L << 40, st.Get64BitIntegerData(3));
		assertEquals(2.5, st.GetDoubleData(4), 0);
		assertEquals("12.50", st.GetDecimalData(5));
		byte[] c = new byte[3];
		assertEquals(3, st.Get8BitStringData(6, 0, c, 3));
		assertEquals("abc", new String(c, "ISO-8859-1"));
		assertEquals("\u20ac uro", st.GetUNICODEData(7, 0, 20));
		assertEquals(29, st.GetDateData(8, new SsaDate()).day);
		assertEquals(14, st.GetTimeData(9, new SsaTime()).minute);
		assertEquals("2024-02-29 13:14:15.123456000", st.GetTimestampData(10, new SsaTimestamp()).toString());
		byte[] b = new byte[1300];
		assertEquals(1300, st.GetBinaryData(13, 0, b, 1300));
		assertArrayEquals(blob, b);
		byte[] part = new byte[100];
		assertEquals(300, st.GetBinaryData(13, 1000, part, 100));
		assertArrayEquals(Arrays.copyOfRange(blob, 1000, 1100), part);
		byte[] lc = new byte[700];
		assertEquals(700, st.Get8BitStringData(12, 0, lc, 700));
		assertEquals(new String(text), new String(lc, "ISO-8859-1"));
		assertFalse(st.FetchNext());
		assertTrue(st.FetchPrev());
		assertEquals(7, st.GetIntegerData(1));

		SSA_PROP cols = st.GetColPropertyList(5);
		assertEquals(12, cols.GetIntegerProperty(364, 0));
		assertEquals(20, cols.GetIntegerProperty(365, 0));
		assertEquals("C", cols.GetStringProperty(369, 0));

		cp.SetBooleanProperty(9, 0, false);
		st.ExecDirect("DELETE FROM T", 0);
		dbc.EndTran(1);
		st.ExecDirect("SELECT COUNT(*) FROM T", 0);
		assertTrue(st.FetchNext());
		assertEquals(2, st.Get64BitIntegerData(1));
		st.FreeStmt(2);
		dbc.Disconnect();
	}

	@Test
	public void freesLostStatementsAndConnectionsThroughTheDeallocator() throws Exception {
		n_ServerHandleObserver.instance();
		n_ServerHandleDeallocator.setNotifyQueueThreshold(1);
		n_ServerHandleDeallocator.setDeallocationPeriod(100);
		for (int i = 0; i < 8; i++)
			connect().AllocStmt().ExecDirect("SELECT 1", 0);
		long deadline = System.currentTimeMillis() + 30000;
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
		return Integer.parseInt(lines[lines.length - 2].trim());
	}
}
