package ssa;

/**
 * Whether an in-process connection is open; also the lock object of a SolidConnection and of
 * its native statements. Plain Java, since every connection creates one.
 */
public class n_ConnectionStatus {
	private volatile boolean connected = false;

	public boolean isConnected() {
		return connected;
	}

	public void setStatus(boolean connected) {
		this.connected = connected;
	}
}
