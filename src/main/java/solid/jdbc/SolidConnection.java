/*
 * Implements a JDBC Connection on top of SSA_DBC server handles, with optional switching between
 * servers by their role. The constructor merges '?name=value' URL options into the properties and
 * then takes one of three paths: a single server, a host|host2 pair where the first primary wins,
 * or a comma list (or tc mode) set up by restore_tf_connection. In list mode primary_dbc,
 * secondary_dbc and standby_dbc are kept, dbc_ names the handle the next statement uses, and
 * use_secondary_dbc decides when reads may go to the secondary. Handles report role and property
 * changes through callbacks that mostly set flags such as wait_rollback and tc_wait_reassignment,
 * which commit, rollback and s_Chk act on later. Errors are chained and thrown through
 * s_AddAndThrowError, and most public methods lock s_mutex.
 */
package solid.jdbc;

import java.security.AccessControlException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DataTruncation;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import ssa.SSA;
import ssa.SSA_DBC;
import ssa.SSA_PROP;
import ssa.SSA_ROLECHANGE;
import ssa.SSA_STMT;
import ssa.SsaException;
import ssa.n_ConnectionStatus;
import ssa.n_Dbc;
import ssa.s_Dbc;
import ssa.s_PropContainer;
import ssa.s_TfEv;

/**
 * Besides JDBC, the handles this class connects are given this object through
 * set_role_change_callback and set_prop_change_callback; the callback methods near the end of the
 * class change flags and dbc_, and the follow-up work happens in commit, rollback and s_Chk.
 */
public final class SolidConnection implements Connection, SSA_ROLECHANGE {
    /**
     * Warnings form a singly linked chain: s_firstwarning is what getWarnings returns and
     * s_lastwarning is the tail that AddWarning and s_AddWarning append to, so appending never
     * walks the chain.
     */
    private SQLWarning s_firstwarning = null;
    private SQLWarning s_lastwarning = null;

    /**
     * Same values as the java.sql.Connection constants; setTransactionIsolation switches on them
     * and dbIsoLevelToJava returns them, while the server side uses levels 0 to 3.
     */
    final int TRANSACTION_NONE = 0;
    final int TRANSACTION_READ_UNCOMMITTED = 1;
    final int TRANSACTION_READ_COMMITTED = 2;
    final int TRANSACTION_REPEATABLE_READ = 4;
    final int TRANSACTION_SERIALIZABLE = 8;
    /**
     * Pending-error chain used by the s_AddAndThrowError overloads: a new exception is appended at
     * lasterror and s_ChkErrors throws and pops firsterror.
     */
    private SQLException firsterror = null;
    private SQLException lasterror = null;

    private int cachesize = 0;
    private boolean adminonly;
    private String username;
    private String conurl;
    private String passwd;
    private String productname;
    private String productversion;
    private SSA_DBC dbc_;
    private SSA_PROP conProp_;
    private boolean autoCommit_;
    private int default_transaction_isolation_;
    /**
     * Cached server isolation in 0..3 form; -1 means not yet read, which dbIsoLevelToJava maps to
     * -1, so the first setTransactionIsolation call never takes its early return.
     */
    private int transaction_isolation_ = -1;
    private boolean isReadOnly_;
    private static final int EXEC_TIMEOUT_PROP_UNSET = -1;
    /**
     * Stays at EXEC_TIMEOUT_PROP_UNSET unless solid_connection_timeout_ms parses to a value of 0
     * or more; serverConnect writes the execution-timeout property only when it was set.
     */
    private int exec_timeout_ms = EXEC_TIMEOUT_PROP_UNSET;
    /**
     * Milliseconds; the constructor first sets it from its timeout argument given in seconds, and
     * solid_login_timeout_ms can override it.
     */
    private int login_timeout_ms = 0;
    /**
     * Non-null when this object is the physical connection behind a pool entry (set by setPC);
     * close then hands it back through freeConnection instead of disconnecting.
     */
    private SolidPooledConnection solidPC = null;
    private String appinfo = null;
    private Calendar timeZoneCalendar = null;
    private Calendar tmpCalendar = null;
    /**
     * Starts true and is cleared only once a server connection succeeds; s_Chk rejects calls with
     * 08003 while it is true.
     */
    private boolean isClosed = true;

    protected boolean isCatalogSupp_ = false;
    protected boolean useCharPadding = false;
    /**
     * Monitor for the public methods; the main constructor creates it as an n_ConnectionStatus
     * because serverConnect casts it to that type for an n_Dbc handle, and the copy constructor
     * shares the same object.
     */
    protected java.lang.Object s_mutex;

    // 'TF' is transparent failover
    static final int TF_HSB_STATE_PRIMARY_ALONE  =1;
    static final int TF_HSB_STATE_STANDALONE     =5;
    static final int TF_HSB_STATE_PRIMARY_ACTIVE =2;
    static final int TF_HSB_STATE_SECONDARY_ALONE =3;
    static final int TF_HSB_STATE_SECONDARY_ACTIVE =4;
    static final int TF_HSB_STATE_WAIT           =6;

    /**
     * Vendor code put on the 'Connection switch' error, which tells the application that session
     * context may be lost and a rollback is expected.
     */
    static final int TF1_ROLLBACK_EXPECTED   =25216;
    /**
     * tf_level is 0 for NONE, 1 for CONNECTION, 3 for SESSION or any number given; tc_level is 1
     * for READ_MOSTLY or WRITE_MOSTLY or any number given. Nonzero values turn on the multi-handle
     * paths in commit, rollback and the callbacks.
     */
    protected int    tf_level =0;
    protected int    tc_level =0;
    /**
     * Milliseconds that rollback keeps retrying restore_tf_connection after a switch; overridden
     * by solid_tf1_reconnect_timeout.
     */
    protected int    tf_reconnect_timeout = 10000;
    protected int    tf_count=0;
    /**
     * Failover server list of at most 20 entries, filled by the constructor from a comma-separated
     * URL or with the single URL in tc mode; restore_primary_connection reorders it.
     */
    protected SolidUrl[] tf_urls;

    protected SolidUrl tf_primary_url;
    protected SolidUrl tf_secondary_url;
    protected SolidUrl tf_standby_url;
    protected boolean wait_rollback=false;  // Have we lost session context and are waiting to rollback?
    /**
     * Counts how often the pending switch error has been raised; rollback tests whether it is
     * above zero to decide whether the application has already seen that error.
     */
    protected int wait_rollback_seen=0;
    /**
     * Extra connection to a server in secondary-active role; the WaitingThread built in
     * restore_standby_connection is given it, and kill_waiting_thread breaks it before joining
     * that thread.
     */
    protected SSA_DBC standby_dbc = null;
    protected WaitingThread waiting_thread = null;

    /**
     * Open statements, tracked only in tf/tc mode; a null slot is free. notify_allocated_statement
     * calls connection_change on each after the handle in use changes.
     */
    protected SolidStatement[] allocated_stmts = null; // Statements we will notify...
    protected int allocated_stmts_size = 0;

    /**
     * In tf/tc mode primary_dbc takes the work that must run on the primary and secondary_dbc may
     * take reads; dbc_ points at whichever one the next statement should use. Outside list mode
     * the constructor makes primary_dbc equal dbc_.
     */
    private SSA_DBC primary_dbc;
    private SSA_DBC secondary_dbc;
    /**
     * Read level reported through new_read_level; it is sent to the secondary before each commit
     * and rollback and to new servers in serverConnect, and close resets it to 0.
     */
    private long tc_read_level = 0;
    private String tc_primary = null;
    private String tc_secondary=null;

    protected boolean tc_new_read_level = false;
    protected boolean tc_wait_reassignment = false;
    /**
     * Index into tc_spoke reported through new_spoke_id; -1 until reported, and 0 means no spoke
     * entry is used, so the secondary is dropped or searched for in tf_urls.
     */
    private int tc_spoke_id=-1;

    private String []tc_spoke=null;
    private s_PropContainer tc_connection_properties;       // Save connection properties from server
    private boolean  tc_write_mostly=false;       //True = use primary for reads after isolation level change


    /**
     * True only when solid_unicode_sql is NO; unset or YES leaves it false and any other value
     * fails the constructor.
     */
    private boolean s_ascii;
    static final int DBE_ERR_TRXREADONLY = 10013;
    static final int SRV_ERR_COMERROR = 14503;
    static final int SRV_ERR_BROKENCONN = 14518;
    static final int SRV_ERR_THROWOUT = 14519;

    /**
     * Server isolation values arrive as single bits; new_connection_properties maps them to this
     * class's 0..3 form.
     */
    static final int SQLSRV_TRXISO_READ_UNCOMMITTED =	1;
    static final int SQLSRV_TRXISO_READ_COMMITTED =	2;
    static final int SQLSRV_TRXISO_REPEATABLE_READ =	4;
    static final int SQLSRV_TRXISO_SERIALIZABLE =	8;
    static final int SQLSRV_TRXISO_VERSIONING =	0x10;

    /**
     * Default that defaultProp replaces with the server's value once connected.
     */
    protected int blobsize = 8192;

