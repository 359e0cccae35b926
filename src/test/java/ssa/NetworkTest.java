/*
 * Tests the network client classes against a server that StandinServer starts on a free port with
 * login dba/secret. All tests share that server, and it is closed after them. The tests cover
 * scrolling across commits, many queued statement drops, repeated refused logins, copying of a
 * binary parameter, length prefixes of non-ASCII strings on the wire, and copying of nested
 * property lists.
 */
package ssa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.Assume;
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

	/**
	 * Counts rows through a fresh statement and drops it, so no statement is left open; the 64-bit
	 * count is narrowed to int.
	 */
	private static int count(s_Dbc dbc, String table) throws Exception {
		SSA_STMT st = dbc.AllocStmt();
		st.ExecDirect("select count(*) from " + table, 0);
		assertTrue(st.FetchNext());
		int n = (int) st.Get64BitIntegerData(1);
		st.FreeStmt(SSA.SSA_FREESTMT_DROP);
		return n;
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
		// Moving back 140 from row 151 lands on row 11.
		assertTrue(st.FetchRelative(-140));
		assertEquals(11, st.GetIntegerData(1));
		for (int n = 10; n >= 1; n--) {
			assertTrue(st.FetchPrev());
			assertEquals(n, st.GetIntegerData(1));
		}
		// FetchPrev before row 1 returns false, and the next FetchNext starts again at row 1.
		assertFalse(st.FetchPrev());
		assertTrue(st.FetchNext());
		assertEquals(1, st.GetIntegerData(1));
		// rows starts at 1 for the row just fetched, so reaching 250 shows that every row still
		// arrives after the back-and-forth.
		int rows = 1;
		while (st.FetchNext()) {
			rows++;
		}
		assertEquals(250, rows);
		// After the end is passed, FetchPrev goes back to the last row, 250.
		assertTrue(st.FetchPrev());
		assertEquals(250, st.GetIntegerData(1));
		dbc.Disconnect();
	}

	@Test
	public void statementDropsQueuedAndSentOnTheirOwnKeepTheSessionGoing() throws Exception {
		s_Dbc dbc = connect();
		SSA_STMT[] open = new SSA_STMT[12];
		// Twelve statements are left open with results before all of them are dropped; the count
		// query after that checks that the session still answers.
		for (int i = 0; i < open.length; i++) {
			open[i] = dbc.AllocStmt();
			open[i].ExecDirect("select " + i + " from dual", 0);
		}
		for (SSA_STMT o : open) {
			o.FreeStmt(SSA.SSA_FREESTMT_DROP);
		}
		// count() appends this where clause to the table name; the expected 0 only shows that the
		// query ran.
		assertEquals(0, count(dbc, "information_schema.schemata where schema_name = 'NONE'"));
		dbc.Disconnect();
	}

	@Test
	public void refusedLoginLeavesNoChannelAndCanBeRetried() throws Exception {
		s_Dbc dbc = new s_Dbc("127.0.0.1", srv.getPort(), "dba", "wrong", 0);
		// Both attempts on the same s_Dbc fail with error 14505, and s_isOpen stays false
		// afterwards.
		for (int i = 0; i < 2; i++) {
			try {
				dbc.Connect(0, 0);
				fail("login accepted");
			} catch (SsaException e) {
				assertEquals(14505, e.errcode);
			}
		}
		assertFalse(dbc.s_isOpen());
	}

	@Test
	public void binaryParameterIsCopiedWhenSet() throws Exception {
		s_Dbc dbc = connect();
		SSA_STMT st = dbc.AllocStmt();
		st.ExecDirect("create table bin (v varbinary(8))", 0);
		st.Prepare("insert into bin values (?)", 0);
		byte[] buf = { 1, 2, 3 };
		st.SetBinaryParam(1, buf);
		// Changing buf after SetBinaryParam must not change the value that Execute stores.
		buf[0] = 9;
		st.Execute();
		st.ExecDirect("select v from bin", 0);
		assertTrue(st.FetchNext());
		byte[] out = new byte[3];
		st.GetBinaryData(1, 0, out, out.length);
		assertArrayEquals(new byte[] { 1, 2, 3 }, out);
		dbc.Disconnect();
	}

	@Test
	public void nonAsciiStringsAreSentWithTheirByteLength() throws Exception {
		String s = "d\u00e9j\u00e0 vu";
		// The test is skipped when the default charset encodes the accented characters in one byte
		// each, because byte and char lengths would then match.
		Assume.assumeTrue(s.getBytes().length > s.length());
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			s_Rpc rpc = new s_Rpc();
			rpc.s_connect("127.0.0.1", ss.getLocalPort(), 5000);
			try (Socket peer = ss.accept()) {
				rpc.useUnicodeSql(false);
				rpc.s_write_str(s);
				rpc.s_write_metastr(s);
				rpc.s_write_end();
				DataInputStream in = new DataInputStream(peer.getInputStream());
				// Both s_write_str and s_write_metastr are expected to write a big-endian 4-byte
				// length followed by that many bytes in the default charset.
				for (int i = 0; i < 2; i++) {
					byte[] b = new byte[in.readInt()];
					in.readFully(b);
					assertEquals(s, new String(b));
				}
			}
			rpc.s_disconnect();
		}
	}

	@Test
	public void copyOfAPropertyListKeepsNestedLists() throws Exception {
		s_PropContainer inner = new s_PropContainer();
		inner.s_putLong(1113, 2);
		s_PropContainer outer = new s_PropContainer();
		outer.s_putProli(15002, inner);
		// make_copy must keep the nested list under 15002 together with its value 2 for 1113.
		assertEquals(2, outer.make_copy().s_getProli(15002).s_getLong(1113));
	}
}
