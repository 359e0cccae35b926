/*
 * Hands out new SolidConnection objects built from the URL, credentials and login timeout held in
 * the inherited property fields. It also exports those properties into a naming Reference so that
 * a factory can rebuild this object. Each getConnection call opens a fresh connection; nothing is
 * pooled or cached here.
 */
package solid.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.sql.DataSource;

public final class SolidDataSource extends SolidDataSourceProperties implements DataSource, Referenceable {

  // empty constructor
  public SolidDataSource() {
    super();
  }
		
  // constructor
  public SolidDataSource(String solid_url) {
    super(solid_url);
  }
		
  // return connection to client 
  public Connection getConnection(String username, String password) throws SQLException {
    // The lock is held while the fields are read, so a setter running at the same time cannot
    // leave the connection with a mix of old and new values; no extra info Properties is passed.
    synchronized (_conn_mutex) {
      return new SolidConnection(username, password, _url, null, _login_timeout_sec);
    }
  }

  // return connection to client 
  public Connection getConnection() throws SQLException {
    synchronized (_conn_mutex) {
      // Uses the user and password stored through setUser and setPassword, which may still be
      // null.
      return new SolidConnection(_username, _password, _url, null, _login_timeout_sec);
    }
  }

  // return reference contents to client, so that this object can be registered to naming service
  public Reference getReference() throws NamingException {
    Reference  result = new Reference(SolidDataSource.class.getName(), SolidDataSourceFactory.class.getName(), null);
    addCommonPropertesToReference(result);
    return result;
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new SQLException("Not a wrapper for " + iface.getName());
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }
}