    /**
     * Connects to one server, to the first primary of a host|host2 pair, or through the tf/tc
     * list, and throws SQLException when no server is usable; URL options after '?' and the
     * properties object both feed the settings parsed below.
     */
    public SolidConnection(String username, String pwd, String conurl, Properties properties, int timeout) throws SQLException {
        productname = "Solid JDBC 2.0 driver";
        productversion = " ";

        String host = null;
        int port = 0;
        SQLException sqle = null;
        this.username = username;
        this.conurl = conurl;
        String host2 = null;
        int port2 = 0;
        String uid2 = null;
        String pwd2 = null;
        String prop;
        SolidUrl solidurl2 = null;
        isClosed = true;
        // Seconds from the caller become milliseconds, e.g. 5 gives 5000; solid_login_timeout_ms
        // below may replace it.
        login_timeout_ms = timeout*1000;
        s_mutex = new n_ConnectionStatus();

        try {
            // store extra parameters into properties

            if (properties==null) {
               properties = new Properties();
            }
            String conurl0 = new String(conurl);
            int conurllen = conurl0.length();
            for (int i= conurllen-1; i > 0; i--) {
               if ( (conurl0.charAt(i))=='?') {
                    String propval = conurl0. substring(i+1, conurllen);
                    int j = propval.indexOf('=');
                    if (j == -1) {
                        break;   // did not find valid property map.
                    }
                    String propname = propval.substring(0,j);
                    propval = propval.substring(j+1);
                    properties.put(propname, propval);
                    conurllen = i;
               }
            }
            conurl = conurl0.substring(0,conurllen);

            // Check if primary and secondary tc dbes, format jdbc:solid://host:port|host2:port2/uid/pwd
            // If they are , parse it to primary and seconndary datasources.
            // jdbc:solid://host:port   : primary  .
            // jdbc://host2:port2       : secondary (tc mode)

            int pos  = conurl.indexOf("|");

           if (pos >= 0) {

               String subsconurl = conurl.substring(0,13) +  conurl.substring(pos+1);

               conurl = conurl.substring(0,pos);

               solidurl2 = new SolidUrl(subsconurl, this.username, pwd, properties);
               port2 = solidurl2.port;
               host2 = solidurl2.host;
               uid2 = solidurl2.uid;
               pwd2 = solidurl2.pwd;
            }

            // Names are matched ignoring case; any other text must be an integer, and a
            // NumberFormatException lands in the catch at the end, which reports it as a refused
            // connection.
            prop = properties.getProperty("solid_tf_level");
            if (prop==null) {
               tf_level =0;
            } else {
               String providerstr = prop;
               if (providerstr.equalsIgnoreCase("NONE")) {
                  tf_level = 0;
               } else if (providerstr.equalsIgnoreCase("CONNECTION")) {
                  tf_level = 1;
               } else if (providerstr.equalsIgnoreCase("SESSION")) {
                  tf_level = 3;
               } else {
                  tf_level = Integer.parseInt(prop);
               }
            }
            // WRITE_MOSTLY also sets tc_write_mostly, which keeps use_secondary_dbc false so reads
            // stay on the primary.
            prop = properties.getProperty("solid_preferred_access");
            if ( prop==null ) {
               tc_level = 0;
            } else {
               String providerstr = prop;
               if (providerstr.equalsIgnoreCase("READ_MOSTLY")) {
                  tc_level = 1;
               } else if (providerstr.equalsIgnoreCase("WRITE_MOSTLY")) {
                  tc_level = 1;
                  tc_write_mostly = true;                  
               }   
                 else
                 tc_level = Integer.parseInt(prop);
            }            
            prop = properties.getProperty("solid_tf1_reconnect_timeout");
            if ( prop!=null ) {
               tf_reconnect_timeout =Integer.parseInt( prop);
            } else {
               tf_reconnect_timeout = 10000;
            }
            String s = properties.getProperty("solid_unicode_sql");
            if (s==null) {
               s_ascii = false;
            } else {
                if (s.equalsIgnoreCase("YES")) {
                   s_ascii = false;
                } else if (s.equalsIgnoreCase("NO")) {
                   s_ascii = true;
                } else {
                   s_AddAndThrowError("Unknown value for solid_unicode_sql: " + s, "08004", 14506);
                }
            }
            // Now parse connect strings
            //
            int ipos0 = conurl.indexOf(",");
            if (ipos0 >= 0) {
               // uid and pwd are taken from a SolidUrl of the whole string, because the per-server
               // pieces below are cut before the '/uid/pwd' part.
               SolidUrl solidurl = new SolidUrl(conurl, this.username, pwd, properties);
               this.username = solidurl.uid;
               pwd = solidurl.pwd;
               tf_count = 0;
               int pos0=0;
               String currentconurl = conurl;
               tf_urls = new SolidUrl[20];
               while (ipos0 >= 0) {
                  tf_urls[tf_count] = new SolidUrl(currentconurl.substring(pos0,ipos0), this.username, pwd, properties);
                  tf_count++;
                  // Reaching 20 inside the loop means at least 21 addresses; exactly 20 still fit
                  // because the last one is stored after the loop.
                  if (tf_count == 20) {
                      s_AddAndThrowError("Too many servers in the list in connect string ('"+conurl+"')'", "08004", 14506);
                  }
                  currentconurl = "jdbc:solid://"+currentconurl.substring(ipos0+1);
                  ipos0 = currentconurl.indexOf(",");
               }
               ipos0 = currentconurl.indexOf("/",pos0+13);
               if (ipos0 > 0) {
                   currentconurl = currentconurl.substring(0,ipos0);
               }
               tf_urls[tf_count] = new SolidUrl(currentconurl , this.username, pwd, properties);
               tf_count++;
               conurl = currentconurl;
            }

            SolidUrl solidurl = new SolidUrl(conurl , this.username, pwd, properties);
            port = solidurl.port;
            host = solidurl.host;
            // in the form host:port|host2:port2/uid/pwd the first server takes the second's user
            this.username = solidurl.uid != null ? solidurl.uid : uid2;
            pwd = solidurl.pwd != null ? solidurl.pwd : pwd2;

            // Always true here, since a null properties argument was replaced with an empty
            // Properties above.
            if (properties != null) {
               if (properties.getProperty("ADMIN_USER") == null) {
               } else if (properties.getProperty("ADMIN_USER").equalsIgnoreCase("true")) {
                  adminonly = true;
               }

               // Statement caching.

               prop = properties.getProperty("StatementCache");
               // Negative or non-numeric StatementCache values are ignored and cachesize stays 0;
               // the value is passed to each s_Dbc in serverConnect.
               if (prop != null) {
                   try {
                       int cacheval = Integer.parseInt(prop);
                       if (cacheval >= 0) {
                           cachesize = cacheval;
                        }
                   } catch (NumberFormatException e) {
                   }
               }

               // get_con_property falls back to a system property of the same name; negative or
               // non-numeric values are ignored.
               prop = get_con_property(properties, "solid_connection_timeout_ms");
               if (prop != null) {
                   try {
                       int execval = Integer.parseInt(prop);
                       if (execval >= 0) {
                            exec_timeout_ms = execval;
                       }
                   } catch (NumberFormatException e) {
                   }
               }
               prop = get_con_property(properties, "solid_login_timeout_ms");
               if (prop != null) {
                   try {
                       int logintval = Integer.parseInt(prop);
                       if (logintval >= 0) {
                            login_timeout_ms = logintval;
                       }
                   } catch (NumberFormatException e) {
                   }
               }
               appinfo = get_con_property(properties, "solid_appinfo");
            }

        } catch (Exception exception) {
            // Any failure above, including an SQLException already raised by s_AddAndThrowError,
            // is reported again as a 08004 'Connection refused' error with code 14506 carrying the
            // first failure's text.
            s_AddAndThrowError("Connection refused exception '" + exception + "' with URL='" + conurl + "'.", "08004", 14506);

        }

        // Checked after all URL forms are parsed so that credentials from any of them count; a
        // missing or empty uid or password fails with 08004.
        if (this.username == null || this.username.length() < 1 || pwd == null || pwd.length() < 1) {
            s_AddAndThrowError("08004");
        }

        // tc mode needs tf_urls even for one server, so the plain URL becomes a one-entry list; if
        // that SolidUrl cannot be built, tf_urls stays null and the plain paths below are used.
        if (tc_level > 0 && tf_count==0) {
           try {
              tf_urls = new SolidUrl[1];
              tf_urls[0] = new SolidUrl(conurl, this.username, pwd, properties);
              tf_count=1;
           } catch (Exception e) {
           }
        }

        tc_connection_properties = new s_PropContainer();
        // List path: restore_tf_connection finds a primary, sets up secondary or standby and
        // registers the callbacks; defaultProp loads the server defaults, and setAutoCommit then
        // writes that autocommit flag to both handles in tc mode.
        if (tf_urls != null) {
           restore_tf_connection();
           defaultProp();
           setAutoCommit(autoCommit_);
           return;
        }

        // Pair path: each round tries host, then host2; getPrimaryConnection returns false for a
        // non-primary server. With login_timeout_ms 0 only one round runs, otherwise rounds repeat
        // until one is primary or the timeout passes. The last SQLException seen is rethrown, or
        // 08001 if no connect failed but none was primary.
        if (solidurl2 != null) {
           // Try the first server, then the second, until one of them is primary
           long starttime = System.currentTimeMillis();
           do {
              try {
                  isClosed = !getPrimaryConnection(host,port,this.username,pwd);
              } catch (SQLException e) {
                  isClosed = true;
                  sqle = e;
              }
              if (isClosed) {
                  try {
                      isClosed = !getPrimaryConnection(host2,port2,uid2,pwd2);
                  } catch (SQLException e) {
                      isClosed = true;
                      sqle = e;
                  }
              }
           } while ((login_timeout_ms > 0 ) &&  (System.currentTimeMillis() - starttime < login_timeout_ms) && isClosed);
           if (isClosed) {
                if (sqle != null) {
                    throw sqle;
                } else {
                    s_AddAndThrowError("08001");
                }
            }
        } else {
            // Single-server path; serverConnect throws on failure, so isClosed only turns false
            // after a successful connect.
            isClosed = true;
            serverConnect(host, port, this.username, pwd);
            isClosed = false;
       }
       if (!isClosed) {
           defaultProp();
       }
       // Outside list mode the one handle becomes primary_dbc, so methods that prefer primary_dbc,
       // such as isReadOnly and commit, use it.
       if (primary_dbc == null) {
           primary_dbc = dbc_;
       }

       if (dbc_!=null) {
          dbc_.set_role_change_callback(this);
          dbc_.set_prop_change_callback(this);
       }
    }

    /**
     * Stops any waiting thread when the object is collected.
     */
    public void finalize() {
       kill_waiting_thread();
    }

