/*
 * Runs one SQL statement against a server over a shared RPC connection. Prepare finds the SQL text
 * in the connection's statement cache or sends a prepare request, which fills prepinfo with
 * metadata. Execute and Execute_batch send parameters from execinfo and read back either a row
 * count or the first tuples of a cursor; the fetch and Get methods then read rows, and FreeStmt
 * closes the cursor or drops the statement. The s_stmt_state field records where the statement is
 * in that order, and each request/reply exchange holds the connection's rpc lock. When a primary
 * connection is set, statements flagged primary-only or transactional are moved to it, and dbc is
 * replaced by it.
 */
package ssa;

import java.io.IOException;
import java.sql.BatchUpdateException;

/**
 * The server-side statement is identified by s_stmtid; prepinfo is shared with the statement
 * cache, while execinfo holds this statement's parameter and row buffers.
 */
final class s_Stmt implements SSA_STMT {

    /**
     * Read once at construction from SSA_ENV; println only traces when it is true.
     */
    private boolean traceif = false;
    /**
     * Set by FreeStmt(2) or finalize so that dropping happens at most once; Prepare and Execute
     * clear it again.
     */
    private boolean statementDropped=false;
    /**
     * Whether this statement is currently counted in the connection's open-cursor count;
     * add_cursorcount only notifies dbc when the value changes.
     */
    private boolean countThis=false;
    /**
     * Armed by Prepare with the connection and statement id; finalize hands it to
     * SSA_ENV.DropStatement if the statement was never dropped explicitly.
     */
    private s_StmtDrop dropthis;
    private s_Dbc dbc;
    /**
     * Optional; when set, primary-only or transactional statements are prepared and executed here
     * instead of on dbc.
     */
    private s_Dbc primary_dbc;
    /**
     * Connection properties captured after a successful fresh prepare and sent as a property list
     * with later prepare requests.
     */
    private s_PropContainer sst_properties = null;

    /**
     * -1 means no valid server statement id, which execute_on_dbc rejects.
     */
    int s_stmtid;
    /**
     * Value returned by s_write_connectinfo for the last request on this statement;
     * ssa_stmt_cancel sends it so the server can match the call to cancel.
     */
    private int stmt_rpcseqno; // rpc sequnce number
    /**
     * One of the constants below; Execute accepts only PREPARED, EXECUTED or FETCH, and
     * re-prepares first when it finds REPREPARE.
     */
    private int s_stmt_state;
    static final int s_STMT_STATE_INIT = 0;
    static final int s_STMT_STATE_PREPARED = 1;
    static final int s_STMT_STATE_EXECUTED = 2;
    static final int s_STMT_STATE_FETCH = 3;
    static final int s_STMT_STATE_CLOSED = 4;
    static final int s_STMT_STATE_ERROR = 5;
    /**
     * Set by needsReprepare for server >= 2; Execute then re-prepares from s_stmt_reprepare_sql,
     * and the sequence checks let this state pass with null prepinfo or execinfo.
     */
    static final int s_STMT_STATE_REPREPARE = 6;

    Integer syn_type = 100;//synonyme

    /**
     * SQL text of the last successful prepare, kept so Execute can re-prepare after
     * needsReprepare.
     */
    private String s_stmt_reprepare_sql;

    /**
     * True only while a fetched row is current; every Get method except ColumnIsNULL requires it
     * through chkIsRow.
     */
    private boolean stmt_isrow;
    // sql cursor scrollspecs
    private int sc_execnfetch = -1;
    private int sc_nfetch = -1;

    s_StmtPrepInfo prepinfo;
    private s_StmtExecInfo execinfo;
    int s_rowcount;
    private int maxfieldsize;

    /**
     * Taken from the prepare reply or the cached prepinfo; when true, execute first syncs the
     * connection's cursor buffer.
     */
    boolean sst_mustsync;
    int sst_synctype;
    /**
     * Sent with each execute request and replaced by the value the server returns in the reply.
     */
    private int sst_execflags=0;
    /**
     * When larger than the RPC timeout, the timeout for the execute reply is raised to their sum.
     */
    int sst_exectimeout_ms=0;
    boolean sst_isscrollsensitive=false;
/* it is allowed to be different to server cursorname*/
    private String s_cursorname;
    /**
     * Name reported by getCursorName; setCursorName stores it upper-cased.
     */
    String s_user_cursorname;
    /**
     * Whether the server already knows s_cursorname for this statement; when false, the next
     * execute writes the name in its cursor spec.
     */
    private boolean s_cursorname_sent;
    /**
     * Property list written into every prepare, execute and fetch request.
     */
    private s_PropContainer propsout = new s_PropContainer();

    public s_Stmt(s_Dbc ldbc)
    {
	dbc = ldbc;
	prepinfo = null;
	execinfo = null;
        sst_execflags=0;
        sst_exectimeout_ms=0;
	s_cursorname = null;
	s_user_cursorname=null;
	// Starts as ERROR, so Execute fails with S1010 until Prepare sets PREPARED.
	s_stmt_state = s_STMT_STATE_ERROR;
	sst_mustsync = false;
	sst_synctype = 0;
	s_stmtid = -1;
	stmt_isrow = false;
	s_cursorname_sent = false;
	stmt_rpcseqno = 0;
        dropthis = null; // may be removed by legal close
        statementDropped = false;
        traceif=SSA_ENV.traceif();
    }

    public void set_primary_dbc(SSA_DBC primaryst)
    {
      primary_dbc = (s_Dbc) primaryst;
    }
    public void set_dbc(SSA_DBC sdbc)
    {
      dbc = (s_Dbc) sdbc;
    }
    /**
     * Called when the statement's server id is no longer valid: cancels any pending long data,
     * forgets the id here and on the shared prepinfo, and for server >= 2 arms an automatic
     * re-prepare; otherwise Execute throws S1010 until Prepare is called.
     */
    public void needsReprepare(int server) {
	if (execinfo != null)
	{
	    try {
		execinfo.daxcancel();
	    } catch (SsaException ex) {}
	}
	s_stmtid = -1;
	if (prepinfo != null)
	  prepinfo.s_stmtid = -1; // only valid now on target connection
	if (server >= 2)
	  s_stmt_state = s_STMT_STATE_REPREPARE;
	else
	  s_stmt_state = s_STMT_STATE_INIT;
	    
    }
  /**
   * Needs execinfo, which Prepare creates; otherwise this throws a NullPointerException.
   */
  public void addParameterSet()
    throws SsaException
  {
      execinfo.addParameterSet();
  }

