package ssa;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens the client socket; a connect that outlasts the timeout (ms, 0 = no limit) ends in a
 * SocketTimeoutException, which is an InterruptedIOException.
 */
final class SsaTimedSocket {
	static Socket getSocket(String host, int port, int timeoutms) throws IOException {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, port), Math.max(timeoutms, 0));
		} catch (IOException e) {
			s.close();
			throw e;
		}
		return s;
	}
}
