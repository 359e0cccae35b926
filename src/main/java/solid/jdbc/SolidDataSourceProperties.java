/*
 * Holds the configurable settings of a data source: URL, description, user, password, login
 * timeout, log writer and an info Properties object. All getters and setters lock the one
 * _conn_mutex object, which is also the lock subclasses take while opening connections, so a
 * connection sees one consistent set of values. Two helpers copy the settings to and from a naming
 * Reference as string address entries keyed by the DS_PROPNAME constants. This is how the object
 * is stored in a naming service and restored from it.
 */
package solid.jdbc;

import java.io.PrintWriter;
import java.util.Properties;

import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

///////////////////////////////////////////////////////////////////////////////
// 
// SolidDataSourceProperties is the base class for 
//  - SolidDataSource
// It cares about the getters for the properties like
// - Description
// - Url
//
//////////////////////////////////////////////////////////////////////////////
public class SolidDataSourceProperties {

  /**
   * These keys are both written and read by the two Reference helpers, so changing one makes
   * References saved earlier lose that setting when read back.
   */
  protected static final String DS_PROPNAME_URL = "url";
  protected static final String DS_PROPNAME_DESCRIPTION = "description";
  protected static final String DS_PROPNAME_USERNAME = "user";
  protected static final String DS_PROPNAME_PASSWORD = "password";
  protected static final String DS_PROPNAME_LOGINTIMEOUT = "logintimeout";
  /**
   * Only read from a Reference; addCommonPropertesToReference never writes an info entry.
   */
  protected static final String DS_PROPNAME_INFO = "info";

  protected String _url =null;
  protected String _description = null;
  protected String _username = null;
  protected String _password = null;
  /**
   * Zero by default; setLoginTimeout keeps it from going negative.
   */
  protected int _login_timeout_sec = 0;
  protected Properties _info = null;  
  /**
   * new String makes a separate object for each instance, so each data source gets its own lock
   * instead of sharing an interned literal with unrelated code.
   */
  protected String _conn_mutex = new String("CPDS");
  protected PrintWriter _logwriter=null;

  // protected constructor
  protected SolidDataSourceProperties() {
  }

  protected SolidDataSourceProperties(String solid_url) {
    // Stored as given, without any check of its form.
    _url=solid_url;
  }
		
  // J2EE: ConnectionPoolDataSource and ConnectionDataSource properties: Description
  public void setDescription(String str) {
    synchronized (_conn_mutex) {
      _description = str;
    }	
  }
	
  // J2EE: ConnectionPoolDataSource and ConnectionDataSource properties: Description
  public String getDescription() {
    synchronized (_conn_mutex) {
      return _description;
    }	
  }

  // J2EE: ConnectionPoolDataSource and ConnectionDataSource properties: Url
  public void setURL(String url) {
    // setURL and setConnectionURL write the same field, so the two property names are aliases.
    synchronized (_conn_mutex) {
      _url=url;
    }	
  }

  // J2EE: ConnectionPoolDataSource and ConnectionDataSource properties: Url
  public String getURL() {
    synchronized (_conn_mutex) {
      return _url;
    }	
  }
		 
  // J2EE: ConnectionPoolDataSource and ConnectionDataSource properties: Login timeout in seconds
  public void setLoginTimeout(int timeout_sec) {
    synchronized (_conn_mutex) {
      // Negative values are ignored and the previous value stays; for example, setLoginTimeout(-5)
      // after a fresh construction leaves 0.
      if (timeout_sec >= 0) {
        _login_timeout_sec = timeout_sec;
      }
    }	
  }	
  // J2EE: ConnectionPoolDataSource and ConnectionDataSource properties: Login timeout in seconds
  public int getLoginTimeout() {
    synchronized (_conn_mutex) {
      return _login_timeout_sec;
    }
  }

  // J2EE: ConnectionPoolDataSource and ConnectionDataSource properties: Set Logwriter
  public void setLogWriter(PrintWriter out) {
    synchronized (_conn_mutex) {
      _logwriter = out;
    }
  }

  // J2EE: ConnectionPoolDataSource and ConnectionDataSource properties: Get Logwriter
  public PrintWriter getLogWriter() {
    synchronized (_conn_mutex) {
      return _logwriter;
    }
  }