    /**
     * Looks in the given properties first, then in system properties; a security manager that
     * denies system property access yields null instead of an exception.
     */
    String get_con_property(Properties properties, String key) {
       String s = properties.getProperty(key, null);
       if (s == null) {
          try {
             s = System.getProperty(key, null);
          } catch (AccessControlException e) {
              s = null;
          }
       }
       return s;
    }


    /**
     * Rebuilds the multi-server setup: reconnect to a primary first (throws if none), then, unless
     * that primary runs alone or standalone, the secondary for tc read-mostly and the standby for
     * tf. Clearing wait_rollback and wait_rollback_seen here is what lets rollback end the switch
     * state.
     */
    protected void restore_tf_connection() throws SQLException {
        if (tc_connection_properties==null)
           tc_connection_properties = new s_PropContainer();
        restore_primary_connection();

        wait_rollback = false;
        wait_rollback_seen = 0;
        if (primary_dbc != null)
           tc_spoke_id = primary_dbc.get_spoke_id();
        // A primary alone or standalone has no partner, so an existing secondary handle is closed
        // and nulled.
        if (primary_dbc == null || (primary_dbc.getRole() == TF_HSB_STATE_PRIMARY_ALONE ||
                                    primary_dbc.getRole() == TF_HSB_STATE_STANDALONE)) {
            if (secondary_dbc != null) {
               try {
                  secondary_dbc.Disconnect();
               } catch (SsaException e) {
               }
               secondary_dbc = null;
            }
        } else {
            if (tc_level > 0 && !tc_write_mostly)
            {
               restore_secondary_connection();
            }

            if (tf_level > 0)
               restore_standby_connection();
            // Falls back to primary_dbc if the steps above left no handle in use.
            if (dbc_ == null) {
               dbc_ = primary_dbc;
            }
        }
        wait_rollback = false;
        // conProp_ is refreshed from the handle now in use; a failure here is ignored.
        try {
              conProp_ = dbc_.GetConnectPropertyList();
        } catch (SsaException ssae) {
        }

     }

     /**
      * Breaks standby_dbc, the connection the waiting thread was built with, then joins the
      * thread; an interrupt ends the wait early but the field is still cleared.
      */
     protected void kill_waiting_thread() {
        if (waiting_thread == null)
           return;

        if (standby_dbc!=null)
           standby_dbc.BreakConnect();
        try {
          waiting_thread.join();
        } catch (InterruptedException e) {
        }
        waiting_thread = null;
     }

     /**
      * PRIMARY_ALONE, PRIMARY_ACTIVE and STANDALONE count as primary, while is_secondary accepts
      * only SECONDARY_ACTIVE.
      */
     boolean is_primary(int role) {
        return (role == TF_HSB_STATE_PRIMARY_ALONE ||
                role == TF_HSB_STATE_PRIMARY_ACTIVE ||
                role == TF_HSB_STATE_STANDALONE);
     }

     private boolean is_secondary(int role) {
        return (role == TF_HSB_STATE_SECONDARY_ACTIVE);
     }

     /**
      * When the freshly connected server reports the WAIT role, blocks on an s_TfEv for dbc_
      * before the caller checks the role again; errors while waiting are ignored.
      */
     private void wait_switch() {
        if (dbc_.getRole() != TF_HSB_STATE_WAIT)
           return;
        s_TfEv tfev = new s_TfEv(dbc_, 1);
        try {
           tfev.WaitForEvent();
        } catch (SsaException e) {
        }
        tfev.done();
     }


     /**
      * Drops the current handle, then connects to each tf_urls entry in order and keeps the first
      * whose role is primary. The winner is swapped into the last slot: with [a,b,c] and b primary
      * the list becomes [a,c,b]. Non-primary servers are disconnected. If none qualifies it throws
      * the last connect error, or 08001 when no connect failed but none was primary.
      */
     protected void restore_primary_connection() throws SQLException {
        SQLException connERR = null;

        if (dbc_ != null) {
           try {
              dbc_.Disconnect();
           } catch (SsaException e) {
           }
           dbc_=null;
        }
        isClosed=true;
        for (int i=0;i<tf_count;i++) {
            SolidUrl solidurl= tf_urls[i];
            int port = solidurl.port;
            String host = solidurl.host;
            String username2 = solidurl.uid;
            String pwd2 = solidurl.pwd;

            try {
              isClosed = true;
              serverConnect(host, port, username2, pwd2);
              wait_switch();
              if (is_primary(dbc_.getRole())) {
                 isClosed = false;
                 tf_primary_url = solidurl;
                 tf_urls[i] = tf_urls[tf_count-1];
                 tf_urls[tf_count-1] = solidurl;
                 break;
              }
              try {
                  dbc_.Disconnect();
              } catch (SsaException e) {
              }
              dbc_ = null;
              isClosed = true;
            } catch (SQLException e) {
                connERR = e;
            }
       }

       if (isClosed) {
          dbc_ = null;
          if (connERR != null)
             throw connERR;
          s_AddAndThrowError("08001");
       }
       // Callbacks are registered only on the chosen server, which becomes primary_dbc.
       dbc_.set_role_change_callback(this);
       dbc_.set_prop_change_callback(this);
       primary_dbc = dbc_;
     }

     /**
      * Uses dbc_ as scratch: it is nulled first and left connected only when the server's role is
      * SECONDARY_ACTIVE, so callers must save dbc_ beforehand. The current primary's URL is
      * skipped, and every failure returns false.
      */
     protected boolean connect_secondary(SolidUrl solidurl) {
        dbc_ = null;
        if (solidurl.equals(tf_primary_url)) {
           return false;
        }
        int port = solidurl.port;
        String host = solidurl.host;
        String username2 = solidurl.uid;
        String pwd2 = solidurl.pwd;

        try {
            serverConnect(host, port, username2, pwd2);
            wait_switch();
            if (is_secondary(dbc_.getRole())) {
               return true;
            }
            dbc_.Disconnect();
        } catch (SsaException ssae ) {
        } catch (SQLException ssql) {
        }
        dbc_=null;
        return false;
     }

     /**
      * Replaces secondary_dbc, trying the spoke entry tc_spoke[tc_spoke_id] first and then each
      * tf_urls entry. dbc_ and conProp_ are saved and put back because connect_secondary
      * overwrites dbc_, except that dbc_ stays on the new secondary when use_secondary_dbc allows
      * it.
      */
     protected void restore_secondary_connection() {
        SSA_DBC saved_dbc = dbc_;
        SSA_PROP saved_prop = conProp_;
        if (secondary_dbc != null) {
           try {
              secondary_dbc.Disconnect();
           } catch (SsaException e) {
           }
           secondary_dbc = null;
        }
        tf_secondary_url = null;
        // Spoke id 0 means no secondary assignment, so the method ends with secondary_dbc null.
        if (tc_spoke_id == 0) {
            return;
        } else {
            try {

                String spoke = tc_spoke[tc_spoke_id];
                String host0 = "localhost";
                String port0;
                // Entries are split on spaces searched from index 3: 'abc h1 1315' gives host 'h1'
                // and port '1315'; with only one space from index 3 on, as in 'abc 1315', the host
                // is 'localhost'. Any parse or connect error just moves on to the tf_urls loop.
                int pos = spoke.indexOf(" ", 3);
                int pos2 = spoke.indexOf(" ", pos+1);
                if (pos2 != -1) {
                   host0 = spoke.substring(pos+1, pos2);
                   port0 = spoke.substring(pos2+1);
                } else {
                   port0 = spoke.substring(pos+1);
                }
                spoke = "jdbc:solid://" + host0 + ":" + port0;
                // The spoke server is reached with the credentials and properties of the first
                // list entry.
                SolidUrl solidurl = new SolidUrl(spoke, tf_urls[0].uid, tf_urls[0].pwd, tf_urls[0].info );
                if (connect_secondary(solidurl)) {
                    tf_secondary_url = solidurl;
                }
            } catch (Exception e) {
            }
        }
        if (tf_secondary_url == null) {
            for (int i=0; i < tf_count; i++) {
                if (connect_secondary(tf_urls[i])) {
                    tf_secondary_url = tf_urls[i];
                    break;
                }
            }
        }
        // Only the property callback is set on the secondary; role callbacks stay on the primary.
        if (this.dbc_ != null)
           this.dbc_.set_prop_change_callback(this);
        secondary_dbc = this.dbc_;

        if (!use_secondary_dbc()) {
            this.dbc_ = saved_dbc;
        }
        conProp_  = saved_prop;
    }
    /**
     * Replaces standby_dbc with the first list server in secondary-active role and starts a daemon
     * WaitingThread given that standby and the handle that was in use. The old standby's callbacks
     * are set to null before it is disconnected.
     */
    protected void restore_standby_connection() throws SQLException {
       SSA_DBC saved_dbc = dbc_;
       SSA_PROP saved_prop = conProp_;

       if (standby_dbc != null) {
            try {
               standby_dbc.set_role_change_callback(null);
               standby_dbc.set_prop_change_callback(null);
               standby_dbc.Disconnect();
            } catch (SsaException e) {
            }
            standby_dbc = null;
       }

       for (int i=0; i < tf_count; i++) {
           if (connect_secondary(tf_urls[i])) {
              tf_standby_url = tf_urls[i];
              standby_dbc = this.dbc_;
              break;
           }
       }

       if (standby_dbc != null) {
           waiting_thread = new WaitingThread(standby_dbc, saved_dbc, this);
           waiting_thread.setDaemon(true);
           waiting_thread.start();
      }
      // dbc_ was overwritten by connect_secondary, so the handle in use is chosen again by the
      // routing rule.
      if (use_secondary_dbc()) {
         dbc_ = secondary_dbc;
      } else {
         dbc_ = saved_dbc;
      }
      conProp_  = saved_prop;
    }
    /**
     * Reads go to the secondary only when all hold: not write-mostly, a secondary exists,
     * autocommit is off and the cached isolation is -1, 0 or 1. A repeatable-read session (cached
     * 2) or any autocommit session stays on the primary.
     */
    boolean use_secondary_dbc() {
       if (tc_write_mostly)
           return false;
       if (secondary_dbc == null)
           return false;
       if (autoCommit_)
           return false;
       if (transaction_isolation_ > 1)
          return false;
       return true;
    }
    /**
     * Builds a connection object over an existing handle with another's settings, sharing its
     * s_mutex, tf_urls and calendars. primary_dbc and secondary_dbc stay null and solidPC is null,
     * so close disconnects dbc_ directly.
     */
    protected SolidConnection(SSA_DBC dbc, SolidConnection other)throws SQLException {
        dbc_ = dbc;
        cachesize = other.cachesize;
        adminonly = other.adminonly;
        username = other.username;
        conurl = other.conurl;
        passwd = other.passwd;
        productname = other.productname;
        productversion = other.productversion;
        conProp_ = other.conProp_;
        autoCommit_ = other.autoCommit_;
        transaction_isolation_ = other.transaction_isolation_;
        isReadOnly_ = other.isReadOnly_;
        exec_timeout_ms = other.exec_timeout_ms;
        login_timeout_ms = other.login_timeout_ms;
        isCatalogSupp_ = other.isCatalogSupp_;
        useCharPadding = other.useCharPadding;
        appinfo = other.appinfo;
        timeZoneCalendar = other.timeZoneCalendar;
        tmpCalendar = other.tmpCalendar;
        isClosed = other.isClosed;

        tf_level = other.tf_level;
        tc_level = other.tc_level;
        tf_count = other.tf_count;
        tf_urls  = other.tf_urls;

        default_transaction_isolation_ = other.default_transaction_isolation_;
        s_mutex = other.s_mutex;
        solidPC = null;

    }