  public void dropAllParameterSets()
    throws SsaException
  {
      // Parameters are reset first, then sets are removed until removeParameterSet reports none
      // remain.
      execinfo.resetparams();
      while (execinfo.removeParameterSet()) {}
  }

    /**
     * HY010 when nothing was prepared or executed, 24000 when there is no current row.
     */
    private void chkIsRow() throws SsaException
    {
	if (execinfo == null)
	    throw new SsaException("HY010");
	if (!stmt_isrow)
	    throw new SsaException("24000");
    }


    public SSA_DBC getSsaDbc ()
    {
	return dbc;
    }
    s_Dbc getDbc ()
    {
	return dbc;
    }
    s_StmtPrepInfo getPrepinfo  ()
    {
	return prepinfo;
    }

  public boolean supp_exec_batch()
  {
    return dbc.supp_exec_batch();
  }

    /**
     * Hands prepinfo to the caller and leaves this statement without one, so chkPrepSequenceError
     * fails afterwards unless the state is REPREPARE.
     */
    s_StmtPrepInfo removePrepinfo  ()
    {
	s_StmtPrepInfo xprepinfo=prepinfo;
	prepinfo = null;
	return xprepinfo;
    }
    /**
     * Text for traces; without prepinfo only the statement's own id is shown.
     */
    String sqltext()
    {
	if (prepinfo == null)
	  return "N/A:stmtid="+s_stmtid;
	return prepinfo.s_sqlstr+":stmtid="+prepinfo.s_stmtid;
    }
	
    void println(int severity, String func, String msg)
    {
	if (traceif)
	    SSA_ENV.println(severity, dbc.getUid(), s_stmtid, func, msg);
    }
	
    /**
     * Sends a prepare request on sdbc and returns true when the server accepted it. The request
     * holds connect info, the SQL text, a flag plus cursor name, outgoing properties and the
     * cache's pending writes; the reply must be read in the order connect info, statement id,
     * mustsync, return code, then the row and parameter tuple types. On a nonzero return code the
     * error is read, the id is dropped from connect info and s_ChkErrors is called; an IOException
     * marks the connection broken. Both give false if no exception escapes.
     */
    boolean prepare_on_dbc(s_Dbc sdbc, String stmtstr)
    throws SsaException
    {
	try {
	    // A cursor name is created on first prepare and counts as not yet sent to the server.
	    if (s_cursorname == null) {
		s_cursorname = sdbc.s_getNewCursorName();
		s_user_cursorname = s_cursorname;
		s_cursorname_sent = false;
	    }
	    s_StmtCache sc = sdbc.getStmtCache();
	    /* must ensure that a different statement with the same
	       s_cursorname is removed */
	    sc.s_flushifcursornameduplicate(s_cursorname);
	    s_Rpc rpc = sdbc.getRpc();
	    rpc.s_write_begin(s_Const.SRVRPC_SQL_CLASS, s_Const.SRVRPC_SQL_STATEMENT_INITWITHPROLI);
	    stmt_rpcseqno = sdbc.s_write_connectinfo(rpc);
	    rpc.s_write_metastr(stmtstr);
	    if (s_cursorname != null) {
		rpc.s_write_bool(true);
		rpc.s_write_metastr(s_cursorname);
	    } else
		rpc.s_write_bool(false);
	    if (sst_isscrollsensitive)
		propsout.s_putBoolean(s_PropContainer.SU_PROPID_ISSCROLLSENSITIVE,true);
            if (sst_properties != null)
              propsout.s_putProli(s_PropContainer.SU_PROPID_CONPROP,sst_properties);

	    propsout.write(rpc);
	    sc.s_write_pending(rpc);
	    rpc.s_write_end();

	    rpc.s_read_begin();
	    sdbc.s_read_connectinfo();
	    // The id is read before the return code, so dropstmt on the error path receives the id
	    // from this reply.
	    s_stmtid = rpc.s_read_int();

	    sst_mustsync = rpc.s_read_bool();
	    int rc = sdbc.s_read_rc();
	    if (rc != 0) {
		sdbc.s_read_error(rpc);
		rpc.s_read_end();
		FreeStmt(2);
		s_stmt_state = s_STMT_STATE_ERROR;
		sdbc.dropstmt(s_stmtid); //drops stmtid from connect info
		sdbc.s_ChkErrors();
		return false;
	    }
	    // Row tuple type is read before parameter tuple type, matching the reply layout.
	    prepinfo = new s_StmtPrepInfo(stmtstr, s_stmtid);
	    prepinfo.read_rowtupletype(rpc);
	    prepinfo.read_paramtupletype(rpc);
            prepinfo.s_setmustsync(sst_mustsync);
	    sdbc.doProps(rpc);
	    rpc.s_read_end();
	    // The prepare request carried the cursor name, so executes need not send it again.
	    s_cursorname_sent = true;
	    return true;
	} catch (IOException e) {
	    sdbc.TraceOut("Prepare:IOException="+e);
	    sdbc.s_Broken();
	}
	return false;
    }
    /* prepare */

