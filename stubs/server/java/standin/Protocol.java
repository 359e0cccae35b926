// Stand-in for the database server (not part of the driver): the wire protocol of one client
// connection, read and written exactly as the ssa client (s_Rpc, s_Dbc, s_Stmt) writes and reads it.
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.Charset;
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

/**
 * Serves one client socket: login, then one reply per request until logout or end of stream.
 * Request type (header byte 5) selects the handler; a cancel request comes on a connection of its
 * own. Long values above {@link #INLINE} bytes go out as blob keys and are read with requests 10
 * and 11.
 */
final class Protocol implements Runnable {
	private static final int RC_MORE = 14001, RC_END = 14002, RC_FAILED = 14501;
	private static final int ROWS_PER_REPLY = 100;
	private static final int INLINE = 8168;
	private static final List<Integer> AFTER_LOGIN = List.of(1, 3, 8, 9, 10, 11, 14, 15, 16, 19, 21, 22);

	private final StandinServer server;
	private final Socket socket;
	private DataInputStream in;
	private DataOutputStream out;
	private final byte[] header = new byte[11];
	private Session session;
	int uid;
	int connectid;
	private int seqno;

	/** Blob values by key, the keys each statement's cursor gave out, and open blob reads. */
	private final Map<Integer, byte[]> blobs = new HashMap<Integer, byte[]>();
	private final Map<Integer, List<Integer>> blobsOf = new HashMap<Integer, List<Integer>>();
	private final Map<Integer, int[]> scans = new HashMap<Integer, int[]>();
	private int nextBlob = 1;

	Protocol(StandinServer server, Socket socket) {
		this.server = server;
		this.socket = socket;
	}

	Session session() {
		return session;
	}

