// Stand-in for the database server (not part of the driver): a TCP server on 127.0.0.1 that speaks
// the client's wire protocol and runs the SQL on its own in-memory H2 database.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Accepts client connections and serves each on a thread of its own ({@link Protocol}); all of
 * them share one {@link Engine}. Logins must give the user and password the server was started
 * with.
 */
public final class StandinServer {
	final Engine engine;
	private final ServerSocket listener;
	private final String user;
	private final byte[] password;
	private final AtomicInteger ids = new AtomicInteger();
	private final Map<Long, Protocol> connections = new ConcurrentHashMap<Long, Protocol>();
	private final Map<Socket, Boolean> sockets = new ConcurrentHashMap<Socket, Boolean>();
	private volatile boolean closed;
	HotStandby hsb;

	private StandinServer(Engine engine, ServerSocket listener, String user, String password) {
		this.engine = engine;
		this.listener = listener;
		this.user = user.toUpperCase(Locale.ENGLISH);
		this.password = ssa.StandinCrypt.loginBytes(password);
	}

	/** Starts a server on 127.0.0.1; port 0 takes a free port. */
	public static StandinServer start(int port, String user, String password) throws IOException {
		return start(port, user, password, null);
	}

	/** With a partner, the two serve the partner's database as a hot-standby pair, this one as secondary (see HotStandby). */
	public static StandinServer start(int port, String user, String password, StandinServer partner) throws IOException {
		Engine engine;
		try {
			engine = partner != null ? partner.engine : new Engine(user, password);
		} catch (SQLException e) {
			throw new IOException(e);
		}
		ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		StandinServer server = new StandinServer(engine, listener, user, password);
		try {
			server.hsb = new HotStandby(partner);
		} catch (SQLException e) {
			listener.close();
			throw new IOException(e);
		}
		Thread t = new Thread(server::accept, "standin-accept-" + listener.getLocalPort());
		t.setDaemon(true);
		t.start();
		return server;
	}

	public int getPort() {
		return listener.getLocalPort();
	}

	public void close() {
		closed = true;
		try {
			listener.close();
		} catch (IOException e) {
		}
		for (Socket s : sockets.keySet()) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
		if (hsb.close()) {
			engine.close();
		}
	}

	private void accept() {
		while (!closed) {
			try {
				Socket s = listener.accept();
				s.setTcpNoDelay(true);
				sockets.put(s, Boolean.TRUE);
				Thread t = new Thread(new Protocol(this, s), "standin-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	boolean accepts(String loginUser, byte[] loginPassword) {
		return user.equals(loginUser) && Arrays.equals(password, loginPassword);
	}

	void register(Protocol p) {
		p.uid = ids.incrementAndGet();
		p.connectid = ids.incrementAndGet();
		connections.put(key(p.uid, p.connectid), p);
	}

	void unregister(Protocol p) {
		connections.remove(key(p.uid, p.connectid));
	}

	private static long key(int uid, int connectid) {
		return ((long) uid << 32) | (connectid & 0xFFFFFFFFL);
	}

	void forget(Socket s) {
		sockets.remove(s);
	}

	void cancel(int uid, int connectid) {
		Protocol p = connections.get(key(uid, connectid));
		if (p != null && p.session() != null) {
			try {
				p.session().cancel();
			} catch (SQLException e) {
			}
		}
	}

	/** Arguments: port user password. */
	public static void main(String[] args) throws IOException, InterruptedException {
		if (args.length != 3) {
			System.err.println("usage: StandinServer port user password");
			System.exit(2);
		}
		StandinServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("Stand-in server listening on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}
}