    public void Prepare(String stmtstr, int maxl)
    throws SsaException
    {
      // Reuses a cached prepared statement when the SQL text matches, otherwise prepares on the
      // server; in both cases the statement ends up PREPARED with prepinfo, execinfo and dropthis
      // set.
      dropthis=null;
      statementDropped=false;
      s_Rpc rpc = dbc.getRpc();

	// Checks the connection before taking the rpc lock.
	dbc.s_Chk();

	// Statements sharing a connection write and read through the same rpc, so each exchange holds
	// its lock.
	synchronized (rpc) {
	    dbc.println(0, "Prepare", stmtstr);
	    stmt_isrow = false;
	    s_StmtCache sc = dbc.getStmtCache();
	    dbc.getSyncCursors().SyncStatement(this, false/*add*/);
	    // A re-prepare keeps execinfo and only rebinds it to the current rpc, so parameters set
	    // earlier survive; a normal prepare cancels and discards execinfo and passes the old
	    // statement to the cache, with whether it was fetching, before s_flushif.
	    if (s_stmt_state == s_STMT_STATE_REPREPARE)
	    {
		if (execinfo != null)
		{
		    execinfo.set_rpc(rpc);
		}
	    }
	    else
	    {
		if (execinfo != null) {
		    try {
			execinfo.daxcancel();
		    } catch (SsaException ex)  {}
		    execinfo = null;
		}
		sc.s_add(this, true, s_stmt_state==s_STMT_STATE_FETCH);
                sc.s_flushif();
	    }
	    // Cache lookup is by the exact SQL text.
	    prepinfo = sc.s_find(stmtstr);
            // A cached entry found on a secondary connection but flagged primary-only or
            // transactional is looked up again in the primary's cache; if that misses, prepinfo is
            // null and the statement is prepared below on primary_dbc, because dbc was switched.
            if (prepinfo != null &&
                primary_dbc != null && 
                (prepinfo.isPrimaryOnly() || prepinfo.isTransaction()) &&
                dbc != primary_dbc) {
              // find statement on primary connection
              sc.s_add(this, true, false);
              sc = primary_dbc.getStmtCache();
              prepinfo = sc.s_find(stmtstr);
              dbc = primary_dbc;
            }
	    s_rowcount = -1;
	    if (prepinfo != null) {
		// Cursor name choice for a cache hit: with no name yet, the cached name C1 is adopted and
		// counts as sent. If this statement already has C2 and the cache holds C1,
		// s_issamecursorname is false, a new name is generated and stored on prepinfo, and the
		// next execute sends it.
		if (s_cursorname == null) {
		    /* fall back to previously used cursorname
		       for this stmtid */
		    s_cursorname = prepinfo.s_cursorname;
		    s_user_cursorname = s_cursorname;
		    s_cursorname_sent = true;
		} else {
		    s_cursorname_sent = prepinfo.s_issamecursorname(s_cursorname);
		    if (!s_cursorname_sent)
			s_cursorname = dbc.s_getNewCursorName();
		}
		if (!s_cursorname_sent)
		{
		  prepinfo.s_setcursorname(s_cursorname);
		  s_cursorname_sent = false;
		}
		s_stmtid = prepinfo.getStmtId();
		if (traceif)
		    println(0, "Prepare:found from cache", null);
                s_stmt_reprepare_sql = stmtstr;
	    } 
	    else {
              boolean is_prepared;
              // The primary-only and transactional flags are known only from the prepare reply, so
              // a statement prepared on a secondary connection may be flushed from its cache and
              // prepared again on the primary.
              is_prepared = prepare_on_dbc(dbc, stmtstr);
              if (is_prepared &&
                  primary_dbc != null && 
                  dbc != primary_dbc &&
                  (prepinfo.isPrimaryOnly() || prepinfo.isTransaction())
                  ) {
                // re prepare on primary connection
                sc.s_add(this, true, false);
                /* throw it out of the statement cache */
                sc.s_flushif();
                is_prepared = prepare_on_dbc(primary_dbc, stmtstr);
                dbc = primary_dbc;
              }
              if (is_prepared)
              {
                s_stmt_reprepare_sql = stmtstr;
                sst_properties = dbc.get_con_properties();
              }
	    }
	    // Records the cursor name on the shared prepinfo; execute_on_dbc compares against it to
	    // decide whether the name must be resent.
	    prepinfo.s_setcursorname(s_cursorname);
	    sst_mustsync = prepinfo.s_getmustsync();
	    dbc.s_ChkErrors();
	    // Only created when missing, which keeps the buffers carried through a re-prepare.
	    if (execinfo == null)
		execinfo = new s_StmtExecInfo(dbc, prepinfo);
	    s_stmt_state = s_STMT_STATE_PREPARED;
	    /* arm drop stmtid statement */
	    dropthis = new s_StmtDrop(dbc,s_stmtid);
	    // Stored so a later automatic re-prepare in Execute uses the same limit.
	    maxfieldsize = maxl;
	    if (traceif) {
		println(0, "Prepare done", null);
	    }
	}
    }


