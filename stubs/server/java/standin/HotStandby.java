// Part of the stand-in server (not of the driver): the hot-standby role of one stand-in server, the
// pair it forms with a partner that serves the same database, and the role-switch events that the
// client waits for with CALL _SYSTEM.SYS_TF1_WAIT(op,level).
package standin;

import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.h2.tools.SimpleResultSet;

/**
 * The role of one server, by the numbers of login property 8: 1 PRIMARY ALONE, 2 PRIMARY ACTIVE,
 * 3 SECONDARY ALONE, 4 SECONDARY ACTIVE, 5 STANDALONE (a server without partner). A server started
 * with a partner ({@link StandinServer#start(int, String, String, StandinServer)}) shares the
 * partner's {@link Engine}, so it reads what the partner committed; it starts as SECONDARY ACTIVE
 * and the partner becomes PRIMARY ACTIVE. {@link #setRole} switches a role (a test or a console
 * calls it) and posts the event that waiting clients receive. A session learns the role at login
 * and in later replies when it changed since (property 8); SELECT HOTSTANDBY_ROLE() gives its name.
 * Sessions are read-only while their server is secondary, and their statements that are no query are prepared as
 * transaction statements (result set type 4), which the client runs on its primary connection.
 */
public final class HotStandby {
	private static final String[] NAMES = { null, "PRIMARY ALONE", "PRIMARY ACTIVE", "SECONDARY ALONE",
			"SECONDARY ACTIVE", "STANDALONE" };
	/** A wait with no event returns no rows after this long; the client then waits again. */
	private static final long WAIT_MS = 1000;
	private static final AtomicInteger IDS = new AtomicInteger();
	private static final Map<Integer, HotStandby> BY_ID = new ConcurrentHashMap<Integer, HotStandby>();

	private final int id = IDS.incrementAndGet();
	private HotStandby partner;
	private int role = 5;
	private boolean closed;
	/** The data of each role-switch event, in order. */
	private final List<String> events = new ArrayList<String>();
	/** The role each session was last told. */
	private final Map<Session, Integer> told = new WeakHashMap<Session, Integer>();

	/** The functions HOTSTANDBY_ROLE() and SYS_TF1_WAIT are bound in the catalog script system.sql. */
	HotStandby(StandinServer partner) throws SQLException {
		BY_ID.put(id, this);
		if (partner != null) {
			this.partner = partner.hsb;
			partner.hsb.partner = this;
			role = 4;
			partner.hsb.setRole(NAMES[2]);
		}
	}

	/** Switches the server's role, e.g. setRole(srv, "PRIMARY ALONE"); the names as above. */
	public static void setRole(StandinServer server, String name) throws SQLException {
		server.hsb.setRole(name);
	}

	synchronized void setRole(String name) throws SQLException {
		for (int r = 1; r < NAMES.length; r++) {
			if (NAMES[r].equals(name)) {
				role = r;
				events.add(name);
				for (Session session : told.keySet()) {
					session.setReadOnly(secondary());
				}
				notifyAll();
				return;
			}
		}
		throw new IllegalArgumentException("Unknown role " + name);
	}

	synchronized boolean secondary() {
		return role == 3 || role == 4;
	}

	/** A new session: where the role functions find this server, read-only on a secondary; returns the role. */
	synchronized int login(Session session) throws SQLException {
		int stmt = session.prepare("SET @STANDIN_HSB = " + id, null);
		session.execute(stmt, new Object[0], 0);
		session.drop(stmt);
		session.setReadOnly(secondary());
		told.put(session, role);
		return role;
	}

	/** Writes property 8 when the session was last told another role. */
	synchronized void writeRole(Session session, DataOutputStream out) throws IOException {
		Integer last = told.get(session);
		if (last != null && last != role) {
			told.put(session, role);
			out.writeInt(8);
			out.writeInt(role);
		}
	}

	/** Wakes waiting sessions; true when the engine is no longer served by the partner either. */
	synchronized boolean close() {
		closed = true;
		BY_ID.remove(id);
		notifyAll();
		return partner == null || partner.isClosed();
	}

	private synchronized boolean isClosed() {
		return closed;
	}

	private static HotStandby of(Connection c) throws SQLException {
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT @STANDIN_HSB")) {
			rs.next();
			HotStandby h = BY_ID.get(rs.getInt(1));
			if (h == null) {
				throw new SQLException("Server is closed", "08S01", 14518);
			}
			return h;
		}
	}

	/** HOTSTANDBY_ROLE(): the name of the role of the session's server. */
	public static String roleName(Connection c) throws SQLException {
		HotStandby h = of(c);
		synchronized (h) {
			return NAMES[h.role];
		}
	}

	/**
	 * SYS_TF1_WAIT(op, level): op 1 registers the session for events from now on, op 0 waits for
	 * the next events (rows of event name and data), op 2 ends the registration. Each call gives a
	 * result set, empty but for op 0's events.
	 */
	public static ResultSet tf1Wait(Connection c, int op, int level) throws SQLException {
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("EVENT_NAME", Types.VARCHAR, 254, 0);
		rs.addColumn("EVENT_DATA", Types.VARCHAR, 254, 0);
		if (c.getMetaData().getURL().equals("jdbc:columnlist:connection")) {
			return rs;
		}
		HotStandby h = of(c);
		int seen;
		synchronized (h) {
			seen = h.events.size();
			if (op == 0) {
				try (Statement st = c.createStatement(); ResultSet r = st.executeQuery("SELECT @STANDIN_HSB_SEEN")) {
					r.next();
					seen = r.getObject(1) == null ? seen : r.getInt(1);
				}
				long end = System.currentTimeMillis() + WAIT_MS;
				long left;
				while (!h.closed && h.events.size() <= seen && (left = end - System.currentTimeMillis()) > 0) {
					try {
						h.wait(left);
					} catch (InterruptedException e) {
						break;
					}
				}
				for (String data : h.events.subList(seen, h.events.size())) {
					rs.addRow("SYS_EVENT_HSBSTATESWITCH", data);
				}
				seen = h.events.size();
			}
		}
		try (Statement st = c.createStatement()) {
			st.execute("SET @STANDIN_HSB_SEEN = " + (op == 2 ? "NULL" : Integer.toString(seen)));
		}
		return rs;
	}
}
