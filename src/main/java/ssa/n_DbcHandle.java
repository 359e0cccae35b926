/*
 * Holds an environment handle, a connection handle and their connection status until they are
 * freed.
 */
package ssa;

final class n_DbcHandle extends n_Handle {
	protected long envhandle;
	protected long dbchandle;

	n_DbcHandle(n_ConnectionStatus connection_status, long envhandle, long dbchandle) {
		this.connection_status = connection_status;
		this.envhandle = envhandle;
		this.dbchandle = dbchandle;
	}
}
