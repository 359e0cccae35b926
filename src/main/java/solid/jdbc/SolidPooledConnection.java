/*
 * Wraps one physical SolidConnection for a connection pool. The constructor opens it, records its
 * catalog, isolation, read-only flag, autocommit and current schema as reset values, and links the
 * connection back to this object. The first getConnection hands out that connection; each later
 * call builds a new SolidConnection over the same database handle and invalidates the old one,
 * unless an open transaction rolls back and the old object can be reused. freeConnection resets
 * the recorded settings and tells listeners the connection closed, while errors raise
 * connectionErrorOccurred. State changes lock _mutex.
 */
package solid.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

import ssa.SSA_DBC;
import ssa.SsaException;

final public class SolidPooledConnection implements PooledConnection {

	private SolidConnectionResetProps  _reset_props = null;			// physical props  
	private SolidConnection            _connection = null;			// physical connection handle, logical connection contain the same handle
  private Vector                     _listeners = null;                          // list of event listeners
  private SSA_DBC                    _db_connection = null;

  private   String          			 	_mutex = new String("PCCM");
  /**
   * False only until the first hand-out; after that, getConnection and freeConnection set it true.
   */
  private   boolean                  _need_new_connection = false; 

	protected SolidPooledConnection(String username, String password, String url, int timeout_sec, Properties prop) throws SQLException {
		_listeners = new Vector();
		_connection = new SolidConnection(username, password, url, prop, timeout_sec);
    _db_connection = _connection.s_getDbc();
    _connection.setPC(this);
		initializeConnectionResetProperties();
	}


	// called in constructor: must have physical connection, handle
	private void initializeConnectionResetProperties() throws SQLException {
		_reset_props = new SolidConnectionResetProps();
		_reset_props.catalog = _connection.getCatalog();
		_reset_props.isolation = _connection.getTransactionIsolation();
		_reset_props.isReadOnly = _connection.isReadOnly();
		_reset_props.autoCommit = _connection.getAutoCommit();
		_reset_props.schema = _connection.getSchema();
	} 


  public void addConnectionEventListener(ConnectionEventListener listener) {
		synchronized (_mutex) {
			if (listener!=null) { 
				_listeners.add(listener);
			}
		}
	}

  public Connection getConnection() throws SQLException {
		synchronized (_mutex) {
			// After close, the handle is null, so listeners get an error event and the caller gets
			// state 08003.
			if(_db_connection==null) {
				notifyListeners(true);	
				throw SolidError.s_Create("08003");
			}
      else {
				if (_need_new_connection) {
					if (_connection.tf_level>0) {			// dbms transaction level>0 ==> transaction open
						_connection.set_open();
						_connection.setPC(this);
						// try rollback first
						try {
							// If the rollback succeeds, the same logical object is reused; if it
							// fails, the code falls through to build a replacement.
							_connection.rollback();
							return _connection;
						}
						catch (SQLException ex) {
						}

					}
					SolidConnection	connection = new SolidConnection(_db_connection, _connection);
					// The old logical object is cut off, so an application still holding it cannot
					// reach the physical link.
					_connection.invalidatePhysicalConnection();
					_connection = connection;
				}
				_connection.set_open();
				_connection.setPC(this);
				// Set on every hand-out, so the next call returns a fresh logical object.
				_need_new_connection = true;
				return _connection;										  
      }
		}															
	}

  public void removeConnectionEventListener(ConnectionEventListener listener) {
		synchronized (_mutex) {
      if (listener!=null) { 
    		_listeners.remove(listener);
      }
		}
	}

  public void close() throws SQLException {
		synchronized (_mutex) {
    // Closing twice throws 08003, because a successful close clears both fields.
    if(_db_connection==null || _connection==null) {
			throw SolidError.s_Create("08003");
    }
			_connection.setPC(null);
			try {
				_db_connection.Disconnect();
			}
			catch (SsaException ex) {
				// The fields are cleared only after a successful Disconnect, so after this error
				// they stay set and close can be called again.
				notifyListeners(true);	
				throw SolidError.s_Create(ex.sqlstate);
			}
			_connection = null;
			_db_connection = null;
		}															
	}


	// reset connection and notify listeners
	protected void freeConnection() throws SQLException {
		// do the reset
		synchronized (_mutex) {
			try {
				_connection.resetConnection(_reset_props);
			}
			catch (SQLException ex) {
				// A reset failure is rethrown only when no transaction is open; with one open, it
				// is ignored and the release goes on.
				if (_connection.tf_level==0) {
					// if transaction level=0 => must rethrow the catched exception
					throw ex;
				}
			}
      // invalidate c and dbc
			_connection.invalidatePhysicalConnection();
			// invalidate logical connection
			_connection.setPC(null);
			// notify event listeners
			notifyListeners(false);
			// get new connection on next call getConnection
			_need_new_connection = true;
		}
	}

	protected void fatalConnectionErrorOccurred() {
		notifyListeners(true);																										 	
	}

	private void notifyListeners(boolean error) {
		// true sends connectionErrorOccurred and false sends connectionClosed; all listeners get
		// the same event object, and entries that are not listeners are skipped.
		if (!_listeners.isEmpty()) {
			ConnectionEventListener listener = null;
			ConnectionEvent e = new ConnectionEvent(this);
			Enumeration en = _listeners.elements();
			while(en.hasMoreElements()) {
				try {
					listener = (ConnectionEventListener)en.nextElement();
					if (error) {
						listener.connectionErrorOccurred(e);
					}
					else {
						listener.connectionClosed(e);
					}
				}
				catch (ClassCastException ex) {
				}
			}
		}
	}


	// No statement events are sent, so statement event listeners are not kept.
	public void addStatementEventListener(StatementEventListener listener) {
	}

	public void removeStatementEventListener(StatementEventListener listener) {
	}
}
