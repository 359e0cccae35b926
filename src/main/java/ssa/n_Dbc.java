/*
 * Wraps native environment and connection handles for the in-process server as an SSA_DBC. The
 * handles are allocated at construction, Connect and Disconnect move the shared
 * n_ConnectionStatus, and statements and property lists are made from the connection handle.
 * Native calls that touch the connection run while holding the status object, which is the same
 * lock the SolidConnection and its native statements use. Disconnect frees both handles and zeroes
 * them, and finalize frees them only when the connection is still open.
 */
package ssa;

import java.io.PrintWriter;

/**
 * A connection to the in-process server ("localserver", port 0) over the native library; the
 * counterpart of s_Dbc. The handles are allocated at construction, so that the property list
 * can be set before Connect; an allocation error is kept and thrown by the first call that
 * needs the handles.
 */
public final class n_Dbc extends n_Base implements SSA_DBC
{
	/**
	 * Zero means not allocated or already freed; isConnected depends on the connection handle
	 * being nonzero.
	 */
	private long c_SSAHENV_pointer = 0;
	private long c_SSAHDBC_pointer = 0;
	private String uid;
	private String pwd;
	private n_ConnectionStatus status;
	private SsaException alloc_error = null;
	private SSA_ROLECHANGE role_change_callback = null;
	private s_PropContainer propsout = new s_PropContainer();

	public n_Dbc(String uid, String pwd, n_ConnectionStatus status)
	{
		this.uid = uid;
		this.pwd = pwd;
		this.status = status;
		// If the environment allocation fails, the connection handle is never allocated and stays
		// 0.
		try {
			c_SSAHENV_pointer = nativecall_SSAAllocEnv();
			c_SSAHDBC_pointer = nativecall_SSAAllocConnect(c_SSAHENV_pointer);
		} catch (SsaException e) {
			alloc_error = e;
		}
	}

	protected void finalize()
	{
		// A disconnected object has zeroed handles, so only a connection that is still open hands
		// its handles to the deallocator.
		if (isConnected()) {
			n_ServerHandleDeallocator.deallocateDbcHandle(status,
				c_SSAHENV_pointer, c_SSAHDBC_pointer);
		}
	}

	protected static native void nativecall_SSAFreeConnect(long c_SSAHDBC_pointer) throws SsaException;
	protected static native void nativecall_SSAFreeEnv(long c_SSAHENV_pointer) throws SsaException;
	protected static native long nativecall_SSAAllocEnv() throws SsaException;
	protected static native long nativecall_SSAAllocConnect(long c_SSAHENV_pointer) throws SsaException;
	private native void nativecall_SSAConnect(long c_SSAHDBC_pointer, String uid, String pwd) throws SsaException;
	private native void nativecall_SSADisconnect(long c_SSAHDBC_pointer) throws SsaException;
	private native void nativecall_SSAEndTran(long c_SSAHDBC_pointer, int action) throws SsaException;
	private native long nativecall_SSAAllocStmt(long c_SSAHDBC_pointer) throws SsaException;
	private native long nativecall_SSAGetConnectPropertyList(long c_SSAHDBC_pointer) throws SsaException;

	n_ConnectionStatus getConnectionStatusObj()
	{
		return status;
	}

	boolean isConnected()
	{
		return status.isConnected() && c_SSAHDBC_pointer != 0;
	}

	void n_Chk() throws SsaException
	{
		if (!isConnected()) {
			throw new SsaException("08003");
		}
	}

	private void chkAlloc() throws SsaException
	{
		if (alloc_error != null) {
			throw alloc_error;
		}
	}

	/**
	 * This method checks nothing itself; AllocStmt calls n_Chk before it.
	 */
	long SSAAllocSSACStmt() throws SsaException
	{
		synchronized (status) {
			return nativecall_SSAAllocStmt(c_SSAHDBC_pointer);
		}
	}

	public void Connect(int trxiso, int flags) throws SsaException
	{
		chkAlloc();
		// A second Connect on an open connection fails with 08002. The status becomes true only
		// after the native connect returns without an exception.
		if (isConnected()) {
			throw new SsaException("08002");
		}
		synchronized (status) {
			nativecall_SSAConnect(c_SSAHDBC_pointer, uid, pwd);
			status.setStatus(true);
		}
	}

	public void Disconnect() throws SsaException
	{
		n_Chk();
		synchronized (status) {
			// The status is marked closed before the native call, so it reads as closed even if
			// that call throws. The finally block still frees both handles and zeroes them, which
			// keeps finalize from freeing them again.
			status.setStatus(false);
			try {
				nativecall_SSADisconnect(c_SSAHDBC_pointer);
			} finally {
				nativecall_SSAFreeConnect(c_SSAHDBC_pointer);
				nativecall_SSAFreeEnv(c_SSAHENV_pointer);
				c_SSAHDBC_pointer = 0;
				c_SSAHENV_pointer = 0;
			}
		}
		// The callback runs after the lock is released.
		if (role_change_callback != null) {
			role_change_callback.set_disconnect();
		}
	}

	public void BreakConnect()
	{
	}

	public void EndTran(int action) throws SsaException
	{
		n_Chk();
		// Only commit and rollback are accepted; any other action gives HY012 before the native
		// call.
		if (action != SSA.SSA_ENDTRAN_COMMIT && action != SSA.SSA_ENDTRAN_ROLLBACK) {
			throw new SsaException("HY012");
		}
		synchronized (status) {
			nativecall_SSAEndTran(c_SSAHDBC_pointer, action);
		}
	}

	public SSA_STMT AllocStmt() throws SsaException
	{
		n_Chk();
		return new n_Stmt(this, SSAAllocSSACStmt());
	}

	public SSA_PROP GetConnectPropertyList() throws SsaException
	{
		// This checks only the allocation and not the connection, so the property list can be used
		// before Connect.
		chkAlloc();
		return new n_Prop(this, nativecall_SSAGetConnectPropertyList(c_SSAHDBC_pointer));
	}

	public void setLogWriter(PrintWriter w)
	{
	}

	public boolean isRPCConnection()
	{
		return false;
	}

	public boolean supp_exec_batch()
	{
		return true;
	}

	public void set_role_change_callback(SSA_ROLECHANGE cb)
	{
		role_change_callback = cb;
	}

	public void set_prop_change_callback(SSA_ROLECHANGE cb)
	{
	}

	/* The in-process server stands alone, so it counts as the primary. */
	public int getRole()
	{
		return 5;
	}

	public s_PropContainer get_propsout()
	{
		return propsout;
	}

	public int get_spoke_id()
	{
		return -1;
	}

	public void set_connect_strings(String connect_strings[])
	{
	}
}