  /**
   * Sends one execute request on sdbc and returns s_rowcount: the affected-row count when the
   * server returns 0, and -1 when it opens a cursor or reports an error. The reply is read in the
   * order connect info, statement id, cursor sync buffer, return code, exec flags, properties,
   * then the count or the tuples.
   */
  int execute_on_dbc(s_Dbc sdbc)
  throws SsaException
    {
	int retc=0;
	
	s_CursorSyncBuf sb = sdbc.getSyncCursors();
	s_Rpc rpc = sdbc.getRpc();
	s_rowcount = -1;
	s_StmtCache sc = sdbc.getStmtCache();
	// Another statement may have set a different name on the shared prepinfo, so the name is
	// resent and recorded again.
	if (!s_cursorname.equals(prepinfo.s_cursorname))
	{
	  s_cursorname_sent = false;
	  prepinfo.s_setcursorname(s_cursorname);
	}
	try {
	    if (sst_mustsync) {
		sb.sync(true);
	    }
	    // Stops before writing anything when there is no server statement id.
	    if (s_stmtid == -1) {
              SsaException ex = new SsaException(-1,"Illegal statement id");
              ex.printStackTrace();
              throw ex;
            }
              
	    sb.SyncStatement(this, false);
	    
	    // The rpc is bound before startexec and writedaxparams, which run before the execute
	    // request begins.
	    execinfo.set_rpc(rpc);
	    execinfo.startexec();
	    execinfo.writedaxparams();
	    rpc.s_write_begin(s_Const.SRVRPC_SQL_CLASS, s_Const.SRVRPC_SQL_STATEMENT_EXECWITHPROLI);
	    stmt_rpcseqno = sdbc.s_write_connectinfo(rpc);
	    rpc.s_write_int(s_stmtid);
	    execinfo.writeparams();
	    rpc.s_write_bool(true);
	    // cursor spec
	    if (!s_cursorname_sent) {
		rpc.s_write_bool(true);
		rpc.s_write_metastr(s_cursorname);
	    } else
	      rpc.s_write_bool(false);
	    // Cursor spec: name flag and name, then the row count, 0 when scroll sensitive.
	    if (sst_isscrollsensitive)
	      rpc.s_write_int(0);
	    else
	      rpc.s_write_int(sc_execnfetch);
	    // end cursor spec
	    rpc.s_write_long(sst_execflags);
	    rpc.s_write_long(sst_exectimeout_ms);
	    propsout.write(rpc);

	    sc.s_write_pending(rpc);
	    sb.write(rpc);
	    rpc.s_write_end();
            // For example, an RPC timeout of 30000 and sst_exectimeout_ms of 60000 give 90000 for
            // this reply, and 30000 is restored after s_read_end; an exec timeout of 10000 leaves
            // the timeout unchanged.
            int orgtimeout=rpc.getTimeout();
            boolean changetimeout=false;
            if (sst_exectimeout_ms > orgtimeout)
            {
              changetimeout=true;
              rpc.setTimeout(sst_exectimeout_ms+orgtimeout);
            }
	    rpc.s_read_begin();
	    sdbc.s_read_connectinfo();
	    int rstmtid = rpc.s_read_int();
	    // A mismatching id is only traced; reading continues.
	    if (rstmtid != s_stmtid) {
		sdbc.TraceOut("FATAL:read invalid stmtid:"+rstmtid+"expected:"+s_stmtid);
	    }
	    sb.read(rpc);
	    retc = sdbc.s_read_rc();
	    sst_execflags = rpc.s_read_long();
	    // Sync type comes from the connection only when doProps returns true, otherwise it is 0.
	    if (sdbc.doProps(rpc))
	      sst_synctype=sdbc.get_synctype();
            else
              sst_synctype=0;

	    // 0 means done with a row count; SRV_RC_MORE means a cursor is open, so the statement is
	    // counted as an open cursor and the first tuples are read now; anything else is queued as
	    // an error for the caller's s_ChkErrors.
	    switch (retc) {
	    case 0:
		s_stmt_state = s_STMT_STATE_EXECUTED;
		s_rowcount = rpc.s_read_long();
		break;
	    case s_Const.SRV_RC_MORE:
		s_stmt_state = s_STMT_STATE_FETCH;
		add_cursorcount(true,true);
		s_rowcount = -1;
		execinfo.read_tuples(this, true);
		execinfo.endexec(true);
		break;
	    default:
		sdbc.s_read_error(rpc);
		break;
	    }
	    rpc.s_read_end();
            if (changetimeout)
              rpc.setTimeout(orgtimeout);
	} catch (IOException e) {
	    sdbc.TraceOut("Execute:IOException="+e);
	    sdbc.s_Broken();
	}
	return s_rowcount;
    }



    /**
     * Runs the prepared statement and returns the row count from execute_on_dbc, raising any
     * queued server error through s_ChkErrors.
     */
    public int Execute()
    throws SsaException
    {
      s_Rpc rpc = dbc.getRpc();

	dbc.s_Chk();

	synchronized (rpc) {
	    if (traceif)
		println(0, "Execute", null);
	    chkPrepSequenceError();
	    chkSequenceError();
	    stmt_isrow = false;
            statementDropped=false; // just to be sure.
	    clearWarnings();
	    if ((s_stmt_state != s_STMT_STATE_PREPARED)
		&& (s_stmt_state != s_STMT_STATE_FETCH)
		&& (s_stmt_state != s_STMT_STATE_EXECUTED)) {
		// Clearing the name makes Prepare choose one again; only a successful Prepare sets
		// PREPARED, otherwise S1010 is thrown.
		if (s_stmt_state == s_STMT_STATE_REPREPARE)
		  if (s_stmt_reprepare_sql != null) {
                    s_cursorname = null;
                    Prepare(s_stmt_reprepare_sql, maxfieldsize);
                  }
		if (s_stmt_state != s_STMT_STATE_PREPARED)
		  dbc.s_AddAndThrowError("S1010");
	    }
            int retc;
            // Primary-only statements run on the primary and the connection then falls to it.
            // Transactional ones also run there, after which dbc copies the primary's read level
            // and calls EndTran(1) so both connections match. All other statements run on dbc.
            if (primary_dbc != null && prepinfo.isPrimaryOnly()) {
              retc = execute_on_dbc(primary_dbc);
              primary_dbc.fall_to_primary();
            }
            else {
              if (prepinfo.isTransaction() && primary_dbc != null) {
                retc =  execute_on_dbc(primary_dbc);
                if (primary_dbc != dbc)
                {
                  // make dbc synchronized with primary dbc
                  long lvl = primary_dbc.get_read_level();
                    dbc.set_read_level(lvl);
                  dbc.EndTran(1);
                }
              }
              else
                retc = execute_on_dbc(dbc);
            }
            dbc.s_ChkErrors();
	    // After a successful execute the server knows the cursor name.
	    s_cursorname_sent = true;
	    if (traceif) {
		println(0, "Execute done", null);
	    }
	    return retc;
	}
    }

