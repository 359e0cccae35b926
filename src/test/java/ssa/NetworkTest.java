package ssa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
	public void statementDropsQueuedAndSentOnTheirOwnKeepTheSessionGoing() throws Exception {
		s_Dbc dbc = connect();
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
