package ssa;

import java.io.PrintWriter;

/**
 * Interface SSA_DBC (Database connection, the connection
 * object of the JDBC specification)
 * This class defines the methods which are implemented to
 * a connection object.
 *
 * A connection consists of one or more statements (implemented by
 * the {@link SSA_STMT} class). To allocate a new statement
 * use {@link SSA_DBC#AllocStmt AllocStmt()}.
 *
 * @see SSA
 * @see SSA_ENV
 * @see SSA_STMT
 */
public 	 interface SSA_DBC
{
	/**
     * Connection to the database server uses the connect values
     * defined in the connect string
     *
     * @param	trxiso -- Transaction's isolation level
     * @throws  SsaException
     */
	public void Connect(int trxiso, int flags) throws SsaException;

	/**
     * Breaks an ongoing connection to a database server (Solid)
     * and makes it available for returning to connection pool
     *
     * @throws  SsaException
     *
     */
	public void Disconnect() throws SsaException;


	/**
     * Breaks all currently running statements and threads
     * of current connection
     *
     */
	public void BreakConnect();

	/**
     * Released an active transaction.
     * If a transaction is committed, all changes that were
     * done during a transaction are written to the database.
     * If a transaction is rollbacked, all changes are lost
     *
     * @param	action -- Identifies the transaction; SSA_ENDTRAN_COMMIT
     *                    for commit or SSA_ENDTRAN_ROLLBACK for rollback
     * @throws  SsaException
     *
     */
	public void EndTran(int action) throws SsaException;

	/**
     * Allocates a SSA_STMT object from SSA_DBC.
     * SSA_STMT objects contain everything
     * a Solid statement is.
     *
     * @return	  	SSA_STMT an objecs implementing the interface SSA_STMT.
     * @see             SSA_STMT SSA_STMT interface
     * @see	 		SSA_STMT
     * @throws          SsaException
     *
     */
	public SSA_STMT AllocStmt() throws SsaException;

    public SSA_PROP GetConnectPropertyList() throws SsaException;

    /**
     * Redirects tracing of the connection
     * @param w The writer to be used for tracing, use null to disable tracing.
     */
	public void setLogWriter(PrintWriter w);

    /**
     * @return True if there is a read committed remote connection active.      
     */
	public boolean isRPCConnection();

    public boolean supp_exec_batch();

	/**
	 * Sets the callback to be called when connection to the spoke is lost
	 * @param cb The callback to be called.
	 */
	public void set_role_change_callback(SSA_ROLECHANGE cb);

	public void set_prop_change_callback(SSA_ROLECHANGE cb);
	

	public int getRole();

	public s_PropContainer get_propsout();

	public int get_spoke_id();

	/*
     * set_connect_strings
     * Sets the connection strings to be used when opening the connection,
     * does nothing if there are no data servers in this environment
     *
	 */

	public void set_connect_strings(String connect_strings[]);


}