  /**
   * Sends all parameter sets in one request and returns one count per set. On a server error the
   * counts received so far and the server's message go into a BatchUpdateException; when a cursor
   * opens, or an IOException marks the connection broken, the result is null.
   */
  public int[] Execute_batch()
    throws BatchUpdateException,SsaException
  {
    int[] rowCount=null;
    int batchRc=0;
    int rpcrc=0;
    int row_cnt=0;
    String error_txt=null;
    int error_pos=0;
    s_Rpc rpc = dbc.getRpc();
    dbc.s_Chk();
    synchronized (rpc) {
      if (traceif)
        println(0, "Execute", null);
      chkPrepSequenceError();
      chkSequenceError();
      stmt_isrow = false;
      statementDropped=false; // just to be sure.
      clearWarnings();
      s_CursorSyncBuf sb = dbc.getSyncCursors();
      if ((s_stmt_state != s_STMT_STATE_PREPARED)
		&& (s_stmt_state != s_STMT_STATE_FETCH)
		&& (s_stmt_state != s_STMT_STATE_EXECUTED)) {
        dbc.s_AddAndThrowError("S1010");
      }
      s_rowcount = -1;
      s_StmtCache sc = dbc.getStmtCache();
      if (!s_cursorname.equals(prepinfo.s_cursorname))
      {
        s_cursorname_sent = false;
        prepinfo.s_setcursorname(s_cursorname);
      }
      try {
        // Unlike a single execute, autocommit also forces a cursor sync first.
        if (sst_mustsync || dbc.getAutoCommit()) {
	      sb.sync(true);
	    }
	    sb.SyncStatement(this, false);

	    execinfo.startexec();
	    execinfo.writedaxparams_batch();
	    rpc.s_write_begin(s_Const.SRVRPC_SQL_CLASS, s_Const.SRVRPC_SQL_STATEMENT_EXECBATCHWITHPROLI);
	    stmt_rpcseqno = dbc.s_write_connectinfo(rpc);
	    rpc.s_write_int(s_stmtid);
	    // The number of sets is written before the sets themselves.
	    rpc.s_write_int(execinfo.numberOfParameterSets());
            execinfo.removeParameterSet();
            do
            {
              execinfo.writeparams();
            } while (execinfo.removeParameterSet());
            rpc.s_write_bool(true);
            if (!s_cursorname_sent) {
              rpc.s_write_bool(true);
              rpc.s_write_metastr(s_cursorname);
            } else
              rpc.s_write_bool(false);
            if (sst_isscrollsensitive)
              rpc.s_write_int(0);
            else
              rpc.s_write_int(sc_execnfetch);
            rpc.s_write_long(sst_execflags);
            rpc.s_write_long(sst_exectimeout_ms);
            
            propsout.write(rpc);
            sc.s_write_pending(rpc);
            sb.write(rpc);
            rpc.s_write_end();
            
            rpc.s_read_begin();
            dbc.s_read_connectinfo();
            int rstmtid = rpc.s_read_int();
            if (rstmtid != s_stmtid) {
              dbc.TraceOut("FATAL:read invalid stmtid:"+rstmtid+"expected:"+s_stmtid);
            }
            sb.read(rpc);
            rpcrc = dbc.s_read_rc();
            sst_execflags = rpc.s_read_long();

            dbc.doProps(rpc);
            
            // 0 reads a count and that many per-set counts; the error branch also reads a position
            // and message after the counts.
            switch (rpcrc) {
            case 0:
              s_stmt_state = s_STMT_STATE_EXECUTED;
              row_cnt = rpc.s_read_long();
              rowCount = new int[row_cnt];
              for (int i=0;i<row_cnt;i++)
                rowCount[i] = rpc.s_read_long();

              break;
            case s_Const.SRV_RC_MORE:
              s_stmt_state = s_STMT_STATE_FETCH;
              add_cursorcount(true,true);
              s_rowcount = -1;
              execinfo.read_tuples(this, true);
              execinfo.endexec(true);
              break;
            default:
              batchRc = 1;
              row_cnt = rpc.s_read_long();
              rowCount = new int[row_cnt];
              for (int i=0;i<row_cnt;i++)
                rowCount[i] = rpc.s_read_long();
              error_pos = rpc.s_read_int();
              error_txt = rpc.s_read_metastr();
            }
            rpc.s_read_end();
          } catch (IOException e) {
            dbc.TraceOut("Execute:IOException="+e);
            dbc.s_Broken();
          }
          // Thrown while the lock is still held; s_cursorname_sent stays unchanged in that case.
          if (batchRc == 1)
            throw new BatchUpdateException(error_txt,rowCount);
	    s_cursorname_sent = true;
	    if (traceif) {
		println(0, "Execute done", null);
	    }
	    return rowCount;
      }
    }

  /**
   * Only transitions are reported, so two executes that both open a cursor raise the connection's
   * count once.
   */
  private void add_cursorcount(boolean ccount,boolean pref)
  {
    if (countThis != ccount) {
      countThis=ccount;
      dbc.add_cursorcount(countThis,pref);
    }
  }

    /**
     * Execute only runs if Prepare returns without throwing.
     */
    public void ExecDirect(String stmtstr, int maxl)
    throws SsaException
    {
	Prepare(stmtstr, maxl);
	Execute();

    }

    /**
     * 2 drops the statement, 0 closes its cursor, 1 cancels long data and resets parameters, and
     * any other option goes to s_InvArg. Without prepinfo it returns at once for every option.
     */
    public void FreeStmt(int option)
    throws SsaException
    {
	if (prepinfo == null)
          return;
	s_CursorSyncBuf sb = dbc.getSyncCursors();
	s_StmtCache sc = dbc.getStmtCache();
	switch (option) {
	case 2: // drop
	    if (traceif) {
		println(0, "Drop statement", null);
	    }
	    // Dropping is done once; later calls return here.
	    if (statementDropped)
	      return;
	    statementDropped=true;
	    add_cursorcount(false,true);
	    dropthis=null;
		try {
		    // A statement waiting for re-prepare has no pending long data to cancel.
		    if ((execinfo != null) && (s_stmt_state != s_STMT_STATE_REPREPARE))
		    {
			execinfo.daxcancel();
		    }
		    sb.SyncStatement(this, false);
		    
		    sc.s_add(this, true, s_stmt_state==s_STMT_STATE_FETCH);

		} catch (SsaException e) {
		}
		prepinfo = null;
		execinfo = null;
		stmt_isrow = false;
	    break;
	case 0: // close
	    if (traceif) {
		println(0, "Close statement", null);
	    }
	    sb.SyncStatement(this, false);
	    // Close only acts on an open cursor: it goes to the cache, stops being counted, and the
	    // state falls back to EXECUTED so Execute can run again.
	    if (s_stmt_state == s_STMT_STATE_FETCH) {
		sc.s_add(this, false, s_stmt_state==s_STMT_STATE_FETCH);
		add_cursorcount(false,true);
		s_stmt_state = s_STMT_STATE_EXECUTED;
	    }
	    stmt_isrow = false;
	    break;
	case 1: // reset params
	    if (execinfo != null)
	    {
		execinfo.daxcancel();
		execinfo.resetparams();
	    }
	    break;
	default:
	    dbc.s_InvArg();
	    break;
	}
    }