    /**
     * Creates dbc_ for one server and connects it. The name 'localserver' with port 0 selects an
     * n_Dbc sharing s_mutex; otherwise an s_Dbc with the statement cache size and appinfo. In tc
     * mode with a known read level, that level and the saved server connection properties are put
     * into the outgoing properties before Connect.
     */
    private final void serverConnect(String server, int port, String uid, String pwd) throws SQLException {
      if (server.equalsIgnoreCase("localserver") && (port == 0)) {
          dbc_ = new n_Dbc( uid, pwd, (n_ConnectionStatus) s_mutex);
      } else {
          s_Dbc ssa_dbc = new s_Dbc(server, port, uid, pwd, cachesize);
          ssa_dbc.setAppInfoString(appinfo);
          dbc_ = ssa_dbc;
          if (tc_level > 0 && tc_read_level > 0) {
            s_PropContainer propcont = dbc_.get_propsout();
            propcont.s_putBigInteger(s_PropContainer.SU_PROPID_TC_READ_LEVEL, tc_read_level);
            if (tc_connection_properties != null)
               propcont.s_putProli(s_PropContainer.SU_PROPID_CONPROP, tc_connection_properties);
          }
      }

      try {
         conProp_ = dbc_.GetConnectPropertyList();
         conProp_.SetBooleanProperty(354, 0, adminonly);
         conProp_.SetIntegerProperty(6, 0, login_timeout_ms); // Connect timeout
         if (exec_timeout_ms != EXEC_TIMEOUT_PROP_UNSET ) { // Execution timeout, only when configured
            conProp_.SetIntegerProperty(7, 0, exec_timeout_ms);
         }
         // The server gets every address in the list, its own first, as 'host port'. With tf_urls
         // [a:1, b:2] and a connect to b:2 the array is {'b 2','a 1',null}: it is sized tf_count+1
         // and the matching list entry is skipped.
         if (tf_count > 0) {
            int currentcount = 0;
            String[] tnames = new String[tf_count+1];
            SolidUrl solidurl;
            tnames[currentcount++] = server + " " + port;
            for (int i=0; i < tf_count; i++) {
                solidurl = tf_urls[i];

                int port2 = solidurl.port;
                String host2 = solidurl.host;
                if (!host2.equals(server) || (port2 != port)) {
                    tnames[currentcount++] = host2 + " " + port2;
                }
            }
            dbc_.set_connect_strings(tnames);
         }
         dbc_.Connect(tf_level, tc_level);
      } catch (SsaException ssaexception) {
          s_AddAndThrowError(ssaexception);
      }
    }

    /**
     * Called by commit_int when a reassignment is pending: the secondary is rebuilt, possibly on a
     * different server, and given the current autocommit flag. Without a pending flag it instead
     * sends the read level and rolls back on the secondary, rebuilding it if that fails. The flag
     * is cleared either way, also after an ignored SsaException.
     */
    void do_secondary_reassignment() {
        try {
           if (tc_wait_reassignment) {
              restore_secondary_connection();
              if (secondary_dbc != null) {
                  SSA_PROP prop = secondary_dbc.GetConnectPropertyList();
                  prop.SetBooleanProperty(9, 0, autoCommit_);
              }
           } else {
              try {
                  secondary_dbc.get_propsout().s_putBigInteger(s_PropContainer.SU_PROPID_TC_READ_LEVEL, tc_read_level);
                  secondary_dbc.EndTran(SSA.SSA_ENDTRAN_ROLLBACK);
              } catch (SsaException e2) {
                  restore_secondary_connection();
              }
           }
        }  catch (SsaException e1) {
        }
        tc_wait_reassignment = false;
    }

    /**
     * Loads the server defaults into the cached fields: autocommit, default isolation, catalog
     * support, char padding and blob size, each from its numbered property. dbc_ must already be
     * connected.
     */
    void defaultProp() throws SQLException {
        try {
            conProp_ = dbc_.GetConnectPropertyList();
            autoCommit_ = conProp_.GetBooleanProperty(9, 0);
            default_transaction_isolation_ = conProp_.GetIntegerProperty(157, 0);
            isCatalogSupp_ = conProp_.GetBooleanProperty(351, 0);
            useCharPadding = conProp_.GetBooleanProperty(393, 0);
            blobsize = conProp_.GetIntegerProperty(405, 0);

        } catch (SsaException e) {
            s_AddAndThrowError(e);
        }
    }

    /**
     * Runs HOTSTANDBY_ROLE() and then rolls back so the query's transaction does not stay open.
     * Roles beginning with PRIMARY or STANDALONE count as primary; the statement is closed even on
     * failure.
     */
    boolean checkRole() throws SQLException {
       PreparedStatement rolest = prepareStatement("SELECT HOTSTANDBY_ROLE()");
       try {
           ResultSet rs = rolest.executeQuery();
           rs.next();

           String role = rs.getString(1);
           rollback();

           return role.startsWith("PRIMARY") || role.startsWith("STANDALONE");
       } finally {
           rolest.close();
       }
    }

    /**
     * Used by the host|host2 constructor path. isClosed is cleared before checkRole because
     * prepareStatement goes through s_Chk, which refuses a closed connection. A failing or
     * non-primary server is closed again, which nulls dbc_ for the next try.
     */
    boolean getPrimaryConnection(String host, int port, String uid, String pwd) throws SQLException {
       serverConnect(host, port, uid, pwd);
       isClosed = false;
       boolean primary;
       try {
           primary = checkRole();
       } catch (SQLException e) {
           close();
           throw e;
       }
       if (primary) {
           return true;
       } else {
           close();
           return false;
       }
    }

    SSA_DBC getPrimaryDbc() {
       return primary_dbc;
    }
    SSA_DBC getSecondaryDbc() {
       return secondary_dbc;
    }

    /**
     * Reads property 154 from the handle in use on each call; the return 0 is never reached
     * because s_AddAndThrowError always throws.
     */
    public int getServerCodeBaseInt() throws SQLException {
       s_Chk();
       try {
          conProp_ = dbc_.GetConnectPropertyList();
          return conProp_.GetIntegerProperty(154, 0);
       } catch (SsaException e) {
          s_AddAndThrowError(e);
          return 0;
       }
    }

    /**
     * Throws SQLSTATE IM001, used by every unsupported JDBC feature below.
     */
    void nosupp() throws SQLException {
        s_AddAndThrowError("IM001");
    }

    protected final String getSolidURL() {
        return conurl;
    }
    protected final String getSolidUserName() {
        return username;
    }
    protected final String getSolidPassWord() {
        return passwd;
    }
    /**
     * Integer division: 1500 ms reports 1 second.
     */
    public final int getSolidLoginTimeOutInSeconds() {
        return login_timeout_ms/1000;
    }
    public final int getSolidLoginTimeOutInMs() {
        return login_timeout_ms;
    }
    protected final String getSolidProductName() {
        return productname;
    }

    protected final String getSolidProductVersion() {
        return productversion;
    }

    protected final int getSolidDefaultTransactionIsolation() throws SQLException {
        return default_transaction_isolation_;
    }

    /**
     * Marks this object as the physical connection behind a pooled one; close and 08S01 errors
     * then go through the pool object.
     */
    protected void setPC(SolidPooledConnection pc) {
        solidPC = pc;
    }

    /**
     * Only a pooled connection drops its handle and is marked closed here; an unpooled one just
     * loses its waiting thread.
     */
    protected void invalidatePhysicalConnection() {
       synchronized (s_mutex) {
          kill_waiting_thread();
          if (solidPC != null) {
             dbc_ = null;
             isClosed=true;
          }
       }
    }

    public void DataTruncWrn(int parameterIndex, int dataSize, int transferSize) {
        // The DataTruncation is built with parameter=false and read=true and chained on this
        // connection's warnings.
        AddWarning(new DataTruncation(parameterIndex, false, true, dataSize, transferSize));
    }

    void AddWarning(DataTruncation dt) {

        if (s_firstwarning == null) {
            s_firstwarning = dt;
        } else {
            s_lastwarning.setNextWarning(dt);
        }
        s_lastwarning = dt;
    }

