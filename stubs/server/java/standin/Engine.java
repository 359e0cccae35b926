// Stand-in for the database server (not part of the driver): the SQL engine of one stand-in
// server, a fresh named in-memory H2 database that all sessions of that server share.
package standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One in-memory H2 database ({@code jdbc:h2:mem:standinN}) in H2's default mode. At creation it
 * defines the domains for the wide character types (see {@link Session#rewrite}) and runs the
 * catalog script {@code /standin/system.sql} from the class path. Each
 * {@link #openSession()} opens one more H2 connection on it.
 */
public final class Engine {
	public static final String PRODUCT_NAME = "Stand-in server";
	public static final String PRODUCT_VERSION = "01.00.0000";
	private static final AtomicInteger COUNT = new AtomicInteger();

	private final String url;
	private final String user;
	private final String password;
	/** Keeps the database alive and defines the wide-type domains that DDL asks for. */
	private final Connection admin;
	/** The answers of {@link #conversions} by type. */
	private final Map<Integer, int[]> conversions = new HashMap<Integer, int[]>();

	public Engine(String user, String password) throws SQLException {
		this.url = "jdbc:h2:mem:standin" + COUNT.incrementAndGet() + ";DB_CLOSE_DELAY=-1";
		this.user = user.toUpperCase(Locale.ENGLISH);
		this.password = password;
		admin = DriverManager.getConnection(url, this.user, password);
		try (Statement st = admin.createStatement()) {
			st.execute("CREATE DOMAIN PUBLIC.WLONGVARCHAR AS CLOB");
			st.execute("CREATE DOMAIN PUBLIC.WVARCHAR AS VARCHAR");
			st.execute("CREATE DOMAIN PUBLIC.WCHAR AS CHAR");
			st.execute("RUNSCRIPT FROM 'classpath:/standin/system.sql'");
		}
	}

	/** Each session finds the catalog script's objects in _SYSTEM by their unqualified names too. */
	public Session openSession() throws SQLException {
		Connection conn = DriverManager.getConnection(url, user, password);
		try (Statement st = conn.createStatement()) {
			st.execute("SET SCHEMA_SEARCH_PATH _SYSTEM");
		}
		return new Session(this, conn);
	}

	/** The domain for a wide type of the given length, e.g. WVARCHAR_20 for WVARCHAR(20). */
	synchronized String wideDomain(String base, int length) throws SQLException {
		String name = base + "_" + length;
		try (Statement st = admin.createStatement()) {
			st.execute("CREATE DOMAIN IF NOT EXISTS PUBLIC." + name + " AS " + base.substring(1) + "(" + length + ")");
		}
		return "PUBLIC." + name;
	}

	/** Type code, SQL type and sample literal of each of the client's types, for conversion answers. */
	private static final String[][] TYPES = { { "-10", "PUBLIC.WLONGVARCHAR", "'1'" }, { "-9", "VARCHAR(40)", "'1'" },
			{ "-8", "CHAR(40)", "'1'" }, { "-7", "BOOLEAN", "TRUE" }, { "-6", "TINYINT", "1" }, { "-5", "BIGINT", "1" },
			{ "-4", "BLOB", "X'01'" }, { "-3", "VARBINARY(40)", "X'01'" }, { "-2", "BINARY(40)", "X'01'" },
			{ "-1", "CLOB", "'1'" }, { "1", "CHAR(40)", "'1'" }, { "2", "NUMERIC(30,5)", "1" },
			{ "3", "DECIMAL(30,5)", "1" }, { "4", "INTEGER", "1" }, { "5", "SMALLINT", "1" }, { "6", "FLOAT", "1" },
			{ "7", "REAL", "1" }, { "8", "DOUBLE", "1" }, { "9", "DATE", "DATE '2000-01-01'" },
			{ "10", "TIME", "TIME '12:00:00'" }, { "11", "TIMESTAMP", "TIMESTAMP '2000-01-01 12:00:00'" },
			{ "12", "VARCHAR(40)", "'1'" } };

	/**
	 * The type itself, then each of the client's types that H2 casts a value of it to (client
	 * codes; from may also be a java.sql.Types code).
	 */
	public synchronized int[] conversions(int from) {
		int[] a = conversions.get(from);
		if (a == null) {
			List<Integer> to = new ArrayList<Integer>();
			to.add(from);
			for (String[] row : TYPES) {
				int t = Integer.parseInt(row[0]);
				if (converts(from, t)) {
					to.add(t);
				}
			}
			a = to.stream().mapToInt(Integer::intValue).toArray();
			conversions.put(from, a);
		}
		return a;
	}

	private boolean converts(int from, int to) {
		String[] f = row(from);
		String[] t = row(to);
		if (f == null) {
			f = row(Session.clientType(from, null));
		}
		if (f == null || t == null) {
			return false;
		}
		try (Statement st = admin.createStatement()) {
			st.executeQuery("SELECT CAST(CAST(" + f[2] + " AS " + f[1] + ") AS " + t[1] + ")").close();
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	private static String[] row(int type) {
		for (String[] row : TYPES) {
			if (Integer.parseInt(row[0]) == type) {
				return row;
			}
		}
		return null;
	}

	public void close() {
		try (Statement st = admin.createStatement()) {
			st.execute("SHUTDOWN");
		} catch (SQLException e) {
		}
	}
}
