package ssa;

/**
 * A native handle queued for freeing, with the status of its connection.
 */
abstract class n_Handle {
	protected n_ConnectionStatus connection_status;
}
