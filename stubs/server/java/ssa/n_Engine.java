/**
 * Stand-in for the engine of the in-process server library: the Java side of
 * stubs/native/ssolidac60.c, which calls these static methods for the natives of
 * SolidServerControlDLLImpl, n_Dbc, n_Stmt and n_Prop. It runs the stand-in server's SQL
 * engine (standin.Engine, one standin.Session per connection) in this process and keeps the
 * handles (env, dbc, stmt: ids, never 0) and the property lists (ids made of kind, index and
 * owner handle). Buffers are filled and read as n_Stmt lays them out. Handles are reported to
 * n_ServerHandleObserver as they come and go.
 */
package ssa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.Engine;
import standin.Session;

final class n_Engine
{
	private static final int CONN = 1, STMT = 2, COL = 3, PARAM = 4;

	private static Engine engine = null;
	private static long server = 0;
	private static String serverUser = null, serverPwd = null;
	private static final AtomicLong ids = new AtomicLong();
	private static final Map<Long, Object> handles = new ConcurrentHashMap<Long, Object>();
	/* The answers that do not depend on the connection, as the network implementation gives them. */
	private static final s_PropDbc fixedProps = new s_PropDbc(new s_Dbc());
	private static final Object NULL = new Object();

	private static final class Env {
	}

	private static final class Dbc {
		Session session;
		String user;
		boolean autocommit = true, readonly = false;
		int isolation = 2, logintimeout = 0, exectimeout = 0;
		final Set<Long> stmts = ConcurrentHashMap.newKeySet();
	}

	private static final class Stmt {
		final Dbc dbc;
		int id = -1;
		Session.Column[] cols = new Session.Column[0], pars = new Session.Column[0];
		List<Object[]> rows;
		boolean executed;
		int pos, rowcount, timeout, rsettype;
		String cursorname;

		Stmt(Dbc dbc) {
			this.dbc = dbc;
		}
	}

	private n_Engine() {
	}

	/* ---------------- server control ---------------- */

	/**
	 * argv may give "-U&lt;user&gt;" and "-P&lt;password&gt;": the only login accepted then. Returns
	 * the server handle, or an SSC code negated.
	 */
	static synchronized long startServer(String[] argv, long runflags) {
		if (server != 0)
			return -11;
		serverUser = null;
		serverPwd = null;
		for (int i = 0; argv != null && i < argv.length; i++) {
			if (argv[i].startsWith("-U"))
				serverUser = argv[i].substring(2);
			else if (argv[i].startsWith("-P"))
				serverPwd = argv[i].substring(2);
			else
				return -24;
		}
		try {
			engine = new Engine(serverUser != null ? serverUser : "dba", serverPwd != null ? serverPwd : "dba");
		} catch (SQLException e) {
			return -13;
		}
		server = ids.incrementAndGet();
		return server;
	}

	static synchronized long stopServer(long h, int runflags) {
		if (h == 0 || h != server)
			return 7;
		for (Map.Entry<Long, Object> e : handles.entrySet()) {
			if (e.getValue() instanceof Dbc)
				closeDbc((Dbc) e.getValue());
		}
		engine.close();
		engine = null;
		server = 0;
		return 0;
	}

	static synchronized long registerThread(long h) {
		return h != 0 && h == server ? 0 : 7;
	}

	static synchronized long unregisterThread(long h) {
		return h != 0 && h == server ? 0 : 7;
	}

	/* ---------------- handles ---------------- */

	private static long add(Object o) {
		long h = ids.incrementAndGet();
		handles.put(h, o);
		n_ServerHandleObserver.insertPtr(h, new Throwable());
		return h;
	}

	private static void remove(long h) {
		handles.remove(h);
		n_ServerHandleObserver.removePtr(h);
	}

	private static <T> T get(long h, Class<T> c) throws SsaException {
		Object o = handles.get(h);
		if (!c.isInstance(o))
			throw new SsaException("HY010");
		return c.cast(o);
	}

	private static Dbc open(Dbc d) throws SsaException {
		if (d.session == null)
			throw new SsaException(server == 0 ? "08S01" : "08003");
		return d;
	}

	private static Stmt stmt(long h) throws SsaException {
		Stmt s = get(h, Stmt.class);
		open(s.dbc);
		return s;
	}

