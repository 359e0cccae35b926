// Stand-in for the database server (not part of the driver): one client session of the stand-in
// server, run on its own H2 connection.
package standin;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One session: an H2 connection with its transaction settings and its prepared statements. The
 * wire protocol handler ({@link Protocol}) drives it, and an in-process library can drive it the
 * same way. Everything is plain Java:
 * <ul>
 * <li>Type codes are the client's (ssa.SSA): -10/-9/-8 wide char, -7 bit, -6 tinyint, -5 bigint,
 * -4/-3/-2 long varbinary/varbinary/binary, -1 long varchar, 1 char, 2 numeric, 3 decimal,
 * 4 integer, 5 smallint, 6 float, 7 real, 8 double, 9 date, 10 time, 11 timestamp, 12 varchar.</li>
 * <li>Values by type: Integer (-7, -6, 4, 5; bit as 0/1), Long (-5), Double (6, 7, 8), BigDecimal
 * (2, 3), String (all character types), byte[] (binary types), LocalDate (9), LocalTime (10),
 * LocalDateTime (11); null is SQL NULL.</li>
 * <li>Statements: {@link #prepare} gives an id (&gt;= 0) with its {@link #columns} and
 * {@link #params}; {@link #execute} returns -1 when it opened a cursor, else the row count;
 * {@link #fetch} moves forward or backward from the last rows it gave (the first execute-time
 * fetch starts at row 0); {@link #sync} puts the cursor on a row of the last batch;
 * {@link #closeCursor} and {@link #drop} end a cursor and a statement (unknown ids are ignored);
 * a cursor set by {@link #setScrollSensitive} reads the rows anew on each fetch.</li>
 * <li>Long parameter data arrives in pieces by {@link #putLongData} (bytes as the wire carries
 * them: 8-bit characters ISO 8859-1, wide characters UTF-16BE) and replaces the value of that
 * parameter (index over all parameter sets) at the next execute.</li>
 * <li>Transactions: {@link #setAutoCommit}, {@link #commit}, {@link #rollback},
 * {@link #setIsolation} with the JDBC level numbers (1, 2, 4, 8), {@link #setReadOnly}.</li>
 * <li>Errors are H2's SQLExceptions; {@link #errorCode} gives the server error code to report.</li>
 * </ul>
 * SQL text goes to H2 after {@link #rewrite}, which maps the client's type names that H2 lacks:
 * LONG VARCHAR to CLOB, LONG VARBINARY to BLOB, WLONG VARCHAR to the domain WLONGVARCHAR (a CLOB),
 * WCHAR(n) / WVARCHAR(n) to domains WCHAR_n / WVARCHAR_n over CHAR(n) / VARCHAR(n). Columns and
 * parameters of those domains are described with the wide type codes. The settings the server
 * resets with SET ... DEFAULT (idle timeout, lock timeout, optimistic lock timeout, statement
 * maxtime) become H2's SET LOCK_TIMEOUT 1000, or a session variable where H2 has no such setting.
 */
public final class Session {
	/** A result column or a parameter. Table fields are "" when it is no table column. */
	public static final class Column {
		public final int type;
		public final int length;
		public final int scale;
		public final boolean nullable;
		public final String name;
		public final String baseName;
		public final String catalog;
		public final String schema;
		public final String table;

		Column(int type, int length, int scale, boolean nullable, String name, String baseName, String catalog,
				String schema, String table) {
			this.type = type;
			this.length = length;
			this.scale = scale;
			this.nullable = nullable;
			this.name = name;
			this.baseName = baseName;
			this.catalog = catalog;
			this.schema = schema;
			this.table = table;
		}
	}

	/** Rows of one fetch, in the order they were read; end = the set ends there in that direction. */
	public static final class Rows {
		public final List<Object[]> rows;
		public final boolean end;

		Rows(List<Object[]> rows, boolean end) {
			this.rows = rows;
			this.end = end;
		}
	}

	private static final class Stmt {
		final String sql;
		final PreparedStatement ps;
		final Column[] columns;
		final Column[] params;
		String cursorName;
		boolean sensitive;
		/** A positioned UPDATE or DELETE: the cursor it names, and that cursor's columns it matches. */
		String positionedOn;
		int[] positionedCols;
		ResultSet rs;
		/** Rows lo..hi were sent last; bosFirst: that batch reached the start of the set. */
		int lo, hi;
		boolean bosFirst;
		final Map<Integer, ByteArrayOutputStream> longData = new HashMap<Integer, ByteArrayOutputStream>();

		Stmt(String sql, PreparedStatement ps, Column[] columns, Column[] params, String cursorName) {
			this.sql = sql;
			this.ps = ps;
			this.columns = columns;
			this.params = params;
			this.cursorName = cursorName;
		}
	}

	/** H2's longest character or binary string. */
	private static final int MAX_LENGTH = 1000000000;

	private final Engine engine;
	private final Connection conn;
	private final Map<Integer, Stmt> stmts = new HashMap<Integer, Stmt>();
	private int nextId = 1;
	private boolean readOnly;
	private int timeoutMs;
	private volatile Statement running;
	private volatile boolean cancelled;

	Session(Engine engine, Connection conn) {
		this.engine = engine;
		this.conn = conn;
	}

	// ---- transactions

	public void setAutoCommit(boolean on) throws SQLException {
		conn.setAutoCommit(on);
	}

	public void commit() throws SQLException {
		conn.commit();
	}

	public void rollback() throws SQLException {
		conn.rollback();
	}

	/** level: 1 read uncommitted, 2 read committed, 4 repeatable read, 8 serializable. */
	public void setIsolation(int level) throws SQLException {
		conn.setTransactionIsolation(level);
	}

	public int getIsolation() throws SQLException {
		return conn.getTransactionIsolation();
	}

	/** A read-only session refuses every statement that is not a query. */
	public void setReadOnly(boolean on) throws SQLException {
		readOnly = on;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public String currentCatalog() throws SQLException {
		return conn.getCatalog();
	}

	public String currentSchema() throws SQLException {
		return conn.getSchema();
	}

	// ---- statements

	public int prepare(String sql, String cursorName) throws SQLException {
		String text = sql;
		List<Integer> matched = new ArrayList<Integer>();
		Matcher pos = CURRENT_OF.matcher(sql);
		if (pos.matches()) {
			text = positioned(pos, matched);
		}
		PreparedStatement ps = conn.prepareStatement(rewrite(text), ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
		try {
			ResultSetMetaData md = ps.getMetaData();
			Column[] cols = new Column[md == null ? 0 : md.getColumnCount()];
			for (int i = 0; i < cols.length; i++) {
				cols[i] = describe(md, i + 1);
			}
			ParameterMetaData pmd = ps.getParameterMetaData();
			String[] domains = paramDomains(ps);
			Column[] pars = new Column[pmd.getParameterCount() - matched.size()];
			for (int i = 0; i < pars.length; i++) {
				int type = clientType(pmd.getParameterType(i + 1), domains == null ? null : domains[i]);
				// H2 gives an untyped parameter (e.g. "x + y = ?") as VARCHAR of precision 0
				int precision = pmd.getPrecision(i + 1) > 0 ? pmd.getPrecision(i + 1) : MAX_LENGTH;
				pars[i] = new Column(type, length(type, precision), pmd.getScale(i + 1),
						pmd.isNullable(i + 1) != ParameterMetaData.parameterNoNulls, "", "", "", "", "");
			}
			int id = nextId++;
			Stmt s = new Stmt(sql, ps, cols, pars, cursorName);
			if (pos.matches()) {
				s.positionedOn = pos.group(4);
				s.positionedCols = matched.stream().mapToInt(Integer::intValue).toArray();
			}
			stmts.put(id, s);
			return id;
		} catch (SQLException e) {
			ps.close();
			throw e;
		}
	}

	/**
	 * H2 has no WHERE CURRENT OF: the row the cursor stands on is found by its values, as the row
	 * of the table with the lowest _ROWID_ whose columns equal them (long columns left out); those
	 * values are bound after the client's parameters at each execute.
	 */
	private String positioned(Matcher pos, List<Integer> matched) throws SQLException {
		Stmt cursor = cursor(pos.group(4));
		StringBuilder where = new StringBuilder();
		for (int i = 0; i < cursor.columns.length; i++) {
			Column c = cursor.columns[i];
			if (!c.baseName.isEmpty() && c.type != -1 && c.type != -4 && c.type != -10) {
				where.append(where.length() > 0 ? " AND " : "").append('"').append(c.baseName.replace("\"", "\"\""))
						.append("\" IS NOT DISTINCT FROM ?");
				matched.add(i + 1);
			}
		}
		return pos.group(1) + " " + pos.group(2) + pos.group(3) + " WHERE _ROWID_ = (SELECT MIN(_ROWID_) FROM "
				+ pos.group(2) + " WHERE " + (where.length() > 0 ? where : "FALSE") + ")";
	}

	private Stmt cursor(String name) throws SQLException {
		for (Stmt s : stmts.values()) {
			if (name.equalsIgnoreCase(s.cursorName) && s.rs != null) {
				return s;
			}
		}
		throw new SQLException("Cursor " + name + " is not open", "24000", 14501);
	}

	/** A positioned UPDATE or DELETE, whose client syncs its cursors before each execute. */
	public boolean isPositioned(int id) throws SQLException {
		return stmt(id).positionedOn != null;
	}

	public Column[] columns(int id) throws SQLException {
		return stmt(id).columns;
	}

	public Column[] params(int id) throws SQLException {
		return stmt(id).params;
	}

	public boolean isQuery(int id) throws SQLException {
		return stmt(id).columns.length > 0;
	}

	/** A SET statement, which may change the current catalog or schema. */
	public boolean changesSettings(int id) throws SQLException {
		return stmt(id).sql.trim().regionMatches(true, 0, "SET ", 0, 4);
	}

	/** A scroll-sensitive cursor runs its query again for each fetch, so it shows the rows as they are now. */
	public void setScrollSensitive(int id, boolean on) throws SQLException {
		stmt(id).sensitive = on;
	}

	public void setCursorName(int id, String name) throws SQLException {
		stmt(id).cursorName = name;
	}

	public void putLongData(int id, int index, byte[] data, boolean first) throws SQLException {
		Stmt s = stmt(id);
		ByteArrayOutputStream b = s.longData.get(index);
		if (first || b == null) {
			b = new ByteArrayOutputStream();
			s.longData.put(index, b);
		}
		b.writeBytes(data);
	}

	public void cancelLongData(int id) {
		Stmt s = stmts.get(id);
		if (s != null) {
			s.longData.clear();
		}
	}

	/** Returns -1 when a cursor was opened (fetch its rows), else the row count. */
	public int execute(int id, Object[] values, int timeoutMs) throws SQLException {
		Stmt s = stmt(id);
		closeCursor(id);
		try {
			bind(s, values, 0);
			if (s.positionedOn != null) {
				Stmt c = cursor(s.positionedOn);
				if (!c.rs.absolute(c.lo + 1)) {
					throw new SQLException("Cursor " + s.positionedOn + " is not on a row", "24000", 14501);
				}
				for (int i = 0; i < s.positionedCols.length; i++) {
					s.ps.setObject(s.params.length + i + 1, c.rs.getObject(s.positionedCols[i]));
				}
			}
			if (s.columns.length == 0 && readOnly) {
				throw new SQLException("Transaction is read-only", "25006", 13118);
			}
			timeout(timeoutMs);
			if (run(s)) {
				s.rs = s.ps.getResultSet();
				s.lo = 0;
				s.hi = -1;
				return -1;
			}
			return (int) s.ps.getLargeUpdateCount();
		} finally {
			s.longData.clear();
		}
	}

	/** Runs the statement once per set; on an error the exception holds the counts of the sets before it. */
	public int[] executeBatch(int id, List<Object[]> sets, int timeoutMs) throws SQLException {
		Stmt s = stmt(id);
		closeCursor(id);
		int[] counts = new int[sets.size()];
		try {
			timeout(timeoutMs);
			for (int i = 0; i < counts.length; i++) {
				try {
					if (readOnly) {
						throw new SQLException("Transaction is read-only", "25006", 13118);
					}
					bind(s, sets.get(i), i * s.params.length);
					run(s);
					counts[i] = (int) s.ps.getLargeUpdateCount();
				} catch (SQLException e) {
					int[] done = new int[i];
					System.arraycopy(counts, 0, done, 0, i);
					throw new BatchUpdateException(e.getMessage(), e.getSQLState(), e.getErrorCode(), done, e);
				}
			}
			return counts;
		} finally {
			s.longData.clear();
		}
	}

	/**
	 * Up to max rows forward (after the last rows given) or backward (before them, nearest
	 * first).
	 */
	public Rows fetch(int id, boolean forward, int max) throws SQLException {
		Stmt s = stmt(id);
		if (s.rs == null) {
			throw new SQLException("Cursor is not open", "24000", 14501);
		}
		if (s.sensitive) {
			s.rs.close();
			s.rs = run(s) ? s.ps.getResultSet() : null;
		}
		List<Object[]> out = new ArrayList<Object[]>();
		boolean end;
		if (forward) {
			int start = s.hi + 1;
			boolean on = s.rs.absolute(start + 1);
			while (on && out.size() < max) {
				out.add(row(s));
				on = s.rs.next();
			}
			end = !on;
			s.lo = start;
			s.hi = start + out.size() - 1;
			s.bosFirst = false;
		} else {
			int start = s.lo - 1;
			int count = Math.min(max, start + 1);
			// read in ascending order from the batch's first row, then give them nearest first
			if (count > 0 && s.rs.absolute(start - count + 2)) {
				for (int i = 0; i < count; i++) {
					out.add(0, row(s));
					s.rs.next();
				}
			}
			end = count == start + 1;
			s.hi = start;
			s.lo = start - count + 1;
			s.bosFirst = end;
		}
		return new Rows(out, end);
	}

	/** The first fetch after execute: the client's row list then starts before the first row. */
	public Rows fetchFirst(int id, int max) throws SQLException {
		Rows r = fetch(id, true, max);
		stmt(id).bosFirst = true;
		return r;
	}

	/** Puts the cursor on entry pos of the client's row list as the last fetch built it. */
	public void sync(int id, int pos) {
		Stmt s = stmts.get(id);
		if (s != null && s.rs != null && pos >= 0) {
			int row = (s.bosFirst ? s.lo - 1 : s.lo) + pos;
			s.lo = row;
			s.hi = row;
			s.bosFirst = false;
		}
	}

	public void closeCursor(int id) throws SQLException {
		Stmt s = stmts.get(id);
		if (s != null && s.rs != null) {
			ResultSet rs = s.rs;
			s.rs = null;
			rs.close();
		}
	}

	public void drop(int id) throws SQLException {
		Stmt s = stmts.remove(id);
		if (s != null) {
			s.ps.close();
		}
	}

	/** Makes the statement now running fail; may be called from another thread. */
	public void cancel() throws SQLException {
		Statement st = running;
		if (st != null) {
			cancelled = true;
			st.cancel();
		}
	}

	public void close() {
		try {
			conn.close();
		} catch (SQLException e) {
		}
	}

	/** The server error code for an H2 error: the client's codes where it has one, else H2's. */
	public int errorCode(SQLException e) {
		switch (e.getErrorCode()) {
		case 42102:
		case 42103:
		case 42104:
			return 13011;
		case 42101:
			return 13013;
		case 42122:
			return 13015;
		case 23505:
			return 10005;
		case 22012:
			return 13009;
		case 22003:
			return 13072;
		case 57014:
			return cancelled ? 14533 : 14529;
		default:
			return e.getErrorCode() != 0 ? e.getErrorCode() : 14501;
		}
	}

	// ---- helpers

	private Stmt stmt(int id) throws SQLException {
		Stmt s = stmts.get(id);
		if (s == null) {
			throw new SQLException("Invalid statement id " + id, "HY010", 14501);
		}
		return s;
	}

	/**
	 * The statement time limit in ms (0 = none). The client waits exactly that long for the reply,
	 * so H2 stops the statement after four fifths of it.
	 */
	private void timeout(int ms) throws SQLException {
		int limit = ms - ms / 5;
		if (limit != timeoutMs) {
			try (Statement st = conn.createStatement()) {
				st.execute("SET QUERY_TIMEOUT " + limit);
			}
			timeoutMs = limit;
		}
	}

	private boolean run(Stmt s) throws SQLException {
		cancelled = false;
		running = s.ps;
		try {
			return s.ps.execute();
		} finally {
			running = null;
		}
	}

	private void bind(Stmt s, Object[] values, int base) throws SQLException {
		for (int i = 0; i < s.params.length; i++) {
			Object v = values[i];
			ByteArrayOutputStream b = s.longData.get(base + i);
			// the client sends a value whose data went in pieces as empty, or as 0x01 while unfinished
			if (b != null && (v == null ? false : v instanceof byte[] ? ((byte[]) v).length == 0
					|| Arrays.equals((byte[]) v, new byte[] { 1 }) : v.equals("") || v.equals("\u0001"))) {
				int t = s.params[i].type;
				v = t == -2 || t == -3 || t == -4 ? b.toByteArray()
						: new String(b.toByteArray(), t < -7 ? StandardCharsets.UTF_16BE : StandardCharsets.ISO_8859_1);
			}
			s.ps.setObject(i + 1, v);
		}
	}

	private Object[] row(Stmt s) throws SQLException {
		ResultSet rs = s.rs;
		Object[] r = new Object[s.columns.length];
		for (int i = 0; i < r.length; i++) {
			int c = i + 1;
			if (rs.getObject(c) == null) {
				continue;
			}
			switch (s.columns[i].type) {
			case -7:
				r[i] = rs.getBoolean(c) ? 1 : 0;
				break;
			case -6:
			case 4:
			case 5:
				r[i] = rs.getInt(c);
				break;
			case -5:
				r[i] = rs.getLong(c);
				break;
			case 7:
				r[i] = Double.valueOf(Float.toString(rs.getFloat(c)));
				break;
			case 6:
			case 8:
				r[i] = rs.getDouble(c);
				break;
			case 2:
			case 3:
				r[i] = rs.getBigDecimal(c);
				break;
			case -2:
			case -3:
			case -4:
				r[i] = rs.getBytes(c);
				break;
			case 9:
				r[i] = rs.getObject(c, LocalDate.class);
				break;
			case 10:
				r[i] = rs.getObject(c, LocalTime.class);
				break;
			case 11:
				r[i] = rs.getObject(c, LocalDateTime.class);
				break;
			default:
				r[i] = rs.getString(c);
			}
		}
		return r;
	}

	private Column describe(ResultSetMetaData md, int c) throws SQLException {
		String table = nz(md.getTableName(c));
		String schema = nz(md.getSchemaName(c));
		String base = nz(md.getColumnName(c));
		int jdbcType = md.getColumnType(c);
		String domain = null;
		if (!table.isEmpty() && (jdbcType == Types.CHAR || jdbcType == Types.VARCHAR || jdbcType == Types.CLOB)) {
			try (PreparedStatement q = conn.prepareStatement("SELECT DOMAIN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
					+ " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND COLUMN_NAME = ?")) {
				q.setString(1, schema);
				q.setString(2, table);
				q.setString(3, base);
				try (ResultSet rs = q.executeQuery()) {
					domain = rs.next() ? rs.getString(1) : null;
				}
			}
		}
		int type = clientType(jdbcType, domain);
		return new Column(type, length(type, md.getPrecision(c)), md.getScale(c),
				md.isNullable(c) != ResultSetMetaData.columnNoNulls, md.getColumnLabel(c), base,
				table.isEmpty() ? "" : nz(md.getCatalogName(c)), schema, table);
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/** The client's type code for a java.sql.Types code; domain: the H2 domain of the column, if any. */
	static int clientType(int jdbcType, String domain) {
		if (domain != null) {
			if (domain.startsWith("WLONGVARCHAR")) {
				return -10;
			} else if (domain.startsWith("WVARCHAR")) {
				return -9;
			} else if (domain.startsWith("WCHAR")) {
				return -8;
			}
		}
		switch (jdbcType) {
		case Types.BOOLEAN:
		case Types.BIT:
			return -7;
		case Types.TINYINT:
			return -6;
		case Types.SMALLINT:
			return 5;
		case Types.INTEGER:
			return 4;
		case Types.BIGINT:
			return -5;
		case Types.REAL:
			return 7;
		case Types.FLOAT:
			return 6;
		case Types.DOUBLE:
			return 8;
		case Types.NUMERIC:
			return 2;
		case Types.DECIMAL:
			return 3;
		case Types.CHAR:
			return 1;
		case Types.CLOB:
		case Types.LONGVARCHAR:
			return -1;
		case Types.NCHAR:
			return -8;
		case Types.NVARCHAR:
			return -9;
		case Types.NCLOB:
		case Types.LONGNVARCHAR:
			return -10;
		case Types.BINARY:
			return -2;
		case Types.VARBINARY:
			return -3;
		case Types.BLOB:
		case Types.LONGVARBINARY:
			return -4;
		case Types.DATE:
			return 9;
		case Types.TIME:
		case Types.TIME_WITH_TIMEZONE:
			return 10;
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return 11;
		default:
			return 12;
		}
	}

	/** The length the client expects: the precision for character, binary and exact numeric types. */
	static int length(int type, long precision) {
		switch (type) {
		case -7:
			return 1;
		case -6:
			return 3;
		case 5:
			return 5;
		case 4:
			return 10;
		case -5:
			return 19;
		case 7:
			return 7;
		case 6:
		case 8:
			return 15;
		case 9:
			return 10;
		case 10:
			return 8;
		case 11:
			return 29;
		default:
			return (int) Math.min(precision, Integer.MAX_VALUE);
		}
	}

	/** The H2 domain name of each parameter's target column, read from H2's own statement. */
	private static String[] paramDomains(PreparedStatement ps) {
		try {
			Object command = field(ps, "command");
			Object prepared = field(command, "prepared");
			List<?> params = (List<?>) prepared.getClass().getMethod("getParameters").invoke(prepared);
			String[] domains = new String[params.size()];
			for (int i = 0; i < domains.length; i++) {
				Object column = field(params.get(i), "column");
				Object domain = column == null ? null : column.getClass().getMethod("getDomain").invoke(column);
				domains[i] = domain == null ? null : (String) domain.getClass().getMethod("getName").invoke(domain);
			}
			return domains;
		} catch (Exception | LinkageError e) {
			return null;
		}
	}

	private static Object field(Object o, String name) throws ReflectiveOperationException {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	private static final Pattern TYPES = Pattern.compile(
			"(?i)\\bWLONG\\s*VARCHAR\\b|\\bLONG\\s+VARBINARY\\b|\\bLONG\\s+VARCHAR\\b|\\b(WVARCHAR|WCHAR)\\b(\\s*\\(\\s*(\\d+)\\s*\\))?");

	/** UPDATE table SET ... or DELETE FROM table, WHERE CURRENT OF cursor. */
	private static final Pattern CURRENT_OF = Pattern.compile(
			"(?is)\\s*(UPDATE|DELETE\\s+FROM)\\s+(\\S+)(.*?)\\s+WHERE\\s+CURRENT\\s+OF\\s+(\\S+)\\s*");

	/** The server's own session settings; H2 has only the lock timeout (default 1000 ms). */
	private static final Pattern SET_DEFAULT = Pattern.compile(
			"(?i)\\s*SET\\s+(IDLE\\s+TIMEOUT|LOCK\\s+TIMEOUT|OPTIMISTIC\\s+LOCK\\s+TIMEOUT|STATEMENT\\s+MAXTIME)\\s+DEFAULT\\s*");

	/**
	 * Maps the client's type names that H2 lacks, outside string literals, quoted identifiers and
	 * comments.
	 */
	String rewrite(String sql) throws SQLException {
		Matcher set = SET_DEFAULT.matcher(sql);
		if (set.matches()) {
			String what = set.group(1).toUpperCase(Locale.ENGLISH).replaceAll("\\s+", "_");
			return what.equals("LOCK_TIMEOUT") ? "SET LOCK_TIMEOUT 1000" : "SET @" + what + " = NULL";
		}
		StringBuilder out = new StringBuilder();
		int i = 0;
		int n = sql.length();
		while (i < n) {
			int j = i;
			while (j < n && "'\"-/".indexOf(sql.charAt(j)) < 0) {
				j++;
			}
			out.append(rewritePlain(sql.substring(i, j)));
			if (j >= n) {
				break;
			}
			char ch = sql.charAt(j);
			int end;
			if (ch == '\'' || ch == '"') {
				end = sql.indexOf(ch, j + 1);
				end = end < 0 ? n : end + 1;
			} else if (sql.startsWith("--", j)) {
				end = sql.indexOf('\n', j);
				end = end < 0 ? n : end + 1;
			} else if (sql.startsWith("/*", j)) {
				end = sql.indexOf("*/", j + 2);
				end = end < 0 ? n : end + 2;
			} else {
				end = j + 1;
			}
			out.append(sql, j, end);
			i = end;
		}
		return out.toString();
	}

	private String rewritePlain(String s) throws SQLException {
		Matcher m = TYPES.matcher(s);
		if (!m.find()) {
			return s;
		}
		StringBuilder out = new StringBuilder();
		int last = 0;
		do {
			out.append(s, last, m.start());
			String word = m.group().toUpperCase(Locale.ENGLISH);
			String rep;
			if (word.startsWith("WLONG")) {
				rep = "PUBLIC.WLONGVARCHAR";
			} else if (word.contains("VARBINARY")) {
				rep = "BLOB";
			} else if (word.startsWith("LONG")) {
				rep = "CLOB";
			} else if (m.group(3) != null) {
				rep = engine.wideDomain(m.group(1).toUpperCase(Locale.ENGLISH), Integer.parseInt(m.group(3)));
			} else {
				rep = "PUBLIC." + m.group(1).toUpperCase(Locale.ENGLISH);
			}
			out.append(rep);
			last = m.end();
		} while (m.find());
		out.append(s, last, s.length());
		return out.toString();
	}
}