  // J2EE: ConnectionPoolDataSource and ConnectionDataSource properties: Set Database user name for SOLID JDBC driver
  public void setUser(String username) {
    synchronized (_conn_mutex) {
      _username = username;
    }	
  }

  // J2EE: ConnectionPoolDataSource and ConnectionDataSource properties: Get Database user name for SOLID JDBC driver
  public String getUser() {
    synchronized (_conn_mutex) {
      return _username;
    }
  }

  // J2EE: ConnectionPoolDataSource and ConnectionDataSource properties: Set Database password for SOLID JDBC driver
  public void setPassword(String password) {
    synchronized (_conn_mutex) {
      _password = password;
    }	
  }	
  // J2EE: ConnectionPoolDataSource and ConnectionDataSource properties: Get Database password for SOLID JDBC driver
  public String getPassword() {
    synchronized (_conn_mutex) {
      return _password;
    }
  }

  // J2EE: ConnectionPoolDataSource and ConnectionDataSource properties: URL
  public void setConnectionURL(String url) {
    synchronized (_conn_mutex) {
      _url=url;
     }
   }

  // J2EE: ConnectionPoolDataSource and ConnectionDataSource properties: URL
  public String getConnectionURL() {
    synchronized (_conn_mutex) {
      return _url;
    }
  }

  // J2EE: ConnectionPoolDataSource and ConnectionDataSource properties: Connetion Info 
  public void setConnectionInfo(Properties info) {
    synchronized (_conn_mutex) {
      _info = info;
    }
  }

  // J2EE: ConnectionPoolDataSource and ConnectionDataSource properties: Connetion Info 
  public Properties getConnectionInfo() {
    synchronized (_conn_mutex) {
      return _info;
    }
  }

  // add the common properties to reference object
  protected void addCommonPropertesToReference(Reference ref) {
    // A null reference is ignored without error.
    if (ref!=null) {
      synchronized (_conn_mutex) {
        // Null fields are skipped, so the reference holds only settings that have been set; the
        // log writer and info object are never exported.
        if (_url!=null) ref.add(new StringRefAddr(DS_PROPNAME_URL, _url));
        if (_description!=null) ref.add(new StringRefAddr(DS_PROPNAME_DESCRIPTION, _description));
        if (_username!=null) ref.add(new StringRefAddr(DS_PROPNAME_USERNAME, _username));
        if (_password!=null) ref.add(new StringRefAddr(DS_PROPNAME_PASSWORD, _password));
        // The test is >= 0, so a timeout of 0 is still written, as the string "0".
        if (_login_timeout_sec>=0) ref.add(new StringRefAddr(DS_PROPNAME_LOGINTIMEOUT, Integer.toString(_login_timeout_sec)));
      }
    }
  }

  // read the common properties from reference object
  protected void setCommonPropertesFromReference(Reference ref) {
    // Entries missing from the reference leave the matching field unchanged instead of clearing
    // it.
    if (ref!=null) {
      synchronized (_conn_mutex) {
        RefAddr ra;
        ra=ref.get(DS_PROPNAME_URL);
        // The address content is cast to String, so an entry with any other content type throws
        // ClassCastException.
        if (ra!=null) _url=(String)ra.getContent();
        ra=ref.get(DS_PROPNAME_DESCRIPTION);
        if (ra!=null)  _description=(String)ra.getContent();
        ra=ref.get(DS_PROPNAME_USERNAME);
        if (ra!=null)  _username=(String)ra.getContent();
        ra=ref.get(DS_PROPNAME_PASSWORD);
        if (ra!=null)  _password=(String)ra.getContent();
        ra=ref.get(DS_PROPNAME_LOGINTIMEOUT);
        if (ra!=null)  {
          try {
            // A timeout that does not parse keeps the previous value, because the exception is
            // swallowed.
            _login_timeout_sec=Integer.parseInt((String)ra.getContent());
          }
          catch (NumberFormatException ex) {
          }
        }
        ra=ref.get(DS_PROPNAME_INFO);
        // Unlike the other entries, this content is expected to be a Properties object.
        if (ra!=null)  _info=(Properties)ra.getContent();
      }
    }
  }

  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    throw new java.sql.SQLFeatureNotSupportedException("getParentLogger");
  }
}