    /**
     * Guard run first by most public methods. A pending switch is reported before the closed
     * check, so after a failover the caller gets the rollback-expected error rather than 08003.
     */
    void s_Chk() throws SQLException {
        if (wait_rollback) {
            s_AddAndThrowExpectRollback();
        }
        if (dbc_ == null || isClosed) {
            s_AddAndThrowError("08003");
        }
    }

    final SSA_DBC s_getDbc() {
        return dbc_;
    }

    public void clearWarnings() {
        synchronized(s_mutex) {
            // Drops the whole warning chain by clearing both ends.
            s_lastwarning = s_firstwarning = null;
        }
    }

    /**
     * Pooled: the pool's freeConnection handles it and no handle is touched here. Unpooled: the
     * waiting thread is stopped, primary and secondary are disconnected, and dbc_ is disconnected
     * on its own only when neither exists, since otherwise it is one of them. A second close
     * returns at once because dbc_ is null.
     */
    public void close() throws SQLException {

        synchronized (s_mutex) {
            if (solidPC != null) {
                solidPC.freeConnection();
            }
            else {
            SolidDriver.println("SolidConnection.close begin ... ", 1);
            if (dbc_ == null) {
                return;
            }
            kill_waiting_thread();
            if (primary_dbc!=null)
            try {
                primary_dbc.Disconnect();
            } catch (SsaException e) {
            }
            if (secondary_dbc!=null)
            try {
                secondary_dbc.Disconnect();
            } catch (SsaException e) {
            }
            if (primary_dbc==null && secondary_dbc==null)
            try {
                dbc_.Disconnect();
            } catch (SsaException e) {
            } else {
               primary_dbc = null;
               secondary_dbc = null;
            }
            isClosed = true;
            dbc_=null;
            tc_read_level = 0;
           }
        }
    }
    /**
     * Order matters: a pending reassignment is handled first so the commit goes to the settled
     * handles; then a pending switch aborts the commit; then the primary commits before the
     * secondary is sent the read level and commits. Finally, in tf/tc mode, a primary that lost
     * its role is replaced, and if that fails or the new server is not primary the switch state is
     * entered.
     */
    void commit_int() throws SQLException {
       s_Chk();

       if (tc_wait_reassignment) {
          // Spoke id 0 means no secondary is assigned, so the secondary is dropped, work returns
          // to the primary and open statements are told the handle changed.
          if (tc_spoke_id == 0 && secondary_dbc != null) {
             try {
                 secondary_dbc.Disconnect();
             } catch (SsaException e2) {
             }
             dbc_ = primary_dbc;
             secondary_dbc = null;
             notify_allocated_statement();
          } else {
             do_secondary_reassignment();
          }
       }

       if (wait_rollback) {
          s_AddAndThrowExpectRollback();
       }
       try {
          if (primary_dbc != null) {
             primary_dbc.EndTran(SSA.SSA_ENDTRAN_COMMIT);
             // A failing secondary commit is not reported: the secondary is disconnected and work
             // moves to the primary.
             if (secondary_dbc != null) {
                s_PropContainer propcont = secondary_dbc.get_propsout();
                propcont.s_putBigInteger(s_PropContainer.SU_PROPID_TC_READ_LEVEL, tc_read_level);
                try {
                  secondary_dbc.EndTran(SSA.SSA_ENDTRAN_COMMIT);
                  if (use_secondary_dbc()) {
                     dbc_ = secondary_dbc;
                  }
                } catch (SsaException e2) {
                    dbc_ = primary_dbc;
                    try {
                       secondary_dbc.Disconnect();
                    } catch (SsaException e1) {
                    }
                    secondary_dbc = null;
                }
             }
          } else {
             // Without primary_dbc, as for a connection built by the copy constructor, only dbc_
             // commits.
             dbc_.EndTran(SSA.SSA_ENDTRAN_COMMIT);
          }
          tc_wait_reassignment = false;
       } catch (SsaException e) {
            s_AddAndThrowError(e);
       }
       if (primary_dbc!=null && (tf_level > 0 || tc_level > 0) && !is_primary(primary_dbc.getRole())) {
          try {
              restore_primary_connection();
              if (!is_primary(primary_dbc.getRole())) {
                  wait_rollback = true;
                  wait_rollback_seen = 0;
                  // isClosed is set false so later calls reach s_Chk's switch check rather than
                  // failing as closed.
                  isClosed = false;
              }
          } catch (SQLException e) {
                wait_rollback = true;
                wait_rollback_seen = 0;
          }
       }
    }

    public void commit() throws SQLException {
        // When a waiting thread exists its monitor is taken too, after s_mutex; any code holding
        // both must take them in the same order.
        synchronized(s_mutex) {
           if (waiting_thread != null) {
                 synchronized(waiting_thread) {
                     commit_int();
                 }
           } else {
               commit_int();
           }

        }
    }

    public Statement createStatement() throws SQLException {
       synchronized (s_mutex) {
            // Passes 0 for both result set type and concurrency, as the one-argument prepare
            // methods below do.
            return createStatement_int(0, 0);
        }
    }
    private Statement createStatement_int(int resultSetType, int resultSetConcurrency) throws SQLException {
        s_Chk();
        return new SolidStatement(this, resultSetType, resultSetConcurrency);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
       synchronized (s_mutex) {
       return createStatement_int(resultSetType, resultSetConcurrency);
       }
    }

    /**
     * Re-reads the flag from the server property list instead of trusting autoCommit_, and updates
     * the cache.
     */
    public boolean getAutoCommit() throws SQLException {
        synchronized(s_mutex) {
        s_Chk();
        try {
            conProp_ = dbc_.GetConnectPropertyList();
            autoCommit_ = conProp_.GetBooleanProperty(9, 0);
        } catch (SsaException e) {
            s_AddAndThrowError(e);
        }
        return autoCommit_;
        }
    }

    public String getCatalog() throws SQLException {
        synchronized(s_mutex) {
        s_Chk();
        // Returns null without a server call when defaultProp found no catalog support.
        if (!isCatalogSupp_) {
            return null;
        }
        try {
            conProp_ = dbc_.GetConnectPropertyList();
            return conProp_.GetStringProperty(134, 0);
        } catch (SsaException e) {
            s_AddAndThrowError(e);
        }
        return null;
        }
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        synchronized(s_mutex) {
        s_Chk();
        return new SolidDatabaseMetaData(this);
        }
    }

    /**
     * Reads the server's 0..3 level, caches it and converts it: a stored 2 returns 4,
     * REPEATABLE_READ.
     */
    public int getTransactionIsolation() throws SQLException {
        synchronized(s_mutex) {
        s_Chk();
        try {
            conProp_ = dbc_.GetConnectPropertyList();
            transaction_isolation_ = conProp_.GetIntegerProperty(5, 0);
        } catch (SsaException e) {
            s_AddAndThrowError(e);
        }
        return dbIsoLevelToJava(transaction_isolation_);
        }
    }

    // Convert from database isolation levels to java isolation levels
    public int dbIsoLevelToJava(int dbIsoLevel) {
        // Server levels 0..3 map to READ_UNCOMMITTED, READ_COMMITTED, REPEATABLE_READ and
        // SERIALIZABLE; anything else, including the initial -1, yields -1.
        int javaIsoLevel = -1;

        switch(dbIsoLevel) {
            case 0: javaIsoLevel = TRANSACTION_READ_UNCOMMITTED; break;
            case 1: javaIsoLevel = TRANSACTION_READ_COMMITTED; break;
            case 2: javaIsoLevel = TRANSACTION_REPEATABLE_READ; break;
            case 3: javaIsoLevel = TRANSACTION_SERIALIZABLE; break;
            default: break;
        }

        return javaIsoLevel;
    }
    /**
     * No type map is kept; setTypeMap only checks that the connection is open.
     */
    public Map getTypeMap() throws SQLException {
        return null;
    }

    public SQLWarning getWarnings() {
        synchronized(s_mutex) {
        if (s_firstwarning != null) {
            return s_firstwarning;
        } else {
            return null;
        }
        }
    }

    /**
     * Returns the flag alone without contacting the server.
     */
    public boolean isClosed() {
        synchronized(s_mutex) {
            return isClosed;
        }
    }
    /**
     * Picks primary_dbc, else secondary_dbc, as the handle in use when none is set, and marks the
     * connection open only if a handle was found.
     */
    public void set_open() {
        if (dbc_ == null) {
           if (primary_dbc != null)
              dbc_ = primary_dbc;
           else
              dbc_ = secondary_dbc;
        }

        if (dbc_ != null) {
           isClosed=false;
        }
    }
    public boolean isReadOnly() throws SQLException {
        synchronized(s_mutex) {
        s_Chk();
        // Prefers primary_dbc over the handle in use and refreshes isReadOnly_ from it.
        SSA_DBC use_dbc = dbc_;
        if (primary_dbc != null)
           use_dbc = primary_dbc;
        try {
            conProp_ = use_dbc.GetConnectPropertyList();
            isReadOnly_ = conProp_.GetBooleanProperty(10, 0);
        } catch (SsaException e) {
            s_AddAndThrowError(e);
        }
        return isReadOnly_;
        }
    }