	static long allocEnv() {
		return add(new Env());
	}

	static void freeEnv(long henv) throws SsaException {
		get(henv, Env.class);
		remove(henv);
	}

	static long allocConnect(long henv) throws SsaException {
		get(henv, Env.class);
		return add(new Dbc());
	}

	static void connect(long hdbc, String uid, String pwd) throws SsaException {
		Dbc d = get(hdbc, Dbc.class);
		if (d.session != null)
			throw new SsaException("08002");
		synchronized (n_Engine.class) {
			if (server == 0)
				throw new SsaException("08001");
			if ((serverUser != null && !serverUser.equalsIgnoreCase(uid))
					|| (serverPwd != null && !serverPwd.equals(pwd)))
				throw new SsaException("28000");
			try {
				d.session = engine.openSession();
			} catch (SQLException e) {
				throw new SsaException("08001");
			}
		}
		d.user = uid.toUpperCase();
		try {
			d.session.setAutoCommit(d.autocommit);
			d.session.setIsolation(1 << d.isolation);
			d.session.setReadOnly(d.readonly);
		} catch (SQLException e) {
			throw error(d, e);
		}
	}

	static void disconnect(long hdbc) throws SsaException {
		closeDbc(open(get(hdbc, Dbc.class)));
	}

	static void freeConnect(long hdbc) throws SsaException {
		closeDbc(get(hdbc, Dbc.class));
		remove(hdbc);
	}

	/* Frees the statements of a connection, rolls back and closes its session. */
	private static void closeDbc(Dbc d) {
		for (Long h : d.stmts) {
			d.stmts.remove(h);
			remove(h);
		}
		if (d.session != null) {
			try {
				d.session.rollback();
			} catch (SQLException e) {
			}
			d.session.close();
			d.session = null;
		}
	}

	static void endTran(long hdbc, int action) throws SsaException {
		Dbc d = open(get(hdbc, Dbc.class));
		try {
			if (action == 0)
				d.session.commit();
			else
				d.session.rollback();
		} catch (SQLException e) {
			throw error(d, e);
		}
	}

	static long allocStmt(long hdbc) throws SsaException {
		Dbc d = open(get(hdbc, Dbc.class));
		long h = add(new Stmt(d));
		d.stmts.add(h);
		return h;
	}

	/* option 0 closes the cursor, 1 resets the parameters, 2 drops the statement. */
	static void freeStmt(long h, int option) throws SsaException {
		Stmt s = get(h, Stmt.class);
		try {
			switch (option) {
			case 0:
				s.rows = null;
				if (s.id >= 0 && s.dbc.session != null)
					s.dbc.session.closeCursor(s.id);
				break;
			case 1:
				longDataCancel(h);
				break;
			case 2:
				s.dbc.stmts.remove(h);
				remove(h);
				if (s.id >= 0 && s.dbc.session != null)
					s.dbc.session.drop(s.id);
				break;
			default:
				throw new SsaException("S1009");
			}
		} catch (SQLException e) {
			throw error(s.dbc, e);
		}
	}

	/* ---------------- statements ---------------- */

	static void prepare(long h, String sql) throws SsaException {
		Stmt s = stmt(h);
		Session session = s.dbc.session;
		s.rows = null;
		s.executed = false;
		s.cols = new Session.Column[0];
		s.pars = new Session.Column[0];
		try {
			if (s.id >= 0)
				session.drop(s.id);
			s.id = -1;
			s.id = session.prepare(sql, s.cursorname);
			s.cols = session.columns(s.id);
			s.pars = session.params(s.id);
		} catch (SQLException e) {
			throw error(s.dbc, e);
		}
		String w = sql.trim().split("\\s+", 2)[0].toUpperCase();
		s.rsettype = s.cols.length > 0 ? 1
			: w.matches("INSERT|UPDATE|DELETE|MERGE") ? 2
			: w.matches("CREATE|DROP|ALTER|GRANT|REVOKE") ? 3
			: w.matches("COMMIT|ROLLBACK") ? 4
			: w.equals("CALL") ? 5 : 0;
	}

	private static Stmt prepared(long h) throws SsaException {
		Stmt s = stmt(h);
		if (s.id < 0)
			throw new SsaException("HY010");
		return s;
	}