    /**
     * Clears the current row before checking, so a failed fetch leaves no row; 24000 when the
     * statement has no result columns, HY010 when no cursor is open.
     */
    public boolean FetchNext()
    throws SsaException
    {
	if (traceif) {
	    println(0, "Fetchnext", null);
	}
	chkSequenceError();
	stmt_isrow = false;
	dbc.s_Chk();
	if (prepinfo.s_colcount == 0)
	    throw new SsaException("24000");
	if (s_stmt_state != s_STMT_STATE_FETCH)
	    throw new SsaException("HY010");
	stmt_isrow = execinfo.s_SqlFetch(this, true);
	return stmt_isrow;
    }

    public boolean FetchPrev()
    throws SsaException
    {
	if (traceif) {
	    println(0, "Fetchprev", null);
	}
	chkSequenceError();
	stmt_isrow = false;
	dbc.s_Chk();
	if (prepinfo.s_colcount == 0)
	    throw new SsaException("24000");
	if (s_stmt_state != s_STMT_STATE_FETCH)
	    throw new SsaException("HY010");
	stmt_isrow = execinfo.s_SqlFetch(this, false);
	return stmt_isrow;
    }

    /**
     * Needs a current row. For -3 it steps backward three times, stopping early when a step finds
     * no row; 0 returns true without moving.
     */
    public boolean FetchRelative(int rows_to_move)
    throws SsaException
    {
	if (traceif) {
	    println(0, "Fetchrelative", null);
	}
	chkSequenceError();
	dbc.s_Chk();
	if (prepinfo.s_colcount == 0)
	    throw new SsaException("24000");
	if (! stmt_isrow || s_stmt_state != s_STMT_STATE_FETCH)
	    throw new SsaException("HY010");
	int i;
	boolean forward;
	if (rows_to_move < 0) {
	    forward = false;
	    rows_to_move = -rows_to_move;
	} else
	    forward = true;
	for (i = 0; stmt_isrow && i < rows_to_move; i++)
	    stmt_isrow = execinfo.s_SqlFetch(this, forward);
	return stmt_isrow;
    }

  public void LongDataCancel()
    throws SsaException
  {
      if (execinfo != null)
	execinfo.daxcancel();
  }
    
  /**
   * Sent only when long-data state exists and the connection supports cancel; the result of
   * ssa_stmt_cancel is not used.
   */
  public void Cancel()
    throws SsaException
  {
      if (traceif)
      {
          println(0, "Cancel", null);
      }
        if (execinfo != null && dbc.supp_cancel())
            ssa_stmt_cancel();
  }

  /**
   * Names must be 1 to 254 characters and are stored upper-cased, so "abc" becomes "ABC". Setting
   * the current name again, in any case, does nothing. A cached statement using the same name is
   * flushed; the next execute sees that prepinfo holds a different name and sends the new one.
   */
  void setCursorName(String stmtstr)
    throws SsaException
    {	
	if (stmtstr == null || stmtstr.length() == 0 || stmtstr.length() > 254)
	    dbc.s_InvArg();

	String ustmtstr = stmtstr.toUpperCase();
	if (s_user_cursorname != null
	    && s_user_cursorname.equalsIgnoreCase(ustmtstr))
	    return;
	s_user_cursorname = ustmtstr;
	s_cursorname = s_user_cursorname;
	dbc.getStmtCache().s_flushifcursornameduplicate(s_cursorname);
    }
    /**
     * Creates a connection-generated name on first request, so the returned name is never null
     * after a successful call.
     */
    String getCursorName()
	throws SsaException
    {
	if (s_user_cursorname == null) 
	{
	    s_cursorname = dbc.s_getNewCursorName();
	    s_user_cursorname = s_cursorname;
	}
	return s_user_cursorname;
    }


  /**
   * REPREPARE is exempt because Execute re-prepares before using execinfo.
   */
  private void chkSequenceError()
    throws SsaException
    {
	if (execinfo == null && s_stmt_state != s_STMT_STATE_REPREPARE) {
	    throw new SsaException("HY010");
	}
    }

  private void chkPrepSequenceError()
    throws SsaException
    {
	// Same rule for prepinfo, which column and parameter metadata need.
	if (prepinfo == null && s_stmt_state != s_STMT_STATE_REPREPARE) {
	    throw new SsaException("HY010");
	}
    }



    // data retrieval
    public boolean ColumnIsNULL(int nr_column)
    throws SsaException
    {
	// Only needs an executed or prepared statement, not a current row.
	chkSequenceError();
	s_AttrVal av = execinfo.getColVal(nr_column);
	return av.s_nullvalue;
    }
    /**
     * Every getter follows the same order: sequence check, column lookup, current-row check,
     * rejection of SQL NULL by chkIfNull, then conversion by the column value.
     */
    public int GetBinaryData(int nr_column, int dstlen, byte[] dstval, int dstpos)
    throws SsaException
    {
	chkSequenceError();
	s_AttrVal av = execinfo.getColVal(nr_column);
	chkIsRow();
	av.chkIfNull();
	return av.GetBinaryData(this,nr_column,dstlen, dstval, dstpos);
    }
    public String GetUNICODEData(int nr_column, int maxLen, int dstlen)
    throws SsaException
    {
	chkSequenceError();
	s_AttrVal av = execinfo.getColVal(nr_column);
	chkIsRow();
	av.chkIfNull();
	return av.GetUNICODEData(this,nr_column, maxLen,dstlen);
    }