    /**
     * Returns the SQL unchanged; no escape translation is done here.
     */
    public String nativeSQL(String sqlString) {
        return sqlString;
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return prepareCall(sql, 0, 0);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
       synchronized (s_mutex) {
        s_Chk();
        return new SolidCallableStatement(this, sql, resultSetType, resultSetConcurrency);
       }
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return prepareStatement(sql, 0, 0);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        synchronized (s_mutex) {
           s_Chk();
           return new SolidPreparedStatement(this, sql, resultSetType, resultSetConcurrency);
       }
    }
    /**
     * Plain mode rolls back dbc_ and throws on failure. tf/tc mode never throws here: it does
     * nothing while a switch is pending, and a failed rollback on primary or secondary sets
     * wait_rollback for rollback() to handle.
     */
    void rollback_call() throws SQLException {
        if (tf_level == 0 && tc_level == 0) {
            s_Chk();
            try {
                dbc_.EndTran(SSA.SSA_ENDTRAN_ROLLBACK);
            } catch (SsaException e) {
                s_AddAndThrowError(e);
            }
            return;
        }
       if (!wait_rollback) {
        if (primary_dbc != null) {
            try {
           primary_dbc.EndTran(SSA.SSA_ENDTRAN_ROLLBACK);
            } catch (SsaException e) {
               wait_rollback = true;
            }
        }
        if (!wait_rollback && secondary_dbc != null) {
              // The secondary is sent the read level before its rollback, as in commit.
              s_PropContainer propcont = secondary_dbc.get_propsout();
              propcont.s_putBigInteger(s_PropContainer.SU_PROPID_TC_READ_LEVEL, tc_read_level);
              try {
                  secondary_dbc.EndTran(SSA.SSA_ENDTRAN_ROLLBACK);
              } catch (SsaException e) {
                  wait_rollback = true;
              }
        }
       }
    }

    /**
     * In tf/tc mode this is how an application leaves the switch state. tf1penalty records whether
     * the switch error was already raised; the loop then retries restore_tf_connection until it
     * succeeds or tf_reconnect_timeout ms (10000 by default) have passed.
     */
    public void rollback() throws SQLException {
        synchronized(s_mutex) {
            rollback_call();
            if (tf_level == 0 && tc_level == 0)
               return;

            if (wait_rollback) {
                boolean tf1penalty =  wait_rollback_seen > 0;
                kill_waiting_thread();
                long starttime =  System.currentTimeMillis();
                while (true) {
                   try {
                       restore_tf_connection();
                       setAutoCommit(autoCommit_);
                   } catch (SQLException sqle) {
                      // Within the timeout a failure retries at once; after it the loop stops and
                      // dbc_ is checked below.
                      if (starttime + tf_reconnect_timeout > System.currentTimeMillis()) {
                          continue;
                      }
                   }
                   break;
                }
                if (dbc_==null) {
                   s_AddAndThrowError("Cannot reconnect after " +
                                      (System.currentTimeMillis() - starttime )+"ms",
                                      "08003", 0);
                }
                notify_allocated_statement();
                // If the application has not yet seen the switch error, it is raised once now even
                // though the reconnect worked; wait_rollback is then put back to its value after
                // reconnecting, normally false, so the next call proceeds.
                if (!tf1penalty) {
                    boolean save_expect = wait_rollback;
                    try {
                       s_AddAndThrowExpectRollback();
                    } catch (SQLException sqle) {
                       wait_rollback = save_expect;
                       throw sqle;
                    }
                }
                return;
            }
            // Without a pending switch, this still reports a closed connection after rollback_call
            // has run.
            s_Chk();
        }
    }

    /**
     * tc mode writes the flag to both handles without comparing; plain mode compares with the
     * server's current value and returns early, skipping the routing step. Afterwards dbc_ follows
     * use_secondary_dbc: turning autocommit on moves work to the primary, turning it off may move
     * reads to the secondary.
     */
    public void setAutoCommit(boolean flag) throws SQLException {
        synchronized(s_mutex) {
        s_Chk();
        try {
            if (tc_level > 0 ) {
               if (primary_dbc != null) {
                  SSA_PROP prop = primary_dbc.GetConnectPropertyList();
                  prop.SetBooleanProperty(9, 0, flag);
               }
               if (secondary_dbc != null) {
                  SSA_PROP prop = secondary_dbc.GetConnectPropertyList();
                  prop.SetBooleanProperty(9, 0, flag);
               }
            } else {
               conProp_ = dbc_.GetConnectPropertyList();
               autoCommit_ = conProp_.GetBooleanProperty(9, 0);
               if (autoCommit_ == flag)
                   return;
               conProp_.SetBooleanProperty(9, 0, flag);
            }
        } catch (SsaException e) {
            s_AddAndThrowError(e);
        }
        autoCommit_ = flag;
        if (!use_secondary_dbc()) {
           if (primary_dbc!=null && primary_dbc!=dbc_) {
              dbc_ = primary_dbc;
           }
        } else {
           if (use_secondary_dbc()) {
               dbc_ = secondary_dbc;
           }
        }
       }
    }

    /**
     * Needs catalog support, else IM001. Runs 'set catalog' on a throwaway statement that is
     * dropped even when the command fails.
     */
    public void setCatalog(String s) throws SQLException {
        synchronized(s_mutex) {
           s_Chk();
           if (!isCatalogSupp_) {
               nosupp();
           }
           try {
               SSA_STMT tmp_stmt = dbc_.AllocStmt();
               try {
                   tmp_stmt.ExecDirect("set catalog " + quoteIdentifier(s), 0);
               } finally {
                   tmp_stmt.FreeStmt(SSA.SSA_FREESTMT_DROP);
               }
           } catch (SsaException e) {
               s_AddAndThrowError(e);
           }
        }
    }