	static int execute(long h, byte[] params) throws SsaException {
		Stmt s = prepared(h);
		Object[] v = values(s, params);
		s.rows = null;
		s.executed = false;
		try {
			s.rowcount = s.dbc.session.execute(s.id, v, s.timeout * 1000);
			if (s.rowcount == -1) {
				s.rows = s.dbc.session.fetchFirst(s.id, Integer.MAX_VALUE).rows;
				s.pos = 0;
			}
		} catch (SQLException e) {
			throw error(s.dbc, e);
		}
		s.executed = true;
		return s.rowcount;
	}

	static void executeBatch(long h, byte[] buf, int[] status) throws SsaException {
		if (buf == null)
			return;
		Stmt s = prepared(h);
		if (s.cols.length > 0)
			throw new SsaException("07006");
		List<Object[]> sets = new ArrayList<Object[]>();
		ByteBuffer b = ByteBuffer.wrap(buf);
		while (b.hasRemaining()) {
			byte[] set = new byte[b.getInt()];
			b.get(set);
			sets.add(values(s, set));
		}
		try {
			int[] counts = s.dbc.session.executeBatch(s.id, sets, s.timeout * 1000);
			System.arraycopy(counts, 0, status, 0, counts.length);
		} catch (BatchUpdateException e) {
			int[] done = e.getUpdateCounts();
			System.arraycopy(done, 0, status, 0, done.length);
			status[done.length] = -3;
			throw error(s.dbc, e);
		} catch (SQLException e) {
			throw error(s.dbc, e);
		}
	}