    public int Get8BitStringData(int nr_column, int maxLen, byte[] dstval, int dstpos)
    throws SsaException
    {
	chkSequenceError();
	s_AttrVal av = execinfo.getColVal(nr_column);
	chkIsRow();
	av.chkIfNull();
	return av.Get8BitStringData(this,nr_column,maxLen, dstval, dstpos);
    }

    public int GetIntegerData(int nr_column)
    throws SsaException
    {
	chkSequenceError();
	s_AttrVal av = execinfo.getColVal(nr_column);
	chkIsRow();
	av.chkIfNull();
	return av.GetIntegerData();
    }

    public double GetDoubleData(int nr_column)
    throws SsaException
    {
	chkSequenceError();
	s_AttrVal av = execinfo.getColVal(nr_column);
	chkIsRow();
	av.chkIfNull();
	return av.GetDoubleData();
    }

    public SsaDate GetDateData(int nr_column, SsaDate dtptr)
    throws SsaException
    {
	chkSequenceError();
	s_AttrVal av = execinfo.getColVal(nr_column);
	chkIsRow();
	av.chkIfNull();
	// The caller should use the returned object, which is whatever the column value gives back for
	// the passed one.
	dtptr=av.GetDateData(dtptr);
	return dtptr;
    }

    public SsaTime GetTimeData(int nr_column, SsaTime ttptr)
    throws SsaException
    {
	chkSequenceError();
	s_AttrVal av = execinfo.getColVal(nr_column);
	chkIsRow();
	av.chkIfNull();
	ttptr=av.GetTimeData(ttptr);
	return ttptr;
    }

    public SsaTimestamp GetTimestampData(int nr_column, SsaTimestamp tptr)
    throws SsaException
    {
	chkSequenceError();
	s_AttrVal av = execinfo.getColVal(nr_column);
	chkIsRow();
	av.chkIfNull();
	tptr=av.GetTimestampData(tptr);
	return tptr;
    }

  public long Get64BitIntegerData(int nr_column)
    throws SsaException
    {
	chkSequenceError();
	s_AttrVal av = execinfo.getColVal(nr_column);
	chkIsRow();
	av.chkIfNull();
	return av.Get64BitIntegerData();
    }

  public String GetDecimalData(int nr_column)
    throws SsaException
    {
	chkSequenceError();
	s_AttrVal av = execinfo.getColVal(nr_column);
	chkIsRow();
	av.chkIfNull();
	return av.GetDecimalData();
    }

  // batch setting of nullvalues
  public void SetNullParam(int nr_param)
    throws SsaException
    {
	// Parameter setters only need execinfo; values land in the current parameter set.
	chkSequenceError();
	execinfo.getParVal(nr_param).SetNullParam();
    }
  
  // param setting

  public void SetBinaryParam(int nr_param,byte[] param)
    throws SsaException
    {
	chkSequenceError();
	// The whole array length is passed as the value length.
	execinfo.getParVal(nr_param).SetBinaryParam(param,param.length);
    }
    
  public void SetUNICODEParam(int nr_param,String param)
    throws SsaException
    {
	chkSequenceError();
	execinfo.getParVal(nr_param).SetUNICODEParam(param);
    }
  public void Set8BitStringParam(int nr_param,byte[] param,int param_len)
    throws SsaException
    {
	chkSequenceError();
	execinfo.getParVal(nr_param).Set8BitStringParam(param,param_len);
    }

  public void SetIntegerParam(int nr_param,int param)
    throws SsaException
    {
	chkSequenceError();
	execinfo.getParVal(nr_param).SetIntegerParam(param);
    }

  public void SetDoubleParam(int nr_param, double param)
    throws SsaException
    {
	chkSequenceError();
	execinfo.getParVal(nr_param).SetDoubleParam(param);
    }
    
  public void SetDateParam(int nr_param,SsaDate param)
    throws SsaException
    {
	chkSequenceError();
	execinfo.getParVal(nr_param).SetDateParam(param);
    }
  
  public void SetTimeParam(int nr_param, SsaTime param)
    throws SsaException
    {
	chkSequenceError();
	execinfo.getParVal(nr_param).SetTimeParam(param);
    }

  public void SetTimestampParam(int nr_param, SsaTimestamp param)
    throws SsaException
    {
	chkSequenceError();
	execinfo.getParVal(nr_param).SetTimestampParam(param);
    }

  public void Set64BitIntegerParam(int nr_param, long param)
    throws SsaException
    {
	chkSequenceError();
	execinfo.getParVal(nr_param).Set64BitIntegerParam(param);
    }
  public void SetDecimalParam(int nr_param,String param)
    throws SsaException
    {
	chkSequenceError();
	execinfo.getParVal(nr_param).SetDecimalParam(param);
    }


  /* putparam data with sequential writes */
  public void PutLongBinaryParam(int nr_param, byte[] param)
    throws SsaException
    {
	chkSequenceError();
	// The long-data index counts across parameter sets: with 2 sets, s_parcount 3 and nr_param 1
	// it is 2*3+1 = 7.
	execinfo.getParVal(nr_param).PutLongBinaryParam(this,
		execinfo.numberOfParameterSets()*
		prepinfo.s_parcount+nr_param ,param);
    }

  public void PutLongUNICODEParam(int nr_param, String param)
    throws SsaException
    {
	chkSequenceError();
	execinfo.getParVal(nr_param).PutLongUNICODEParam(this,
		execinfo.numberOfParameterSets()*
		prepinfo.s_parcount+nr_param ,param);
    }
  public void PutLong8BitStringParam(int nr_param, byte[] param, int len )
    throws SsaException
    {
	chkSequenceError();
	execinfo.getParVal(nr_param).PutLong8BitStringParam(this,
		execinfo.numberOfParameterSets()*
		prepinfo.s_parcount+nr_param ,param,len);
    }