    /**
     * Wraps a name in double quotes and doubles inner quotes: abc becomes "abc" and a"b becomes
     * "a""b". A name already quoted whose inner quotes are all doubled is kept; "a"b" is not and
     * becomes """a""b""". null returns null.
     */
    static String quoteIdentifier(String name) {
        if (name == null) {
            return null;
        }
        int len = name.length();
        if (len >= 2 && name.charAt(0) == '"' && name.charAt(len - 1) == '"'
                && name.substring(1, len - 1).replace("\"\"", "").indexOf('"') < 0) {
            return name;
        }
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public void setReadOnly(boolean readonly) throws SQLException {
        synchronized(s_mutex) {
           s_Chk();
            try {

               // In tc mode the property is written on both handles, otherwise on the handle in
               // use; an SsaException is not reported.
               if (tc_level > 0) {
                 if (primary_dbc != null) {
                     SSA_PROP prop = primary_dbc.GetConnectPropertyList();
                     prop.SetBooleanProperty(10, 0, false);
                 }
                 if (secondary_dbc != null) {
                     SSA_PROP prop = secondary_dbc.GetConnectPropertyList();
                     prop.SetBooleanProperty(10, 0, false);
                 }
               } else {
                   conProp_ = dbc_.GetConnectPropertyList();
                   conProp_.SetBooleanProperty(10, 0, false);
               }
            } catch (SsaException exception) {
            }
        }
    }

    /**
     * Seconds become milliseconds, e.g. 30 gives 30000, and a negative value becomes 0; tc mode
     * writes both handles.
     */
    public void setConnectionTimeout(int seconds) throws SQLException {
       synchronized (s_mutex) {
           s_Chk();
           try {
            if (tc_level > 0) {
                 if (primary_dbc != null) {
                     SSA_PROP prop = primary_dbc.GetConnectPropertyList();
                     prop.SetIntegerProperty(7, 0, (seconds >= 0 ? seconds * 1000 : 0));
                 }
                 if (secondary_dbc != null) {
                     SSA_PROP prop = secondary_dbc.GetConnectPropertyList();
                     prop.SetIntegerProperty(7, 0, (seconds >= 0 ? seconds * 1000 : 0));
                 }
            } else {
              conProp_ = dbc_.GetConnectPropertyList();
              conProp_.SetIntegerProperty(7, 0, (seconds >= 0 ? seconds * 1000 : 0));  // Solid Timeout
            }
           } catch (SsaException e) {
              s_AddAndThrowError(e);
           }
        }
    }

    /**
     * Reads the handle in use and divides by 1000, so 1500 ms reports 1.
     */
    public int getConnectionTimeout() throws SQLException {
       synchronized (s_mutex) {
           s_Chk();
           try {
               conProp_ = dbc_.GetConnectPropertyList();
               return conProp_.GetIntegerProperty(7, 0) / 1000;  // Solid Timeout
           } catch (SsaException e) {
              s_AddAndThrowError(e);
           }
           return 0;
       }
    }
    /**
     * Takes java.sql levels. The early return compares with the cached level, which is -1 until
     * read, so the first call always reaches the switch. Repeatable read and serializable in tc
     * mode switch on write-mostly and move work to the primary.
     */
    public void setTransactionIsolation(int transIso) throws SQLException {
        synchronized(s_mutex) {
        s_Chk();
        if (transIso == dbIsoLevelToJava(transaction_isolation_)) {
            return;
        }
        int ti = -1;
        // Mapping to server levels: READ_UNCOMMITTED 1 to 0, READ_COMMITTED 2 to 1,
        // REPEATABLE_READ 4 to 2, SERIALIZABLE 8 to 3. TRANSACTION_NONE throws a plain
        // SQLException that is not added to the error chain; other values throw D1009.
        switch(transIso) {
        case TRANSACTION_NONE:
            throw new SQLException("TRANSACTION_NONE not supported");
        case TRANSACTION_READ_UNCOMMITTED:
            ti = 0;
            break;
        case TRANSACTION_READ_COMMITTED:
            ti = 1;
            break;
        case TRANSACTION_REPEATABLE_READ:
            ti = 2;
            if (tc_level > 0) {
                tc_write_mostly = true;
                dbc_ = primary_dbc;
            }
            break;
        case TRANSACTION_SERIALIZABLE:
            ti = 3;
            if (tc_level > 0) {
                tc_write_mostly = true;
                dbc_ = primary_dbc;
            }
            break;
        default:
            s_InvArg();
            break;
        }
        try {

            if (tc_level>0) {
                if (primary_dbc != null) {
                   SSA_PROP prop = primary_dbc.GetConnectPropertyList();
                   prop.SetIntegerProperty(5, 0, ti);
                }
                if (secondary_dbc != null) {
                   SSA_PROP prop = secondary_dbc.GetConnectPropertyList();
                   prop.SetIntegerProperty(5, 0, ti);
                }
            } else {
                conProp_ = dbc_.GetConnectPropertyList();
                conProp_.SetIntegerProperty(5, 0, ti);  // Isolation level here
            }
            // The cache is updated only after every handle accepted the level.
            transaction_isolation_ = ti;
        } catch (SsaException e) {
            s_AddAndThrowError(e);
        }
        }
    }

    public void setTypeMap(Map map) throws SQLException {
       synchronized (s_mutex) {
        s_Chk();
       }
    }

    /**
     * Brings a reused connection back to given settings: rolls back, checks the server answers a
     * query on a temporary statement, applies isolation, read-only, autocommit and catalog, then
     * resets session timeouts and schema on that same statement and commits. Errors from the final
     * SET block are swallowed, while those from the earlier setters propagate.
     */
    protected void resetConnection(SolidConnectionResetProps props) throws SQLException {
        synchronized(s_mutex) {
          s_Chk();
          rollback_call();
          SSA_STMT tmp_stmt = null;
          try {
              tmp_stmt = dbc_.AllocStmt();
              tmp_stmt.ExecDirect("select current_catalog()", 256);
          } catch (SsaException ssae) {
              try {
                  if (tmp_stmt != null) {
                      tmp_stmt.FreeStmt(SSA.SSA_FREESTMT_DROP);
                  }
              } catch (SsaException e) {
              }
              s_AddAndThrowError(ssae);
          }
          // tmp_stmt stays allocated across these calls and is reused for the SET commands below.
          setTransactionIsolation(props.isolation);

          setReadOnly(props.isReadOnly);
          setAutoCommit(props.autoCommit);
          setCatalog(props.catalog);

          try {
             try {
               tmp_stmt.ExecDirect("set idle timeout default", 0);
               tmp_stmt.ExecDirect("set lock timeout default", 0);
               tmp_stmt.ExecDirect("set optimistic lock timeout default", 0);
               tmp_stmt.ExecDirect("set statement maxtime default", 0);
               tmp_stmt.ExecDirect("set schema " + quoteIdentifier(props.schema), 0);
               tmp_stmt.FreeStmt(SSA.SSA_FREESTMT_DROP);
            } catch (SsaException ssae) {
                try {
                    tmp_stmt.FreeStmt(SSA.SSA_FREESTMT_DROP);
                } catch (SsaException e1) {
                }
                s_AddAndThrowError(ssae);
            }
         } catch (SQLException sqle) { }
         commit();
         isClosed = false;
      }
    }

    /**
     * Created once and reused, so it keeps the default time zone of its first use.
     */
    protected Calendar getClientTimeZoneCalendar() {
        synchronized(s_mutex) {
        if (timeZoneCalendar == null) {
            timeZoneCalendar = new GregorianCalendar(); // Makes a calendar object with default time zone, locale
        }
        return timeZoneCalendar;
        }
    }

    /**
     * One shared calendar, cleared on each call; a caller must finish with it before the next
     * getTmpCalendar call from any statement.
     */
    protected Calendar getTmpCalendar() {
        synchronized(s_mutex) {
        if (tmpCalendar == null) {
            tmpCalendar = new GregorianCalendar(); // Makes a calendar object with default time zone, locale
        }
        tmpCalendar.clear();
        return tmpCalendar;
        }
    }

    /**
     * These URLs are recorded by restore_primary_connection and restore_secondary_connection and
     * are null when those never ran.
     */
    protected String getPrimaryURL() {
       synchronized(s_mutex) {
           if (tf_primary_url == null)
               return null;
           return tf_primary_url.url;
       }
    }
    protected String getSecondaryURL() {
        synchronized(s_mutex) {
           if (tf_secondary_url == null)
                return null;
           return tf_secondary_url.url;
        }
    }
    protected String getWorkloadURL() {
        synchronized(s_mutex) {
           // Reports the primary URL when dbc_ is the primary handle, otherwise the secondary URL,
           // which may be null.
           if (dbc_ == primary_dbc)
              return getPrimaryURL();
           else
              return getSecondaryURL();
        }
    }

    /**
     * Central error path. During a pending switch with a live handle every error is replaced by
     * the switch error and counted as seen. 08S01 stops the waiting thread, tells the pool and
     * marks the connection closed; the throw-out code closes it too. The new exception joins the
     * chain and s_ChkErrors throws the chain head.
     */
    void s_AddAndThrowError(String s, String sqlstate, int sqlcode) throws SQLException {
        if (dbc_!=null && wait_rollback)
        {
          s  = "Connection switch, some session context may be lost";
          sqlstate = "HY000";
          sqlcode = TF1_ROLLBACK_EXPECTED;
          wait_rollback_seen ++;
        }
        if (sqlstate.equals("08S01")) {
           kill_waiting_thread();
           if (solidPC != null) {
              solidPC.fatalConnectionErrorOccurred();
           }
           isClosed = true;
        }
        if (sqlcode == SRV_ERR_THROWOUT) {
           kill_waiting_thread();
           isClosed = true;
        }
        SQLException sqlexception = new SQLException("[Solid JDBC 06.00.1054] " +
                                                     s, sqlstate, sqlcode);
        DriverManager.println("Error Message: [Solid JDBC 06.00.1054]" + " \nSQLState: "
                              + sqlstate + "\nVendorCode: " + sqlcode);

        if (firsterror == null) {
            firsterror = sqlexception;
        } else {
            lasterror.setNextException(sqlexception);
        }
        lasterror = sqlexception;
        s_ChkErrors();
    }
    /**
     * In tf mode a communication error or broken connection becomes the switch error; anything
     * else keeps the server's text, SQLSTATE and code.
     */
    void s_AddAndThrowError(SsaException ssaexception) throws SQLException {
        if (tf_level > 0 && (ssaexception.errcode == SRV_ERR_COMERROR ||
                             ssaexception.errcode == SRV_ERR_BROKENCONN)) {
            s_AddAndThrowExpectRollback();
        } else {
            s_AddAndThrowError(ssaexception.errstr, ssaexception.sqlstate, ssaexception.errcode);
        }
    }

    /**
     * Lowers the seen count by one; once it is back to 0, the next rollback raises the switch
     * error again.
     */
    void hide_rollback_seen() {
       wait_rollback_seen --;
    }

    /**
     * For driver-side SQLSTATEs: SolidError builds the exception, which is chained and thrown like
     * the other overload but without the switch substitution.
     */
    void s_AddAndThrowError(String s) throws SQLException {
        SQLException solidexception = SolidError.s_Create(s);
        DriverManager.println("Error Message: " + solidexception);
        if (firsterror == null) {
            firsterror = solidexception;
        } else {
            lasterror.setNextException(solidexception);
        }
        lasterror = solidexception;
        s_ChkErrors();
    }

    /**
     * Enters the switch state; when dbc_ is non-null the count rises twice, here and in the
     * overload it calls, and rollback only tests whether it is above zero.
     */
    void s_AddAndThrowExpectRollback() throws SQLException {
        wait_rollback_seen ++;
        wait_rollback = true;
        s_AddAndThrowError("Connection switch, some session context may be lost", "HY000", TF1_ROLLBACK_EXPECTED);
    }

    /**
     * Leaves no pending errors, so the next s_AddAndThrowError starts a new chain.
     */
    public void ClearErrors() {
        lasterror=null;
        while (firsterror != null)
        {
           firsterror = firsterror.getNextException();
           firsterror = null; // Helps the gc.
        }
    }

    /**
     * Throws the head of the pending chain and advances it; does nothing when the chain is empty.
     */
    final void s_ChkErrors() throws SQLException {
        if (firsterror != null) {
            SQLException sqlexception = firsterror;
            firsterror = firsterror.getNextException();
            throw sqlexception;
        }
    }

    /**
     * Builds a warning from an SQLSTATE and appends it to the chain; nothing is thrown.
     */
    void s_AddWarning(String s) throws SQLException {
        SQLWarning warning = SolidError.s_CreateWarning(s);
        if (s_firstwarning == null) {
            s_firstwarning = warning;
        } else {
            s_lastwarning.setNextWarning(warning);
        }
        s_lastwarning = warning;
    }

    final void s_InvArg() throws SQLException {
        // D1009 is the SQLSTATE this class uses for invalid argument values.
        s_AddAndThrowError("D1009");
    }

    public final void setDriverAscii(boolean ascii) {
        // Overrides the solid_unicode_sql choice made by the constructor.
        s_ascii = ascii;
    }

    public final boolean getDriverAscii() {
        return s_ascii;
    }
    /**
     * Called by a handle when its server's role changes; apart from the tf standby rebuild, it
     * only adjusts handles and flags, and reconnecting is left to commit or rollback.
     */
    public  void role_change(int role) {
        if (tf_level==0 && tc_level == 0)
           return;

        switch(role) {
        // A partner server is available again: tc marks a reassignment for the next commit, while
        // tf alone rebuilds the standby right away.
        case TF_HSB_STATE_PRIMARY_ACTIVE:
                   kill_waiting_thread();
                   try {
                       if (tc_level > 0) {
                          tc_wait_reassignment = true;
                       } else if (tf_level > 0) {
                           restore_standby_connection();
                       }
                   } catch (SQLException sqle) {
                   }
                   break;
        // The server now runs without a partner, so spoke 0 makes the next commit drop the
        // secondary.
        case TF_HSB_STATE_PRIMARY_ALONE:
        case TF_HSB_STATE_STANDALONE:
                   tc_wait_reassignment = true;
                   tc_spoke_id = 0;
                   kill_waiting_thread();
                   break;
        // Role callbacks sit on primary_dbc, so a secondary role here means the two servers traded
        // roles: the handles swap and role callbacks move to the new primary. There is no break,
        // so the secondary cases below also run.
        case TF_HSB_STATE_SECONDARY_ACTIVE:
                   if (primary_dbc != null && secondary_dbc != null) {
                       SSA_DBC temp_dbc = primary_dbc;
                       primary_dbc = secondary_dbc;
                       secondary_dbc = temp_dbc;
                       secondary_dbc.set_role_change_callback(null);
                       primary_dbc.set_role_change_callback(this);
                       primary_dbc.set_prop_change_callback(this);
                       secondary_dbc.set_prop_change_callback(this);
                   }
        case TF_HSB_STATE_SECONDARY_ALONE:
        case TF_HSB_STATE_WAIT:
                  // Plain tf disconnects the handle in use, tc marks a reassignment, and either
                  // way wait_rollback makes the next checked call report the switch, with the seen
                  // count reset unless a switch is already pending.
                  kill_waiting_thread();
                  if (tc_level == 0) {
                      if (tf_level > 0) {
                          try {
                             dbc_.Disconnect();
                          } catch (SsaException e) {
                          }
                      }
                  } else {
                     tc_wait_reassignment = true;
                  }
                  if ((tf_level > 0 || tc_level > 0) && !wait_rollback) {
                     wait_rollback = true;
                     wait_rollback_seen = 0;
                  }
                  break;
        // Unknown roles change nothing.
        default:  // UNKNOWN
                  return;
        }
    }

    public void new_read_level(long tc_read_level) {
        // tc_new_read_level records whether the level changed; the stored level is sent to the
        // secondary before each commit or rollback.
        tc_new_read_level = tc_read_level != this.tc_read_level;
        this.tc_read_level = tc_read_level;
    }

    /**
     * Called when a server sends changed connection properties. They go into the other handle's
     * outgoing properties and are merged into tc_connection_properties, which serverConnect sends
     * on reconnect. Isolation and read-only changes also steer dbc_.
     */
    public void new_connection_properties(s_PropContainer newprop, s_Dbc tmp_dbc) {
        Integer i;
        s_PropContainer oldprop = null;
        if (tmp_dbc == secondary_dbc && primary_dbc!=null)
           oldprop = primary_dbc.get_propsout();
        else if (tmp_dbc == primary_dbc && secondary_dbc!=null)
           oldprop = secondary_dbc.get_propsout();
        if (oldprop != null)
           oldprop.s_putProli(s_PropContainer.SU_PROPID_CONPROP, newprop);
        i = newprop.s_getLong_as_Integer(s_PropContainer.SU_PROPID_ISOLATION_LEVEL);
        if (i != null)
        {
            // Server bits map to 0..3, with VERSIONING 0x10 also counted as 3. Dropping from a
            // cached 2 or 3 to a committed or uncommitted level requests a reassignment so a
            // secondary can be used again.
            switch(i.intValue()) {
            case SQLSRV_TRXISO_READ_UNCOMMITTED:
                tc_wait_reassignment = tc_wait_reassignment || transaction_isolation_ >= 2;
                transaction_isolation_ = 0;
                break;
            case SQLSRV_TRXISO_READ_COMMITTED:
                 tc_wait_reassignment = tc_wait_reassignment || transaction_isolation_ >= 2;
                 transaction_isolation_ = 1;
                 break;
            case SQLSRV_TRXISO_REPEATABLE_READ :
                 transaction_isolation_ = 2;
                 break;
            case SQLSRV_TRXISO_SERIALIZABLE :
                 transaction_isolation_ = 3;
                 break;
            case SQLSRV_TRXISO_VERSIONING :
                 transaction_isolation_ = 3;
                 break;
           }
           // Levels 4 and up (repeatable read, serializable, versioning) route work to the
           // primary.
           int level = i.intValue();
           if (level >= SQLSRV_TRXISO_REPEATABLE_READ && primary_dbc!=null)
              dbc_ = primary_dbc;
        }
        i = newprop.s_getLong_as_Integer(s_PropContainer.SU_PROPID_TC_READONLY);
        if (i != null) {
           // A read-only value of 2 routes work to the primary and requests a reassignment.
           if (i.intValue() == 2 && primary_dbc != null)  {
              dbc_ = primary_dbc;
              tc_wait_reassignment = true;
           }
        }
        tc_connection_properties.putAll(newprop);
    }

    public void rebalance(boolean flag) {
       // A true flag makes the next commit reassign or drop the secondary.
       tc_wait_reassignment = flag;
    }

    public void new_spoke_id(int id) {
        // Used as the index into tc_spoke by restore_secondary_connection, where 0 means no spoke.
        tc_spoke_id = id;
    }

    public void new_connectstrings(String []tnames) {
        tc_spoke = tnames;
    }

    protected void add_allocated_statement(SolidStatement ssastmt) {
       // Tracking only happens in tf/tc mode. A free slot is reused first; otherwise the array
       // grows by 10, e.g. a full 10-slot array becomes 20 slots with the new statement at index
       // 10 and 11 to 19 free.
       if (tf_level == 0 && tc_level==0)
          return;
       int i;
       for (i=0; i <allocated_stmts_size; i++) {
          if (allocated_stmts[i] == null)  {
              allocated_stmts[i] = ssastmt;
              return;
          }
       }
       SolidStatement []newarr = new SolidStatement[allocated_stmts_size + 10];
       for (i=0; i <allocated_stmts_size; i++) {
          newarr[i] = allocated_stmts[i];
       }
       newarr[allocated_stmts_size] = ssastmt;
       for (i=1;i<10;i++)
          newarr[allocated_stmts_size+i] = null;
       allocated_stmts = newarr;
       allocated_stmts_size += 10;
    }
    /**
     * Frees the slot of the first matching entry; an untracked statement is ignored.
     */
    protected void del_allocated_statement(SolidStatement ssastmt) {
       int i;
       for (i=0; i <allocated_stmts_size; i++) {
          if (allocated_stmts[i] == ssastmt) {
              allocated_stmts[i] = null;
              return;
          }
       }
    }

    /**
     * Tells every tracked statement that the handle in use changed, passing both levels.
     */
    protected void  notify_allocated_statement() {
       int i;

       for (i=0; i <allocated_stmts_size; i++) {
          if (allocated_stmts[i] != null) {
             allocated_stmts[i].connection_change(tf_level, tc_level);
          }
       }
    }

    public void set_disconnect() {
       // Marks the connection closed without touching any handle; set_open can reverse it.
       isClosed=true;
    }

    public void fall_to_primary() {
       // Routes work to the primary when one exists; no flags change.
       if (primary_dbc != null)
          dbc_ = primary_dbc;
    }


    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        // Only HOLD_CURSORS_OVER_COMMIT is accepted; any other holdability fails with IM001 before
        // a statement is made.
        if (resultSetHoldability != ResultSet.HOLD_CURSORS_OVER_COMMIT)
            nosupp();
        return createStatement(resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        if (resultSetHoldability != ResultSet.HOLD_CURSORS_OVER_COMMIT)
            nosupp();
        return prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        if (resultSetHoldability != ResultSet.HOLD_CURSORS_OVER_COMMIT)
            nosupp();
        return prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        // Generated keys are unsupported; only NO_GENERATED_KEYS passes.
        if (autoGeneratedKeys != Statement.NO_GENERATED_KEYS)
            nosupp();
        return prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        nosupp();
        return null;
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        nosupp();
        return null;
    }

    public int getHoldability() throws SQLException {
        // Fixed at HOLD_CURSORS_OVER_COMMIT, matching the checks in the overloads above.
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    public void setHoldability(int holdability) throws SQLException {
        if (holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT)
            nosupp();
    }

    public Savepoint setSavepoint() throws SQLException {
        // Savepoints and the LOB, XML, array and struct factories below all throw IM001, so their
        // return null lines are never reached.
        nosupp();
        return null;
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        nosupp();
        return null;
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        nosupp();
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        nosupp();
    }

    public Clob createClob() throws SQLException {
        nosupp();
        return null;
    }

    public Blob createBlob() throws SQLException {
        nosupp();
        return null;
    }

    public NClob createNClob() throws SQLException {
        nosupp();
        return null;
    }

    public SQLXML createSQLXML() throws SQLException {
        nosupp();
        return null;
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        nosupp();
        return null;
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        nosupp();
        return null;
    }

    public boolean isValid(int timeout) throws SQLException {
        // A negative timeout throws D1009 instead of returning false. Otherwise a closed flag
        // gives false, and a query run with the given timeout decides; any SQLException, including
        // a pending switch error, gives false.
        if (timeout < 0)
            s_InvArg();
        if (isClosed())
            return false;
        try {
            Statement st = createStatement();
            st.setQueryTimeout(timeout);
            st.executeQuery("select current_catalog()").close();
            st.close();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // Client info is not kept: both setters throw, and the getters return null or an empty
        // Properties.
        throw new SQLClientInfoException("Client info is not supported", null);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new SQLClientInfoException("Client info is not supported", null);
    }

    public String getClientInfo(String name) throws SQLException {
        return null;
    }

    public Properties getClientInfo() throws SQLException {
        return new Properties();
    }

    public String getSchema() throws SQLException {
        // Not locked on s_mutex here; createStatement takes the lock and checks the connection.
        // The statement is closed even when the query fails.
        Statement stmt = createStatement();
        try {
            ResultSet rs = stmt.executeQuery("SELECT CURRENT_SCHEMA()");
            rs.next();
            return rs.getString(1);
        } finally {
            stmt.close();
        }
    }

    public void setSchema(String schema) throws SQLException {
        synchronized(s_mutex) {
            s_Chk();
            try {
                SSA_STMT tmp_stmt = dbc_.AllocStmt();
                // quoteIdentifier sends the schema name as a quoted identifier, as setCatalog
                // does.
                tmp_stmt.ExecDirect("set schema " + quoteIdentifier(schema), 0);
                tmp_stmt.FreeStmt(SSA.SSA_FREESTMT_DROP);
            } catch (SsaException e) {
                s_AddAndThrowError(e);
            }
        }
    }

    public void abort(Executor executor) throws SQLException {
        // abort and setNetworkTimeout are unsupported, and getNetworkTimeout reports 0.
        nosupp();
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        nosupp();
    }

    public int getNetworkTimeout() throws SQLException {
        return 0;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only this object itself can be unwrapped to; there is no inner object to return.
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