	/* The values of the parameter records of n_Stmt (number, type, length, data). */
	private static Object[] values(Stmt s, byte[] params) throws SsaException {
		Object[] v = new Object[s.pars.length];
		Map<Integer, ByteArrayOutputStream> pieces = new HashMap<Integer, ByteArrayOutputStream>();
		Map<Integer, Integer> piecetypes = new HashMap<Integer, Integer>();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(params));
		try {
			while (in.available() > 0) {
				int no = in.readInt(), type = in.readInt();
				byte[] d = new byte[in.readInt()];
				in.readFully(d);
				if (no < 1 || no > v.length)
					throw new SsaException("S1093");
				DataInputStream di = new DataInputStream(new ByteArrayInputStream(d));
				boolean bin = isBinary(s.pars[no - 1].type);
				switch (type) {
				case 0: v[no - 1] = NULL; break;
				case 4: v[no - 1] = di.readInt(); break;
				case 8: v[no - 1] = di.readDouble(); break;
				case -5: v[no - 1] = di.readLong(); break;
				case 9: v[no - 1] = LocalDate.of(di.readInt(), di.readInt(), di.readInt()); break;
				case 10: v[no - 1] = LocalTime.of(di.readInt(), di.readInt(), di.readInt(), di.readInt()); break;
				case 11:
					v[no - 1] = LocalDateTime.of(di.readInt(), di.readInt(), di.readInt(),
						di.readInt(), di.readInt(), di.readInt(), di.readInt());
					break;
				case 12: v[no - 1] = bin ? d : new String(d, StandardCharsets.ISO_8859_1); break;
				case -2: v[no - 1] = d; break;
				case -9: v[no - 1] = new String(d, StandardCharsets.UTF_16BE); break;
				case 3: v[no - 1] = new BigDecimal(new String(d, StandardCharsets.UTF_16BE).trim()); break;
				case -4:
				case -10:
				case -1:
					pieces.computeIfAbsent(no, k -> new ByteArrayOutputStream()).write(d);
					piecetypes.put(no, type);
					break;
				case -17: {
					ByteArrayOutputStream p = pieces.remove(no);
					byte[] all = p == null ? new byte[0] : p.toByteArray();
					int t = p == null ? -4 : piecetypes.get(no);
					v[no - 1] = t == -10 ? new String(all, StandardCharsets.UTF_16BE)
						: t == -1 && !bin ? new String(all, StandardCharsets.ISO_8859_1) : all;
					break;
				}
				default:
					throw new SsaException("HY003");
				}
			}
		} catch (IOException | RuntimeException e) {
			throw new SsaException("HY090");
		}
		for (int i = 0; i < v.length; i++) {
			if (v[i] == null)
				throw new SsaException("07002");
			if (v[i] == NULL)
				v[i] = null;
		}
		return v;
	}

	/* Moves by n rows (1 next, -1 previous). */
	static boolean fetch(long h, int n, byte[] buf) throws SsaException {
		Stmt s = stmt(h);
		if (buf == null || !s.executed)
			throw new SsaException("HY010");
		if (s.cols.length == 0 || s.rows == null)
			throw new SsaException("24000");
		s.pos = Math.max(0, Math.min(s.rows.size() + 1, s.pos + n));
		if (s.pos < 1 || s.pos > s.rows.size())
			return false;
		Object[] r = s.rows.get(s.pos - 1);
		ByteBuffer b = ByteBuffer.wrap(buf);
		for (int p = 0, c = 0; p < buf.length; c++) {
			int type = b.getInt(p), cap = b.getInt(p + 4), len;
			Object o = r[c];
			b.position(p + 12);
			if (o == null) {
				len = -1;
			} else if (type == 4) {
				b.putInt(((Number) o).intValue());
				len = 4;
			} else if (type == 8) {
				b.putDouble(((Number) o).doubleValue());
				len = 8;
			} else if (type == -5) {
				b.putLong(((Number) o).longValue());
				len = 8;
			} else if (type == 9) {
				LocalDate d = (LocalDate) o;
				b.putInt(d.getYear()).putInt(d.getMonthValue()).putInt(d.getDayOfMonth());
				len = 12;
			} else if (type == 10) {
				LocalTime t = (LocalTime) o;
				b.putInt(t.getHour()).putInt(t.getMinute()).putInt(t.getSecond()).putInt(t.getNano());
				len = 16;
			} else if (type == 11) {
				LocalDateTime t = (LocalDateTime) o;
				b.putInt(t.getYear()).putInt(t.getMonthValue()).putInt(t.getDayOfMonth())
					.putInt(t.getHour()).putInt(t.getMinute()).putInt(t.getSecond()).putInt(t.getNano());
				len = 28;
			} else if (type == -8 || type == -9 || type == -10) {
				String t = (String) o;
				for (int i = 0; i < t.length() && 2 * i + 1 < cap; i++)
					b.put((byte) t.charAt(i)).put((byte) (t.charAt(i) >> 8));
				len = t.length();
			} else {
				byte[] d = bytes(o);
				b.put(d, 0, Math.min(d.length, cap));
				len = d.length;
			}
			b.putInt(p + 8, len);
			p += 12 + cap;
		}
		return true;
	}

	/* Character data as 8-bit bytes, a decimal as its text, binary data as it is. */
	private static byte[] bytes(Object o) {
		if (o instanceof BigDecimal)
			o = ((BigDecimal) o).toPlainString();
		return o instanceof String ? ((String) o).getBytes(StandardCharsets.ISO_8859_1) : (byte[]) o;
	}

	private static Object value(Stmt s, int col) throws SsaException {
		if (!s.executed)
			throw new SsaException("HY010");
		if (s.rows == null || s.pos < 1 || s.pos > s.rows.size())
			throw new SsaException("24000");
		if (col < 1 || col > s.cols.length)
			throw new SsaException("S1002");
		return s.rows.get(s.pos - 1)[col - 1];
	}

	/* kind -2: data of a binary or 8-bit character column; 12: data of an 8-bit character column. */
	static ByteArrayRetVal getBytes(long h, int col, int offset, int length, int kind) throws SsaException {
		Stmt s = stmt(h);
		Object o = value(s, col);
		int t = s.cols[col - 1].type;
		if (o == null || !(isChar8(t) || (kind == -2 && isBinary(t))))
			throw new SsaException("HY003");
		byte[] d = bytes(o);
		int from = Math.min(Math.max(offset, 0), d.length);
		int to = Math.min(d.length, from + Math.max(length, 0));
		byte[] r = new byte[to - from];
		System.arraycopy(d, from, r, 0, r.length);
		return new ByteArrayRetVal(r, d.length - to);
	}

	static String getChars(long h, int col, int offset, int length) throws SsaException {
		Stmt s = stmt(h);
		Object o = value(s, col);
		int t = s.cols[col - 1].type;
		if (o == null || !(t == -8 || t == -9 || t == -10))
			throw new SsaException("HY003");
		String v = (String) o;
		int from = Math.min(Math.max(offset, 0), v.length());
		return v.substring(from, Math.min(v.length(), from + Math.max(length, 0)));
	}

	static void longDataCancel(long h) throws SsaException {
		Stmt s = get(h, Stmt.class);
		if (s.id >= 0 && s.dbc.session != null)
			s.dbc.session.cancelLongData(s.id);
	}

	static void cancel(long h) throws SsaException {
		Stmt s = stmt(h);
		try {
			s.dbc.session.cancel();
		} catch (SQLException e) {
			throw error(s.dbc, e);
		}
	}

	private static boolean isBinary(int t) {
		return t == -2 || t == -3 || t == -4;
	}

	private static boolean isChar8(int t) {
		return t == 1 || t == 12 || t == -1;
	}

	private static SsaException error(Dbc d, SQLException e) {
		SsaException x = new SsaException(d.session != null ? d.session.errorCode(e) : e.getErrorCode(), e.getMessage());
		if (x.sqlstate.equals("HY000") && e.getSQLState() != null && e.getSQLState().length() == 5)
			x.sqlstate = e.getSQLState();
		return x;
	}

	/* ---------------- property lists ---------------- */

	static long connectPropertyList(long hdbc) throws SsaException {
		get(hdbc, Dbc.class);
		return ((long) CONN << 56) | hdbc;
	}

	static long propertyList(long h, int kind, int index) throws SsaException {
		Stmt s = stmt(h);
		if (kind != STMT && s.id < 0)
			throw new SsaException("HY010");
		if (kind != STMT && (index < 1 || index > (kind == COL ? s.cols : s.pars).length))
			throw new SsaException("S1002");
		return ((long) kind << 56) | ((long) index << 32) | h;
	}

	private static int kind(long id) {
		return (int) (id >>> 56);
	}

	/* The owner of a list: its Dbc, its Stmt, or the column or parameter it describes. */
	private static Object owner(long id) throws SsaException {
		Object o = handles.get(id & 0xffffffffL);
		int i = (int) (id >>> 32) & 0xffffff;
		if (o == null || (kind(id) == CONN) != (o instanceof Dbc))
			throw new SsaException("HY010");
		if (kind(id) == COL || kind(id) == PARAM) {
			Session.Column[] c = kind(id) == COL ? ((Stmt) o).cols : ((Stmt) o).pars;
			if (i > c.length)
				throw new SsaException("HY010");
			return c[i - 1];
		}
		return o;
	}

	static int getInt(long id, int code, int pos) throws SsaException {
		Object o = owner(id);
		switch (kind(id) * 1000 + code) {
		case 1005: return ((Dbc) o).isolation;
		case 1006: return ((Dbc) o).logintimeout;
		case 1007: return ((Dbc) o).exectimeout;
		case 1154: return 3000001;
		case 1157: return 2;
		case 1216: return 254;
		case 1405: return 16384;
		case 2356: return ((Stmt) o).cols.length;
		case 2357: return ((Stmt) o).pars.length;
		case 2358: return ((Stmt) o).rowcount;
		case 2359: return ((Stmt) o).timeout;
		case 2392: return ((Stmt) o).rsettype;
		case 3364: case 4385: return ((Session.Column) o).type;
		case 3365: case 3366: case 4386: case 4387: return ((Session.Column) o).length;
		case 3367: case 4388: return ((Session.Column) o).type == 11 ? 9 : ((Session.Column) o).scale;
		}
		if (kind(id) == CONN)
			return fixedProps.GetIntegerProperty(code, pos);
		throw new SsaException(-102);
	}

	static String getString(long id, int code, int pos) throws SsaException {
		Object o = owner(id);
		switch (kind(id) * 1000 + code) {
		case 1134:
			try {
				return open((Dbc) o).session.currentCatalog();
			} catch (SQLException e) {
				throw error((Dbc) o, e);
			}
		case 1152: return Engine.PRODUCT_NAME;
		case 1153: return Engine.PRODUCT_VERSION;
		case 1350: return ((Dbc) o).user;
		case 2361: return ((Stmt) o).cursorname;
		case 3368: return ((Session.Column) o).baseName;
		case 3369: return ((Session.Column) o).name;
		case 3370: case 3371: return ((Session.Column) o).table;
		case 3372: case 3373: return ((Session.Column) o).schema;
		case 3374: case 3375: return ((Session.Column) o).catalog;
		}
		if (kind(id) == CONN)
			return fixedProps.GetStringProperty(code, pos);
		throw new SsaException(-102);
	}

	static boolean getBool(long id, int code, int pos) throws SsaException {
		Object o = owner(id);
		switch (kind(id) * 1000 + code) {
		case 1009: return ((Dbc) o).autocommit;
		case 1010: return ((Dbc) o).readonly;
		case 1351: return true;
		case 1355: return ((Dbc) o).session != null;
		case 1393: return false;
		case 2362: return true;
		case 2363: return true;
		case 3376: case 4389: return ((Session.Column) o).nullable;
		}
		if (kind(id) == CONN)
			return fixedProps.GetBooleanProperty(code, pos);
		if (kind(id) == COL && (code >= 377 && code <= 384 || code >= 395 && code <= 397))
			return false;
		throw new SsaException(-102);
	}

	static void setInt(long id, int code, int pos, int value) throws SsaException {
		Object o = owner(id);
		switch (kind(id) * 1000 + code) {
		case 1005: {
			Dbc d = (Dbc) o;
			if (value < 0 || value > 3)
				throw new SsaException("S1009");
			try {
				if (d.session != null)
					d.session.setIsolation(1 << value);
			} catch (SQLException e) {
				throw error(d, e);
			}
			d.isolation = value;
			return;
		}
		case 1006: ((Dbc) o).logintimeout = value; return;
		case 1007: ((Dbc) o).exectimeout = value; return;
		case 2359: ((Stmt) o).timeout = value; return;
		}
		throw new SsaException(-102);
	}

	static void setString(long id, int code, int pos, String value) throws SsaException {
		Object o = owner(id);
		if (kind(id) != STMT || code != 361)
			throw new SsaException(-102);
		Stmt s = (Stmt) o;
		s.cursorname = value;
		try {
			if (s.id >= 0)
				s.dbc.session.setCursorName(s.id, value);
		} catch (SQLException e) {
			throw error(s.dbc, e);
		}
	}

	static void setBool(long id, int code, int pos, boolean value) throws SsaException {
		Object o = owner(id);
		switch (kind(id) * 1000 + code) {
		case 1009: {
			Dbc d = (Dbc) o;
			try {
				if (d.session != null)
					d.session.setAutoCommit(value);
			} catch (SQLException e) {
				throw error(d, e);
			}
			d.autocommit = value;
			return;
		}
		case 1010:
			try {
				if (((Dbc) o).session != null)
					((Dbc) o).session.setReadOnly(value);
			} catch (SQLException e) {
				throw error((Dbc) o, e);
			}
			((Dbc) o).readonly = value;
			return;
		case 1354:
			if (((Dbc) o).session != null)
				throw new SsaException("HY010");
			return;
		case 2394: return;	/* the rows are all read at execute */
		}
		throw new SsaException(-102);
	}

	static int getIntCount(long id, int code, int pos) throws SsaException {
		owner(id);
		if (kind(id) == CONN && code == 11)
			return convertInfo(pos).length;
		if (kind(id) == CONN)
			return fixedProps.GetIntegerPropArrayElemCount(code, pos);
		throw new SsaException(-102);
	}

	static int getIntElem(long id, int code, int pos, int index) throws SsaException {
		owner(id);
		if (kind(id) == CONN && code == 11) {
			int[] a = convertInfo(pos);
			if (index < 0 || index >= a.length)
				throw new SsaException(-104);
			return a[index];
		}
		if (kind(id) == CONN)
			return fixedProps.GetIntegerPropArrayElem(code, pos, index);
		throw new SsaException(-102);
	}

	private static synchronized int[] convertInfo(int type) throws SsaException {
		if (engine == null)
			throw new SsaException("08S01");
		return engine.conversions(type);
	}

	static int getStringCount(long id, int code, int pos) throws SsaException {
		owner(id);
		if (kind(id) == CONN)
			return fixedProps.GetStringPropArrayElemCount(code, pos);
		throw new SsaException(-102);
	}

	static String getStringElem(long id, int code, int pos, int index) throws SsaException {
		owner(id);
		if (kind(id) == CONN)
			return fixedProps.GetStringPropArrayElem(code, pos, index);
		throw new SsaException(-102);
	}
}
