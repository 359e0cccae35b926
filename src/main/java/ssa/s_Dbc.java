/*
 * Client side of one database connection over an s_Rpc channel: it opens the session, sends
 * transaction and property requests, and applies the id/value property lists the server returns.
 * Every request follows the same order while holding a lock on the channel object: begin write,
 * connection header from s_write_connectinfo, body, pending propsout entries, end write, then
 * begin read, header check, result code, doProps, end read. Errors read from a reply are only
 * recorded by AddError and are thrown later by s_ChkErrors after the lock is released, while I/O
 * failures go through s_Broken. Server-reported state such as autocommit, isolation, catalog, role
 * and read level lives in fields updated by doProps and is forwarded to the optional role and
 * property callbacks.
 */
package ssa;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public final class s_Dbc implements SSA_DBC {

    /**
     * Caches the result of SSA_ENV.traceif(), resolved on the first println call so the
     * environment is queried only once.
     */
    private boolean traceif_resolved = false;
    private boolean traceif = false;
    /**
     * Optional sink for TraceOut; while it is null, all TraceOut text is dropped.
     */
    private PrintWriter outwriter = null;

    public void setLogWriter(PrintWriter outwriter) {
	this.outwriter=outwriter;
	TraceOut("setLogWriter:"+this.outwriter);
    }

    /**
     * Maps SSA isolation 0..3 to the single-bit values 1, 2, 4 and 8 used on the wire, so 2
     * becomes 4. Any other input throws S1009 through s_InvArg, so the trailing return 0 is never
     * reached.
     */
    private final int dbc_trxiso_ssa2rpc(int trxiso) throws SsaException {
        switch (trxiso) {
        case 0:
            return s_Const.SQLSRV_TRXISO_READ_UNCOMMITTED;
        case 1:
            return s_Const.SQLSRV_TRXISO_READ_COMMITTED;
        case 2:
            return s_Const.SQLSRV_TRXISO_REPEATABLE_READ;
        case 3:
            return s_Const.SQLSRV_TRXISO_SERIALIZABLE;
        default:
            s_InvArg();
            return 0;
        }
    }

    /**
     * Inverse of dbc_trxiso_ssa2rpc. Only the exact values 1, 2, 4 and 8 are accepted, so a
     * combined value such as 6 throws S1009 instead of picking a level.
     */
    private final int dbc_trxiso_rpc2ssa(int trxiso) throws SsaException {
        switch (trxiso) {
        case s_Const.SQLSRV_TRXISO_READ_UNCOMMITTED:
            return 0;
        case s_Const.SQLSRV_TRXISO_READ_COMMITTED:
            return 1;
        case s_Const.SQLSRV_TRXISO_REPEATABLE_READ:
            return 2;
        case s_Const.SQLSRV_TRXISO_SERIALIZABLE:
            return 3;
        default:
            s_InvArg();
            return 0;
        }
    }

    /**
     * Integer arrays received as property 6002, keyed by the first element of each array; the
     * table is created on the first store.
     */
    private Hashtable convertinfo;

    /**
     * Stores or replaces the array for one type; within this class it is called only from doProps
     * while a reply is being read.
     */
    private final void setConvertInfo(int type, int[] data) {
        Integer tmp = type;
        if (convertinfo == null) {
            convertinfo = new Hashtable(10);
        } else {
            convertinfo.remove(tmp);
        }
        convertinfo.put(tmp, data);
    }

    /**
     * Answers from the cache when possible; otherwise it asks the server with property 6002
     * carrying the type, lets doProps fill the cache from the reply, then looks again. The result
     * stays null when the reply holds no array for this type or carries a nonzero result code, and
     * callers then see null unless s_ChkErrors throws a recorded error.
     */
    private final int[] getConvertInfo(int type) throws SsaException {
        int[] ret = null;
        Integer tmp = type;
        // The channel is copied before s_Chk so that the lock below is taken on one object even if
        // Disconnect clears rpc in the meantime.
        s_Rpc local_rpc = rpc;
        s_Chk();

        synchronized (local_rpc) {
            if (convertinfo != null) {
                ret = (int[]) convertinfo.get(tmp);
            }

            if (ret == null) {
                int[] int_arr = new int[1];
                int_arr[0] = type;
                // propsout is reused as the request body; clearing it before adding 6002 means
                // this request carries only the type.
                propsout.clear();
                propsout.s_putLongArray(s_PropContainer.SU_PROPID_CANCONVERT, int_arr);
                try {
                    local_rpc.s_write_begin(s_Const.SRVRPC_SQL_CLASS, s_Const.SRVRPC_SQL_CONTROLWITHPROLI);
                    s_write_connectinfo(local_rpc);
                    propsout.write(local_rpc);
                    local_rpc.s_write_end();
                    local_rpc.s_read_begin();
                    s_read_connectinfo();
                    if (s_read_rc() == 0) {
                        doProps(local_rpc);
                    }
                    local_rpc.s_read_end();
                } catch (java.io.IOException ex) {
                    TraceOut("getConvertInfo:IOException:" + ex);
                    // s_Broken disconnects and throws 08S01, so s_ChkErrors is not reached after
                    // an I/O failure.
                    s_Broken();
                }
                s_ChkErrors();
            }

            if (convertinfo != null) {
                ret = (int[]) convertinfo.get(tmp);
            }
        }
        return ret;
    }

    /**
     * The count includes element 0, which is the type itself: a reply array {5, 10, 20} for type 5
     * gives 3. A type the server did not answer gives 0.
     */
    int getConvertInfoCount(int type) throws SsaException {
        int[] tmp = getConvertInfo(type);
        if (tmp == null) {
            return 0;
        } else {
            return tmp.length;
        }
    }

    /**
     * element is not range checked, so an index past the array throws
     * ArrayIndexOutOfBoundsException; an unanswered type returns 0 for any index.
     */
    int getConvertInfoElement(int type, int element) throws SsaException {
        int[] tmp = getConvertInfo(type);
        if (tmp == null) {
            return 0;
        } else {
            return tmp[element];
        }
    }

    String getProductname() {
        return dbc_productname;
    }

    String getProductversion() {
        return dbc_productversion;
    }

    String getUsername() {
        return uid;
    }

    private String s_current_catalog;
    private String s_current_schema;
    private boolean s_supp_cancel;
    private boolean s_supp_exec_batch = false;
    private boolean s_char_padding = false;
    private boolean s_supp_catalog;
    private boolean s_admin_only;
    /**
     * Used until the server sends property 5 in the login reply or a later reply.
     */
    private int s_dbmscodebaseint = 3000001;

    private int dbc_rpcmode;
    private s_CursorSyncBuf dbc_cursorsyncbuf;
    private s_StmtCache dbc_stmtcache;
    private String dbc_productname;
    private String dbc_productversion;
    private boolean dbc_cursorcloseatendtran = false;
    /* results/values of connect */
    private boolean dbc_isautocommit = true;
    private boolean dbc_isreadonly = false;
    private boolean dbc_relaxedcursorsync = false;
    private boolean dbc_explicit_transactionisolation = false;
    /**
     * Current and default isolation in SSA numbering 0..3. Both start at 2 and follow property 2
     * from the server until setTransactionIsolation marks the level explicit; after that only the
     * current level follows the server.
     */
    private int dbc_transactionisolation = 2;
    private int dbc_default_transactionisolation = 2;
    /**
     * Timeouts in milliseconds. A connect timeout of 0 disables the retry loop, so the first
     * IOException in Connect fails at once with 08001.
     */
    private int default_exectimeoutms;
    private int default_connecttimeoutms;
    private int dbc_Uid;
    private int dbc_connectid;
    /**
     * Request counter written into every request header; Connect resets it to 0.
     */
    private int dbc_rpcseqno;

    /**
     * Outgoing property list shared by all requests on this connection; entries added between
     * requests, for example by set_read_level, travel with the next SQLTransact.
     */
    private s_PropContainer propsout = new s_PropContainer();

    private s_Rpc rpc = null;
    private String host;
    private int port;
    private String uid;
    /**
     * The upper-cased password after s_Crypt encryption, sent in the login request preceded by its
     * length.
     */
    byte[] encPwd;
    private int s_cursornum = 0;

    /**
     * Leaves host null, so Connect on an object built this way always throws 08001; no cursor sync
     * buffer or encrypted password is created here.
     */
    public s_Dbc() {
        default_exectimeoutms = 0;
        default_connecttimeoutms = 0;
        host = null;
        port = 0;
        uid = null;
        dbc_rpcseqno = 0;
        s_current_catalog = "";
        s_current_schema = null;
        s_supp_cancel = false;
        s_supp_exec_batch = false;
        s_supp_catalog = false;
        s_admin_only = false;
        s_cachesize = 0;
    }

    /**
     * The user name is stored upper-cased. The bytes of the upper-cased password go both to the
     * s_Crypt constructor and to s_encrypt to produce encPwd. A null uid or pwd throws
     * NullPointerException.
     */
    public s_Dbc(String host, int port, String uid, String pwd, int cachesize) {
        this.host = host;
        this.port = port;
        this.uid = uid.toUpperCase(Locale.ENGLISH);
        String upperpwd = pwd.toUpperCase(Locale.ENGLISH);
        dbc_rpcseqno = 0;
        s_current_catalog = "";
        s_current_schema = null;
        s_supp_cancel = false;
        s_supp_exec_batch = false;
        s_supp_catalog = false;
        s_admin_only = false;

        s_cachesize = cachesize;

        // getBytes uses the platform default charset, so the bytes of non-ASCII passwords depend
        // on the platform.
        byte[] byte_array = upperpwd.getBytes();
        s_Crypt s_crypt = new s_Crypt(byte_array);
        encPwd = new byte[s_crypt.outLength(byte_array.length)];
        s_crypt.s_encrypt(byte_array, encPwd);
        dbc_cursorsyncbuf = new s_CursorSyncBuf(this);
        default_exectimeoutms = 0;
        default_connecttimeoutms = 0;
    }

    int getDBMSCodeBaseInt() {
        return s_dbmscodebaseint;
    }

    boolean supp_catalog() {
        return s_supp_catalog;
    }

    /**
     * Admin-only mode can be chosen only before Connect, which sends it as property 4008; once a
     * channel exists, the call fails with HY010.
     */
    void set_admin_only(boolean adm_only) throws SsaException {
        if (rpc != null) {
            throw new SsaException("HY010");
        } else {
            s_admin_only = adm_only;
        }
    }

    boolean supp_cancel() {
        return s_supp_cancel;
    }

    public boolean supp_exec_batch() {
        return s_supp_exec_batch;
    }

    public SSA_PROP GetConnectPropertyList() throws SsaException {
        return new s_PropDbc(this);
    }

    String get_current_catalog() {
        return s_current_catalog;
    }

    String get_current_schema() {
        return s_current_schema;
    }

    void s_AddAndThrowError(String error_key) throws SsaException {
        throw new SsaException(error_key);
    }

    void s_AddAndThrowError(int errorcode) throws SsaException {
        throw new SsaException(errorcode);
    }

    /**
     * Number of open cursors as reported through add_cursorcount.
     */
    private int cursorcount = 0;

    /**
     * When a decrement brings the count to 0 while autocommit is on and check_for_commit is set, a
     * commit (command 6, the same one EndTran uses) is sent and its failure is ignored. A count
     * below zero is only traced.
     */
    void add_cursorcount(boolean add, boolean check_for_commit) {
        if (add) cursorcount++;
        else {
            cursorcount--;
            if (cursorcount == 0 && dbc_isautocommit && check_for_commit) {
                try {
                    SQLTransact(s_Const.SQLSRV_TRANSOPT_COMMIT);
                } catch (SsaException e) {
                }
            }
        }
        if (cursorcount < 0) {
            TraceOut("FATAL:cursorcount=" + cursorcount);
        }
    }

    /**
     * Asks the statement cache to drop the statement. Any exception is discarded, including the
     * NullPointerException raised when no cache exists yet.
     */
    void dropstmt(int stmtid) {
        try {
            dbc_stmtcache.s_DropOrCloseByStmtId(stmtid, true);
        } catch (Exception e2) {
        };
    }

    String getHost() {
        return host;
    }

    int getPort() {
        return port;
    }

    int getUid() {
        return dbc_Uid;
    }

    int getConnectid() {
        return dbc_connectid;
    }

    /**
     * level and classname are passed to SSA_ENV together with the server-assigned dbc_Uid; nothing
     * is printed while tracing is off.
     */
    void println(int level, String classname, String text) {
        if (!traceif_resolved) {
            traceif = SSA_ENV.traceif();
            traceif_resolved = true;
        }
        if (traceif) {
            SSA_ENV.println(level, dbc_Uid, -1, classname, text);
        }
    }

    /**
     * Requires a host and no existing channel, otherwise it throws 08001 or 08002. It opens the
     * socket with retries, sends the login request with user, encrypted password and property
     * list, then reads the server's uid, connection id and result code. On success, doProps
     * applies the reply properties, and the execution timeout replaces the connect timeout on the
     * channel.
     */
    public void Connect(int con_tf_level, int con_tc_level) throws SsaException {
        if (host == null) {
            throw new SsaException("08001");
        } else if (rpc != null) {
            throw new SsaException("08002");
        } else {
            // A new statement cache is created on each Connect, using the cache size given to the
            // constructor.
            dbc_stmtcache = new s_StmtCache(this, s_cachesize);
            rpc = new s_Rpc();
            boolean error;
            // Retry budget: with a 10000 ms timeout, count_down starts at 5. Failures seen at 5,
            // 4, 3 and 2 sleep one second and retry, and the failure seen at 1 throws HYT00,
            // allowing at most five attempts. Below 4000 ms, the first failure already throws.
            int count_down = default_connecttimeoutms / 2000;

            do {
                error = false;
                try {
                    rpc.s_connect(host, port, default_connecttimeoutms);
                } catch (java.io.InterruptedIOException ex) {
                    TraceOut("Connect:InterruptedIOException:" + ex);
                    rpc = null;
                    throw new SsaException("HYT00");
                } catch (java.io.IOException ex) {
                    error = true;
                    // With no connect timeout there is no retry at all.
                    if (default_connecttimeoutms == 0) {
                        TraceOut("Connect:IOException:" + ex);
                        rpc = null;
                        throw new SsaException("08001");
                    } else if (count_down < 2) {
                        TraceOut("Connect:IOException:" + ex);
                        rpc = null;
                        throw new SsaException("HYT00");
                    }
                }
                count_down--;
                if (error) try {
                    Thread.sleep(1000);
                } catch (java.lang.InterruptedException e) {
                }
            } while (error);

            // The login exchange is in Unicode. After an accepted reply the channel switches to
            // server encoding, and properties 4004 and 4005 in that same reply may switch it back.
            rpc.useUnicodeData(true); /* first message is in unicode! */
            rpc.useUnicodeSql(true);

            dbc_rpcmode = 268;

            propsout.clear();
            // The rpc mode sent here must come back in property 4, which doProps checks bit by
            // bit.
            propsout.s_putLong(s_PropContainer.SU_PROPID_RPCMODE,
                    dbc_rpcmode);
            propsout.s_putBoolean(s_PropContainer.SU_PROPID_AUTOCOMMIT,
                    dbc_isautocommit);
            propsout.s_putBoolean(s_PropContainer.SU_PROPID_READONLY,
                    dbc_isreadonly);
            propsout.s_putBoolean(s_PropContainer.SU_PROPID_UNICODE_SQL, true);
            propsout.s_putBoolean(s_PropContainer.SU_PROPID_UNICODE_DATA, true);
            propsout.s_putString(s_PropContainer.SU_PROPID_MACHINENAME,
                    rpc.getMachineName());
            propsout.s_putBoolean(s_PropContainer.SU_PROPID_SUPP_CANCEL,
                    true);
            propsout.s_putBoolean(s_PropContainer.SU_PROPID_ADMIN_ONLY,
                    s_admin_only);
            propsout.s_putBoolean(s_PropContainer.SU_PROPID_EXEC_BATCH, true);
            propsout.s_putBoolean(s_PropContainer.SU_PROPID_RELAXEDCURSORSYNC, true);
            // Connect strings from set_connect_strings, with null entries already removed.
            if (connectstrings != null) propsout.s_putStringArray(s_PropContainer.SU_PROPID_TC_CONNECTSTRINGS,
                    connectstrings);
            if (con_tf_level > 0) propsout.s_putLong(s_PropContainer.SU_PROPID_TF_LEVEL, con_tf_level);
            propsout.s_putLong(s_PropContainer.SU_PROPID_TC_LEVEL, con_tc_level);
            if (dbc_appinfo != null) propsout.s_putString(s_PropContainer.SU_PROPID_APPINFO, dbc_appinfo);

            try {
                rpc.setTimeout(default_connecttimeoutms);
                // Login does not go through s_write_connectinfo, so the first later request is
                // sent with sequence number 0.
                dbc_rpcseqno = 0;
                rpc.s_write_begin(s_Const.SRVRPC_SQL_CLASS, s_Const.SRVRPC_SQL_CONNECTWITHPROLI);
                rpc.s_write_long(16909060);
                rpc.s_write_int(s_Const.SRVRPC_JAVA_CLIENT);
                int relaxed = 1;
                rpc.s_write_int(relaxed);
                rpc.s_write_metastr(uid);
                rpc.s_write_int(encPwd.length);
                rpc.s_write_buf(encPwd, encPwd.length);
                propsout.write(rpc);
                propsout.clear();
                rpc.s_write_end();
                rpc.s_read_begin();
                dbc_Uid = rpc.s_read_int();
                dbc_connectid = rpc.s_read_long();

                int errorcode = rpc.s_read_int();
                // Both 0 and 14004 count as success; any other code closes the channel and is
                // thrown as that code.
                switch (errorcode) {
                case 0:
                case s_Const.SRV_RC_EXTCONNECT1:
                    /* read is now read in server encoding */
                    rpc.useUnicodeData(false);
                    rpc.useUnicodeSql(false);
                    doProps(rpc);
                    rpc.s_read_end();
                    // The server must report relaxed cursor sync (property 4013) and a tf level at
                    // least as high as the one requested; otherwise Connect fails with 14509 or
                    // 08004.
                    if (!dbc_relaxedcursorsync) {
                        s_AddAndThrowError(s_Const.SRV_ERR_VERSMISMATCH);
                    }
                    if (dbc_srv_tf_level < con_tf_level) {
                        s_AddAndThrowError("08004");
                    }
                    break;
                default: {
                    rpc.s_read_end();
                    rpc.s_disconnect();
                    s_AddAndThrowError(errorcode);
                    break;
                }
                }
            }

            catch (SsaException we) {
                // A refused login closes the channel and clears rpc, so that Connect may be called
                // again; the SsaException passes through unchanged so that the general catch below
                // does not turn it into 08004.
                try {
                    rpc.s_disconnect();
                } catch (java.io.IOException ex2) {
                }
                rpc = null;
                throw we;
            } catch (Exception ex) {
                // Any other failure, including an I/O error during the exchange, closes the channel,
                // clears rpc and reports 08004; an extra read of the connection id is attempted
                // first, and its I/O errors are ignored.
                try {
                    dbc_connectid = rpc.s_read_long();
                } catch (java.io.InterruptedIOException ex2) {
                    ;
                } catch (java.io.IOException ex2) {
                    ;
                }
                try {
                    rpc.s_disconnect();
                } catch (java.io.IOException ex2) {
                }
                rpc = null;
                s_AddAndThrowError("08004");
            }
            // Reached only when the handshake succeeded.
            rpc.setTimeout(default_exectimeoutms);
        }
    }

    /**
     * Sends the logout request and closes the channel. A nonzero result code or an exception
     * during the exchange goes only to AddWarning, which ignores it. The channel is closed, rpc is
     * cleared and the role callback is told in either case.
     */
    public void Disconnect() throws SsaException {
        int errorcode;
        s_Rpc local_rpc = rpc;
        s_Chk();

        synchronized (local_rpc) {
            try {
                local_rpc.s_write_begin(s_Const.SRVRPC_SQL_CLASS, s_Const.SRVRPC_SQL_DISCONNECT);
                local_rpc.s_write_int(dbc_Uid);
                local_rpc.s_write_long(dbc_connectid);
                local_rpc.s_write_end();
                local_rpc.s_read_begin();
                dbc_Uid = local_rpc.s_read_int();
                errorcode = local_rpc.s_read_int();
                local_rpc.s_read_end();
                if (errorcode != 0) {
                    AddWarning("01002");
                }
                local_rpc.s_disconnect();
            } catch (Exception ex) {
                AddWarning("01002");
                try {
                    local_rpc.s_disconnect();
                } catch (java.io.IOException ex2) {
                }
            }

            rpc = null;
            if (role_change_callback != null) {
                role_change_callback.set_disconnect();
            }
        }
    }

    /**
     * Interrupts the channel and installs a new cursor sync buffer. Every exception is swallowed,
     * including the NullPointerException raised when not connected.
     */
    public void BreakConnect() {
        try {
            rpc.s_break();
            dbc_cursorsyncbuf = new s_CursorSyncBuf(this);
        } catch (Exception ex) {
        }
    }

    /**
     * Pending cursor sync entries are flushed first. 0 commits with command 6 and 1 rolls back
     * with command 7; any other value throws HY012 after the flush.
     */
    public void EndTran(int completiontype) throws SsaException {
        dbc_cursorsyncbuf.sync(true);
        switch (completiontype) {
        case 0:
            println(0, "Commit", null);
            SQLTransact(s_Const.SQLSRV_TRANSOPT_COMMIT);
            println(0, "Commit done", null);
            break;
        case 1:
            println(0, "Rollback", null);
            SQLTransact(s_Const.SQLSRV_TRANSOPT_ROLLBACK);
            println(0, "Rollback done", null);
            break;
        default:
            throw new SsaException("HY012");
        }
    }

    public SSA_STMT AllocStmt() throws SsaException {
        s_Chk();
        return new s_Stmt(this);
    }

    final void s_InvArg() throws SsaException {
        s_AddAndThrowError("S1009");
    }

    /**
     * Request paths call this before locking, so a disconnected object fails with 08003 rather
     * than a NullPointerException on the lock.
     */
    final void s_Chk() throws SsaException {
        if (rpc == null) s_AddAndThrowError("08003");
    }

    final boolean s_isOpen() {
        return rpc != null;
    }

    /**
     * Sends one transaction-control command (6 commit, 7 rollback, 2 or 3 autocommit on or off, 9,
     * 1 or 0 for isolation) together with pending cursor sync data and pending propsout entries,
     * which are cleared once written.
     */
    private void SQLTransact(int cmd) throws SsaException {
        s_Rpc local_rpc = rpc;
        s_Chk();

        synchronized (local_rpc) {
            try {
                local_rpc.s_write_begin(s_Const.SRVRPC_SQL_CLASS, s_Const.SRVRPC_SQL_TRANSOPTWITHPROLI);
                s_write_connectinfo(local_rpc);
                local_rpc.s_write_int(cmd);

                dbc_cursorsyncbuf.write(local_rpc);
                propsout.write(local_rpc);
                propsout.clear();
                local_rpc.s_write_end();
                // The sync state advances only after the request is fully written; the reply
                // carries the server's cursor sync data ahead of the result code.
                dbc_cursorsyncbuf.sync(false);
                local_rpc.s_read_begin();
                s_read_connectinfo();
                dbc_cursorsyncbuf.read(local_rpc);
                // A nonzero result code is followed by an error code and a message. AddError
                // records them, and doProps still runs so the remaining reply properties are
                // consumed and the stream stays aligned.
                if (s_read_rc() != 0) {
                    s_read_error(local_rpc);
                }
                doProps(local_rpc);
                local_rpc.s_read_end();
            }

            catch (java.io.IOException ex) {
                TraceOut("SQLTransact:IOException:" + ex);
                s_Broken();
            }
        }

        // Errors recorded while reading are thrown here, after the lock is released.
        s_ChkErrors();
    }

    public s_Rpc getRpc() {
        return rpc;
    }

    s_StmtCache getStmtCache() {
        return dbc_stmtcache;
    }

    s_CursorSyncBuf getSyncCursors() {
        return dbc_cursorsyncbuf;
    }

    /**
     * Names start at SQL_CUR1; when the increment passes Integer.MAX_VALUE it wraps negative, is
     * reset to 0 and gives SQL_CUR0.
     */
    final String s_getNewCursorName() {
        s_cursornum = s_cursornum + 1;
        if (s_cursornum < 0) {
            s_cursornum = 0;
        }
        return "SQL_CUR" + s_cursornum;
    }

    private String[] serverstrings;
    /**
     * Page size used until the server sends property 1120.
     */
    private int pagesize = 8192;

    /**
     * Reads id/value pairs until an id of 0 and applies the known ids to connection state. The rpc
     * parameter shadows the field, so the same code serves the login reply and later replies.
     * Returns true only when property 100, the statement sync type, was present.
     */
    final boolean doProps(s_Rpc rpc) throws SsaException, java.io.IOException {
        boolean synct = false;
        int id = rpc.s_read_int();
        while (id != 0) {
            switch (id) {
            case s_PropContainer.SU_PROPID_TRXISOLATION:
                dbc_transactionisolation = dbc_trxiso_rpc2ssa(rpc.s_read_long());
                if (!dbc_explicit_transactionisolation) {
                    dbc_default_transactionisolation = dbc_transactionisolation;
                }
                break;
            case s_PropContainer.SU_PROPID_PAGESIZE:
                pagesize = rpc.s_read_long();
                break;
            case s_PropContainer.SU_PROPID_CATALOG:
                s_current_catalog = rpc.s_read_str();
                s_supp_catalog = true;
                break;
            case s_PropContainer.SU_PROPID_SCHEMA:
                s_current_schema = rpc.s_read_str();
                break;
            case s_PropContainer.SU_PROPID_CODEBASEVERSION:
                s_dbmscodebaseint = rpc.s_read_long();
                break;
            case s_PropContainer.SU_PROPID_AUTOCOMMIT:
                dbc_isautocommit = rpc.s_read_bool();
                break;
            case s_PropContainer.SU_PROPID_EXEC_BATCH:
                s_supp_exec_batch = rpc.s_read_bool();
                break;
            case s_PropContainer.SU_PROPID_CHARPADDING:
                s_char_padding = rpc.s_read_bool();
                break;
            case s_PropContainer.SU_PROPID_READONLY:
                dbc_isreadonly = rpc.s_read_bool();
                break;
            case s_PropContainer.SU_PROPID_RPCMODE:
                int i = rpc.s_read_int();
                // The reply must contain every requested bit; extra bits are allowed, but a reply
                // missing any requested bit throws.
                if ((dbc_rpcmode & i) != dbc_rpcmode) {
                    throw new SsaException("Received an illegal RPC-mode" + i + ", expected " + dbc_rpcmode);
                }
                break;
            case s_PropContainer.SU_PROPID_MIXEDCASEQUOTEDID:
                // Stores 3 when the server reports true and 0 otherwise; get_mixedcasequoteid
                // returns the stored value.
                if (rpc.s_read_bool()) {
                    mixedcasequoteid = 3;
                } else {
                    mixedcasequoteid = 0;
                }
                break;
            case s_PropContainer.SU_PROPID_UNICODE_SQL:
                rpc.useUnicodeSql(rpc.s_read_bool());
                break;
            case s_PropContainer.SU_PROPID_UNICODE_DATA:
                rpc.useUnicodeData(rpc.s_read_bool());
                break;
            case s_PropContainer.SU_PROPID_TF_LEVEL:
                dbc_srv_tf_level = rpc.s_read_long();
                break;
            case s_PropContainer.SU_PROPID_SERVERNAME:
                dbc_productname = rpc.s_read_str();
                break;
            case s_PropContainer.SU_PROPID_SERVERVERSION:
                dbc_productversion = rpc.s_read_str();
                break;
            case s_PropContainer.SU_PROPID_ADMIN_ONLY:
                s_admin_only = rpc.s_read_bool();
                break;
            case s_PropContainer.SU_PROPID_CURSORCLOSEATENDTRAN:
                dbc_cursorcloseatendtran = rpc.s_read_bool();
                break;
            case s_PropContainer.SU_PROPID_TF_HSB_STATE:
                server_role = rpc.s_read_long();
                if (role_change_callback != null) {
                    role_change_callback.role_change(server_role);
                }
                break;
            case 1113:
                boolean is_rebalancing = rpc.s_read_long() > 1;
                if (!is_rebalancing && role_change_callback != null) {
                    role_change_callback.rebalance(true);
                }
                break;
            case s_PropContainer.SU_PROPID_TC_CONNECTSTRINGS:
                // A negative count is treated as an invalid stream. The strings replace
                // serverstrings and are passed to the role callback.
                int count = rpc.s_read_int();
                if (count < 0) {
                    throw new java.io.IOException("Invalid string count " + count);
                }
                Vector strs = new Vector();
                for (int j = 0; j < count; j++) {
                    strs.addElement(rpc.s_read_str());
                }
                serverstrings = new String[strs.size()];
                strs.copyInto(serverstrings);
                if (role_change_callback != null) {
                    role_change_callback.new_connectstrings(serverstrings);
                }
                break;
            case s_PropContainer.SU_PROPID_TC_LEVEL:
                dbc_srv_tc_level = rpc.s_read_long();
                break;
            case s_PropContainer.SU_PROPID_TC_WORKLOAD_SPOKEID:
                dbc_srv_tc_spokeid = rpc.s_read_long();
                if (role_change_callback != null) {
                    role_change_callback.new_spoke_id(dbc_srv_tc_spokeid);
                }
                break;
            case s_PropContainer.SU_PROPID_TC_LOADBALANCE:
                boolean rebalance = rpc.s_read_bool();
                if (role_change_callback != null) {
                    role_change_callback.rebalance(rebalance);
                }
                break;
            case s_PropContainer.SU_PROPID_SUPP_CANCEL:
                s_supp_cancel = rpc.s_read_bool();
                break;
            case s_PropContainer.SU_PROPID_RELAXEDCURSORSYNC:
                dbc_relaxedcursorsync = rpc.s_read_bool();
                break;

            case s_PropContainer.SU_PROPID_CANCONVERT: {
                // The array needs at least one element because element 0 is the cache key; values
                // {5, 10, 20} are stored under type 5.
                int s = rpc.s_read_int();
                if (s < 1) {
                    throw new java.io.IOException("Invalid array length " + s);
                }
                Vector values = new Vector();
                for (int j = 0; j < s; j++) {
                    values.addElement(rpc.s_read_long());
                }
                int[] int_arr = new int[values.size()];
                for (int j = 0; j < int_arr.length; j++) {
                    int_arr[j] = ((Integer) values.elementAt(j)).intValue();
                }
                setConvertInfo(int_arr[0], int_arr);
                break;
            }

            case s_PropContainer.SU_PROPID_STMTSYNCTYPE:
                synct = true;
                stmtsynctype = rpc.s_read_long();
                break;
            case s_PropContainer.SU_PROPID_TC_READ_LEVEL:
                // Rebuilds a 64-bit level from two 32-bit reads, high part first. Masking the low
                // part stops sign extension, so a high part of 1 and a low part of -1 give
                // 0x1FFFFFFFF.
                dbc_srv_tc_readlevel = ((long) rpc.s_read_long()) << 32;
                dbc_srv_tc_readlevel |= rpc.s_read_long() & 0xFFFFFFFFL;
                if (role_change_callback != null) {
                    role_change_callback.new_read_level(dbc_srv_tc_readlevel);
                }
                break;
            case s_PropContainer.SU_PROPID_CONPROP:
                // The property callback receives the new container together with this connection.
                con_properties = s_PropContainer.read(rpc);
                if (prop_change_callback != null) {
                    prop_change_callback.new_connection_properties(con_properties, this);
                }
                break;
            // Skips an unknown id by reading a value of the type s_PropContainer.s_getType
            // reports, so later pairs are still read from the right position. A type with no
            // reader here throws IOException, because the length of its value is unknown.
            default: // just skip unknown property
                switch (s_PropContainer.s_getType(id)) {
                case s_PropContainer.SU_PROPTYPE_INTEGER:
                    rpc.s_read_long();
                    break;
                case s_PropContainer.SU_PROPTYPE_STRING:
                    rpc.s_read_str();
                    break;
                case s_PropContainer.SU_PROPTYPE_INTEGERARR: {
                    int len = rpc.s_read_int();
                    for (int j = 0; j < len; j++) {
                        rpc.s_read_long();
                    }
                    break;
                }
                case s_PropContainer.SU_PROPTYPE_BOOL:
                    rpc.s_read_bool();
                    break;
                case s_PropContainer.SU_PROPTYPE_STRINGARR: {
                    int len = rpc.s_read_int();
                    for (int j = 0; j < len; j++) {
                        rpc.s_read_str();
                    }
                    break;
                }
                case s_PropContainer.SU_PROPTYPE_BOOLARR: {
                    int len = rpc.s_read_int();
                    for (int j = 0; j < len; j++) {
                        rpc.s_read_bool();
                    }
                    break;
                }
                // Type 7 takes two 32-bit reads, the same layout as property 14002.
                case s_PropContainer.SU_PROPTYPE_INT8:
                    rpc.s_read_long();
                    rpc.s_read_long();
                    break;
                default:
                    throw new java.io.IOException("Unknown property type " + s_PropContainer.s_getType(id));
                }
                break;
            }
            id = rpc.s_read_int();
        }
        return synct;
    }

    /**
     * Writes the uid, the connection id and the current sequence number, then increments the
     * counter and returns the new value. The reply must carry that incremented value: a request
     * sent with 4 expects 5 in s_read_connectinfo.
     */
    final int s_write_connectinfo(s_Rpc local_rpc) throws java.io.IOException, SsaException {
        local_rpc.s_write_int(dbc_Uid);
        local_rpc.s_write_long(dbc_connectid);
        local_rpc.s_write_long(dbc_rpcseqno);
        dbc_rpcseqno++;
        return dbc_rpcseqno;
    }

    // checks that the reply carries this connection's uid and the expected sequence number
    final void s_read_connectinfo() throws java.io.IOException, SsaException {
        int tmp = rpc.s_read_int();
        if (tmp != dbc_Uid) {
            throw new SsaException(-1, "FATAL:read invalid uid:" + tmp + " expected:" + dbc_Uid);
        }
        // Compared with the counter that s_write_connectinfo has already incremented; the read
        // uses the rpc field rather than the caller's local copy.
        tmp = rpc.s_read_long();
        if (tmp != dbc_rpcseqno) {
            throw new SsaException("Received an illegal sequence number " + tmp + ", expected " + dbc_rpcseqno);
        }
    }

    // returns the result code, skipping any preceding sync notifications
    int s_read_rc() throws java.io.IOException {
        int errorcode;

        // Each 14005 marker is followed by one int. A value of 14006 there flags the statement
        // cache for flushing; any other value is dropped.
        errorcode = rpc.s_read_int();
        while (errorcode == s_Const.SRV_RC_EXTREPLY) {
            if (rpc.s_read_int() == s_Const.SRV_RC_EXTREPLY_FLUSHCACHE) {
                dbc_stmtcache.s_needflush();
            }
            errorcode = rpc.s_read_int();
        }
        return errorcode;
    }

    /**
     * Expects an error code followed by a metastring message, as they follow a nonzero result
     * code.
     */
    void s_read_error(s_Rpc local_rpc) throws SsaException, java.io.IOException {
        int errorcode;
        errorcode = local_rpc.s_read_int();
        AddError(errorcode, local_rpc.s_read_metastr());
    }

    // warnings are ignored
    void AddWarning(String sqlstate) {
    }

    /**
     * The first error recorded since the last s_ChkErrors call, and the most recent one; only
     * firsterror is ever thrown.
     */
    private SsaException firsterror = null;
    private SsaException lasterror = null;

    /**
     * Records the error without throwing. Codes 14518 and 14519 also close the channel through
     * s_FatalError(0), which does not throw when the cause is 0.
     */
    void AddError(int errorcode, String errormessage) throws SsaException {
        SsaException new_error;
        new_error = SsaException.s_Create(errorcode, errormessage);

        if (firsterror == null) {
            firsterror = new_error;
        }
        lasterror = new_error;
        if (errorcode == s_Const.SRV_ERR_BROKENCONN || errorcode == s_Const.SRV_ERR_THROWOUT) {
            s_FatalError(0);
        }
    }

    /**
     * Throws the first recorded error once and resets it; errors recorded after it are not thrown
     * by this call.
     */
    final void s_ChkErrors() throws SsaException {
        if (firsterror != null) {
            SsaException e = firsterror;
            firsterror = null;
            throw e;
        }
    }

    /**
     * Closes the channel and always throws 08S01.
     */
    void s_Broken() throws SsaException {
        TraceOut("Connection is broken");
        s_FatalError(0);
        s_AddAndThrowError("08S01");
    }

    /**
     * Failures while closing are ignored. A nonzero cause is traced and thrown as an internal
     * error, while 0 only disconnects.
     */
    void s_FatalError(int cause) throws SsaException {
        try {
            if (rpc != null) {
                rpc.s_disconnect();
            }
        } catch (Exception e) {
        }
        if (cause != 0) {
            TraceOut("Internal error " + cause);
            throw new SsaException("Internal error " + cause);
        }
    }

    /**
     * Each line is prefixed with TraceOut: and flushed at once; write failures are ignored.
     */
    void TraceOut(String text) {
        try {
            if (outwriter != null) {
                outwriter.println("TraceOut:" + text);
                outwriter.flush();
            }
        } catch (Exception ex) {
        }
    }

    /* methods for connection */
    public void setReadOnly(boolean mode) throws SsaException {
        // Every call throws error -11; the reported flag comes only from property 4003.
        throw new SsaException(-11);
    }

    boolean getReadOnly() throws SsaException {
        return dbc_isreadonly;
    }

    /**
     * When connected, pending cursor syncs are flushed and command 2 (on) or 3 (off) is sent
     * before the flag is stored, so a failing command throws and leaves the flag unchanged. When
     * not connected, the flag is only stored, and Connect sends it as property 4002.
     */
    void setAutoCommit(boolean mode) throws SsaException {
        if (rpc != null) {
            if (mode) {
                println(0, "Autocommit ON", null);
                dbc_cursorsyncbuf.sync(true);
                SQLTransact(s_Const.SQLSRV_TRANSOPT_AUTOCOMMIT_ON);
            } else {
                println(0, "Autocommit OFF", null);
                dbc_cursorsyncbuf.sync(true);
                SQLTransact(s_Const.SQLSRV_TRANSOPT_AUTOCOMMIT_OFF);
            }
        }
        dbc_isautocommit = mode;
    }

    boolean getAutoCommit() throws SsaException {
        return dbc_isautocommit;
    }

    /**
     * Levels 0 and 1 both send command 9, level 2 sends 1 and level 3 sends 0; an unknown level
     * throws S1009 when connected. On success the level is marked explicit, so later server
     * reports no longer change the default level.
     */
    void setTransactionIsolation(int mode) throws SsaException {
        if (mode == dbc_transactionisolation) return;
        if (rpc != null) {
            switch (mode) {
            case 0:
            case 1:
                SQLTransact(s_Const.SQLSRV_TRANSOPT_NONREPEATABLEREAD);
                break;
            case 2:
                SQLTransact(s_Const.SQLSRV_TRANSOPT_CHECKWRITESET);
                break;
            case 3:
                SQLTransact(s_Const.SQLSRV_TRANSOPT_CHECKREADSET);
                break;
            default:
                s_InvArg();
            }
        }
        // Recorded errors are checked again before the new level is stored.
        s_ChkErrors();
        dbc_transactionisolation = mode;
        dbc_explicit_transactionisolation = true;
    }

    int getTransactionIsolation() throws SsaException {
        return dbc_transactionisolation;
    }

    int getDefaultTransactionIsolation() throws SsaException {
        return dbc_default_transactionisolation;
    }

    int getConnectTimeoutMs() throws SsaException {
        return default_connecttimeoutms;
    }

    /**
     * Read by the next Connect for both the socket timeout and the retry budget.
     */
    void setConnectTimeoutMs(int val) throws SsaException {
        default_connecttimeoutms = val;
    }

    int getExecTimeoutMs() throws SsaException {
        return default_exectimeoutms;
    }

    /**
     * Applied to an open channel at once; Connect also installs it on the channel after the
     * handshake.
     */
    void setExecTimeoutMs(int val) throws SsaException {
        default_exectimeoutms = val;
        if (rpc != null) {
            rpc.setTimeout(val);
        }
    }

    boolean getCharPadding() {
        return s_char_padding;
    }

    boolean getCursorCloseAtEndTran() {
        return dbc_cursorcloseatendtran;
    }

    /**
     * Set from property 4006 to either 3 or 0.
     */
    private int mixedcasequoteid = 0;
    /**
     * Last value received as property 100.
     */
    private int stmtsynctype;

    int get_mixedcasequoteid() {
        return mixedcasequoteid;
    }

    int get_synctype() {
        return stmtsynctype;
    }

    public boolean isRPCConnection() {
        return true;
    }

    private String dbc_appinfo = null;

    public void setAppInfoString(String info) {
        dbc_appinfo = info;
    }

    private SSA_ROLECHANGE role_change_callback = null;
    private SSA_ROLECHANGE prop_change_callback = null;

    /**
     * The new callback at once receives the last server connect strings, which are null until
     * property 8002 has arrived.
     */
    public void set_role_change_callback(SSA_ROLECHANGE cb) {
        role_change_callback = cb;
        if (cb != null) {
            cb.new_connectstrings(serverstrings);
        }
    }

    /**
     * Receives property 15002 updates and the fall_to_primary call.
     */
    public void set_prop_change_callback(SSA_ROLECHANGE cb) {
        prop_change_callback = cb;
    }

    private int s_cachesize = 0;
    private int dbc_srv_tf_level = 0;
    private int server_role = -1;
    private int dbc_srv_tc_level = -1;
    private int dbc_srv_tc_spokeid = -1;
    private long dbc_srv_tc_readlevel = 0;

    public int getRole() {
        return server_role;
    }

    public final s_PropContainer get_propsout() {
        return propsout;
    }

    public long get_read_level() {
        return dbc_srv_tc_readlevel;
    }

    /**
     * The level is only queued in propsout under 14002; it is sent with the next request that
     * writes propsout.
     */
    public void set_read_level(long level) {
        propsout.s_putBigInteger(s_PropContainer.SU_PROPID_TC_READ_LEVEL, level);
    }

    public int get_spoke_id() {
        return dbc_srv_tc_spokeid;
    }


    private String[] connectstrings = null;

    /**
     * Keeps the non-null entries in order, so {"a", null, "b"} becomes {"a", "b"}; a null array
     * throws NullPointerException. The next Connect sends the result as property 8002.
     */
    public void set_connect_strings(String[] tc_connectstrings) {
        int count = 0;
        for (int i = 0; i < tc_connectstrings.length; i++) {
            if (tc_connectstrings[i] != null) {
                count++;
            }
        }

        connectstrings = new String[count];
        int j = 0;
        for (int i = 0; i < tc_connectstrings.length; i++) {
            if (tc_connectstrings[i] != null) {
                connectstrings[j] = tc_connectstrings[i];
                j++;
            }
        }
    }

    private s_PropContainer con_properties = null;

    /**
     * Returns null when no 15002 property has arrived or when make_copy throws IOException;
     * otherwise it returns what make_copy produces.
     */
    s_PropContainer get_con_properties() {
        s_PropContainer ret = null;
        if (con_properties == null) {
            return null;
        }
        if (con_properties != null) {
            try {
                ret = con_properties.make_copy();
            } catch (java.io.IOException ex) {
            }
        }
        return ret;
    }

    /**
     * Forwards to the property callback and does nothing when none is set.
     */
    void fall_to_primary() {
        if (prop_change_callback != null) {
            prop_change_callback.fall_to_primary();
        }
    }

    int getPageSize() {
        return pagesize;
    }
}
