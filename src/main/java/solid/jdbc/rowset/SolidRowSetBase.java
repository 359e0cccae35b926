/*
 * Holds the connection properties shared by a family of RowSet implementations: the JDBC URL, the
 * data source name, the naming context, the user name, the password, the escape-processing flag
 * and the command text. It also keeps the set of registered RowSetListener objects. Setters that
 * change how a connection is made also raise need_new_conn_ and/or need_new_ds_, and set
 * dbconnsource_ to say whether the URL or the data source is used. Subclasses are meant to check
 * these fields before connecting. Every cursor, getter, updater and parameter method is left
 * abstract. Subclasses report changes to listeners through the protected notify methods.
 */
package solid.jdbc.rowset;

import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.naming.Context;
import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;

 
 /**
  * Apart from the listener bookkeeping and property accessors below, the base class adds no
  * behaviour: every abstract method must be supplied by a concrete subclass before it can be
  * instantiated.
  */
 public abstract class SolidRowSetBase implements RowSet {


  /**
   * Has no body; all state comes from the field initializers, so a new instance starts with no
   * connection source, no listeners, escape processing enabled and both reconnect flags false.
   */
  protected SolidRowSetBase() {
  }

  /**
   * Does nothing while no listener has ever been added. Otherwise it builds one event and iterates
   * over a copy of listeners_, so a listener that adds or removes listeners from inside its
   * callback does not disturb the loop. Delivery order follows HashSet iteration and is
   * unspecified. A runtime exception thrown by one listener stops delivery to the rest and
   * propagates to the caller. This method and the two below are never called within this class, so
   * it is up to the subclasses to fire them.
   */
  protected void notifyRowSetChanged() {
    if (listeners_ != null) {
      RowSetEvent ev = new RowSetEvent(this);
      Iterator itr = new HashSet(listeners_).iterator();

      while (itr.hasNext()) ((RowSetListener)itr.next()).rowSetChanged(ev);
    }
  }

  /**
   * Follows the same snapshot-and-iterate pattern as notifyRowSetChanged, but calls rowChanged on
   * each listener; every listener receives the same event object.
   */
  protected void notifyRowChanged() {
    if (listeners_ != null) {
      RowSetEvent ev = new RowSetEvent(this);
      Iterator itr = new HashSet(listeners_).iterator();

      while (itr.hasNext()) ((RowSetListener)itr.next()).rowChanged(ev);
    }
  }

  /**
   * Follows the same snapshot pattern, calling cursorMoved; a null listeners_ means no event
   * object is even created.
   */
  protected void notifyCursorMoved() {
    if (listeners_ != null) {
      RowSetEvent ev = new RowSetEvent(this);
      Iterator itr = new HashSet(listeners_).iterator();

      while (itr.hasNext()) ((RowSetListener)itr.next()).cursorMoved(ev);
    }
  }

  /**
   * Writes the message only when debuglog_ is non-null; otherwise the call is silently dropped, so
   * it is harmless to call in any state.
   */
  protected void logPrintln(String message) {
    if (debuglog_ != null) debuglog_.println(message);
  }

  /**
   * Is the no-argument form of logPrintln and writes just a line separator under the same null
   * check.
   */
  protected void logPrintln() {
    if (debuglog_ != null) debuglog_.println();
  }

  /**
   * Ignores a null listener. The set is created lazily on the first add, so listeners_ stays null
   * until then. Because it is a HashSet, adding a listener that is already registered (by equals)
   * keeps one entry, and that listener is notified once per event.
   */
  public void addRowSetListener(RowSetListener listener) {
    if (listener != null) {
      if (listeners_ == null) listeners_ = new HashSet();

      listeners_.add(listener);
    }
  }

  /**
   * Returns command_ as stored; this class never assigns it, so the value depends on the
   * subclass's setCommand.
   */
  public String getCommand() {
    return command_;
  }

  public String getDataSourceName() {
    return dsname_;
  }

  /**
   * Returns escproc_, which starts as true, so escape processing is on unless
   * setEscapeProcessing(false) was called.
   */
  public boolean getEscapeProcessing() throws SQLException {
    return escproc_;
  }

  /**
   * Returns whatever context was last set, or null if none; there is no lookup here.
   */
  public Context getNamingContext() {
    return ctx_;
  }

  public String getPassword() {
    return passwd_;
  }

  /**
   * Returns the stored URL even when dbconnsource_ currently selects the data source, since
   * setDataSourceName does not clear url_.
   */
  public String getUrl() throws SQLException {
    return url_;
  }

  public String getUsername() {
    return uname_;
  }

  /**
   * A null argument, or a listener that was never added, is a no-op. Removing the last listener
   * leaves an empty set rather than null, so the notify methods then still allocate an event and
   * iterate an empty copy.
   */
  public void removeRowSetListener(RowSetListener listener) {
    if ((listener != null) && (listeners_ != null)) {
      listeners_.remove(listener);
    }
  }

  /**
   * Acts only when the name actually changes; the null check on dsname_ comes first so equals is
   * never called on null. For example, "a" then "a" again leaves everything as it was, while "a"
   * then "b" selects the data source mode and raises both flags, so both a new lookup and a new
   * connection are requested. Passing null while a name is set also counts as a change and stores
   * null.
   */
  public void setDataSourceName(String dsname) throws SQLException {
    if ((dsname_ == null) || !dsname_.equals(dsname)) {
      dsname_          = dsname;
      dbconnsource_    = RS_DBCONNECT_DATASOURCE;
      need_new_conn_   = true;
      need_new_ds_     = true;
    }
  }

  /**
   * Stores the flag only; unlike the connection setters, it raises neither need_new_conn_ nor
   * need_new_ds_, so no reconnect is requested.
   */
  public void setEscapeProcessing(boolean enable) throws SQLException {
    escproc_ = enable;
  }

  /**
   * Raises need_new_ds_ on every call, even when the same context is passed again, but leaves
   * need_new_conn_ and dbconnsource_ untouched.
   */
  public void setNamingContext(Context namingctx) {
    ctx_ = namingctx;
    need_new_ds_ = true;
  }

  /**
   * Raises need_new_conn_ unconditionally, with no comparison to the old value, and does not
   * change which connection source is selected.
   */
  public void setPassword(String password) throws SQLException {
    passwd_ = password;
    need_new_conn_ = true;
  }

  /**
   * Selects driver mode and requests a new connection on every call. dsname_ is kept, so both URL
   * and name may be set at once; dbconnsource_ records which of setUrl or a name-changing
   * setDataSourceName ran last.
   */
  public void setUrl(String url) throws SQLException {
    url_ = url;
    dbconnsource_ = RS_DBCONNECT_DRIVER;
    need_new_conn_ = true;
  }

  /**
   * Same pattern as setPassword: stores the value and requests a new connection without comparing
   * to the old one.
   */
  public void setUsername(String username) throws SQLException {
    uname_ = username;
    need_new_conn_ = true;
  }
  
  /**
   * Declares the cursor-movement and row-state operations of the ResultSet contract; the
   * implementing class decides how rows are fetched and positioned, and whether to call
   * notifyCursorMoved afterwards.
   */
  public abstract boolean absolute(int row)                                  throws SQLException;
  public abstract void afterLast()                                           throws SQLException;
  public abstract void beforeFirst()                                         throws SQLException;
  public abstract void cancelRowUpdates()                                    throws SQLException;
  public abstract void clearParameters()                                     throws SQLException;
  public abstract void clearWarnings()                                       throws SQLException;
  public abstract void close()                                               throws SQLException;
  public abstract void deleteRow()                                           throws SQLException;
  public abstract void execute()                                             throws SQLException;


  /**
   * Declares column readers in pairs, one taking a column index and one a column name; findColumn
   * is declared among them for converting a name to an index.
   */
  public abstract InputStream getAsciiStream(int columnIndex)                throws SQLException;
  public abstract InputStream getAsciiStream(String columnName)              throws SQLException;
  public abstract BigDecimal getBigDecimal(int columnIndex)                  throws SQLException;
  public abstract BigDecimal getBigDecimal(int columnIndex, int scale)       throws SQLException;
  public abstract BigDecimal getBigDecimal(String columnName)                throws SQLException;
  public abstract BigDecimal getBigDecimal(String columnName , int scale)    throws SQLException;
  public abstract InputStream getBinaryStream(int columnIndex)               throws SQLException;
  public abstract InputStream getBinaryStream(String columnName)             throws SQLException;
  public abstract boolean getBoolean(int columnIndex)                        throws SQLException;
  public abstract boolean getBoolean(String columnName)                      throws SQLException;
  public abstract byte getByte(int columnIndex)                              throws SQLException;
  public abstract byte getByte(String columnName)                            throws SQLException;
  public abstract byte[] getBytes(int columnIndex)                           throws SQLException;
  public abstract byte[] getBytes(String columnName)                         throws SQLException;
  public abstract String getCursorName()                                     throws SQLException;
  public abstract Date getDate(int columnIndex)                              throws SQLException;
  public abstract Date getDate(int columnIndex, Calendar cal)                throws SQLException;
  public abstract Date getDate(String columnName)                            throws SQLException;
  public abstract Date getDate(String columnName, Calendar cal)              throws SQLException;
  public abstract double getDouble(int columnIndex)                          throws SQLException;
  public abstract double getDouble(String columnName)                        throws SQLException;
  public abstract int findColumn(String columnName)                          throws SQLException;
  public abstract float getFloat(int columnIndex)                            throws SQLException;
  public abstract float getFloat(String columnName)                          throws SQLException;
  public abstract int getInt(int columnIndex)                                throws SQLException;
  public abstract int getInt(String columnName)                              throws SQLException;
  public abstract long getLong(int columnIndex)                              throws SQLException;
  public abstract long getLong(String columnName)                            throws SQLException;
  public abstract short getShort(int columnIndex)                            throws SQLException;
  public abstract short getShort(String columnName)                          throws SQLException;
  public abstract String getString(int columnIndex)                          throws SQLException;
  public abstract String getString(String columnName)                        throws SQLException;
  public abstract Time getTime(int columnIndex)                              throws SQLException;
  public abstract Time getTime(int columnIndex, Calendar cal)                throws SQLException;
  public abstract Time getTime(String columnName)                            throws SQLException;
  public abstract Time getTime(String columnName, Calendar cal)              throws SQLException;
  public abstract Timestamp getTimestamp(int columnIndex)                    throws SQLException;
  public abstract Timestamp getTimestamp(int columnIndex, Calendar cal)      throws SQLException;
  public abstract Timestamp getTimestamp(String columnName)                  throws SQLException;
  public abstract Timestamp getTimestamp(String columnName, Calendar cal)    throws SQLException;


  /**
   * Declares the warning and stream readers; getUnicodeStream has both an index and a name form
   * like the others.
   */
  public abstract SQLWarning getWarnings()                                   throws SQLException;
  public abstract InputStream getUnicodeStream(int columnIndex)              throws SQLException;
  public abstract InputStream getUnicodeStream(String columnName)            throws SQLException;
  public abstract void insertRow()                                           throws SQLException;
  public abstract boolean isAfterLast()                                      throws SQLException;
  public abstract boolean isBeforeFirst()                                    throws SQLException;

  public abstract boolean isFirst()                                          throws SQLException;

  /**
   * Declares the character-stream and generic object readers; like the other readers, each comes
   * with an index form and a name form.
   */
  public abstract Reader getCharacterStream(int columnIndex)             throws SQLException;
  public abstract Reader getCharacterStream(String columnName)           throws SQLException;
  public abstract Object getObject(int columnIndex)                          throws SQLException;
  public abstract Object getObject(String columnName)                        throws SQLException;

  /**
   * Declares the remaining navigation and row-status methods, including wasNull, which reports on
   * the most recent column read.
   */
  public abstract boolean isLast()                                           throws SQLException;
  public abstract boolean last()                                             throws SQLException;
  public abstract void moveToCurrentRow()                                    throws SQLException;
  public abstract void moveToInsertRow()                                     throws SQLException;
  public abstract boolean next()                                             throws SQLException;
  public abstract boolean previous()                                         throws SQLException;
  public abstract void refreshRow()                                          throws SQLException;
  public abstract boolean rowDeleted()                                       throws SQLException;
  public abstract boolean rowInserted()                                      throws SQLException;
  public abstract boolean rowUpdated()                                       throws SQLException;
  public abstract boolean wasNull()                                          throws SQLException;

  public abstract boolean relative(int rows)                                 throws SQLException;
  public abstract boolean first()                                            throws SQLException;
  public abstract int getRow()                                               throws SQLException;
   
 

  /**
   * Declares the column updaters, again paired by column index and column name; stream updaters
   * also take the number of bytes or characters to read from the stream.
   */
  public abstract void updateAsciiStream(int columnIndex,java.io.InputStream x,int length)         throws SQLException;
  public abstract void updateAsciiStream(String columnName,java.io.InputStream x,int length)         throws SQLException;
  public abstract void updateBigDecimal(int columnIndex,BigDecimal x)         throws SQLException;
  public abstract void updateBigDecimal(String columnName,BigDecimal x)         throws SQLException;
  public abstract void updateBinaryStream(int columnIndex,java.io.InputStream x,int length)         throws SQLException;
  public abstract void updateBinaryStream(String columnName,java.io.InputStream x,int length)         throws SQLException;
  public abstract void updateBoolean(int columnIndex,boolean x)         throws SQLException;
  public abstract void updateBoolean(String columnName,boolean x)         throws SQLException;
  public abstract void updateByte(int columnIndex,byte x)         throws SQLException;
  public abstract void updateByte(String columnName,byte x)         throws SQLException;
  public abstract void updateBytes(int columnIndex,byte[] x)         throws SQLException;
  public abstract void updateBytes(String columnName,byte[] x)         throws SQLException;
  public abstract void updateCharacterStream(int columnIndex,java.io.Reader x,int length)         throws SQLException;
  public abstract void updateCharacterStream(String columnName,java.io.Reader reader,int length)         throws SQLException;
  public abstract void updateDate(int columnIndex,Date x)         throws SQLException;
  public abstract void updateDate(String columnName,Date x)         throws SQLException;
  public abstract void updateDouble(int columnIndex,double x)         throws SQLException;
  public abstract void updateDouble(String columnName,double x)         throws SQLException;
  public abstract void updateFloat(int columnIndex,float x)         throws SQLException;
  public abstract void updateFloat(String columnName,float x)         throws SQLException;
  public abstract void updateInt(int columnIndex,int x)         throws SQLException;
  public abstract void updateInt(String columnName,int x)         throws SQLException;
  public abstract void updateLong(int columnIndex,long x)         throws SQLException;
  public abstract void updateLong(String columnName,long x)         throws SQLException;
  public abstract void updateNull(int columnIndex)         throws SQLException;
  public abstract void updateNull(String columnName)         throws SQLException;
  public abstract void updateObject(int columnIndex,Object x)         throws SQLException;
  public abstract void updateObject(int columnIndex,Object x,int scale)         throws SQLException;
  public abstract void updateObject(String columnName,Object x)         throws SQLException;
  public abstract void updateObject(String columnName,Object x,int scale)         throws SQLException;
  public abstract void updateRow()         throws SQLException;
  public abstract void updateShort(int columnIndex,short x)         throws SQLException;
  public abstract void updateShort(String columnName,short x)         throws SQLException;
  public abstract void updateString(int columnIndex,String x)         throws SQLException;
  public abstract void updateString(String columnName,String x)         throws SQLException;
  public abstract  void updateTime(int columnIndex,Time x)         throws SQLException;
  public abstract void updateTime(String columnName,Time x)         throws SQLException;
  public abstract void updateTimestamp(int columnIndex,Timestamp x)         throws SQLException;
  public abstract void updateTimestamp(String columnName,Timestamp x)         throws SQLException;
  

  /**
   * Declares the result-set concurrency and type getters; the matching setters, setConcurrency and
   * setType, are declared further down.
   */
  public abstract int getConcurrency()                                       throws SQLException;
 
  public abstract int getType()                                              throws SQLException;

  /**
   * Declares the fetch-size and fetch-direction hints as getter and setter pairs.
   */
  public abstract int getFetchSize()                                         throws SQLException;
  public abstract void setFetchSize(int rows)                                throws SQLException;

  public abstract int getFetchDirection()                                    throws SQLException;
  public abstract void setFetchDirection(int direction)                      throws SQLException;

  /**
   * Declares the readers that take a type map, plus those for SQL REF, BLOB, CLOB and ARRAY
   * values.
   */
  public abstract Object getObject(int i, Map m)                             throws SQLException;
  public abstract Object getObject(String colName, Map m)                    throws SQLException;
  public abstract Ref getRef(int i)                                          throws SQLException;
  public abstract Ref getRef(String colName)                                 throws SQLException;
  public abstract Blob getBlob(int i)                                        throws SQLException;
  public abstract Blob getBlob(String colName)                               throws SQLException;
  public abstract Clob getClob(int i)                                        throws SQLException;
  public abstract Clob getClob(String colName)                               throws SQLException;
  public abstract Array getArray(int i)                                      throws SQLException;
  public abstract Array getArray(String colName)                             throws SQLException;

  /**
   * Declares access to the statement that produced the rows, if the implementation has one.
   */
  public abstract Statement getStatement()                                    throws SQLException;

  /**
   * Declares access to the column metadata of the current result.
   */
  public abstract ResultSetMetaData 	getMetaData() 				          throws SQLException;

  /**
   * Declares the statement limit getters; their setters appear below.
   */
  public abstract int 	getQueryTimeout() 				                   throws SQLException;

  public abstract int 	getMaxFieldSize() 				                   throws SQLException;

  public abstract int 	getMaxRows() 				                       throws SQLException;

  /**
   * Declared without a throws clause, so implementations cannot throw the checked SQLException
   * from it.
   */
  public abstract int 	getTransactionIsolation();
  

  /**
   * Declares the limit setters and the two setNull forms for command parameters; the second
   * setNull form also takes a type name.
   */
  public abstract void 	setMaxFieldSize(int max) 				          throws SQLException;

  public abstract void 	setMaxRows(int max) 				              throws SQLException;

  public abstract void 	setNull(int parameterIndex, int sqlType) 	throws SQLException;

  public abstract  void 	setNull(int paramIndex, int sqlType,String typeName) throws SQLException;
 
  /**
   * Declares the remaining statement and row-set settings.
   */
  public abstract  void 	setQueryTimeout(int seconds) 					   throws SQLException;
 
  public abstract  void setTransactionIsolation(int level)          throws SQLException;

  public abstract void setConcurrency(int concur) 				         throws SQLException;    
   
  public abstract void setReadOnly(boolean readonly) 				      throws SQLException;

  public abstract void setType(int theType)                           throws SQLException;

  /**
   * Declares the type-map setter and getter.
   */
  public abstract void 	setTypeMap(Map map) 				           throws SQLException;

  public abstract Map getTypeMap() 				                     throws SQLException;


  /**
   * Like getTransactionIsolation, this has no throws clause, so implementations must not throw
   * SQLException from it.
   */
  public abstract boolean isReadOnly();
  
 
 /**
  * Declares the parameter setters for the command, all addressed by parameter index; several have
  * an extra Calendar, length or scale argument.
  */
 public abstract void setArray(int i, Array x) 				           throws SQLException; 
 
 public abstract void setAsciiStream(int parameterIndex,  InputStream x, int length) throws SQLException;

 public abstract void 	setBigDecimal(int parameterIndex, BigDecimal x) 				    throws SQLException;
  public abstract void 	setBinaryStream(int parameterIndex,  InputStream x, int length) throws SQLException;

  public abstract void 	setBlob(int i, Blob x) 				              throws SQLException;

  public abstract void 	setBoolean(int parameterIndex, boolean x) 				      throws SQLException;
 
  public abstract void 	setByte(int parameterIndex, byte x) 				            throws SQLException;

  public abstract void 	setBytes(int parameterIndex, byte[] x) 				          throws SQLException;
  public abstract void 	setCharacterStream(int parameterIndex, Reader reader, int length) 				    throws SQLException;
  
  public abstract  void 	setClob(int i, Clob x) 				          throws SQLException;

  public abstract  void 	setDate(int parameterIndex,Date x, Calendar cal) 				      throws SQLException;
  public abstract  void 	setDate(int parameterIndex, Date x) 				throws SQLException;

  
  public abstract void 	setDouble(int parameterIndex, double x) 				            throws SQLException;
 
  public abstract void 	setFloat(int parameterIndex, float x) 				              throws SQLException;

  public abstract void 	setInt(int parameterIndex, int x) 				                  throws SQLException;
  public abstract void 	setLong(int parameterIndex,long x) 				                 throws SQLException;

 
  public abstract void 	setObject(int parameterIndex, Object x) 				          throws SQLException;
  public abstract void 	setObject(int parameterIndex, Object x, int targetSqlType) 				    throws SQLException;
  public abstract void 	setObject(int parameterIndex, Object x, int targetSqlType, int scale) 				        throws SQLException;

  public abstract void 	setRef(int i, Ref x) 				        throws SQLException;

  public abstract void 	setShort(int parameterIndex, short x) 				              throws SQLException;

  public abstract void 	setString(int parameterIndex, String s)                  throws SQLException;

  public abstract void 	setTime(int parameterIndex, Time x)               throws SQLException;
  public abstract void 	setTime(int parameterIndex, Time x, Calendar cal) 		          throws SQLException;

  public abstract void 	setTimestamp(int parameterIndex, Timestamp x)     throws SQLException;
  public abstract void 	setTimestamp(int parameterIndex, Timestamp x, Calendar cal)   throws SQLException;


  /**
   * Left abstract although getCommand reads command_; getCommand reflects the new command only if
   * the implementation stores it in that field.
   */
  public abstract void setCommand(String cmd) throws SQLException;
	
  /**
   * Is private and starts as null, so logPrintln output depends on this field alone and subclasses
   * cannot assign it directly.
   */
  private PrintStream debuglog_ = null;

  /** Add debugging lines to the code */
  
  protected static final boolean DEBUG_ROWSET = false;

 /**
  * RS_DBCONNECT_UNDEFINED is the starting value of dbconnsource_ until setUrl or setDataSourceName
  * runs.
  */
 protected static final int RS_DBCONNECT_UNDEFINED  = 0;
 /**
  * RS_DBCONNECT_DRIVER is selected by setUrl.
  */
 protected static final int RS_DBCONNECT_DRIVER     = 1;
 /**
  * RS_DBCONNECT_DATASOURCE is selected by a setDataSourceName call that changes the name.
  */
 protected static final int RS_DBCONNECT_DATASOURCE = 2;

 protected static final int CONCUR_DEFAULT = 0;


 /**
  * Is set only through setNamingContext in this class, and each assignment raises need_new_ds_.
  */
 protected Context ctx_            = null;
 /**
  * Holds one of the three RS_DBCONNECT values above; it is never reset to undefined here once a
  * source has been chosen.
  */
 protected int dbconnsource_       = RS_DBCONNECT_UNDEFINED;
 /**
  * Is compared by setDataSourceName to decide whether anything changed; it is not cleared when
  * setUrl switches to driver mode.
  */
 protected String dsname_          = null;
 /**
  * The user name and password are stored as given, and each assignment raises need_new_conn_.
  */
 protected String uname_           = null;
 protected String passwd_          = null;
 protected String url_             = null;
 protected String command_         = null; /* SQL-commannd */
 /**
  * Is a raw set of RowSetListener objects; it is null until the first non-null add, and the notify
  * methods cast each element back to RowSetListener.
  */
 protected HashSet listeners_      = null;

 //Flag to indicate when a new connection should be created (properties have changed)

 protected boolean need_new_conn_ = false;

 //Flag to indicate when a naming-context has changed from last lookup

 protected boolean need_new_ds_ = false;
 /**
  * Defaults to true and is changed only by setEscapeProcessing.
  */
 protected boolean escproc_     = true;

}