	public void run() {
		try {
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream(), 4096));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(), 4096));
			boolean open = true;
			while (open) {
				in.readFully(header);
				int type = header[5];
				if (session == null ? type != 13 && type != 17 : !AFTER_LOGIN.contains(type)) {
					header[3] = header[5] = (byte) 0xFC;
					open = false;
				}
				out.write(header);
				if (open) {
					open = request(type);
				}
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			server.unregister(this);
			server.forget(socket);
			if (session != null) {
				session.close();
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Handles one request; false ends the connection. */
	private boolean request(int type) throws IOException {
		switch (type) {
		case 13:
			return login();
		case 1:
			in.readInt();
			in.readInt();
			out.writeInt(uid);
			out.writeInt(0);
			return false;
		case 17:
			in.readInt();
			int u = in.readInt();
			int c = in.readInt();
			in.readInt();
			in.readInt();
			server.cancel(u, c);
			out.writeBoolean(true);
			return false;
		case 22:
			transact();
			return true;
		case 14:
			convertInfo();
			return true;
		case 15:
			prepare();
			return true;
		case 16:
			execute();
			return true;
		case 19:
			batch();
			return true;
		case 21:
			fetch();
			return true;
		case 3:
			readCI();
			dropOrClose(readPend());
			writeCI();
			out.writeInt(0);
			return true;
		case 8:
			longData();
			return true;
		case 9: {
			readCI();
			int id = in.readInt();
			session.cancelLongData(id);
			writeCI();
			out.writeInt(id);
			out.writeInt(0);
			return true;
		}
		case 10:
			readBlob();
			return true;
		case 11: {
			readCI();
			in.readInt();
			int blobid = in.readInt();
			scans.remove(blobid);
			writeCI();
			out.writeInt(blobid);
			out.writeInt(0);
			return true;
		}
		default:
			return false;
		}
	}

	// ---- login and transactions

	private boolean login() throws IOException {
		in.readInt();
		in.readInt();
		in.readInt();
		String user = readMstr();
		byte[] pw = new byte[in.readInt()];
		in.readFully(pw);
		Map<Integer, Object> props = readProps();
		if (!server.accepts(user, pw)) {
			out.writeInt(0);
			out.writeInt(0);
			out.writeInt(14505);
			return false;
		}
		Object ac = props.get(4002);
		boolean autocommit = ac == null || (Boolean) ac;
		int isolation;
		int role;
		String catalog;
		String schema;
		try {
			session = server.engine.openSession();
			role = server.hsb.login(session);
			session.setAutoCommit(autocommit);
			isolation = session.getIsolation();
			catalog = session.currentCatalog();
			schema = session.currentSchema();
		} catch (SQLException e) {
			out.writeInt(0);
			out.writeInt(0);
			out.writeInt(14506);
			return false;
		}
		server.register(this);
		out.writeInt(uid);
		out.writeInt(connectid);
		out.writeInt(0);
		propInt(4, 268);
		propBool(4013, true);
		propBool(4004, true);
		propBool(4005, true);
		propStr(2003, Engine.PRODUCT_NAME);
		propStr(2004, Engine.PRODUCT_VERSION);
		propBool(4002, autocommit);
		propBool(4003, session.isReadOnly());
		propBool(4006, true);
		propBool(4007, true);
		Object admin = props.get(4008);
		propBool(4008, admin != null && (Boolean) admin);
		propBool(4009, true);
		propBool(4011, false);
		propInt(2, isolation);
		propInt(8, role);
		if (props.get(7) != null) {
			propInt(7, (Integer) props.get(7));
		}
		if (props.get(10) != null) {
			propInt(10, (Integer) props.get(10));
		}
		propStr(2006, catalog);
		propStr(2007, schema);
		out.writeInt(0);
		return true;
	}

	private void transact() throws IOException {
		readCI();
		int cmd = in.readInt();
		readSync();
		readProps();
		writeCI();
		out.writeInt(0);
		try {
			switch (cmd) {
			case 0:
				session.setIsolation(8);
				break;
			case 1:
				session.setIsolation(4);
				break;
			case 9:
				session.setIsolation(2);
				break;
			case 2:
			case 3:
				session.setAutoCommit(cmd == 2);
				break;
			case 4:
			case 5:
				session.setReadOnly(cmd == 4);
				break;
			case 6:
				session.commit();
				break;
			case 7:
				session.rollback();
				break;
			default:
			}
			int iso = cmd == 0 || cmd == 1 || cmd == 9 ? session.getIsolation() : 0;
			out.writeInt(0);
			if (iso != 0) {
				propInt(2, iso);
			}
		} catch (SQLException e) {
			writeError(e);
		}
		server.hsb.writeRole(session, out);
		out.writeInt(0);
	}

	/** Answers which types a type converts to, by casting a sample value of it in H2. */
	private void convertInfo() throws IOException {
		readCI();
		Object req = readProps().get(6002);
		writeCI();
		out.writeInt(0);
		if (req instanceof int[] && ((int[]) req).length > 0) {
			int[] to = server.engine.conversions(((int[]) req)[0]);
			out.writeInt(6002);
			out.writeInt(to.length);
			for (int t : to) {
				out.writeInt(t);
			}
		}
		out.writeInt(0);
	}

	// ---- statements

	private void prepare() throws IOException {
		readCI();
		String sql = readMstr();
		String cursor = in.readBoolean() ? readMstr() : null;
		Object sensitive = readProps().get(4012);
		dropOrClose(readPend());
		writeCI();
		try {
			int id = session.prepare(sql, cursor);
			session.setScrollSensitive(id, sensitive != null && (Boolean) sensitive);
			out.writeInt(id);
			out.writeBoolean(session.isPositioned(id));
			out.writeInt(0);
			Session.Column[] cols = session.columns(id);
			out.writeBoolean(cols.length > 0);
			List<String> tables = new ArrayList<String>();
			if (cols.length > 0) {
				out.writeInt(cols.length);
				for (Session.Column c : cols) {
					writeAttr(c);
					String t = c.catalog + "\0" + c.schema + "\0" + c.table;
					if (!c.table.isEmpty() && !tables.contains(t)) {
						tables.add(t);
					}
				}
			}
			out.writeInt(cols.length);
			out.writeInt(cols.length > 0 ? 1 : server.hsb.secondary() ? 4 : 0);
			out.writeInt(cols.length > 0 ? 0 : 1);
			out.writeInt(tables.size());
			for (String t : tables) {
				for (String part : t.split("\0", -1)) {
					writeMstr(part);
				}
			}
			for (Session.Column c : cols) {
				int t = tables.indexOf(c.catalog + "\0" + c.schema + "\0" + c.table);
				out.writeInt(0);
				writeMstr(c.baseName);
				out.writeInt(t);
				out.writeInt(t);
			}
			Session.Column[] pars = session.params(id);
			out.writeBoolean(pars.length > 0);
			if (pars.length > 0) {
				out.writeInt(pars.length);
				for (Session.Column c : pars) {
					writeAttr(c);
				}
			}
			out.writeInt(0);
		} catch (SQLException e) {
			out.writeInt(-1);
			out.writeBoolean(false);
			writeError(e);
		}
	}

	private void writeAttr(Session.Column c) throws IOException {
		out.writeInt(0);
		out.writeInt(c.type);
		out.writeInt(c.type);
		out.writeInt(c.length);
		out.writeInt(c.scale);
		out.writeBoolean(c.nullable);
		out.writeBoolean(false);
		writeMstr(c.name);
	}

	private void execute() throws IOException {
		readCI();
		int id = in.readInt();
		Session.Column[] pars = params(id);
		Object[] values = in.readBoolean() ? readParams(pars) : new Object[0];
		String cursor = readCursorSpec();
		int nfetch = in.readInt();
		in.readInt();
		int timeout = in.readInt();
		readProps();
		dropOrClose(readPend());
		readSync();
		writeCI();
		out.writeInt(id);
		out.writeInt(0);
		try {
			if (cursor != null) {
				session.setCursorName(id, cursor);
			}
			forgetBlobs(id);
			int count = session.execute(id, values, timeout);
			if (count == -1) {
				openCursorReply(id, nfetch);
			} else {
				boolean set = session.changesSettings(id);
				String catalog = set ? session.currentCatalog() : null;
				String schema = set ? session.currentSchema() : null;
				out.writeInt(0);
				out.writeInt(0);
				if (set) {
					propStr(2006, catalog);
					propStr(2007, schema);
				}
				out.writeInt(0);
				out.writeInt(count);
			}
		} catch (SQLException e) {
			out.writeInt(RC_FAILED);
			out.writeInt(0);
			out.writeInt(0);
			out.writeInt(session.errorCode(e));
			writeMstr(e.getMessage());
		}
	}

	private void openCursorReply(int id, int nfetch) throws IOException {
		out.writeInt(RC_MORE);
		out.writeInt(0);
		propInt(100, 1);
		server.hsb.writeRole(session, out);
		out.writeInt(0);
		try {
			writeTuples(id, session.fetchFirst(id, nfetch < 0 ? ROWS_PER_REPLY : nfetch));
		} catch (SQLException e) {
			out.writeBoolean(false);
			out.writeInt(RC_FAILED);
			out.writeInt(session.errorCode(e));
			writeMstr(e.getMessage());
		}
	}

	private void batch() throws IOException {
		readCI();
		int id = in.readInt();
		int n = in.readInt();
		Session.Column[] pars = params(id);
		List<Object[]> sets = new ArrayList<Object[]>();
		for (int i = 0; i < Math.max(n, 1); i++) {
			sets.add(in.readBoolean() ? readParams(pars) : new Object[0]);
		}
		String cursor = readCursorSpec();
		int nfetch = in.readInt();
		in.readInt();
		int timeout = in.readInt();
		readProps();
		dropOrClose(readPend());
		readSync();
		writeCI();
		out.writeInt(id);
		out.writeInt(0);
		try {
			if (cursor != null) {
				session.setCursorName(id, cursor);
			}
			forgetBlobs(id);
			if (session.isQuery(id)) {
				session.execute(id, sets.get(sets.size() - 1), timeout);
				openCursorReply(id, nfetch);
				return;
			}
			int[] counts = session.executeBatch(id, sets, timeout);
			out.writeInt(0);
			out.writeInt(0);
			out.writeInt(0);
			writeCounts(counts);
		} catch (BatchUpdateException e) {
			out.writeInt(RC_FAILED);
			out.writeInt(0);
			out.writeInt(0);
			writeCounts(e.getUpdateCounts());
			out.writeInt(e.getUpdateCounts().length);
			writeMstr(e.getMessage());
		} catch (SQLException e) {
			out.writeInt(RC_FAILED);
			out.writeInt(0);
			out.writeInt(0);
			writeCounts(new int[0]);
			out.writeInt(0);
			writeMstr(e.getMessage());
		}
	}

	private void writeCounts(int[] counts) throws IOException {
		out.writeInt(counts.length);
		for (int c : counts) {
			out.writeInt(c);
		}
	}

	private void fetch() throws IOException {
		readCI();
		int id = in.readInt();
		boolean forward = in.readBoolean();
		in.readInt();
		int nfetch = in.readInt();
		readProps();
		writeCI();
		out.writeInt(id);
		try {
			Session.Rows rows = session.fetch(id, forward, nfetch <= 0 ? ROWS_PER_REPLY : nfetch);
			out.writeInt(RC_MORE);
			writeTuples(id, rows);
		} catch (SQLException e) {
			writeError(e);
		}
		out.writeInt(0);
	}

	private void writeTuples(int id, Session.Rows rows) throws IOException {
		Session.Column[] cols;
		try {
			cols = session.columns(id);
		} catch (SQLException e) {
			throw new IOException(e);
		}
		for (Object[] row : rows.rows) {
			out.writeBoolean(true);
			out.writeInt(row.length);
			for (int i = 0; i < row.length; i++) {
				writeValue(id, cols[i].type, row[i]);
			}
		}
		out.writeBoolean(false);
		out.writeInt(rows.end ? RC_END : RC_MORE);
	}

	private void dropOrClose(int[] ids) {
		for (int id : ids) {
			try {
				if (id >= 0) {
					forgetBlobs(id);
					session.drop(id);
				} else if (id <= -2) {
					forgetBlobs(-(id + 2));
					session.closeCursor(-(id + 2));
				}
			} catch (SQLException e) {
				// a statement that is gone already
			}
		}
	}

	// ---- long data

	private void longData() throws IOException {
		readCI();
		int id = in.readInt();
		int index = in.readInt();
		boolean first = in.readBoolean();
		in.readInt();
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		writeCI();
		out.writeInt(id);
		try {
			session.putLongData(id, index, data, first);
			out.writeInt(0);
		} catch (SQLException e) {
			writeError(e);
		}
	}

	private void readBlob() throws IOException {
		readCI();
		int id = in.readInt();
		boolean first = in.readBoolean();
		int want = in.readInt();
		int blobid;
		if (first) {
			in.readBoolean();
			byte[] key = new byte[in.readInt() & 0x7FFFFFFF];
			in.readFully(key);
			blobid = 0;
			if (key.length == 4 && blobs.containsKey(toInt(key))) {
				blobid = nextBlob++;
				scans.put(blobid, new int[] { toInt(key), 0 });
			}
		} else {
			blobid = in.readInt();
		}
		writeCI();
		out.writeInt(id);
		int[] scan = scans.get(blobid);
		byte[] data = scan == null ? null : blobs.get(scan[0]);
		if (data == null) {
			out.writeInt(RC_FAILED);
			return;
		}
		out.writeInt(0);
		out.writeInt(blobid);
		out.writeInt(data.length);
		int n = Math.min(want, data.length - scan[1]);
		for (int done = 0; done < n;) {
			int chunk = Math.min(32768, n - done);
			out.writeInt(chunk);
			out.write(data, scan[1] + done, chunk);
			done += chunk;
		}
		scan[1] += n;
		out.writeInt(0);
	}

	private void forgetBlobs(int id) {
		List<Integer> keys = blobsOf.remove(id);
		if (keys != null) {
			for (int k : keys) {
				blobs.remove(k);
			}
		}
	}

	private static int toInt(byte[] b) {
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	// ---- values

	private Session.Column[] params(int id) throws IOException {
		try {
			return session.params(id);
		} catch (SQLException e) {
			// the request cannot be parsed without the statement's parameter types
			throw new IOException(e);
		}
	}

	private Object[] readParams(Session.Column[] pars) throws IOException {
		int n = in.readInt();
		Object[] v = new Object[n];
		for (int i = 0; i < n; i++) {
			v[i] = readValue(pars[i].type);
		}
		return v;
	}

	private Object readValue(int type) throws IOException {
		if (in.readBoolean()) {
			return null;
		}
		in.readBoolean();
		switch (type) {
		case -7:
		case -6:
		case 4:
		case 5:
			return in.readInt();
		case -5: {
			long low = in.readInt() & 0xFFFFFFFFL;
			return ((long) in.readInt() << 32) | low;
		}
		case 6:
		case 7:
		case 8:
			in.readByte();
			return in.readDouble();
		case -10:
		case -9:
		case -8: {
			char[] s = new char[in.readInt() / 2];
			for (int i = 0; i < s.length; i++) {
				s[i] = in.readChar();
			}
			return new String(s);
		}
		case 9:
		case 10:
		case 11: {
			in.readInt();
			byte[] b = new byte[7];
			in.readFully(b);
			int nanos = in.readInt();
			int year = (((b[0] & 0xFF) << 8) | (b[1] & 0xFF)) - 32768;
			if (type == 9) {
				return LocalDate.of(year, b[2], b[3]);
			}
			LocalTime t = LocalTime.of(b[4], b[5], b[6], nanos);
			return type == 10 ? t : LocalDateTime.of(LocalDate.of(year, b[2], b[3]), t);
		}
		default: {
			byte[] b = new byte[in.readInt()];
			in.readFully(b);
			if (type == -2 || type == -3 || type == -4) {
				return b;
			}
			return new String(b, StandardCharsets.ISO_8859_1);
		}
		}
	}

	private void writeValue(int id, int type, Object v) throws IOException {
		out.writeBoolean(v == null);
		if (v == null) {
			return;
		}
		switch (type) {
		case -7:
		case -6:
		case 4:
		case 5:
			out.writeBoolean(false);
			out.writeInt((Integer) v);
			return;
		case -5: {
			long l = (Long) v;
			out.writeBoolean(false);
			out.writeInt((int) l);
			out.writeInt((int) (l >>> 32));
			return;
		}
		case 6:
		case 7:
		case 8:
			out.writeBoolean(false);
			out.writeByte(8);
			out.writeDouble((Double) v);
			return;
		case 9:
		case 10:
		case 11: {
			LocalDate d = v instanceof LocalDateTime ? ((LocalDateTime) v).toLocalDate()
					: v instanceof LocalDate ? (LocalDate) v : null;
			LocalTime t = v instanceof LocalDateTime ? ((LocalDateTime) v).toLocalTime()
					: v instanceof LocalTime ? (LocalTime) v : LocalTime.MIDNIGHT;
			int year = d == null ? 0 : d.getYear();
			out.writeBoolean(false);
			out.writeInt(11);
			out.writeShort(year + 32768);
			out.writeByte(d == null ? 0 : d.getMonthValue());
			out.writeByte(d == null ? 0 : d.getDayOfMonth());
			out.writeByte(t.getHour());
			out.writeByte(t.getMinute());
			out.writeByte(t.getSecond());
			out.writeInt(t.getNano());
			return;
		}
		default:
		}
		byte[] b;
		if (type == -10 || type == -9 || type == -8) {
			b = ((String) v).getBytes(StandardCharsets.UTF_16BE);
		} else if (type == 2 || type == 3) {
			b = ((BigDecimal) v).toPlainString().getBytes(StandardCharsets.US_ASCII);
		} else if (v instanceof byte[]) {
			b = (byte[]) v;
		} else {
			b = ((String) v).getBytes(StandardCharsets.ISO_8859_1);
		}
		boolean blob = (type == -1 || type == -4 || type == -10) && b.length > INLINE;
		out.writeBoolean(blob);
		if (blob) {
			int key = nextBlob++;
			blobs.put(key, b);
			blobsOf.computeIfAbsent(id, k -> new ArrayList<Integer>()).add(key);
			out.writeInt(4);
			out.writeInt(key);
		} else {
			out.writeInt(b.length);
			out.write(b);
		}
	}

	// ---- framing pieces

	private void readCI() throws IOException {
		in.readInt();
		in.readInt();
		seqno = in.readInt();
	}

	private void writeCI() throws IOException {
		out.writeInt(uid);
		out.writeInt(seqno + 1);
	}

	private void writeError(SQLException e) throws IOException {
		out.writeInt(RC_FAILED);
		out.writeInt(session.errorCode(e));
		writeMstr(e.getMessage());
	}

	/** The cursor spec of execute and batch requests: the new cursor name, or null. */
	private String readCursorSpec() throws IOException {
		in.readBoolean();
		return in.readBoolean() ? readMstr() : null;
	}

	private int[] readPend() throws IOException {
		int[] ids = new int[in.readInt()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = in.readInt();
		}
		return ids;
	}

	private void readSync() throws IOException {
		if (in.readBoolean()) {
			int n = in.readInt();
			for (int i = 0; i < n; i++) {
				int id = in.readInt();
				session.sync(id, in.readInt());
			}
		}
	}

	/** Metastrings are UTF-8: the login reply turns the client's unicode SQL mode on (4004). */
	private String readMstr() throws IOException {
		return readStr(StandardCharsets.UTF_8);
	}

	private void writeMstr(String s) throws IOException {
		byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
		out.writeInt(b.length);
		out.write(b);
	}

	private String readStr(Charset cs) throws IOException {
		int n = in.readInt();
		if (n <= 0) {
			return "";
		}
		byte[] b = new byte[n];
		in.readFully(b);
		return new String(b, cs);
	}

	private Map<Integer, Object> readProps() throws IOException {
		Map<Integer, Object> props = new HashMap<Integer, Object>();
		for (int id = in.readInt(); id != 0; id = in.readInt()) {
			Object v;
			if (id >= 1 && id <= 2000) {
				v = in.readInt();
			} else if (id >= 2001 && id <= 4000) {
				v = readStr(Charset.defaultCharset());
			} else if (id >= 4001 && id <= 6000) {
				v = in.readBoolean();
			} else if (id >= 6001 && id <= 8000) {
				int[] a = new int[in.readInt()];
				for (int i = 0; i < a.length; i++) {
					a[i] = in.readInt();
				}
				v = a;
			} else if (id >= 8001 && id <= 10000) {
				String[] a = new String[in.readInt()];
				for (int i = 0; i < a.length; i++) {
					a[i] = readStr(Charset.defaultCharset());
				}
				v = a;
			} else if (id >= 10001 && id <= 12000) {
				boolean[] a = new boolean[in.readInt()];
				for (int i = 0; i < a.length; i++) {
					a[i] = in.readBoolean();
				}
				v = a;
			} else if (id >= 14001 && id <= 15000) {
				v = ((long) in.readInt() << 32) | (in.readInt() & 0xFFFFFFFFL);
			} else if (id >= 15001 && id <= 15100) {
				v = readProps();
			} else {
				throw new IOException("Unknown property " + id);
			}
			props.put(id, v);
		}
		return props;
	}

	private void propInt(int id, int v) throws IOException {
		out.writeInt(id);
		out.writeInt(v);
	}

	private void propBool(int id, boolean v) throws IOException {
		out.writeInt(id);
		out.writeBoolean(v);
	}

	/** A plain string: character count, then that many bytes. */
	private void propStr(int id, String v) throws IOException {
		byte[] b = v.getBytes();
		out.writeInt(id);
		out.writeInt(b.length);
		out.write(b);
	}
}