  public void EndPutLongParamData(int nr_param)
    throws SsaException
    {
	chkSequenceError();
	// Ends the sequential long-data writes for this parameter.
	execinfo.getParVal(nr_param).EndPutLongParamData();
    }

  
  public SSA_PROP GetColPropertyList(int nr_column)
    throws SsaException
  {
    // Column and parameter property lists are built from prepinfo's types, so a prepare must have
    // happened.
    chkPrepSequenceError();
    s_AttrType attr = prepinfo.getColType(nr_column);
    return new s_PropCol(attr);
  }

  public SSA_PROP GetParamPropertyList(int nr_param)
    throws SsaException
  {
    chkPrepSequenceError();
    s_AttrType attr = prepinfo.getParType(nr_param);
    return new s_PropParam(attr);
  }

  public SSA_PROP GetStmtPropertyList()
    throws SsaException
  {
    return new s_PropStmt(this);
  }
    
  /**
   * No warnings are kept, so there is nothing to clear; Execute calls it anyway.
   */
  void clearWarnings()
    throws SsaException
  {
  }

    void Sync(s_Rpc rpc) throws IOException
    {
	// Uses the id on prepinfo, which needsReprepare sets to -1.
	execinfo.Sync(rpc, prepinfo.s_stmtid);
    }

    /**
     * Fetches rows on the locked connection. The request carries id, direction, 0 and a row count
     * (1 when scroll sensitive, else sc_nfetch). In the reply a mismatching id is fatal; 0 means
     * no more rows, SRV_RC_MORE means tuples follow, and anything else syncs the statement and
     * queues the error. Returns true only when read_tuples reports more than zero rows.
     */
    final boolean s_SqlFetch(boolean forward)
    throws SsaException
    {
	s_Rpc rpc = dbc.getRpc();

	dbc.s_Chk();
	boolean readrow=false;
	synchronized (rpc) {

	    chkSequenceError();
	    if (prepinfo.s_colcount == 0)
		throw new SsaException("24000");
	    if (s_stmt_state != s_STMT_STATE_FETCH)
		throw new SsaException("HY010");
	    try {
		rpc.s_write_begin(s_Const.SRVRPC_SQL_CLASS, s_Const.SRVRPC_SQL_STATEMENT_FETCHWITHPROLI);
		stmt_rpcseqno = dbc.s_write_connectinfo(rpc);
		rpc.s_write_int(s_stmtid);
		rpc.s_write_bool(forward);
		rpc.s_write_int(0);
		if (sst_isscrollsensitive)
		  rpc.s_write_int(1);
		else
		  rpc.s_write_int(sc_nfetch);
		propsout.write(rpc);
		rpc.s_write_end();

		rpc.s_read_begin();
		dbc.s_read_connectinfo();
		if (rpc.s_read_int() != s_stmtid) {
		    dbc.s_FatalError(2);
		}
		boolean got_tuple=false;
		switch (dbc.s_read_rc()) {
		case 0:
		  got_tuple=false;
		  break;
		case s_Const.SRV_RC_MORE:
		    got_tuple = true;
		    break;
		default:
		  dbc.getSyncCursors().SyncStatement(this, false);
		  dbc.s_read_error(rpc);
		  got_tuple=false;
		}
		if (got_tuple) {
		    if (execinfo.read_tuples(this, forward) > 0) {
		      readrow = true;
		    }

		}

		dbc.doProps(rpc);
		rpc.s_read_end();
	    } catch (IOException e) {
		dbc.TraceOut("Fetch:IOException="+e);
		dbc.s_Broken();
	    }
	    // Raises any error queued by the reply while the lock is still held.
	    dbc.s_ChkErrors();
	}
	return readrow;
    }


    /**
     * Cancels on a new connection to the same host and port, so it does not wait for the rpc lock
     * held by a running request. Outside PREPARED, EXECUTED or FETCH nothing is sent and true is
     * returned; an IOException gives false. The request names the user, connection, statement id
     * and the sequence number of the last request.
     */
    private final boolean ssa_stmt_cancel()
    {
	if (s_stmt_state != s_STMT_STATE_PREPARED
	    && s_stmt_state != s_STMT_STATE_EXECUTED
	    && s_stmt_state != s_STMT_STATE_FETCH)
	    return true;
		 
	s_Rpc rpc = new s_Rpc();
	try {
	    rpc.s_connect(dbc.getHost(), dbc.getPort(), 0);
	    rpc.s_write_begin(s_Const.SRVRPC_SQL_CLASS, s_Const.SRVRPC_SQL_STATEMENT_CANCEL);
            int uid=dbc.getUid();
	    int connectid=dbc.getConnectid();
            rpc.s_write_long(16909060);
            rpc.s_write_int(uid);
	    rpc.s_write_int(connectid);
	    rpc.s_write_int(s_stmtid);
	    rpc.s_write_int(stmt_rpcseqno);
	    rpc.s_write_end();
	    rpc.s_read_begin();
	    // The reply's boolean is read to finish the exchange but ignored.
	    rpc.s_read_bool();
	    rpc.s_read_end();
	    try { rpc.s_disconnect();}  catch(IOException e1) {}
	    return true;
	} catch (IOException e) {
	    try { rpc.s_disconnect();}  catch(IOException e1) {}
	    rpc = null;
	}
	return false;
    }

  /**
   * These counts and the result-set type come from prepinfo, so a prepare is needed first.
   */
  public int getColCount()
  {
    return prepinfo.s_colcount;
  }
    
  public int getParameterCount()
  {
    return prepinfo.s_parcount;
  }

  public int getRsetType()
  {
      return prepinfo.s_rsettype;
  }

  /**
   * Drops a statement that was prepared but never dropped when the object is collected: it warns,
   * uncounts the cursor with pref false and hands dropthis to SSA_ENV.DropStatement instead of
   * using the connection directly.
   */
  protected void finalize()
  {
    if (!statementDropped)
    {
      if (dropthis != null)
      {
        SSA_ENV.println(0,-1,dropthis.stmtid,"Warning:carbage statement",null);
        add_cursorcount(false,false);
        SSA_ENV.DropStatement(dropthis);
        dropthis = null;
      }
      statementDropped=true;
    }
  }
 }
